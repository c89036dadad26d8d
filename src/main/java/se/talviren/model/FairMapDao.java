package se.talviren.model;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.DatabaseHelper;

/**
 * Stores a map row together with its stands; only lookups by id are supported.
 */
public class FairMapDao extends BaseDaoImpl<FairMap, Integer> {

    private static final Logger logger = LoggerFactory.getLogger(FairMapDao.class);

    /**
     * Constructor
     *
     * @param dataClass generic class of data type
     * @throws SQLException thrown when an SQL error occurs.
     */
    public FairMapDao(Class<FairMap> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        generic class of data type
     * @throws SQLException thrown when an SQL error occurs.
     */
    public FairMapDao(ConnectionSource connectionSource, Class<FairMap> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param tableConfig      database table configuration
     * @throws SQLException thrown when an SQL error occurs.
     */
    public FairMapDao(ConnectionSource connectionSource, DatabaseTableConfig<FairMap> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /* (non-Javadoc)
     * @see com.j256.ormlite.dao.BaseDaoImpl#queryForAll()
     */
    @Override
    public List<FairMap> queryForAll() {
        logger.debug("queryForAll()");

        // Always throws.
        throw new RuntimeException("Only queryForId() implemented");
    }

    /* (non-Javadoc)
     * @see com.j256.ormlite.dao.BaseDaoImpl#queryForId(java.lang.Object)
     */
    @Override
    public FairMap queryForId(Integer id) {
        logger.debug("queryForId() " + id);

        FairMap map = null;

        try {
            map = super.queryForId(id);

            if (map != null) {
                // Attaches every row of the stand table, unfiltered. This matches the map because
                // saving a map replaces the whole stand table.
                map.setStands(getStands());
            }

        } catch (SQLException e) {
            // On SQL failure the error is logged and null is returned.
            logger.error("queryForId()", e);
        }

        return map;
    }

    /* (non-Javadoc)
     * @see com.j256.ormlite.dao.BaseDaoImpl#createOrUpdate(java.lang.Object)
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(FairMap map) throws SQLException {
        logger.debug("createOrUpdate() " + map);

        // Only one map row is kept, as earlier rows are removed before the new one is written.
        TableUtils.clearTable(connectionSource, FairMap.class);

        Dao<Stand, Integer> dao = DaoManager.createDao(connectionSource, Stand.class);
        DatabaseHelper.BatchPersist<Stand> batchPersist = new DatabaseHelper.BatchPersist<Stand>(map.getStands(), dao);

        try {
            // A failure while writing the stands is printed and thrown on, so the map row is not
            // saved.
            dao.callBatchTasks(batchPersist);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e);
        }

        return super.createOrUpdate(map);
    }

    private List<Stand> getStands() throws SQLException {
        Dao<Stand, Integer> dao = null;

        try {
            dao = DaoManager.createDao(connectionSource, Stand.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }

        return dao.queryForAll();
    }
}
