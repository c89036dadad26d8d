package se.talviren.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import se.talviren.AppDriver;
import se.talviren.data.DataManager;
import se.talviren.data.DatabaseHelper;
import se.talviren.fair83.R;
import se.talviren.model.Fair;
import se.talviren.ui.exhibitors.ExhibitorStartActivity;
import se.talviren.ui.exhibitors.ExhibitorsActivityGroup;
import se.talviren.ui.tabhost.MainTabActivity;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTabTest {

	private static String texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/** Back as the back key gives it to the screen on top; a finishing screen hands itself to its group as on a device. */
	private static void back(MainTabActivity main) {
		Activity top = AppDriver.screen(main);
		top.onBackPressed();
		if (top.isFinishing()) {
			main.getCurrentTabGroup().finishFromChild(top);
		}
		AppDriver.idle();
	}

	private static void promote() throws Exception {
		DatabaseHelper db = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(DatabaseHelper.class);
		db.getDaoForClass(Fair.Configuration.class).updateRaw(
				"UPDATE configuration SET androidPromotionUrl = ?, promotionName = ?, invitePeopleUrl = ?",
				"http://promo.example.com", "Spring offers", "http://book.example.com/?exhibitor=[exhibitId]");
		RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class).clearCachedData();
	}

	@Test
	public void explore() throws Exception {
		MainTabActivity main = AppDriver.start();
		Activity start = AppDriver.screen(main);
		AppDriver.tapRow((ListView) start.findViewById(R.id.exhibitorstartlist), 0);
		Activity cats = AppDriver.screen(main);
		ListView cl = (ListView) cats.findViewById(R.id.exhibitorcategorieslist);
		System.out.println("CATS: " + cats + " " + texts(cats));
		AppDriver.tapRow(cl, 0);
		System.out.println("CHILD: " + AppDriver.screen(main) + " " + texts(AppDriver.screen(main)));
		back(main);
		System.out.println("BACK1: " + AppDriver.screen(main) + " " + texts(AppDriver.screen(main)));
		AppDriver.tapRow(cl, 3);
		System.out.println("OTHER: " + AppDriver.screen(main) + " " + texts(AppDriver.screen(main)));
		back(main);
		System.out.println("BACK2: " + AppDriver.screen(main) + " " + texts(AppDriver.screen(main)));
		AppDriver.tapRow(cl, 1);
		System.out.println("LEAF: " + AppDriver.screen(main) + " " + texts(AppDriver.screen(main)));
		AppDriver.tapRow((ListView) AppDriver.screen(main).findViewById(R.id.exhibitorlist), 0);
		Activity det = AppDriver.screen(main);
		System.out.println("DET: " + det + " " + texts(det));
		AppDriver.tap(det.findViewById(R.id.checkbox_favorite));
		Activity fav = AppDriver.openTab(main, MainTabActivity.TAG_FAVORITES);
		System.out.println("FAV: " + fav + " " + texts(fav));
		AppDriver.openTab(main, MainTabActivity.TAG_EXHIBITORS);
		AppDriver.tap(det.findViewById(R.id.btn_savecontact));
		System.out.println("SAVE: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() + " / " + shadowOf(det).getNextStartedActivity());
		AppDriver.tap(det.findViewById(R.id.btn_share));
		System.out.println("SHARE: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() + " / " + shadowOf(det).getNextStartedActivity());
		AppDriver.tap(((ViewGroup) det.findViewById(R.id.standbuttons)).getChildAt(0));
		Activity map = AppDriver.screen(main);
		System.out.println("MAP: " + map + " " + texts(map));

		promote();
		ExhibitorsActivityGroup.group.switchActivity(ExhibitorStartActivity.class);
		AppDriver.idle();
		start = AppDriver.screen(main);
		System.out.println("PSTART: " + start + " " + texts(start));
		AppDriver.tap(start.findViewById(R.id.banner_link));
		System.out.println("BANNER: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() + " / " + shadowOf(start).getNextStartedActivity());
		AppDriver.tapRow((ListView) start.findViewById(R.id.exhibitorstartlist), 1);
		AppDriver.tapRow((ListView) AppDriver.screen(main).findViewById(R.id.exhibitorlist), 3);
		Activity show = AppDriver.screen(main);
		System.out.println("SHOW: " + show + " " + texts(show));
		AppDriver.tap(show.findViewById(R.id.btn_book_here));
		Activity book = AppDriver.screen(main);
		System.out.println("BOOK: " + book + " " + (book.findViewById(R.id.wv_booking) == null ? null : shadowOf((android.webkit.WebView) book.findViewById(R.id.wv_booking)).getLastLoadedUrl()));
	}
}
