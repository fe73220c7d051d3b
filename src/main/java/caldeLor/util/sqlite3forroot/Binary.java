/*
 * One entry of the binary list, filled from the JSON's Title and URL fields by
 * SqliteJSON.GetBinaries.
 */
package caldeLor.util.sqlite3forroot;

public class Binary {
	public String Title;
	public String URL;
}
