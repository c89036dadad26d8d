/*
 * Guice module that wires the app's interfaces to concrete classes for RoboGuice injection. The
 * constructor captures the application context. configure() registers the bindings and a type
 * listener attached to every type. The provider method builds the database helper through
 * OrmLite's OpenHelperManager using that context. The file handler is chosen once, when
 * configure() runs, based on external storage availability.
 */
package se.talviren.application;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;

import se.talviren.data.DataManager;
import se.talviren.data.DatabaseHelper;
import se.talviren.data.IDataManager;
import se.talviren.data.IDatabaseHelper;
import se.talviren.data.IUpdateManager;
import se.talviren.data.ImageManager;
import se.talviren.data.LocalUpdateManager;
import se.talviren.data.RemoteUpdateManager;
import se.talviren.ui.map.MapGenerator;
import se.valronix.file.ExternalFileHandler;
import se.valronix.file.IFileHandler;
import se.valronix.file.InternalFileHandler;
import se.valronix.guice.Slf4jTypeListener;
import se.valronix.rest.AsyncHttpRestClient;
import se.valronix.rest.IAsyncRestClient;

public class LiveModule extends AbstractModule {

    private static final Logger logger = LoggerFactory.getLogger(LiveModule.class);

    /**
     * Set in the constructor, so it exists before Guice calls configure() or the provider method,
     * which passes it to OpenHelperManager.
     */
    private Context context;

    public LiveModule() {
        context = Application.getAppContext();
    }

    @Override
    public void configure() {

        logger.debug("configure()");

        // Inject loggers into all types
        bindListener(Matchers.any(), new Slf4jTypeListener());

        // Two implementations of the same interface are told apart by the @Named qualifiers
        // "remote" and "local". Each injection point must carry the matching name, or Guice finds
        // no binding.
        bind(IUpdateManager.class).annotatedWith(Names.named("remote")).to(RemoteUpdateManager.class);
        bind(IUpdateManager.class).annotatedWith(Names.named("local")).to(LocalUpdateManager.class);

        bind(IDataManager.class).to(DataManager.class);

        bind(ImageManager.class).in(ContextSingleton.class); // One instance per Activity

        bind(MapGenerator.class).in(Singleton.class); // One instance for the whole application

        // Checked only while the module is configured; if availability changes later, the binding
        // stays as it was.
        if (ExternalFileHandler.isAvailable()) {
            bind(IFileHandler.class).to(ExternalFileHandler.class);
        } else {
            bind(IFileHandler.class).to(InternalFileHandler.class);
        }

        bind(IDatabaseHelper.class).to(DatabaseHelper.class);

        bind(IAsyncRestClient.class).to(AsyncHttpRestClient.class);

    }

    /**
     * Supplies DatabaseHelper without a scope, so each injection asks OpenHelperManager again.
     * Since IDatabaseHelper is linked to DatabaseHelper, requests for the interface also come
     * here.
     */
    @Provides
    DatabaseHelper provideDatabaseHelper() {
        logger.debug("provideDatabaseHelper() " + context);
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
