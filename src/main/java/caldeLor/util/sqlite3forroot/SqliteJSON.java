package caldeLor.util.sqlite3forroot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SqliteJSON {

	// The list of binaries: a JSON array of objects with "Title" and "URL"
	public static String LIST_URL = "http://localhost:8000/binaries.json";

	public static List<Binary> GetBinaries() throws IOException {
		// An HTTP error status throws here too
		Scanner body = new Scanner(new URL(LIST_URL).openStream(), "UTF-8").useDelimiter("\\A");
		try {
			JSONArray list = new JSONArray(body.hasNext() ? body.next() : "");
			List<Binary> binaries = new ArrayList<Binary>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Binary bin = new Binary();
				bin.Title = item.getString("Title");
				bin.URL = item.getString("URL");
				binaries.add(bin);
			}
			return binaries;
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			body.close();
		}
	}
}
