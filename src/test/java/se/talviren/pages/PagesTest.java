/*
 * Walks the info tab through AppDriver. It starts the main tab activity, opens the tab, and checks
 * the page list's row texts and icons. It taps a row to reach the details screen, taps one of its
 * link views and reads back the VIEW intent that was started. It then presses back through the
 * static group and checks that the list is shown again. The icon helper builds a fresh row view
 * from the adapter each time, so two rows can be compared by their bitmaps.
 */
package se.talviren.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.talviren.AppDriver;
import se.talviren.fair83.R;
import se.talviren.ui.pages.PageDetailsActivity;
import se.talviren.ui.pages.PagesActivity;
import se.talviren.ui.pages.PagesActivityGroup;
import se.talviren.ui.tabhost.MainTabActivity;

/** The more tab: the fair's pages, a page's details and links, back to the list. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void moreTabListsPagesAndOpensTheirDetailsAndLinks() {
		MainTabActivity main = AppDriver.start();
		Activity pages = AppDriver.openTab(main, MainTabActivity.TAG_INFO);
		ListView list = (ListView) pages.findViewById(R.id.pageslist);
		assertEquals("About the fair | Opening hours | Getting here", AppDriver.texts(list));
		// "about" has an icon of its own, the other pages get the default icon.
		assertFalse(icon(list, 0).sameAs(icon(list, 1)));
		// sameAs compares bitmap size and pixels, not object identity, so rows 1 and 2 must draw
		// the same image content.
		assertTrue(icon(list, 1).sameAs(icon(list, 2)));

		AppDriver.tapRow(list, 2);
		Activity details = AppDriver.screen(main);
		assertTrue(details instanceof PageDetailsActivity);
		assertEquals("Getting here | By train, bus or car.\n\nThe fair is a five minute walk from the central station."
				+ " Parking is available at the north entrance. | Timetables | Parking map",
				AppDriver.texts(details.getWindow().getDecorView()));

		// The second child of the links container is tapped. The started intent is then taken from
		// the application's Robolectric shadow, which records activity starts instead of launching
		// them.
		AppDriver.tap(((ViewGroup) details.findViewById(R.id.pagelinks)).getChildAt(1));
		// getNextStartedActivity returns and consumes the oldest recorded start, so this is the
		// intent from the tap above.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://parking.example.com", view.getDataString());

		// Back starts the list again (the group restarts the previous screen).
		PagesActivityGroup.group.onBackPressed();
		// Pending work is run so that the restarted list is the current screen before it is read.
		AppDriver.idle();
		Activity back = AppDriver.screen(main);
		assertTrue(back instanceof PagesActivity);
		assertEquals("About the fair | Opening hours | Getting here", AppDriver.texts(back.findViewById(R.id.pageslist)));
	}

	/**
	 * getView with a null convertView inflates a new row on every call. The cast assumes the icon
	 * was set as a BitmapDrawable; any other drawable would throw ClassCastException here.
	 */
	private static Bitmap icon(ListView list, int row) {
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.page_icon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap();
	}
}
