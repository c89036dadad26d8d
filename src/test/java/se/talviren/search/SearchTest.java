/*
 * Drives the exhibitors tab's search box on a started app. Each step types a query, waits until
 * the list shows a given text, then checks the flattened row texts. It taps a show-more row, then
 * a row of each result kind, checking which screen opens and that backing out through the current
 * group returns to the results with the query kept. A reflective write sets the fair
 * configuration's promotion url so that an exhibitor opens the showroom screen instead. A final
 * back on the screen clears the search and returns to the category list.
 */
package se.talviren.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.TalvirenActivityGroup;
import se.talviren.ui.activities.ActivityCategoryDatesActivity;
import se.talviren.ui.activities.ActivityDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorsActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.search.SearchAdapter;
import se.talviren.ui.search.ShowMoreItem;
import se.talviren.ui.tabhost.MainTabActivity;

/** The search box of a list screen lists matches, shows more, opens results and clears on back. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Set at the start of the test and read by every helper to find the current screen.
	 */
	private MainTabActivity main;

	@Test
	public void searchListsMatchesOpensThemAndClearsOnBack() throws Exception {
		main = AppDriver.start();
		// A query that matches nothing still shows all four section headers, each followed by "No
		// results".
		assertEquals("Exhibitor categories | No results | Activity categories | No results | Exhibitors | No results"
				+ " | Activities | No results", type("xyzzy", "No results"));
		// Six exhibitors contain "e" and only five are shown. Wool Works, last in name order,
		// falls behind "Show more".
		String found = type("e", "Show more");
		assertTrue(found, found.matches("Exhibitor categories \\| Bakery .*\\| Activity categories \\| Seminars .*"
				+ "\\| Exhibitors \\| Baltic Bakery .*\\| Vineyard North .*\\| Show more \\| Activities \\| .*Wine tasting.*"));
		assertFalse(found, found.contains("Wool Works"));
		// Another tab and back: the typed search stays in the box.
		AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES);
		// Leaving the tab and returning resumes the same search screen, so the typed text must
		// still be in the box.
		Activity resumed = AppDriver.openTab(main, MainTabActivity.TAG_EXHIBITORS);
		assertEquals("e", ((EditText) resumed.findViewById(R.id.search)).getText().toString());

		tap(ShowMoreItem.class);
		Activity more = AppDriver.screen(main);
		// The show-more list fills asynchronously, so the test waits for its sixth exhibitor
		// before checking anything.
		AppDriver.waitFor(() -> AppDriver.texts(list(more)).contains("Wool Works"));
		assertEquals(View.GONE, more.findViewById(R.id.search).getVisibility());
		assertEquals("Search results", ((TextView) more.findViewById(R.id.titlebartext)).getText().toString());
		// The title argument is the one expected after backing out, that is, the screen the tapped
		// row was on.
		assertOpensAndComesBack(Exhibitor.class, ExhibitorDetailsActivity.class, "Search results");
		back();

		assertOpensAndComesBack(ExhibitorCategory.class, ExhibitorsActivity.class, "Exhibitors");
		assertOpensAndComesBack(FairActivityCategory.class, ActivityCategoryDatesActivity.class, "Exhibitors");
		assertOpensAndComesBack(FairActivity.class, ActivityDetailsActivity.class, "Exhibitors");
		// Reads the fair's private configuration object by reflection and sets its promotion url.
		// With that set, tapping an exhibitor opens ShowroomDetailsActivity rather than
		// ExhibitorDetailsActivity.
		Object configuration = field(data().getFair(), "configuration").get(data().getFair());
		field(configuration, "androidPromotionUrl").set(configuration, "http://showroom.example.com");
		assertOpensAndComesBack(Exhibitor.class, ShowroomDetailsActivity.class, "Exhibitors");

		// Back goes to the screen itself, not its group, and this is what clears the search and
		// restores the category rows.
		AppDriver.screen(main).onBackPressed();
		AppDriver.idle();
		Activity start = AppDriver.screen(main);
		assertEquals("", ((EditText) start.findViewById(R.id.search)).getText().toString());
		assertEquals("Categories | Food & Drink, Fur... | 3 | All exhibitors | 6", AppDriver.texts(list(start)));
	}

	/**
	 * The assertion message is the class name of the screen that did open. After back, the test
	 * waits until the adapter is a SearchAdapter again and shows Baltic Bakery, so the results
	 * have been restored.
	 */
	private void assertOpensAndComesBack(Class<?> row, Class<? extends Activity> opens, String title) {
		tap(row);
		assertTrue(AppDriver.screen(main).getClass().getSimpleName(), opens.isInstance(AppDriver.screen(main)));
		back();
		Activity search = AppDriver.screen(main);
		assertEquals(title, ((TextView) search.findViewById(R.id.titlebartext)).getText().toString());
		assertEquals("e", ((EditText) search.findViewById(R.id.search)).getText().toString());
		AppDriver.waitFor(() -> list(search).getAdapter() instanceof SearchAdapter
				&& AppDriver.texts(list(search)).contains("Baltic Bakery"));
	}

	/**
	 * Setting the text starts the filter. Newlines are replaced because String.matches treats "."
	 * as not matching line breaks, which would break the pattern above.
	 */
	private String type(String text, String shown) {
		Activity screen = AppDriver.screen(main);
		((EditText) screen.findViewById(R.id.search)).setText(text);
		AppDriver.waitFor(() -> AppDriver.texts(list(screen)).contains(shown));
		return AppDriver.texts(list(screen)).replace('\n', ' ');
	}

	/** Taps the first row of the search list that holds an item of the class. */
	private void tap(Class<?> item) {
		ListView list = list(AppDriver.screen(main));
		int position = 0;
		// The loop has no bound, so a row holding the given class must exist in the list.
		while (!item.isInstance(list.getAdapter().getItem(position))) {
			position++;
		}
		AppDriver.tapRow(list, position);
	}

	/** Back on a shown screen: its group finishes it. */
	private void back() {
		((TalvirenActivityGroup) main.getLocalActivityManager().getCurrentActivity()).onBackPressed();
		// Pending work is run so that the screen under the finished one is current before it is
		// read.
		AppDriver.idle();
	}

	private static ListView list(Activity screen) {
		return list(screen.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first ListView in child order, or null. A view that is
	 * not a ViewGroup skips the loop.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static IDataManager data() {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IDataManager.class);
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, not its superclasses.
	 * setAccessible is needed to read or write private fields.
	 */
	private static Field field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
