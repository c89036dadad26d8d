package se.talviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.talviren.ui.activities.ActivityCategoriesActivity;
import se.talviren.ui.exhibitors.ExhibitorStartActivity;
import se.talviren.ui.favorites.FavoritesActivity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.pages.PagesActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** The start: the launcher loads the bundled fair and opens the five tabs (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLoadsTheFairAndShowsTheFiveTabs() {
		MainTabActivity main = AppDriver.start();

		TabWidget tabs = main.getTabWidget();
		System.out.println("Tabs: " + AppDriver.texts(tabs));
		assertEquals(5, tabs.getTabCount());

		Activity start = AppDriver.screen(main);
		System.out.println("Exhibitors: " + AppDriver.texts(start.getWindow().getDecorView()));
		assertTrue(start instanceof ExhibitorStartActivity);

		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES) instanceof FavoritesActivity);
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_MAP) instanceof MapActivity);
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_ACTIVITIES) instanceof ActivityCategoriesActivity);
		assertTrue(AppDriver.openTab(main, MainTabActivity.TAG_INFO) instanceof PagesActivity);
	}
}
