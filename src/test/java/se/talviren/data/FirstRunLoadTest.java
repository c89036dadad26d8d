/*
 * Runs the data manager's first update against the bundled assets without any screen, and checks
 * what then sits in the database. The constructor clears OrmLite's static helper before building
 * the RoboGuice injector, so the data manager, database helper and image manager taken from it
 * share one new database. The private Listener stands in for the update, progress and
 * progress-count callbacks. Only its update callbacks act: they release a latch that the test
 * waits on while running the main looper. The second test checks which language the local update
 * manager picks when the device is set to Swedish.
 */
package se.talviren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;
import se.talviren.IProgressManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.FairActivity;
import se.talviren.model.FairMap;
import se.talviren.model.PageDetails;

/** The first start: the bundled fair is loaded from the assets into the database. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunLoadTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Injector injector;

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own cleared helper
	 * and injector.
	 */
	public FirstRunLoadTest() {
		// A fresh database, as AppDriver.start() takes, before the injector builds its singletons.
		OpenHelperManager.setHelper(null);
		injector = RoboGuice.getInjector(context);
	}

	@Test
	public void firstRunLoadsTheBundledFairIntoTheDatabase() throws Exception {
		int fairId = context.getResources().getInteger(R.integer.fairid);
		IDataManager dataManager = injector.getInstance(IDataManager.class);
		// False before updateData, so the true checked afterwards shows that this run did the
		// load.
		assertFalse(dataManager.hasLoadedLocalData());

		Listener listener = new Listener();
		// The listener fills all three listener roles; true asks for the cache to be cleared at
		// once, as the loading screen passes it.
		dataManager.updateData(fairId, listener, listener, true, listener);
		// Waits at most 300 rounds of 100 ms, about 30 seconds, and runs the main looper between
		// waits in case the update posts its end to the main thread.
		for (int i = 0; i < 300 && !listener.done.await(100, TimeUnit.MILLISECONDS); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A count of 0 means a callback came, not that the wait ran out.
		assertEquals(0, listener.done.getCount());
		// A null error means the callback was onUpdateComplete rather than onUpdateError.
		assertNull(listener.error);
		assertTrue(dataManager.hasLoadedLocalData());

		IDatabaseHelper db = injector.getInstance(IDatabaseHelper.class);
		assertEquals("Home & Food Fair 2013", db.getFair(fairId).getName());
		assertEquals("data/en/exhibitors.json", db.getFair(fairId).getConnections().getExhibitors().getUri());
		assertEquals(0xFF1F5C99, db.getResources().getColors().getPrimaryBackgroundColor());

		List<String> categories = new ArrayList<String>();
		for (ExhibitorCategory category : db.getExhibitorCategories()) {
			// Each top-level category is written as name/number of child categories.
			categories.add(category.getName() + "/" + category.getChildCategories().size());
		}
		assertEquals("[Food & Drink/2, Furniture/0, Textiles/0]", categories.toString());

		assertEquals(6, db.getExhibitors().size());
		Exhibitor oak = dataManager.getExhibitor(1);
		// The brackets come from the id lists' own toString: stands, categories, then activities.
		assertEquals("Nordic Oak Furniture [101, 102] [2] [501]",
			oak.getName() + " " + oak.getStandIds() + " " + oak.getCategoryIds() + " " + oak.getActivityIds());
		// One of the six exhibitors belongs to no category.
		assertEquals(1, dataManager.getExhibitorsWithoutCategory().size());

		assertEquals(2, db.getActivityCategories().size());
		assertEquals(4, db.getActivities().size());
		FairActivity tasting = dataManager.getFairActivity(503);
		assertEquals("Wine tasting 104 3", tasting.getName() + " " + tasting.getStandId() + " " + tasting.getExhibitorId());

		assertEquals(3, db.getPages().size());
		// getPage finds the page by its key, and getPageDetails loads that page's title and links.
		PageDetails travel = db.getPageDetails(dataManager.getPage("travel"));
		assertEquals("Getting here", travel.getTitle());
		assertEquals(2, travel.getLinks().size());

		FairMap map = db.getMap(fairId);
		assertEquals("Map.png", map.getMapImage());
		assertEquals(7, map.getStands().size());
		assertEquals("A02", map.getStand(102).getName());

		// The images the loading and main screens open are bundled under the names ImageManager builds.
		ImageManager images = injector.getInstance(ImageManager.class);
		assertNotNull(images.getLoadingImage());
		assertNotNull(images.getMapImage());
		assertNotNull(images.getPageIcon(dataManager.getPage("opening")));

		// A later start: a new data manager over the stored fair, before any screen read the categories.
		RoboGuice.util.reset();
		IDataManager later = RoboGuice.getInjector(context).getInstance(IDataManager.class);
		assertEquals(5, later.getAllExhibitorCategories().size());
	}

	@Test
	@Config(qualifiers = "sv")
	public void aDeviceLanguageWithoutBundledFairFallsBackToTheDefaultLanguage() {
		// The local update manager is bound under the name "local"; the cast to UpdateManager
		// reaches getLanguage.
		UpdateManager local = (UpdateManager) injector.getInstance(Key.get(IUpdateManager.class, Names.named("local")));
		// With the sv qualifier and no bundled sv fair, the language falls back to "en".
		assertEquals("en", local.getLanguage());
	}

	private static class Listener implements IUpdateListener, IProgressListener, IProgressManager {
		/**
		 * One count, so either completion or error ends the wait, whichever comes first.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because it may be written on another thread than the test's and read after the
		 * latch releases.
		 */
		volatile Throwable error;

		public void onUpdateComplete() {
			done.countDown();
		}

		public void onUpdateError(Throwable t) {
			error = t;
			done.countDown();
		}

		public void onProgress(String message) {
		}

		public void onProgress(int stringId) {
		}

		public int getProgress() {
			return 0;
		}

		public void increaseProgress() {
		}

		public void resetProgress() {
		}

		public void setNumberOfUpdates(int updates) {
		}

		public int getNumberOfUpdates() {
			return 0;
		}
	}
}
