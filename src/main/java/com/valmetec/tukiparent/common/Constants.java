/*
 * String and enum constants shared across the app: the preferences file and key names, the local
 * database file name and version, user-facing messages, JSON field names, date patterns,
 * content-type labels and the prefix for Authorization header values. Everything is static and
 * final, so nothing here holds state.
 */
package com.valmetec.tukiparent.common;

public class Constants {

    /**
     * Name of the preferences file that every SharedPreferences helper in the base classes opens.
     */
    public static final String SHARED_PREF_NAME = "SHARED_PREF_NAME";
    public static final String SHARED_PREF_NAME_2 = "CURRENT_USER";
    public static final String CURRENT_USER_APP_KEY = "CURRENT_USER_APP_KEY";
    public static final String DATABASE_NAME = "tukiparent.realm";
    /**
     * Version number of the local database named by DATABASE_NAME.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String PLEASE_WAIT = "Please wait...";
    public static final String PLEASE_FILL_DETAILS = "Please fill all the details.";
    public static final String INTERNET_CONNECTION_ERROR = "No internet connection";
    public static final String SOMETHING_WRONG = "Something went wrong!";
    public static final String ERROR = "Error";
    public static final String SUCCESS = "Success";
    /**
     * Lower-case values such as status and data read as JSON field names, unlike the upper-case
     * MESSAGE, VIEW and FLAG.
     */
    public static final String STATUS = "status";
    public static final String DATA = "data";
    public static final String MESSAGE = "MESSAGE";
    public static final String VIEW = "VIEW";
    public static final String FLAG = "FLAG";
    public static final String REG_ID = "reg_id";
    public static final String NO_DATA_FOUND = "No data found.";
    public static final String NO_DATA_AVAILABLE = "No data available.";
    public static final String TODAY = "Today";
    public static final String YESTERDAY = "Yesterday";

    /**
     * Patterns use SimpleDateFormat letters: MM is month, mm minute, HH the 24-hour clock.
     * PATTERNS_YMD_HMS joins date and time with a hyphen, while PATTERNS_YMD_HM uses a space.
     */
    public static final String PATTERNS_YMD = "yyyy-MM-dd";
    public static final String PATTERNS_MM = "MM";
    public static final String PATTERNS_YY = "yyyy";
    public static final String PATTERNS_DD = "dd";
    public static final String PATTERNS_D_MMM = "dd MMM";
    public static final String PATTERNS_D_MMM_Y = "dd - MMM, yyyy";
    public static final String PATTERNS_MMM_DD_YYYY = "MMM dd, yyyy";
    public static final String PATTERNS_YYYY_MMM_dd = "yyyy MMM, dd";
    public static final String PATTERNS_YMD_HM = "yyyy-MM-dd HH:mm";
    public static final String PATTERNS_YMD_HMS = "yyyy-MM-dd-HH:mm:ss";

    public static final String DOCUMENT = "Document";
    public static final String YOUTUBE = "Youtube";
    public static final String IMAGE = "Image";
    public static final String VIDEO = "Video";
    public static final String RECENT = "recent";
    public static final String FOR_YOU = "for_you";
    public static final String GENERAL = "general";
    public static final String UnAuthorized = "Unauthorized";

    /**
     * The trailing space lets callers write BEARER + token to build "Bearer <token>" for the
     * Authorization parameters in RestClient.
     */
    public static final String BEARER = "Bearer ";

    public enum EVENT_TYPE {
        HOLIDAY,
        SPORTS,
        PROGRAM
    }


    public enum COLOR {
        RED,
        GREEN,
        BLUE
    }



}
