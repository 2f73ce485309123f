/*
 * Wraps a library catalog web service. Each public method fills a URL template from Constants with
 * MessageFormat, using the service root as argument {0}, and may append paging and refine-filter
 * suffixes. It then logs the URL, hands a fresh handler to the shared network manager's
 * parseXmlStream and returns what that handler collected. Most catalog, content and branch reads
 * pass the mutable cacheIfPossible flag as the cache argument, while every method that takes a
 * session id passes false. Numeric getters turn a missing or unparseable value into -1, and patron
 * actions return the BCException parsed from the reply.
 */
package com.selsanex.api;

import com.selsanex.R;
import com.selsanex.api.handler.BCExceptionHandler;
import com.selsanex.api.handler.BCLibraryHandler;
import com.selsanex.api.handler.BCRecentlyReturnedHandler;
import com.selsanex.api.handler.BCSettingsHandler;
import com.selsanex.api.handler.BestsellersHandler;
import com.selsanex.api.handler.BranchesHandler;
import com.selsanex.api.handler.CheckedOutItemsHandler;
import com.selsanex.api.handler.ClientInfoHandler;
import com.selsanex.api.handler.FinesHandler;
import com.selsanex.api.handler.HoldsHandler;
import com.selsanex.api.handler.ItemsHandler;
import com.selsanex.api.handler.LibraryBranchesHandler;
import com.selsanex.api.handler.LoginHandler;
import com.selsanex.api.handler.RecentlyAddedBibsHandler;
import com.selsanex.api.handler.RecentlyReviewedBibsHandler;
import com.selsanex.api.handler.ReturnedItemsHandler;
import com.selsanex.api.handler.SearchHandler;
import com.selsanex.api.handler.ShelfItemsHandler;
import com.selsanex.api.handler.UserContentListHandler;
import com.selsanex.api.handler.ValueHandler;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.CacheManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.manager.RefineManager;
import com.selsanex.settings.Constants;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-request state: each call builds its own URL string and handler object, so the only
 * value shared between calls is the public cacheIfPossible flag.
 */
public class BCApi {

	/**
	 * Service root, substituted as {0} in every template formatted here; getBranches is the one
	 * request whose URL comes from the app resources instead.
	 */
	private static final String API_URL = Constants.API_URL;

	private ApplicationManager appManager;
	/**
	 * Every request in this class goes through this manager's parseXmlStream, with the cache flag
	 * as the first argument and the handler that collects the result as the last.
	 */
	private NetworkManager networkManager;
	private CacheManager cacheManager;

	/**
	 * Resolves the managers once from the application singleton, so all requests made through one
	 * instance use the same network manager for their whole lifetime.
	 */
	public BCApi() {
		appManager = ApplicationManager.getInstance();
		networkManager = appManager.getNetworkManager();
		cacheManager = appManager.getCacheManager();
	}	
	
	/**
	 * Passed to the network manager to allow cached responses.
	 * */
	public boolean cacheIfPossible = true;
	
	// ====================================================================
	//                             LIBRARY INFO
	// ====================================================================

