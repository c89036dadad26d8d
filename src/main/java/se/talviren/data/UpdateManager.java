/*
 * Synchronises the locally stored fair data with the server in two stages. A call to update stores
 * the caller's listeners and flags in fields and requests the fair record. When that arrives,
 * onComplete(Fair) compares each section's server timestamp with the stored one and sends one
 * batch with only the sections that need fetching. When that batch completes, updatePages sends a
 * second batch for page details, and its completion or any error is passed to the update listener.
 * update must run first, because every callback reads the fields it sets.
 */
package se.talviren.data;

import android.content.Context;
import android.util.Pair;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.ContextSingleton;

import se.talviren.IProgressManager;
import se.talviren.fair83.R;
import se.talviren.model.Connections;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.Fair;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.model.FairMap;
import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.talviren.rest.GetActivities;
import se.talviren.rest.GetActivitiesResponseHandler;
import se.talviren.rest.GetActivityCategories;
import se.talviren.rest.GetActivityCategoriesResponseHandler;
import se.talviren.rest.GetExhibitorCategories;
import se.talviren.rest.GetExhibitorCategoriesResponseHandler;
import se.talviren.rest.GetExhibitors;
import se.talviren.rest.GetExhibitorsResponseHandler;
import se.talviren.rest.GetFair;
import se.talviren.rest.GetFairResponseHandler;
import se.talviren.rest.GetMap;
import se.talviren.rest.GetMapResponseHandler;
import se.talviren.rest.GetPageDetails;
import se.talviren.rest.GetPageDetailsResponseHandler;
import se.talviren.rest.GetPages;
import se.talviren.rest.GetPagesResponseHandler;
import se.talviren.rest.GetResources;
import se.talviren.rest.GetResourcesResponseHandler;
import se.valronix.file.AssetFileHandler;
import se.valronix.file.IFileHandler;
import se.valronix.guice.InjectLogger;
import se.valronix.rest.IAsyncRestClient;
import se.valronix.rest.IRestListener;
import se.valronix.rest.IRestService;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

/**
 * Abstract because subclasses supply the server address through getBaseURL. RoboGuice keeps one
 * instance per Context, so a second update call on the same instance replaces the listeners and
 * flags stored by the first.
 */
@ContextSingleton
public abstract class UpdateManager implements IFairListener, IRestListener, IUpdateManager
{
    @InjectLogger Logger logger;

    @Inject
    Context context;

    @Inject
    private AssetFileHandler assetFileHandler;

    @Inject
    private IFileHandler fileHandler;

    @Inject
    private IDataManager dataManager;

    @Inject
    private IDatabaseHelper databaseHelper;

    private int fairId;

    /**
     * This and the listener fields below are set only by update and stay null until it runs; the
     * callbacks read them later.
     */
    private IUpdateListener updateListener;

    private IProgressListener progressListener;

    private IProgressManager progressManager;

    private IFairListener fairListener;

    private IResourceListener resourceListener;
    private IExhibitorCategoriesListener exhibitorCategoriesListener;

    private IExhibitorsListener exhibitorsListener;
    private IFairActivityCategoriesListener activityCategoriesListener;
    private IFairActivitiesListener activitiesListener;

    private IMapListener mapListener;

    private IPagesListener pagesListener;

    /**
     * Supplied by the subclass constructor; both the fair request and the two batches go through
     * this client.
     */
    private final IAsyncRestClient restClient;

    /**
     * When true, every section is fetched, whatever the stored data or timestamps are.
     */
    private boolean forceUpdate;

    public UpdateManager(final IAsyncRestClient restClient)
    {
        this.restClient = restClient;
    }

    /**
     * Picks the phone's language if a matching json asset exists, otherwise the default language.
     */
    protected String getLanguage()
    {
        // Both values are lowercased so that they compare with the lowercased asset file names
        // below.
        String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        String defaultlanguage = context.getResources().getString(R.string.defaultlanguage).toLowerCase();

        String lang = defaultlanguage;

        String[] files = assetFileHandler.getFileList("json");
        for (String file : files)
        {
            // A prefix match: with locale "sv" and a json asset "sv.json", "sv" is returned; with
            // locale "de" and only "en.json" and "sv.json", the default language from resources is
            // returned.
            if (file.toLowerCase().startsWith(language))
            {
                lang = language;
                break;
            }
        }

        return lang;
    }

