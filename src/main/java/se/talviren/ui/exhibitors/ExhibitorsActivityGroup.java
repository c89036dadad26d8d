/*
 * Hosts the exhibitor tab's stack of activities. On creation it publishes itself through the
 * static group field and opens ExhibitorStartActivity as the first view. Back presses are logged
 * and then handed to the base group.
 */
package se.talviren.ui.exhibitors;

import android.os.Bundle;

import org.slf4j.Logger;

import se.talviren.ui.TalvirenActivityGroup;
import se.valronix.guice.InjectLogger;

/**
 * Activity group handling swichting between activities inside exhibitor tab.
 * 
 */
public class ExhibitorsActivityGroup extends TalvirenActivityGroup {

    public static ExhibitorsActivityGroup group;

    /**
     * Bundle keys passed between the activities of this tab; ShowroomDetailsActivity reads
     * EXHIBITOR_ID.
     */
    public static final String EXHIBITOR_SEARCHSTRING = "EXHIBITOR_SEARCHSTRING";
    public static final String EXHIBITOR_CATEGORY_ID = "EXHIBITOR_CATEGORY_ID";

    public static final String EXHIBITOR_ID = "EXHIBITOR_ID";

    @InjectLogger
    Logger logger;

    protected void createActivity(Bundle savedInstanceState) {
        logger.debug("createActivity()");

        group = this;

        switchActivity(ExhibitorStartActivity.class);
    }

    @Override
    public void onBackPressed() {
        logger.debug("back pressed in exhibitor start");
        super.onBackPressed();
    }
}
