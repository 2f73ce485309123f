/*
 * Collects the app's endpoint templates, fixed strings and library-specific flags. Most URL
 * templates are MessageFormat patterns in which {0} is normally the API root (API_URL) and the
 * later indexes are path values. Examples are the validate-session call in SessionManager, whose
 * arguments are API_URL and the session id. BASE_URL and the values built from it, like the
 * library fields, are computed once during class initialization. The library fields read string
 * resources through ApplicationManager, so that singleton must already hold a context when
 * Constants is first touched.
 */
package com.selsanex.settings;

import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

/**
 * Generic application-wide constants.
 */
public final class Constants {
    /**
     * With API_URL, "ABC" and "cats" as arguments, this formats to API_URL +
     * "/Library/ABC/SearchCatalog/KEYWORD/cats".
     */
    public static final String SEARCH_URL = "{0}/Library/{1}/SearchCatalog/KEYWORD/{2}";
    /**
     * The system property selsanex.baseUrl overrides the default, but only if it is set before
     * this class initializes. The values derived from BASE_URL are fixed at that same moment.
     */
    public static final String BASE_URL = System.getProperty("selsanex.baseUrl", "https://catalog.example");
    public static final String API_URL = BASE_URL + "/api";
    public static final String LOGIN_URL = "{0}/Library/{1}/logIn/{2}/{3}";
    // The web login page takes the name and PIN as posted form data (LOGIN_WEB_POST_DATA), never in
    // the URL, which servers, histories and referrers keep.
    public static final String LOGIN_WEB_URL = BASE_URL + "/user/login";
    /**
     * The only placeholder is {2}, so the destination must be the third MessageFormat argument.
     * BASE_URL is already part of the pattern.
     */
    public static final String LOGIN_WITH_DESTINATION_URL = BASE_URL + "/user/login?destination={2}";
    /**
     * MessageFormat inserts the name and PIN unchanged, so any form encoding has to be applied to
     * the arguments before formatting.
     */
    public static final String LOGIN_WEB_POST_DATA = "name={0}&user_pin={1}";
    public static final String LOGIN_WEB_PAGE = "/user/login";
    public static final String GET_AVG_RATING_URL = "{0}/ugc/getAverageRating/{1}";
    /**
     * Every URL built from a LoggedInAccount template contains that segment, so NetworkManager
     * never writes these per-account responses to its cache.
     */
    public static final String GET_BARCODE_URL = "{0}/LoggedInAccount/{1}/Barcode";
    public static final String GET_CHECKED_OUT_ITEMS_URL = "{0}/LoggedInAccount/{1}/CheckedOutItems";
    public static final String GET_HOLDS_URL = "{0}/LoggedInAccount/{1}/Holds/{2}";
    public static final String GET_CHECKED_OUT_COUNT_URL = "{0}/LoggedInAccount/{1}/CheckedOutCount/{2}";
    public static final String GET_FINES_URL = "{0}/LoggedInAccount/{1}/Fines";
    public static final String GET_TOTAL_FINES_AMOUNT_URL = "{0}/LoggedInAccount/{1}/FinesTotalAmount";
    public static final String GET_TOTAL_FINES_AMOUNT_CCL_URL = "{0}/LoggedInAccount/{1}/getFinesTotalAccruedAmount";
    public static final String READ_URL = BASE_URL + "/read";
    public static final String GET_RECENTLY_REVIEWED_BIBS_URL = "{0}/UGCActivity/RecentlyReviewedBibs/{1}/{2}";
    public static final String GET_BESTSELLERS_URL = "{0}/ExploreService/BestSellerType/{1}/BestSellers";
    public static final String GET_RECENTLY_ADDED_BIBS_URL = "{0}/Library/{1}/RecentlyAddedBibsWithFilters/{2}/ApplyFilter/Bib.ON_ORDER/{3}";
    public static final String GET_ITEMS_URL = "{0}/Library/{1}/currentItems/{2}";
    public static final String GET_LIBRARY_URL = "{0}/Library/{1}";
    public static final String GET_ROLLUP_STATUS_URL = "{0}/Library/{1}/RollupStatus/{2}";
    public static final String GET_USER_CONTENT_LIST_URL = "{0}/ugc/usercontents/{1}";
    public static final String PLACE_HOLD_URL = "{0}/LoggedInAccount/{1}/placeHold/{2}/{3}";
    public static final String SUSPEND_HOLD_URL = "{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/suspend//{4}";
    public static final String SUSPEND_END_HOLD_URL = "{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/suspend/{4}/{5}";
    public static final String ACTIVATE_HOLD_URL = "{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/activate";
    public static final String CANCEL_HOLD_URL = "{0}/LoggedInAccount/{1}/Holds/{2}/ById/{3}/cancel";
    public static final String GET_RATING_URL = "{0}/LoggedInAccount/{1}/User/UserContent/{2}";
    public static final String GET_SHELVES_ITEMS= "{0}/LoggedInAccount/{1}/User/Collection/ApplyFilter/UserContent.BIB_STATUS/{2}";
    public static final String REMOVE_SHELVES_ITEM= "{0}/LoggedInAccount/{1}/User/RemoveUserContent/{2}/";
    public static final String SET_RATING_URL = "{0}/LoggedInAccount/{1}/User/AddNewContent/{2}/SetRating/{3}";
    public static final String RENEW_ITEM_URL = "{0}/LoggedInAccount/{1}/CheckedOutItems/ById/{2}/renew";
    public static final String ADD_TO_SHELF_URL = "{0}/LoggedInAccount/{1}/User/addNewContentWithStatus/{2}/{3}";
    public static final String ON_WHICH_SHELVE_BIB_IS = "{0}/LoggedInAccount/{1}/User/UserContent/{2}/BibStatusCode";
    public static final String MOVE_TO_SHELF = "{0}/LoggedInAccount/{1}/User/UserContent/{2}/setBibStatusCode/{3}";
    public static final String SET_PRIVATE_OPTION = "{0}/LoggedInAccount/{1}/User/UserContent/{2}/setIsPrivate/{3}";
    public static final String GET_DEFAULT_IMAGE_URL = "{0}/ContentService/DefaultImageUrl/{1}";
    /**
     * The "number,#" format prints numbers without grouping separators. Formatting 1200 gives
     * "1200", where a plain {3} would insert a locale separator, as in "1,200".
     */
    public static final String GET_IMAGE_URL = "{0}/Library/{1}/ContentService/ImageUrl/{2}/{3,number,#}/{4,number,#}";
    public static final String GET_RECENTLY_RETUNED = "{0}/LoggedInAccount/{1}/User/Settings/RetrieveRecentlyReturned";
    public static final String GET_RETURNED_ITEMS_URL = "{0}/LoggedInAccount/{1}/ReturnedItems";
    public static final String GET_BRANCHES_URL = "{0}/Library/{1}/Branches";
    public static final String IS_HOLDED_ITEM = "{0}/LoggedInAccount/{1}/Hold/{2}";
    public static final String GET_APP_SETTINGS = "{0}/library/{1}/settings";
    public static final String VALIDATE_SESSION_URL = "{0}/LoggedInAccount/{1}/SessionId";
    public static final String GET_CLIENT_INFO = "{0}/clientinfo/{1}/ANDROID";
    public static final String FORGOT_PASSWORD_URL = "{0}/Library/{1}/ForgotPassword/{2}";

