package se.talviren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.talviren.ui.TalvirenActivityGroup;
import se.talviren.ui.loading.LoadingActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** Drives the app as a user would: starts it from its launcher and reads and taps its screens. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the launcher activity, lets the first-run load finish and opens the tab screen it starts. */
	public static MainTabActivity start() {
		// Each test has a new application and data folder, but OrmLite keeps its helper in a static
		// field, which would carry the last test's database over.
		OpenHelperManager.setHelper(null);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity in the manifest", launcher);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainTabActivity.class, next[0]).setup().get();
	}

	/** Runs the main looper until the condition holds; background threads get time between runs. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen on top of the selected tab's group. */
	public static Activity screen(MainTabActivity main) {
		TalvirenActivityGroup group = (TalvirenActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	public static Activity openTab(MainTabActivity main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		idle();
		return screen(main);
	}

	public static void tap(View view) {
		view.performClick();
		idle();
	}

	/** Taps the list's row at the position, as the list's item click listener sees it. */
	public static void tapRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The texts of the shown text views under the view, joined by " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), out);
			}
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
