/*
 * Holds application-wide constants: mode flags, the update interval in milliseconds, a version
 * label, and string keys naming UI categories and user events. All of these are static finals, so
 * nothing here changes at run time.
 */
package se.talviren;

public final class MassanParams
{
    public static final boolean STRICT_MODE = false;
    
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000, which fits easily in an int, far below Integer.MAX_VALUE.
     */
    public static final int UPDATEINTERVAL = 4 * 60 * 60 * 1000; // 4 timmar, ms
    
    public static final boolean IS_RELEASE_VERSION = true;
    /**
     * The suffix is picked from IS_RELEASE_VERSION; with the flag true nothing is inserted after
     * the number. Because the whole expression is a compile-time constant, it is inlined into
     * classes that read it, and they must be recompiled after a change.
     */
    public static final String VERSION_NUMBER = "1.0.0" + (IS_RELEASE_VERSION ? "" : " TESTMODE") + " - M52 2013-03-04";
    
    /**
     * Integer sentinel, -1, standing for every category rather than a single one.
     */
    public static final int ALL_CATEGORIES = -1;
    
    /**
     * Category names for screens and sections; as string constants they are copied into each class
     * that uses them, so editing a value needs those classes rebuilt.
     */
    public static final String CATEGORY_TABS = "Tabs";
    public static final String CATEGORY_SEARCH = "Search";
    public static final String CATEGORY_FAVORITES = "Favorites";
    public static final String CATEGORY_INFO = "Info";
    
    public static final String CATEGORY_ACTIVITY = "Activity";
    public static final String CATEGORY_ACTIVITY_CATEGORY = "ActivityCategory";
    public static final String CATEGORY_ACTIVITY_DETAILS = "ActivityDetails";
    
    public static final String CATEGORY_EXHIBITORS = "Exhibitors";
    public static final String CATEGORY_EXHIBITOR_CATEGORIES = "ExhibitorsCategories";
    public static final String CATEGORY_EXHIBITOR_DETAILS = "ExhibitorDetails";
    
    public static final String CATEGORY_EXHIBITOR_START = "ExhibitorStart";
    
    public static final String CATEGORY_FAVORITE_ACTIVITIES = "FavoriteActivities";
    public static final String CATEGORY_FAVORITE_EXHIBITORS = "FavoriteExhibitors";
    
    public static final String CATEGORY_SHOW_MORE = "ShowMore";
    public static final String CATEGORY_MAP = "Map";
    
    /**
     * Event names; EVENT_STAND_BUTTON_CLICKED carries the value "ShowOnMap", not its own name, so
     * searching by value must use that string.
     */
    public static final String EVENT_TAB_SELECT = "TabSelect";
    public static final String EVENT_LIST_SELECT = "ListSelect";
    public static final String EVENT_FAVORITE = "Favorite";
    public static final String EVENT_UNFAVORITE = "Unfavorite";
    public static final String EVENT_STAND_SELECTED = "StandSelected";
    public static final String EVENT_KEY_TYPED = "KeyTyped";
    public static final String EVENT_SHARE_BUTTON_CLICKED = "ShareButtonClicked";
    public static final String EVENT_STAND_BUTTON_CLICKED = "ShowOnMap";
    public static final String EVENT_STAND_GOTO = "StandGoTo";
    public static final String EVENT_MAP_TAB = "MapTab";
    public static final String EVENT_ADD_TO_CALENDAR = "AddToCalendar";
    public static final String EVENT_BOOK_MEETING = "BookMeeting";
    public static final String EVENT_SAVE_CONTACT = "SaveContact";
    
}
