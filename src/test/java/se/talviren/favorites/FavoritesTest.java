/*
 * Checks the favorites tab against favourites added and removed straight through IDataManager,
 * reading each screen's text through AppDriver. Its own start keeps the ActivityController of the
 * tab screen, so the test can pause, stop, restart and resume the app and see the lists rebuilt.
 * The single test walks a fixed path: count rows, open each favourites list and its details,
 * resume the app, give the fair a promotion URL, then remove every favourite and expect both
 * counts back at 0. Steps depend on the screen left on top by the one before.
 */
package se.talviren.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.data.IDatabaseHelper;
import se.talviren.fair83.R;
import se.talviren.model.Entity;
import se.talviren.ui.activities.ActivityDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.favorites.FavoriteActivitiesActivity;
import se.talviren.ui.favorites.FavoriteExhibitorsActivity;
import se.talviren.ui.favorites.FavoritesActivity;
import se.talviren.ui.loading.LoadingActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** The favorites tab counts, lists and opens favourites, also after the app was left and resumed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * The Robolectric application, used for the injector and for the package's launch intent.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void favoritesTabFollowsFavouritesAndOpensDetails() throws Exception {
		ActivityController<MainTabActivity> app = start();
		MainTabActivity main = app.get();
		IDataManager data = RoboGuice.getInjector(context).getInstance(IDataManager.class);

		Activity favorites = AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES);
		assertTrue(favorites instanceof FavoritesActivity);
		assertEquals("Favorites | Exhibitors | 0 | Activities | 0", text(favorites));

		data.addFavorite(data.getExhibitor(1));
		data.addFavorite(data.getFairActivity(503));
		// Switching away and back makes the favorites screen refresh its counts; the same activity
		// object is read again afterwards.
		AppDriver.openTab(main, MainTabActivity.TAG_MAP);
		AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES);
		assertEquals("Favorites | Exhibitors | 1 | Activities | 1", text(favorites));

		// Row 1 is Activities and row 0 Exhibitors, the order of the counts in the text.
		AppDriver.tapRow(list(favorites), 1);
		Activity activities = AppDriver.screen(main);
		assertTrue(activities instanceof FavoriteActivitiesActivity);
		assertTrue(text(activities), text(activities).contains("Wine tasting"));
		AppDriver.tapRow(list(activities), 0);
		assertTrue(AppDriver.screen(main) instanceof ActivityDetailsActivity);
		// Two backs: from the activity details to the activities list, then to the favorites
		// screen.
		back(main);
		back(main);

		favorites = AppDriver.screen(main);
		assertTrue(favorites instanceof FavoritesActivity);
		AppDriver.tapRow(list(favorites), 0);
		Activity exhibitors = AppDriver.screen(main);
		assertTrue(exhibitors instanceof FavoriteExhibitorsActivity);
		assertTrue(text(exhibitors).contains("Nordic Oak Furniture"));

		// the app is left and resumed: the cached data is rebuilt, the list still shows the favourite
		app.pause().stop().restart().start().resume();
		AppDriver.idle();
		assertTrue(text(exhibitors), text(exhibitors).contains("Nordic Oak Furniture"));
		// Exhibitor 2 is added while its list is shown; a pause and resume is enough for the list
		// to pick it up.
		data.addFavorite(data.getExhibitor(2));
		app.pause().resume();
		AppDriver.idle();
		assertTrue(text(exhibitors), text(exhibitors).contains("Baltic Bakery"));

		// Without a promotion URL an exhibitor row opens the plain details screen.
		AppDriver.tapRow(list(exhibitors), 0);
		assertTrue(AppDriver.screen(main) instanceof ExhibitorDetailsActivity);
		back(main);

		// a fair with a promotion URL opens the showroom
		Object configuration = field(data.getFair(), "configuration", null);
		// The field is set on the fair object the data manager returned and then persisted, so the
		// object in memory and the stored row both carry the URL.
		field(configuration, "androidPromotionUrl", "http://promo.example.com");
		((Entity) configuration).persist(RoboGuice.getInjector(context).getInstance(IDatabaseHelper.class));
		AppDriver.tapRow(list(AppDriver.screen(main)), 0);
		assertTrue(AppDriver.screen(main) instanceof ShowroomDetailsActivity);
		back(main);

		// All three favourites are removed while the exhibitors list is on top; the last back
		// returns to the favorites screen, which must show both counts at 0.
		data.removeFavorite(data.getExhibitor(1));
		data.removeFavorite(data.getExhibitor(2));
		data.removeFavorite(data.getFairActivity(503));
		back(main);
		assertEquals("Favorites | Exhibitors | 0 | Activities | 0", text(AppDriver.screen(main)));
	}

	/** AppDriver.start(), keeping the tab screen's controller to drive its lifecycle. */
	private ActivityController<MainTabActivity> start() {
		// The launch intent opens LoadingActivity as on a device; the intent it starts next is
		// replayed into a MainTabActivity built here, so its controller stays at hand.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		Intent[] next = new Intent[1];
		// waitFor polls until LoadingActivity has started something; the array lets the lambda
		// hand the intent out, since captured locals must be effectively final.
		AppDriver.waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainTabActivity.class, next[0]).setup();
	}

	private static void back(MainTabActivity main) {
		// Back goes to the current tab group, which then shows its previous screen.
		main.getCurrentTabGroup().onBackPressed();
		AppDriver.idle();
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.favoriteslist);
	}

	private static String text(Activity screen) {
		return AppDriver.texts(screen.getWindow().getDecorView());
	}

	/** Reads the field, or sets it when a value is given; there is no setter for it. */
	private static Object field(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the target's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// A null value means read only, so this helper cannot set a field to null.
		if (value != null) {
			field.set(target, value);
		}
		return field.get(target);
	}
}
