/*
 * Builds the app's main screen: five tabs, each hosting an activity group, and a background check
 * for new fair data. On resume and, in release builds, on every tab change, it asks the data
 * manager whether an update is needed and, if so, runs the update on a new thread with this
 * activity as update, progress and progress-count listener. Callbacks from that thread are moved
 * to the UI thread to drive the progress bar, then an image refresh, then a dialog offering a
 * restart. A restart clears cached data and relaunches the loading screen. Shared state is the
 * update total, the progress counter and the pending and forced-restart flags.
 */
package se.talviren.ui.tabhost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.IProgressManager;
import se.talviren.MassanParams;
import se.talviren.data.IDataManager;
import se.talviren.data.IProgressListener;
import se.talviren.data.IUpdateListener;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.ui.TalvirenActivityGroup;
import se.talviren.ui.TalvirenTabActivity;
import se.talviren.ui.activities.ActivitiesActivityGroup;
import se.talviren.ui.exhibitors.ExhibitorsActivityGroup;
import se.talviren.ui.favorites.FavoritesActivityGroup;
import se.talviren.ui.loading.LoadingActivity;
import se.talviren.ui.map.MapActivityGroup;
import se.talviren.ui.pages.PagesActivityGroup;
import se.valronix.guice.InjectLogger;
import se.valronix.image.AsyncImageLoader;