    public static final String TERMS_URL = "http://catalog.example/info/terms";
    public static final String PRIVACY_URL = "http://catalog.example/info/privacy";

    public static final String FEEDBACK_EMAIL = "feedback@app.example";
    public static final String FEEDBACK_EMAIL_OAPL = "reference@library.example";

    /**
     * These are read from resources when Constants loads and are never recomputed. Being
     * non-final, they can be reassigned at runtime.
     */
    public static String LIBRARY_ID = ApplicationManager.getInstance().getContext().getResources().getString(R.string.library_id);
    public static String COUNTRY_STRING = ApplicationManager.getInstance().getContext().getResources().getString(R.string.library_country);
    public static String ILS_STRING = ApplicationManager.getInstance().getContext().getResources().getString(R.string.library_ils);
    /**
     * Only a country string exactly equal to "USA" turns metric off. Any other value, including a
     * different spelling or case, makes this true.
     */
    public static boolean USES_METRIC = !ApplicationManager.getInstance().getContext().getResources().getString(R.string.library_country).equals("USA");
    /**
     * True only for the four ILS values listed. The end-date flag below is the opposite kind of
     * test: it is false only for the two values it names and true for any other ILS, including one
     * not listed anywhere.
     */
    public static boolean IS_SUSPEND_DATE_NEEDED = ILS_STRING.equals("UNICORN") || ILS_STRING.equals("UNICORN_EMB_ORACLE") || ILS_STRING.equals("UNICORNAPI") || ILS_STRING.equals("VTLS");
    public static boolean IS_SUSPEND_DATE_END_NEEDED = !ILS_STRING.equals("III") && !ILS_STRING.equals("III_ORACLE");

    public static final Boolean SEND_CRASH_TO_SERVER = false;

    public static final String LOG_TAG = "SelsaNex";

    public static final String PACKAGE_SCAN = "com.selsanex.zxing.client";
    public static final int REQUEST_ZXING_CODE = 0;

    public static final int DEFAULT_TIMEOUT = 100000;

    /**
     * Appended to a base URL. Formatting with a field and a value yields
     * "/ApplyFilter/field/value".
     */
    public static final String FILTER_TEMPLATE = "/ApplyFilter/{0}/{1}";
    /**
     * Formatting with 10 and 2 gives "/SetPageSize/10/SetPage/2". The "#" patterns keep large page
     * numbers such as 1000 from being written as "1,000".
     */
    public static final String PAGE_TEMPLATE = "/SetPageSize/{0,number,#}/SetPage/{1,number,#}";

    public static final int SPLASH_PAUSE = 3000;

    /**
     * PreferenceManager opens this file with MODE_PRIVATE.
     */
    public static final String PREFERENCE_FILE = "selsanex_preferences";

    public static final int BIBS_DEFAULT_SIZE = 10;
    public static final String SEARCH_URL_EBOOKS = "{0}/Library/{1}/SearchCatalog/BL/{2}";

    public static final String BESTSELLERS_USA = "5925";
    public static final String BESTSELLERS_CANADA = "5971";
    public static final String BESTSELLERS_CANADA_FR = "258676";
    public static final String BESTSELLERS_VIC_AUS = "145894";

    public static final String GA_CATEGORY_CLICK = "Click";
    public static final String GA_CATEGORY_MENU = "Menu";

    // Ensure we can't instantiate this class.
    private Constants() {}
}
