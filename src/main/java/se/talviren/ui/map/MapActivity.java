/*
 * Shows the fair map as a zoomable image and highlights stands on it. A MapGenerator, given the
 * fair map, builds a bitmap from the stand paths added to it and hands that bitmap back through
 * its listener to the touch view. Every redraw follows the same order: set the shape paint, add
 * paths, then invalidate. On resume the paths are cleared and rebuilt from the stand named in the
 * intent extras, then from favorites or the chosen category, whichever toggle is checked. Taps
 * place a pin bubble whose go-to action opens the exhibitor found for that stand, and a search
 * result moves the pin to the exhibitor's first stand.
 */
package se.talviren.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.MassanParams;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.FairActivity;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.exhibitors.ExhibitorCategoriesAdapter;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.Exhibitors2Activity;
import se.talviren.ui.exhibitors.IRootTabActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.talviren.utils.imagezoom.ImageViewTouch;
import se.valronix.guice.InjectLogger;

public class MapActivity extends TalvirenActivity implements
		IRootTabActivity {

	/**
	 * Intent extra keys read by drawStandFromBundle: STAND_ID holds an int stand id, and
	 * STAND_NAME holds an optional prefix for the stand bar text.
	 */
	public static final String STAND_ID = "STAND_ID";
	public static final String STAND_NAME = "STAND_NAME";

	@Inject
	private IDataManager dataManager;

	@InjectView(R.id.btn_categories)
	private CheckedTextView mCategoryButton;

	@InjectView(R.id.btn_favorites)
	private CheckedTextView mFavoriteButton;

	@InjectView(R.id.btn_search)
	private TextView mSearchButton;

	@InjectView(R.id.mapViewPlaceHolder)
	private RelativeLayout mapViewPlaceHolder;

	/**
	 * Held while the favorite lists are reloaded and redrawn in resumeActivity, so the drawing
	 * reads the lists just fetched.
	 */
	private Object lock = new Object();

	private List<ExhibitorCategory> mCategories;
	private List<Exhibitor> mExhibitors;

	private List<FairActivity> mFavoriteActivities;

	private List<Exhibitor> mFavoriteExhibitors;

	protected static FairMap FAIRMAP;

	protected static Stand STAND;

	private FairMap map;

	@InjectView(R.id.standbar)
	private TextView mStandBar;

	@Inject
	private MapGenerator mMapGenerator;

	OverlayImageViewTouch mTouchMap;

	int zoomLevel = 0;

	@InjectLogger
	Logger logger;

	/**
	 * Index into mCategories of the category picked in the dialog, or -1 when none is picked; it
	 * also preselects the dialog's single-choice list.
	 */
	private int mSelectedCategory = -1;

	/**
	 * Stand from the last search result; once it is set, resumeActivity no longer moves the pin to
	 * the stand from the intent extras.
	 */
	private Stand mSearchStand;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		logger.debug("createActivity()");
		setContentView(R.layout.map);
		map = dataManager.getMap();
		mCategories = dataManager.getAllExhibitorCategories();
		// Sorting once here fixes the order shared by the dialog adapter and the mSelectedCategory
		// indices.
		Collections.sort(mCategories);
		mExhibitors = dataManager.getExhibitors();

		mTouchMap = (OverlayImageViewTouch) findViewById(R.id.map);
		mTouchMap
				.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {

					public void onSingleTap(MotionEvent e, int x, int y) {
						clickOnMap(x, y);
					}

					public void onDoubleTap() {
					}

					public void sendUserToExhibitor() {
						MapActivity.this.sendUserToExhibitor();
					}
				});

		// setup map generator instance
		mMapGenerator.setFairMap(map);
		mMapGenerator
				.setGeneratorListener(new MapGenerator.MapGeneratorListener() {

					public void onBitmapGenerated(Bitmap bitmap) {
						mTouchMap.setImageBitmap(bitmap, false);
					}
				});

	}

	@Override
	protected void pauseActivity() {
		logger.debug("pauseActivity()");

	}

	@Override
	protected void resumeActivity() {
		// Resets the generator and drops the selection and all paths, so each resume rebuilds the
		// overlay from nothing instead of stacking onto the previous visit's paths.
		mMapGenerator.restart();
		mMapGenerator.setSelectedPath(null, -1);
		mMapGenerator.removePaths();
		// Reloaded because getExhibitorFromStand looks up stand owners in this list.
		mExhibitors = dataManager.getExhibitors();

		drawSearchResult();

		Stand stand = drawStandFromBundle();
		if (stand != null) {
			Point point = map.getStandAsPoint(stand.getId());
			if (mSearchStand == null) {
				updatePin(point.x, point.y, stand);
			} 
			mTouchMap.setBitmapRect(point.x, point.y);
		}

		// redraw favorites if any
		synchronized (lock) {
			mFavoriteActivities = dataManager.getActivityFavorites();
			mFavoriteExhibitors = dataManager.getExhibitorFavorites();

			// select to show favorites or last selected category
			if (mFavoriteButton.isChecked()) {
				drawFavoriteStands();
			} else if (mCategoryButton.isChecked()) {
				// Relies on mSelectedCategory being a valid index whenever the category button is
				// checked; the dialog sets both together.
				drawSelectedCategory(mCategories.get(mSelectedCategory));

			}
		}

		// One invalidate at the end renders all the paths added above.
		mMapGenerator.invalidateBitmap();
	}

	/**
	 * Returns null when the extras are missing or lack STAND_ID, or when the map has no stand with
	 * that id. It is called again after favorite and category redraws, so the intent's stand stays
	 * drawn after removePaths. For example, with STAND_NAME "X" and a stand named "B12", the bar
	 * reads "X, B12".
	 */
	private Stand drawStandFromBundle() {

		// check if we have a special stand to draw
		Bundle bundle = getIntent().getExtras();
		logger.debug("drawStandFromBundle() " + bundle);
		Stand st = null;
		if (bundle != null && bundle.containsKey(STAND_ID)) {
			int standId = bundle.getInt(STAND_ID);

			mMapGenerator.setShapePaint(MapGenerator.SHAPE_TYPE.STAND);

			Path path = map.getStandAsPath(standId);
			mMapGenerator.addPath(path, true, standId);
			mMapGenerator.setSelectedPath(path, standId);
			mMapGenerator.invalidateBitmap();

			st = map.getStand(standId);
			if (st != null) {
				if (bundle.getString(STAND_NAME) != null) {
					mStandBar.setText(bundle.getString(STAND_NAME) + ", "
							+ st.getName());
				} else {
					mStandBar.setText(st.getName());
				}
				mStandBar.setVisibility(View.VISIBLE);
			}
		}
		return st;
	}

	private void drawSearchResult() {
		mMapGenerator.setShapePaint(MapGenerator.SHAPE_TYPE.STAND);
	}

	/**
	 * If the button is checked, it is unchecked, the filter is cleared and the label is reset.
	 * Otherwise a single-choice dialog opens, and picking an item checks the button, draws that
	 * category and shows its name. Favorites are turned off and all paths removed in both cases.
	 */
	public void onCategoriesButtonClick(View v) {

		EasyTracker.getTracker().trackEvent("Map", "MapTab", "Categories", 1);
		final CheckedTextView chkBtn = (CheckedTextView) v;

		mFavoriteButton.setChecked(false);
		mMapGenerator.removePaths();

		if (chkBtn.isChecked()) {
			chkBtn.setChecked(false);
			mSelectedCategory = -1;
			mMapGenerator.invalidateBitmap();
			chkBtn.setText(getResources().getString(R.string.map_filter_category));
		} else {

			// show dialog
			final ExhibitorCategoriesAdapter adp = new ExhibitorCategoriesAdapter(
					this, R.layout.listitem_exhibitorcategory, mCategories);

			// Built on the parent activity that hosts this screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setSingleChoiceItems(adp, mSelectedCategory,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							chkBtn.setChecked(true);
							// drawSelectedCategory invalidates the bitmap itself, so this branch
							// needs no extra invalidate.
							drawSelectedCategory(mCategories.get(which));
							mSelectedCategory = which;
							chkBtn.setText(mCategories.get(which).getName());
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Unchecking only leaves the map with its paths cleared. Checking also clears the category
	 * filter and restores its label before drawing favorites.
	 */
	public void onFavoritesButtonClick(View v) {
		EasyTracker.getTracker().trackEvent("Map", "MapTab", "Favorites", 2);

		mMapGenerator.removePaths();
		if (mFavoriteButton.isChecked()) {
			mFavoriteButton.setChecked(false);
		} else {
			mFavoriteButton.setChecked(true);
			mCategoryButton.setChecked(false);
			drawFavoriteStands();
			mCategoryButton.setText(getResources().getString(
					R.string.map_filter_category));

		}
		mMapGenerator.invalidateBitmap();
	}

	private void drawFavoriteStands() {
		drawFavoriteActivities();
		drawFavoriteExhibitors();

		drawSearchResult();

		// redraw selected stand if any
		drawStandFromBundle();
	}

	/**
	 * Each favorite exhibitor can own several stands, and each stand gets a FAVORITE path; a null
	 * or empty list draws nothing.
	 */
	private void drawFavoriteExhibitors() {
		mMapGenerator.setShapePaint(MapGenerator.SHAPE_TYPE.FAVORITE);
		if (mFavoriteExhibitors != null && mFavoriteExhibitors.size() > 0) {
			for (Exhibitor exhibitor : mFavoriteExhibitors) {
				List<Integer> standIds = exhibitor.getStandIds();
				if (standIds != null) {
					for (Integer i : standIds) {
						Path path = map.getStandAsPath(i);
						mMapGenerator.addPath(path, false, i);
					}
				}
			}
		}
	}

	private void drawFavoriteActivities() {
		mMapGenerator.setShapePaint(MapGenerator.SHAPE_TYPE.FAVORITE);
		if (mFavoriteActivities != null && mFavoriteActivities.size() > 0) {
			for (FairActivity activity : mFavoriteActivities) {
				// Activities with no stand id are skipped.
				Integer standId = activity.getStandId();
				if (standId != null) {
					Path path = map.getStandAsPath(standId);
					mMapGenerator.addPath(path, false, standId);
				}
			}
		}
	}

	/**
	 * Copies the category's exhibitors and adds a CATEGORY path for each of their stands.
	 * Invalidation and the redraw of the intent's stand happen only when the category has at least
	 * one exhibitor.
	 */
	private void drawSelectedCategory(ExhibitorCategory category) {
		mMapGenerator.setShapePaint(MapGenerator.SHAPE_TYPE.CATEGORY);
		List<Exhibitor> exhibitors = new ArrayList<Exhibitor>(
				dataManager.getAllChildrenExhibitors(category));
		if (exhibitors.size() > 0) {
			for (Exhibitor exhibitor : exhibitors) {

				List<Integer> standIds = exhibitor.getStandIds();
				if (standIds != null) {
					for (Integer i : standIds) {
						Path path = map.getStandAsPath(i);
						mMapGenerator.addPath(path, false, i);
					}

				}
			}
			mMapGenerator.invalidateBitmap();

			drawSearchResult();
			drawStandFromBundle();
		}
	}

	@Override
	public void onBackPressed() {
		logger.debug("back pressed in exhibitor start");
		super.onBackPressed();
	}

	private Exhibitor lastSelectedExhibitor;

	/**
	 * Hit-tests each stand's bounding rectangle, not its exact shape, and the first stand in
	 * collection order that contains the point wins. The pin goes to the centre of that rectangle:
	 * bounds (100,200)-(140,260) tapped at (110,210) put the pin at (120,230). A miss hides the
	 * bubble and leaves lastSelectedExhibitor null.
	 */
	public void clickOnMap(float x, float y) {

		Collection<Stand> allStands = dataManager.getMap().getStands();

		RectF rect = new RectF();
		lastSelectedExhibitor = null;
		for (Stand stand : allStands) {
			Path standPath = map.getStandAsPath(stand.getId());
			// Passing true makes the bounds come from the path's exact geometry.
			standPath.computeBounds(rect, true);
			if (rect.contains(x, y)) {
				updatePin(rect.centerX(), rect.centerY(), stand);
				return;
			}
		}
		updatePin(0, 0, null);
	}

	/**
	 * Also sets lastSelectedExhibitor, which sendUserToExhibitor reads. A stand with no owning
	 * exhibitor shows an empty exhibitor name and sends no tracking event.
	 */
	private void updatePin(float x, float y, Stand stand) {
		if (stand != null) {
			lastSelectedExhibitor = getExhibitorFromStand(stand.getId());
			String exhibitorName = "";
			if (lastSelectedExhibitor != null) {
				exhibitorName = lastSelectedExhibitor.getName();
			}

			mTouchMap.showBubble();
			mTouchMap.setPinCoordinates(x, y, stand.getName(), exhibitorName);

			if (lastSelectedExhibitor != null) {
				EasyTracker.getTracker().trackEvent("Map", "StandSelected",
						lastSelectedExhibitor.getName(),
						lastSelectedExhibitor.getId());
			}
		} else {
			mTouchMap.hideBubble();
		}
	}

	/**
	 * Opens the details of the exhibitor at the last pin through the current tab group, passing
	 * its id under EXHIBITOR_ID. It does nothing after a missed tap or for a stand with no
	 * exhibitor.
	 */
	public void sendUserToExhibitor() {
		if (lastSelectedExhibitor != null) {
			EasyTracker.getTracker().trackEvent("Map", "StandGoTo",
					lastSelectedExhibitor.getName(),
					lastSelectedExhibitor.getId());

			Bundle tmpBundle = new Bundle();
			tmpBundle.putInt("EXHIBITOR_ID", lastSelectedExhibitor.getId());
			MainTabActivity.instance.getCurrentTabGroup().switchActivity(
					ExhibitorDetailsActivity.class, tmpBundle);
		}
	}

	/**
	 * Linear scan in which the first exhibitor that lists the stand wins. The Integer is unboxed
	 * for ==, so values are compared, not references.
	 */
	private Exhibitor getExhibitorFromStand(int standId) {
		for (Exhibitor exhibitor : mExhibitors) {
			List<Integer> standIds = exhibitor.getStandIds();
			if (standIds == null) {
				continue;
			}
			for (Integer listedStandId : standIds) {
				if (listedStandId == standId) {
					return exhibitor;
				}
			}
		}
		return null;
	}

	public void onSearchButtonClick(View v) {
		Intent i = new Intent(this, Exhibitors2Activity.class);
		i.putExtra("showMoreOfType", MassanParams.ALL_CATEGORIES);
		EasyTracker.getTracker().trackEvent("Map", "MapTab", "FindMe", 0);
		// The result handler switches on resultCode only, so request code 1 is not checked there.
		// Started from the group, whose onActivityResult hands the result to the screen on top.
		getParent().startActivityForResult(i, 1);

	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			int exhibitor_id = data.getExtras().getInt("EXHIBITOR_ID");
			List<Integer> standIds = dataManager.getExhibitor(exhibitor_id)
					.getStandIds();
			if (standIds != null && !standIds.isEmpty()) {
				mSearchStand = dataManager.getMap().getStand(
						standIds.get(0).intValue());
				Point point = map.getStandAsPoint(mSearchStand.getId());
				mTouchMap.setInfoIndicatorCoordinates(point.x, point.y);
				updatePin(point.x, point.y, mSearchStand);
			}

			break;
		}
	}
}