    @Override
    public void update(final int fairId, final IUpdateListener updateListener, final IProgressListener progressListener,
                       final IProgressManager progressManager,
                       final IFairListener fairListener, final IResourceListener resourceListener,
                       final IExhibitorCategoriesListener exhibitorCategoriesListener,
                       final IExhibitorsListener exhibitorsListener, final IFairActivityCategoriesListener activityCategoryListener,
                       final IFairActivitiesListener activitiesListener, final IMapListener mapListener,
                       final IPagesListener pagesListener, final boolean forceUpdate)
    {
        // The base URL comes from the subclass.
        logger.debug("update() " + dataManager + " " + restClient + " " + getBaseURL());

        // Store everything first, because the later callbacks run asynchronously and have no other
        // access to these arguments.
        this.fairId = fairId;

        this.updateListener = updateListener;
        this.progressListener = progressListener;
        this.progressManager = progressManager;
        this.fairListener = fairListener;
        this.resourceListener = resourceListener;
        this.exhibitorCategoriesListener = exhibitorCategoriesListener;
        this.exhibitorsListener = exhibitorsListener;
        this.activityCategoriesListener = activityCategoryListener;
        this.activitiesListener = activitiesListener;
        this.mapListener = mapListener;
        this.pagesListener = pagesListener;
        this.forceUpdate = forceUpdate;

        progressListener.onProgress(R.string.progress_checking);

        // The response handler is given this instance, whose onComplete(Fair) continues the
        // update.
        restClient.request(new GetFair(fairId, getBaseURL()), new GetFairResponseHandler(this));
    }

