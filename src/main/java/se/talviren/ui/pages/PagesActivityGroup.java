package se.talviren.ui.pages;

import android.os.Bundle;

import org.slf4j.Logger;

import se.talviren.ui.TalvirenActivityGroup;
import se.valronix.guice.InjectLogger;

/**
 * Activity group handling switching between activities inside the more (info) tab.
 */
public class PagesActivityGroup extends TalvirenActivityGroup {

	/**
	 * Holds the most recently created group, set in createActivity.
	 */
	public static PagesActivityGroup group;

	public static final String PAGE_ID = "PAGE_ID";

	@InjectLogger
	Logger logger;

	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		logger.debug("createActivity()");
		// Set before the first screen is pushed, so that screen can already reach the group.
		group = this;

		// The tab always opens on the list of pages.
		switchActivity(PagesActivity.class);
	}
}
