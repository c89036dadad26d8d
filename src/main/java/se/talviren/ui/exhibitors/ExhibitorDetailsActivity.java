/*
 * Shows one exhibitor's details: image, name, description, categories, contact info, and buttons
 * for its stands on the fair map. createActivity loads the exhibitor named by the intent and calls
 * update, which fills every view and starts an asynchronous image load whose result returns
 * through onImage or onImageError. Button handlers save the exhibitor as a contact, share it, open
 * the booking page in a browser and toggle it as a favourite. Stand buttons switch the current tab
 * to the map at that stand. The handlers read the exhibitor field, which is set only when the
 * intent carried an EXHIBITOR_ID.
 */
package se.talviren.ui.exhibitors;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.IImageListener;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.map.MapActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class ExhibitorDetailsActivity extends TalvirenActivity implements IImageListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

	@InjectLogger Logger                      logger;

	@Inject protected IDataManager            dataManager;
	@Inject protected ImageManager            imageManager;
	@InjectView(R.id.imageProgressBar)        private ProgressBar      imageProgressBar;

	@InjectView(R.id.mainimageContainer)      private  RelativeLayout  mainimageContainer;
	@InjectView(R.id.mainimage)               private  ImageView       mainImage;

	@InjectView(R.id.moreinfoplate)           private LinearLayout    moreInfoPlate;
	@InjectView(R.id.exhibitorname)           private TextView        exhibitorName;
	@InjectView(R.id.exhibitornamelayout)     private LinearLayout    exhibitorNameLayout;
	@InjectView(R.id.exhibitorcategories)     private TextView        exhibitorCategories;
	@InjectView(R.id.exhibitordescription)    private TextView        exhibitorDescription;

	@InjectView(R.id.infoplate)               private RelativeLayout    infoPlate;		
	@InjectView(R.id.standbuttons)            private LinearLayout      standbuttons;

	@InjectView(R.id.exhibitoraddress)        private TextView          exhibitorAddress;
	@InjectView(R.id.exhibitoremail)          private TextView          exhibitorEmail;
	@InjectView(R.id.exhibitorwebsite)        private TextView          exhibitorWebsite;
	@InjectView(R.id.exhibitorphone)          private TextView          exhibitorPhone;
	@InjectView(R.id.exhibitorfax)            private TextView          exhibitorFax;

	@InjectView(R.id.checkbox_favorite)       private CheckBox          favoriteCheckbox;
	@InjectView(R.id.btn_book_here)           private Button			bookHere;
	
	/**
	 * Loaded once in createActivity; it stays null if the intent carried no EXHIBITOR_ID.
	 */
	private Exhibitor exhibitor;

	@Override
	protected void createActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.exhibitordetails);

		exhibitorDescription.setMovementMethod(new ScrollingMovementMethod());

		Bundle b = getIntent().getExtras();
		logger.debug("createActivity() " + b);

		// A null booking URL hides the button, and a non-empty one shows it further down. An empty
		// URL leaves the layout's own visibility.
		if (dataManager.getFair().getInvitePeopleUrl() == null) {
			bookHere.setVisibility(View.GONE);
		}
		if (b != null && b.containsKey("EXHIBITOR_ID")) {
			int exhibitorId = b.getInt("EXHIBITOR_ID");
			exhibitor = dataManager.getExhibitor(exhibitorId);
			update();
		}
		// Registered after update() so that update's setChecked shows the stored state without
		// firing onCheckedChanged and writing the favourite back.
		favoriteCheckbox.setOnCheckedChangeListener(this);
		
		if (dataManager.getFair().getInvitePeopleUrl() != null && !dataManager.getFair().getInvitePeopleUrl().equals("")) {
			bookHere.setVisibility(View.VISIBLE);
		}
	}

	public void onSaveContact(View btn)
	{
		logger.debug("onSaveContact()");
		EasyTracker.getTracker().trackEvent("ExhibitorDetails", "SaveContact", exhibitor.getName(), exhibitor.getId());
		
		Intent addContact = new Intent(Intent.ACTION_INSERT);
		addContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
		addContact.putExtra(ContactsContract.Intents.Insert.NAME, exhibitor.getName());
		addContact.putExtra(ContactsContract.Intents.Insert.PHONE, exhibitor.getPhone());
		addContact.putExtra(ContactsContract.Intents.Insert.EMAIL, exhibitor.getEmail());
		// The website goes into the notes and also into a data row typed as homepage, so the
		// contacts app receives it as a website entry.
		addContact.putExtra(ContactsContract.Intents.Insert.NOTES, exhibitor.getWebsiteUrl());

		ArrayList< ContentValues > data = new ArrayList<ContentValues>();

		ContentValues row1 = new ContentValues();
		row1.put(ContactsContract.CommonDataKinds.Website.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		row1.put(ContactsContract.CommonDataKinds.Website.URL, exhibitor.getWebsiteUrl());
		row1.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
		data.add(row1);
		addContact.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);

		startActivity(addContact);
	}

	public void onBookHere(View btn)
	{
		EasyTracker.getTracker().trackEvent("ExhibitorDetails", "BookMeeting", exhibitor.getName(), exhibitor.getId());
		// Opens the booking page in an external browser. This call relies on the button being
		// shown only when the booking URL is set.
		String url = dataManager.getFair().getInvitePeopleUrl().replace("[exhibitId]", Integer.toString(exhibitor.getId()));
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	public void onShare(View btn)
	{
		logger.debug("onShare()");
		EasyTracker.getTracker().trackEvent("ExhibitorDetails", "ShareButtonClicked", exhibitor.getName(), exhibitor.getId());
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/html");
		share.putExtra(Intent.EXTRA_TEXT, exhibitor.getName()+" "+exhibitor.getDescription());
		
		// With no map, or a stand id missing from it, no stand name is added. Stands A and B give
		// "A B ".
		FairMap map = dataManager.getMap();
		String places = "";
		for (int standId : exhibitor.getStandIds()) 
		{
			Stand stand = map != null ? map.getStand(standId) : null;
			if (stand != null) {
				places += stand.getName()+" ";
			}
		}

		// Stand names are joined with trailing spaces, leaving out stands missing from the map as
		// update() does, and Html.fromHtml turns the markup into styled text.
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<b>"+ exhibitor.getName()+"</b><br><br>"+ getResources().getString(R.string.share_locationPrefix) + ": " + places+"<br>"+exhibitor.getDescription()));
		// The subject line carries only the exhibitor name, while the text set above carries the
		// name, stand names and description.
		share.putExtra(Intent.EXTRA_SUBJECT, exhibitor.getName());
		startActivity(Intent.createChooser(share, "Share"));
	}

	private void update()
	{
		logger.debug("update()");

		// Set main image
		if (exhibitor.hasImage()) 
		{
			mainimageContainer.setVisibility(View.VISIBLE);
			mainImage.setVisibility(View.VISIBLE);
			imageProgressBar.setVisibility(View.VISIBLE);

			// The image arrives later through onImage or onImageError on this listener, and both
			// callbacks hide the progress bar.
			imageManager.getExhibitorImage(exhibitor, this);
		} 

		// Modify position of name in case there is no image for the exhibitor
		else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) exhibitorNameLayout.getLayoutParams();
			// 50 density-independent pixels are converted to pixels, for example 100 px at density
			// 2.0, to push the name down where the image would have been.
			lp.topMargin = (int) (50 * getResources().getDisplayMetrics().density);
			exhibitorNameLayout.requestLayout();

			mainimageContainer.setVisibility(View.GONE);
			mainImage.setVisibility(View.GONE);
			imageProgressBar.setVisibility(View.GONE);
		}

		// Set favorite
		favoriteCheckbox.setChecked(dataManager.isFavorite(exhibitor));

		// Exhibitor name
		exhibitorName.setText(exhibitor.getName());

		// Description
		exhibitorDescription.setText(exhibitor.getDescription());
		// An empty description hides its view so that it leaves no gap.
		if(exhibitor.getDescription().equals("")) {
			exhibitorDescription.setVisibility(View.GONE);
		} else {
			exhibitorDescription.setVisibility(View.VISIBLE);
		}

		// Set place buttons
		int positionbuttons = 0;
		FairMap map = dataManager.getMap();
		for (int standId : exhibitor.getStandIds()) 
		{
			Stand stand = null;
			if (map != null) 
			{
				stand = map.getStand(standId);
			}
			// At most four stand buttons are shown. Stands not found on the map are skipped and
			// don't count toward the four, and the fourth button is labelled "..." instead of its
			// stand name.
			if (positionbuttons < 4 && stand != null) 
			{
				Button b = createPositionButton(stand.getTruncatedName(), getResources().getDrawable(R.drawable.icon_map_pin));
				b.setOnClickListener(this);
				// The tag carries the Stand to onClick.
				b.setTag(stand);
				if (positionbuttons == 3) {
					b.setText("...");
				}
				// A stand with fewer than two coordinates, a negative x, or the point (0,0) gets a
				// disabled button. For example, (0,5) stays enabled while (-1,5) and (0,0) are
				// disabled.
				final int[] coordinates = stand.getCoordinates();
				if (coordinates.length < 2) {
					b.setEnabled(false);
				} else if (coordinates.length >= 2) {
					if (coordinates[0] < 0 || (coordinates[0] <= 0 && coordinates[1] == 0)) {
						b.setEnabled(false);
					}
				} else {
					b.setEnabled(true);
				}

				standbuttons.addView(b);
				positionbuttons++;
			}
		}

		// Categories
		String c = "";
		for (Iterator<Integer> ids = exhibitor.getCategoryIds().iterator(); ids.hasNext(); ) {

			// Names are joined with ", " and no trailing separator, so two ids give "A, B".
			c += dataManager.getExhibitorCategory(ids.next()).getName() + (ids.hasNext() ? ", " : "");
		}
		exhibitorCategories.setText(c);


		// Contact info
		exhibitorAddress.setText(exhibitor.getAddress() + ", " + exhibitor.getZipCode() + " " + exhibitor.getCity() + ", " + exhibitor.getCountry());
		exhibitorEmail.setText(exhibitor.getEmail());
		exhibitorWebsite.setText(exhibitor.getWebsiteUrl());
		exhibitorPhone.setText(exhibitor.getPhone());
		exhibitorFax.setText(exhibitor.getFax());
	}

	@Override
	public void onImageError(final Throwable t)
	{
		// Image callbacks may arrive off the UI thread, so view updates are posted with
		// runOnUiThread. The Thread object serves only as a Runnable and is never started.
		runOnUiThread(new Thread()
		{
			@Override
			public void run() 
			{
				imageProgressBar.setVisibility(View.GONE);
				logger.debug("onError() " + String.valueOf(t));
			}
		});
	}

	@Override
	public void onImage(final Bitmap bitmap)
	{
		runOnUiThread(new Thread()
		{
			@Override
			public void run() 
			{
				mainImage.setImageBitmap(bitmap);
				imageProgressBar.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Favourites are stored through dataManager, and each toggle is also tracked as an
		// analytics event.
		if(isChecked) {
			EasyTracker.getTracker().trackEvent("ExhibitorDetails", "Favorite", exhibitor.getName(), exhibitor.getId());
			dataManager.addFavorite(exhibitor);
		} else {
			EasyTracker.getTracker().trackEvent("ExhibitorDetails", "Unfavorite", exhibitor.getName(), exhibitor.getId());
			dataManager.removeFavorite(exhibitor);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the stand buttons created in update() register this listener here, and each one's
		// tag is the Stand to show.
		if (v instanceof Button) {
			Stand stand = (Stand) v.getTag();
			EasyTracker.getTracker().trackEvent("ExhibitorDetails", "ShowOnMap", exhibitor.getName(), exhibitor.getId());
			
			Bundle b = new Bundle();
			b.putInt("STAND_ID", stand.getId());
			// STAND_NAME carries the exhibitor's name, not the stand's.
			b.putString("STAND_NAME", exhibitor.getName());
			MainTabActivity.instance.getCurrentTabGroup().switchActivity(MapActivity.class, b);
		}
	}
}
