/*
 * Robolectric tests that drive the app through its screens. Each test starts MainActivity through
 * Launch, with a billing service bound or absent, and then checks the billing dialog, the ad, the
 * purchase button, the readme, the support link, donations or the installer. Before each test a
 * local HTTP server on a free port serves the binary list and one file, and LIST_URL is pointed at
 * it. The temporary folder becomes the device root through the device.root property. Installer
 * tests select a list position, tap go, let the main looper settle and read the HTML loaded into
 * the log view.
 */
package caldeLor.util.sqlite3forroot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder device = new TemporaryFolder();
	private HttpServer server;

	// The list server: /list names /sqlite3 and /missing, which answers 404
	@Before
	public void serveList() throws Exception {
		// Port 0 lets the system pick a free port, which the next line reads back.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String base = "http://localhost:" + server.getAddress().getPort();
		SqliteJSON.LIST_URL = base + "/list";
		// org.json accepts the single-quoted strings in this list.
		String list = "[{'Title':'first','URL':'" + base + "/sqlite3'},{'Title':'second','URL':'" + base + "/missing'}]";
		for (String[] file : new String[][] {{"/list", list}, {"/sqlite3", "stand-in sqlite3"}}) {
			server.createContext(file[0], exchange -> {
				// The string length is used as the content length, which equals the byte count
				// only because these bodies are ASCII.
				exchange.sendResponseHeaders(200, file[1].length());
				exchange.getResponseBody().write(file[1].getBytes());
				exchange.close();
			});
		}
		server.start();
		// Each test gets a new empty folder, so no su or installed file carries over between
		// tests.
		System.setProperty("device.root", device.getRoot().getPath());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static String adText(Activity activity) {
		return ((TextView) activity.findViewById(R.id.adView)).getText().toString();
	}

	@Test
	public void billingCheckEndsThenRequestsAdAndKeepsPurchase() {
		MainActivity main = Launch.start(new BillingStandIn());
		// A closed dialog shows that the billing check has finished.
		assertFalse(main.pd.isShowing());
		assertEquals("Ad", adText(main));
		assertEquals(View.VISIBLE, main.gotoPurchase.getVisibility());
	}

	@Test
	public void noBillingServiceHidesPurchase() {
		// With null, no service answers the bind, so setup reports billing unavailable.
		MainActivity main = Launch.start(null);
		assertEquals(View.GONE, main.gotoPurchase.getVisibility());
	}

	@Test
	public void donationWhoseSignatureFailsKeepsAd() {
		BillingStandIn billing = new BillingStandIn();
		// This signature does not verify against the public key, so the owned item is dropped, the
		// inventory stays empty and the ad stays.
		billing.addOwned("{\"productId\":\"donate.1\"}", "c2lnbmF0dXJl");
		assertEquals("Ad", adText(Launch.start(billing)));
	}

	@Test
	public void readmeShowsItsText() {
		Readme readme = Launch.open(Launch.start(new BillingStandIn()).gotoReadme, Readme.class);
		assertEquals(readme.getString(R.string.readme), ((TextView) readme.findViewById(R.id.readmeText)).getText().toString());
	}

	@Test
	public void supportViewsTheGroup() {
		MainActivity main = Launch.start(new BillingStandIn());
		main.gotoSupport.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://groups.google.com/d/forum/sqlite-installer-for-root", intent.getDataString());
	}

	// Purchases, from goto_purchase

	static Purchases openPurchases(BillingStandIn billing) {
		Purchases purchases = Launch.open(Launch.start(billing).gotoPurchase, Purchases.class);
		// The extra is present here; with the ad shown, its value has to be false.
		assertTrue(purchases.getIntent().hasExtra("REMOVE_AD"));
		assertEquals("Ad", adText(purchases));
		return purchases;
	}

	@Test
	public void donateAnswersUnpaid() {
		openPurchases(new BillingStandIn()).findViewById(R.id.donate1).performClick();
		// The billing service answers getBuyIntent with code 1, so launchPurchaseFlow reports
		// "Unable to buy item" with response 1.
		assertEquals("Error purchasing: Unable to buy item (response: 1)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchaseWhoseSignatureFailsIsAFailure() {
		Purchases purchases = openPurchases(new BillingStandIn() {
			// A store that hands out a buy intent, so that the purchase flow reaches its result
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle answer = new Bundle();
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		});
		purchases.findViewById(R.id.donate5).performClick();
		// The result is delivered by hand with RC_REQUEST so that handleActivityResult accepts it;
		// the signature fails, so response 0 turns into ERROR in the toast.
		purchases.onActivityResult(Purchases.RC_REQUEST, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"donate.5\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals("Error purchasing: Purchase failed or not verified (response: -1000)", ShadowToast.getTextOfLatestToast());
	}

	// Installer, from goto_install

	static Installer openInstaller() {
		Installer installer = Launch.open(Launch.start(new BillingStandIn()).gotoInstall, Installer.class);
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(installer.getIntent().getBooleanExtra("REMOVE_AD", true));
		return installer;
	}

	static String install(int position) {
		Installer installer = openInstaller();
		((Spinner) installer.findViewById(R.id.binaryList)).setSelection(position);
		installer.findViewById(R.id.goButton).performClick();
		// Lets the work queued by the go button finish before the log is read.
		Launch.settle();
		return shadowOf((WebView) installer.findViewById(R.id.logView)).getLastLoadData().data;
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletListsTheBinariesInOrder() {
		Installer installer = openInstaller();
		Spinner list = installer.findViewById(R.id.binaryList);
		assertEquals(2, list.getCount());
		assertEquals("first", list.getItemAtPosition(0));
		assertEquals("second", list.getItemAtPosition(1));
		// 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, checked under the xlarge qualifier.
		assertEquals(0, installer.getRequestedOrientation());
	}

	@Test
	public void unreachableListToasts() {
		// With the server stopped before the installer opens, fetching the list fails.
		server.stop(0);
		assertEquals(openInstaller().getString(R.string.unableToGetBinaries), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goDownloadsAndInstallsAsRoot() throws Exception {
		// An su file under system/xbin is what the root check looks for, and the sqlite3 binary is
		// installed into the same folder.
		assertTrue(new File(device.newFolder("system", "xbin"), "su").createNewFile());
		String log = install(0);
		File installed = new File(device.getRoot(), "system/xbin/sqlite3");
		assertEquals("stand-in sqlite3", new String(Files.readAllBytes(installed.toPath())));
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(installed.toPath())));
		assertTrue(log, log.contains("sqlite should now be installed."));
	}

	@Test
	public void noRootIsLogged() {
		// This test's fresh folder has no su, so the install logs that root is unavailable.
		assertTrue(install(0).contains("Root unavailable"));
	}

	@Test
	public void downloadErrorToastsAndInstallsNothing() {
		// Entry 1 points at /missing; the download fails before the root check, so the log lacks
		// the root message and a toast reports the error.
		assertFalse(install(1).contains("Root unavailable"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error"));
	}
}
