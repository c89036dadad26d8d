/*
 * Shows the details of one fair activity, chosen by the ACTIVITY_ID extra, and offers favouriting,
 * adding to a calendar, sharing, and jumps to its exhibitor or to its stand on the map.
 * createActivity finds the activity among all activities and copies its name, description, stand
 * id, times and exhibitor into fields, then update() fills the views from those fields. The button
 * handlers and the favourite checkbox read the same fields, so they depend on createActivity
 * having found a matching activity. Navigation goes through MainTabActivity's current tab group,
 * with ids passed in a Bundle.
 */
package se.talviren.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.IImageListener;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.FairActivity;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class ActivityDetailsActivity extends TalvirenActivity implements IImageListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@Inject protected IDataManager dataManager;
	@Inject protected ImageManager imageManager;
	@InjectView(R.id.activitytitle) private TextView activityTitle;
	@InjectView(R.id.activitydescription) private TextView activityDescription;
	@InjectView(R.id.activitytime) private TextView activityTime;
	@InjectView(R.id.checkbox_favorite) private CheckBox favoriteCheckbox;
	@InjectView(R.id.btn_stand_id) private Button standButton;
	@InjectView(R.id.btn_exhibitor) private Button exhibitor_button;
	@InjectView(R.id.activitytitlelayout) private LinearLayout activitytitlelayout;
	@InjectView(R.id.infoframe) private RelativeLayout infoFrame;
	@InjectView(R.id.btn_add_to_calendar) private Button calendar_button;
	@InjectLogger Logger logger;

	private String activityname, descriptionText;
	private Date activitystartdate, activityenddate;
	private int activitylocation;
	private FairActivity fairActivity;
	private FairMap map;
	private Exhibitor exhibitor;

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activitydetails);
		if(dataManager.isExternalLocation()) {
			standButton.setVisibility(View.GONE);
		}
		activityDescription.setMovementMethod(new ScrollingMovementMethod());

		map = dataManager.getMap();

		Bundle b = this.getIntent().getExtras();
		logger.debug("createActivity() "+b);
		if(b != null && b.containsKey("ACTIVITY_ID")) {
			List<FairActivity> activities = dataManager.getActivities();
			for(FairActivity activity : activities) {
				// There is no break, so if several activities share the id, each is applied in
				// turn and the last one's data stays in the fields.
				if(activity.getId() == b.getInt("ACTIVITY_ID")) {
					activityname = activity.getName();
					descriptionText = activity.getDescription();
					activitylocation = activity.getStandId();
					activitystartdate = activity.getStartDate();
					activityenddate = activity.getEndDate();
					fairActivity = activity;
					exhibitor = getExhibitor(activity.getExhibitorId());
					if(exhibitor != null) {
						exhibitor_button.setText(exhibitor.getTruncatedName());
					} else {
						exhibitor_button.setVisibility(View.GONE);						
					}
					update();						
				}
			}
		}

		// Registered only after update() has set the initial checked state, so loading the stored
		// favourite state does not call addFavorite or removeFavorite.
		favoriteCheckbox.setOnCheckedChangeListener(this);
		// Hides the calendar button on API levels 12 and 13 only.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			calendar_button.setVisibility(View.GONE);
		}
	}

	private Exhibitor getExhibitor(int exhibitorId) {
		return dataManager.getExhibitor(exhibitorId);
	}

	public void onExhibitor(View btn) {
		logger.debug("onExhibitor()");	
		Bundle detailsBundle = this.getIntent().getExtras();
		detailsBundle.putInt("EXHIBITOR_ID", exhibitor.getId());
		// Opens the showroom screen only when the fair has a non-null, non-empty Android promotion
		// URL; otherwise it opens the exhibitor details screen. The incoming extras are reused, so
		// EXHIBITOR_ID travels alongside ACTIVITY_ID.
		if(dataManager.getFair().getAndroidPromotionUrl()!=null){
			if(!dataManager.getFair().getAndroidPromotionUrl().equals("")){
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(ShowroomDetailsActivity.class, detailsBundle);
			}
			else{
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(ExhibitorDetailsActivity.class, detailsBundle);
			}
		}
		else{
			MainTabActivity.instance.getCurrentTabGroup().switchActivity(ExhibitorDetailsActivity.class, detailsBundle);
		}
	}

	public void onAddToCalendar(View btn) {
		logger.debug("onAddToCalendar()");
		EasyTracker.getTracker().trackEvent("ActivityDetails", "AddToCalendar", activityname, fairActivity.getId());
		long longstart = activitystartdate.getTime();
		long longend = activityenddate.getTime();
		Stand stand = map.getStand(activitylocation);

		// Asks a calendar app to open an event editor prefilled with the start and end times in
		// epoch milliseconds, the title and the description; the time zone is fixed rather than
		// taken from the device.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", longstart);
		intent.putExtra("endTime", longend);
		intent.putExtra("title", activityname);
		intent.putExtra("eventTimezone", "Europe/Stockholm");
		// The location uses the stand name first, falls back to the exhibitor's address, and is
		// left out when neither exists.
		if(stand != null) {
			intent.putExtra("eventLocation", this.getResources().getString(R.string.fair_title)+", "+stand.getName());
		} else if(exhibitor != null && exhibitor.getAddress() != null) {
			intent.putExtra("eventLocation", this.getResources().getString(R.string.fair_title)+", "+exhibitor.getAddress());			
		} 
		intent.putExtra("description", descriptionText);	
		startActivity(intent);
	}

	public void onShare(View btn) {
		logger.debug("onShare()");
		EasyTracker.getTracker().trackEvent("ActivityDetails", "ShareButtonClicked", activityname, fairActivity.getId());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/html");

		Format formatter = new SimpleDateFormat("EEE HH:mm");
		Format formatter2 = new SimpleDateFormat("HH:mm");
		String s1 = formatter.format(activitystartdate);
		String s2 = formatter2.format(activityenddate);
		// Stays empty when the stand is not found on the map, so the shared text still has its
		// location line, just with nothing after the prefix.
		String location = "";

		Stand stand = map.getStand(activitylocation);
		if(stand != null) {
			location = stand.getName();
		}
		
		// In an English locale the subject reads like "Name, Mon 10:00-11:30"; only the start time
		// carries a weekday.
		share.putExtra(Intent.EXTRA_SUBJECT, activityname+", "+s1+"-"+s2);
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<b>"+activityname +
				"</b><br><br>"+s1+"-"+s2+
				"<br>"+this.getResources().getString(R.string.share_locationPrefix)+": "+location+"<br>"+descriptionText));
		startActivity(Intent.createChooser(share, "Share"));
	}

	private void update() {
		logger.debug("update()");
		activityTitle.setText(activityname);

		// An empty description hides the description view entirely.
		if(descriptionText.length() == 0) {
			activityDescription.setVisibility(View.GONE);
		} else {
			activityDescription.setText(descriptionText);
		}

		Format formatter = new SimpleDateFormat("EEE HH:mm");
		Format formatter2 = new SimpleDateFormat("HH:mm");
		String s1 = formatter.format(activitystartdate);
		String s2 = formatter2.format(activityenddate);

		String time = s1+" - "+s2;
		activityTime.setText(time);
		favoriteCheckbox.setChecked(dataManager.isFavorite(fairActivity));
		Stand stand = map.getStand(activitylocation);
		if(stand != null) {
			int[] coordinates = stand.getCoordinates();
			// Disables the map button when the stand has fewer than two coordinates, a negative
			// first coordinate, or coordinates (0, 0): {0, 0} and {-3, 8} disable it, while {0, 8}
			// leaves it as it is.
			if(coordinates.length<2){
				standButton.setEnabled(false);
			}
			else if(coordinates.length>=2){
				if(coordinates[0] < 0 || (coordinates[0]<=0 && coordinates[1]==0)){
					standButton.setEnabled(false);
				}
			}
			else{
				standButton.setEnabled(true);
			}

			standButton.setText(stand.getTruncatedName());			
			standButton.setOnClickListener(this);
			// The stand is stored as the tag so onClick can read it back without another lookup.
			standButton.setTag(stand);
		}
	}

	@Override
	public void onImageError(final Throwable t) {
		// The Thread serves only as a Runnable: its run() executes on the UI thread and no new
		// thread is started.
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				logger.debug("onError() "+t);
			}
		});
	}

	@Override
	public void onImage(final Bitmap bitmap) {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		if(checked) {
			EasyTracker.getTracker().trackEvent("ActivityDetails", "Favorite", activityname, fairActivity.getId());
			dataManager.addFavorite(fairActivity);
		} else {
			EasyTracker.getTracker().trackEvent("ActivityDetails", "Unfavorite", activityname, fairActivity.getId());
			dataManager.removeFavorite(fairActivity);
		}
	}

	@Override
	public void onClick(View v) {
		// In this class only the stand button is given this listener, so a Button here carries a
		// Stand tag.
		if(v instanceof Button) {
			Stand stand = (Stand)v.getTag();
			Bundle b = new Bundle();
			b.putInt("STAND_ID", stand.getId());
			b.putString("STAND_NAME", activityname);
			EasyTracker.getTracker().trackEvent("ActivityDetails", "ShowOnMap", activityname, fairActivity.getId());
			try {
				// Requests a garbage collection before the map opens; if the switch still runs out
				// of memory, the error is caught and this screen stays in place.
				System.gc();
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(MapActivity.class, b);
			} catch(OutOfMemoryError e) {
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Only sets a result with searchId 0 and a search string; super.onBackPressed() is not
		// called, so this method does not itself finish the activity.
		Intent i = new Intent();
		i.putExtra("searchId", 0);
		i.putExtra("searchString", "badrum");
		setResult(RESULT_OK, i);
	}
}
