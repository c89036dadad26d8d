/*
 * Shows each exhibitor's stands as pin markers on a Google map, and lets the user open an
 * exhibitor's details from a button bar. The map is set up on the first resume where the fragment
 * yields it: markers are added, listeners are attached, and the camera is fitted to all markers
 * after layout. Each resume then reads the stand chosen in ShowroomDetailsActivity, opens that
 * stand's info window and zooms to it. mMarkedExhibitorId carries the chosen exhibitor from marker
 * clicks, or from that stand, to onBarClicked, and a map click clears it.
 */
package se.talviren.ui.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.tabhost.MainTabActivity;

public class IntegratedMapViewActivity extends TalvirenActivity
		implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener {

	public static final String STAND_ID = "STAND_ID";
	public static final String STAND_NAME = "STAND_NAME";

	private GoogleMap mMap;
	private List<Exhibitor> mExhibitors;
	/**
	 * Maps a stand id to its marker; addMarkersToMap fills it, and the click, focus and bounds
	 * code look markers up here.
	 */
	private Map<Integer, Marker> mStandMarkers;
	/**
	 * Exhibitor id sent by onBarClicked: -1 when nothing is selected, 0 when a clicked marker
	 * matches no stored stand.
	 */
	private int mMarkedExhibitorId;

	@InjectView(R.id.go_to_button)
	private Button go_to_button;

	@Inject
	private IDataManager dataManager;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		// Exhibitors are read once per creation, and the markers are built from this list.
		mExhibitors = dataManager.getExhibitors();
		setContentView(R.layout.map_integrated);
		mStandMarkers = new HashMap<Integer, Marker>();
	}

	@Override
	public void resumeActivity() {
		setUpMapIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// Runs only when the map is first obtained, so markers and listeners are not added
				// again on later resumes.
				setUpMap();
			}
		}

		// If user pressed Find on map, focus to marked stand
		int stand_id_to_show_on_map = ShowroomDetailsActivity.STAND_ID_TO_SHOW_ON_MAP;
		Exhibitor markedExhibitor = getExhibitorFromStand(stand_id_to_show_on_map);
		mMarkedExhibitorId = markedExhibitor != null ? markedExhibitor.getId() : -1;
		if (stand_id_to_show_on_map != -1) {
			if (mStandMarkers.get(stand_id_to_show_on_map) != null) {
				mStandMarkers.get(stand_id_to_show_on_map).showInfoWindow();
				go_to_button
						.setText(mStandMarkers.get(stand_id_to_show_on_map)
								.getTitle());
				go_to_button.setVisibility(View.VISIBLE);

				// The camera move waits for the next global layout of the map view, and the
				// listener removes itself first so it runs once.
				final View mapView = getSupportFragmentManager()
						.findFragmentById(R.id.map).getView();
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@SuppressWarnings("deprecation")
								@SuppressLint("NewApi")
								// We check which build version we are using.
								@Override
								public void onGlobalLayout() {
									// removeGlobalOnLayoutListener is the older name;
									// removeOnGlobalLayoutListener exists only from Jelly Bean
									// (API 16) on.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										mapView.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									} else {
										mapView.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									}
									// Centres the picked stand's marker at zoom level 15.
									mMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(
													mStandMarkers
															.get(ShowroomDetailsActivity.STAND_ID_TO_SHOW_ON_MAP)
															.getPosition(), 15));
								}
							});
				}
			}
		}
	}

	private void setUpMap() {
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.setMyLocationEnabled(true);
		addMarkersToMap();
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMapClickListener(this);

		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.map).getView();
		// A bounds camera update needs the map view's size, so fitting waits until the view has
		// been laid out.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						// We check which build version we are using.
						@Override
						public void onGlobalLayout() {
							LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
							for (Marker marker : mStandMarkers.values()) {
								boundsBuilder.include(marker.getPosition());
							}

							// Without markers there are no bounds, and the camera stays where it is.
							LatLngBounds bounds = mStandMarkers.isEmpty() ? null : boundsBuilder.build();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							if (bounds != null) {
								// 50 is the padding in pixels kept around the markers' bounding
								// box.
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 50));
							}
						}
					});
		}

	}

	private void addMarkersToMap() {
		for (Exhibitor exhibitor : mExhibitors) {

			for (int standId : exhibitor.getStandIds()) {

				FairMap map = dataManager.getMap();
				Stand stand = map.getStand(standId);
				double[] coordinates = stand != null ? stand.getCoordinatesForMap() : null;
				// Index 0 is used as latitude and index 1 as longitude. Stands with fewer than two
				// values, or missing from the map, are left off the map.
				if (coordinates != null && coordinates.length >= 2) {
					// Every stand of an exhibitor gets its own marker, titled with the exhibitor's
					// name and with the address as snippet.
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(coordinates[0], coordinates[1]))
							.title(exhibitor.getName())
							.snippet(exhibitor.getAddress())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.pin_center)));
					// When several exhibitors share a stand, all their markers are drawn, but this
					// map keeps only the last one put.
					mStandMarkers.put(standId, marker);
				}
			}
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	/**
	 * The last exhibitor listing the stand: the one whose marker mStandMarkers keeps for it.
	 */
	private Exhibitor getExhibitorFromStand(int standId) {
		Exhibitor found = null;
		for (Exhibitor exhibitor : mExhibitors) {
			for (int stand_id : exhibitor.getStandIds()) {
				if (stand_id == standId) {
					found = exhibitor;
				}
			}
		}
		return found;
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		go_to_button.setText(marker.getTitle());
		go_to_button.setVisibility(View.VISIBLE);
		int exhibitorId = 0;

		// Scans every stored marker for the clicked one; its stand key leads to the exhibitor.
		for (int id : mStandMarkers.keySet()) {
			if (marker.equals(mStandMarkers.get(id))) {
				exhibitorId = getExhibitorFromStand(id).getId();
			}
		}
		mMarkedExhibitorId = exhibitorId;

		// Returning false keeps the map's default click handling, which centres the marker and
		// opens its info window.
		return false;
	}

	public void onBarClicked(View v) {
		Bundle detailsBundle = new Bundle();
		// ShowroomDetailsActivity opens inside the current tab group with the marked id, or -1 if
		// nothing is marked.
		detailsBundle.putInt("EXHIBITOR_ID",
				mMarkedExhibitorId);
		MainTabActivity.instance.getCurrentTabGroup().switchActivity(
				ShowroomDetailsActivity.class, detailsBundle);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		go_to_button.setVisibility(View.GONE);
		// Clears the selection, so onBarClicked sends -1 until a marker is chosen again.
		mMarkedExhibitorId = -1;
	}

	/**
	 * Joins two bitmaps side by side: the width is the sum of both widths, the height is c's, and
	 * s is drawn from c's right edge. For example, 100x50 and 40x80 give 140x50, so only the top
	 * 50 pixel rows of s appear.
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s) {
		Bitmap cs = null;

		int width, height = 0;

		if (c.getWidth() > s.getWidth()) {
			width = c.getWidth() + s.getWidth();
			height = c.getHeight();
		} else {
			width = c.getWidth() + s.getWidth();
			height = c.getHeight();
		}

		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(cs);

		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, c.getWidth(), 0f, null);

		return cs;
	}

}
