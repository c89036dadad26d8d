/*
 * Checks the screens the app reaches from its launcher. AppDriver.start runs the loading screen
 * and builds the tab activity it starts; the test then reads the tab widget and the top screen of
 * each tab's group. The second test puts a proxy in place of MainTabActivity's private data
 * manager, and then a throwing tab listener, to see that resuming and switching tabs turn an
 * OutOfMemoryError into a toast. Each test starts on a fresh database, because AppDriver.start
 * clears OrmLite's static helper.
 */
package se.talviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabWidget;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.talviren.ui.activities.ActivityCategoriesActivity;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.ui.exhibitors.ExhibitorStartActivity;
import se.talviren.ui.exhibitors.ExhibitorsActivity;
import se.talviren.ui.favorites.FavoritesActivity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.pages.PagesActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** The start: the launcher loads the bundled fair and opens the five tabs (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLoadsTheFairAndShowsTheFiveTabs() {
		// start returns only once the loading screen has started its next activity, so the
		// first-run load is over before anything below is read.
		MainTabActivity main = AppDriver.start();

		TabWidget tabs = main.getTabWidget();
		System.out.println("Tabs: " + AppDriver.texts(tabs));
		assertEquals(5, tabs.getTabCount());

		Activity start = AppDriver.screen(main);
		String shown = AppDriver.texts(start.getWindow().getDecorView());
		System.out.println("Exhibitors: " + shown);
		assertTrue(start instanceof ExhibitorStartActivity);
		// texts joins every visible, non-empty TextView with " | ", so each start row adds its
		// title, a name list cut off with "..." and a count; 6 is every exhibitor.
		assertTrue(shown, shown.contains("Categories | Food & Drink, Fur... | 3 | All exhibitors | 6"));

		// Tapping the selected tab again brings its group back to the first screen.
		AppDriver.tapRow((ListView) start.findViewById(R.id.exhibitorstartlist), 1);
		assertTrue(AppDriver.screen(main) instanceof ExhibitorsActivity);
		// A lone ACTION_UP at (1, 1), with no ACTION_DOWN before it, is the tap on the first tab,
		// which is already selected.
		tabs.getChildTabViewAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		AppDriver.idle();
		assertTrue(AppDriver.screen(main) instanceof ExhibitorStartActivity);

		// openTab selects by tag, runs the looper and reads the top of that tab's group, so each
		// line checks the first screen a group opens.
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES) instanceof FavoritesActivity);
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_MAP) instanceof MapActivity);
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_ACTIVITIES) instanceof ActivityCategoriesActivity);
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_INFO) instanceof PagesActivity);
	}

	@Test
	public void outOfMemoryOnResumeOrTabSwitchShowsAToast() throws Exception {
		MainTabActivity main = AppDriver.start();
		String message = main.getString(R.string.error_outOfMemory);

		// The first data manager call of the resume runs out of memory: a toast, and the exhibitors tab.
		AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES);
		// The field is private, so it is read and replaced by reflection; the real manager is kept
		// so the proxy can pass calls on to it.
		Field field = MainTabActivity.class.getDeclaredField("dataManager");
		field.setAccessible(true);
		IDataManager data = (IDataManager) field.get(main);
		// A one-element array, because the lambda may only capture effectively final variables but
		// has to remember that it has already thrown.
		boolean[] thrown = new boolean[1];
		field.set(main, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDataManager.class},
				(proxy, method, args) -> {
					if (!thrown[0]) {
						thrown[0] = true;
						// Only the first call through the proxy throws; every later call goes to
						// the real manager.
						throw new OutOfMemoryError();
					}
					return method.invoke(data, args);
				}));
		main.onResume();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// Favorites was selected before the resume, so landing on exhibitors shows the error path
		// chose the tab.
		assertEquals(MainTabActivity.TAG_EXHIBITORS, main.getTabHost().getCurrentTabTag());

		// Clears the toast recorded above, so the next assert passes only on a new toast.
		ShadowToast.reset();
		main.getTabHost().setOnTabChangedListener(tag -> {
			throw new OutOfMemoryError();
		});
		main.switchTab(MainTabActivity.TAG_MAP, new Bundle());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}
}
