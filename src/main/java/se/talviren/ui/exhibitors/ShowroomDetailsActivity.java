/*
 * Shows one exhibitor as a list of its fair activities, framed by a header with image, name and
 * stand buttons and a footer with description, contact data and categories. createActivity builds
 * header and footer, loads the exhibitor named by the EXHIBITOR_ID extra, fills the views through
 * update(), then attaches the sorted activities through ActivitiesAdapter. The image arrives from
 * ImageManager through the IImageListener callbacks, which move their view work onto the UI
 * thread. Stand buttons store the chosen stand in STAND_ID_TO_SHOW_ON_MAP and switch to the map
 * tab; further handlers open the contact editor, a share chooser or the booking screen.
 */
package se.talviren.ui.exhibitors;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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
import se.talviren.ui.activities.ActivitiesAdapter;
import se.talviren.ui.activities.ActivityDetailsActivity;
import se.talviren.ui.map.MapActivityGroup;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

/**
 * Activity to show one exhibitor.
 * 
 */
public class ShowroomDetailsActivity extends TalvirenActivity implements
		IImageListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@InjectView(R.id.activitieslist)
	private ListView activitieslist;

	private TextView exhibitorDescription;
	private TextView exhibitorAddress;
	private TextView exhibitorPhone;
	private TextView exhibitorFax;
	private TextView exhibitorEmail;
	private TextView exhibitorWebsite;
	private TextView exhibitorCategories;
	private TextView exhibitorName;
	private LinearLayout exhibitorNameLayout;
	private ProgressBar imageProgressBar;
	private ImageView mainImage;
	private RelativeLayout mainimageContainer;
	private CheckBox favoriteCheckbox;
	private Button bookHere;
	private LinearLayout standbuttons;

	private RelativeLayout listHeaderContainer;
	private RelativeLayout listBottom;

	private ActivitiesAdapter adapter;

	/**
	 * Set in createActivity from the EXHIBITOR_ID extra; update() and the button handlers read it.
	 */
	private Exhibitor exhibitor;

	@InjectLogger
	Logger logger;

	@Inject
	protected IDataManager dataManager;

	@Inject
	protected ImageManager imageManager;

	/*
	 * Stand to show on the map if user pressed on the stand button.
	 */
	public static int STAND_ID_TO_SHOW_ON_MAP = -1;

	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			FairActivity item = adapter.getItem(position);

			logger.debug("onItemClick() " + item);

			Bundle b = new Bundle();
			b.putInt("offset", position);
			b.putInt("ACTIVITY_ID", item.getId());

			MainTabActivity.instance.getCurrentTabGroup()
					.switchActivity(ActivityDetailsActivity.class, b);
		}
	};

	@Override
	protected void createActivity(Bundle savedInstanceState) {

		setContentView(R.layout.showroomlist);

		// Header and footer are inflated without a parent and searched through their own roots,
		// because they join the view tree only once added to the list.
		View showroomheader = getLayoutInflater().inflate(
				R.layout.showroomheader, null);

		mainimageContainer = (RelativeLayout) showroomheader
				.findViewById(R.id.mainimageContainer);
		mainImage = (ImageView) showroomheader.findViewById(R.id.mainimage);
		imageProgressBar = (ProgressBar) showroomheader
				.findViewById(R.id.imageProgressBar);
		exhibitorNameLayout = (LinearLayout) showroomheader
				.findViewById(R.id.exhibitornamelayout);
		exhibitorName = (TextView) showroomheader
				.findViewById(R.id.exhibitorname);
		favoriteCheckbox = (CheckBox) findViewById(R.id.checkbox_favorite);
		standbuttons = (LinearLayout) showroomheader
				.findViewById(R.id.standbuttons);
		bookHere = (Button) showroomheader.findViewById(R.id.btn_book_here);
		listHeaderContainer = (RelativeLayout) showroomheader
				.findViewById(R.id.listheadercontainer);
		// Header and footer are both added before setAdapter is called further down, which older
		// ListView versions require.
		activitieslist.addHeaderView(showroomheader, null, true);

		View showroomFooter = getLayoutInflater().inflate(
				R.layout.showroomfooter, null);
		exhibitorDescription = (TextView) showroomFooter
				.findViewById(R.id.exhibitordescription);
		exhibitorAddress = (TextView) showroomFooter
				.findViewById(R.id.exhibitoraddress);
		exhibitorPhone = (TextView) showroomFooter
				.findViewById(R.id.exhibitorphone);
		exhibitorFax = (TextView) showroomFooter.findViewById(R.id.exhibitorfax);
		exhibitorEmail = (TextView) showroomFooter
				.findViewById(R.id.exhibitoremail);
		exhibitorWebsite = (TextView) showroomFooter
				.findViewById(R.id.exhibitorwebsite);
		exhibitorCategories = (TextView) showroomFooter
				.findViewById(R.id.exhibitorcategories);
		listBottom = (RelativeLayout) showroomFooter
				.findViewById(R.id.listbottom);
		activitieslist.addFooterView(showroomFooter, null, true);

		final Bundle b = getIntent().getExtras();
		logger.debug("createActivity() " + b);

		final List<FairActivity> activities = new ArrayList<FairActivity>();

		// Without the EXHIBITOR_ID extra no exhibitor is loaded and the activity list stays empty.
		if (b != null && b.containsKey(ExhibitorsActivityGroup.EXHIBITOR_ID)) {
			int exhibitorId = b
					.getInt(ExhibitorsActivityGroup.EXHIBITOR_ID);
			exhibitor = dataManager.getExhibitor(exhibitorId);

			List<Integer> ids = exhibitor.getActivityIds();
			// The activities heading is hidden when the exhibitor lists no activity ids at all.
			if (ids.size() == 0) {
				listHeaderContainer.setVisibility(View.GONE);
			}

			for (Integer id : ids) {
				// Ids the data manager cannot resolve are dropped, so activities can end up
				// shorter than ids.
				FairActivity a = dataManager.getFairActivity(id);
				if (a != null) {
					activities.add(a);
				}
			}
			update();
		}

		// Attached after update() has set the checked state, so loading the saved favorite state
		// does not call addFavorite or removeFavorite.
		favoriteCheckbox.setOnCheckedChangeListener(this);

		// Booking is offered only when the fair has an invite URL.
		if (dataManager.getFair().getInvitePeopleUrl() == null) {
			bookHere.setVisibility(View.GONE);
		}

		// Sorted by FairActivity's natural order before the adapter gets the list, so the order
		// shown is the order indexed by the click handler.
		Collections.sort(activities);

		// Hidden when no activity resolved, even if ids were listed.
		if (activities.size() == 0) {
			listBottom.setVisibility(View.GONE);
		}

		adapter = new ActivitiesAdapter(this, R.layout.listitem_showroomactivity,
				activities, true);

		activitieslist.setAdapter(adapter);

		activitieslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// pos -1 since the list has a header
				int pos = position - 1;

				logger.debug("onItemClick() " + pos);

				// The header sits at position 0, which gives pos -1, and the footer comes right
				// after the items; with 3 activities the footer is at position 4, giving pos 3,
				// which fails pos < 3 and is ignored.
				if (pos != -1 && pos < activities.size()) {
					logger.debug("onItemClick() "
							+ activities.get(pos).toString());
					FairActivity item = adapter.getItem(pos);

					logger.debug("onItemClick() " + item);

					Bundle b = new Bundle();
					// offset is the activity's index in the sorted list.
					b.putInt("offset", pos);
					b.putInt("ACTIVITY_ID", item.getId());

					MainTabActivity.instance.getCurrentTabGroup()
							.switchActivity(ActivityDetailsActivity.class, b);
				} else
					logger.debug("onItemClick() something outside list");

			}

		});

	}

	public void onSaveContact(View btn) {
		logger.debug("onSaveContact()");

		// Opens the system contact editor prefilled with name, phone and email, with the website
		// in the notes field and as a homepage row.
		Intent addContact = new Intent(
				android.provider.ContactsContract.Intents.Insert.ACTION);
		addContact.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
		addContact.putExtra(
				android.provider.ContactsContract.Intents.Insert.NAME,
				exhibitor.getName());
		addContact.putExtra(
				android.provider.ContactsContract.Intents.Insert.PHONE,
				exhibitor.getPhone());
		addContact.putExtra(
				android.provider.ContactsContract.Intents.Insert.EMAIL,
				exhibitor.getEmail());
		addContact.putExtra(
				android.provider.ContactsContract.Intents.Insert.NOTES,
				exhibitor.getWebsiteUrl());

		// Insert.DATA takes a list of ContentValues rows, each naming its kind by MIMETYPE; this
		// one row is a Website of type homepage.
		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		ContentValues row1 = new ContentValues();

		row1.put(android.provider.ContactsContract.Data.MIMETYPE,
				android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
		row1.put(android.provider.ContactsContract.CommonDataKinds.Website.URL,
				exhibitor.getWebsiteUrl());
		row1.put(android.provider.ContactsContract.CommonDataKinds.Website.TYPE,
				android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE);
		data.add(row1);
		addContact.putParcelableArrayListExtra(
				android.provider.ContactsContract.Intents.Insert.DATA, data);

		startActivity(addContact);

	}

	public void onBookHere(View btn) {
		logger.debug("onBookHere()");
		// Forwards this activity's own extras, so the booking screen gets the same EXHIBITOR_ID.
		Bundle b = getIntent().getExtras();
		MainTabActivity.instance.getCurrentTabGroup().switchActivity(
				ExhibitorBookingActivity.class, b);
	}

	public void onShare(View btn) {
		logger.debug("onShare()");

		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/html");
		share.putExtra(android.content.Intent.EXTRA_TEXT,
				exhibitor.getName() + " " + exhibitor.getDescription());

		FairMap map = dataManager.getMap();
		String places = "";

		// Every stand name is followed by a space; two stands give "A B ". Stands missing from the
		// map, or all stands when there is no map, are left out as in update().
		for (int standId : exhibitor.getStandIds()) {
			final Stand stand = map != null ? map.getStand(standId) : null;
			if (stand != null)
				places += stand.getName() + " ";
		}

		// Html.fromHtml turns the markup into styled text: name "Acme" with places "A1 B2 " gives
		// bold Acme, a blank line, the location prefix with ": A1 B2 ", a line break and the
		// description.
		share.putExtra(
				android.content.Intent.EXTRA_TEXT,
				Html.fromHtml("<b>"
						+ exhibitor.getName()
						+ "</b><br><br>"
						+ getResources().getString(
								R.string.share_locationPrefix) + ": " + places
						+ "<br>" + exhibitor.getDescription()));
		share.putExtra(android.content.Intent.EXTRA_SUBJECT,
				exhibitor.getName());

		startActivity(Intent.createChooser(share, "Share"));
	}

	private void update() {
		logger.debug("update()");

		// With an image, the container and progress bar stay visible until onImage or onImageError
		// hides the bar; this activity is passed as the listener.
		if (exhibitor.hasImage()) {
			mainimageContainer.setVisibility(View.VISIBLE);
			mainImage.setVisibility(View.VISIBLE);
			imageProgressBar.setVisibility(View.VISIBLE);

			imageManager.getExhibitorImage(exhibitor, this);
		} else {
			// If no image we want the title to be higher up
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) exhibitorNameLayout
					.getLayoutParams();
			// 50 dp converted to pixels: at density 1.5 the top margin becomes 75 px;
			// requestLayout applies the changed params.
			lp.topMargin = (int) (50 * getResources().getDisplayMetrics().density);
			exhibitorNameLayout.requestLayout();

			mainimageContainer.setVisibility(View.GONE);
			mainImage.setVisibility(View.GONE);
			imageProgressBar.setVisibility(View.GONE);
		}

		favoriteCheckbox.setChecked(dataManager.isFavorite(exhibitor));
		exhibitorName.setText(exhibitor.getName());
		exhibitorDescription.setText(exhibitor.getDescription());

		// Only an exactly empty description hides the label; whitespace keeps it visible.
		if (exhibitor.getDescription().equals(""))
			exhibitorDescription.setVisibility(View.GONE);

		FairMap map = dataManager.getMap();
		int positionbuttons = 0;

		for (int standId : exhibitor.getStandIds()) {
			final Stand stand = map != null ? map.getStand(standId) : null;
			// At most four buttons are made, and only for stands found on the map; the fourth
			// always reads "..." (even with exactly four stands) yet still opens its own stand.
			// Six stands on the map give three named buttons plus "...".
			if (positionbuttons < 4 && stand != null) {
				String buttonName;

				// For external locations every button shows the exhibitor's address instead of a
				// stand name.
				if (dataManager.isExternalLocation()) {
					buttonName = exhibitor.getAddress();
				} else {
					buttonName = stand.getTruncatedName();
				}

				Button b = createPositionButton(
						buttonName,
						getResources().getDrawable(R.drawable.icon_map_pin));

				b.setOnClickListener(this);
				// The tag carries the stand to onClick, which reads its id.
				b.setTag(stand);

				if (positionbuttons == 3)
					b.setText("...");

				standbuttons.addView(b);
				positionbuttons++;
			}
		}

		String c = "";
		// Names are joined with ", " and no trailing separator: categories named X and Y give "X,
		// Y".
		for (Iterator<Integer> ids = exhibitor.getCategoryIds().iterator(); ids
				.hasNext();)
			c += dataManager.getExhibitorCategory(ids.next()).getName()
					+ (ids.hasNext() ? ", " : "");

		exhibitorCategories.setText(c);

		// Parts are joined as "address, zip city, country" with no check for blank parts.
		exhibitorAddress.setText(exhibitor.getAddress() + ", "
				+ exhibitor.getZipCode() + " " + exhibitor.getCity() + ", "
				+ exhibitor.getCountry());

		exhibitorEmail.setText(exhibitor.getEmail());
		exhibitorWebsite.setText(exhibitor.getWebsiteUrl());
		exhibitorPhone.setText(exhibitor.getPhone());
		exhibitorFax.setText(exhibitor.getFax());

	}

	@Override
	public void onImageError(final Throwable t) {
		// Image callbacks can arrive on another thread, so view changes are posted with
		// runOnUiThread; the Thread object serves only as a Runnable and is never started.
		runOnUiThread(new Thread() {
			public void run() {
				imageProgressBar.setVisibility(View.GONE);
				logger.debug("onError() " + t);
			}
		});
	}

	@Override
	public void onImage(final Bitmap bitmap) {
		runOnUiThread(new Thread() {
			public void run() {
				mainImage.setImageBitmap(bitmap);
				imageProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mirrors the checkbox into the data manager's favorites for the exhibitor shown.
		if (isChecked) {
			dataManager.addFavorite(exhibitor);
		} else {
			dataManager.removeFavorite(exhibitor);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the stand buttons made in update() register this listener, so a Button here always
		// has a Stand as its tag.
		if (v instanceof Button) {
			final Stand stand = (Stand) v.getTag();
			// Stored before the reset and tab switch, so the id is already set when the map tab
			// comes up.
			STAND_ID_TO_SHOW_ON_MAP = stand.getId();

			// force map to the first part and launch
			if (MapActivityGroup.group != null) {
				MapActivityGroup.group.resetToFirstView();
			}

			MainTabActivity.instance.switchTab("map");
		}
	}
}
