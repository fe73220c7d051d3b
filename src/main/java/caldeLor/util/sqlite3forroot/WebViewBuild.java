package caldeLor.util.sqlite3forroot;

import java.util.ArrayList;
import java.util.List;

// The install log's HTML page; the background tasks add to it
public class WebViewBuild {

	private final List<String> items = new ArrayList<String>();

	public synchronized void Add(String item) {
		items.add(item);
	}

	@Override
	public synchronized String toString() {
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (String item : items) {
			html.append(item);
		}
		return html.append("</ul></body></html>").toString();
	}
}
