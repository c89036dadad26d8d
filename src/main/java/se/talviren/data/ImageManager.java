/*
 * Serves the app's images by looking first in the application's file folder and then in the
 * bundled assets. Most file names carry a size suffix chosen from the screen density. updateImages
 * compares each local file's modification time with the server's updated time for that image and
 * batch downloads the newer ones through AsyncImageLoader. The inner ImageLoaderListener saves
 * each download under the local file name and reloads it from disk. Exhibitor images go through
 * updateImageIfOlder one at a time and are handed back through IImageListener.
 */
package se.talviren.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;

import se.talviren.model.Exhibitor;
import se.talviren.model.Images;
import se.talviren.model.Page;
import se.valronix.file.IFileHandler;
import se.valronix.guice.InjectLogger;
import se.valronix.image.AsyncImageLoader;
import se.valronix.image.IImageLoaderListener;
import se.valronix.image.ImageLoader;
import se.valronix.utils.ImageUtils;
import se.valronix.utils.TextUtils;

@Singleton
public class ImageManager {

   private static final String LOADING = "LoadingScreenImage.png";
   private static final String MAINIMAGE = "MainImage.png";
   private static final String PROMOTIONICON = "PromotionIcon.png";
   private static final String MAINBACKGROUNDIMAGE = "MainBackgroundImage.png";
   private static final String COMPANYLOGOIMAGE = "CompanyLogoImage.png";
   private static final String DEFAULTPAGEICON = "icon_page_default.png";

   public static final String MAP = "Map.png";

   /**
    * Each size pair holds the low or medium density size at index 0 and the high density size at
    * index 1; getScreenDimensions picks between them.
    */
   private static final String[] LOADING_SIZES = {"320x480", "480x800"};
   private static final String[] MAINIMAGE_SIZES = {"320x480", "480x800"};
   private static final String[] MAINBACKGROUNDIMAGE_SIZES = {"320x480", "480x800"};
   private static final String[] COMPANYLOGOIMAGE_SIZES = {"125x15", "187x22"};
   private static final String[] EXHIBITORIMAGE_SIZES = {"320x250", "480x375"};
   private static final String[] PAGEICON_SIZES = {"320x480", "480x800"};
   /**
    * Both entries are equal, and the promotion icon paths use the plain name without any suffix.
    */
   private static final String[] PROMOTIONICON_SIZES = {"97x97", "97x97"};

   public Bitmap mapBitmap;

   @Inject private Context context;
   @Inject private IFileHandler fileHandler;
   @Inject private IDataManager dataManager;
   @Inject private AsyncImageLoader imageLoader;
   @InjectLogger
   Logger logger;

   public Bitmap getLoadingImage() {

      return getImage(createImageUrlWithDimensions(LOADING, getScreenDimensions(LOADING_SIZES)));
   }

   public Bitmap getMainImage() {
      return getImage(createImageUrlWithDimensions(MAINIMAGE, getScreenDimensions(MAINIMAGE_SIZES)));
   }

   public Bitmap getPromotionIcon() {
      return getImage(PROMOTIONICON);
   }

   public Bitmap getMainBackgroundImage() {
      return getImage(createImageUrlWithDimensions(MAINBACKGROUNDIMAGE, getScreenDimensions(MAINBACKGROUNDIMAGE_SIZES)));
   }

   public Bitmap getCompanyLogoImage() {
      return getImage(createImageUrlWithDimensions(COMPANYLOGOIMAGE, getScreenDimensions(COMPANYLOGOIMAGE_SIZES)));
   }

   /**
    * No call reaches the listener when the exhibitor has no image. Otherwise the sized URL is
    * fetched and saved under the exhibitor's image name.
    */
   public void getExhibitorImage(Exhibitor exhibitor, IImageListener listener) {

      if (exhibitor.hasImage()) {
         String url = createImageUrlWithDimensions(exhibitor.getImageUrl(), getScreenDimensions(EXHIBITORIMAGE_SIZES));
         updateImageIfOlder(url, exhibitor.getImageName(), exhibitor.getUpdated(), listener);
      }
   }

   public Bitmap getMapImage() {
      return getImage(MAP);
   }

