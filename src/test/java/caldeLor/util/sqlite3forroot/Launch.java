package caldeLor.util.sqlite3forroot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The start (mvn -q test -Dtest=Launch): the host's part, then MainActivity; prints what the screen shows
@RunWith(RobolectricTestRunner.class)
public class Launch {

	// Binds the billing service (null: none answers) and starts MainActivity; background work runs inline
	static MainActivity start(BillingStandIn billing) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	// Taps the button and starts the activity that it asks for, as the system would
	static <T extends Activity> T open(View button, Class<T> activity) {
		button.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		settle();
		return started;
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() {
		MainActivity main = start(new BillingStandIn());
		System.out.println("Checking In-App purchases dialog showing: " + main.pd.isShowing());
		for (int id : new int[] {R.id.goto_readme, R.id.goto_install, R.id.goto_support, R.id.goto_purchase, R.id.adView}) {
			TextView view = main.findViewById(id);
			if (view.getVisibility() == View.VISIBLE) {
				System.out.println(view.getClass().getSimpleName() + ": " + view.getText());
			}
		}
	}
}
