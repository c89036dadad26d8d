/*
 * Hosts the map tab and stores itself in the static group field when created. It shows
 * IntegratedMapViewActivity when the data manager reports an external location, and MapActivity
 * otherwise.
 */
package se.talviren.ui.map;

import android.os.Bundle;

import com.google.inject.Inject;

import org.slf4j.Logger;

import se.talviren.data.IDataManager;
import se.talviren.ui.TalvirenActivityGroup;
import se.valronix.guice.InjectLogger;

public class MapActivityGroup extends TalvirenActivityGroup {

    public static MapActivityGroup group;

    @InjectLogger Logger logger;

    @Inject
    private IDataManager dataManager;

    @Override
    protected void createActivity(Bundle savedInstanceState) {
        logger.debug("createActivity()");
        group = this;

        if (dataManager.isExternalLocation()) {
            switchActivity(IntegratedMapViewActivity.class);
        } else {
            switchActivity(MapActivity.class);
        }
    }

    @Override
    public void onBackPressed() {

        logger.debug("back pressed in exhibitor start");
        super.onBackPressed();
    }

}
