package se.talviren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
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
import se.talviren.AppDriver;
import se.talviren.fair83.R;
import se.talviren.ui.loading.LoadingActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** The server update: MainTabActivity fetches a newer fair from the fair server and restarts into it. */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final ObjectMapper mapper = new ObjectMapper();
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
		MainTabActivity main = AppDriver.start();

		// "Not now" leaves the reminder banner; tapping it offers the restart again.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("DIALOGS " + org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.reminderContainer).getVisibility());
		AppDriver.tap(main.findViewById(R.id.updateTextview));
		press(DialogInterface.BUTTON_POSITIVE);

		Intent restart = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, restart).setup().get();
		MainTabActivity restarted = Robolectric.buildActivity(MainTabActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();

		Activity start = AppDriver.screen(restarted);
		assertTrue(AppDriver.texts(start.getWindow().getDecorView()).endsWith("All exhibitors | 7"));
		assertTrue(search(start, "fjord").contains("Exhibitors | Fjord Fish"));
		String t = search(start, "cheese"); assertTrue(t, t.contains("Activities | Wine and cheese tasting"));
		System.out.println("DIALOGS " + org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
	}

	/** A fair of one more exhibitor and a renamed activity, served on the port R.string.apiurl names. */
	private void startServerWithNewerFair() throws Exception {
		Path assets = Paths.get("src/main/assets");
		File data = folder.newFolder();
		try (Stream<Path> files = Files.walk(assets)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, data.toPath().resolve(assets.relativize(file).toString()),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		String later = "2013-03-01T10:00:00";
		File fairFile = new File(data, "json/en_83.json");
		ObjectNode fair = (ObjectNode) mapper.readTree(fairFile);
		((ObjectNode) fair.get("Connections").get("Exhibitors")).put("Updated", later);
		((ObjectNode) fair.get("Connections").get("Activities")).put("Updated", later);
		mapper.writeValue(fairFile, fair);

		File exhibitorsFile = new File(data, "data/en/exhibitors.json");
		ArrayNode exhibitors = (ArrayNode) mapper.readTree(exhibitorsFile);
		ObjectNode added = (ObjectNode) mapper.readTree(exhibitorsFile).get(0);
		added.put("Id", 7);
		added.put("Name", "Fjord Fish");
		added.put("Updated", later);
		exhibitors.add(added);
		mapper.writeValue(exhibitorsFile, exhibitors);

		File activitiesFile = new File(data, "data/en/activities.json");
		ArrayNode activities = (ArrayNode) mapper.readTree(activitiesFile);
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i).get("Id").getIntValue() == 503) {
				((ObjectNode) activities.get(i)).put("Name", "Wine and cheese tasting");
				((ObjectNode) activities.get(i)).put("Updated", later);
			}
		}
		mapper.writeValue(activitiesFile, activities);

		server = FairServer.start(data, Uri.parse(context.getString(R.string.apiurl)).getPort());
	}

	private static void press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		dialog.getButton(button).performClick();
		AppDriver.idle();
	}

	/** Types into the screen's search box and returns the first matching row's name. */
	private static String search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search)).setText(text);
		final String[] shown = new String[1];
		AppDriver.waitFor(() -> (shown[0] = AppDriver.texts(screen.getWindow().getDecorView())) != null);
		return shown[0];
	}
}
