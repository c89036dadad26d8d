/*
 * Stores and loads the fair app's model objects in a local SQLite database through ORMLite DAOs.
 * On first open the helper creates every table, and when DATABASE_VERSION rises it drops and
 * recreates them all, then notifies the injected data manager. Most read methods fetch rows and
 * call doAfterQuery on each result before returning it. Bulk imports of exhibitors, categories and
 * activities run inside dao.callBatchTasks through Callable helpers that report progress per item,
 * delete rows flagged as deleted and return those deleted objects to the caller.
 */
package se.talviren.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.fair83.R;
import se.talviren.model.ActivityFavorite;
import se.talviren.model.Colors;
import se.talviren.model.Connection;
import se.talviren.model.Connections;
import se.talviren.model.Entity;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.ExhibitorFavorite;
import se.talviren.model.Fair;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.model.FairMap;
import se.talviren.model.ImageResource;
import se.talviren.model.Images;
import se.talviren.model.Language;
import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.talviren.model.Resources;
import se.talviren.model.Stand;
import se.talviren.model.Visitor;

/**
 * Opened through OrmLiteSqliteOpenHelper, which invokes onCreate or onUpgrade as needed and
 * supplies the DAOs that every method here gets through getDao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements IDatabaseHelper {
    private static final Logger logger = LoggerFactory.getLogger(DatabaseHelper.class);

    // name of the database file
    private static final String DATABASE_NAME = "talviren.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 91;

    /**
     * Field-injected, so it is set after the constructor runs; onUpgrade checks it for null before
     * use.
     */
    @Inject
    private IDataManager dataManager;

    /**
     * The null argument is the cursor factory, so SQLite uses its default cursors.
     */
    @Inject
    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        logger.debug("DatabaseHelper()");
    }

    /**
     * Runs only when the database file has no schema yet, and again from onUpgrade after all
     * tables are dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // A SQLException here is rethrown unchecked, so opening the database fails instead of
        // continuing with only some tables created.
        try {
            logger.debug("onCreate()");

            // The nested Fair.Configuration and PageDetails.Link classes get their own tables,
            // just like the top-level entities.
            TableUtils.createTable(connectionSource, Fair.class);
            TableUtils.createTable(connectionSource, Fair.Configuration.class);
            TableUtils.createTable(connectionSource, Connections.class);
            TableUtils.createTable(connectionSource, Connection.class);
            TableUtils.createTable(connectionSource, ExhibitorCategory.class);
            TableUtils.createTable(connectionSource, Exhibitor.class);
            TableUtils.createTable(connectionSource, FairActivityCategory.class);
            TableUtils.createTable(connectionSource, FairActivity.class);
            TableUtils.createTable(connectionSource, Resources.class);
            TableUtils.createTable(connectionSource, Images.class);
            TableUtils.createTable(connectionSource, ImageResource.class);
            TableUtils.createTable(connectionSource, Colors.class);
            TableUtils.createTable(connectionSource, Stand.class);
            TableUtils.createTable(connectionSource, Language.class);

            // The favorite tables are part of the same schema, so they are recreated empty
            // whenever the version changes.
            TableUtils.createTable(connectionSource, ExhibitorFavorite.class);
            TableUtils.createTable(connectionSource, ActivityFavorite.class);

            TableUtils.createTable(connectionSource, FairMap.class);

            TableUtils.createTable(connectionSource, Page.class);
            TableUtils.createTable(connectionSource, PageDetails.class);
            TableUtils.createTable(connectionSource, PageDetails.Link.class);

            TableUtils.createTable(connectionSource, Visitor.class);
        } catch (final SQLException e) {
            logger.error("onCreate() Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Performs no per-version migration: oldVersion and newVersion are ignored and every table is
     * dropped and rebuilt, so all stored data is lost on any version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            logger.debug("onUpgrade()");
            // The true flag ignores errors from missing tables, so the upgrade still works when a
            // table was never created in the older schema.
            TableUtils.dropTable(connectionSource, Fair.class, true);
            TableUtils.dropTable(connectionSource, Fair.Configuration.class, true);
            TableUtils.dropTable(connectionSource, Connections.class, true);
            TableUtils.dropTable(connectionSource, Connection.class, true);
            TableUtils.dropTable(connectionSource, ExhibitorCategory.class, true);
            TableUtils.dropTable(connectionSource, Exhibitor.class, true);
            TableUtils.dropTable(connectionSource, FairActivityCategory.class, true);
            TableUtils.dropTable(connectionSource, FairActivity.class, true);
            TableUtils.dropTable(connectionSource, Resources.class, true);
            TableUtils.dropTable(connectionSource, Images.class, true);
            TableUtils.dropTable(connectionSource, ImageResource.class, true);
            TableUtils.dropTable(connectionSource, Colors.class, true);
            TableUtils.dropTable(connectionSource, Language.class, true);
            TableUtils.dropTable(connectionSource, Stand.class, true);

            TableUtils.dropTable(connectionSource, ExhibitorFavorite.class, true);
            TableUtils.dropTable(connectionSource, ActivityFavorite.class, true);

            TableUtils.dropTable(connectionSource, FairMap.class, true);

            TableUtils.dropTable(connectionSource, Page.class, true);
            TableUtils.dropTable(connectionSource, PageDetails.class, true);
            TableUtils.dropTable(connectionSource, PageDetails.Link.class, true);

            // Every table created in onCreate is dropped above, so the onCreate call that follows
            // starts from an empty schema and creates no duplicate table.
            TableUtils.dropTable(connectionSource, Visitor.class, true);

            onCreate(db, connectionSource);

            // dataManager may still be null if the upgrade runs before injection, so the
            // notification is skipped then.
            if (dataManager != null) {
                dataManager.databaseHasBeenUpgraded();
            }

        } catch (final SQLException e) {
            logger.error("onUpgrade() Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the table is empty or no row has this id; a database error becomes a
     * RuntimeException instead of a null result.
     */
    @Override
    public Fair getFair(int id) {
        logger.debug("getFair() " + id);
        Fair fair = null;
        try {
            Dao<Fair, Integer> dao = getDao(Fair.class);
            // The count check makes an empty table return null without querying by id.
            if (dao.countOf() > 0) {
                fair = dao.queryForId(id);
                if (fair != null) {
                    fair.doAfterQuery();
                }
            }
        } catch (final SQLException e) {
            logger.error("getFair() unable to get fair from DB " + e.getMessage());
            throw new RuntimeException(e);
        }
        return fair;
    }

    /**
     * Looks the map up by treating fairId as the FairMap primary key, so the map row must be
     * stored with the fair's id as its id.
     */
    @Override
    public FairMap getMap(int fairId) {
        logger.debug("getMap() " + fairId);
        FairMap map = null;
        try {
            logger.debug("getMap() A");
            Dao<FairMap, Integer> dao = getDao(FairMap.class);
            logger.debug("getMap() B");
            if (dao.countOf() > 0) {
                logger.debug("getMap() C");
                logger.debug("getMap() fairId:" + fairId);
                map = dao.queryForId(fairId);
                logger.debug("getMap() D");
                if (map != null) {
                    logger.debug("getMap() E");
                    map.doAfterQuery();
                }
                logger.debug("getMap() F");
            }
        } catch (final SQLException e) {
            logger.error("getFair() unable to get map from DB " + e.getMessage());
            throw new RuntimeException(e);
        }
        return map;
    }

    /**
     * Uses only the first row that queryForAll returns, so the table is treated as holding a
     * single Resources record; null when it is empty.
     */
    @Override
    public Resources getResources() {
        logger.debug("getResources()");
        Resources resources = null;
        try {
            Dao<Resources, Integer> dao = getDao(Resources.class);
            if (dao.countOf() > 0) {
                // Safe to index 0 only because countOf just reported at least one row.
                resources = dao.queryForAll().get(0);
                resources.doAfterQuery();
            }
        } catch (final SQLException e) {
            logger.error("getResources() unable to get Resources from DB ", e);
            throw new RuntimeException(e);
        }
        return resources;
    }

    /**
     * Unlike getFair there is no count check; queryForId returns null for an unknown id and
     * doAfterQuery is skipped then.
     */
    @Override
    public ExhibitorCategory getExhibitorCategory(int id) {
        logger.debug("getExhibitorCategory() " + id);
        ExhibitorCategory ec = null;
        try {
            Dao<ExhibitorCategory, Integer> dao = getDao(ExhibitorCategory.class);
            ec = dao.queryForId(id);
            if (ec != null) {
                ec.doAfterQuery();
            }
        } catch (final SQLException e) {
            logger.error("getExhibitorCategory()", e);
            throw new RuntimeException(e);
        }
        return ec;
    }

    /**
     * Returns only top-level categories, those whose parentid column is null, sorted by
     * ExhibitorCategory's natural ordering.
     */
    @Override
    public List<ExhibitorCategory> getExhibitorCategories() {
        logger.debug("getExhibitorCategories()");
        List<ExhibitorCategory> list = null;
        try {
            Dao<ExhibitorCategory, Integer> dao = getDao(ExhibitorCategory.class);
            QueryBuilder<ExhibitorCategory, Integer> qb = dao.queryBuilder();
            list = qb.where().isNull("parentid").query();
            // Sorting before doAfterQuery means the order comes from the fields as loaded from the
            // row.
            Collections.sort(list);
            for (ExhibitorCategory ec : list) {
                ec.doAfterQuery();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return (list);
    }

    /**
     * Same top-level filter as getExhibitorCategories, but the list keeps the database's order
     * because it is not sorted.
     */
    @Override
    public List<FairActivityCategory> getActivityCategories() {
        logger.debug("getActivityCategories()");
        List<FairActivityCategory> list = null;
        try {
            Dao<FairActivityCategory, Integer> dao = getDao(FairActivityCategory.class);
            QueryBuilder<FairActivityCategory, Integer> qb = dao.queryBuilder();
            list = qb.where().isNull("parentid").query();
            for (FairActivityCategory category : list) {
                category.doAfterQuery();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return (list);
    }

    /**
     * Loads every exhibitor row; a database error is rethrown unchecked rather than yielding null.
     */
    @Override
    public List<Exhibitor> getExhibitors() {
        logger.debug("getExhibitors()");
        List<Exhibitor> list = null;
        try {
            Dao<Exhibitor, Integer> dao = getDao(Exhibitor.class);
            list = dao.queryForAll();
            for (Exhibitor exhibitor : list) {
                exhibitor.doAfterQuery();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return (list);
    }

    @Override
    public void persist(Fair fair) {
    }

    /**
     * Picks the DAO from the entity's runtime class; returns false when no DAO can be created or
     * the write throws, true after a successful insert or update.
     */
    @Override
    public boolean persist(Entity entity) {
        boolean result = false;
        Class clazz = entity.getClass();
        Dao<Entity, Integer> dao = getDaoForClass(clazz);
        if (dao != null) {
            try {
                // Runs the entity's pre-save hook first so fields it prepares are written in the
                // same createOrUpdate.
                entity.doBeforeCreateOrUpdate();
                dao.createOrUpdate(entity);
                result = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Saves every element with plain createOrUpdate inside one callBatchTasks call. A null
     * collection counts as success and returns true; a missing DAO or any exception during the
     * batch returns false.
     */
    @Override
    public <T> boolean persist(Collection<T> collection, Class<T> classOfAllEntities) {
        logger.debug("persist() collection = " + collection);
        if (collection == null) {
            return true;
        }
        Dao<T, Integer> dao = getDaoForClass(classOfAllEntities);
        if (dao == null) {
            return false;
        }
        boolean result = false;
        try {
            BatchPersist<T> batchPersist = new BatchPersist<T>(collection, dao);
            // callBatchTasks returns whatever BatchPersist.call returns, which is true whenever
            // the loop finishes.
            result = dao.callBatchTasks(batchPersist);
        } catch (Exception e1) {
            logger.debug("persist() unable to persist collection of " + classOfAllEntities, e1);
            result = false;
        }

        return result;
    }

    /**
     * Saves or deletes each exhibitor according to its isDeleted flag and returns the ones
     * deleted. Returns null only when no DAO is available; if the batch throws, the error is
     * logged and the list holds those deleted before the failure.
     */
    @Override
    public List<Exhibitor> persistExhibitors(List<Exhibitor> collection,
            IProgressListener progressListener) {
        logger.debug("persistExhibitors() exhibitors = " + collection);
        // Reports the overall step before the per-exhibitor names that BatchPersistExhibitors
        // sends.
        progressListener.onProgress(R.string.progress_storingexhibitors);
        Dao<Exhibitor, Integer> dao = getDaoForClass(Exhibitor.class);
        if (dao == null) {
            return null;
        }
        BatchPersistExhibitors batchPersistExhibitors = new BatchPersistExhibitors(collection, dao,
                progressListener);
        try {
            dao.callBatchTasks(batchPersistExhibitors);
        } catch (Exception e) {
            logger.debug("persist() unable to persist exhibitors", e);
        }

        return batchPersistExhibitors.getDeletedExhibitors();
    }

    /**
     * Walks the category tree from the given roots, saving or deleting each node, and returns the
     * deleted categories; null only when no DAO is available. Batch errors are logged, not thrown.
     */
    @Override
    public List<ExhibitorCategory> persistExhibitorCategories(List<ExhibitorCategory> collection,
            IProgressListener progressListener) {
        logger.debug("persistExhibitorCategories() exhibitorCategories = " + collection);
        // Sends the same progress string resource as persistExhibitors.
        progressListener.onProgress(R.string.progress_storingexhibitors);
        Dao<ExhibitorCategory, Integer> dao = getDaoForClass(ExhibitorCategory.class);
        if (dao == null) {
            return null;
        }
        BatchPersistExhibitorCategories batchPersistExhibitorCategories = new BatchPersistExhibitorCategories(
                collection, dao, progressListener);
        try {
            dao.callBatchTasks(batchPersistExhibitorCategories);
        } catch (Exception e) {
            logger.debug("persist() unable to persist exhibitor categories", e);
        }

        return batchPersistExhibitorCategories.getDeletedCategories();
    }

    /**
     * Replaces the default per-item save with a choice on isDeleted: deleted exhibitors are
     * removed and collected, others get a progress message and are saved after
     * doBeforeCreateOrUpdate.
     */
    private class BatchPersistExhibitors extends BatchPersist<Exhibitor> {
        /**
         * Filled during the batch and returned by persistExhibitors once callBatchTasks is done.
         */
        private List<Exhibitor> deleted = new ArrayList<Exhibitor>();
        private IProgressListener progressListener;

        public BatchPersistExhibitors(Collection<Exhibitor> collection, Dao<Exhibitor, Integer> dao,
                IProgressListener progressListener) {
            super(collection, dao);
            this.progressListener = progressListener;
        }

        @Override
        public void persist(Exhibitor exhibitor) throws SQLException {
            logger.debug("BatchPersistExhibitors.persist() exhibitor = {} {}", exhibitor.getName(),
                    exhibitor.getId());
            if (!exhibitor.isDeleted()) {
                progressListener.onProgress(exhibitor.getName());
                exhibitor.doBeforeCreateOrUpdate();
                // createOrUpdate inserts when no row has the exhibitor's id and updates it
                // otherwise; the status is read only for the log.
                Dao.CreateOrUpdateStatus status = dao.createOrUpdate(exhibitor);
                logger.debug("BatchPersistExhibitors.persist() created = {} updated = {}",
                        status.isCreated(), status.isUpdated());
            } else {
                // dao.delete matches the row by the object's id field, so a flagged exhibitor
                // whose id is not stored deletes nothing yet is still added to the list.
                dao.delete(exhibitor);
                deleted.add(exhibitor);
                logger.debug("BatchPersistExhibitors.persist() DELETED = " + exhibitor.getName());
            }
        }

        public List<Exhibitor> getDeletedExhibitors() {
            return deleted;
        }
    }

    /**
     * Overrides call instead of per-item persist because categories form a tree: each saved
     * category's children are saved right after it, depth first.
     */
    private class BatchPersistExhibitorCategories extends BatchPersist<ExhibitorCategory> {
        private List<ExhibitorCategory> deleted = new ArrayList<ExhibitorCategory>();
        private IProgressListener progressListener;

        public BatchPersistExhibitorCategories(Collection<ExhibitorCategory> collection,
                Dao<ExhibitorCategory, Integer> dao, IProgressListener progressListener) {
            super(collection, dao);
            this.progressListener = progressListener;
        }

        /**
         * Starts the recursion at the root collection; a null root collection is handled by the
         * null check in persist.
         */
        public Boolean call() throws java.lang.Exception {
            persist(entities, null);
            return true;
        }

        /**
         * The parent argument is passed down the recursion but not read in this method.
         */
        private void persist(final Collection<ExhibitorCategory> categories, ExhibitorCategory parent)
                throws SQLException {

            if (categories != null) {
                for (ExhibitorCategory category : categories) {
                    logger.debug(
                            "BatchPersistExhibitorCategories.call() exhibitor category = " + category.getName());
                    if (!category.isDeleted()) {
                        progressListener.onProgress(category.getName());
                        category.doBeforeCreateOrUpdate();
                        dao.createOrUpdate(category);

                        // Recurses only for categories that were saved, so children of a deleted
                        // category are never visited; for example, deleting a parent whose list
                        // holds two children deletes one row and reports one category.
                        persist(category.getChildCategories(), category);

                    } else {
                        dao.delete(category);
                        deleted.add(category);
                    }
                }
            }
        }

        public List<ExhibitorCategory> getDeletedCategories() {
            return deleted;
        }
    }

    /**
     * Returns null instead of throwing when the DAO cannot be created, and callers treat null as
     * failure. The DAO type D is inferred from the caller's assignment target, so a mismatched
     * target type is not caught at compile time.
     */
    public <D extends Dao<T, ?>, T> D getDaoForClass(Class<T> cls) {
        D dao = null;
        try {
            dao = getDao(cls);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * Same flow as persistExhibitorCategories, but for activity categories, using their own
     * progress message.
     */
    @Override
    public List<FairActivityCategory> persistActivityCategories(
            List<FairActivityCategory> collection, IProgressListener progressListener) {
        logger.debug("persistActivityCategories() categories = " + collection);
        progressListener
            .onProgress(R.string.progress_storingactivitycategories);
        Dao<FairActivityCategory, Integer> dao = getDaoForClass(FairActivityCategory.class);
        if (dao == null) {
            return null;
        }
        BatchPersistActivityCategories batchPersistCategories = new BatchPersistActivityCategories(
                collection, dao, progressListener);
        try {
            dao.callBatchTasks(batchPersistCategories);
        } catch (Exception e) {
            logger.debug("persist() unable to persist activity categories", e);
        }

        return batchPersistCategories.getDeletedCategories();
    }

    /**
     * Saves or deletes each activity by its isDeleted flag and returns the deleted ones; null only
     * when no DAO is available, and batch errors are logged.
     */
    @Override
    public List<FairActivity> persistActivities(List<FairActivity> activities,
            IProgressListener progressListener) {
        logger.debug("persistActivities() activities = {}", activities);
        progressListener.onProgress(R.string.progress_storingactivities);
        Dao<FairActivity, Integer> dao = getDaoForClass(FairActivity.class);
        if (dao == null) {
            return null;
        }
        BatchPersistActivities batchPersistActivities = new BatchPersistActivities(activities, dao,
                progressListener);
        try {
            dao.callBatchTasks(batchPersistActivities);
        } catch (Exception e) {
            logger.debug("persist() unable to persist activities", e);
        }

        return batchPersistActivities.getDeletedActivities();
    }

    /**
     * Per-item handling like BatchPersistExhibitors, but saves go straight to createOrUpdate
     * without doBeforeCreateOrUpdate.
     */
    private class BatchPersistActivities extends BatchPersist<FairActivity> {
        private List<FairActivity> deleted = new ArrayList<FairActivity>();
        private IProgressListener progressListener;

        public BatchPersistActivities(Collection<FairActivity> collection,
                Dao<FairActivity, Integer> dao, IProgressListener progressListener) {
            super(collection, dao);
            this.progressListener = progressListener;
        }

        @Override
        public void persist(FairActivity activity) throws SQLException {
            logger.debug("BatchPersistActivities.call() activity = " + activity.getName());
            if (!activity.isDeleted()) {
                progressListener.onProgress(activity.getName());
                dao.createOrUpdate(activity);

            } else {
                // Deleting matches by the activity's id; the object is then added to the list that
                // persistActivities returns.
                dao.delete(activity);
                deleted.add(activity);
            }
        }

        public List<FairActivity> getDeletedActivities() {
            return deleted;
        }
    }

    /**
     * Tree walk like BatchPersistExhibitorCategories: a saved category is followed at once by its
     * children, and a deleted category's subtree is skipped.
     */
    private class BatchPersistActivityCategories extends BatchPersist<FairActivityCategory> {
        private List<FairActivityCategory> deleted = new ArrayList<FairActivityCategory>();
        private IProgressListener progressListener;

        public BatchPersistActivityCategories(Collection<FairActivityCategory> collection,
                Dao<FairActivityCategory, Integer> dao, IProgressListener progressListener) {
            super(collection, dao);
            this.progressListener = progressListener;
        }

        public Boolean call() throws java.lang.Exception {
            persist(entities, null);
            return true;
        }

        private void persist(final Collection<FairActivityCategory> categories,
                FairActivityCategory parent) throws SQLException {

            if (categories != null) {
                for (FairActivityCategory category : categories) {
                    logger.debug("BatchPersistActivityCategories.call() category = " + category.getName());
                    if (!category.isDeleted()) {
                        progressListener.onProgress(category.getName());
                        category.doBeforeCreateOrUpdate();
                        dao.createOrUpdate(category);
                        // Recursion depth equals the depth of the category tree, since each level
                        // makes one nested call.
                        persist(category.getChildCategories(), category);

                    } else {
                        dao.delete(category);
                        deleted.add(category);
                    }
                }
            }
        }

        public List<FairActivityCategory> getDeletedCategories() {
            return deleted;
        }
    }

    /**
     * Base Callable handed to dao.callBatchTasks. call loops over the collection and delegates
     * each item to persist, which subclasses either override for per-item handling or bypass by
     * overriding call itself.
     */
    public static class BatchPersist<T> implements Callable<Boolean> {

        /**
         * Held as given, without copying, so changes the caller makes before the batch runs are
         * seen by the batch.
         */
        protected final Collection<T> entities;
        protected Dao<T, Integer> dao;

        public BatchPersist(Collection<T> collection, Dao<T, Integer> dao) {
            this.entities = collection;
            this.dao = dao;
        }

        /**
         * Returns true for a null collection and after a complete loop; any SQLException thrown by
         * persist stops the loop and propagates out of callBatchTasks.
         */
        public Boolean call() throws java.lang.Exception {
            if (entities == null) {
                return true;
            }

            for (T entity : entities) {
                persist(entity);
            }

            return true;
        }

        protected void persist(T entity) throws SQLException {
            dao.createOrUpdate(entity);
        }
    }

    /**
     * Removes all rows from the entity's table but keeps the table; errors are logged and not
     * rethrown, so callers get no signal of failure.
     */
    @Override
    public void clearTable(Class<? extends Entity> clazz) {
        logger.debug("clearTable() " + clazz);
        try {
            TableUtils.clearTable(getConnectionSource(), clazz);
        } catch (SQLException e) {
            logger.error("clearTable() unable to clear table for " + clazz, e);
        }
    }

    /**
     * Wraps the exhibitor in a new favorite and stores it with createOrUpdate, so a favorite whose
     * id is already stored gets updated rather than inserted again.
     */
    @Override
    public void addFavorite(Exhibitor exhibitor) {
        try {
            Dao<ExhibitorFavorite, Integer> dao = getDao(ExhibitorFavorite.class);
            ExhibitorFavorite favorite = new ExhibitorFavorite(exhibitor);
            dao.createOrUpdate(favorite);
        } catch (SQLException e) {
            logger.error("addFavorite()", e);
        }
    }

    @Override
    public void removeFavorite(Exhibitor exhibitor) {
        try {
            Dao<ExhibitorFavorite, Integer> dao = getDao(ExhibitorFavorite.class);
            // ORMLite deletes by the id field, so this removes a row only when a favorite built
            // from the same exhibitor carries the id of the stored one.
            dao.delete(new ExhibitorFavorite(exhibitor));
        } catch (SQLException e) {
            logger.error("removeFavorite()", e);
        }
    }

    /**
     * Activity version of addFavorite: build a favorite from the activity and insert or update it;
     * errors are only logged.
     */
    @Override
    public void addFavorite(FairActivity fairActivity) {
        try {
            Dao<ActivityFavorite, Integer> dao = getDao(ActivityFavorite.class);
            ActivityFavorite favorite = new ActivityFavorite(fairActivity);
            dao.createOrUpdate(favorite);
        } catch (SQLException e) {
            logger.error("addFavorite()", e);
        }
    }

    @Override
    public void removeFavorite(FairActivity fairActivity) {
        try {
            Dao<ActivityFavorite, Integer> dao = getDao(ActivityFavorite.class);
            // Deletes by the id of a freshly built favorite, as in the exhibitor variant.
            dao.delete(new ActivityFavorite(fairActivity));
        } catch (SQLException e) {
            logger.error("removeFavorite()", e);
        }
    }

    /**
     * Deletes each link of the given details row one by one; an error stops the loop, leaving
     * later links in place, and is only logged.
     */
    @Override
    public void deleteLinksForPage(PageDetails pageDetails) {
        logger.debug("deleteLinksForPage() {}", pageDetails);
        try {
            Dao<PageDetails.Link, Integer> dao = getDao(PageDetails.Link.class);
            for (PageDetails.Link link : pageDetails.getLinks()) {
                int numOfRowsAffected = dao.delete(link);
                // One affected row means the link was found by id and deleted; zero means no row
                // had that id.
                logger.debug("deleteLinksForPage() link = {} success = {}", link,
                        numOfRowsAffected == 1);
            }
        } catch (SQLException e) {
            logger.error("deleteLinksForPage()", e);
        }
    }

    /**
     * Returns all pages without calling any post-query hook, or null if the query fails.
     */
    @Override
    public List<Page> getPages() {
        List<Page> result = null;
        try {
            Dao<Page, Integer> dao = getDao(Page.class);
            result = dao.queryForAll();
        } catch (SQLException e) {
            logger.error("getPages()", e);
        }
        return result;
    }

    /**
     * The PageDetails DAO is keyed by String, so the page's id is used directly as the details
     * key; returns null when nothing matches or the query fails.
     */
    @Override
    public PageDetails getPageDetails(Page page) {
        PageDetails result = null;
        try {
            Dao<PageDetails, String> dao = getDao(PageDetails.class);
            result = dao.queryForId(page.getId());
        } catch (SQLException e) {
            logger.error("getPageDetails() {}", page, e);
        }
        return result;
    }

    /**
     * Deletes only the Page row; the matching PageDetails and its links are handled separately,
     * for example through deleteLinksForPage.
     */
    @Override
    public void deletePage(Page page) {
        try {
            Dao<Page, Integer> dao = getDao(Page.class);
            dao.delete(page);
        } catch (SQLException e) {
            logger.error("deletePage()", e);
        }
    }

    /**
     * Loads every exhibitor favorite and runs doAfterQuery on each; returns null instead of a list
     * if the query fails.
     */
    @Override
    public List<ExhibitorFavorite> getExhibitorFavorites() {
        List<ExhibitorFavorite> list = null;
        try {
            Dao<ExhibitorFavorite, Integer> dao = getDao(ExhibitorFavorite.class);
            list = dao.queryForAll();
            for (ExhibitorFavorite favorite : list) {
                favorite.doAfterQuery();
            }
        } catch (SQLException e) {
            logger.error("getFavorites()", e);
        }
        return list;
    }

    /**
     * Same as getExhibitorFavorites but for activity favorites; errors give null.
     */
    @Override
    public List<ActivityFavorite> getActivityFavorites() {
        List<ActivityFavorite> list = null;
        try {
            Dao<ActivityFavorite, Integer> dao = getDao(ActivityFavorite.class);
            list = dao.queryForAll();
            for (ActivityFavorite favorite : list) {
                favorite.doAfterQuery();
            }
        } catch (SQLException e) {
            logger.error("getFavorites()", e);
        }
        return list;
    }

    /**
     * Unlike getExhibitors, a database error here is logged and results in null rather than an
     * exception.
     */
    @Override
    public List<FairActivity> getActivities() {
        List<FairActivity> list = null;
        try {
            Dao<FairActivity, Integer> dao = getDao(FairActivity.class);
            list = dao.queryForAll();
            for (FairActivity activity : list) {
                activity.doAfterQuery();
            }
        } catch (SQLException e) {
            logger.error("getActivities()", e);
        }
        return list;
    }

    /**
     * Reads the single visitor row stored under id 1. Never returns null: when that row is missing
     * or the query fails, a new unsaved Visitor is returned.
     */
    @Override
    public Visitor getVisitor() {
        Visitor v = null;
        try {
            Dao<Visitor, Integer> dao = getDao(Visitor.class);
            v = dao.queryForId(1);
        } catch (SQLException e) {
            logger.error("getVisitor()", e);
        }
        if (v == null) {
            v = new Visitor();
        }
        return v;
    }

    /**
     * Inserts or updates by the visitor's id; a later getVisitor finds it only if that id is 1.
     */
    @Override
    public void persistVisitor(Visitor v) {
        try {
            Dao<Visitor, Integer> dao = getDao(Visitor.class);
            dao.createOrUpdate(v);
        } catch (SQLException e) {
            logger.error("persistVisitor()", e);
        }
    }
}
