/*
 * Exercises the hall-map tab, which shows a generated 1600 by 1100 bitmap, under Robolectric's
 * native graphics on a fixed 480 by 800 dp screen so pixel and touch positions repeat from run to
 * run. Helpers convert bitmap coordinates to view coordinates through the view's image matrix,
 * send touches, and read results three ways: colours of the shown bitmap just inside each stand,
 * the texts and pin bitmaps caught by redrawing the view onto a recording canvas, and the screen
 * left on top of the tab. openMap or attach runs first in each test, since they set the main, map
 * and view fields every other helper uses.
 */
package se.talviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.Exhibitors2Activity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.map.OverlayImageViewTouch;
import se.talviren.ui.tabhost.MainTabActivity;

/** The map tab on the bundled map: stands 101-104 are A01-A04, 105-107 are B01-B03. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapTest {

	/**
	 * Set by openMap or attach; JUnit builds a new instance for each test, so they never carry
	 * over.
	 */
	private MainTabActivity main;
	private Activity map;
	private OverlayImageViewTouch view;
	/**
	 * Filled by bubble() with the destination rectangles of bitmaps drawn without a Paint, taken
	 * as pins, and cleared on each call.
	 */
	private final List<Rect> pins = new ArrayList<Rect>();

	private IDataManager data() {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IDataManager.class);
	}

	/** With favourites: Wool Works at B02 (106) and the activity "Designing with oak" at A01 (101). */
	private void openMap(boolean favourites) {
		main = AppDriver.start();
		if (favourites) {
			data().addFavorite(data().getExhibitor(5));
			data().addFavorite(data().getFairActivity(501));
		}
		// The map screen is attached right after opening, before any helper reads view.
		attach(AppDriver.openTab(main, MainTabActivity.TAG_MAP));
	}

	/** Robolectric's getParent() misses the group a screen runs in; the map builds its dialog and starts its search on it. */
	private void attach(Activity screen) {
		map = screen;
		// The tab host's current activity becomes the parent, which is where the search tests
		// later read the started request and deliver its result.
		shadowOf(map).setParent(main.getLocalActivityManager().getCurrentActivity());
		view = (OverlayImageViewTouch) map.findViewById(R.id.map);
	}

	private RectF stand(int id) {
		RectF r = new RectF();
		// Bounds of the stand's path in bitmap pixels, the same space as shown() and onView's
		// input.
		data().getMap().getStandAsPath(id).computeBounds(r, true);
		return r;
	}

	private PointF onView(float x, float y) {
		float[] p = {x, y};
		// The image matrix maps bitmap pixels to view pixels, so the point follows any zoom and
		// pan the view has applied.
		view.getImageMatrix().mapPoints(p);
		return new PointF(p[0], p[1]);
	}

	/** Taps where bitmap pixel (x, y) is shown. */
	private void tapMap(float x, float y) {
		PointF p = onView(x, y);
		// Down and up at one point with no hold make a tap; touch then idles long enough that the
		// next tap is not read as a double tap.
		touch(p.x, p.y, p.x, p.y, 0);
	}

	/** A finger down at one view point, moved to another and lifted after hold ms; then the double-tap timeout passes. */
	private void touch(float x, float y, float x2, float y2, long hold) {
		// Event times are t, t+hold+20 and t+hold+30; with hold 100 the finger lifts at t+130, and
		// the looper is then idled for 500 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + hold + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + hold + 30, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold + 400));
	}

	/** Draws the map view: the bubble's texts with their view positions; the pin's place goes to pins. */
	private Map<String, PointF> bubble() {
		// LinkedHashMap keeps draw order, so keySet() lists texts as drawn, the stand name before
		// the exhibitor name.
		final Map<String, PointF> texts = new LinkedHashMap<String, PointF>();
		pins.clear();
		// The canvas records instead of drawing: drawText stores each text's baseline point, and
		// only the (Bitmap, Rect, Rect, Paint) overload of drawBitmap is caught, so bitmaps drawn
		// through other overloads or with a Paint are not counted as pins.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.put(text, new PointF(x, y));
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				if (paint == null) {
					pins.add(dst);
				}
			}
		});
		return texts;
	}

	/** The shown map. */
	private Bitmap shown() {
		// The drawable's bitmap is the generated map itself, so its pixels are in map coordinates
		// whatever the zoom.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The shown map's colour just inside the stand's top left corner. */
	private int colour(int standId) {
		RectF r = stand(standId);
		// Sampling 20 pixels inside the corner stays off the stand's outline, which lies on its
		// edge.
		return shown().getPixel((int) r.left + 20, (int) r.top + 20);
	}

	/** The stands filled in the filter colour (green), as "101 102". */
	private String highlighted() {
		// A stand counts when green exceeds red by more than 20; a pixel with red 64 and green 144
		// counts, since 144 > 84. Ids are joined by single spaces, and the result is "" when none
		// match.
		String out = "";
		for (int id = 101; id <= 107; id++) {
			int c = colour(id);
			out += Color.green(c) > Color.red(c) + 20 ? (out.isEmpty() ? "" : " ") + id : "";
		}
		return out;
	}

	private CheckedTextView button(int id) {
		return (CheckedTextView) map.findViewById(id);
	}

	private void chooseCategory(int row) {
		AppDriver.tap(button(R.id.btn_categories));
		// The row is picked from the latest AlertDialog, whose rows are sorted by name: 0 Bakery,
		// 1 Food & Drink, 2 Furniture, 3 Textiles, 4 Wine.
		AppDriver.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), row);
	}

	@Test
	public void mapTabShowsTheGeneratedHallMap() throws Exception {
		openMap(false);
		Bitmap shown = shown();
		// The generated map is 1600 by 1100 pixels, larger than the view, so it is scaled to fit.
		assertEquals(1600, shown.getWidth());
		assertEquals(1100, shown.getHeight());
		// Map.png's hall floor inside a stand, and the stand's outline drawn over it
		RectF a01 = stand(101);
		assertEquals(0xBD, Color.red(shown.getPixel((int) a01.centerX(), (int) a01.centerY())), 4);
		assertEquals(0x9E, Color.red(shown.getPixel((int) a01.left, (int) a01.centerY())), 4);
		// At first the whole map width fits the view width, within one pixel.
		assertEquals(view.getWidth(), view.getBitmapRect().width(), 1);
		// Nothing is selected yet: no bubble text and no stand highlighted.
		assertTrue(bubble().isEmpty());
		assertEquals("", highlighted());
	}

	@Test
	public void tappingAStandShowsItsBubbleAndTheBubbleOpensTheExhibitor() throws Exception {
		openMap(false);
		RectF a02 = stand(102);
		tapMap(a02.centerX(), a02.centerY());
		assertEquals("[A02, Nordic Oak Furniture]", bubble().keySet().toString());
		// A tap at bitmap point (1400, 1050) hits no stand and hides the bubble.
		tapMap(1400, 1050);
		assertTrue(bubble().isEmpty());

		tapMap(a02.centerX(), a02.centerY());
		PointF text = bubble().get("A02");
		// A tap 5 view pixels above the A02 text's baseline lands inside the bubble, which opens
		// the exhibitor's details.
		touch(text.x, text.y - 5, text.x, text.y - 5, 0);
		Activity details = AppDriver.screen(main);
		assertTrue(details instanceof ExhibitorDetailsActivity);
		assertTrue(AppDriver.texts(details.getWindow().getDecorView()).startsWith("Nordic Oak Furniture"));
	}

	@Test
	public void categoryFilterHighlightsTheChosenCategorysStands() throws Exception {
		openMap(false);
		AppDriver.tap(button(R.id.btn_categories));
		ListView categories = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The dialog lists categories flat, children included, by name with their counts.
		assertEquals("Bakery | 1 | Food & Drink | 2 | Furniture | 1 | Textiles | 2 | Wine | 1", AppDriver.texts(categories));
		// Food & Drink holds no exhibitor itself; its sub-categories Bakery and Wine have A03 and A04
		AppDriver.tapRow(categories, 1);
		// The chosen category's name replaces the button text, and the button stays checked while
		// the filter is on.
		assertEquals("Food & Drink", button(R.id.btn_categories).getText().toString());
		assertTrue(button(R.id.btn_categories).isChecked());
		assertEquals("103 104", highlighted());
	}

	@Test
	public void favouritesFilterHighlightsFavouriteExhibitorsAndActivities() throws Exception {
		openMap(true);
		AppDriver.tap(button(R.id.btn_favorites));
		assertTrue(button(R.id.btn_favorites).isChecked());
		// Wool Works' stand 106 and the favourite activity's stand 101 are both filled.
		assertEquals("101 106", highlighted());
	}

	@Test
	public void anExhibitorsStandButtonOpensTheMapOnThatStand() throws Exception {
		main = AppDriver.start();
		Bundle b = new Bundle();
		b.putInt("EXHIBITOR_ID", 1);
		// The details screen is switched in directly through the tab group with the EXHIBITOR_ID
		// extra instead of walking the lists.
		main.getCurrentTabGroup().switchActivity(ExhibitorDetailsActivity.class, b);
		ArrayList<View> buttons = new ArrayList<View>();
		AppDriver.screen(main).findViewById(R.id.standbuttons).findViewsWithText(buttons, "A02", View.FIND_VIEWS_WITH_TEXT);
		AppDriver.tap(buttons.get(0));
		// The map was opened by the stand button, so attach is called here instead of openMap.
		attach(AppDriver.screen(main));
		assertTrue(map instanceof MapActivity);
		assertEquals("Nordic Oak Furniture, A02", ((TextView) map.findViewById(R.id.standbar)).getText().toString());
		assertEquals("[A02, Nordic Oak Furniture]", bubble().keySet().toString());
		int c = colour(102);
		// The selected stand is filled red, unlike the green a filter uses.
		assertTrue("selected stand in the stand colour (red)", Color.red(c) > Color.green(c) + 20);
	}

	@Test
	public void findExhibitorListsExhibitorsAsTypedAndPinsTheFirstStandOfTheChosenOne() throws Exception {
		openMap(false);
		AppDriver.tap(map.findViewById(R.id.btn_search));
		// The search button starts Exhibitors2Activity for a result on the parent set in attach;
		// the test builds that activity itself from the recorded intent.
		IntentForResult request = shadowOf(map.getParent()).getNextStartedActivityForResult();
		Activity find = Robolectric.buildActivity(Exhibitors2Activity.class, request.intent).setup().get();
		final ListView list = (ListView) find.findViewById(R.id.exhibitorlist);
		// The list stays hidden until something is typed.
		assertEquals(View.GONE, list.getVisibility());
		((EditText) find.findViewById(R.id.search)).setText("oak");
		// The list does not update at once, so the test waits until the adapter holds a single
		// row.
		AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Nordic Oak F...", AppDriver.texts(list));
		AppDriver.tapRow(list, 0);
		assertTrue(find.isFinishing());

		// The result is delivered to the parent by hand, since the search activity was built
		// outside the tab.
		shadowOf(map.getParent()).receiveResult(request.intent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
		// Nordic Oak Furniture has A01 and A02; the pin goes to the first
		assertEquals("[A01, Nordic Oak Furniture]", bubble().keySet().toString());
	}

	@Test
	public void findingAnExhibitorWithoutStandsPinsNothing() throws Exception {
		openMap(false);
		// Exhibitor 6 gets an empty stand list, and a result naming it is delivered without
		// opening the search screen.
		new ObjectMapper().updatingReader(data().getExhibitor(6)).readValue("{\"Stands\":[]}");
		AppDriver.tap(map.findViewById(R.id.btn_search));
		IntentForResult request = shadowOf(map.getParent()).getNextStartedActivityForResult();
		shadowOf(map.getParent()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("EXHIBITOR_ID", 6));
		assertTrue(bubble().isEmpty());
	}

	@Test
	public void tapsHitAStandsRectangleWhereverTheMapIsZoomedAndPanned() throws Exception {
		openMap(false);
		// Two taps 100 ms apart at the map centre make a double tap, then a 100 ms drag moves 60
		// px right and 50 px up; afterwards one bitmap pixel spans 0.6 view pixels.
		PointF centre = onView(800, 550);
		long t = SystemClock.uptimeMillis();
		for (long at : new long[] {t, t + 100}) {
			view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, centre.x, centre.y, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(200, 300, 260, 250, 100);
		assertEquals(0.6, view.getBitmapRect().width() / 1600, 0.01);

		// the corner of A01's rectangle selects it; the pin stands on the rectangle's centre
		RectF a01 = stand(101);
		tapMap(a01.right - 1, a01.bottom - 1);
		assertEquals("[A01, Nordic Oak Furniture]", bubble().keySet().toString());
		PointF pin = onView(a01.centerX(), a01.centerY());
		// The pin's bottom edge lies on the view point of the stand's centre, within a pixel, and
		// the pin spans it horizontally.
		assertEquals(pin.y, pins.get(0).bottom, 1);
		assertTrue(pins.get(0).left < pin.x && pin.x < pins.get(0).right);
		// the aisle between A01 and A02 is a miss and hides the bubble
		tapMap(a01.right + 20, a01.centerY());
		assertTrue(bubble().isEmpty());
	}

	@Test
	public void aSecondTapOnTheCategoryButtonOrTheFavouritesButtonEndsTheCategoryFilter() throws Exception {
		openMap(true);
		// Row 2 is Furniture, whose only exhibitor holds 101 and 102.
		chooseCategory(2);
		assertEquals("101 102", highlighted());
		AppDriver.tap(button(R.id.btn_categories));
		assertEquals("Categories", button(R.id.btn_categories).getText().toString());
		assertEquals("", highlighted());

		// Row 3 is Textiles, with stands 105 and 106.
		chooseCategory(3);
		assertEquals("105 106", highlighted());
		// Turning favourites on ends the category filter: its button unchecks and reads Categories
		// again, and the favourite stands 101 and 106 are filled instead.
		AppDriver.tap(button(R.id.btn_favorites));
		assertFalse(button(R.id.btn_categories).isChecked());
		assertEquals("Categories", button(R.id.btn_categories).getText().toString());
		assertEquals("101 106", highlighted());
		// A second tap on favourites turns that filter off, leaving nothing highlighted.
		AppDriver.tap(button(R.id.btn_favorites));
		assertEquals("", highlighted());
	}
}
