/*
 * Walks the activities tab from its category list down to one activity's details, and checks what
 * each screen shows and what its buttons start or change. Each row or button tap goes through
 * AppDriver, which runs the main looper; AppDriver.screen then reads the top activity of the
 * selected tab's group. The data manager comes from the app's RoboGuice injector, so favorites set
 * through the details screen can be read back here. The second test first uses Jackson's updating
 * reader to edit objects the data manager returns, and then opens the details screen of an
 * activity whose description, exhibitor name and stand coordinates were changed that way.
 */
package se.talviren.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Stand;
import se.talviren.ui.activities.ActivitiesActivity;
import se.talviren.ui.activities.ActivitiesActivityGroup;
import se.talviren.ui.activities.ActivityCategoriesActivity;
import se.talviren.ui.activities.ActivityCategoryDatesActivity;
import se.talviren.ui.activities.ActivityDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.talviren.utils.DateUtil;

/** Activity categories, their dates, a day's activities and an activity's details with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Test
	public void activitiesTabLeadsToAnActivityAndItsButtons() {
		MainTabActivity main = AppDriver.start();
		// Comes from the same injector as the screens, so favorites toggled in the UI are visible
		// through names(data).
		IDataManager data = RoboGuice.getInjector(main).getInstance(IDataManager.class);

		Activity categories = AppDriver.openTab(main, MainTabActivity.TAG_ACTIVITIES);
		// Each category row gives its name and then a count; row 1, tapped next, is Tastings &
		// Shows.
		assertEquals("Seminars | 2 | Tastings & Shows | 2", text(categories));
		AppDriver.tapRow((ListView) categories.findViewById(R.id.activitycategorieslist), 1);

		Activity dates = AppDriver.screen(main);
		assertTrue(dates instanceof ActivityCategoryDatesActivity);
		// The tapped category's dates, each followed by its count of activities; row 0 is the
		// Thursday.
		assertEquals("Thu 14 Mar | 1 | Fri 15 Mar | 1 | Tastings & Shows", text(dates));
		AppDriver.tapRow((ListView) dates.findViewById(R.id.activitycategorieslist), 0);

		Activity day = AppDriver.screen(main);
		assertTrue(day instanceof ActivitiesActivity);
		// The time is a single TextView holding a line break, so start and end time stay together
		// between the same pair of separators.
		assertEquals("Thursday 14 March | 15:00\n- 16:00 | Wine tasting | Taste four white wines from the north.", text(day));
		AppDriver.tapRow((ListView) day.findViewById(R.id.activitieslist), 0);

		Activity details = AppDriver.screen(main);
		assertTrue(details instanceof ActivityDetailsActivity);
		assertEquals("Wine tasting | Thu 15:00 - 16:00 | Taste four white wines from the north. | A04 | Vineyard North"
			+ " | Add to calendar | Share", text(details));

		// The favorite checkbox toggles: the first tap adds the activity to the activity favorites
		// and the second removes it, as names shows.
		AppDriver.tap(details.findViewById(R.id.checkbox_favorite));
		assertEquals("[Wine tasting]", names(data));
		AppDriver.tap(details.findViewById(R.id.checkbox_favorite));
		assertEquals("[]", names(data));

		// The calendar button starts an ACTION_EDIT intent for an event; beginTime and endTime are
		// epoch milliseconds, compared with DateUtil.parse of the activity's start and end.
		AppDriver.tap(details.findViewById(R.id.btn_add_to_calendar));
		Intent calendar = started(details);
		assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event Wine tasting", calendar.getAction() + " " + calendar.getType()
			+ " " + calendar.getStringExtra("title"));
		assertEquals(DateUtil.parse("2013-03-14T15:00:00").getTime(), calendar.getLongExtra("beginTime", 0));
		assertEquals(DateUtil.parse("2013-03-14T16:00:00").getTime(), calendar.getLongExtra("endTime", 0));

		AppDriver.tap(details.findViewById(R.id.btn_share));
		// The share intent arrives wrapped in EXTRA_INTENT, as a chooser is built, so the inner
		// ACTION_SEND intent is taken out before its subject is checked.
		Intent share = started(details).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " Wine tasting, Thu 15:00-16:00", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_SUBJECT));

		// The stand button switches the group to the map and passes the activity's stand id, 104,
		// as STAND_ID.
		AppDriver.tap(details.findViewById(R.id.btn_stand_id));
		Activity map = AppDriver.screen(main);
		assertTrue(map instanceof MapActivity);
		assertEquals(104, map.getIntent().getIntExtra("STAND_ID", 0));
		// Back in the group brings the details screen back on top, so its exhibitor button can be
		// tapped next.
		main.getCurrentTabGroup().onBackPressed();
		AppDriver.idle();

		AppDriver.tap(AppDriver.screen(main).findViewById(R.id.btn_exhibitor));
		Activity exhibitor = AppDriver.screen(main);
		assertTrue(exhibitor instanceof ExhibitorDetailsActivity);
		// The exhibitor button passes exhibitor 3, the tasting's exhibitor, as EXHIBITOR_ID.
		assertEquals(3, exhibitor.getIntent().getIntExtra("EXHIBITOR_ID", 0));

		// Opened on a category, the list holds that category's children (none here) under its name.
		Bundle b = new Bundle();
		b.putInt(ActivitiesActivityGroup.ACTIVITY_CATEGORY_ID, 202);
		// Replaces the group's top screen directly, with the category id in the bundle the
		// categories screen reads.
		main.getCurrentTabGroup().switchActivity(ActivityCategoriesActivity.class, b);
		AppDriver.idle();
		assertEquals("Tastings & Shows", text(AppDriver.screen(main)));
	}

	@Test
	public void anActivityWithoutDescriptionOfANamelessExhibitorAtAnExternalLocationStandShowsItsDetails() throws Exception {
		MainTabActivity main = AppDriver.start();
		IDataManager data = RoboGuice.getInjector(main).getInstance(IDataManager.class);
		ObjectMapper json = new ObjectMapper();
		// The updating reader writes the JSON into the given object, so only the named property
		// becomes null and everything else loaded stays.
		json.updatingReader(data.getExhibitor(1)).readValue("{\"Name\":null}");
		json.updatingReader(data.getFairActivity(501)).readValue("{\"Description\":null}");
		// The updating reader returns the object it updated, so stand is stand 101 itself and is
		// checked again after the screens have run.
		Stand stand = json.updatingReader(data.getMap().getStand(101)).readValue("{\"Coordinates\":\"59.33;18.06\"}");

		Activity categories = AppDriver.openTab(main, MainTabActivity.TAG_ACTIVITIES);
		// First category, then its first date, then that day's first activity, which is the
		// activity whose description was cleared above.
		AppDriver.tapRow((ListView) categories.findViewById(R.id.activitycategorieslist), 0);
		AppDriver.tapRow((ListView) AppDriver.screen(main).findViewById(R.id.activitycategorieslist), 0);
		AppDriver.tapRow((ListView) AppDriver.screen(main).findViewById(R.id.activitieslist), 0);
		// Neither the description nor the exhibitor name appears: texts skips hidden views and
		// empty texts.
		assertEquals("Designing with oak | Thu 10:00 - 11:00 | A01 | Add to calendar | Share", text(AppDriver.screen(main)));
		// The external-location map reads the same stand afterwards, decimals kept.
		assertArrayEquals(new double[] {59.33, 18.06}, stand.getCoordinatesForMap(), 0);
	}

	/**
	 * The whole window, from the decor view down, so the texts of a screen's title and list rows
	 * come out in one string.
	 */
	private static String text(Activity screen) {
		return AppDriver.texts(screen.getWindow().getDecorView());
	}

	private static String names(IDataManager data) {
		// List.toString gives "[]" when there are no favorites and "[Wine tasting]" for one.
		return data.getActivityFavorites().stream().map(a -> a.getName()).toList().toString();
	}

	/** The intent the screen started for an outside app, whichever context recorded it. */
	private static Intent started(Activity screen) {
		// Getting the next started activity removes it from the record, so each call returns a
		// newer intent. The application is asked first; when it holds nothing, the screen and then
		// each parent up its group chain are asked, since an embedded activity may record the
		// start on its group.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		for (Activity a = screen; intent == null && a != null; a = a.getParent()) {
			intent = shadowOf(a).getNextStartedActivity();
		}
		return intent;
	}
}
