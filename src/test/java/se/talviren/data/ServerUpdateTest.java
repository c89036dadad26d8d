/*
 * Runs the remote update against a local HTTP server. startServerWithNewerFair copies the app's
 * assets to a temporary folder, gives the fair's connections and the changed files a later Updated
 * date, adds an exhibitor, renames an activity, retitles a page, and serves the copy with
 * FairServer on the port in R.string.apiurl. The first test drives the whole app through
 * AppDriver, the update dialog and the restarted tab screen; the second calls updateData through
 * the update helper to check the four-hour interval and a missing server. Two more tests check
 * DateUtil on two threads and HttpUtil's PUT and body-less answers. The After method stops
 * whichever server a test started.
 */
package se.talviren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fairserver.FairServer;
import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.IProgressManager;
import se.talviren.fair83.R;
import se.talviren.ui.loading.LoadingActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.talviren.utils.DateUtil;
import se.valronix.file.AbstractFileHandler;
import se.valronix.file.IFileHandler;
import se.valronix.rest.util.HttpException;
import se.valronix.rest.util.HttpUtil;

/** The server update: MainTabActivity fetches a newer fair from the fair server and restarts into it. */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest {

	/**
	 * JUnit deletes the copied fair after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Set by startServerWithNewerFair or by the HttpUtil test; stays null in tests that start no
	 * server.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void newerFairOnTheServerIsShownAfterTheOfferedRestart() throws Exception {
		startServerWithNewerFair();
		// The server is already up when the app starts, so the update MainTabActivity runs finds
		// the newer fair.
		MainTabActivity main = AppDriver.start();

		// "Not now" leaves the reminder banner; tapping it offers the restart again.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Each press takes the latest dialog and clears the record first, so the following wait or
		// press sees only a new dialog.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.reminderContainer).getVisibility());
		AppDriver.tap(main.findViewById(R.id.updateTextview));
		press(DialogInterface.BUTTON_POSITIVE);

		// The restart is an intent to LoadingActivity. Both activities are built by hand here,
		// without AppDriver.start, which would clear the helper and lose the updated database.
		Intent restart = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, restart).setup().get();
		MainTabActivity restarted = Robolectric.buildActivity(MainTabActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();

		Activity start = AppDriver.screen(restarted);
		// 7 is the six bundled exhibitors plus the added Fjord Fish.
		assertTrue(AppDriver.texts(start.getWindow().getDecorView()).endsWith("All exhibitors | 7"));
		search(start, "fjord", "Fjord Fish");
		// Finds the activity under its new name, so the renamed entry replaced the stored one.
		search(start, "cheese", "Wine and cheese tasting");
		Activity pages = AppDriver.openTab(restarted, MainTabActivity.TAG_INFO);
		assertTrue(AppDriver.texts(pages.getWindow().getDecorView()).contains("About the fair 2013"));
	}

	@Test
	public void theServerIsAskedOnlyEveryFourHoursAndWhenDownTheDataStays() throws Exception {
		OpenHelperManager.setHelper(null); // a fresh database, as AppDriver.start() takes
		Injector injector = RoboGuice.getInjector(context);
		IDataManager dataManager = injector.getInstance(IDataManager.class);
		// True stands for the loading screen's first start; no server is needed for that.
		assertNull(update(dataManager, true).error); // the first start loads the bundled fair

		// With no server the remote update ends in onUpdateError, the six bundled exhibitors stay,
		// and the fair still needs an update.
		assertTrue(update(dataManager, false).error != null); // no server yet
		assertEquals(6, dataManager.getExhibitors().size());
		assertTrue(dataManager.isInNeedOfUpdate());

		startServerWithNewerFair();
		// Once the server has answered, the fair counts as up to date.
		assertNull(update(dataManager, false).error);
		assertFalse(dataManager.isInNeedOfUpdate());
		// Within four hours the update is done at once, without asking the server.
		server.stop(0);
		// With the server stopped, the count is already 0 when updateData returns, with no
		// waiting; the update ended without a request.
		Listener again = new Listener();
		dataManager.updateData(context.getResources().getInteger(R.integer.fairid), again, again, false, again);
		assertEquals(0, again.done.getCount());

		// The time stamp file sits in the file handler's base folder.
		File stamp = new File(((AbstractFileHandler) injector.getInstance(IFileHandler.class)).getBaseFolder(),
				RemoteUpdateManager.UPDATETIMESTAMPFILE);
		// Sets its modification time back by 4 × 3600 × 1000 ms plus 60000 ms, four hours and one
		// minute, just past the interval.
		stamp.setLastModified(System.currentTimeMillis() - 4 * 3600 * 1000 - 60000);
		assertTrue(dataManager.isInNeedOfUpdate());
	}

	@Test
	public void datesReadOnTheUpdateThreadAndTheScreenAtOnceComeOutRight() throws Exception {
		// Parses and formats 20000 times on a second thread while the test thread does the same
		// with another date.
		Thread update = new Thread(() -> {
			for (int i = 0; i < 20000; i++) {
				DateUtil.format(DateUtil.parse("2012-11-30T08:45:10"));
			}
		});
		update.start();
		// Every round trip on the test thread must return its own input while the other thread is
		// still running.
		while (update.isAlive()) {
			assertEquals("2013-03-14T15:00:00", DateUtil.format(DateUtil.parse("2013-03-14T15:00:00")));
		}
	}

	@Test
	public void aPutGoesOutAsPutAndAnAnswerWithoutBodyKeepsItsStatus() throws Exception {
		List<String> methods = new ArrayList<String>();
		// Port 0 lets the system choose a free port, read back below through getAddress.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			methods.add(exchange.getRequestMethod());
			// PUT gets 204 and every other method 304; a length of -1 sends headers without a
			// body.
			exchange.sendResponseHeaders("PUT".equals(exchange.getRequestMethod()) ? 204 : 304, -1);
			exchange.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/fair";
		// A 204 answer to a PUT with no body must not throw.
		HttpUtil.put(url, null, null);
		try {
			// The 304 answer to the GET must raise an HttpException that keeps 304 as its status.
			HttpUtil.getAsStream(url, null);
			fail();
		} catch (HttpException e) {
			assertEquals(304, e.getStatusCode());
		}
		// The recorded order shows the PUT reached the server as PUT, before the GET.
		assertEquals("[PUT, GET]", methods.toString());
	}

	/** A fair of one more exhibitor, a renamed activity and a retitled page, served on the port R.string.apiurl names. */
	private void startServerWithNewerFair() throws Exception {
		// A path relative to the working directory, where the app's assets lie.
		Path assets = Paths.get("src/main/assets");
		File data = folder.newFolder();
		try (Stream<Path> files = Files.walk(assets)) {
			// Files.walk yields each folder before what it contains, so every target folder exists
			// before its files are copied; the root maps onto the temporary folder itself.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, data.toPath().resolve(assets.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		String later = "2013-03-01T10:00:00";
		File fairFile = new File(data, "json/en_83.json");
		ObjectNode fair = (ObjectNode) mapper.readTree(fairFile);
		((ObjectNode) fair.get("Connections").get("Exhibitors")).put("Updated", later);
		((ObjectNode) fair.get("Connections").get("Activities")).put("Updated", later);
		((ObjectNode) fair.get("Connections").get("Pages")).put("Updated", later);
		mapper.writeValue(fairFile, fair);

		File pagesFile = new File(data, "data/en/pages.json");
		ArrayNode pages = (ArrayNode) mapper.readTree(pagesFile);
		((ObjectNode) pages.get(0)).put("Updated", later);
		mapper.writeValue(pagesFile, pages);
		File aboutFile = new File(data, "data/en/pages/about.json");
		ObjectNode about = (ObjectNode) mapper.readTree(aboutFile);
		about.put("Updated", later);
		about.put("Title", "About the fair 2013");
		mapper.writeValue(aboutFile, about);

		File exhibitorsFile = new File(data, "data/en/exhibitors.json");
		ArrayNode exhibitors = (ArrayNode) mapper.readTree(exhibitorsFile);
		// Read a second time, so the added node is a separate copy of the first exhibitor and not
		// a node already inside the array.
		ObjectNode added = (ObjectNode) mapper.readTree(exhibitorsFile).get(0);
		added.put("Id", 7);
		added.put("Name", "Fjord Fish");
		added.put("Updated", later);
		exhibitors.add(added);
		mapper.writeValue(exhibitorsFile, exhibitors);

		File activitiesFile = new File(data, "data/en/activities.json");
		ArrayNode activities = (ArrayNode) mapper.readTree(activitiesFile);
		for (int i = 0; i < activities.size(); i++) {
			// Only activity 503, the wine tasting, is renamed and dated later.
			if (activities.get(i).get("Id").getIntValue() == 503) {
				((ObjectNode) activities.get(i)).put("Name", "Wine and cheese tasting");
				((ObjectNode) activities.get(i)).put("Updated", later);
			}
		}
		mapper.writeValue(activitiesFile, activities);

		// The port comes from R.string.apiurl, so the app's own server address reaches this
		// server.
		server = FairServer.start(data, Uri.parse(context.getString(R.string.apiurl)).getPort());
	}

	private static void press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		dialog.getButton(button).performClick();
		AppDriver.idle();
	}

	/** Types into the screen's search box and waits for a row of that name. */
	private static void search(Activity screen, String typed, String name) {
		((EditText) screen.findViewById(R.id.search)).setText(typed);
		// The name must stand between two separators, a whole text, not part of another.
		AppDriver.waitFor(() -> AppDriver.texts(screen.getWindow().getDecorView()).contains("| " + name + " |"));
	}

	/** Runs DataManager.updateData as LoadingActivity (true) or MainTabActivity (false) does and waits for its end. */
	private Listener update(IDataManager dataManager, boolean clearCacheImmediately) throws InterruptedException {
		Listener listener = new Listener();
		dataManager.updateData(context.getResources().getInteger(R.integer.fairid), listener, listener,
				clearCacheImmediately, listener);
		// The same wait as in FirstRunLoadTest: up to 300 rounds of 100 ms, running the main
		// looper between them.
		for (int i = 0; i < 300 && !listener.done.await(100, TimeUnit.MILLISECONDS); i++) {
			AppDriver.idle();
		}
		// Fails if the update never ended; the listener is returned so callers can check its
		// error.
		assertEquals(0, listener.done.getCount());
		return listener;
	}

	/** Stands for MainTabActivity as update, progress and progress-count listener. */
	private static class Listener implements IUpdateListener, IProgressListener, IProgressManager {
		/**
		 * Counted down once by completion or by error, whichever comes first.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because the update may report its error on another thread than the test's.
		 */
		volatile Throwable error;

		public void onUpdateComplete() { done.countDown(); }
		public void onUpdateError(Throwable t) { error = t; done.countDown(); }
		public void onProgress(String message) { }
		public void onProgress(int stringId) { }
		public int getProgress() { return 0; }
		public void increaseProgress() { }
		public void resetProgress() { }
		public void setNumberOfUpdates(int updates) { }
		public int getNumberOfUpdates() { return 0; }
	}
}
