/*
 * Drives the exhibitors tab of the whole app under Robolectric through AppDriver and checks each
 * screen by the text AppDriver.texts reads from it, shown in the expected values as view texts
 * joined by " | ". Each test starts the app fresh and walks from the start list into the A-Z list,
 * the category tree, an exhibitor's details or its showroom. Outgoing intents are checked by
 * reading what Robolectric recorded rather than launching them. The helpers promote and
 * addStandMissingFromTheMap change data reached through the RoboGuice injector, so they run after
 * AppDriver.start() and before the screen that should reflect them is opened.
 */
package se.talviren.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

import se.talviren.AppDriver;
import se.talviren.data.DataManager;
import se.talviren.data.DatabaseHelper;
import se.talviren.fair83.R;
import se.talviren.model.Fair;
import se.talviren.ui.exhibitors.ExhibitorBookingActivity;
import se.talviren.ui.exhibitors.ExhibitorCategoriesActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** The exhibitors tab on the bundled fair: start screen, A-Z list, categories, details, showroom. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTabTest {

	@Test
	public void startScreenCountsRowsListsAllExhibitorsAndShowsThePromotion() throws Exception {
		MainTabActivity main = AppDriver.start();
		Activity start = AppDriver.screen(main);
		// Before promote() there is no promotion row, so the text goes straight from the title to
		// the Categories row.
		assertEquals("Exhibitors | Categories | Food & Drink, Fur... | 3 | All exhibitors | 6", texts(start));

		tapRow(start, R.id.exhibitorstartlist, "All exhibitors");
		// Rows are sorted by name, and a row with several stands shows the first followed by
		// "...", as Nordic Oak Furniture with A01 and A02 does.
		assertEquals("All exhibitors | Baltic Bakery | A03 | Sourdough bread and cinnamon buns baked on site."
				+ " | Fair Service Desk | B03 | Lost and found, cloakroom and visitor information."
				+ " | Linen & Loom | B01 | Hand woven linen towels, tablecloths and curtains."
				+ " | Nordic Oak Furniture | A01 ... | Solid oak tables and chairs made in small series."
				+ " | Vineyard North | A04 | Wines from the northernmost vineyards in Europe."
				+ " | Wool Works | B02 | Blankets and cushions of Swedish wool.", texts(AppDriver.screen(main)));

		// The promotion is added while the A-Z list is on top; going back and fetching the start
		// screen again shows the "Spring offers" row between the title and Categories.
		promote();
		back(main);
		start = AppDriver.screen(main);
		assertTrue(texts(start), texts(start).startsWith("Exhibitors | Spring offers | Categories"));
		// The banner link starts an ACTION_VIEW intent for the promotion URL; Robolectric records
		// it instead of opening it, so getNextStartedActivity hands it back.
		AppDriver.tap(start.findViewById(R.id.banner_link));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://promo.example.com", view.getDataString());
	}

	@Test
	public void categoriesOpenChildrenOrExhibitorsAndBackGoesUp() {
		MainTabActivity main = AppDriver.start();
		tapRow(AppDriver.screen(main), R.id.exhibitorstartlist, "Categories");
		Activity categories = AppDriver.screen(main);
		// A parent's count covers its children: Food & Drink shows 2 while its own rows, below,
		// are Bakery 1 and Wine 1.
		String root = "Food & Drink | 2 | Furniture | 1 | Other | 1 | Textiles | 2";
		assertEquals("Categories | " + root, texts(categories));

		// A category with sub-categories opens a list of those children, not of exhibitors.
		tapRow(categories, R.id.exhibitorcategorieslist, "Food & Drink");
		assertEquals("Food & Drink | Bakery | 1 | Wine | 1", texts(AppDriver.screen(main)));
		back(main);
		// The old categories reference is read after back, so going back must return to that same
		// screen with its list unchanged.
		assertTrue(texts(categories).endsWith(root));

		// A leaf category opens its exhibitors in the same row format as the A-Z list.
		tapRow(categories, R.id.exhibitorcategorieslist, "Furniture");
		assertEquals("Furniture | Nordic Oak Furniture | A01 ... | Solid oak tables and chairs made in small series.",
				texts(AppDriver.screen(main)));
		back(main);
		categories = AppDriver.screen(main);
		// Back from an exhibitor list lands on the categories screen again, not on the start list.
		assertTrue(categories instanceof ExhibitorCategoriesActivity);

		tapRow(categories, R.id.exhibitorcategorieslist, "Other");
		assertEquals("Other | Fair Service Desk | B03 | Lost and found, cloakroom and visitor information.",
				texts(AppDriver.screen(main)));
	}

	@Test
	public void detailsShowTheExhibitorAndItsActions() {
		MainTabActivity main = AppDriver.start();
		// Stand 999 has no place on the map, and the expected details list only A01 and A02, so
		// the screen leaves it out.
		addStandMissingFromTheMap();
		tapRow(AppDriver.screen(main), R.id.exhibitorstartlist, "All exhibitors");
		tapRow(AppDriver.screen(main), R.id.exhibitorlist, "Nordic Oak Furniture");
		Activity details = AppDriver.screen(main);
		assertEquals("Nordic Oak Furniture | A01 | A02 | Furniture | Solid oak tables and chairs made in small series."
				+ " | Address | Sawmill Road 1, 123 45 Falun, Sweden | Phone | +46 8 100 100 | Fax"
				+ " | E-mail | info@oak.example.com | Website | http://oak.example.com | Save contact | Share", texts(details));

		// The favourite checkbox toggles: the first tap makes the favorites tab count 1 exhibitor,
		// the second brings it back to 0. Switching back to the exhibitors tab keeps the details
		// screen on top for the next tap.
		for (String count : new String[] {"1", "0"}) {
			AppDriver.tap(details.findViewById(R.id.checkbox_favorite));
			Activity favorites = AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES);
			assertTrue(texts(favorites), texts(favorites).contains("Exhibitors | " + count + " |"));
			AppDriver.openTab(main, MainTabActivity.TAG_EXHIBITORS);
		}

		// Save contact passes name, phone and e-mail to the contacts app through an ACTION_INSERT
		// intent.
		AppDriver.tap(details.findViewById(R.id.btn_savecontact));
		Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Nordic Oak Furniture", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("+46 8 100 100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("info@oak.example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// Share starts a chooser, so the ACTION_SEND intent is read from the EXTRA_INTENT of the
		// started one.
		AppDriver.tap(details.findViewById(R.id.btn_share));
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Nordic Oak Furniture", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The share text names the stands the map knows, again without 999.
		assertTrue(text, text.contains("A01 A02") && text.contains("Solid oak tables"));

		// The first stand button opens the map on stand 101, which is A01 on the bundled map, and
		// the map's stand bar names exhibitor and stand.
		AppDriver.tap(((ViewGroup) details.findViewById(R.id.standbuttons)).getChildAt(0));
		Activity map = AppDriver.screen(main);
		assertTrue(map instanceof MapActivity);
		assertEquals(101, map.getIntent().getIntExtra(MapActivity.STAND_ID, -1));
		assertEquals("Nordic Oak Furniture, A01", AppDriver.texts(map.findViewById(R.id.standbar)));
	}

	@Test
	public void withAPromotionTheExhibitorOpensTheShowroomAndItsBooking() throws Exception {
		MainTabActivity main = AppDriver.start();
		// With a promotion URL on the fair the same row opens the showroom instead of the plain
		// details.
		promote();
		tapRow(AppDriver.screen(main), R.id.exhibitorstartlist, "All exhibitors");
		tapRow(AppDriver.screen(main), R.id.exhibitorlist, "Nordic Oak Furniture");
		Activity showroom = AppDriver.screen(main);
		assertTrue(showroom instanceof ShowroomDetailsActivity);
		String shown = texts(showroom);
		// The showroom puts the booking button and the exhibitor's activities between its stands
		// and the contact block.
		assertTrue(shown, shown.startsWith("Exhibitor | Nordic Oak Furniture | A01 | A02 | Book a meeting | Activities |"));
		assertTrue(shown, shown.contains("| Designing with oak | How a table is made, from log to lacquer. | Furniture |"));
		assertTrue(shown, shown.endsWith("| Address | Sawmill Road 1, 123 45 Falun, Sweden | Phone | +46 8 100 100 | Fax"
				+ " | E-mail | info@oak.example.com | Website | http://oak.example.com | Save contact | Share"));

		// The booking URL is the invite URL with [exhibitId] replaced by the exhibitor's id, 1 for
		// Nordic Oak Furniture.
		AppDriver.tap(showroom.findViewById(R.id.btn_book_here));
		Activity booking = AppDriver.screen(main);
		assertTrue(booking instanceof ExhibitorBookingActivity);
		assertEquals("http://book.example.com/?exhibitor=1",
				shadowOf((WebView) booking.findViewById(R.id.wv_booking)).getLastLoadedUrl());

		// Back returns to the showroom; stand 999 is added only now, so the share text built
		// afterwards is checked to leave it out as well.
		back(main);
		addStandMissingFromTheMap();
		AppDriver.tap(AppDriver.screen(main).findViewById(R.id.btn_share));
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("A01 A02") && text.contains("Solid oak tables"));
	}

	/** Gives the stored fair a promotion and an invite URL, as a server feed would, and drops the cached fair. */
	private static void promote() throws Exception {
		// The UPDATE has no WHERE clause, so every stored configuration row gets the three values.
		DatabaseHelper db = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(DatabaseHelper.class);
		db.getDaoForClass(Fair.Configuration.class).updateRaw(
				"UPDATE configuration SET androidPromotionUrl = ?, promotionName = ?, invitePeopleUrl = ?",
				"http://promo.example.com", "Spring offers", "http://book.example.com/?exhibitor=[exhibitId]");
		RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class).clearCachedData();
	}

	/** Gives Nordic Oak Furniture a stand the map lacks, as a feed ahead of its map may; screens leave it out. */
	private static void addStandMissingFromTheMap() {
		RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class)
				.getExhibitor(1).getStandIds().add(999);
	}

	/**
	 * Reads every text under the window's decor view, so titles outside the content layout count
	 * too.
	 */
	private static String texts(Activity screen) {
		return AppDriver.texts(screen.getWindow().getDecorView());
	}

	/**
	 * Builds each row's view from the adapter and compares the start of its text; there is no
	 * upper bound, so if no row matches the loop runs past the adapter's last row.
	 */
	private static void tapRow(Activity screen, int listId, String startOfRow) {
		ListView list = (ListView) screen.findViewById(listId);
		int row = 0;
		while (!AppDriver.texts(list.getAdapter().getView(row, null, list)).startsWith(startOfRow)) {
			row++;
		}
		AppDriver.tapRow(list, row);
	}

	/** The back key goes to the screen on top of the tab. */
	private static void back(MainTabActivity main) {
		// idle() runs the queued main-thread work so the tab shows its previous screen before the
		// next assertion reads it.
		AppDriver.screen(main).onBackPressed();
		AppDriver.idle();
	}
}