    /* (non-Javadoc)
     * @see se.talviren.data.IFairListener#onComplete(se.talviren.model.Fair)
     */
    @Override
    public void onComplete(final Fair fair)
    {
        logger.debug("onComplete() " + fair);

        progressListener.onProgress(R.string.progress_loading);

        // Each section in Connections carries an updated timestamp, which is compared below with
        // the stored copy.
        Connections connectionsFromServer = fair.getConnections();

        Fair fairInDB = dataManager.getFairFromDB(fair.getId());

        // For a fair that has never been stored, the server copy stands in. Every timestamp
        // comparison then gives 0, so a section is fetched only if it is forced or its local data
        // is missing or empty.
        if (fairInDB == null)
        {
            fairInDB = fair;
        }

        Connections connectionsInDB = fairInDB.getConnections();

        boolean updateExhibitors = true;
        List<Exhibitor> exhibitors = dataManager.getExhibitors();

        // Skipped only when not forced, exhibitors are already stored, and the server timestamp is
        // not later than the stored one. Example: server and stored timestamps equal gives
        // compareTo 0, so no fetch.
        if (!forceUpdate && exhibitors != null && !exhibitors.isEmpty())
        {
            if (connectionsFromServer.getExhibitors().getUpdated().compareTo(connectionsInDB.getExhibitors().getUpdated()) <= 0)
            {
                updateExhibitors = false;
            }
        }

        boolean updateExhibitorCategories = true;
        List<ExhibitorCategory> exhibitorCategories = dataManager.getExhibitorCategories();
        if (!forceUpdate && exhibitorCategories != null && !exhibitorCategories.isEmpty())
        {
            if (connectionsFromServer.getExhibitorCategories().getUpdated()
                    .compareTo(connectionsInDB.getExhibitorCategories().getUpdated()) <= 0)
            {
                updateExhibitorCategories = false;
            }
        }

        boolean updateResources = true;
        // Resources and the map are only checked for null, not for emptiness, unlike the list
        // sections.
        if (!forceUpdate && dataManager.getResources() != null)
        {
            if (connectionsFromServer.getResources().getUpdated().compareTo(connectionsInDB.getResources().getUpdated()) <= 0)
            {
                updateResources = false;
            }
        }

        List<FairActivity> activities = dataManager.getActivities();
        // Built the other way round from the others: false by default, true if the server is
        // newer, then also true when forced or when local activities are missing or empty. The
        // result follows the same rule as the other sections.
        boolean updateActivities = false;
        if (connectionsFromServer.getActivities().getUpdated().compareTo(connectionsInDB.getActivities().getUpdated()) > 0)
        {
            updateActivities = true;
        }
        if (forceUpdate || activities == null || activities.isEmpty() || updateActivities)
        {
            updateActivities = true;
        }

        boolean updateActivityCategories = true;
        List<FairActivityCategory> activityCategories = dataManager.getActivityCategories(false);
        if (!forceUpdate && activityCategories != null && !activityCategories.isEmpty())
        {
            if (connectionsFromServer.getActivityCategories().getUpdated()
                    .compareTo(connectionsInDB.getActivityCategories().getUpdated()) <= 0)
            {
                updateActivityCategories = false;
            }
        }

        boolean updatePages = true;
        List<Page> pages = dataManager.getPages();
        if (!forceUpdate && pages != null && !pages.isEmpty())
        {
            if (connectionsFromServer.getPages().getUpdated().compareTo(connectionsInDB.getPages().getUpdated()) <= 0)
            {
                updatePages = false;
            }
        }

        boolean updateMap = true;
        FairMap map = dataManager.getMap();
        if (!forceUpdate && map != null)
        {
            if (connectionsFromServer.getMap().getUpdated().compareTo(connectionsInDB.getMap().getUpdated()) <= 0)
            {
                updateMap = false;
            }
        }

        // Each pair links a request to the handler that passes its result to the matching
        // listener; the order below is the order the pairs are added.
        List<Pair<IRestService, IRestListener>> connectionServices = new ArrayList<Pair<IRestService, IRestListener>>();

        if (updateExhibitorCategories)
        {
            logger.debug("onComplete() preparing to updateExhibitorCategories");
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetExhibitorCategories(connectionsFromServer.getExhibitorCategories()),
                    new GetExhibitorCategoriesResponseHandler(exhibitorCategoriesListener)));
        }
        else
        {
            logger.debug("onComplete() updateExhibitorCategories not needed");
        }

        if (updateExhibitors)
        {
            logger.debug("onComplete() preparing to updateExhibitors");
            // Unlike the other requests, this one also receives the stored exhibitors timestamp.
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetExhibitors(connectionsFromServer.getExhibitors(),
                    connectionsInDB.getExhibitors().getUpdated()), new GetExhibitorsResponseHandler(exhibitorsListener)));
        }
        else
        {
            logger.debug("onComplete() updateExhibitors not needed");
        }

        if (updateActivityCategories)
        {
            logger.debug("onComplete() preparing to updateActivityCategories");
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetActivityCategories(connectionsFromServer.getActivityCategories()),
                    new GetActivityCategoriesResponseHandler(activityCategoriesListener)));
        }
        else
        {
            logger.debug("onComplete() updateActivityCategories not needed");
        }

        if (updateActivities)
        {
            logger.debug("onComplete() preparing to updateActivities");
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetActivities(connectionsFromServer.getActivities()),
                    new GetActivitiesResponseHandler(activitiesListener)));
        }
        else
        {
            logger.debug("onComplete() updateActivities not needed");
        }

        if (updateResources)
        {
            logger.debug("onComplete() preparing to updateResources");
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetResources(connectionsFromServer.getResources()),
                    new GetResourcesResponseHandler(resourceListener)));
        }
        else
        {
            logger.debug("onComplete() updateResources not needed");
        }

        if (updatePages)
        {
            logger.debug("onComplete() preparing to updatePages");
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetPages(connectionsFromServer.getPages()),
                    new GetPagesResponseHandler(pagesListener)));
        }
        else
        {
            logger.debug("onComplete() updatePages not needed");
        }

        if (updateMap)
        {
            logger.debug("onComplete() preparing to updateMap");
            connectionServices.add(new Pair<IRestService, IRestListener>(new GetMap(connectionsFromServer.getMap()),
                    new GetMapResponseHandler(mapListener)));
        }
        else
        {
            logger.debug("onComplete() updateMap not needed");
        }

        // The progress total is the number of queued requests. Example: if only exhibitors and the
        // map need fetching, it is 2. Page-detail requests from the second stage are not counted
        // here.
        progressManager.setNumberOfUpdates(connectionServices.size());
        progressManager.resetProgress();

        // The fair listener gets the server's fair before any section data is requested.
        fairListener.onComplete(fair);

        progressListener.onProgress(R.string.progress_updating);

        // Completion is sent to the inner listener, which starts the page-details stage rather
        // than reporting success.
        restClient.request(connectionServices, new ConnectionsUpdateListener());
    }

    /**
     * Second stage. It reads pages from the database after the batch, so pages fetched in this pass
     * are included even while dataManager keeps its cache until a restart. A page's details are
     * requested when none are stored or when the page is newer than its stored details. For
     * example, a page updated later than its details triggers a request, and one updated earlier
     * does not.
     */
    private void updatePages()
    {
        List<Pair<IRestService, IRestListener>> requests = new ArrayList<Pair<IRestService, IRestListener>>();

        // Runs after the first batch, so it sees any pages that batch stored.
        List<Page> pages = databaseHelper.getPages();

        for (Page page : pages)
        {
            PageDetails pageDetails = databaseHelper.getPageDetails(page);

            boolean update = pageDetails == null || page.getUpdated().compareTo(pageDetails.getUpdated()) > 0;

            if (update)
            {
                if (pageDetails != null)
                {
                    // Remove old deprecated links
                    databaseHelper.deleteLinksForPage(pageDetails);
                }

                // Responses for page details go to the same pages listener as the page list.
                requests.add(new Pair<IRestService, IRestListener>(new GetPageDetails(page), new GetPageDetailsResponseHandler(pagesListener)));
            }
        }

        progressListener.onProgress(R.string.progress_updatingpages);

        // This instance is the listener, so the batch completion reaches onComplete(RestResponse)
        // and errors reach this class's onError methods.
        restClient.request(requests, this);
    }

    /* (non-Javadoc)
     * @see se.valronix.rest.IRestListener#onComplete(se.valronix.rest.RestResponse)
     */
    @Override
    public void onComplete(final RestResponse response)
    {
        logger.debug("onComplete() " + response);

        // Reached only at the end of the second stage, which makes this the single success signal
        // for the whole update.
        updateListener.onUpdateComplete();
    }

    /* (non-Javadoc)
     * @see se.valronix.rest.IRestListener#onError(java.lang.Throwable)
     */
    @Override
    public void onError(final Throwable t)
    {
        // Sets the progress total to zero and resets progress before the error goes to the update
        // listener.
        progressManager.setNumberOfUpdates(0);
        progressManager.resetProgress();

        updateListener.onUpdateError(t);
    }

    /* (non-Javadoc)
     * @see se.valronix.rest.IRestListener#onError(se.valronix.rest.RestError)
     */
    @Override
    public void onError(final RestError e)
    {
        progressManager.setNumberOfUpdates(0);
        progressManager.resetProgress();

        updateListener.onUpdateError(e);
    }

    /**
     * Base URL of the server that GetFair is built with.
     */
    protected abstract String getBaseURL();

    /**
     * Completion listener for the first batch. Its job is to start the second stage instead of
     * ending the update.
     */
    private class ConnectionsUpdateListener implements IRestListener
    {
        public ConnectionsUpdateListener()
        {
        }

        /* (non-Javadoc)
         * @see se.valronix.rest.IRestListener#onComplete(se.valronix.rest.RestResponse)
         */
        @Override
        public void onComplete(final RestResponse response)
        {
            // Chaining the stages here means page details are looked up only after the page list
            // has been refreshed.
            updatePages();
        }

        /* (non-Javadoc)
         * @see se.valronix.rest.IRestListener#onError(java.lang.Throwable)
         */
        @Override
        public void onError(final Throwable t)
        {
            // Passes the error straight to the update listener without changing the progress
            // manager, unlike the outer class's onError methods.
            updateListener.onUpdateError(t);
        }

        /* (non-Javadoc)
         * @see se.valronix.rest.IRestListener#onError(se.valronix.rest.RestError)
         */
        @Override
        public void onError(final RestError e)
        {
            updateListener.onUpdateError(e);
        }
    }
}
