/*
 * Lets a rooted device download a chosen sqlite3 binary and install it into /system/xbin. onCreate
 * picks a tablet or phone setup by screen size. Both setups wire the go button and start
 * GetBinariesTask, which fills the shared binaries list and the spinner. Pressing go runs
 * DownloadTask, which saves the file under the app's files directory; on success it chains into
 * InstallTask, which copies the file into /system with root. Progress text builds up through
 * AddLog in webViewBuilder and only appears when rebuildLog reloads the WebView. The one pd dialog
 * field is replaced by each task in turn.
 */
package caldeLor.util.sqlite3forroot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Installer extends Activity {

	private Context context;
	/**
	 * Read once from the launching intent's REMOVE_AD extra, defaulting to false, and used only by
	 * setAd.
	 */
	private boolean removeAd;
	private WebView logView;
	/**
	 * Stays null until GetBinariesTask succeeds; spinner positions index into it in the same order
	 * BuildBinaryList added the titles.
	 */
	private List<Binary> binaries;
	private ProgressDialog pd;
	private ArrayList<String> binNames;
	private ArrayAdapter<String> binList;
	private WebViewBuild webViewBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		removeAd = this.getIntent().getBooleanExtra("REMOVE_AD", false);
		Log.i("SQLITE", "REMOVE_AD:" + removeAd);
		webViewBuilder = new WebViewBuild();

		// Masking keeps only the size bits of screenLayout, so large and xlarge screens take the
		// landscape setup and all other sizes take the portrait one.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			this.setupTablet(savedInstanceState);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		default:
			this.setupPhone(savedInstanceState);
		}
	}

	public void getBinaries() throws IOException {
		this.binaries = SqliteJSON.GetBinaries();
	}

	public void setAd() {
		MMAdView mmadView = findViewById(R.id.adView);
		if (removeAd == true) {
			mmadView.setVisibility(View.GONE);
		} else {
			MMRequest request = new MMRequest();
			mmadView.setMMRequest(request);
			mmadView.getAd();
		}
	}

	/**
	 * Must run after webViewBuilder exists, because rebuildLog renders it immediately into
	 * logView.
	 */
	public void setupTablet(Bundle savedInstanceState) {
		Log.i("Installer", "setupTablet");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.installer);
		logView = findViewById(R.id.logView);

		rebuildLog();

		Button goButton = findViewById(R.id.goButton);
		goButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Spinner binaryList = findViewById(R.id.binaryList);
				int pos = binaryList.getSelectedItemPosition();
				Log.i("goButton", "position: " + pos);
				// -1 means the spinner has nothing selected, which is the case while the binary
				// list has not loaded yet.
				if (pos != -1) {
					Binary bin = binaries.get(pos);
					AddLog("Starting download for " + bin.Title);
					StartDownload(bin);
				}
			}

		});

		GetBinariesTask task = new GetBinariesTask();
		task.execute();

		setAd();
	}

	public void rebuildLog() {
		logView.loadData(webViewBuilder.toString(), "text/html", "UTF-8");
	}

	/**
	 * Setups for phones
	 */
	public void setupPhone(Bundle savedInstanceState) {
		Log.i("Installer", "setupPhone");
		Log.i("Installer", "Requesting Portrait Orientation");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		Log.i("Installer", "Setting content view");
		setContentView(R.layout.installer);
		Log.i("Installer", "Binding objects");
		logView = findViewById(R.id.logView);

		Button goButton = findViewById(R.id.goButton);
		goButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Spinner binaryList = findViewById(R.id.binaryList);
				int pos = binaryList.getSelectedItemPosition();
				if (pos != -1) {
					Binary bin = binaries.get(pos);
					StartDownload(bin);
				}
			}

		});

		rebuildLog();

		GetBinariesTask task = new GetBinariesTask();
		task.execute();

		setAd();
	}

	/**
	 * Both branches build the same adapter. binNames is reused if already present, so titles are
	 * appended to whatever it holds.
	 */
	public void BuildBinaryList() {
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
			if (binNames == null) {
				binNames = new ArrayList<String>();
			}
			for (int i = 0; i < binaries.size(); i++) {
				binNames.add(binaries.get(i).Title);
			}
			binList = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, binNames);
			Spinner binaryList = findViewById(R.id.binaryList);
			binaryList.setAdapter(binList);
			break;
		}
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		default: {
			if (binNames == null) {
				binNames = new ArrayList<String>();
			}
			for (int i = 0; i < binaries.size(); i++) {
				binNames.add(binaries.get(i).Title);
			}
			binList = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, binNames);
			Spinner binaryList = findViewById(R.id.binaryList);
			binaryList.setAdapter(binList);
			break;
		}
		}
	}

	/**
	 * Only appends to the buffer; the visible log changes on the next rebuildLog call.
	 */
	public void AddLog(String msg) {
		LogEntry logEntry = new LogEntry();
		logEntry.message = msg;
		webViewBuilder.Add(logEntry.toString());
	}

	public class LogEntry {
		/**
		 * The time is captured when the entry is created, not when it is rendered; 9:05 prints as
		 * "[9:5]" because the minute is not zero-padded.
		 */
		Calendar cal = Calendar.getInstance();
		String message = "";

		@Override
		public String toString() {
			return "<li>" + "<b>" + "[" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + "]</b>" + " - " + message + "</li>";
		}
	}

	/**
	 * The dialog starts indeterminate and turns determinate on the first progress update. It is
	 * shown by DownloadTask.onPreExecute, so pd must be set before execute.
	 */
	public void StartDownload(Binary bin) {
		pd = new ProgressDialog(this);
		pd.setMessage("Downloading " + bin.Title);
		pd.setIndeterminate(true);

		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		DownloadTask dt = new DownloadTask(getApplicationContext());
		dt.execute(bin.URL);
	}

	public void InstallBinary() {
		InstallTask it = new InstallTask(this);
		it.execute(getDownloadPath());
	}

	/**
	 * Shared by DownloadTask as the write target and by InstallTask as the copy source, so both
	 * always refer to the same file.
	 */
	private String getDownloadPath() {
		return new File(getFilesDir(), "sqlite3").getPath();
	}

	// Downloader
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Switches the dialog to a 0–100 bar once a real percentage arrives.
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();
			pd.dismiss();
			if (result != null) {
				Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
				// Installation starts only after a successful download, so InstallTask never sees
				// a missing file from this path.
				InstallBinary();
			}
		}

		@Override
		protected String doInBackground(String... url) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			try {
				URL mUrl = new URL(url[0]);
				connection = (HttpURLConnection) mUrl.openConnection();
				connection.connect();

				// Any status other than 200 aborts before the output file is opened, and the
				// status text becomes the error result.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					AddLog("Unable to download the file");
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
				}

				int fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(getDownloadPath());
				AddLog("Downloading a copy to " + getDownloadPath());
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						input.close();
						AddLog("Cancelled download");
						break;
					}
					total += count;
					// getContentLength returns -1 when the length is unknown; then no progress is
					// published and the dialog stays indeterminate. Example: 2048 of 8192 bytes
					// publishes 25.
					if (fileLength > 0) {
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
				AddLog("Finished downloading");
			} catch (Exception e) {
				// Any exception becomes the result string, which onPostExecute shows in a toast
				// instead of installing.
				return e.toString();
			} finally {
				// Both streams are closed here on every exit path. Close errors are swallowed so
				// the connection is still disconnected.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}
	}

	// Installer
	private class InstallTask extends AsyncTask<String, Void, String> {
		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public InstallTask(Context c) {
			context = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();

			pd = new ProgressDialog(context);
			pd.setMessage("Installing binary");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			mWakeLock.release();
			pd.dismiss();
			// Refreshes the WebView so the messages logged during download and install become
			// visible.
			rebuildLog();
		}

		@Override
		protected String doInBackground(String... params) {
			String location = params[0];
			String returnVal = null;
			if (!RootTools.isRootAvailable()) {
				AddLog("Root unavailable");
				returnVal = "Root is unavailable";
			} else if (!RootTools.remount("/system", "rw")) {
				AddLog("Unable to remount /system");
				returnVal = "Unable to remount /system";
			} else if (!RootTools.copyFile(location, "/system/xbin/", false, true)) {
				AddLog("Unable to install binary");
				returnVal = "Unable to install binary";
			} else {
				CommandCapture command = new CommandCapture(0, "chmod 755 /system/xbin/sqlite3");
				try {
					RootTools.getShell(true).add(command).getExitCode();
				} catch (Exception e) {
					RootTools.remount("/system", "ro");
					AddLog("Unable to set binary to executable");
					return "Unable to set binary to executable";
				}
				if (!RootTools.remount("/system", "ro")) {
					AddLog("Unable to remount /system");
					returnVal = "Unable to remount /system";
				} else {
					AddLog("sqlite should now be installed.");
				}
			}
			return returnVal;
		}

	}

	/**
	 * Loads the binary list off the main thread; an IOException yields null.
	 */
	private class GetBinariesTask extends AsyncTask<Void, Void, List<Binary>> {
		@Override
		protected List<Binary> doInBackground(Void... params) {
			List<Binary> binaries = null;
			try {
				Log.i("GetBinariesTask", "Getting binaries");
				binaries = SqliteJSON.GetBinaries();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return binaries;
		}

		@Override
		protected void onPostExecute(final List<Binary> result) {
			Log.i("GetBinariesTask", "onPostExecute");
			if (result == null) {
				// Uses the activity's application context field, since this task has no context of
				// its own.
				Toast.makeText(context, R.string.unableToGetBinaries, Toast.LENGTH_LONG).show();
			} else {
				// Replaces the activity's list, so go-button positions now index into this result.
				binaries = result;
				BuildBinaryList();
				AddLog("Building binary list");
				rebuildLog();
			}
		}
	}
}
