/*
 * Shared constant values for preferences, file locking, messages, rating and selection colour.
 */
package tortatec.apps.quicklockfree;

import android.graphics.Color;

public class MyConstants {
    // Shared Preferences File name
    public static final String PREF_NAME = "MyPref";
    public static final String FIRST_TIME_LOCK = "first_time_lock";
    // Password Key
    public static final String PREF_PASSWORD = "rpqlpass";
    /**
     * Appended to a file's name to lock it and removed to unlock it; FilesListAdapter treats any
     * name with this ending as locked.
     */
    public static final String CUSTOM_EXTENSION = ".rpql";
    public static final String FILE_IS_LOCKED = "This file is locked";
    public static final String UNABLE_TO_OPEN = "Unable to open file";
    public static final String RATE_URL_MARKET= "market://details?id=tortatec.apps.quicklockfree";
    public static final String RATE_URL_BROWSER= "http://play.google.com/store/apps/details?id=tortatec.apps.quicklockfree";
    /**
     * Parsed once when the class loads, and used as the background colour of selected rows.
     */
    public static final int SELECTED_BG_COLOR= Color.parseColor("#9FF781");

}
