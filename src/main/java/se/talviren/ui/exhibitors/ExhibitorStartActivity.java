/*
 * Builds the exhibitor start screen: a list with one row leading to categories and one leading to
 * all exhibitors, each row showing a count. The categories row also shows a shortened,
 * comma-joined list of category names. createActivity fills both rows from the data manager, loads
 * the main image and the promotion banner, then hands the list, adapter, click listener, search
 * box and title to the base search activity. On each resume the banner slides in when the fair has
 * a non-empty Android promotion URL, and tapping the banner opens that URL. A row tap matches the
 * clicked item by reference against the two stored rows to pick which activity the current tab
 * group switches to.
 */
package se.talviren.ui.exhibitors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.MassanParams;
import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.MassanItem;
import se.talviren.ui.search.SearchActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;
import se.valronix.utils.TextUtils;

public class ExhibitorStartActivity extends SearchActivity implements
		IRootTabActivity {

	@InjectLogger
	Logger logger;

	@InjectView(R.id.txt_banner)
	private TextView txt_banner;

	@InjectView(R.id.mainimage)
	protected ImageView bg;

	/**
	 * Bound to the same mainimage view as bg; createActivity sets the image through this field.
	 */
	@InjectView(R.id.mainimage)
	private ImageView bgimage;

	@InjectView(R.id.exhibitorstartlist)
	private ListView mOriginalList;

	@InjectView(R.id.search)
	EditText searchBox;

	@InjectView(R.id.banner_logo)
	private ImageView bannerLogo;

	@InjectView(R.id.banner_link)
	private RelativeLayout bannerLink;

	/**
	 * The two row objects are kept so the click listener can tell rows apart by reference rather
	 * than by position or text.
	 */
	private MassanItem categoriesItem;

	private MassanItem allExhibitorsItem;

	@InjectView(R.id.titlebartext)
	protected TextView titlebarText;

	@InjectView(R.id.version)
	protected TextView version;

	/**
	 * Backing list of the adapter; createActivity appends both rows to it, so after one call it
	 * holds exactly two items.
	 */
	private List<MassanItem> listItems = new ArrayList<MassanItem>();

	private ExhibitorStartAdapter adapter;

	@Inject
	protected IDataManager dataManager;

	@Inject
	protected ImageManager imageManager;

	@Override
	protected void createActivity(Bundle savedInstanceState) {

		setContentView(R.layout.exhibitorstart);

		// The version label is only made visible in non-release builds.
		if (!MassanParams.IS_RELEASE_VERSION) {
			version.setVisibility(View.VISIBLE);
			version.setText("Version: 1.0.0 - M52 2013-03-04");
		}

		// The row counts are the sizes of these lists: all exhibitors for one row, and every
		// category except the root for the other.
		List<Exhibitor> exhibitors = dataManager.getExhibitors();

		List<ExhibitorCategory> categories = dataManager
				.getExhibitorCategoriesExceptRoot();
		String categoryNames = "";

		// Names are separated by ", " with nothing after the last; for categories Food and Wine
		// the text is "Food, Wine" before TextUtils.shorten(…, 20) is applied.
		for (ExhibitorCategory category : categories) {
			categoryNames += (categoryNames.length() > 0 ? ", " : "") + category.getName();
		}
		// Both rows share the fair's primary background color as their icon background.
		int color = dataManager.getResources().getColors()
				.getPrimaryBackgroundColor();
		categoriesItem = new MassanItem(
				getResourceDrawable(R.drawable.icon_start_categories), color,
				categories.size(),
				getResourceString(R.string.start_categories),
				TextUtils.shorten(categoryNames, 20));

		allExhibitorsItem = new MassanItem(
				getResourceDrawable(R.drawable.icon_start_all), color,
				exhibitors.size(),
				getResourceString(R.string.start_allExhibitors), "");

		listItems.add(categoriesItem);
		listItems.add(allExhibitorsItem);

		adapter = new ExhibitorStartAdapter(this,
				R.layout.listitem_exhibitorstart, listItems);
		mOriginalList.setAdapter(adapter);

		mOriginalList.setOnItemClickListener(mClickListener);
		// If the image manager has no main image, the layout's own image stays.
		Bitmap icon = imageManager.getMainImage();
		if (icon != null)
			bgimage.setImageBitmap(icon);

		populatePromotionBanner();
		// The same listener is passed to the base class, which receives the list and adapter as
		// well.
		super.createActivity(mOriginalList, adapter, mClickListener,
				searchBox, titlebarText);

	}

	private void populatePromotionBanner() {
		// The banner is filled only when a fair exists and its promotion URL is non-null and
		// non-empty, which is the same test resumeActivity uses before showing it.
		if (dataManager.getFair() != null) {
			if (dataManager.getFair().getAndroidPromotionUrl() != null) {

				if (!dataManager.getFair().getAndroidPromotionUrl().equals("")) {
					Bitmap icon = imageManager.getPromotionIcon();
					if (icon != null)
						bannerLogo.setImageBitmap(icon);

					txt_banner.setText(dataManager.getFair().getPromotionName());

				}
			}
		}
	}

	/**
	 * Shows the banner, sliding it in from above.
	 */
	public void toggle() {

		bannerLink.setVisibility(View.VISIBLE);
		// The animation moves the banner from one banner height above its place down to it; for a
		// height of 80 px it starts at y = -80 and reaches 0 after 500 ms. Before layout getHeight
		// returns 0, and the banner then appears without sliding.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -1 * bannerLink
				.getHeight(), 0);
		anim.setDuration(500);
		bannerLink.startAnimation(anim);

	}

	/**
	 * Sets the banner to GONE when an animation it is attached to finishes.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			bannerLink.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The position indexes the adapter's current items and is also passed on as "offset".
			MassanItem item = adapter.getItem(position);

			Bundle args = new Bundle();
			args.putInt("offset", position);

			// Identity comparison against the stored rows; any other item only gets logged.
			if (item == categoriesItem) {
				EasyTracker.getTracker().trackEvent("ExhibitorStart",
						"ListSelect", "Categories", 0);
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(
						ExhibitorCategoriesActivity.class, args);
			} else if (item == allExhibitorsItem) {
				EasyTracker.getTracker().trackEvent("ExhibitorStart",
						"ListSelect", "Exhibitors", 1);
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(
						ExhibitorsActivity.class, args);
			}

			logger.debug("onItemClick() " + item);
		}
	};

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	protected void resumeActivity() {

		// The banner is shown again on every resume while the promotion URL is non-empty.
		if (dataManager.getFair() != null) {
			if (dataManager.getFair().getAndroidPromotionUrl() != null) {
				if (!dataManager.getFair().getAndroidPromotionUrl().equals("")) {
					toggle();

				}
			}
		}

		// The adapter is set on the list again on every resume.
		mOriginalList.setAdapter(adapter);

		super.resumeActivity();
	}

	/**
	 * Click handler for a view that only triggers a server update in non-release builds.
	 */
	public void foreceUpdate(View view) {
		if (!MassanParams.IS_RELEASE_VERSION) {
			MainTabActivity.forceUpdateFromServer();
		}
	}

	/**
	 * Hides the banner, then opens the promotion URL with ACTION_VIEW in whatever app handles that
	 * URI.
	 */
	public void onBannerClick(View v) {

		bannerLink.setVisibility(View.GONE);

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(dataManager.getFair().getAndroidPromotionUrl()));
		startActivity(i);

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
