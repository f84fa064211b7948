/*
 * Shared constants for the app: preference keys, JSON keys, file names, store and suggestion
 * links, and timing limits. MyApplication.initializeseed reads the seed keys and interval from
 * here.
 */
package com.welmetix.pigeons;

public class MyConstants {

    //Random seed
    public static final String seedKey = "seedKey";
    public static final String timeKey4Seed = "timeKey4Seed";
    /**
     * 1440 minutes, one day. It is compared with minutes elapsed since the seed was stored.
     */
    public static final long minutesBetweenSeedChange = 24*60;

    //JSON KEYs to retrieve data
    public static final String key_position = "position";
    public static final String key_isfavorite = "isfavorite";
    public static final int per_page = 100;

    public static final String favoriteFileName = "favorite.json";

    //developer details
    public static final String developer_name = "Sample Developer";
    public static final String developer_email = "developer@mail.example";

    public static final String default_store = "play";
    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE = 2001;


    public static final boolean isScreenShotting = false;

    /**
     * Plain int codes for download size, not an enum. Stored values must match these numbers.
     */
    public static class downloadSize{
        public static final int MEDIUM = 0;
        public static final int LARGE = 1;

    }

    /**
     * Default is MEDIUM, code 0.
     */
    public static final int defaultDownloadSize = downloadSize.MEDIUM;
    public static final String KEY_DOWNLOAD_SIZE = "KEY_DOWNLOAD_SIZE";

    //Notifications
    public static final String Notification_PagerAdapterPrimaryItemChanged = "Notification_PagerAdapterPrimaryItemChanged";


    //Store link
    public static final String appsBaseLink = "https://play.google.com/store/apps/details?id=";


    public static final String storeSeparator = "..";


    //Timings and refresh cycle for the suggestions
    public static final String suggestionsPHP = "https://apps-host.example/AppsRelated/android/";
    public static final String suggestionEntriesJsonKey = "suggestionEntries";
    public static final String timeKey4Suggestions = "seggestionsTimeKey";
    /**
     * Also one day in minutes, as an interval between suggestion requests.
     */
    public static final int minutesBetweenSuggestionsRequest = 24 * 60;

    //Notifications center
    public static final String Notification_SuggestionEntriesUpdatedInPreferences = "Notification_SuggestionEntriesUpdatedInPreferences";

    public final static int LAUNCHES_UNTIL_PROMPT = 7;
    public final static int DAYS_UNTIL_PROMPT = 2;

}
