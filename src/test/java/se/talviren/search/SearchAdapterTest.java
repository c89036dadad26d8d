/*
 * Builds SearchAdapter instances directly over the bundled fair, taken from the RoboGuice injector
 * after AppDriver.start. It runs the adapter's filter with a query and flattens the resulting rows
 * into one comma-separated string, so each assertion states the whole row list. Headers print as
 * "#" plus the type name, show-more rows as "more TYPE", and no-result rows as "none". The
 * constructor arguments choose the list mode: sectioned (showMoreOfType -1), a single-type
 * show-more list (a type's ordinal), or a subcategory list.
 */
package se.talviren.search;

import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Entity;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.search.HeaderItem;
import se.talviren.ui.search.NoResultsItem;
import se.talviren.ui.search.SearchAdapter;
import se.talviren.ui.search.SearchAdapter.ListViewTypes;
import se.talviren.ui.search.ShowMoreItem;

/** The search filter's rules, on the bundled fair. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdapterTest {

	/**
	 * Set anew before each test, and used both for lookups and as the adapter's data manager.
	 */
	private IDataManager data;

	@Before
	public void loadTheBundledFair() {
		// The app is started before the injector is asked for the data manager, so the lookups
		// below run against the started app's fair.
		AppDriver.start();
		data = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IDataManager.class);
	}

	@Test
	public void eachSectionShowsFiveMatchesThenShowMoreOrElseNoResults() {
		Exhibitor wool = data.getExhibitor(5);
		ExhibitorCategory wine = data.getExhibitorCategory(11);
		FairActivity tasting = data.getFairActivity(503);
		FairActivityCategory shows = data.getActivityCategory(202);
		// Each list holds six copies, one more than the per-section cap of five. The sections
		// therefore show five names followed by a "more" row. The initial search is empty.
		SearchAdapter adapter = adapter(nCopies(6, wool), nCopies(6, wine), nCopies(6, tasting), nCopies(6, shows), -1, "", false);

		// Sections come in a fixed order: exhibitor categories, activity categories, exhibitors,
		// activities. All four names contain "w", so every section is capped.
		assertEquals("#EXHIBITOR_CATEGORY, " + five("Wine") + "more EXHIBITOR_CATEGORY, #ACTIVITY_CATEGORY, "
				+ five("Tastings & Shows") + "more ACTIVITY_CATEGORY, #EXHIBITOR, " + five("Wool Works")
				+ "more EXHIBITOR, #ACTIVITY, " + five("Wine tasting") + "more ACTIVITY", rows(adapter, "w"));
		// A section with no match keeps its header and gets a single "none" row, so the list never
		// loses a section.
		assertEquals("#EXHIBITOR_CATEGORY, none, #ACTIVITY_CATEGORY, none, #EXHIBITOR, " + five("Wool Works")
				+ "more EXHIBITOR, #ACTIVITY, none", rows(adapter, "wool"));
		// For "wool", rows are 0 header, 1 none, 2 header, 3 none, 4 header, 5 to 9 Wool Works. So
		// row 7 is a Wool Works row and enabled, while the header and the none row are not.
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(1));
		assertTrue(adapter.isEnabled(7));
		// An empty query yields no rows at all, not empty sections.
		assertEquals("", rows(adapter, ""));
	}

	@Test
	public void matchesNamesInAnyCaseWholeWordsOfDescriptionsCategoryNamesAndStands() {
		SearchAdapter adapter = adapter(data.getExhibitors(), data.getAllExhibitorCategories(), data.getActivities(),
				data.getActivityCategories(true), -1, "", false);

		// The upper-case query still matches. The prefix "sourdo" below matches nothing, which
		// shows that descriptions are matched by whole words.
		assertEquals("#EXHIBITOR_CATEGORY, none, #ACTIVITY_CATEGORY, none, #EXHIBITOR, Baltic Bakery, "
				+ "#ACTIVITY, Bread baking show", rows(adapter, "SOURDOUGH"));
		assertEquals("#EXHIBITOR_CATEGORY, none, #ACTIVITY_CATEGORY, none, #EXHIBITOR, none, #ACTIVITY, none",
				rows(adapter, "sourdo"));
		// A category name lists the category itself and also every exhibitor in it.
		assertEquals("#EXHIBITOR_CATEGORY, Textiles, #ACTIVITY_CATEGORY, none, #EXHIBITOR, Linen & Loom, Wool Works, "
				+ "#ACTIVITY, none", rows(adapter, "Textiles"));
		assertEquals("#EXHIBITOR_CATEGORY, none, #ACTIVITY_CATEGORY, Tastings & Shows, #EXHIBITOR, none, "
				+ "#ACTIVITY, Wine tasting, Bread baking show", rows(adapter, "tastings"));
		// The query is compared with stands, and only Linen & Loom's stand matches it.
		assertEquals("#EXHIBITOR_CATEGORY, none, #ACTIVITY_CATEGORY, none, #EXHIBITOR, Linen & Loom, #ACTIVITY, none",
				rows(adapter, "b:01"));
	}

	@Test
	public void showMoreAndSubCategoryListsHoldOneKindWithoutHeadersOrCap() {
		// In show-more mode, filtering with an empty string still lists the match for the search
		// given to the constructor.
		SearchAdapter more = adapter(data.getExhibitors(), data.getAllExhibitorCategories(), data.getActivities(),
				data.getActivityCategories(true), ListViewTypes.EXHIBITOR.ordinal(), "wool", false);
		assertEquals("Wool Works", rows(more, ""));

		more = adapter(data.getExhibitors(), data.getAllExhibitorCategories(), data.getActivities(),
				data.getActivityCategories(true), ListViewTypes.EXHIBITOR.ordinal(), "e", false);
		// All six matching exhibitors appear, without headers, without a cap and in name order.
		assertEquals("Baltic Bakery, Fair Service Desk, Linen & Loom, Nordic Oak Furniture, Vineyard North, Wool Works",
				rows(more, "e"));

		// Only category 3's exhibitors are passed in, so a subcategory list can show nothing
		// outside that category.
		SearchAdapter sub = adapter(data.getExhibitors(data.getExhibitorCategory(3)), data.getAllExhibitorCategories(),
				data.getActivities(), data.getActivityCategories(true), -1, "", true);
		assertEquals("Linen & Loom, Wool Works", rows(sub, "o"));
	}

	@Test
	public void anExhibitorOrActivityWithoutNameAndDescriptionIsSortedAndSearchedAsEmptyText() throws Exception {
		ObjectMapper json = new ObjectMapper();
		// updatingReader writes the parsed nulls into the existing model objects in place. Every
		// later adapter built from the data manager therefore sees them without names.
		json.updatingReader(data.getExhibitor(5)).readValue("{\"Name\":null,\"Description\":null}");
		json.updatingReader(data.getFairActivity(504)).readValue("{\"Name\":null,\"Description\":null}");

		// Both are still found by their category; the nameless exhibitor sorts first with an empty name.
		SearchAdapter more = adapter(data.getExhibitors(), data.getAllExhibitorCategories(), data.getActivities(),
				data.getActivityCategories(true), ListViewTypes.EXHIBITOR.ordinal(), "textiles", false);
		// The leading ", " is the empty name of the nameless exhibitor, sorted before Linen & Loom
		// and found through the "textiles" category.
		assertEquals(", Linen & Loom", rows(more, ""));
		SearchAdapter all = adapter(data.getExhibitors(), data.getAllExhibitorCategories(), data.getActivities(),
				data.getActivityCategories(true), -1, "", false);
		// The trailing ", " is the nameless activity, still listed under the "tastings" category.
		assertEquals("#EXHIBITOR_CATEGORY, none, #ACTIVITY_CATEGORY, Tastings & Shows, #EXHIBITOR, none, "
				+ "#ACTIVITY, Wine tasting, ", rows(all, "tastings"));
	}

	/**
	 * Gives each list type a header named "#" plus the type, which rows prints as is. It passes an
	 * empty entity list together with the shared data manager.
	 */
	private SearchAdapter adapter(List<Exhibitor> exhibitors, List<ExhibitorCategory> categories,
			List<FairActivity> activities, List<FairActivityCategory> activityCategories, int showMoreOfType,
			String search, boolean subCategory) {
		HashMap<ListViewTypes, HeaderItem> headers = new HashMap<ListViewTypes, HeaderItem>();
		for (ListViewTypes type : ListViewTypes.values()) {
			HeaderItem header = new HeaderItem();
			header.setName("#" + type);
			headers.put(type, header);
		}
		return new SearchAdapter(RuntimeEnvironment.getApplication(), R.id.exhibitorcategoryitem_name,
				new ArrayList<Entity>(), exhibitors, categories, activities, activityCategories, data, headers,
				showMoreOfType, search, subCategory);
	}

	/** The adapter's rows after filtering by the search: names, "#" headers, "more TYPE" and "none". */
	private static String rows(SearchAdapter adapter, String search) {
		// A one-element array lets the lambda set the flag. Filtering finishes asynchronously, so
		// the rows are only read once the listener has fired.
		final boolean[] done = new boolean[1];
		adapter.getFilter().filter(search, count -> done[0] = true);
		AppDriver.waitFor(() -> done[0]);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Entity row = adapter.getItem(i);
			// ShowMoreItem and NoResultsItem are checked before getName, so they print as "more
			// TYPE" and "none" rather than by their names.
			out.append(i > 0 ? ", " : "").append(row instanceof ShowMoreItem ? "more " + ((ShowMoreItem) row).getType()
					: row instanceof NoResultsItem ? "none" : row.getName());
		}
		return out.toString();
	}

	/**
	 * The trailing ", " lets the next expected item be appended directly, matching how rows
	 * separates entries.
	 */
	private static String five(String name) {
		return String.join(", ", nCopies(5, name)) + ", ";
	}
}