   /**
    * The key is lowercased into the file name. For example, key "Info" on a high density screen
    * gives "icons/icon_page_info_480x800.png".
    */
   public Bitmap getPageIcon(Page page) {
      // Fall back to the default icon when there is no page specific one
      Bitmap b = getImage(createImageUrlWithDimensions("icons/icon_page_" + page.getKey().toLowerCase() + ".png", getScreenDimensions(PAGEICON_SIZES)));
      if (b == null) {
         b = getImage(createImageUrlWithDimensions("icons/" + DEFAULTPAGEICON, getScreenDimensions(PAGEICON_SIZES)));
      }
      return b;
   }

   /**
    * Returns null when the name is found neither in the application folder nor in the assets.
    */
   private Bitmap getImage(String name) {
      logger.debug("getImage() loading from app folder = " + name);
      Bitmap b = ImageUtils.getBitmapFromApplicationFolder(name, fileHandler);
      logger.debug("getImage() b = " + b);
      if (b == null) {
         logger.debug("getImage() loading from assets = " + name);
         b = ImageUtils.getBitmapFromAssets(context.getAssets(), name);
      }
      return b;
   }

   /**
    * Starts from index 1 so that any density other than low or medium, including ones above high,
    * gets the larger size. For example, medium density with LOADING_SIZES gives "320x480".
    */
   private String getScreenDimensions(String[] dimensions) {

      int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

      String s = dimensions[1];
      switch (densityDpi) {
         case DisplayMetrics.DENSITY_LOW:
            s = dimensions[0];
            break;
         case DisplayMetrics.DENSITY_MEDIUM:
            s = dimensions[0];
            break;
         case DisplayMetrics.DENSITY_HIGH:
            s = dimensions[1];
            break;
      }
      return s;
   }


   /**
    * Downloads only when the URL is remote and the stored copy is missing or older than the date.
    * Otherwise the listener gets whatever getImage finds locally, which may be null.
    */
   public void updateImageIfOlder(String url, String name, Date date, IImageListener listener) {
      logger.debug("updateImageIfOlder() " + url + " " + name + " " + date);
      if (url.startsWith("http") && isImageOlder(name, date)) {
         updateImage(url, name, listener);
      } else {
         listener.onImage(getImage(name));
      }
   }


   /**
    * A non-http URL skips downloading and answers at once from local storage.
    */
   public void updateImage(String url, String name, IImageListener listener) {
      logger.debug("updateImage() " + url + " " + name);

      if (url.startsWith("http")) {
         imageLoader.load(url, new ImageLoaderListener(name, listener));
      } else {
         listener.onImage(getImage(name));
      }
   }

   /**
    * A file without a modification date, meaning it has not been saved yet, counts as older, so
    * the first run always downloads.
    */
   private boolean isImageOlder(String filename, Date date) {
      Date d = fileHandler.getFileModifiedDate(filename);
      return (d == null || d.before(date));
   }

