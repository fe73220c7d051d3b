package caldeLor.util.sqlite3forroot;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