	public BCLibrary getLibrary() throws Exception {
		
		// Takes the root and the configured library id; whether a cached response is allowed
		// follows cacheIfPossible as it stands at call time, so setting the flag to false
		// beforehand disallows it for this call.
		String url = MessageFormat.format(Constants.GET_LIBRARY_URL, API_URL, Constants.LIBRARY_ID);
		LogUtils.d("get library " + url);
		BCLibraryHandler handler = new BCLibraryHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCObject();
		
	}
	
	
	/**
	 * Always allows a cached response, whatever cacheIfPossible holds, and returns the raw text of
	 * the DefaultImageUrl element.
	 */
	public String getDefaultImageUrl(String bibId) throws Exception {
		String url = MessageFormat.format(Constants.GET_DEFAULT_IMAGE_URL, API_URL, bibId);
		LogUtils.d("get default image url " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("DefaultImageUrl");
		networkManager.parseXmlStream(true, url, handler);
		return handler.getValue();
		
	}
	
	
	public String getImageUrl(String bibId, int width, int height) throws Exception {
		String value;
		// For the library id "ccl" no request is made at all and an empty string is returned, so
		// callers must treat an empty result as no image rather than as a URL.
		if (!Constants.LIBRARY_ID.equals("ccl")) {
			// Width and height are passed to MessageFormat as numbers, which formats them with the
			// default locale, so values of 1000 or more gain a grouping separator, e.g. 1200
			// becomes 1,200 in an English locale.
			String url = MessageFormat.format(Constants.GET_IMAGE_URL, API_URL, Constants.LIBRARY_ID, bibId, width, height);
			LogUtils.d("get image url " + url);
			ValueHandler handler = new ValueHandler();
			handler.setValueTag("ImageUrl");
			networkManager.parseXmlStream(true, url, handler);
			value = handler.getValue();
		} else {
			value = "";
		}
		return value;
		
	}
	
	// ====================================================================
	//                             UGC - USER GENERATED CONTENT
	// ====================================================================
	
	public BCList<Bib> getRecentlyReviewedBibs(Format format) throws Exception {
		// Unpaged form: -1 for both page and page size makes getPageTemplate return an empty
		// string, so the URL carries no paging suffix.
		return getRecentlyReviewedBibs(format, -1, -1);
	}
	
	public BCList<Bib> getRecentlyReviewedBibs(Format format, int page, int pageSize) throws Exception {	
		// Only a format code is sent, and the paging suffix is appended after the formatted
		// template only when both paging values are set.
		String url = MessageFormat.format(Constants.GET_RECENTLY_REVIEWED_BIBS_URL, API_URL, Constants.LIBRARY_ID, format.getCode());
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get recently reviewed bibs " + url);
		RecentlyReviewedBibsHandler handler = new RecentlyReviewedBibsHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	
	/**
	 * Passes no handler and returns nothing, so callers get no value back from the response; like
	 * every session call it passes false as the cache flag.
	 */
	public void removeFromShelf(String sessionId, String bibId) throws Exception {
		String url = MessageFormat.format(Constants.REMOVE_SHELVES_ITEM, API_URL, sessionId, bibId);
		LogUtils.d("remove from shelves " + url);
		networkManager.parseXmlStream(false, url, null);
	}
	
	
	public void setPrivateOption(String sessionId, String bibId, boolean isPrivate) throws Exception {
		// MessageFormat writes the boolean into the URL as the text true or false.
		String url = MessageFormat.format(Constants.SET_PRIVATE_OPTION, API_URL, sessionId, bibId, isPrivate);
		LogUtils.d("set private option " + url);
		networkManager.parseXmlStream(false, url, null);
	}
	
	
	/**
	 * Returns the raw RollupStatus text without interpreting it.
	 */
	public String getRollupStatus(String bcId) throws Exception {
		String url = MessageFormat.format(Constants.GET_ROLLUP_STATUS_URL, API_URL, Constants.LIBRARY_ID, bcId);
		LogUtils.d("get rollup status " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("RollupStatus");
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getValue();		
	}	
	
	
	/**
	 * The average rating comes back as the raw AverageRating string, not parsed, and needs no
	 * session, unlike getBibRating, which reads the session user's own rating and parses it to an
	 * int.
	 */
	public String getItemRating(String bcId) throws Exception {
		String url = MessageFormat.format(Constants.GET_AVG_RATING_URL, API_URL, bcId);
		LogUtils.d("get item rating " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("AverageRating");
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getValue();
	}	
	
	// ====================================================================
	//                                  ANALYTICS
	// ====================================================================
	
	public BCSettingsInfo getAnalyticsInfo() throws Exception {
		// Despite the method name, this reads the app settings endpoint for the configured library
		// and returns the handler's BCSettingsInfo as is.
		BCSettingsHandler handler = new BCSettingsHandler();
		String url = MessageFormat.format(Constants.GET_APP_SETTINGS, API_URL, Constants.LIBRARY_ID);
		LogUtils.d("settings url " + url);
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getResult();
	}
	
	// ====================================================================
	//                                 USER CONTENT
	// ====================================================================
	
	public BCList<BCUserContent> getUserContentList(String bcId, int page, int pageSize) throws Exception {
		// Generic content list built from the GET_USER_CONTENT_LIST_URL template; the typed
		// variants below use an inline path that ends in a content type segment instead.
		String url = MessageFormat.format(Constants.GET_USER_CONTENT_LIST_URL, API_URL, bcId);
		url += getPageTemplate(pageSize, page);	
		LogUtils.d("get user content list " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	/**
	 * Unpaged form; -1 for both values omits the paging suffix.
	 */
	public BCList<BCUserContent> getUserContentList(String bcId) throws Exception {
		return getUserContentList(bcId, -1, -1);
	}
	
	public BCList<BCUserContent> getUserCommentsList(String bcId, int page, int pageSize) throws Exception {
		// The inline path ends in the content type COMMENT; the same UserContentListHandler parses
		// each typed list in this section, so they all return BCUserContent items and differ only
		// in that final segment.
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/COMMENT", API_URL, bcId);
		url += getPageTemplate(pageSize, page);	
		LogUtils.d("get user comments " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	
	
	public BCList<BCUserContent> getUserCommentsList(String bcId) throws Exception {
		return  getUserCommentsList(bcId, -1, -1);	
	}
	
	public BCList<BCUserContent> getUserSummaryList(String bcId, int page, int pageSize) throws Exception {
		// Same shape as the comments list, with SUMMARY as the type segment.
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/SUMMARY", API_URL, bcId);
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get user summary " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	
	
	public BCList<BCUserContent> getUserSummaryList(String bcId) throws Exception {
		return getUserSummaryList(bcId, -1, -1);
	}
	
	public BCList<BCUserContent> getUserQuotationsList(String bcId, int page, int pageSize) throws Exception {
		// Same shape, with QUOTATION as the type segment.
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/QUOTATION", API_URL, bcId);
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get user quotations " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	
	
	public BCList<BCUserContent> getUserQuotationsList(String bcId) throws Exception {
		return getUserQuotationsList(bcId, -1, -1);
	}	
	
	public BCList<BCUserContent> getUserAgeSuitabilityList(String bcId, int page, int pageSize) throws Exception {
		// Same shape, with AGE_SUITABILITY as the type segment.
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/AGE_SUITABILITY", API_URL, bcId);
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get user content age " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	
	
	public BCList<BCUserContent> getUserAgeSuitabilityList(String bcId) throws Exception {
		return getUserAgeSuitabilityList(bcId, -1, -1);	
	}
	
	public BCList<BCUserContent> getNoticesList(String bcId, int page, int pageSize) throws Exception {
		// Named for notices, but the content type requested is CONTENT_ADVISORY.
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/CONTENT_ADVISORY", API_URL, bcId);
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get user content advisory " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	

	public BCList<BCUserContent> getNoticesList(String bcId) throws Exception {
		return getNoticesList(bcId, -1, -1);
	}	
	

	
	public BCList<BCUserContent> getVideosList(String bcId, int page, int pageSize) throws Exception {
		// Requests the VIDEO content type through the same paginated endpoint and handler.
		String url = MessageFormat.format("{0}/ugc/getPaginatedContents/{1}/VIDEO", API_URL, bcId);
		url += getPageTemplate(pageSize, page);		
		LogUtils.d("get user quotations " + url);
		UserContentListHandler handler = new UserContentListHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	
	
	public BCList<BCUserContent> getVideosList(String bcId) throws Exception {
		return getVideosList(bcId, -1, -1);
	}
	

	

	/**
	 * Returns the raw BibStatusCode text for the bib; the cache flag is false because the answer
	 * depends on the session.
	 */
	public String onWhichSheleveBibIs(String sessionId, String bcId) throws Exception {
		String url = MessageFormat.format(Constants.ON_WHICH_SHELVE_BIB_IS, API_URL, sessionId, bcId);
		LogUtils.d("get on which shelve bib is " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("BibStatusCode");
		networkManager.parseXmlStream(false, url, handler);
		return handler.getValue();
	}
	
	// ====================================================================
	//                                 CATALOG
	// ====================================================================
	
	public BCList<Bib> getRecentlyAddedBibs(Format format, boolean ordered, int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		// ordered is written into the URL as true or false; the paging suffix is appended before
		// the filter suffix, the same order search, searchEbookOnly and getShelfItems use.
		String url = MessageFormat.format(Constants.GET_RECENTLY_ADDED_BIBS_URL, API_URL, Constants.LIBRARY_ID, format.getCode(), ordered);
		url += getPageTemplate(pageSize, page);	
		url += getFilterTemplate(filters);
		LogUtils.d("get recently added bibs " + url);
		RecentlyAddedBibsHandler handler = new RecentlyAddedBibsHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	public BCList<Bib> getBestsellers(int page, int pageSize) throws Exception {
		// Picks the bestseller list id from the configured country string; any country other than
		// USA, CANADA or AUSTRALIA leaves the id empty, and the request is still sent with an
		// empty segment.
		String country_id = ""; 
		
		if (Constants.COUNTRY_STRING.equals("USA")) {
			country_id = Constants.BESTSELLERS_USA;
		} else if (Constants.COUNTRY_STRING.equals("CANADA")) {
			// Both conditions are needed: a French device language alone falls back to
			// BESTSELLERS_CANADA when the app does not report support for fr.
			if (ApplicationManager.getInstance().languageSupported("fr") &&
					Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
				country_id = Constants.BESTSELLERS_CANADA_FR;
			} else {
				country_id = Constants.BESTSELLERS_CANADA;
			}
		} else if (Constants.COUNTRY_STRING.equals("AUSTRALIA")) {
			country_id = Constants.BESTSELLERS_VIC_AUS;
		}
		
		// Unlike the other catalog reads, the library id is not part of this URL; only the list id
		// and the optional paging are.
		String bclUrl = MessageFormat.format(Constants.GET_BESTSELLERS_URL, API_URL, country_id);
		bclUrl += getPageTemplate(pageSize, page);
		LogUtils.d("get bestsellers " + bclUrl);
		BestsellersHandler bclhandler = new BestsellersHandler();
		networkManager.parseXmlStream(cacheIfPossible, bclUrl, bclhandler);
		return bclhandler.getBCList();
	}	
	
	public BCList<Bib> search(String keyword, int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		// The keyword is HTML-encoded before substitution; a null filter list is allowed because
		// getFilterTemplate turns it into an empty suffix.
		String encodeKeyword = StringUtils.htmlEncode(keyword);
		String url = MessageFormat.format(Constants.SEARCH_URL, API_URL, Constants.LIBRARY_ID, encodeKeyword);
		url += getPageTemplate(pageSize, page);		
		url += getFilterTemplate(filters);
		LogUtils.d("search " + url);
		SearchHandler handler = new SearchHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	public BCList<Bib> searchEbookOnly(int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		// The query is the fixed string shown, sent through the ebook-specific search template, so
		// the caller supplies only paging and filters.
		String encodeKeyword = StringUtils.htmlEncode("fc:(EBOOK OR AB)");
		String url = MessageFormat.format(Constants.SEARCH_URL_EBOOKS, API_URL, Constants.LIBRARY_ID, encodeKeyword);
		url += getPageTemplate(pageSize, page);		
		url += getFilterTemplate(filters);
		LogUtils.d("search " + url);
		SearchHandler handler = new SearchHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}	
	
	public BCList<Bib> searchEResources(String keyword, int page, int pageSize) throws Exception {
		String encodeKeyword = StringUtils.htmlEncode(keyword);
		// Uses the general search template but appends a fixed EBOOK format filter after paging,
		// and takes no caller filters.
		String url = MessageFormat.format(Constants.SEARCH_URL, API_URL, Constants.LIBRARY_ID, encodeKeyword);
		url += getPageTemplate(pageSize, page);	
		url += "/ApplyFilter/Bib.FORMAT/EBOOK";
		LogUtils.d("search " + url);
		SearchHandler handler = new SearchHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBCList();
	}
	
	
	// ====================================================================
	//                                 BRANCHES
	// ====================================================================
	
	public List<BCBranchInfo> getBranches() throws Exception {
		// Reads the URL from the app's string resources instead of API_URL, so this list is
		// fetched from wherever that resource points rather than from the service root.
		BranchesHandler handler = new BranchesHandler();
		String branches_url = ApplicationManager.getInstance().getContext().getResources().getString(R.string.branches_url);
		LogUtils.d("get branches " + branches_url);
		networkManager.parseXmlStream(cacheIfPossible, branches_url, handler);
		return handler.getBranches();
	}	
	
	public List<BCBranchInfo> getLibraryBranches() throws Exception {
		// Branches come from the service for the configured library and are parsed by
		// LibraryBranchesHandler rather than the BranchesHandler used by getBranches.
		String url = MessageFormat.format(Constants.GET_BRANCHES_URL, API_URL, Constants.LIBRARY_ID);
		LogUtils.d("get library branches " + url);
		LibraryBranchesHandler handler = new LibraryBranchesHandler();
		networkManager.parseXmlStream(cacheIfPossible, url, handler);
		return handler.getBranches();
	}	
	
	// ====================================================================
	//                             LOGIN
	// ====================================================================

	public BCObject login(String username, String password) throws Exception {
		// Both credentials are encoded before they go into the URL, and the log line omits the
		// URL, so the encoded password is not written to the log.
		String encodeUsername = StringUtils.encode(username);
		String encodePassword = StringUtils.encode(password);
		String url = MessageFormat.format(Constants.LOGIN_URL, API_URL, Constants.LIBRARY_ID, encodeUsername, encodePassword);
		LogUtils.d("login");
		LoginHandler handler = new LoginHandler();
		networkManager.parseXmlStream(false, url, handler);
		BCObject obj = null;
		// An exception parsed from the response takes precedence over a login object; if neither
		// was found the method returns null, so callers must check for null and for the exception
		// type before using the result as a login.
		if (handler.getException() != null) {
			obj = handler.getException();
		} else if (handler.getLogin() != null) {
			obj = handler.getLogin();
		}
		return obj;
	}
	
	// ====================================================================
	//                             PATRON INFO
	// ====================================================================

	public int getCheckedOutCount(String sessionId, ItemStatus status) throws Exception {
		// The status enum is written into the URL through its toString.
		String url = MessageFormat.format(Constants.GET_CHECKED_OUT_COUNT_URL, API_URL, sessionId, status);
		LogUtils.d("get checked out count " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("CheckedOutCount");
		networkManager.parseXmlStream(false, url, handler);
		
		// -1 marks a missing or non-numeric CheckedOutCount: Integer.parseInt throws for null or
		// empty text and the error is only logged, e.g. "3" gives 3 and "" gives -1.
		int count = -1;
		try {
			count = Integer.parseInt(handler.getValue());
		} catch (Exception e) {
			LogUtils.d("getCheckedOutCount", e);
		}
		return count;
	}
	
	
	public double getFinesTotalAmount(String sessionId) throws Exception {
		String template = Constants.GET_TOTAL_FINES_AMOUNT_URL;
		// The ccl library uses its own fines template, and the element read switches with it, to
		// FinesTotalAccruedAmount instead of FinesTotalAmount.
		if (Constants.LIBRARY_ID.equals("ccl")) {
			template = Constants.GET_TOTAL_FINES_AMOUNT_CCL_URL;
		}

		String url = MessageFormat.format(template, API_URL, sessionId);
		LogUtils.d("get fines total amount " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("FinesTotalAmount");
		// The tag is set after the default, so for the ccl template the accrued tag replaces it
		// before parsing starts.
		if (template.equals(Constants.GET_TOTAL_FINES_AMOUNT_CCL_URL)) {
			handler.setValueTag("FinesTotalAccruedAmount");
		}
		networkManager.parseXmlStream(false, url, handler);
		// -1 stands for an unreadable amount; e.g. "12.50" parses to 12.5, while null or
		// non-numeric text makes Double.parseDouble throw, which is caught and logged, leaving -1.
		double count = -1;
		try {
			count = Double.parseDouble(handler.getValue());
		} catch (Exception e) {
			LogUtils.d("getFinesTotalAmount", e);
		}
		return count;
	}	
		
	public BCList<BCHold> getHolds(String sessionId, boolean active, int page, int pageSize) throws Exception {
		// active is sent as true or false; paging is appended only when both values are given.
		String url = MessageFormat.format(Constants.GET_HOLDS_URL, API_URL, sessionId, active);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get holds " + url);
		HoldsHandler handler = new HoldsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}

	/**
	 * Returns the BcId text from the response as is; the caller decides what a null or empty value
	 * means.
	 */
	public String isAlreadyItemHolded(String sessionId, String BcId) throws Exception {
		String url = MessageFormat.format(Constants.IS_HOLDED_ITEM, API_URL, sessionId, BcId);
		LogUtils.d("Is item holded url " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("BcId");
		networkManager.parseXmlStream(false, url, handler);
		return handler.getValue();
	}

	/**
	 * The returned BCException is whatever the handler parsed from the reply; this method does not
	 * inspect it, so the caller decides whether it signals success or failure.
	 */
	public BCException placeHold(String sessionId, String bibId, String branchId) throws Exception {
		String url = MessageFormat.format(Constants.PLACE_HOLD_URL, API_URL, sessionId, bibId, branchId);
		LogUtils.d("place hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}
	
	
	/**
	 * status is written into the URL through its toString; the reply is handled as in placeHold.
	 */
	public BCException addToShelf(String sessionId, String bibId, UserContentStatus status) throws Exception {
		String url = MessageFormat.format(Constants.ADD_TO_SHELF_URL, API_URL, sessionId, bibId, status);
		LogUtils.d("add to shelf " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}

	/**
	 * Item availability is requested with the cache flag false even though no session is involved.
	 */
	public List<BCLibraryItem> getItems(String bibId) throws Exception {
		String url = MessageFormat.format(Constants.GET_ITEMS_URL, API_URL, Constants.LIBRARY_ID, bibId);
		LogUtils.d("items " + url);
		ItemsHandler handler = new ItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getItems();
	}
	
	/**
	 * active is sent as true or false alongside the bib id; the reply is returned as the parsed
	 * BCException.
	 */
	public BCException cancelHold(String sessionId, boolean active, String bibId) throws Exception {
		String url = MessageFormat.format(Constants.CANCEL_HOLD_URL, API_URL, sessionId, active, bibId);
		LogUtils.d("cancel hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}

	/**
	 * True only when the reply yields an exception whose type is SESSION_INVALID; no exception, or
	 * any other type, counts as a valid session and gives false.
	 */
	public boolean sessionInvalid(String sessionId) throws Exception {
		String url = MessageFormat.format(Constants.VALIDATE_SESSION_URL, API_URL, sessionId);
		LogUtils.d("validate session " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		BCException exception = handler.getBCObject();
		return exception != null && exception.getType() == BCException.SESSION_INVALID;
	}	
	
	
	public BCException suspendHold(String sessionId, boolean active, String holdId, Date startDate, Date endDate) throws Exception {
		// Dates are formatted as year-month-day with the US locale, so the digits do not depend on
		// the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String start = "", end = "";
		// A missing start means now; a missing end means one month after the start, e.g. a start
		// on the 10th gives an end on the 10th of the next month, and Calendar clamps day 31 to
		// the last day of a shorter month.
		if (startDate == null) {
			startDate = new Date();
		}
		if (endDate == null) {
			Calendar calendar = Calendar.getInstance();
			if (startDate != null)
				calendar.setTime(startDate);
			calendar.add(Calendar.MONTH, 1);
			endDate = calendar.getTime();
		}
		if (startDate != null)
			start = formatter.format(startDate);
		if (endDate != null)
			end = formatter.format(endDate);

		// The hold is identified by holdId here, not by a bib id as in cancelHold.
		String url = MessageFormat.format(Constants.SUSPEND_END_HOLD_URL, API_URL, sessionId, active, holdId, start, end);
		LogUtils.d("suspend hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}	
	
	
	/**
	 * Same request shape as suspendHold, without any dates.
	 */
	public BCException activateHold(String sessionId, boolean active, String holdId) throws Exception {
		String url = MessageFormat.format(Constants.ACTIVATE_HOLD_URL, API_URL, sessionId, active, holdId);
		LogUtils.d("activate hold " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}		
	
	
	/**
	 * Paged, session-bound and uncached; -1 for both paging values omits the suffix.
	 */
	public BCList<BCReturnedItem> getReturnedItems(String sessionId, int page, int pageSize) throws Exception {
		String url = MessageFormat.format(Constants.GET_RETURNED_ITEMS_URL, API_URL, sessionId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get returned items " + url);
		ReturnedItemsHandler handler = new ReturnedItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}	
	
	
	/**
	 * Same paging rules as the returned items list, parsed by FinesHandler.
	 */
	public BCList<BCFine> getFines(String sessionId, int page, int pageSize) throws Exception {
		String url = MessageFormat.format(Constants.GET_FINES_URL, API_URL, sessionId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get fines " + url);
		FinesHandler handler = new FinesHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}	
	
	
	/**
	 * Same paging rules, parsed by CheckedOutItemsHandler.
	 */
	public BCList<BCCheckedOutItem> getCheckedOutItems(String sessionId, int page, int pageSize) throws Exception {
		String url = MessageFormat.format(Constants.GET_CHECKED_OUT_ITEMS_URL, API_URL, sessionId);
		url += getPageTemplate(pageSize, page);
		LogUtils.d("get checked out items " + url);
		CheckedOutItemsHandler handler = new CheckedOutItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}

	
	/**
	 * Renews by item id rather than bib id; the result is the BCException parsed from the reply.
	 */
	public BCException renewItem(String sessionId, String itemId) throws Exception {
		String url = MessageFormat.format(Constants.RENEW_ITEM_URL, API_URL, sessionId, itemId);
		LogUtils.d("renew item " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}
	
	public BCObject forgotPassword(String username) throws Exception {
		// The username is encoded before substitution, and BCLibraryHandler parses the reply; as
		// in login, an exception takes precedence, and the result is null when neither object is
		// present.
		String url = MessageFormat.format(Constants.FORGOT_PASSWORD_URL, API_URL, Constants.LIBRARY_ID, StringUtils.encode(username));
		LogUtils.d("forgot password " + url);
		BCLibraryHandler handler = new BCLibraryHandler();
		networkManager.parseXmlStream(false, url, handler);
		BCObject obj = null;
		if (handler.getException() != null) {
			obj = handler.getException();
		} else if (handler.getBCObject() != null) {
			obj = handler.getBCObject();
		}
		return obj;
	}
	
	/**
	 * The barcode is returned as raw text.
	 */
	public String getBarcode(String sessionId) throws Exception {
		String url = MessageFormat.format(Constants.GET_BARCODE_URL, API_URL, sessionId);
		LogUtils.d("get barcode " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("Barcode");
		networkManager.parseXmlStream(false, url, handler);
		return handler.getValue();
	}
	
	/**
	 * Unlike the other session calls, this one also appends refine filters, after the paging
	 * suffix; it does not log its URL.
	 */
	public BCList<BCShelfItem> getShelfItems(String sessionId, UserContentStatus status, int page, int pageSize, List<RefineManager.RefineFilter> filters) throws Exception {
		String url = MessageFormat.format(Constants.GET_SHELVES_ITEMS, API_URL, sessionId, status);
		url += getPageTemplate(pageSize, page);
		url += getFilterTemplate(filters);
		ShelfItemsHandler handler = new ShelfItemsHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCList();
	}
	
	public BCException setBibRating(String sessionId, String bibId, int rating) throws Exception {
		// rating is an int, so MessageFormat writes it in the default locale's number format.
		String url = MessageFormat.format(Constants.SET_RATING_URL, API_URL, sessionId, bibId, rating);
		LogUtils.d("set bib rating " + url);
		
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}
	

	public int getBibRating(String sessionId, String bibId) throws Exception {
		String url = MessageFormat.format(Constants.GET_RATING_URL, API_URL, sessionId, bibId);
		LogUtils.d("get bib rating " + url);
		ValueHandler handler = new ValueHandler();
		handler.setValueTag("Rating");
		networkManager.parseXmlStream(false, url, handler);
		// -1 means no readable rating; e.g. "4" gives 4, while a missing Rating element makes
		// parseInt throw, which is caught and logged, leaving -1.
		int rating = -1;
		try {
			rating = Integer.parseInt(handler.getValue());
		} catch (Exception e) {
			LogUtils.d("parsing bib rating", e);
		}
		return rating;
	}	
	
	
	// ====================================================================
	//                                 MISC
	// ====================================================================
	
	public ClientInfo getClientInfo(String versionName) throws Exception {
		// versionName is substituted as given, without the encoding the login and search inputs
		// get.
		String url = MessageFormat.format(Constants.GET_CLIENT_INFO, API_URL, versionName);
		LogUtils.d("get client info " + url);
		ClientInfoHandler handler = new ClientInfoHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getClientInfo();
	}

	
	public BCException moveToShelf(String sessionId, String bibId, UserContentStatus status) throws Exception {
		// Same shape as addToShelf but uses the MOVE_TO_SHELF template.
		String url = MessageFormat.format(Constants.MOVE_TO_SHELF, API_URL, sessionId, bibId, status);
		LogUtils.d("move to shelf " + url);
		BCExceptionHandler handler = new BCExceptionHandler();
		networkManager.parseXmlStream(false, url, handler);
		return handler.getBCObject();
	}
	
	
	/**
	 * The handler's Boolean is logged and then returned unchanged, as a boxed value.
	 */
	public Boolean getRecentlyReturned(String sessionId) throws Exception {
		String url = MessageFormat.format(Constants.GET_RECENTLY_RETUNED, API_URL, sessionId);
		LogUtils.d("get recently returned " + url);
		BCRecentlyReturnedHandler handler = new BCRecentlyReturnedHandler();
		networkManager.parseXmlStream(false, url, handler);
		LogUtils.d("show recently returned: " + handler.getRecentlyReturned());
		return handler.getRecentlyReturned();
	}	
	// ====================================================================
	//                             UTIL
	// ====================================================================

	private String getPageTemplate(int pageSize, int page) {
		// Paging is appended only when both values are set; -1 in either one omits it, e.g.
		// pageSize 20 with page -1 gives "". PAGE_TEMPLATE receives pageSize as {0} and page as
		// {1}, the reverse of the public methods, which take page first.
		String str = "";
		if (pageSize != -1 && page != -1) {
			str = MessageFormat.format(Constants.PAGE_TEMPLATE, pageSize, page);
		}
		return str;
	}
	
	private String getFilterTemplate(List<RefineManager.RefineFilter> filters) throws Exception {
		// Each filter becomes one FILTER_TEMPLATE segment in list order, with its value
		// HTML-encoded; a null or empty list yields an empty string, so callers may pass either.
		StringBuilder filter = new StringBuilder();
		if (filters != null) {
			for (RefineManager.RefineFilter refineFilter : filters) {
				filter.append(MessageFormat.format(Constants.FILTER_TEMPLATE, refineFilter.fieldId, StringUtils.htmlEncode(refineFilter.filterValue)));
			}
		}
		return filter.toString();
	}

}