   /**
    * Builds the list of (remote URL, saving listener) pairs for every stale resource image and
    * then starts one batch load, which reports to the given batch listener. The saving listeners
    * carry no IImageListener, so they only write files.
    */
   public void updateImages(AsyncImageLoader.IImageBatchLoaderListener listener) {
      logger.debug("updateImages()");

      if (dataManager != null) {
         Images images = dataManager.getResources().getImages();

         ArrayList<Pair<String, IImageLoaderListener>> imageListeners = new ArrayList<Pair<String, IImageLoaderListener>>();

         // The promotion icon has no screen size in its filename
         String promotionIconFilename = PROMOTIONICON;
         if (images.getPromotionIcon() != null && isImageOlder(promotionIconFilename, images.getPromotionIcon().getUpdated())) {
            logger.debug("updateImages() PROMOTIONICON {}", promotionIconFilename);
            // The remote URL is used as given, because the promotion icon file name has no size
            // suffix.
            imageListeners.add(new Pair(images.getPromotionIcon().getURL(), new ImageLoaderListener(promotionIconFilename)));
         }

         // The remote URL gets the same density suffix as the local file name, so the stored size
         // matches what the getters later ask for.
         String companyImageFilename = createImageUrlWithDimensions(COMPANYLOGOIMAGE, getScreenDimensions(COMPANYLOGOIMAGE_SIZES));
         if (isImageOlder(companyImageFilename, images.getCompanyLogoImage().getUpdated())) {
            logger.debug("updateImages() COMPANYLOGOIMAGE {}", companyImageFilename);
            imageListeners.add(new Pair(
                  createImageUrlWithDimensions(images.getCompanyLogoImage().getURL(), getScreenDimensions(COMPANYLOGOIMAGE_SIZES)),
                  new ImageLoaderListener(companyImageFilename)));
         }
         String loadingFilename = createImageUrlWithDimensions(LOADING, getScreenDimensions(LOADING_SIZES));
         if (isImageOlder(loadingFilename, images.getLoadingScreen().getUpdated())) {
            logger.debug("updateImages() LOADING {}", loadingFilename);
            imageListeners.add(new Pair(
                  createImageUrlWithDimensions(images.getLoadingScreen().getURL(), getScreenDimensions(LOADING_SIZES)),
                  new ImageLoaderListener(loadingFilename)));
         }

         String mainImageFilename = createImageUrlWithDimensions(MAINIMAGE, getScreenDimensions(MAINIMAGE_SIZES));
         if (isImageOlder(mainImageFilename, images.getMainImage().getUpdated())) {
            logger.debug("updateImages() MAINIMAGE {}", mainImageFilename);
            imageListeners.add(new Pair(
                  createImageUrlWithDimensions(images.getMainImage().getURL(), getScreenDimensions(MAINIMAGE_SIZES)),
                  new ImageLoaderListener(mainImageFilename)));
         }

         String mainBackgroundFilename = createImageUrlWithDimensions(MAINBACKGROUNDIMAGE, getScreenDimensions(MAINBACKGROUNDIMAGE_SIZES));
         if (isImageOlder(mainBackgroundFilename, images.getMainBackgroundImage().getUpdated())) {
            logger.debug("updateImages() MAINBACKGROUNDIMAGE {}", mainBackgroundFilename);
            imageListeners.add(new Pair(
                  createImageUrlWithDimensions(images.getMainBackgroundImage().getURL(), getScreenDimensions(MAINBACKGROUNDIMAGE_SIZES)),
                  new ImageLoaderListener(mainBackgroundFilename)));
         }

         // Download the map again when the local copy is older than six hours
         final long sixHours = 1000l * 60 * 60 * 6;
         // The map counts as stale when its file was modified before now minus six hours. For
         // example, a map saved seven hours ago is downloaded again, and one saved five hours ago
         // is not.
         if (isImageOlder(MAP, new Date(System.currentTimeMillis() - sixHours))) {
            // Only a remote map address is queued, since a non-http map image has nothing to
            // download.
            if (dataManager.getMap().getMapImage().startsWith("http")) {
               logger.debug("updateImages() MAP");
               imageListeners.add(new Pair(dataManager.getMap().getMapImage(), new ImageLoaderListener(MAP)));
            }
         }

         imageLoader.batchLoad(imageListeners, listener);

      }
   }

   /**
    * Saves a downloaded image under its local file name and, when a listener is attached, hands it
    * the bitmap decoded back from storage.
    */
   private class ImageLoaderListener implements IImageLoaderListener {

      private String filename;
      private IImageListener listener;

      public ImageLoaderListener(String filename) {
         this.filename = filename;
         this.listener = null;
      }

      public ImageLoaderListener(String filename, IImageListener listener) {
         this.filename = filename;
         this.listener = listener;
      }

      @Override
      public void onComplete(ImageLoader.ImageResponse response) {
         logger.debug("onComplete() " + response);
         try {
            fileHandler.save(filename, response.getAsStream());
         } catch (Exception e) {
            response.dispose();
            onError(e);
            return;
         }
         if (listener != null) {
            listener.onImage(getImage(filename));
         }
         response.dispose();
      }

      @Override
      public void onError(Throwable t) {
         t.printStackTrace();
         logger.error("onError()", t);
         if (listener != null) {
            listener.onImageError(t);
         }
      }
   }

   /**
    * Inserts "_" plus the size string before the last '.'.
    */
   private static String createImageUrlWithDimensions(String url, String dimensions) {
      // For example, "MainImage.png" with "480x800" becomes "MainImage_480x800.png". Because the
      // last '.' is used, dotted directory names stay intact.
      return TextUtils.insert(url, url.lastIndexOf('.'), "_" + dimensions);
   }
}
