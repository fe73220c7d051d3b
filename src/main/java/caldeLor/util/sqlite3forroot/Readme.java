/*
 * Activity that only shows the readme layout and keeps no state.
 */
package caldeLor.util.sqlite3forroot;

import android.app.Activity;
import android.os.Bundle;

public class Readme extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readme);
	}
}
