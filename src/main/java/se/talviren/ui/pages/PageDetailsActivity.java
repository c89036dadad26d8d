/*
 * Shows one page picked in the list. createActivity reads the page id from the intent extras,
 * loads the page and its details through the data manager, joins the texts and adds one button per
 * link. onClick then opens the URL kept in the clicked button's tag with a view intent.
 */
package se.talviren.ui.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.talviren.ui.TalvirenActivity;
import se.valronix.guice.InjectLogger;

/**
 * One page of the more tab: its title, its preamble and body text, and a button per link that
 * opens the link's URL.
 */
public class PageDetailsActivity extends TalvirenActivity implements View.OnClickListener {

	@InjectView(R.id.pagetitle)
	private TextView title;

	@InjectView(R.id.pagebody)
	private TextView body;

	@InjectView(R.id.pagelinks)
	private ViewGroup links;

	@InjectLogger
	Logger logger;

	@Inject
	private IDataManager dataManager;

	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		setContentView(R.layout.pagedetails);

		Bundle b = getIntent().getExtras();
		logger.debug("createActivity() " + b);

		// Expects the extras to carry PAGE_ID, which PagesActivity puts there before switching to
		// this screen.
		Page page = dataManager.getPage(b.getString(PagesActivityGroup.PAGE_ID));
		PageDetails details = dataManager.getPageDetails(page);

		title.setText(details.getTitle());
		// Preamble and body text as two paragraphs; a missing one is left out.
		String text = details.getPreamble() != null ? details.getPreamble() : "";
		if (details.getBodyText() != null) {
			// With preamble "Intro" and body "Text" this gives "Intro\n\nText"; with no preamble
			// the body stands alone, without leading blank lines.
			text += (text.length() > 0 ? "\n\n" : "") + details.getBodyText();
		}
		body.setText(text);

		for (PageDetails.Link link : details.getLinks()) {
			// Inflated against links but not attached, so the button gets the group's layout
			// params; addView attaches it below.
			Button button = (Button) getLayoutInflater().inflate(R.layout.button, links, false);
			button.setText(link.getLinkText());
			// The URL rides in the tag so a single listener serves every link button.
			button.setTag(link.getUrl());
			button.setOnClickListener(this);
			links.addView(button);
		}
	}

	@Override
	public void onClick(View v) {
		String url = (String) v.getTag();
		logger.debug("onClick() " + url);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
