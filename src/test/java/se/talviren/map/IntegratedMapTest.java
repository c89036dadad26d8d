/*
 * Gives the stored data an external location so the map tab opens IntegratedMapViewActivity with a
 * Google map instead of the hall image, then checks markers, camera and the go-to button. Data is
 * changed through Jackson updating readers that merge a JSON fragment into the objects
 * IDataManager returns; the first test also persists them, the others only change those objects.
 * map() idles the looper before reaching into the SupportMapFragment, so the map's setup has run
 * before markers or camera are read. Tapping go-to opens the showroom, and a stand button there
 * brings the map back.
 */
package se.talviren.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.inject.Injector;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.data.IDatabaseHelper;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.FairMap;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.map.IntegratedMapViewActivity;
import se.talviren.ui.tabhost.MainTabActivity;

/** With an external location the map tab shows the stands as markers on the Google map. */
@RunWith(RobolectricTestRunner.class)
public class IntegratedMapTest {

	@Test
	public void externalLocationsShowMarkersThatLeadToTheExhibitorAndBack() throws Exception {
		MainTabActivity main = AppDriver.start();
		// A static keeps its value between tests in one JVM, so it is reset to -1 before the map
		// tab opens.
		ShowroomDetailsActivity.STAND_ID_TO_SHOW_ON_MAP = -1;
		// The stored data gets an external location: exhibitor 1 and its two stands in lat;lng form.
		Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
		IDataManager data = injector.getInstance(IDataManager.class);
		IDatabaseHelper db = injector.getInstance(IDatabaseHelper.class);
		ObjectMapper json = new ObjectMapper();
		// updatingReader merges the JSON into the existing exhibitor instead of building a new
		// one, so oak is the object data returned.
		Exhibitor oak = json.updatingReader(data.getExhibitor(1)).readValue("{\"ExternalLocation\":true}");
		oak.persist(db);
		FairMap stands = data.getMap();
		// The stand objects are updated in place and the whole map is persisted once after both.
		json.updatingReader(stands.getStand(101)).readValue("{\"Coordinates\":\"59.33;18.06\"}");
		json.updatingReader(stands.getStand(102)).readValue("{\"Coordinates\":\"59.35;18.1\"}");
		stands.persist(db);

		Activity screen = AppDriver.openTab(main, MainTabActivity.TAG_MAP);
		assertTrue(screen instanceof IntegratedMapViewActivity);
		GoogleMap map = map(screen);
		List<Marker> markers = map.getMarkers();
		// One marker per stand with coordinates; markers.get(1) is stand 102, whose position it
		// carries, titled with the exhibitor's name and a part of its address as snippet.
		assertEquals(2, markers.size());
		assertEquals("Nordic Oak Furniture Sawmill Road 1 lat/lng: (59.35,18.1)",
			markers.get(1).getTitle() + " " + markers.get(1).getSnippet() + " " + markers.get(1).getPosition());
		// The camera fits all markers: southwest is the smaller latitude and longitude (59.33,
		// 18.06), northeast the larger (59.35, 18.1).
		CameraUpdate camera = map.getCameraUpdate();
		assertEquals(new LatLng(59.33, 18.06), camera.getBounds().southwest);
		assertEquals(new LatLng(59.35, 18.1), camera.getBounds().northeast);

		// A marker shows the go-to button, a tap on the map hides it again.
		Button goTo = (Button) screen.findViewById(R.id.go_to_button);
		map.clickMarker(markers.get(1));
		assertEquals(View.VISIBLE, goTo.getVisibility());
		assertEquals("Nordic Oak Furniture", goTo.getText().toString());
		map.clickMap(new LatLng(59.0, 18.0));
		assertEquals(View.GONE, goTo.getVisibility());

		// The marker is clicked again because the map tap hid the button.
		map.clickMarker(markers.get(1));
		AppDriver.tap(goTo);
		Activity details = AppDriver.screen(main);
		// The go-to button opens the marker's exhibitor in ShowroomDetailsActivity.
		assertTrue(details instanceof ShowroomDetailsActivity);
		assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("Nordic Oak Furniture"));

		// The showroom's second stand button brings the map back, centred on that stand's marker.
		ViewGroup standButtons = (ViewGroup) details.findViewById(R.id.standbuttons);
		// Child 1 is stand 102; the map comes back centred on its coordinates (59.35, 18.1) at
		// zoom 15, with its info window open and the go-to button naming its exhibitor.
		AppDriver.tap(standButtons.getChildAt(1));
		screen = AppDriver.screen(main);
		assertTrue(screen instanceof IntegratedMapViewActivity);
		map = map(screen);
		assertEquals(new LatLng(59.35, 18.1), map.getCameraUpdate().getTarget());
		assertEquals(15f, map.getCameraUpdate().getZoom(), 0f);
		assertTrue(map.getMarkers().get(1).isInfoWindowShown());
		assertEquals("Nordic Oak Furniture", ((Button) screen.findViewById(R.id.go_to_button)).getText().toString());
	}

	@Test
	public void withoutMapCoordinatesTheMapOpensWithoutMarkers() throws Exception {
		MainTabActivity main = AppDriver.start();
		// Only the exhibitor gets an external location; no stand has coordinates, so no marker is
		// placed and no camera update is made.
		new ObjectMapper().updatingReader(data().getExhibitor(1)).readValue("{\"ExternalLocation\":true}");
		GoogleMap map = map(AppDriver.openTab(main, MainTabActivity.TAG_MAP));
		assertTrue(map.getMarkers().isEmpty());
		assertNull(map.getCameraUpdate());
	}

	@Test
	public void aSharedStandsMarkerLeadsToTheExhibitorItNames() throws Exception {
		MainTabActivity main = AppDriver.start();
		ShowroomDetailsActivity.STAND_ID_TO_SHOW_ON_MAP = -1;
		ObjectMapper json = new ObjectMapper();
		json.updatingReader(data().getExhibitor(1)).readValue("{\"ExternalLocation\":true}");
		// Exhibitor 2 is given stand 101 too; since only 101 gets coordinates, the marker at index
		// 1 is the one titled Baltic Bakery.
		json.updatingReader(data().getExhibitor(2)).readValue("{\"Stands\":[101]}");
		data().getExhibitor(1).getStandIds().add(999); // a stand the map lacks
		json.updatingReader(data().getMap().getStand(101)).readValue("{\"Coordinates\":\"59.33;18.06\"}");
		Activity screen = AppDriver.openTab(main, MainTabActivity.TAG_MAP);
		Marker shared = map(screen).getMarkers().get(1);
		assertEquals("Baltic Bakery", shared.getTitle());
		map(screen).clickMarker(shared);
		// Go-to must open the exhibitor the clicked marker names, not the other holder of the
		// stand.
		AppDriver.tap(screen.findViewById(R.id.go_to_button));
		assertTrue(AppDriver.texts(AppDriver.screen(main).getWindow().getDecorView()).contains("Baltic Bakery"));
	}

	private static IDataManager data() {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IDataManager.class);
	}

	private static GoogleMap map(Activity screen) {
		// idle() lets queued main-thread work run, so the fragment's map is ready before getMap()
		// is read.
		AppDriver.idle();
		return ((SupportMapFragment) ((IntegratedMapViewActivity) screen).getSupportFragmentManager()
			.findFragmentById(R.id.map)).getMap();
	}
}