public class MainTabActivity extends TalvirenTabActivity implements IUpdateListener, IProgressListener,
        AsyncImageLoader.IImageBatchLoaderListener, View.OnClickListener, IProgressManager {

    @Inject
    private IDataManager dataManager;

    @InjectView(R.id.progressBar)
    private ProgressBar progress;
    /**
     * Percentage from 0 to 100 shown by the progress bar, whose maximum is set to 100 in
     * createActivity.
     */
    private int progressStatus = 0;
    /**
     * Built in the constructor so every caller pushes the current percentage to the bar the same
     * way.
     */
    private Runnable progressBarUpdater;
    @InjectView(R.id.progressContainer)
    private ViewGroup progressContainer;

    @InjectView(R.id.reminderContainer)
    private ViewGroup reminderContainer;

    @InjectView(R.id.updateTextview)
    private TextView updateText;

    @Inject
    protected ImageManager imageManager;

    /**
     * Doubled count of expected update steps set through setNumberOfUpdates; zero or less means
     * nothing to update, and several methods hide the UI in that case.
     */
    private int mTotalNumberOfUpdates;
    /**
     * Completed steps, advanced through increaseProgress and never above mTotalNumberOfUpdates.
     */
    private int mProgress;

    /**
     * Each tag serves both as a tab id in the TabHost and as the tag set on the matching tab
     * indicator view, so the touch listener can compare the two.
     */
    public final static String TAG_EXHIBITORS = "exhibitors";
    public final static String TAG_FAVORITES = "favorites";
    public final static String TAG_ACTIVITIES = "activities";
    public final static String TAG_INFO = "more";
    public final static String TAG_MAP = "map";

    /**
     * Static, so it is shared by every instance; only forceUpdateFromServer sets it, and only in
     * non-release builds. onPause, checkIfNewDataAvailable and the activities-tab branch of
     * onTabChanged clear it.
     */
    private static boolean mRestartNextResume = false;
    /**
     * Set when an update finished with a positive step count; the next resumeActivity then
     * restarts the app instead of checking again.
     */
    private boolean mHavePendingUpdates;

    @InjectLogger
    Logger logger;
    
    public static MainTabActivity instance;

    
    private int getProgressStatus() {
        return this.progressStatus;
    }

    private void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    public MainTabActivity() {
        progressBarUpdater = new Runnable() {

            @Override
            public void run() {

                progress.setProgress(getProgressStatus());
            }
        };
    }

    /**
     * Recomputes the percentage from the counters without advancing them, for example 3 of 8 steps
     * gives 300 / 8 = 37.5, cut to 37; a total of zero gives 0 instead of dividing by zero.
     */
    private void incrementStatus() {
        int status;
        if (getNumberOfUpdates() != 0) {
            status = (int) ((double) (getProgress() * 100) / getNumberOfUpdates());
        } else {
            status = 0;
        }
        setProgressStatus(status);
        // Runs synchronously on the calling thread, and it touches the progress bar.
        progressBarUpdater.run();
    }

    @Override
    protected void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.tabs);

        if (!MassanParams.IS_RELEASE_VERSION) {
        }

        progress.setMax(100);
        mHavePendingUpdates = false;
        // Static reference to the most recently created tab activity; onDestroy clears it.
        instance = this;

        Resources res = getResources();

        addTab(TAG_EXHIBITORS, res.getString(R.string.tab_exhibitors), res.getDrawable(R.drawable.tab_exhibitors),
                ExhibitorsActivityGroup.class);

        addTab(TAG_FAVORITES, res.getString(R.string.tab_favorites), res.getDrawable(R.drawable.tab_favorites),
                FavoritesActivityGroup.class);

        addTab(TAG_MAP, res.getString(R.string.tab_map), res.getDrawable(R.drawable.tab_map),
                MapActivityGroup.class);

        addTab(TAG_ACTIVITIES, res.getString(R.string.tab_activities),
                res.getDrawable(R.drawable.tab_activities), ActivitiesActivityGroup.class);

        addTab(TAG_INFO, res.getString(R.string.tab_info), res.getDrawable(R.drawable.tab_info),
                PagesActivityGroup.class);

        // The exhibitors tab is the one shown first.
        tabHost.setCurrentTabByTag("exhibitors");

        // Add tags to all active tabs
        RelativeLayout tabView;
        TabWidget tabs = tabHost.getTabWidget();
        // The indexes 0 to 4 must follow the addTab order above, or the touch listener compares
        // the wrong tags; the casts need each indicator view to be a RelativeLayout.
        tabView = (RelativeLayout) tabs.getChildTabViewAt(0);
        tabView.setTag(TAG_EXHIBITORS);

        tabView = (RelativeLayout) tabs.getChildTabViewAt(1);
        tabView.setTag(TAG_FAVORITES);

        tabView = (RelativeLayout) tabs.getChildTabViewAt(2);
        tabView.setTag(TAG_MAP);

        tabView = (RelativeLayout) tabs.getChildTabViewAt(3);
        tabView.setTag(TAG_ACTIVITIES);

        tabView = (RelativeLayout) tabs.getChildTabViewAt(4);
        tabView.setTag(TAG_INFO);

        final int numberOfTabs = tabHost.getTabWidget().getChildCount();

        for (int t = 0; t < numberOfTabs; t++) {
            tabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on ACTION_UP of the selected tab consumes the tap, while
                    // false lets the tab widget switch tabs as usual.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        String currentSelectedTag = getTabHost().getCurrentTabTag();
                        String currentTag = (String) v.getTag();

                        // Tapping the already selected tab resets its group to the first view
                        if (currentSelectedTag.equalsIgnoreCase(currentTag)) {
                            getTabHost().setCurrentTabByTag(currentTag);
                            tabHost.setCurrentTab(tabHost.getCurrentTab());

                            // Only activity groups can be reset; any other activity under that tag
                            // is left as it is.
                            if (getLocalActivityManager().getActivity(currentSelectedTag) instanceof TalvirenActivityGroup) {
                                TalvirenActivityGroup activity = (TalvirenActivityGroup) getLocalActivityManager()
                                        .getActivity(currentSelectedTag);
                                activity.resetToFirstView();
                            }
                            return true;
                        }
                        return false;
                    } else
                        return false;
                }
            });
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Track changed tabs
                EasyTracker.getTracker().trackEvent("Tabs", "TabSelect", tabId, 0);

                // Release builds check for new data on every tab switch, while other builds act
                // only after a forced update has been requested.
                if (MassanParams.IS_RELEASE_VERSION) {
                    checkIfNewDataAvailable();
                } else {

                    if (mRestartNextResume) {
                        // Clear data for activities tab
                        if (tabId.equals(TAG_ACTIVITIES)) {
                            // Selecting the activities tab clears its cached data instead of
                            // checking for an update, and consumes the forced flag.
                            dataManager.clearCachedData();
                            mRestartNextResume = false;
                        } else {
                            // checkIfNewDataAvailable also resets the remote update manager and
                            // clears the flag because it is still set.
                            checkIfNewDataAvailable();
                        }
                    }
                }
            }
        });

        TabWidget tabWidget = getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {

            View v = tabWidget.getChildAt(i);
            // Each tab gets the shared background with no margins, so the tabs sit flush against
            // each other.
            v.setBackgroundResource(R.drawable.tab_bg);

            // changing layout margins
            LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) v.getLayoutParams();
            currentLayout.setMargins(0, 0, 0, 0);
        }

        // hide the progressContainer by default
        progressContainer.setVisibility(View.GONE);

        // hide reminder by default
        reminderContainer.setVisibility(View.GONE);

        // Tapping the update text opens the restart dialog in onClick; the listener is this
        // activity, stored in instance a few lines above.
        updateText.setOnClickListener(MainTabActivity.instance);
    }

    @Override
    protected void resumeActivity() {
        // The fair id is set before isInNeedOfUpdate is asked, so the check and any update use the
        // fair from resources.
        dataManager.setFairID(getResources().getInteger(R.integer.fairid));
        logger.debug("resumeActivity() in need of update = " + dataManager.isInNeedOfUpdate());

        if (mHavePendingUpdates) {
            mHavePendingUpdates = false;
            // An update completed since the last resume, so the app is restarted to load the new
            // data instead of checking again.
            restartApplication();
        } else {
            checkIfNewDataAvailable();
        }
    }

    @Override
    protected void onDestroy() {
        // Only this activity's own reference is dropped, not that of a newer tab activity.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void restartApplication() {
        // All cached data is cleared first so the loading screen starts from empty storage.
        dataManager.clearAllCachedData();
        Intent i = new Intent(this, LoadingActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current task's activities before the
        // loading screen starts, and finish ends this one as well.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        this.finish();

    }

    @Override
    public void onPause() {
        // A forced update request is consumed here if no tab change handled it before the screen
        // left the foreground.
        if (mRestartNextResume) {
            dataManager.resetRemoteUpdateManager();
            mRestartNextResume = false;
        }
        super.onPause();
    }

    private void checkIfNewDataAvailable() {
        if (mRestartNextResume) {
            dataManager.resetRemoteUpdateManager();
            mRestartNextResume = false;
        }

        boolean isInNeedOfUpdate = dataManager.isInNeedOfUpdate();

        //default it to false
        reminderContainer.setVisibility(View.GONE);
        if (isInNeedOfUpdate) {
            // We need to provide a new thread for every update call, therefore we need thread object
            Thread t = new Thread() {
                @Override
                public void run() {

                    // This activity is passed three times, as the update, progress and
                    // progress-count listener; the final false is passed as it stands.
                    dataManager.updateData(getResources().getInteger(R.integer.fairid), MainTabActivity.this,
                            MainTabActivity.this, false, MainTabActivity.this);

                    MainTabActivity.this.progressBarUpdater.run();

                }
            };

            t.start(); // Run the update in the background
        }
    }

    /**
     * Called from onProgress on the UI thread so the bar shows once a real update step begins.
     */
    public void showProgressContainer() {

        progressContainer.setVisibility(View.VISIBLE);

    }

    /**
     * In release builds this does nothing; otherwise the next tab change or pause resets the
     * remote update manager.
     */
    public static void forceUpdateFromServer() {
        if (!MassanParams.IS_RELEASE_VERSION) {
            mRestartNextResume = true;
        }
    }

    /**
     * Restarting this activity only clears cached data; the tabs and listeners set up in
     * createActivity stay.
     */
    @Override
    protected void restartActivity() {
        dataManager.clearCachedData();
    }

    @Override
    public TalvirenActivityGroup getCurrentTabGroup() {

        String currentTabTag = getTabHost().getCurrentTabTag();

        // Maps the selected tab to its group's static instance; any unknown tag falls back to the
        // exhibitors group.
        return currentTabTag.equals(TAG_EXHIBITORS) ? ExhibitorsActivityGroup.group
                : currentTabTag.equals(TAG_ACTIVITIES) ? ActivitiesActivityGroup.group
                        : currentTabTag.equals(TAG_FAVORITES) ? FavoritesActivityGroup.group
                                : currentTabTag.equals(TAG_INFO) ? PagesActivityGroup.group : currentTabTag.equals(TAG_MAP) ? MapActivityGroup.group : ExhibitorsActivityGroup.group; // default to exhibitors
    }

    @Override
    public void onUpdateComplete() {
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                // A positive step count marks the update as pending, so the next resume restarts
                // the app.
                if (mTotalNumberOfUpdates != 0 && mTotalNumberOfUpdates > 0)
                    mHavePendingUpdates = true;

                resetProgress();

                setProgressStatus(0);
                // The image refresh reports back through the image batch callbacks below, which
                // this activity also implements.
                imageManager.updateImages(MainTabActivity.this);
                progressContainer.setVisibility(View.GONE);
                // The reminder is shown at once, before the image refresh ends and the restart
                // dialog appears.
                reminderContainer.setVisibility(View.VISIBLE);
                updateText.setText(R.string.dialog_reminding_update_text);
            }
        });
    }

    @Override
    public void onUpdateError(Throwable t) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // After a failed update the images are still refreshed, and both the progress bar
                // and reminder are hidden.
                imageManager.updateImages(MainTabActivity.this);
                progressContainer.setVisibility(View.GONE);
                reminderContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onProgress(int stringId) {
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                // The checking stage is left without a visible bar, so it only appears once data
                // is really downloading.
                if (R.string.progress_checking != stringId) // Don't show when checking for updates
                    showProgressContainer();

                // Each progress message redraws the bar from the current counters; the counter
                // itself moves only through increaseProgress.
                incrementStatus();
            }
        });

    }

    @Override
    public void onProgress(String string) {
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                incrementStatus();
            }
        });
    }

    @Override
    public void onImageBatchComplete() {
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                // The restart dialog follows the image batch whether it completed or failed.
                showConfirmRestartDialog();
            }
        });
    }

    @Override
    public void onImageBatchProgress(double progress) {
    }

    @Override
    public void onImageBatchError(Throwable t) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                showConfirmRestartDialog();
            }
        });
    }

    private void showConfirmRestartDialog() {

        // With no counted updates there is nothing to restart for, so both containers are hidden
        // and no dialog appears.
        if (mTotalNumberOfUpdates <= 0) {
            progressContainer.setVisibility(View.GONE);

            reminderContainer.setVisibility(View.GONE);
            return;
        }

        String fairName = dataManager.getFair().getName();

        try {
            new AlertDialog.Builder(this).setTitle(R.string.dialog_confirm_update_title)
                    .setMessage(getString(R.string.dialog_confirm_update_text).replace("%@", fairName))
                    .setPositiveButton(R.string.dialog_restart, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Restarting finishes this activity, so the visibility changes after
                            // it only touch views that are about to go away.
                            restartApplication();

                            progressContainer.setVisibility(View.GONE);

                            reminderContainer.setVisibility(View.GONE);
                        }
                    }).setNegativeButton(R.string.dialog_not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining keeps the reminder visible so the user can tap it later
                            // and reach onClick.
                            updateText.setText(R.string.dialog_reminding_update_text);

                            //remind the user
                            reminderContainer.setVisibility(View.VISIBLE);

                            progressContainer.setVisibility(View.GONE);
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        logger.debug("onClick() MainTabActivity");
        // The dialog only opens when the update counted steps; in every case both containers are
        // hidden at once, even while the dialog is still showing.
        if (mTotalNumberOfUpdates > 0) {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_exhibitor_removed_title)
                .setMessage(R.string.dialog_exhibitor_removed_text)

                .setPositiveButton(R.string.dialog_restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        restartApplication();

                        reminderContainer.setVisibility(View.GONE);
                    }
                }).setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reminderContainer.setVisibility(View.GONE);
                    }
                }).show();
        }
        progressContainer.setVisibility(View.GONE);
        reminderContainer.setVisibility(View.GONE);
    }

    @Override
    public int getNumberOfUpdates() {
        return mTotalNumberOfUpdates;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setNumberOfUpdates(int updates) {
        // Each update is counted twice, once for its data and once for its images, so 5 updates
        // give a total of 10 steps.
        mTotalNumberOfUpdates = updates * 2; // data + images

        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // With nothing to update, the progress container is hidden on the UI thread.
                if (mTotalNumberOfUpdates <= 0)
                    progressContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void increaseProgress() {
        // The counter stops at the total, so the percentage never goes over 100.
        if (mProgress < mTotalNumberOfUpdates)
            mProgress++;
    }

    @Override
    public void resetProgress() {
        mProgress = 0;
    }
    
    @Override
    public void onBackPressed() {
    	// Without a call to super, the back key only logs and leaves this activity open.
    	logger.debug("back pressed in maintab");
    }
    
}
