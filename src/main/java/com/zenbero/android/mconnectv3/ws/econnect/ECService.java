/*
 * Client for the eConnect SOAP service used by this Android app: login and configuration, job
 * creation, job lists and job updates, ad hoc messages, runners, rooms, minibar, language
 * resources and media. Each public method builds a ksoap2 request tree and sends it through the
 * inherited callWebService. It then walks the reply by child position or by property name into
 * model objects, and returns null, false or an empty result when the reply is missing or has
 * another shape. One lazily created instance is shared, and getInstance sets its timeouts from the
 * static TIMEOUT, which getCompositeLogin updates. Many methods return canned data when
 * McConstants.OFFLINE_MODE is set, and several read or fill the session, the preferences and a
 * local database cache.
 */
package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import android.util.Log;
import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.Guest;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.CommonConfigurationsDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetCommonConfigurationsResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetStatusColorResponse;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.DatabaseHelper;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.util.CoderSHA;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LoginResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LogoutResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.PMCondition;
import com.google.gson.Gson;
import java.io.StringReader;
import java.util.ArrayList;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import com.zenbero.android.mconnectv3.common.McEnums.JobStatus;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.dao.entity.Department;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerGroupResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetGroupRunnerListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Group;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchMyJobResponse;
import java.util.HashMap;
import java.util.Map;
import com.zenbero.android.mconnectv3.dao.entity.Floor;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFloorsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetLocationsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.InterDepartmentRequestResponse;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import com.zenbero.android.mconnectv3.manager.model.PostUpdateEngineeringJobDetailsRequestJobDetails;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.TopServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEquipmentsResponse;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.CreateIndividualMsgResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringChecklistDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetNotificationStatusResponse;
import java.io.File;
import android.util.Xml;
import android.webkit.URLUtil;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.manager.model.MinibarItem;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Template;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.AckAdHocResponse;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import javax.net.ssl.HttpsURLConnection;
import org.xmlpull.v1.XmlPullParser;
import com.zenbero.android.mconnectv3.manager.model.FavouriteLink;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindRoomGuestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetNotifyInfoResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFavouriteLinkResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetCheckLoginResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEngineeringChecklistResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEngineeringRunnersResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetFreeRunnersResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetPendingNotificationResponse;
import com.zenbero.android.mconnectv3.common.util.SoapConverter;
import com.zenbero.android.mconnectv3.manager.model.EquipmentModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.EngineeringRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindGroupLocationResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindItemNameResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindLocationResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestInfoResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetEquipmentResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringRunnersDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetUpdateJobStatusResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.UpdateableJobModel;
import com.zenbero.android.mconnectv3.common.XMLParser;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;
import com.zenbero.android.mconnectv3.manager.model.LanguageDetail;
import com.zenbero.android.mconnectv3.manager.model.LanguageResource;
import com.zenbero.android.mconnectv3.manager.model.ServiceCodeModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetMinbarItemsResponse;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import java.util.Collection;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetAppUpdateResponse;
import com.j256.ormlite.stmt.Where;
import java.sql.SQLException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web Service class for eConnect
 *
 * Every SOAP call here uses NAMESPACE. The SOAP action is the namespace followed by the method
 * name, and the expected response element is the method name plus "Response".
 *
 * SOAP client for the eConnect namespace. TIMEOUT is shared across all uses, set to 15 by demo
 * login and to the server value by online login.
 *
 * Client for the eConnect SOAP service. When McConstants.OFFLINE_MODE is set, each public method
 * returns canned data and makes no call. Otherwise a null result from callWebService becomes a
 * null return, except in searchJobs.
 *
 * Calls the eConnect SOAP service for locations, job requests and job lists, and returns canned
 * data without any network call when McConstants.OFFLINE_MODE is set.
 *
 * SOAP client for the eConnect service. In OFFLINE_MODE every call returns a fixed value without
 * touching the network. Calls that update data report success only when the server answers with
 * ReturnCode "0".
 */
// CHECKSTYLE:OFF
public class ECService extends WebServiceBase {
	private static final String TAG = ECService.class.getSimpleName();
	
	/**
	 * Shared instance, created on the first call to either getInstance overload. Both overloads
	 * hand out and reconfigure this same object, so timeouts set by one caller stay in force for
	 * every later caller until the next getInstance call replaces them.
	 */
	private static ECService instance;
    /**
     * Timeout in seconds. It stays null until the first getInstance() call loads it from
     * preferences, and from then on preferences are not read again. getCompositeLogin overwrites
     * it with 15 for the demo account, or with the server's mCONNECT_WS_API_TIMEOUT when that
     * value is above 5.
     */
    private static Integer TIMEOUT = null;// seconds, read from prefs
	private int PageIndex;
	private int intPageSize;
	/**
	 * Holds the list last given to or produced by searchServiceItem. Online results are appended
	 * to the caller's own list object, so the caller sees the additions without using the return
	 * value.
	 */
	private List<ServiceItemViewModel> vListItems = null;
    

    /**
     * Format: 2010-08-27T00:00:00
	 * Shared formatter for the SearchDate sent by searchJobs, used under its own lock. It writes a
	 * literal T and no zone suffix. Locale.US keeps the digits ASCII whatever the device locale.
	 */
	private static final SimpleDateFormat jobdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    
    /**
     * Format: 26/07/2011
     */
    private static final SimpleDateFormat adhocSd = new SimpleDateFormat("dd/MM/yyyy");
    
    
    /**
     * Most methods below write this namespace as a string literal instead of using the constant,
     * and some declare a local copy with the same name. Changing the namespace therefore means
     * changing every literal as well.
     */
    private static final String NAMESPACE = "http://eConnect/";
	
    private static final String CREATE_JOBREQUEST = "createJobRequest";
    private static final String CREATE_JOBREQUEST2 = "createJobRequest2";
    private static final String GET_JOB_Q_SERVICE_CODES = "GetJobQServiceCodes";
    
    
    
	private static final String GET_PENDING_NOTIFICATIONS = "GetPendingNotifications";
    private static final String GET_MY_JOB_SUMMARY = "GetMyJobSummary";
    

    
    
    private static final String CREATE_AD_HOC = "createAdHoc";
    private static final String CLOSE_JOBS = "closeJobs";
    private static final String CLOSE_JOBS2 = "closeJobs2";
    private static final String CLOSE_ENGINEERING_JOBS = "closeEngineeringJobs";
    private static final String ACK_AD_HOC = "AckAdHoc";
    private static final String ACK_JOBS = "ackJobs";
    private static final String GET_ACK_ENGINEERING_JOBS = "ackEngineeringJobs";
    private static final String GET_TOP_SERVICE_ITEM = "getTopServiceItem";
    private static final String GET_AC_HOC_LIST = "getAcHocList";
    private static final String GET_FREE_RUNNERS = "GetFreeRunners";
	private static final String GET_JOBS = "GetJobs";
    private static final String GET_ENGINEERING_RUNNER = "GetEngineeringRunners";
	private static final String GET_JOB_Q_SERVICE_ITEMS_REQUEST = "GetJobQServiceItemsRequest";
	private static final String GET_JOB_QSERVICE_ITEMS = "GetJobQServiceItems";
    private static final String GET_LOCATION_LISTING_REQUEST="GetLocationCodeRequest";
    private static final String GET_LOCATION_LISTING="GetLocationCode";
    private static final String GET_ITEM_LISTING_REQUEST="GetJobQEngineeringRequestRequest";
    private static final String GET_ITEM_LISTING="GetJobQEngineeringRequest";
    private static final String GET_ITEM_NAME_LISTING_REQUEST="GetJobQEngineeringRequestServiceItemsRequest";
    private static final String GET_ITEM_NAME_LISTING="GetJobQEngineeringRequestServiceItems";
    
    private static final String GET_GUEST_LISTING_REQUEST="GetGuestListingRequest";
    private static final String GET_GUEST_LISTING="GetGuestListing";
	
    private static final String GET_UPDATE_JOB_STATUS = "GetUpdateJobStatus";
    private static final String UPDATE_JOB_REMARK = "updateJobRemark";
    private static final String UPDATE_ENGINEERING_JOB_REMARK = "updateEngineeringJobRemark";
    
    
    private static final String POST_UPDATE_JOBDETAILS = "PostUpdateJobDetails";
    private static final String POST_UPDATE_ENGINEERING_JOBDETAILS = "PostUpdateEngineeringJobDetails";
    
    /**
     *  Log Out
     */
    private static final String GET_LOGOUT = "getLogout";
    private static final String GET_LOGOUT_RESPONSE = "getLogoutResponse";
    
    /**
     *  Version
     */
    private static final String GET_WS_VERSION = "GetWSVersion";
    

    private static final String UPDATE_TOKEN = "updateToken";
    



    
  
 
    
    private static final String GET_GROUP_LOCATION_LISTING_REQUEST="GetLocationGroupRequest";
    private static final String GET_GROUP_LOCATION_LISTING="GetLocationGroup";
    

    private static final String GET_AD_HOC_USER_LIST = "getAdHocUserList";
	private static final String GET_AD_HOC_GROUP_LIST = "getAdHocGroupList";
	
    private static final String GET_DEPARTMENT_LIST = "getDepartmentList";
    private static final String GET_LOCATION_LIST = "getLocationList";
    private static final String GET_MESSAGE_TEMPLATES = "getMessageTemplates";
    
    private static final String GET_CHECK_LOGIN = "GetStillLoggedIn";
    private static final String GET_STATUS_COLOR = "getStatusColor";
    private static final String GET_BADGE = "GetBadge";
    
    
    private static final String GET_COMMON_CONF = "GetCommonConfigurations";
    private static final String GET_FAVOURITE_LINK = "getFavouriteLink";
    
    private static final String GET_ROOMS_LISTING = "GetRoomsListing";
    private static final String GET_ROOM_STATUS = "GetRoomStatus";
    private static final String UPDATE_ROOM_STATUS = "UpdateRoomStatus";
    
    private static final String GET_MINIBAR_CONFIGURATION_ITEMS = "GetMinibarConfigurationItems";
    private static final String POST_MINIBAR = "PostMinibar";
    
    private static final String GET_PANIC_BUTTON_CONFIG = "GetPanicButtonConfig";
    private static final String POST_PANIC_BUTTON_ALERT = "PostPanicButtonAlert";
    
    private static final String GET_SUPPORT_EMAIL_ADDRESSES = "GetSupportEmailAddresses";
    
    
    
    private static final String GET_JOB_Q_REQUEST_HISTORY = "GetJobQRequestHistory";
    private static final String GET_ENGINEERING_CHECKLIST = "GetEngineeringChecklist";
    private static final String UPDATE_CHECKLIST = "UpdateChecklist";
    private static final String UPDATE_ENGINEERING_JOB = "UpdateJob";
    private static final String UPDATE_ACCEPT_JOB = "UpdateAcceptJob";
    private static final String UPDATE_INSPECTED_JOB = "UpdateInspectedJob";
    private static final String UPDATE_REASSIGN_RUNNER = "UpdateReAssignRunner";
    private static final String UPDATE_REASSIGN_FAILED_INSPECTIONJOB = "UpdateReAssignFailedInspectionJob";
    private static final String CREATE_ENGINEERING_REQUEST = "ValidateCreateJobRequest";
    private static final String GET_EQUIPMENTS = "GetEquipments";
    private static final String GET_EQUIPMENT_DETAIL = "GetEquipmentDetail";
    private static final String GET_ADHOCLISTS = "GetAdhocLists";
    private static final String GET_ADHOC_DETAIL = "GetAdhocDetail";
    
    private static final String GET_MEDIA_LIBRARY_CONFIG = "GetMediaLibraryConfig";
    private static final String POST_MEDIA_LIBRARY_CONTENT_REQUEST = "PostMediaLibraryContentRequest";
    private static final String GET_MEDIA_LIBRARY_CONTENT_REQUEST = "GetMediaLibraryContentRequest";
    private static final String GET_ESIGNATURE_CONTENT_REQUEST = "GeteSignatureRequest";
    
    /**
     * Canned guests for offline room search. getOfflineGuests(String) builds the list on first use
     * and keeps it in this static field for the life of the process, so later calls only filter
     * it.
     */
    private static List<Guest> guests = null;




	/**
	 * Returns the shared client with its UI flag on and timeouts taken from TIMEOUT. Only the
	 * first call, while TIMEOUT is still null, reads the timeout from preferences. A later change
	 * to the preference therefore takes effect only when login also assigns TIMEOUT.
	 */
	public static ECService getInstance() {
		if( null == instance ) {
			instance = new ECService();
		}
		instance.setEnableUI(true);
		// The timeout is read once from the preferences
		if (TIMEOUT == null) {
			TIMEOUT = PrefsUtil.getTimeout(McApplication.application);
		}
		instance.setConnectTimeout(TIMEOUT.intValue() * 1000);
		// The read timeout is ten seconds longer than the connect timeout. With TIMEOUT at 20 this
		// gives 20000 ms to connect and 30000 ms to read; with the demo value 15 it gives 15000
		// and 25000.
		instance.setReadTimeout((TIMEOUT.intValue()+10) * 1000);
		return instance;
	}
	
    /**
     * Takes both timeouts in milliseconds, not seconds, and leaves TIMEOUT alone. The next plain
     * getInstance() call on the same shared object replaces these values with the TIMEOUT-based
     * ones, so callers that need custom timeouts must call this overload right before their
     * request.
     */
    public static ECService getInstance(int contimeout, int readtimeout) {
		if (null == instance) {
			instance = new ECService();
		}
		instance.setEnableUI(true);
		instance.setConnectTimeout(contimeout);
		instance.setReadTimeout(readtimeout);
		return instance;
	}
	
	/**
	 * Private so that objects come only from the getInstance factories.
	 */
	private ECService() {
	}
	

	/**
	 * Descends two levels by first child. From the reply element it takes the first child, the
	 * ...Result element, and then that element's first child, which callers read as the status
	 * block holding ReturnCode. It returns null when either level is empty or its first child is a
	 * primitive value, so every caller must cope with a null status block.
	 */
	private SoapObject getResultSoapObject(SoapObject response) {
		if (response.getPropertyCount() > 0) {
			if (response.getProperty(0) instanceof SoapObject) {
				SoapObject result = (SoapObject) response.getProperty(0);
				if (result.getPropertyCount() > 0) {
					if (result.getProperty(0) instanceof SoapObject) {
						return (SoapObject) result.getProperty(0);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Counts a URL as reachable when a connection opens within 3000 ms. No response status or body
	 * is read, so only the connection itself is tested. Any exception, including a malformed URL
	 * or an unknown scheme, returns false.
	 */
	public static boolean isReachable(String URLName) {
		try {
			java.net.URL url = new URL(URLName);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(3000);
			urlConnection.connect();
			// Only HTTP(S) connections have a disconnect call; connections for other schemes are
			// left as they were opened.
			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
			return true;
		} catch (Exception e) {
			System.out.println("Exception .. " + e.getMessage());
			return false;
		}
	}
    
	
    /**
     * Builds a Date for today in the device's default time zone with the given hour, minute and
     * second. The millisecond field keeps its current value because it is not set. For example,
     * getDate(16, 15, 0) is today at 16:15, which keeps the offline sample jobs current on any
     * day.
     */
    private Date getDate(int hours, int minutes, int secs) {
    	Calendar calendar = Calendar.getInstance(Locale.US);
    	calendar.set(Calendar.HOUR_OF_DAY, hours);
    	calendar.set(Calendar.MINUTE, minutes);
    	calendar.set(Calendar.SECOND, secs);
    	return calendar.getTime();
    }

    /**
     * Gets the status colors and stores them in the session.
     */
    public GetStatusColorResponse getStatusColor(Context context) {
    	// Offline mode returns null and leaves the session's status colour map as it was.
    	if (McConstants.OFFLINE_MODE) return null;
    	
    	GetStatusColorResponse resp = null;
        SoapObject request = new SoapObject(NAMESPACE, GET_STATUS_COLOR);
        SoapObject soapObject = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, NAMESPACE + GET_STATUS_COLOR, NAMESPACE, GET_STATUS_COLOR + "Response");
        if (null != soapObject) {
            if (soapObject.getPropertyCount() > 0) {
                if (soapObject.getProperty(0) instanceof SoapObject) {
                    SoapObject result = (SoapObject) soapObject.getProperty(0);
                    if (result.getPropertyCount() > 0) {
                        if (result.getProperty(0) instanceof SoapObject) {
                            // The result element must contain a child named getStatusColor. Only
                            // then is the reply parsed and its map stored in the session, so any
                            // other reply returns null without touching the session.
                            if (result.hasProperty(GET_STATUS_COLOR)) {
                                resp = new GetStatusColorResponse(result);
                                SessionContext.getInstance().setStatusColorMap(resp.getMap());
                            }
                        }
                    }
            	}
            }
        }
        return resp;
    }
    
    /**
     * Gets the common configurations and stores them in the preferences.
     */
    public GetCommonConfigurationsResponse getCommonConfigurations(Context context) {
    	// Offline mode stores fixed values: both auto-acknowledge flags off, both polling
    	// intervals 0 and minibar type 2. The date formats and the PTT flag keep whatever
    	// preferences already hold.
    	if (McConstants.OFFLINE_MODE) {
    		PrefsUtil.setAutoAckMsg(context, false);
			PrefsUtil.setAutoAckMyJob(context, false);
			PrefsUtil.setJobPullingInterval(context, 0);
			PrefsUtil.setMsgPullingInterval(context, 0);
			PrefsUtil.setMinibarType(context, 2);
			return null;
		}
    	
    	GetCommonConfigurationsResponse response = null;
        SoapObject request = new SoapObject(NAMESPACE, GET_COMMON_CONF);
        // The user id sits inside a nested GetCommonConfigurationsRequest element, not directly on
        // the operation element; the service reads it there.
        SoapObject property = new SoapObject(NAMESPACE, GET_COMMON_CONF+"Request");
        property.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        request.addSoapObject(property);
        SoapObject soapObject = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, NAMESPACE + GET_COMMON_CONF, NAMESPACE, GET_COMMON_CONF + "Response");
        if (null != soapObject) {
            if (soapObject.getPropertyCount() > 0) {
                if (soapObject.getProperty(0) instanceof SoapObject) {
                    SoapObject result = (SoapObject) soapObject.getProperty(0);
                    if (result.getPropertyCount() > 0) {
                        if (result.getProperty(0) instanceof SoapObject) {
                            // Both ResponseStatus and CommonConfigurationsListing must be present.
                            // Otherwise response stays null and no preference is written.
                            if (result.hasProperty("ResponseStatus")
                		&& result.hasProperty("CommonConfigurationsListing")) {
                                
                            	response = new GetCommonConfigurationsResponse(result);
                                String module, value;
                                
                                // Preferences change only when ReturnCode is 0. A non-zero code
                                // still returns the parsed response, so callers can read the code
                                // and message themselves.
                                if (response.getReturnCode() == 0) {
                                	// Each setting starts from a default, and all of them are
                                	// written after the loop. A module that is missing from the
                                	// listing therefore resets its preference: the
                                	// auto-acknowledge flags become false, and the intervals,
                                	// minibar type and PTT flag become 0.
                                	boolean autoAckMsg = false;
									boolean autoAckMyJob = false;
									int jobPullingInterval = 0;
									int msgPullingInterval = 0;
									int minibarType = 0;
									int enablePtt = 0;
									for(CommonConfigurationsDetails details : response.getList()) {
										module = details.getModule();
										value = details.getValue();
										// The short date-time format goes to ConfigContext
										// straight away and is not checked, unlike the two long
										// formats below, which are test-compiled before they reach
										// preferences.
										if("mCONNECT_DATE_TIME_FORMAT".equalsIgnoreCase(module)) ConfigContext.getInstance().setDateFormat(value);
										else if("mCONNECT_ADHOC_MSG_AUTO_ACK".equalsIgnoreCase(module)) {
											// Only the text yes, in any letter case, turns the
											// flag on; Yes and YES work, while true or 1 leave it
											// false.
											if("yes".equalsIgnoreCase(value)) autoAckMsg = true;
										} else if("mCONNECT_JOBQ_AUTO_ACK".equalsIgnoreCase(module)) {
											if("yes".equalsIgnoreCase(value)) autoAckMyJob = true;
										} else if("mCONNECT_NOTIFICATION_PULL_JOBQ_DURATION".equalsIgnoreCase(module)) {
											try {
												// A value such as 60 sets the interval to 60; a
												// non-numeric value such as abc throws
												// NumberFormatException, the catch swallows it and 0
												// is stored.
												jobPullingInterval = Integer.valueOf(value);
											} catch(NumberFormatException e) {}
										} else if("mCONNECT_NOTIFICATION_PULL_AHMSG_DURATION".equalsIgnoreCase(module)) {
											try {
												msgPullingInterval = Integer.valueOf(value);
											} catch(NumberFormatException e) {}
										} else if ("mCONNECT_LONG_DATE_FORMAT".equalsIgnoreCase(module)) {
											if (!McUtils.isNullOrEmpty(value)) {
												// only store a pattern that SimpleDateFormat accepts
												try {
													// Building a SimpleDateFormat throws
													// IllegalArgumentException for a bad pattern, so
													// this line is only a check. The instance is
													// discarded, and an invalid pattern is logged
													// instead of replacing the stored format.
													new SimpleDateFormat(value);
													PrefsUtil.setDateFormat(context, value);
												} catch (Exception e) {
													Log.e(TAG, value, e);
												}
											}
										} else if ("mCONNECT_LONG_DATE_TIME_FORMAT".equalsIgnoreCase(module)) {
											if (!McUtils.isNullOrEmpty(value)) {
												try {
													new SimpleDateFormat(value);
													PrefsUtil.setDateTimeFormat(context, value);
												} catch (Exception e) {
													Log.e(TAG, value, e);
												}
											}
										} else if ("mCONNECT_MINIBAR_POSTING_TYPE".equalsIgnoreCase(module)) {
											try {
												minibarType = Integer.valueOf(value);
											} catch(NumberFormatException e) {}
										} else if ("mCONNECT_ENABLE_PTT".equalsIgnoreCase(module)) {
											try {
												enablePtt = Integer.valueOf(value);
											} catch(NumberFormatException e) {}
										}
									}
									PrefsUtil.setAutoAckMsg(context, autoAckMsg);
									PrefsUtil.setAutoAckMyJob(context, autoAckMyJob);
									PrefsUtil.setJobPullingInterval(context, jobPullingInterval);
									PrefsUtil.setMsgPullingInterval(context, msgPullingInterval);
									PrefsUtil.setMinibarType(context, minibarType);
									// The PTT flag is written here on every successful read, while
									// the offline branch above leaves it untouched.
									PrefsUtil.setEnablePTT(context, enablePtt);
									
								}
                            }
                        }
                    }
            	}
            }
        }
        return response;
    }
    

	/**
	 * Logs in either as the local demo account or against the server. Both paths first clear the
	 * DB helper cache and the database helper. The demo path switches to offline mode and fills
	 * preferences with fixed values. The online path sends one GetCompositeLogin request whose
	 * reply carries the user, the common configuration, module licences, the guest history range
	 * and PM conditions, and stores each as it is parsed. The method returns null only when the
	 * online call gets no reply.
	 */
	public LoginResponse getCompositeLogin(Context context, String uid, String pwd) {
		LoginResponse ret = null;
		DBHelper.clearCache(context);
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		dbHelper.clear();

		String fcs_demo_password = context.getString(R.string.fcs_demo_pwd);
		// The expected demo digest comes from a different string resource in one compiled product,
		// so the demo password check depends on the build.
		if (McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA) {
			fcs_demo_password = context.getString(R.string.per_demo_pwd);
		}
		String secret_key_for_pref = context.getString(R.string.secure_pref_key);

		// The password is not compared as typed. Its HMAC-SHA256, keyed with a resource string,
		// must equal the stored resource digest, and the user name must be exactly demo, with case
		// mattering.
		if ("demo".equals(uid) && fcs_demo_password.equals(CoderSHA.hmacSHA256Digest(pwd, secret_key_for_pref))) {
			// Marks offline mode in preferences so that the rest of the session runs on canned
			// data without the server.
			PrefsUtil.setOfflineMode(context, true);
			ret = new LoginResponse();
			// Fixed demo identity: user id 9999999, organisation and property -1 and an empty
			// session id. ReturnCode 0 makes callers treat it as a successful login.
			ret.setUserId(9999999L);
			ret.setName("demo");
			ret.setOrgId(-1L);
			ret.setPropId(-1L);
			ret.setSessionId("");
			ret.setReturnCode("0");

			// Both the static field and the preference are set, so the next getInstance() uses 15
			// seconds at once without reading preferences: a 15000 ms connect and a 25000 ms read
			// timeout.
			TIMEOUT = 15;
			PrefsUtil.setTimeout(context, 15);
			PrefsUtil.setAutoAckMsg(context, false);
			PrefsUtil.setAutoAckMyJob(context, false);
			PrefsUtil.setDateFormat(context, "yyyy-MM-dd");
			PrefsUtil.setDateTimeFormat(context, "yyyy-MM-dd HH:mm:ss");
			PrefsUtil.setJobPullingInterval(context, 60);
			PrefsUtil.setMsgPullingInterval(context, 120);

			// Builds the demo licence flag by flag. The value left after the last setter call for
			// each flag is the one saved to the session and persisted below.
			ModuleLicense module = new ModuleLicense();
			
			module.setEngineeringRequest(true);
			module.setFavorite(true);
			module.setGuestDetail(true);
			module.setGuestRequest(true);
			module.setNonGuestRequest(true);
			module.setInterDeptRequest(true);
			module.setEngineeringRequest(false);
			module.setJobRequest(true);
			module.setJobSearch(true);
			module.setMyJob(true);
			module.setMinibar(true);
			module.setMyMessage(true);
			module.setSendMessage(true);
			module.setRoomStatus(true);
			
			SessionContext sessionContext = SessionContext.getInstance();
			sessionContext.setModule(module);
			sessionContext.persist(context);

		} else { // online mode

			// Offline mode is cleared before the server is called, so even a failed online login
			// after a demo session leaves the app in online mode.
			PrefsUtil.setOfflineMode(context, false);

			// All login fields, including the plain password, sit on this inner request element,
			// which is then nested in the GetCompositeLogin operation element.
			final SoapObject internalArg = new SoapObject("http://eConnect/", "GetCompositeLoginRequest");

			internalArg.addProperty("UserName", uid);
			internalArg.addProperty("Password", pwd);
			internalArg.addProperty("LanguageCode", McUtils.getECServiceLang());
			internalArg.addProperty("ApplicationVersion", McConstants.APP_VERSION_NAME);
			String deviceIdentifier = McUtils.getDeviceId(context);
			internalArg.addProperty("DeviceIdentifier", deviceIdentifier);
			// GCM sends DeviceType "2", MQTT sends "4" with the device id as token, and FCM sends
			// "7". Any other push type sends no DeviceType.
			if (SmartPush.getConfigPushTypePrefs(context) == SmartPush.PUSH_TYPE_GCM) {
				internalArg.addProperty("DeviceType", "2");
			} else if (SmartPush.getConfigPushTypePrefs(context) == SmartPush.PUSH_TYPE_MQTT) {
				internalArg.addProperty("DeviceType", "4");
				internalArg.addProperty("DeviceToken", deviceIdentifier);
				SmartPush.saveMQTTTopicPrefs(context, deviceIdentifier);
			} else if (SmartPush.getConfigPushTypePrefs(context) == SmartPush.PUSH_TYPE_FCM) {
				internalArg.addProperty("DeviceType", "7");
			}

			final SoapObject request = new SoapObject("http://eConnect/", "GetCompositeLogin");
			request.addSoapObject(internalArg);

			final String action = "http://eConnect/" + "GetCompositeLogin";
			SoapObject response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, action,
					"http://eConnect/", "GetCompositeLoginResponse");

			if (response != null) {
				// The status lives under GetCompositeLoginResult, then ResponseStatus. A missing
				// ReturnCode defaults to -1 and a missing ErrorMsg to empty, so a malformed reply
				// is never read as success.
				SoapObject resultSoapObject = SoapHelper.getInnerSoapObject(response, "GetCompositeLoginResult");
				SoapObject responseStatus = SoapHelper.getInnerSoapObject(resultSoapObject, "ResponseStatus");
				final String returnCode = SoapHelper.getStringProperty(responseStatus, "ReturnCode", "-1");
				final String errMsg = SoapHelper.getStringProperty(responseStatus, "ErrorMsg", "");
				ret = new LoginResponse();
				ret.setErrorMsg(errMsg);
				ret.setReturnCode(returnCode);
				if ("0".equals(returnCode)) {
					SoapObject loginSO = SoapHelper.getInnerSoapObject(resultSoapObject, "LoggedInUser");
					// User fields are copied only when LoggedInUser is present. Without it, ret
					// keeps just the return code and error message, while the configuration,
					// licences and conditions below are still applied.
					if(loginSO != null){
						ret.setUserId(SoapHelper.getLongProperty(loginSO, "UserID", -1L));
						ret.setName(SoapHelper.getStringProperty(loginSO, "UserName", ""));
						ret.setOrgId(-1L);
						ret.setPropId(-1L);
						ret.setSessionId("");
						ret.setReturnCode(returnCode);
						
						ret.setUserTimeZone(SoapHelper.getStringProperty(loginSO, "UserTimeZone", ""));
						ret.setUserType(SoapHelper.getStringProperty(loginSO, "UserType", ""));
						// A missing ReAssignRunner reads as 0, and a missing time zone, user type
						// or department reads as an empty string.
						ret.setReAssignRunner(SoapHelper.getIntegerProperty(loginSO, "ReAssignRunner", 0));
						ret.setUserDepartment(SoapHelper.getStringProperty(loginSO, "UserDepartment", ""));
					}
					
					SoapObject commonConfigurationsSO = SoapHelper.getInnerSoapObject(resultSoapObject, "CommonConfigurationsListing");
					// The listing is applied only when it has children. A missing or empty listing
					// leaves every preference written by an earlier login untouched, timeout
					// included.
					if(commonConfigurationsSO != null && commonConfigurationsSO.getPropertyCount()>0) {
						// As in getCommonConfigurations, each of these values starts from a
						// default that is written back after the loop when its module does not
						// appear.
						boolean auto_ack_msg = false;
						boolean auto_ack_myjob = false;
						int jobPullingInterval = 0;
						int msgPullingInterval = 0;
						int minibar_type = 0;
						int mEngineering = 0;
						int ptt = 0;
						int engineering_req = 0;
						int guest_req = 0;
						int non_guest_req = 0;
						int allDepart = 0;				
						int mConnectQrCloseGuestJob = 0;
						int mConnectQrCloseNonguestJob = 0;
						int mConnectQrCloseInterJob = 0;
						int mConnectQrClosePmJob = 0;
						
						// timeout starts at 15 and is stored only when above 5, so a missing or
						// unparseable server value stores 15.
						int timeout = 15;
						for (int i = 0; i < commonConfigurationsSO.getPropertyCount(); i++) {
							String propertyName = SoapHelper.getPropertyName(commonConfigurationsSO, i);
							// Only children named CommonConfigurationsDetails are read, and each
							// holds one Module and Value pair. The tests below are separate if
							// statements rather than an else-if chain, so every entry is checked
							// against every module name.
							if ("CommonConfigurationsDetails".equalsIgnoreCase(propertyName)) {
								
								SoapObject commonConfigurationsDetailsSO = (SoapObject)commonConfigurationsSO.getProperty(i);
								
								String module = SoapHelper.getStringProperty(commonConfigurationsDetailsSO, "Module", "");
								String value = SoapHelper.getStringProperty(commonConfigurationsDetailsSO, "Value", "");
								
								if ("mCONNECT_ADHOC_MSG_AUTO_ACK".equalsIgnoreCase(module)) {
									auto_ack_msg = McUtils.equalStr(false, value, "YES");
								}
								if ("mCONNECT_ENABLE_SEARCH_ALL_DEPARTMENT_JOB".equalsIgnoreCase(module)) {
									allDepart = McUtils.parseInt(value);
								}
								
								if ("mCONNECT_QR_CODE_CLOSE_GUEST_JOB".equalsIgnoreCase(module)) {
									mConnectQrCloseGuestJob = McUtils.parseInt(value);
								}
								if ("mCONNECT_QR_CODE_CLOSE_NONGUEST_JOB".equalsIgnoreCase(module)) {
									mConnectQrCloseNonguestJob = McUtils.parseInt(value);
								}
								if ("mCONNECT_QR_CODE_CLOSE_INTERDEPARTMENT_JOB".equalsIgnoreCase(module)) {
									mConnectQrCloseInterJob = McUtils.parseInt(value);
								}
								if ("mCONNECT_QR_CODE_CLOSE_PM_JOB".equalsIgnoreCase(module)) {
									mConnectQrClosePmJob = McUtils.parseInt(value);
								}
								if ("mCONNECT_JOBQ_AUTO_ACK".equalsIgnoreCase(module)) {
									auto_ack_myjob = McUtils.equalStr(false, value, "YES");
								}
								if ("mCONNECT_NOTIFICATION_PULL_JOBQ_DURATION".equalsIgnoreCase(module)) {
									try {
										jobPullingInterval = Integer.parseInt(value);
									} catch (Exception ex) { // do nothing, keeping
																// the default
																// value
									}
								}
								if ("mCONNECT_NOTIFICATION_PULL_AHMSG_DURATION".equalsIgnoreCase(module)) {
									try {
										msgPullingInterval = Integer.parseInt(value);
									} catch (Exception ex) { // do nothing, keeping
																// the default value
									}
								}
								if ("mCONNECT_WS_API_TIMEOUT".equalsIgnoreCase(module)) {
									try {
										timeout = Integer.parseInt(value);
									} catch (Exception ex) { // do nothing
									}
								}

								// The short formats get the same test-compile as the long ones: an
								// invalid pattern is logged and the stored pattern is kept.
								if ("mCONNECT_SHORT_DATE_FORMAT".equalsIgnoreCase(module)) {
									if (!McUtils.isNullOrEmpty(value)) {
										try {
											new SimpleDateFormat(value);
											PrefsUtil.setShortDateFormat(context, value);
										} catch (Exception ex) {
											Log.e(TAG, value, ex);
										}
									}
								}
								if ("mCONNECT_SHORT_DATE_TIME_FORMAT".equalsIgnoreCase(module)) {
									if (!McUtils.isNullOrEmpty(value)) {
										try {
											new SimpleDateFormat(value);
											PrefsUtil.setShortDateTimeFormat(context, value);
										} catch (Exception ex) {
											Log.e(TAG, value, ex);
										}
									}
								}
								if ("mCONNECT_LONG_DATE_FORMAT".equalsIgnoreCase(module)) {
									if (!McUtils.isNullOrEmpty(value)) {
										try {
											new SimpleDateFormat(value);
											PrefsUtil.setDateFormat(context, value);
										} catch (Exception ex) {
											Log.e(TAG, value, ex);
										}
									}
								}
								if ("mCONNECT_LONG_DATE_TIME_FORMAT".equalsIgnoreCase(module)) {
									if (!McUtils.isNullOrEmpty(value)) {
										try {
											new SimpleDateFormat(value);
											PrefsUtil.setDateTimeFormat(context, value);
										} catch (Exception ex) {
											Log.e(TAG, value, ex);
										}
									}
								}
								if ("mCONNECT_MINIBAR_POSTING_TYPE".equalsIgnoreCase(module)) {
									try {
										minibar_type = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
								}
								if ("mCONNECT_ENABLE_PTT".equalsIgnoreCase(module)) {
									try {
										ptt = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
								}
								if ("mCONNECT_ENABLE_ENGINEERINGREQUEST".equalsIgnoreCase(module)) {
									try {
										engineering_req = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
								}
								if ("mCONNECT_ENABLE_GUEST_REQUEST".equalsIgnoreCase(module)) {
									try {
										guest_req = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
								}
								if ("mCONNECT_ENABLE_NONGUEST_REQUEST".equalsIgnoreCase(module)) {
									try {
										non_guest_req = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
								}
								if ("mCONNECT_ENABLE_MENGINEERING".equalsIgnoreCase(module)) {
									try {
										mEngineering = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
								}

								// The QR code flags are written as soon as their module is seen. A
								// QR module absent from this login therefore keeps its value from
								// the previous login, unlike the deferred values above, which
								// reset to defaults.
								if ("mCONNECT_QR_CODE_LOGIN".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeLogin(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_LOGOUT".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeLogout(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_LICENSE_REGISTRATION".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeLicenseRegistration(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_SEARCH_JOB".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeSearchJob(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_GUEST_DETAIL".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeGuestDetail(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_NEW_REQUEST".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeNewRequest(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_ROOM_STATUS".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeRoomStatus(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_QR_CODE_MINIBAR".equalsIgnoreCase(module)) {
									PrefsUtil.setQRCodeMinibar(context, McUtils.equalStr(false, value, "YES"));
								}
								if ("mCONNECT_JOB_STATUS".equalsIgnoreCase(module)) {
									// setConnectJobStatus gets true when the value contains the
									// text 10 anywhere, so a list such as 1,2,10 gives true. The
									// whole comma-separated list is also stored, and getJobSummary
									// and searchJobs split it to decide which status rows to show.
									PrefsUtil.setConnectJobStatus(context, value.contains("10"));
									
									PrefsUtil.setEnabledJobStatus(context, value);
								}
								
								// A non-numeric department id stores 0, and the same fallback to 0
								// applies to the two job-edit settings and the connect-plus
								// setting below.
								if ("ENGINEERING_DEPARTMENT_ID".equalsIgnoreCase(module)) {
									int engId = 0;
									try {
										engId = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
									PrefsUtil.setEnDeptId(context, engId);
								}
								
								if ("ALLOW_JOB_EDIT_AFTER_COMPLETED".equalsIgnoreCase(module)) {
									int allowEdit = 0;
									try {
										allowEdit = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
									PrefsUtil.setAllowJobEditAfterCompleted(context, allowEdit);
								}
								
								if ("mCONNECT_ALLOW_JOB_INSPECTION_AFTER_COMPLETED".equalsIgnoreCase(module)) {
									int allowEdit = 0;
									try {
										allowEdit = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
									PrefsUtil.setAllowJobInspectionAfterCompleted(context, allowEdit);
								}
								
								if ("ENABLE_CONNECT_PLUS".equalsIgnoreCase(module)) {
									int enableConnectPlus = 0;
									try {
										enableConnectPlus = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
									PrefsUtil.setEnableConnectPlus(context, enableConnectPlus);
								}
								
							}
						}

						PrefsUtil.setAutoAckMsg(context, auto_ack_msg);
						PrefsUtil.setAutoAckMyJob(context, auto_ack_myjob);
						PrefsUtil.setJobPullingInterval(context, jobPullingInterval);
						PrefsUtil.setMsgPullingInterval(context, msgPullingInterval);
						PrefsUtil.setMinibarType(context, minibar_type);
						PrefsUtil.setEnablePTT(context, ptt);
						PrefsUtil.setEnableEngReq(context, engineering_req);
						PrefsUtil.setEnableEng(context, mEngineering);
						PrefsUtil.setEnableGuestRequestReq(context, guest_req);
						PrefsUtil.setEnableNonGuestRequestReq(context, non_guest_req);
						PrefsUtil.setEnableAllDepart(context, allDepart);

						PrefsUtil.setmConnectQrCloseGuestJob(context, mConnectQrCloseGuestJob);
						PrefsUtil.setmConnectQrCloseNonguestJob(context, mConnectQrCloseNonguestJob);
						PrefsUtil.setmConnectQrCloseInterJob(context, mConnectQrCloseInterJob);
						PrefsUtil.setmConnectQrClosePMJob(context, mConnectQrClosePmJob);
						
						// Example: a server value of 30 stores 30, and getInstance then uses 30000
						// ms to connect and 40000 ms to read. A value of 5 or less keeps both the
						// previous preference and the previous TIMEOUT.
						if (timeout > 5){
							PrefsUtil.setTimeout(context, timeout);
							TIMEOUT = timeout;
						}
							
					}
					
					// Modules arrives as an XML fragment in a string. Wrapping it in a root
					// element gives the SAX parser the single document element it needs.
					String moduleStr = SoapHelper.getStringProperty(resultSoapObject, "Modules", null);
					if(!McUtils.isNullOrEmpty(moduleStr)) {
						try {
							moduleStr = "<root>" + moduleStr + "</root>";
							SAXParserFactory parserFactory = SAXParserFactory.newInstance();
							SAXParser parser = parserFactory.newSAXParser();
							XMLReader xr = parser.getXMLReader();
							try {
								// External entities are switched off before parsing text that came
								// from the server. A parser that rejects these feature names
								// throws SAXException, which is ignored so that parsing goes ahead
								// with its defaults.
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (SAXException ignored) {
								// parser does not support these features
							}
							// The handler gathers the licence flags during parsing, and the
							// licence it yields replaces the session's module set, which is then
							// persisted.
							ModuleHandler moduleHandler = new ModuleHandler();
							xr.setContentHandler(moduleHandler);
							InputSource is = new InputSource(new StringReader(moduleStr));
							xr.parse(is);
							
							ModuleLicense module = moduleHandler.getLicence();
							
							SessionContext sessionContext = SessionContext.getInstance();
							sessionContext.setModule(module);
							sessionContext.persist(context);
						} catch (Exception e) {
							Log.e(TAG, "parsing Modules error", e);
						}
					}
					
					// Same wrapping and hardened SAX parsing for the guest history range, whose
					// parsed result goes to preferences.
					String guestHistoryStr = SoapHelper.getStringProperty(resultSoapObject, "GuestHistoryRange", null);
					if(!McUtils.isNullOrEmpty(guestHistoryStr)) {
						try {
							guestHistoryStr = "<root>" + guestHistoryStr + "</root>";
							SAXParserFactory parserFactory = SAXParserFactory.newInstance();
							SAXParser parser = parserFactory.newSAXParser();
							XMLReader xr = parser.getXMLReader();
							try {
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (SAXException ignored) {
								// parser does not support these features
							}
							HistoryHandler historyHandler = new HistoryHandler();
							xr.setContentHandler(historyHandler);
							InputSource is = new InputSource(new StringReader(guestHistoryStr));
							xr.parse(is);
							
							PrefsUtil.setGuestHistoryConfig(context, historyHandler.getHistory());
						} catch (Exception e) {
							Log.e(TAG, "parsing GuestHistoryRange error", e);
						}
					}
					
					// PM conditions are rebuilt into a list and stored as JSON through Gson. The
					// JSON is written only when the listing has children, so an empty or missing
					// listing leaves the previously stored list.
					SoapObject conditionsSO = SoapHelper.getInnerSoapObject(resultSoapObject, "PMConditionsListing");
					List<PMCondition> conditionList = new ArrayList<PMCondition>();
					if(conditionsSO != null && conditionsSO.getPropertyCount()>0) {
						for (int i = 0; i < conditionsSO.getPropertyCount(); i++) {
							String propertyName = SoapHelper.getPropertyName(conditionsSO, i);
							if("PMConditions".equalsIgnoreCase(propertyName)) {
								PMCondition pmCondition = new PMCondition();
								SoapObject pmConditionsSO = (SoapObject)conditionsSO.getProperty(i);
								
								// A missing ConditionID becomes -1, and the text fields default to
								// empty strings.
								int cid = SoapHelper.getIntegerProperty(pmConditionsSO, "ConditionID", -1);
								String cName = SoapHelper.getStringProperty(pmConditionsSO, "ConditionName", "");
								String cLang = SoapHelper.getStringProperty(pmConditionsSO, "ConditionLang", "");
								String email = SoapHelper.getStringProperty(pmConditionsSO, "EmailAlert", "");
								String template = SoapHelper.getStringProperty(pmConditionsSO, "EmailTemplate", "");
								
								pmCondition.setConditionID(cid);
								pmCondition.setConditionName(cName);
								pmCondition.setConditionLang(cLang);
								pmCondition.setEmailAlert(email);
								pmCondition.setEmailTemplate(template);
								
								conditionList.add(pmCondition);
							}
						}
						
						Gson gson = new Gson();
						PrefsUtil.setConditionList(context, gson.toJson(conditionList));
					}
				} else{
					// Any non-zero server code is replaced by 1 in the returned response, while
					// ErrorMsg keeps the server's text, so callers see a single failure code.
					ret.setReturnCode("1");
				}	
			}
		}
		return ret;
	}	

	/**
	 * Offline logout reports success without a call. Online, the result flag is true only for
	 * ReturnCode 0 in the status block, and a missing code defaults to 1, which is false. Null
	 * means no reply, or a reply whose status block could not be reached.
	 */
	public LogoutResponse getLogout(Context context, final String userId) {

		if (McConstants.OFFLINE_MODE) {
			LogoutResponse logoutResponse = new LogoutResponse();
			logoutResponse.setResult(true);
			return logoutResponse;
		}

		final SoapObject request = new SoapObject("http://eConnect/", "getLogout");

		// userID is a plain property on the operation element; this call has no nested request
		// element.
		request.addProperty("userID", userId);

		final String action = "http://eConnect/" + "getLogout";
		SoapObject response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, action,
				"http://eConnect/", "getLogoutResponse");

		if (response != null) {
			SoapObject resultSoapObject  = this.getResultSoapObject(response);
			Integer returnCode = SoapHelper.getIntegerProperty(resultSoapObject, "ReturnCode", 1);
			if(resultSoapObject != null) {
				
				LogoutResponse logoutResponse = new LogoutResponse();
				logoutResponse.setResult(returnCode == 0);
				return logoutResponse;
			}
		}
		return null;
	}


	/**
	 * Looks up ad hoc message groups matching searchString, sending a null term as an empty one.
	 * Nothing is cached, so each call reaches the service. An empty or oddly shaped reply still
	 * returns a response with an empty list; only a missing reply returns null.
	 */
	public FindRunnerGroupResponse getAdHocGroupList(Context context,
			String searchString) {
		FindRunnerGroupResponse response = new FindRunnerGroupResponse();

		List<Group> runnerGroups = new ArrayList<Group>();

		if (McConstants.OFFLINE_MODE) {
			runnerGroups = getOfflineGroups(searchString);
			response.setGroupList(runnerGroups);
			return response;
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"getAdHocGroupList");
		soapReq.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		soapReq.addProperty("Term", searchString == null ? "" : searchString);
		String actionStr = "http://eConnect/" + "getAdHocGroupList";

		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "getAdHocGroupListResponse");
		if (result != null) {

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getGroupListResult = (SoapObject) result
							.getProperty(0);

					if (getGroupListResult.getPropertyCount() > 0
							&& getGroupListResult.getProperty(0) instanceof SoapObject) {
						// Path: reply element, then its first child (the result), then that
						// child's first child (the group list). Each SoapObject child of the list
						// becomes one Group.
						SoapObject groupList = (SoapObject) getGroupListResult
								.getProperty(0);

						// for each group model in response
						for (int i = 0; i < groupList.getPropertyCount(); i++) {
							if (groupList.getProperty(i) instanceof SoapObject) {
								SoapObject groupObj = (SoapObject) groupList
										.getProperty(i);
								Group runnerGroup = new Group();
								// copy ws response to group model

								runnerGroup.setGroupId(SoapHelper
										.getLongProperty(groupObj,
												"ID", -1L));
								// Groups are kept even when ID is missing and defaults to -1,
								// unlike the runner lists below, which drop entries without a
								// positive id.
								runnerGroup.setGroupName(SoapHelper
										.getStringProperty(groupObj,
												"Name", ""));

								runnerGroups.add(runnerGroup);
							}
						}
					}
				}
			}
			response.setGroupList(runnerGroups);
			return response;
		}

		return null;
	}

	/**
	 * Matching is case-sensitive, and a null or empty string matches every group.
	 */
	private List<Group> getOfflineGroups(String searchString) {
		List<Group> groupModels = new ArrayList<Group>();

		Group group1 = new Group();
		group1.setGroupId((long) 1);
		group1.setGroupName("Fire Alarm");
		groupModels.add(group1);

		Group group2 = new Group();
		group2.setGroupId((long) 2);
		group2.setGroupName("False Alarm");
		groupModels.add(group2);

		Group group3 = new Group();
		group3.setGroupId((long) 3);
		group3.setGroupName("Evacuation");
		groupModels.add(group3);

		List<Group> filteredGroups = new ArrayList<Group>();

		for (Group m : groupModels) {
			if (searchString == null || m.getGroupName().contains(searchString)) {
				filteredGroups.add(m);
			}
		}

		return filteredGroups;
	}

	/**
	 * Runners come from the local DB cache whenever it holds any rows, and the service is not
	 * called then. groupId has no effect, as the cache holds every runner. Total is always the
	 * unfiltered count, not the size of the returned list.
	 */
	public FindRunnerResponse getAdHocUserList(Context context,
			String searchString, Long deptId, Long groupId) {
		FindRunnerResponse response = new FindRunnerResponse();

		List<Runner> runnerList = new ArrayList<Runner>();

		if (McConstants.OFFLINE_MODE) {
			runnerList = getOfflineRunners(searchString);
			response.setRunners(runnerList);
			return response;
		}

		// A runner table with any rows is taken as complete, so the service is called only to fill
		// an empty cache. Runners added on the server after that appear only once the table is
		// empty again.
		long totalCount = DBHelper.getRunnerCount(context);
		//round 1 ,try to query local DB
		if (totalCount > 0) {

			runnerList = DBHelper.queryRunners(context, searchString, deptId);

			response.setRunners(runnerList);
			response.setTotal((int) totalCount);

			return response;
		}

		// round 2 ,from service
		
		// get department list first
		List<Department> deptList = getDepartmentList(context);
		Map<String, Long> deptIdMap = new HashMap<String, Long>();
		for (Department d : deptList) {
			// Keys are lower-cased with Locale.US, and runner department names are trimmed and
			// lower-cased the same way below, so the match ignores case. A runner in HOUSEKEEPING
			// maps to the id of a department named Housekeeping.
			deptIdMap.put(d.getDepartmentName().toLowerCase(Locale.US),
					d.getDepartmentId());
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"getAdHocUserList");
		soapReq.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		soapReq.addProperty("Term", "");
		soapReq.addProperty("DeptID", "");
		// Empty like Term and DeptID: the reply fills the whole runner cache.
		soapReq.addProperty("GrpID", "");

		String actionStr = "http://eConnect/" + "getAdHocUserList";

		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "getAdHocUserListResponse");
		if (result != null) {

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getRunnerListResult = (SoapObject) result
							.getProperty(0);

					if (getRunnerListResult.getPropertyCount() > 0
							&& getRunnerListResult.getProperty(0) instanceof SoapObject) {
						SoapObject runnerListSoapObj = (SoapObject) getRunnerListResult
								.getProperty(0);

						// for each runner in response
						for (int i = 0; i < runnerListSoapObj.getPropertyCount(); i++) {
							if (runnerListSoapObj.getProperty(i) instanceof SoapObject) {
								SoapObject runnerSoapObj = (SoapObject) runnerListSoapObj
										.getProperty(i);
								Runner runner = new Runner();
								// copy ws response to model

								runner.setFullname(SoapHelper
										.getStringProperty(runnerSoapObj,
												"Fullname", ""));
								runner.setRunnerId(SoapHelper.getLongProperty(
										runnerSoapObj, "ID",
										-1L));

								String deptName = SoapHelper
										.getStringProperty(runnerSoapObj,
												"Department", "");
								deptName = deptName.trim().toLowerCase(
										Locale.US);
								// A department name that matches no known department gives a null
								// department id, and the runner is still kept.
								Long runnerDeptId = deptIdMap.get(deptName);

								runner.setDepartmentId(runnerDeptId);

								// Runners without a positive ID are dropped; a missing ID defaults
								// to -1 and so is dropped too.
								if (runner.getRunnerId() > 0) {
									runnerList.add(runner);
								}
							}
						}
					}
				}
			}

			// Saving and then re-querying makes this path filter by searchString and deptId the
			// same way the cached path does. The service was asked for every runner, with an empty
			// Term, DeptID and GrpID.
			DBHelper.saveRunners(context, runnerList);

			response.setRunners(DBHelper.queryRunners(context, searchString, deptId));
			// Total is the number of runners received, while the returned list is the filtered
			// query. For example, 40 runners fetched and a search matching 3 gives total 40 with 3
			// runners in the list.
			response.setTotal(runnerList.size());

			return response;
		}

		// No reply returns null and leaves the empty runner cache empty, so the next call tries
		// the service again.
		return null;
	}

	/**
	 * Canned runners all have department 0. The same filtering rules as getOfflineGroups apply:
	 * a null searchString matches all and the match is case-sensitive.
	 */
	private List<Runner> getOfflineRunners(String searchString) {
		List<Runner> runnerList = new ArrayList<Runner>();

		Runner runner1 = new Runner();
		runner1.setFullname("Pat Example");
		runner1.setRunnerId((long) 1);
		runner1.setDepartmentId((long) 0);
		runnerList.add(runner1);

		Runner runner2 = new Runner();
		runner2.setFullname("Kim Sample");
		runner2.setRunnerId((long) 2);
		runner2.setDepartmentId((long) 0);
		runnerList.add(runner2);

		Runner runner3 = new Runner();
		runner3.setFullname("Robin Test");
		runner3.setRunnerId((long) 3);
		runner3.setDepartmentId((long) 0);
		runnerList.add(runner3);

		List<Runner> filteredRunnerList = new ArrayList<Runner>();

		for (Runner r : runnerList) {
			if (searchString == null || r.getFullname().contains(searchString)) {
				filteredRunnerList.add(r);
			}
		}

		return filteredRunnerList;
	}

	/**
	 * Fetches the runners of one group straight from the service, with no cache and no department
	 * lookup, so these runners carry no department id. Offline mode passes an empty search, which
	 * matches all three canned runners.
	 */
	public GetGroupRunnerListResponse getAdhocRunnerListForGroup(
			Context context, Long groupId) {
		GetGroupRunnerListResponse response = new GetGroupRunnerListResponse();

		List<Runner> runnerList = new ArrayList<Runner>();

		if (McConstants.OFFLINE_MODE) {
			runnerList = getOfflineRunners("");
			response.setRunnerList(runnerList);
			return response;
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"getAdHocUserList");
		soapReq.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		soapReq.addProperty("Term", "");
		soapReq.addProperty("DeptID", "");
		// A null group id is sent as an empty string, and a number as its decimal text; Term and
		// DeptID are always empty here.
		soapReq.addProperty("GrpID", groupId == null ? "" : ("" + groupId));

		String actionStr = "http://eConnect/" + "getAdHocUserList";

		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "getAdHocUserListResponse");
		if (result != null) {

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getRunnerListResult = (SoapObject) result
							.getProperty(0);

					if (getRunnerListResult.getPropertyCount() > 0
							&& getRunnerListResult.getProperty(0) instanceof SoapObject) {
						SoapObject runnerListSoapObj = (SoapObject) getRunnerListResult
								.getProperty(0);

						// for each runner in response
						for (int i = 0; i < runnerListSoapObj.getPropertyCount(); i++) {
							if (runnerListSoapObj.getProperty(i) instanceof SoapObject) {
								SoapObject runnerSoapObj = (SoapObject) runnerListSoapObj
										.getProperty(i);
								Runner runner = new Runner();
								// copy ws response to model

								runner.setFullname(SoapHelper
										.getStringProperty(runnerSoapObj,
												"Fullname", ""));
								runner.setRunnerId(SoapHelper.getLongProperty(
										runnerSoapObj, "ID",
										-1L));

								// As in getAdHocUserList, runners without a positive ID are
								// dropped.
								if (runner.getRunnerId() > 0) {
									runnerList.add(runner);
								}
							}
						}
					}
				}
			}

			response.setRunnerList(runnerList);
			return response;
		}

		return null;
	}

	/**
	 * Builds per-status job counts for one day. The server sends one entry per status id with a
	 * count. These are mapped to JobStatus and then filtered by the enabled-status list in
	 * preferences into StatusModel rows, followed by an ALL row. A map from JobStatus back to the
	 * server status id is returned as well. Offline mode returns fixed rows and ids.
	 */
	public GetJobSummaryResponse getJobSummary(Context context, Date day,
			String searchDays) {

		GetJobSummaryResponse jobSummResponse = new GetJobSummaryResponse();

		ArrayList<StatusModel> statusModels = new ArrayList<StatusModel>();

		Map<JobStatus, Integer> statusIdMap = new HashMap<JobStatus, Integer>();

		if (McConstants.OFFLINE_MODE) {
			Map<JobStatus, Integer> offlineSIdMap = getOfflineStatusIdMap();
			ArrayList<StatusModel> offlineStatusModels = getOfflineStatusModel();

			jobSummResponse.setStatusModels(offlineStatusModels);
			jobSummResponse.setStatusIdMap(offlineSIdMap);
			return jobSummResponse;
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"GetMyJobSummary");

		long userId = SessionContext.getInstance().getFcsUserId();
		soapReq.addProperty("userID", userId);

		// A null day sends an empty myDate; otherwise the day is formatted as dd/MM/yyyy through
		// the time-zone-aware helper.
		soapReq.addProperty(
				"myDate",
				day == null ? "" : DateTimeHelper.getStrDateByTimeZone(day,
						"dd/MM/yyyy")); // String

		// Engineering jobs and the searchDays range are requested only when engineering is
		// enabled; otherwise neither property is sent.
		if (PrefsUtil.getEnableEng(context) == 1) {
			soapReq.addProperty("includeEngineeringJobs", 1);
			soapReq.addProperty("searchDays", searchDays);
		}

		String actionStr = "http://eConnect/"
				+ "GetMyJobSummary";
		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "GetMyJobSummaryResponse");
		if (result != null) {

			int newJob = 0, scheduledJob = 0, delayedJob = 0, pendingJob = 0, timeoutJob = 0, completedJob = 0, closedJob = 0;

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getJobSummaryResult = (SoapObject) result
							.getProperty(0);

					if (getJobSummaryResult.getPropertyCount() > 0
							&& getJobSummaryResult.getProperty(0) instanceof SoapObject) {
						SoapObject statusModelListSoapObj = (SoapObject) getJobSummaryResult
								.getProperty(0);

						// for each status model in response
						for (int i = 0; i < statusModelListSoapObj
								.getPropertyCount(); i++) {
							if (statusModelListSoapObj.getProperty(i) instanceof SoapObject) {
								SoapObject statusModelSoapObj = (SoapObject) statusModelListSoapObj
										.getProperty(i);
								// copy ws response to model

								Integer statusId = SoapHelper.getIntegerProperty(
										statusModelSoapObj,
										"StatusID", -1);
								int count = SoapHelper.getIntegerProperty(
										statusModelSoapObj, "Count",
										0);

								JobStatus status = JobStatus
										.getJobStatusFromStatusId(statusId);

								// Each branch assigns rather than adds, so if the server lists one
								// status twice, the later count wins.
								if (JobStatus.OPEN.equals(status)) {
									newJob = count;
								} else if (JobStatus.PENDING.equals(status)) {
									pendingJob = count;
								} else if (JobStatus.COMPLETED.equals(status)) {
									completedJob = count;
								} else if (JobStatus.CANCELLED.equals(status)) {
									closedJob = count;
								} else if (JobStatus.TIMEOUT.equals(status)) {
									timeoutJob = count;
								} else if (JobStatus.DELAYED.equals(status)) {
									delayedJob = count;
								} else if (JobStatus.SCHEDULED.equals(status)) {
									scheduledJob = count;
								}

								// Every entry goes into the map, including statuses that none of
								// the branches above count, keyed by whatever
								// getJobStatusFromStatusId returns for them.
								statusIdMap.put(status, statusId);

							}
						}
					}
				}
			}

			String enableJobStatus = PrefsUtil.getEnabledJobStatus(context);

			// The enabled list is the comma-separated value stored at login from
			// mCONNECT_JOB_STATUS. Tokens are trimmed, so a value such as 1, 3 ,6 works.
			String[] enabledJobStatuses = enableJobStatus.split(",");

			boolean isOpenEnabled = false;

			boolean isPendingEnabled = false;

			boolean isCompletedEnabled = false;

			boolean isCanceledEnabled = false;

			boolean isTimeoutEnabled = false;

			boolean isDelayEnabled = false;

			boolean isScheduledEnabled = false;

			for (int i = 0; i < enabledJobStatuses.length; i++) {
				String s = enabledJobStatuses[i].trim();

				// Token to status: 1 pending, 2 cancelled, 3 completed, 5 timeout, 6 open, 7
				// scheduled and 10 delayed. Any other token, such as 4, enables nothing.
				if (s.equalsIgnoreCase("1")) {
					isPendingEnabled = true;
				} else if (s.equalsIgnoreCase("2")) {
					isCanceledEnabled = true;
				} else if (s.equalsIgnoreCase("3")) {
					isCompletedEnabled = true;
				} else if (s.equalsIgnoreCase("5")) {
					isTimeoutEnabled = true;
				} else if (s.equalsIgnoreCase("6")) {
					isOpenEnabled = true;
				} else if (s.equalsIgnoreCase("7")) {
					isScheduledEnabled = true;
				} else if (s.equalsIgnoreCase("10")) {
					isDelayEnabled = true;
				}

			}

			// ALL sums only the enabled statuses. Example: with the enabled list 1,3 and server
			// counts of open 4, pending 2 and completed 5, the rows are PENDING 2, COMPLETED 5 and
			// ALL 7; the open jobs are left out because 6 is not listed.
			int allJob = (isOpenEnabled == true ? newJob : 0)
					+ (isPendingEnabled == true ? pendingJob : 0)
					+ (isCompletedEnabled == true ? completedJob : 0)
					+ (isCanceledEnabled == true ? closedJob : 0)
					+ (isTimeoutEnabled == true ? timeoutJob : 0)
					+ (isDelayEnabled == true ? delayedJob : 0)
					+ (isScheduledEnabled == true ? scheduledJob : 0);

			// Rows go in a fixed order (open, pending, completed, delayed, cancelled, timeout,
			// scheduled) that differs from the token order above, and ALL is always last.
			if (isOpenEnabled)
				statusModels.add(new StatusModel(newJob, JobStatus.OPEN));

			if (isPendingEnabled)
				statusModels
						.add(new StatusModel(pendingJob, JobStatus.PENDING));

			if (isCompletedEnabled)
				statusModels.add(new StatusModel(completedJob,
						JobStatus.COMPLETED));

			if (isDelayEnabled)
				statusModels.add(new StatusModel(delayedJob, JobStatus.DELAYED));

			if (isCanceledEnabled)
				statusModels
						.add(new StatusModel(closedJob, JobStatus.CANCELLED));

			if (isTimeoutEnabled)
				statusModels.add(new StatusModel(timeoutJob, JobStatus.TIMEOUT));

			if (isScheduledEnabled)
				statusModels.add(new StatusModel(scheduledJob,
						JobStatus.SCHEDULED));

			statusModels.add(new StatusModel(allJob, JobStatus.ALL));

			jobSummResponse.setStatusModels(statusModels);
			jobSummResponse.setStatusIdMap(statusIdMap);

			return jobSummResponse;
		}

		// No reply returns null; a reply of unexpected shape instead gives rows whose counts are
		// all 0.
		return null;
	}

	/**
	 * Runs a job search and groups the jobs in the reply by status into the same StatusModel rows
	 * as getJobSummary. Here the counts come from tallying the jobs received, not from server
	 * totals. On failure it returns a response object on which no job list, total or rows have
	 * been set, never null.
	 */
	public SearchMyJobResponse searchJobs(Context context, int curPageIndex,
			String roomNo, String guestName, String publisher, String runnerName,
			String location, String jobNo, Date day, String serialNo,
			boolean onlyOpenJob, String searchDays, String assignedToDept,
			String assignedByDept) {
		SearchMyJobResponse response = new SearchMyJobResponse();

		ArrayList<StatusModel> statusModels = new ArrayList<StatusModel>();

		if (McConstants.OFFLINE_MODE) {
			ArrayList<StatusModel> offlineStatusModels = getOfflineStatusModel();
			List<JobModel> jobModels = getOfflineJobModels(null);

			response.setStatusModels(offlineStatusModels);
			response.setJobViews(jobModels);
			response.setTotal(jobModels.size());

			return response;
		}

		SoapObject innerBody = new SoapObject("http://eConnect/",
				"GetJobsRequest");
		innerBody.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		innerBody.addProperty("UserLanguage", McUtils.getECServiceLang());
		innerBody.addProperty("RoomNo", roomNo);
		innerBody.addProperty("GuestName", guestName);

		innerBody.addProperty("AssignedByName", publisher);
		innerBody.addProperty("AssignedToName", runnerName);

		innerBody.addProperty("AssignedByDept", assignedByDept);
		innerBody.addProperty("AssignedToDept", assignedToDept);
		innerBody.addProperty("JobNo", jobNo);
		innerBody.addProperty("Location", location);

		// SearchAllDepartmentJob is added only when login enabled searching across all
		// departments; otherwise the property is absent.
		if (PrefsUtil.getEnableAllDepart(context) == 1) {
			innerBody.addProperty("SearchAllDepartmentJob", 1);
		}

		// PageIndex is sent only for values above 0, so for 0 or a negative index it is omitted.
		if (curPageIndex > 0)
			innerBody.addProperty("PageIndex", curPageIndex);

		if (PrefsUtil.getEnableEng(context) == 1) {
			innerBody.addProperty("IncludeEngineeringJobs", 1);
		} else {
			innerBody.addProperty("IncludeEngineeringJobs", 0);
		}

		innerBody.addProperty("EquipmentNo", serialNo);

		if (onlyOpenJob) {
			innerBody.addProperty("IncludeOpenStatusJobs", 1);
		}

		// A null day is replaced by SoapHelper's default date before formatting, so SearchDate is
		// always sent.
		if (day == null) {
			day = SoapHelper.getDefaultDate();
		}
		synchronized (jobdf) {
			innerBody.addProperty("SearchDate", jobdf.format(day));
		}

		innerBody.addProperty("SearchDays", searchDays);

		// the request is wrapped in a GetJobs element
		SoapObject soapReq = new SoapObject("http://eConnect/",
				"GetJobs");
		soapReq.addSoapObject(innerBody);

		String actionStr = "http://eConnect/" + "GetJobs";

		// parseGetJobsResponse returns null for no reply and for ReturnCode 1 or -1. Both cases
		// leave the response empty.
		JobViewResponse searchJobResponse = parseGetJobsResponse(callWebService(
				soapReq,
				ConfigContext.getInstance().getServiceUrl(),
				null, actionStr, "http://eConnect/", "GetJobsResponse"));

		if (searchJobResponse != null) {

			List<JobModel> jobViews = new ArrayList<JobModel>();

			int newJob = 0, scheduledJob = 0, delayedJob = 0, pendingJob = 0, timeoutJob = 0, completedJob = 0, closedJob = 0;

			// for each jobModel in response

			if (searchJobResponse.getJobViews() != null) {
				for (JobModel jobView : searchJobResponse.getJobViews()) {
					jobViews.add(jobView);
					JobStatus status = jobView.getStatus();

					// Each job counts once under its own status. Jobs whose status matches none of
					// the branches still appear in the list but in no row, so ALL can be lower
					// than the total.
					if (JobStatus.OPEN.equals(status)) {
						newJob++;
					} else if (JobStatus.PENDING.equals(status)) {
						pendingJob++;
					} else if (JobStatus.COMPLETED.equals(status)) {
						completedJob++;
					} else if (JobStatus.CANCELLED.equals(status)) {
						closedJob++;
					} else if (JobStatus.TIMEOUT.equals(status)) {
						timeoutJob++;
					} else if (JobStatus.DELAYED.equals(status)) {
						delayedJob++;
					} else if (JobStatus.SCHEDULED.equals(status)) {
						scheduledJob++;
					}
				}
			}

			String enableJobStatus = PrefsUtil.getEnabledJobStatus(context);

			String[] enabledJobStatuses = enableJobStatus.split(",");

			boolean isOpenEnabled = false;

			boolean isPendingEnabled = false;

			boolean isCompletedEnabled = false;

			boolean isCanceledEnabled = false;

			boolean isTimeoutEnabled = false;

			boolean isDelayEnabled = false;

			boolean isScheduledEnabled = false;

			for (int i = 0; i < enabledJobStatuses.length; i++) {
				String s = enabledJobStatuses[i].trim();

				if (s.equalsIgnoreCase("1")) {
					isPendingEnabled = true;
				} else if (s.equalsIgnoreCase("2")) {
					isCanceledEnabled = true;
				} else if (s.equalsIgnoreCase("3")) {
					isCompletedEnabled = true;
				} else if (s.equalsIgnoreCase("5")) {
					isTimeoutEnabled = true;
				} else if (s.equalsIgnoreCase("6")) {
					isOpenEnabled = true;
				} else if (s.equalsIgnoreCase("7")) {
					isScheduledEnabled = true;
				} else if (s.equalsIgnoreCase("10")) {
					isDelayEnabled = true;
				}

			}

			int allJob = (isOpenEnabled == true ? newJob : 0)
					+ (isPendingEnabled == true ? pendingJob : 0)
					+ (isCompletedEnabled == true ? completedJob : 0)
					+ (isCanceledEnabled == true ? closedJob : 0)
					+ (isTimeoutEnabled == true ? timeoutJob : 0)
					+ (isDelayEnabled == true ? delayedJob : 0)
					+ (isScheduledEnabled == true ? scheduledJob : 0);

			if (isOpenEnabled)
				statusModels.add(new StatusModel(newJob, JobStatus.OPEN));

			if (isPendingEnabled)
				statusModels
						.add(new StatusModel(pendingJob, JobStatus.PENDING));

			if (isCompletedEnabled)
				statusModels.add(new StatusModel(completedJob,
						JobStatus.COMPLETED));

			if (isDelayEnabled)
				statusModels.add(new StatusModel(delayedJob, JobStatus.DELAYED));

			if (isCanceledEnabled)
				statusModels
						.add(new StatusModel(closedJob, JobStatus.CANCELLED));

			if (isTimeoutEnabled)
				statusModels.add(new StatusModel(timeoutJob, JobStatus.TIMEOUT));

			if (isScheduledEnabled)
				statusModels.add(new StatusModel(scheduledJob,
						JobStatus.SCHEDULED));

			statusModels.add(new StatusModel(allJob, JobStatus.ALL));

			response.setJobViews(jobViews);
			// Total is the number of jobs in this reply. It can exceed the ALL row when some
			// statuses are disabled or unrecognised.
			response.setTotal(jobViews.size());
			response.setStatusModels(statusModels);

		}
		return response;
	}


	/**
	 * Fixed rows that agree with getOfflineJobModels(null): two pending, one completed and three
	 * in all. Offline rows skip the enabled-status filter.
	 */
	private ArrayList<StatusModel> getOfflineStatusModel() {
		ArrayList<StatusModel> data = new ArrayList<StatusModel>();
		data.add(new StatusModel(2, McEnums.JobStatus.PENDING));
		data.add(new StatusModel(1, McEnums.JobStatus.COMPLETED));
		data.add(new StatusModel(0, McEnums.JobStatus.CANCELLED));
		data.add(new StatusModel(0, McEnums.JobStatus.TIMEOUT));
		data.add(new StatusModel(3, McEnums.JobStatus.ALL));
		return data;
	}

	/**
	 * Offline status ids. getOfflineJobModels uses 1 for pending and 2 for completed, matching
	 * this map, while 3 and 4 give no sample jobs.
	 */
	private Map<McEnums.JobStatus, Integer> getOfflineStatusIdMap() {
		Map<McEnums.JobStatus, Integer> result = new HashMap<McEnums.JobStatus, Integer>();
		result.put(McEnums.JobStatus.PENDING, 1);
		result.put(McEnums.JobStatus.COMPLETED, 2);
		result.put(McEnums.JobStatus.CANCELLED, 3);
		result.put(McEnums.JobStatus.TIMEOUT, 4);
		return result;
	}

	/**
	 * Sample jobs filtered by status id: null returns all three, 1 returns the two pending jobs, 2
	 * returns the completed one, and any other id returns an empty list. Every time is today's
	 * date at a fixed clock time.
	 */
	private List<JobModel> getOfflineJobModels(Integer statusId) {
		List<JobModel> data = new ArrayList<JobModel>();
		
		// The pending samples are unacknowledged, while the completed sample below is marked
		// acknowledged.
		Boolean isAcked = false;
				
		if (statusId == null || 1 == statusId) {
			JobModel newJob = new JobModel();
			newJob.setDate(getDate(16, 15, 0));
			newJob.setRequestedDate(getDate(15, 15, 0));
			newJob.setDeadline(getDate(16, 35, 0));
			newJob.setStatus(McEnums.JobStatus.PENDING);
			newJob.setIsAcked(isAcked);
			newJob.setJobId(600003L);		
			newJob.setJobNum("600003");
			newJob.setServiceItemName("Bath Towel");
			newJob.setQuantity(1);
			newJob.setRequestorName("Sam Taylor");
			newJob.setGuestName("Mr. King");
			newJob.setPriorityName("");
			newJob.setReportedBy("Sam Taylor");
			newJob.setRoomNum("RN1001");
			newJob.setVip("V1");
			newJob.setRemarks("Urgent");
			data.add(newJob);	
			
			newJob = new JobModel();
			newJob.setDate(getDate(15, 20, 0));
			newJob.setRequestedDate(getDate(15, 20, 0));
			newJob.setDeadline(getDate(15, 55, 0));
			newJob.setStatus(McEnums.JobStatus.PENDING);
			newJob.setIsAcked(isAcked);
			newJob.setJobId(600002L);		
			newJob.setJobNum("600002");
			newJob.setServiceItemName("Ceiling Leaking");
			newJob.setQuantity(1);
			newJob.setRequestorName("Sam Taylor");
			newJob.setGuestName("Chris Lee");
			newJob.setPriorityName("");
			newJob.setReportedBy("Sam Taylor");
			newJob.setRoomNum("Kitchen L3");
			newJob.setVip("V1");
			newJob.setRemarks("GM is there");
			data.add(newJob);	
		}
		
		if (statusId == null || 2 == statusId) {
			JobModel newJob = new JobModel();
			newJob.setDate(getDate(15, 10, 0));
			newJob.setRequestedDate(getDate(15, 10, 0));
			newJob.setDeadline(getDate(15, 35, 0));
			newJob.setCompletedTime(getDate(15, 30, 0));
			newJob.setStatus(McEnums.JobStatus.COMPLETED);
			newJob.setIsAcked(true);	
			newJob.setJobId(600001L);
			newJob.setJobNum("600001");
			newJob.setServiceItemName("A/C too cold");
			newJob.setQuantity(1);
			newJob.setRequestorName("Sam Taylor");
			newJob.setGuestName("Mr. Martin");
			newJob.setPriorityName("");
			newJob.setReportedBy("Sam Taylor");
			newJob.setRoomNum("RN1008");
			newJob.setVip("V1");
			newJob.setRemarks("Guest is waiting in the room");
			data.add(newJob);
		}
		
		return data;
	}
	
	/**
	 * Never calls the service. Floors come only from the local database, which findLocations
	 * fills, so before any findLocations call the list is whatever the database already holds.
	 */
	public GetFloorsResponse findFloors(Context context) {
		GetFloorsResponse result = new GetFloorsResponse();
		
		result.setFloorList(DBHelper.queryFloors(context, null));
		return result;
	}
	
	/**
	 * Fetch hotel locations from eConnect and store them, with their floors, in the local DB
	 * @param context
	 * @param fromIndex
	 * @param searchKey
	 * @param floorCode
	 * @return GetLocationsResponse object
	 */
	public GetLocationsResponse findLocations(Context context, int fromIndex, String searchKey, String floorCode) {
		List<Location> locationList = new ArrayList<Location>();
						
		// Offline mode returns the filtered samples, with total equal to the list size, and stores
		// nothing.
		if (McConstants.OFFLINE_MODE) {
			locationList = getOfflineLocations(searchKey);
			
			GetLocationsResponse result = new GetLocationsResponse();			
			result.setLocationList(locationList);
			result.setTotal(locationList.size());
			return result;
		}
		
		SoapObject response = null;

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String METHOD_NAME = "getLocationList";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
				
		// Null search terms are sent as empty strings, for both the description and the floor
		// filter.
		if (searchKey == null) {
			request.addProperty("Desc", "");
		}
		else {
			request.addProperty("Desc", searchKey);
		}
		
		if (floorCode == null) {
			request.addProperty("Floor", "");
		}
		else {
			request.addProperty("Floor", floorCode);
		}
		
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance()
				.getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "getLocationListResponse");

		if (response != null) {
			Set<Floor> floorSet = new HashSet<Floor>();
			
			// The two zero indexes tell SoapHelper to descend through the first child twice to
			// reach the list of locations.
			Object[] informationObjects = new Object[2];
			informationObjects[0] = 0;
			informationObjects[1] = 0;

			// check the SOAP response
			SoapObject parsedResult = SoapHelper.getInnerSoapObject(response, informationObjects);
			for (int i = 0; parsedResult != null && i < parsedResult.getPropertyCount(); i++) {
				if (parsedResult.getProperty(i) instanceof org.ksoap2.serialization.SoapObject) {
					SoapObject item = (SoapObject) parsedResult.getProperty(i);

					Location location = new Location();
					
					location.setName(SoapHelper.getStringProperty(item, "Name", ""));
					location.setLocationCode(SoapHelper.getStringProperty(item, "ID", ""));
					// Server locations carry a text code but no numeric id, so the id is -1 and
					// the code is the server's ID text. The floor field holds the floor name, not
					// a number.
					location.setLocationId(-1L);
					location.setFloorId(SoapHelper.getStringProperty(item, "Floor", ""));
					
					locationList.add(location);
					
					// Floors
					Floor floor = new Floor();
					// Each location contributes a Floor named after its floor field, with id -1,
					// and the Floors are gathered in a set.
					floor.setFloorId(-1L);
					floor.setName(location.getFloorId());
					floorSet.add(floor);						
				}
			}
			
			// Persist to local DB
			DBHelper.saveLocations(context, locationList);

			
			List<Floor> floorList = new ArrayList<Floor>();
			for (Floor f : floorSet) {
				floorList.add(f);
			}
			
			// Floors are sorted by name with String.compareTo, which is case-sensitive and
			// lexical, so a floor named 10 sorts before one named 2.
			Collections.sort(floorList, new Comparator<Floor>() {
				@Override
				public int compare(Floor lhs, Floor rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
				
			});
			
			// These saved floors are what findFloors later reads.
			DBHelper.saveFloors(context, floorList);
		} else {
			// A missing reply gives a response with a null list and total 0 rather than a null
			// response, and the local database is not changed.
			locationList = null;
		}
		
		GetLocationsResponse result = new GetLocationsResponse();			
		result.setLocationList(locationList);
		result.setTotal(locationList == null ? 0 : locationList.size());
		return result;
	}
	
	/**
	 * Mock data
	 * @param searchKey
	 * @return
	 */
	private List<Location> getOfflineLocations(String searchKey) {
		List<Location> locationList = new ArrayList<Location>();
		Location location = new Location();
		location.setName("Lobby Lift");
		location.setLocationId(1L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);
		
		location = new Location();
		location.setName("Kitchen L3");
		location.setLocationId(2L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);

		location = new Location();
		location.setName("Parking Area B5");
		location.setLocationId(3L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);

		location = new Location();
		location.setName("Pantry L10");
		location.setLocationId(4L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);
		
		List<Location> result = new ArrayList<Location>();
		for (Location item : locationList) {
			// The match is a case-sensitive substring test on the name, so "Kitchen" matches
			// "Kitchen L3" but "kitchen" does not. A null key, like an empty one, matches all.
			if (searchKey == null || item.getName().contains(searchKey)) {
				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * Submit multiple service request items linked to a single job ticket with location to eConnect
	 * @param context
	 * @param location
	 * @param jobItems
	 * @param schedule
	 * @param requestorName
	 * @param onBehalf
	 * @return GuestRequestResponse object
	 */
	public GuestRequestResponse createGuestLocationRequest(Context context, String location, List<ServiceRequestItem> jobItems, Date schedule, String requestorName, Boolean onBehalf) {
		SoapObject response = null;
				
		final GuestRequestResponse result = new GuestRequestResponse();
		
		// Offline mode reports success in all four code slots; ErrorMessage1 carries a fixed
		// sample text.
		if (McConstants.OFFLINE_MODE) {
			result.setReturnCode("0");
			result.setErrorMessage("");
			result.setReturnCode1("0");
			result.setErrorMessage1("0030001");
			result.setReturnCode2("0");
			result.setErrorMessage2("");
			result.setReturnCode3("0");
			result.setErrorMessage3("");
			return result;
		}
		
		// build the request SOAP object
		String roomNo = "";

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String METHOD_NAME = "createJobRequest";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		// A location request sends an empty room number and puts the place in sLocation instead.
		request.addProperty("RoomNo", roomNo);
		request.addProperty("sLocation", location);
		// onBehalf picks the request type: Guest when true, InterDept when false. A null Boolean
		// throws NullPointerException when unboxed.
		request.addProperty("sType", onBehalf ? "Guest" : "InterDept");
		
		// The schedule is sent as dd/MM/yyyy HH:mm:ss; a null schedule sends an empty string.
		if (schedule != null) {
			String strSchedule = DateTimeHelper.formatDateToStr(schedule,
					"dd/MM/yyyy HH:mm:ss", "");

			request.addProperty("schedule", strSchedule);			
		}
		else {
			request.addProperty("schedule", "");
		}


		// add all the job items
		for (int i=0; i<jobItems.size(); i++) {
			ServiceRequestItem item = jobItems.get(i);
			request.addProperty("Item" + (i + 1), item.getItemId());
			request.addProperty("Item" + (i + 1) + "Qty", item.getQuantity());
			request.addProperty("Item" + (i + 1) + "Remark", item.getRemarks());
			if(item.getRunnerId() > 0) {
				request.addProperty("RunnerID" + (i + 1), item.getRunnerId());
			}
		}
		
		// Location requests send an empty guest name and only the requestor.
		request.addProperty("GuestName", "");
		request.addProperty("Requestor", requestorName);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "createJobRequestResponse");

		if (response != null) {
			// ReturnCode, ReturnCode1 and ReturnCode2 default to 1 when missing, but ReturnCode3
			// defaults to empty, so a reply without it reads as neither 0 nor 1.
			SoapObject parsedResult = getResultSoapObject(response);			
			result.setReturnCode(SoapHelper.getStringProperty(parsedResult, "ReturnCode", "1"));
			result.setErrorMessage(SoapHelper.getStringProperty(parsedResult, "ErrorMsg", ""));
			result.setReturnCode1(SoapHelper.getStringProperty(parsedResult, "ReturnCode1", "1"));
			result.setErrorMessage1(SoapHelper.getStringProperty(parsedResult, "ErrorMsg1", ""));
			result.setReturnCode2(SoapHelper.getStringProperty(parsedResult, "ReturnCode2", "1"));
			result.setErrorMessage2(SoapHelper.getStringProperty(parsedResult, "ErrorMsg2", ""));
			result.setReturnCode3(SoapHelper.getStringProperty(parsedResult, "ReturnCode3", ""));
			result.setErrorMessage3(SoapHelper.getStringProperty(parsedResult, "ErrorMsg3", ""));
		}
		else {
			// No reply returns null, unlike a reply with bad codes, which returns the filled
			// response.
			return null;
		}
		 
		return result;
	}
	
	/**
	 * Submit multiple service request items linked to a single job ticket with room number to eConnect
	 * @param context
	 * @param roomNo
	 * @param jobItems
	 * @param schedule
	 * @param requestorName
	 * @return GuestRequestResponse object
	 */
	public GuestRequestResponse createGuestRequest(Context context, String roomNo, List<ServiceRequestItem> jobItems, Date schedule, String requestorName) {
		SoapObject response = null;
				
		final GuestRequestResponse result = new GuestRequestResponse();
		
		if (McConstants.OFFLINE_MODE) {
			result.setReturnCode("0");
			result.setErrorMessage("");
			result.setReturnCode1("0");
			result.setErrorMessage1("0030001");
			result.setReturnCode2("0");
			result.setErrorMessage2("");
			result.setReturnCode3("0");
			result.setErrorMessage3("");
			return result;
		}

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String METHOD_NAME = "createJobRequest";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		// A room request sends the room number with an empty location and an empty request type.
		request.addProperty("RoomNo", roomNo);
		request.addProperty("sLocation", "");
		request.addProperty("sType", "");
		
		if (schedule != null) {
			String strSchedule = DateTimeHelper.formatDateToStr(schedule,
					"dd/MM/yyyy HH:mm:ss", "");

			request.addProperty("schedule", strSchedule);			
		}
		else {
			request.addProperty("schedule", "");
		}


		// add all the job items
		for (int i=0; i<jobItems.size(); i++) {
			ServiceRequestItem item = jobItems.get(i);
			request.addProperty("Item" + (i + 1), item.getItemId());
			request.addProperty("Item" + (i + 1) + "Qty", item.getQuantity());
			request.addProperty("Item" + (i + 1) + "Remark", item.getRemarks());
			if(item.getRunnerId() > 0) {
				request.addProperty("RunnerID" + (i + 1), item.getRunnerId());
			}
		}
		
		// The requestor name doubles as the guest name on room requests.
		request.addProperty("GuestName", requestorName);
		request.addProperty("Requestor", requestorName);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "createJobRequestResponse");

		if (response != null) {
			SoapObject parsedResult = getResultSoapObject(response);			
			result.setReturnCode(SoapHelper.getStringProperty(parsedResult, "ReturnCode", "1"));
			result.setErrorMessage(SoapHelper.getStringProperty(parsedResult, "ErrorMsg", ""));
			result.setReturnCode1(SoapHelper.getStringProperty(parsedResult, "ReturnCode1", "1"));
			result.setErrorMessage1(SoapHelper.getStringProperty(parsedResult, "ErrorMsg1", ""));
			result.setReturnCode2(SoapHelper.getStringProperty(parsedResult, "ReturnCode2", "1"));
			result.setErrorMessage2(SoapHelper.getStringProperty(parsedResult, "ErrorMsg2", ""));
			result.setReturnCode3(SoapHelper.getStringProperty(parsedResult, "ReturnCode3", ""));
			result.setErrorMessage3(SoapHelper.getStringProperty(parsedResult, "ErrorMsg3", ""));
		}
		else {
			return null;
		}
		 
		return result;
	}
	
	/**
	 * Submit multiple service request items linked to a single job ticket with location to eConnect
	 * @param context
	 * @param location
	 * @param jobItems
	 * @param schedule
	 * @param requestorName
	 * @param hasGuest
	 * @param requiredPicture
	 * @param requiredESignature
	 * @param equipmentId
	 * @param interdeptRequestMode 1 sends the request as "NonGuest", any other value as "InterDept"
	 * @return InterDepartmentRequestResponse object
	 */
	public InterDepartmentRequestResponse createInterDepartmentRequest(Context context, String location, List<ServiceRequestItem> jobItems, 
			Date schedule, String requestorName, boolean hasGuest, int requiredPicture, int requiredESignature, String equipmentId, int interdeptRequestMode) {
		SoapObject response = null;
				
		final InterDepartmentRequestResponse result = new InterDepartmentRequestResponse();
		
		if (McConstants.OFFLINE_MODE) {
			result.setReturnCode("0");
			result.setErrorMessage("");
			result.setReturnCode1("0");
			result.setErrorMessage1("0030001");
			result.setReturnCode2("0");
			result.setErrorMessage2("");
			result.setReturnCode3("0");
			result.setErrorMessage3("");
			return result;
		}
		
		// build the request SOAP object
		String roomNo = "";

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		// This uses createJobRequest2, which adds equipment, request mode and the picture and
		// e-signature requirements to the fields of createJobRequest.
		final String METHOD_NAME = "createJobRequest2";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomNo", roomNo);
		request.addProperty("sLocation", location);
		if (interdeptRequestMode == 1) {
			request.addProperty("sType", "NonGuest");
		} else {
			request.addProperty("sType", "InterDept");
		}
		
		// The equipment id is sent as given, including null.
		request.addProperty("EquipmentID", equipmentId);
		
		// add all the job items; the runner id is always sent here
		for (int i=0; i<jobItems.size(); i++) {
			ServiceRequestItem item = jobItems.get(i);
			request.addProperty("Item" + (i + 1), item.getItemId());
			request.addProperty("Item" + (i + 1) + "Qty", item.getQuantity());
			request.addProperty("Item" + (i + 1) + "Remark", item.getRemarks());
			request.addProperty("RunnerID" + (i + 1), item.getRunnerId());
		}
		
		// When requestorName is null, both Requestor and GuestName are left out rather than sent
		// empty.
		if(requestorName != null) {
			request.addProperty("Requestor", requestorName);
			request.addProperty("GuestName", requestorName);
		}
		
		if (schedule != null) {
			String strSchedule = DateTimeHelper.formatDateToStr(schedule,
					"dd/MM/yyyy HH:mm:ss", "");

			request.addProperty("schedule", strSchedule);			
		}
		else {
			request.addProperty("schedule", "");
		}
		
		// The picture and e-signature requirements are sent as the given ints, unchanged.
		request.addProperty("RequiredPicture", requiredPicture);
		request.addProperty("RequiredESignature", requiredESignature);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "createJobRequest2Response");

		if (response != null) {
			SoapObject parsedResult = getResultSoapObject(response);			
			result.setReturnCode(SoapHelper.getStringProperty(parsedResult, "ReturnCode", "1"));
			result.setErrorMessage(SoapHelper.getStringProperty(parsedResult, "ErrorMsg", ""));
			result.setReturnCode1(SoapHelper.getStringProperty(parsedResult, "ReturnCode1", "1"));
			result.setErrorMessage1(SoapHelper.getStringProperty(parsedResult, "ErrorMsg1", ""));
			result.setReturnCode2(SoapHelper.getStringProperty(parsedResult, "ReturnCode2", "1"));
			result.setErrorMessage2(SoapHelper.getStringProperty(parsedResult, "ErrorMsg2", ""));
			result.setReturnCode3(SoapHelper.getStringProperty(parsedResult, "ReturnCode3", ""));
			result.setErrorMessage3(SoapHelper.getStringProperty(parsedResult, "ErrorMsg3", ""));
		}
		else {
			return null;
		}
		 
		return result;
	}
	
	/**
	 * Retrieve the job item list with specified filter criteria from eConnect
	 * @param context
	 * @param date
	 * @param statusId
	 * @param searchDays
	 * @return JobViewResponse object
	 */
	public JobViewResponse getMyJobsList(Context context, Date date, Integer statusId, String searchDays) {
		JobViewResponse result = new JobViewResponse();
		
		List<JobModel> jobModelList = new ArrayList<JobModel>();
		
		// Offline mode uses the same status filter as the samples: null gives all three jobs, 1
		// the pending ones, 2 the completed one.
		if (McConstants.OFFLINE_MODE) {
			result.setJobViews(getOfflineJobModels(statusId));
			return result;
		}

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String PARAMETER_NAME = "GetJobsRequest";
		SoapObject param = new SoapObject(NAMESPACE, PARAMETER_NAME);

		// add the request parameters
		param.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		param.addProperty("UserLanguage", McUtils.getECServiceLang());
		// A null status id sends an empty JobStatus; the other filters are always empty, so the
		// search is by status and date only.
		param.addProperty("JobStatus", statusId == null ? "" : statusId);
		param.addProperty("Location", "");
		param.addProperty("RoomNo", "");
		param.addProperty("GuestName", "");
		param.addProperty("ReportedBy", "");
		param.addProperty("JobNo", "");
		param.addProperty("AssignedByName", "");
		param.addProperty("AssignedToName", "");
		param.addProperty("Ack", "");
		// The page index is fixed at 0 on every call.
		param.addProperty("PageIndex", 0);
		
		
		if (PrefsUtil.getEnableEng(context) == 1) {
			param.addProperty("IncludeEngineeringJobs", 1);
			// SearchDays goes out only with engineering jobs, while searchJobs always sends it.
			param.addProperty("SearchDays", searchDays);
		} else {
			param.addProperty("IncludeEngineeringJobs", 0);
		}
		
		// SearchDate uses the time-zone-aware formatter, while searchJobs formats with the shared
		// jobdf under its lock. Both produce the yyyy-MM-dd'T'HH:mm:ss layout.
		param.addProperty("SearchDate", DateTimeHelper.getStrDateByTimeZone(
				date == null ? SoapHelper.getDefaultDate() : date, "yyyy-MM-dd'T'HH:mm:ss"));
		
		final String METHOD_NAME = "GetJobs";		
		SoapObject request = new SoapObject(NAMESPACE,
				METHOD_NAME);
		
		request.addSoapObject(param);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		// send the SOAP request
		JobViewResponse parsedResult = parseGetJobsResponse(callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION,
				NAMESPACE, "GetJobsResponse"));

		if (parsedResult != null) { 
			if (parsedResult.getJobViews() != null) {
				// keep only jobs with a known status
				for (JobModel job : parsedResult.getJobViews()) {
					// OPEN is not among these statuses, so open jobs the server returned are
					// dropped here. Every job must have a non-null status, or getStatusId throws.
					if (McEnums.JobStatus.PENDING.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.COMPLETED.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.CANCELLED.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.TIMEOUT.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.DELAYED.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.SCHEDULED.getStatusId() == job.getStatus().getStatusId()
					) {
						jobModelList.add(job);						
					}
				}
			}
			
			result.setJobViews(jobModelList);
			// Total counts the jobs kept after filtering, not the jobs received.
			result.setTotal(jobModelList.size());
			
			return result;
		} else {
			// Null means no reply, or ReturnCode 1 or -1, as decided by parseGetJobsResponse.
			return null;
		}
	}	


	/**
	 * Twelve sample items filtered by a case-sensitive substring of the name. An empty strName
	 * matches all twelve; a null one throws in contains.
	 */
	private List<ServiceItemViewModel> getOfflineServiceItems(String strName) {



		List<ServiceItemViewModel> result = new ArrayList<ServiceItemViewModel>();


		ServiceItemViewModel item = new ServiceItemViewModel();
		item.setServiceItemId(1L);
		item.setName("A/C too cold");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(2L);
		item.setName("A/C too hot");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(3L);
		item.setName("Adaptor");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(4L);
		item.setName("Bath Towel");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(5L);
		item.setName("Water Leaking");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(6L);
		item.setName("Floor Dirty");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(7L);
		item.setName("Coke");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(8L);
		item.setName("DVD Player");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(9L);
		item.setName("Envelope(A4)");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(10L);
		item.setName("Fax Paper");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(11L);
		item.setName("Glasses (Wine)");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(12L);
		item.setName("Hair Dryer");
		item.setDisplayName(item.getName());
		result.add(item);

        List<ServiceItemViewModel> matches = new ArrayList<ServiceItemViewModel>();
        for(ServiceItemViewModel vm: result)
        {
            if(vm.getName().contains(strName))
                matches.add(vm);
        }

		return matches;
	}

	/**
	 * Offline mode returns six samples. Online, each SoapObject child of the listing becomes an
	 * item with ID (default -1), Name and Code, and the display name copies the name. Only a
	 * missing reply returns null; a reply of unexpected shape gives an empty list.
	 */
	public TopServiceItemResponse getTopServiceItems(Context context) {

		TopServiceItemResponse result = new TopServiceItemResponse();
		List<ServiceItemViewModel> lstSVM = new ArrayList<ServiceItemViewModel>();

		if (McConstants.OFFLINE_MODE) {

			result.setServiceItems(getOfflineTopServiceItems());
			return result;
		}

		// Create request
		SoapObject request = new SoapObject("http://eConnect/",
				"getTopServiceItem");

		request.addProperty("UserID",SessionContext.getInstance().getFcsUserId());
		String soapAction = "http://eConnect/" + "getTopServiceItem";


		SoapObject soapResult = callWebService(request, ConfigContext
					.getInstance().getServiceUrl(), null, soapAction,
					"http://eConnect/", "getTopServiceItemResponse");

			if (soapResult != null) {

				if (soapResult.getPropertyCount() > 0) {
					Object property = soapResult.getProperty(0);

					if (property instanceof SoapObject) {
						SoapObject soResult = (SoapObject) property;

						if (soResult.getPropertyCount() > 0
								&& soResult.getProperty(0) instanceof SoapObject) {
							SoapObject soListing = (SoapObject) soResult
									.getProperty(0);

							for (int i = 0; i < soListing.getPropertyCount(); i++) {
								property = soListing.getProperty(i);
								if (property instanceof SoapObject) {

									SoapObject item = (SoapObject) property;

									ServiceItemViewModel svm = new ServiceItemViewModel();
									svm.setServiceItemId(SoapHelper
											.getLongProperty(item, "ID", -1L));
									svm.setName(SoapHelper.getStringProperty(item,
											"Name", ""));
									svm.setCode(SoapHelper.getStringProperty(item,
											"Code", ""));
									svm.setDisplayName(svm.getName());

									lstSVM.add(svm);

								}

							}
						}
					}

				}
			result.setServiceItems(lstSVM);
				return result;
			}


		return null;
	}

	private List<ServiceItemViewModel> getOfflineTopServiceItems() {

		List<ServiceItemViewModel> result = new ArrayList<ServiceItemViewModel>();


		ServiceItemViewModel item = new ServiceItemViewModel();
		item.setServiceItemId(1L);
		item.setName("A/C too cold");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(2L);
		item.setName("A/C too hot");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(3L);
		item.setName("Adaptor");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(4L);
		item.setName("Bath Towel");
		item.setDisplayName(item.getName());
		result.add(item);

		 item = new ServiceItemViewModel();
		item.setServiceItemId(5L);
		item.setName("Water Leaking");
		item.setDisplayName(item.getName());
		result.add(item);

		item = new ServiceItemViewModel();
		item.setServiceItemId(6L);
		item.setName("Floor Dirty");
		item.setDisplayName(item.getName());
		result.add(item);

		return result;
	}

	/**
	 * Acknowledges a job. Success needs ReturnCode 0 in the first child of the result element, and
	 * a missing code defaults to 1. Any missing reply or structure gives false, never null, so
	 * callers cannot tell a network failure from a refusal.
	 */
	public Boolean ackJob(Context context, String jobId) {
		// Test mode
		if (McConstants.OFFLINE_MODE)
			return true;

		// Create request
		SoapObject request = new SoapObject("http://eConnect/", "ackJobs");
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		// The session password is sent with each acknowledgement, as it is with the remark and
		// close calls further down.
		request.addProperty("password", SessionContext.getInstance().getPassword());
		request.addProperty("jobID", jobId);

		StringBuilder sbAction  = new StringBuilder();
		sbAction.append("http://eConnect/").append("ackJobs");
		SoapObject soapResult = callWebService(request, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "ackJobsResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject status = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(status,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}

		return false;
	}

	/**
	 * Marks a job as inspected or not. All fields are sent as given strings in a nested request,
	 * with the job number going in JobID. Success follows the same ReturnCode 0 rule as ackJob.
	 */
	public Boolean updateInspectedJob(String JobNo, String Inspected, String ServiceTypeID) {
		// Test mode
		if (McConstants.OFFLINE_MODE )
			return true;

		// Create request
		SoapObject requestAll = new SoapObject("http://eConnect/", "UpdateInspectedJob");
		SoapObject request = new SoapObject("http://eConnect/", "UpdateInspectedJobRequest");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("JobID", JobNo);
		request.addProperty("IsInspected",Inspected);
		request.addProperty("ServiceTypeID",ServiceTypeID);

		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("UpdateInspectedJob");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "UpdateInspectedJobResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject status = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(status,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}

		return false;
	}

	/**
	 * Reassigns a job that failed inspection to another staff member with a new deadline. Success
	 * needs ReturnCode 0; every other outcome returns false.
	 */
	public Boolean updateReAssignFailedInspectionJob(String JobNo,
													 String serviceTypeID,String ServiceItemCode,
													 String locationCode, String StaffID,
													 String AssigntoID,String AssigntoName,
													 String AssigntoDepartment, Date deadline){


		boolean bSuccess =false;

		// Test mode
		if (McConstants.OFFLINE_MODE )
			return true;

		// Create request
		SoapObject requestAll = new SoapObject(
				"http://eConnect/", "UpdateReAssignFailedInspectionJob");

		SoapObject request = new SoapObject(
				"http://eConnect/", "UpdateReAssignFailedInspectionJobRequest");

		request.addProperty("JobID", JobNo);
		request.addProperty("ServiceTypeID", serviceTypeID);
		request.addProperty("ServiceItemCode", ServiceItemCode);
		request.addProperty("LocationCode", locationCode);
		request.addProperty("AssignedByID", StaffID);
		request.addProperty("AssignedToID", AssigntoID);
		request.addProperty("AssignedToName", AssigntoName);
		request.addProperty("AssignedToDepartment", AssigntoDepartment);
		// The deadline is sent as yyyy-MM-dd'T'HH:mm:ss, and a null deadline sends an empty
		// string.
		if (deadline != null)
			request.addProperty("Deadline",
					DateTimeHelper.formatDateToStr(deadline,
							"yyyy-MM-dd'T'HH:mm:ss", ""));
		else
			request.addProperty("Deadline",  "");


		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("UpdateReAssignFailedInspectionJob");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "UpdateReAssignFailedInspectionJobResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject status = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(status,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}

		return bSuccess;

	}

	/**
	 * Gives the job to the named staff member. No session user id is sent, only the job and the
	 * assignee fields.
	 */
	public Boolean updateAcceptJob(Context context, String jobID,String staffID, String StaffName, String StaffDepartment) {
		boolean bSuccess = false;

		if (McConstants.OFFLINE_MODE)
			return true;

		// Create request
		SoapObject requestAll = new SoapObject("http://eConnect/", "UpdateAcceptJob");
		SoapObject request = new SoapObject(
				"http://eConnect/", "UpdateAcceptJobRequest");

		request.addProperty("JobID", jobID);
		request.addProperty("AssignedToID", staffID);
		request.addProperty("AssignedToName", StaffName);
		request.addProperty("AssignedToDepartment", StaffDepartment);

		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("UpdateAcceptJob");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "UpdateAcceptJobResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject status = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(status,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}
		return bSuccess;
	}

	/**
	 * Offline mode returns null here rather than samples. Online, a response is built only when
	 * both ResponseStatus and EquipmentDetailsListing are present; otherwise null.
	 */
	public GetEquipmentsResponse getEquipments(Context context, String locationCode) {

		if (McConstants.OFFLINE_MODE)
			return null;

		// Create request
		SoapObject requestAll = new SoapObject("http://eConnect/", "GetEquipments");

		SoapObject request = new SoapObject(
				"http://eConnect/", "GetEquipmentsRequest");

		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		// EquipmentID is sent empty, so the lookup is by location code alone.
		request.addProperty("LocationCode", locationCode);
		request.addProperty("EquipmentID", "");

		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("GetEquipments");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "GetEquipmentsResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				if (soResult.hasProperty("ResponseStatus") &&
						soResult.hasProperty("EquipmentDetailsListing"))
					return new GetEquipmentsResponse(soResult);

			}
		}

		return null;
	}

    /**
     * The engineering counterpart of ackJob, with the same password, request layout and ReturnCode
     * 0 rule.
     */
    public Boolean ackEngineeringJobs(Context context, String jobId) {
        // Test mode
        if (McConstants.OFFLINE_MODE)
            return true;

        // Create request
        SoapObject request = new SoapObject("http://eConnect/", "ackEngineeringJobs");
        request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
        request.addProperty("password", SessionContext.getInstance().getPassword());
        request.addProperty("jobID", jobId);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("ackEngineeringJobs");
        SoapObject soapResult = callWebService(request, ConfigContext
                .getInstance().getServiceUrl(), null, sbAction.toString(),
                "http://eConnect/", "ackEngineeringJobsResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {

            SoapObject soResult = (SoapObject)soapResult.getProperty(0);
            if (soResult.getPropertyCount() > 0 && soResult.getProperty(0) instanceof SoapObject)
            {
                SoapObject status = (SoapObject) soResult.getProperty(0);
                String returnCode = SoapHelper.getStringProperty(status,
                        "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * notificationType and statusID are added as ints, not strings.
     */
    public Boolean postUpdateNotificationStatus(Context context, String jobNo, int notificationType, int statusID)
    {
        // Testing mode
        if (McConstants.OFFLINE_MODE) {
            return true;
        }

        // Create request
        SoapObject requestAll = new SoapObject("http://eConnect/", "PostUpdateNotificationStatus");
        SoapObject request = new SoapObject("http://eConnect/", "PostUpdateNotificationStatusRequest");

        request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        request.addProperty("JobNo", jobNo);
        // Both values travel as numbers in the nested request, together with the session user and
        // the job number.
        request.addProperty("NotificationType", notificationType);
        request.addProperty("StatusID", statusID);

        requestAll.addSoapObject(request);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("PostUpdateNotificationStatus");
        SoapObject soapResult = callWebService(
                requestAll, ConfigContext.getInstance().getServiceUrl(), null, sbAction.toString(), "http://eConnect/", "PostUpdateNotificationStatusResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {
            SoapObject soResult = (SoapObject) soapResult.getProperty(0);

            if (soResult.getPropertyCount() > 0
                    && soResult.getProperty(0) instanceof SoapObject) {

                SoapObject status = (SoapObject) soResult
                        .getProperty(0);
                String returnCode = SoapHelper.getStringProperty(status, "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * Sends all entries in one call, one PostUpdateEngineeringJobDetailsRequestJobDetails element
     * per entry inside a listing element, and returns a single success flag for the whole batch.
     * Each entry repeats the session user id. An empty list still sends a request with an empty
     * listing.
     */
    public Boolean postUpdateEngineeringJobDetails(Context context, List<PostUpdateEngineeringJobDetailsRequestJobDetails> jobDetails)
    {

        // Testing mode
        if (McConstants.OFFLINE_MODE)
            return true;

        // Create request
        SoapObject requestAll = new SoapObject("http://eConnect/",
                "PostUpdateEngineeringJobDetails");
        SoapObject request = new SoapObject(
                "http://eConnect/", "PostUpdateEngineeringJobDetailsRequest");
        SoapObject listing = new SoapObject(
                "http://eConnect/", "PostUpdateEngineeringJobDetailsRequestJobDetailsListing");

        for (int nCount = 0; nCount < jobDetails.size(); nCount ++)
        {
            SoapObject jobDetail = new SoapObject(
                    "http://eConnect/", "PostUpdateEngineeringJobDetailsRequestJobDetails");

            jobDetail.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
            jobDetail.addProperty("JobNo", jobDetails.get(nCount).getJobNo());
            jobDetail.addProperty("ActionTaken", jobDetails.get(nCount).getActionTaken());
            jobDetail.addProperty("EquipmentID", jobDetails.get(nCount).getEquipmentID());
            jobDetail.addProperty("PMConditionID", jobDetails.get(nCount).getPmConditionID());
            jobDetail.addProperty("ManHours", jobDetails.get(nCount).getManHours());
            jobDetail.addProperty("Cost", jobDetails.get(nCount).getCost());

            // The deadline is left out when null, and otherwise formatted dd-MM-yyyy HH:mm:ss in
            // the app's time zone, a different layout from the reassign call above.
            if (jobDetails.get(nCount).getDeadline() != null)
                jobDetail.addProperty("Deadline", DateTimeHelper.getStrDateByTimeZone(jobDetails.get(nCount).getDeadline(), "dd-MM-yyyy HH:mm:ss"));
            listing.addSoapObject(jobDetail);
        }

        request.addSoapObject(listing);
        requestAll.addSoapObject(request);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("PostUpdateEngineeringJobDetails");
        SoapObject soapResult = callWebService(
                requestAll, ConfigContext.getInstance().getServiceUrl(), null, sbAction.toString(), "http://eConnect/", "PostUpdateEngineeringJobDetailsResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {
            SoapObject soResult = (SoapObject) soapResult.getProperty(0);

            if (soResult.getPropertyCount() > 0
                    && soResult.getProperty(0) instanceof SoapObject) {

                SoapObject status = (SoapObject) soResult
                        .getProperty(0);
                String returnCode = SoapHelper.getStringProperty(status, "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * Same batch layout and success rule as postUpdateEngineeringJobDetails, under the
     * PostUpdateJobDetails element names and with the same detail model.
     */
    public Boolean PostUpdateJobDetails(Context context, List<PostUpdateEngineeringJobDetailsRequestJobDetails> jobDetails)
    {

        // Testing mode
        if (McConstants.OFFLINE_MODE)
            return true;

        // Create request
        SoapObject requestAll = new SoapObject("http://eConnect/",
                "PostUpdateJobDetails");

        SoapObject request = new SoapObject(
                "http://eConnect/", "PostUpdateJobDetailsRequest");
        SoapObject listing = new SoapObject(
                "http://eConnect/", "PostUpdateJobDetailsRequestJobDetailsListing");

        for (int nCount = 0; nCount < jobDetails.size(); nCount ++)
        {
            SoapObject jobDetail = new SoapObject(
                    "http://eConnect/", "PostUpdateJobDetailsRequestJobDetails");

            jobDetail.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
            jobDetail.addProperty("JobNo", jobDetails.get(nCount).getJobNo());
            jobDetail.addProperty("ActionTaken", jobDetails.get(nCount).getActionTaken());
            jobDetail.addProperty("EquipmentID", jobDetails.get(nCount).getEquipmentID());
            jobDetail.addProperty("PMConditionID", jobDetails.get(nCount).getPmConditionID());
            jobDetail.addProperty("ManHours", jobDetails.get(nCount).getManHours());
            jobDetail.addProperty("Cost", jobDetails.get(nCount).getCost());

            // Same deadline rule as the engineering batch: omitted when null, otherwise dd-MM-yyyy
            // HH:mm:ss in the app's time zone.
            if (jobDetails.get(nCount).getDeadline() != null)
                jobDetail.addProperty("Deadline", DateTimeHelper.getStrDateByTimeZone(jobDetails.get(nCount).getDeadline(), "dd-MM-yyyy HH:mm:ss"));
            listing.addSoapObject(jobDetail);
        }

        request.addSoapObject(listing);
        requestAll.addSoapObject(request);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("PostUpdateJobDetails");
        SoapObject soapResult = callWebService(
                requestAll, ConfigContext.getInstance().getServiceUrl(), null, sbAction.toString(), "http://eConnect/", "PostUpdateJobDetailsResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {
            SoapObject soResult = (SoapObject) soapResult.getProperty(0);

            if (soResult.getPropertyCount() > 0
                    && soResult.getProperty(0) instanceof SoapObject) {

                SoapObject status = (SoapObject) soResult
                        .getProperty(0);
                String returnCode = SoapHelper.getStringProperty(status, "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }


    /**
     * Builds UpdateChecklist, then UpdateChecklistRequest, then a ChecklistValues wrapper holding
     * one ChecklistValues element per answer, so the wrapper and its children share a name.
     * Returns true only for ReturnCode 0 and false otherwise, including on a missing reply.
     */
    public Boolean updateChecklist(Context ctx, List<EngineeringChecklistDetails> list,
                                   String jobID) {

        Boolean result = false;

        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "UpdateChecklist");
        SoapObject soapUpdateChecklistRequestObject = new SoapObject("http://eConnect/",
                "UpdateChecklistRequest");
        soapUpdateChecklistRequestObject.addProperty(
                "JobID", jobID);
        SoapObject soapUpdateChecklistRequestValue = new SoapObject("http://eConnect/",
                "ChecklistValues");
        for (int i = 0; i < list.size(); i++) {

            EngineeringChecklistDetails engineerCheckListDetail = list.get(i);
            SoapObject soapUpdateChecklistDetailObject = new SoapObject("http://eConnect/",
                    "ChecklistValues");
            soapUpdateChecklistDetailObject.addProperty("ContentID",
                    engineerCheckListDetail.getContentId());
            soapUpdateChecklistDetailObject.addProperty("AnswerID",
                    list.get(i).getAnswerID());
            soapUpdateChecklistDetailObject.addProperty("InputAnswer",
                    list.get(i).getInputAnswer());
            soapUpdateChecklistDetailObject.addProperty("RemarksAnswer",
                    list.get(i).getRemarksAnswer());
            // Answers are added with addProperty rather than addSoapObject, so each child is named
            // by the property name ChecklistValues.
            soapUpdateChecklistRequestValue.addProperty("ChecklistValues",
                    soapUpdateChecklistDetailObject);

        }
        soapUpdateChecklistRequestObject.addProperty(
                "ChecklistValues",
                soapUpdateChecklistRequestValue);

        soapObjRequest.addSoapObject(soapUpdateChecklistRequestObject);
        String soapAction = "http://eConnect/" + "UpdateChecklist";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "UpdateChecklistResponse");

        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Asks for the notification status of each job by job number and type. The reply is wrapped
     * only when both ResponseStatus and the job details listing are present; otherwise, and in
     * offline mode, null is returned.
     */
    public GetNotificationStatusResponse getNotificationStatus(Context ctx, List<JobModel> list) {

        GetNotificationStatusResponse result = null;
        if (McConstants.OFFLINE_MODE)
            return null;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "GetNotificationStatus");

        SoapObject soapGetNotificationStatusRequestObject = new SoapObject("http://eConnect/",
                "GetNotificationStatusRequest");

        soapGetNotificationStatusRequestObject.addProperty("UserID",
                SessionContext.getInstance().getFcsUserId());

        SoapObject soapGetNotificationStatusDetailListingObject = new SoapObject("http://eConnect/",
                "NotificationStatusRequestJobDetailsListing");
        // An empty job list sends an empty listing; a null list throws when iterated.
        for (JobModel model : list) {

            SoapObject soapGetNotificationStatusDetailObject = new SoapObject("http://eConnect/",
                    "NotificationStatusRequestJobDetails");
            soapGetNotificationStatusDetailObject.addProperty("JobNo",
                    model.getJobNum());
            soapGetNotificationStatusDetailObject.addProperty("JobType",
                    model.getNotificationType());
            soapGetNotificationStatusDetailListingObject.addProperty("NotificationStatusRequestJobDetails", soapGetNotificationStatusDetailObject);
        }

        soapGetNotificationStatusRequestObject.addProperty("NotificationStatusRequestJobDetailsListing",
                soapGetNotificationStatusDetailListingObject);

        soapObjRequest.addSoapObject(soapGetNotificationStatusRequestObject);
        String soapAction = "http://eConnect/" + "GetNotificationStatus";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "GetNotificationStatusResponse");

        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject
                        && soapMessageResponse.hasProperty("ResponseStatus")
                        && soapMessageResponse.hasProperty("NotificationStatusResponseJobDetailsListing")) {
                    result = new GetNotificationStatusResponse(
                            soapMessageResponse);
                }
            }
        }
        return result;
    }

    /**
     * Sets a job's remark using the session user and password. True only for ReturnCode 0; offline
     * mode always returns true.
     */
    public Boolean updateJobRemark(Context ctx, long jobID, String jobRemark) {

        Boolean result = false;

        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "updateJobRemark");

        soapObjRequest.addProperty("UserID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);
        soapObjRequest.addProperty("remark", jobRemark);
        String soapAction = "http://eConnect/" + "updateJobRemark";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "updateJobRemarkResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Sends an engineering job action in three levels: UpdateJob, a wrapper named xmln, then an
     * inner UpdateJob carrying the fields. True only for ReturnCode 0.
     */
    public Boolean updateEngineeringJob(Context ctx, long jobID, String requestType, boolean isPMJob) {

        Boolean result = false;

        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/", "UpdateJob");
        SoapObject soapObjRequestWrapper = new SoapObject("http://eConnect/", "xmln");
        SoapObject soapObjRequestBody = new SoapObject("http://eConnect/", "UpdateJob");

        // SystemDateTime is the current time as dd-MM-yyyy HH:mm:ss in the app's time zone. The
        // session department goes in Sender, and the session user name and password are sent
        // alongside.
        soapObjRequestBody.addProperty("SystemDateTime", DateTimeHelper
                .getStrDateByTimeZone(new Date(), "dd-MM-yyyy HH:mm:ss"));
        soapObjRequestBody.addProperty("Sender", SessionContext.getInstance()
                .getUserDepartment());
        soapObjRequestBody.addProperty("UserName", SessionContext.getInstance()
                .getUsername());
        soapObjRequestBody.addProperty("Password", SessionContext.getInstance()
                .getPassword());
        soapObjRequestBody.addProperty("JobID", jobID);
        soapObjRequestBody.addProperty("Action", requestType);
        // IsPMJob is sent as the text 1 for PM jobs and left out otherwise.
        if (isPMJob) {
            soapObjRequestBody.addProperty("IsPMJob", "1");
        }
        soapObjRequestWrapper.addSoapObject(soapObjRequestBody);
        soapObjRequest.addSoapObject(soapObjRequestWrapper);
        String soapAction = "http://eConnect/" + "UpdateJob";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "UpdateJobResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * The engineering counterpart of updateJobRemark, with the same fields and success rule.
     */
    public Boolean updateEngineeringJobRemark(Context ctx, long jobID,
                                              String remark) {

        Boolean result = false;
        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "updateEngineeringJobRemark");

        soapObjRequest.addProperty("UserID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);
        soapObjRequest.addProperty("remark", remark);
        String soapAction = "http://eConnect/" + "updateEngineeringJobRemark";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "updateEngineeringJobRemarkResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Closes a job and returns the server's close time, or null on any failure. This operation
     * sends only the user, password and job id; the job number, remark and files are passed on by
     * closeJobs2 instead.
     */
    public Date closeJobs(Context ctx, long jobID,
                          String jobNo, String jobRemark, File pictureFile, File signatureFile) {

        Date result = null;
        // Offline mode returns the current time in the app's time zone as the close time.
        if (McConstants.OFFLINE_MODE)
            return DateTimeHelper.getDateByTimeZone(new Date());
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "closeJobs");

        soapObjRequest.addProperty("userID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);

        String soapAction = "http://eConnect/" + "closeJobs";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "closeJobsResponse");

        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    // The close time is parsed with pattern dd-MMM-yyyy HH:mm:ss: a two-digit day,
                    // a month abbreviation and a 24-hour time. A missing or unparseable value
                    // gives null even when ReturnCode is 0.
                    if ("0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1")))
                        result = SoapHelper.getDateProperty(soapResponseStatus,
                                "SystemDateTime", "dd-MMM-yyyy HH:mm:ss", null);
                }
            }
        }
        return result;
    }

    public Date closeJobs2(Context ctx, long jobID,
                           String jobNo, String jobRemark, File pictureFile, File signatureFile, boolean isPMJob) {

        Date result = null;
        if (McConstants.OFFLINE_MODE)
            return DateTimeHelper.getDateByTimeZone(new Date());
        // Null job number and remark become empty strings so that the properties are always sent.
        if (jobNo == null) {
            jobNo = "";
        }
        if (jobRemark == null) {
            jobRemark = "";
        }

        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "closeJobs2");

        soapObjRequest.addProperty("userID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);
        soapObjRequest.addProperty("jobNo", jobNo);
        // The remark parameter is sent as eSignatureName.
        soapObjRequest.addProperty("eSignatureName", jobRemark);
        if (isPMJob)
            soapObjRequest.addProperty("IsPMJob", "1");

        // The picture and signature files are read whole, sent as Base64 with their extensions,
        // and each pair is skipped when its File is null.
        if (pictureFile != null) {
            soapObjRequest.addProperty("picture", McUtils.encodeFileToBase64(pictureFile));
            soapObjRequest.addProperty("pictureExtension", McUtils.getExtension(pictureFile));
        }
        if (signatureFile != null) {
            soapObjRequest.addProperty("eSignature", McUtils.encodeFileToBase64(signatureFile));
            soapObjRequest.addProperty("eSignatureExtension", McUtils.getExtension(signatureFile));
        }

        String soapAction = "http://eConnect/" + "closeJobs2";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "closeJobs2Response");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    // Same close-time parsing as closeJobs: null unless ReturnCode is 0 and
                    // SystemDateTime parses.
                    if ("0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1")))
                        result = SoapHelper.getDateProperty(soapResponseStatus,
                                "SystemDateTime", "dd-MMM-yyyy HH:mm:ss", null);
                }
            }
        }
        return result;
    }

    /**
     * Engineering close with the same fields and close-time parsing as closeJobs.
     */
    public Date closeEngineeringJobs(Context ctx, long jobID) {

        Date result = null;

        if (McConstants.OFFLINE_MODE)
            return DateTimeHelper.getDateByTimeZone(new Date());
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "closeEngineeringJobs");

        soapObjRequest.addProperty("userID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);

        String soapAction = "http://eConnect/" + "closeEngineeringJobs";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "closeEngineeringJobsResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    if ("0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1")))
                        result = SoapHelper.getDateProperty(soapResponseStatus,
                                "SystemDateTime", "dd-MMM-yyyy HH:mm:ss", null);
                }
            }
        }
        return result;
    }

    /**
     * With more than one recipient, sends one createAdHoc per entry using that entry's own
     * message, and stops at the first missing reply or non-zero code. With one recipient it sends
     * to list.get(0) using the message held in MessageWrapper instead. The result describes the
     * last request sent, and null means that request got no reply. An empty list throws at
     * list.get(0).
     */
    public CreateIndividualMsgResponse sendAdHocMsg(Context ctx, List<RunnerModel> list) {

        Date systemDateTime = null;
        CreateIndividualMsgResponse result = null;
        SoapObject soapObjResult = null;
        if (list.size() > 1) {
            // one request per recipient, up to the first that fails or gets no reply; the last
            // response is reported
            for (int i = 0; i <= list.size() - 1; i++) {
                result = new CreateIndividualMsgResponse();
                systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
                // Offline mode returns on the first pass, before any request is built, with a
                // fixed message id and the current time.
                if (McConstants.OFFLINE_MODE) {
                    result.setReturnCode("0");
                    result.setSuccess(true);
                    result.setAdHocMsgId("005001");
                    result.setCreated(systemDateTime);
                    return result;
                }
                SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                        "createAdHoc");
                soapObjRequest.addProperty("Creator", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Sender", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Type", "Normal");
                soapObjRequest.addProperty("schedule", "");
                StringBuffer sbRunnerId = new StringBuffer();
                for (RunnerModel runner : MessageWrapper.getInstance()
                        .getRunners()) {
                    if (sbRunnerId.length() > 0)
                        sbRunnerId.append(";");
                    sbRunnerId.append(runner.getId());
                }
                // Each recipient's individual id goes in the Receipient property, one recipient
                // per request.
                soapObjRequest.addProperty("Receipient", list.get(i).getIdInvividual());
                soapObjRequest.addProperty("msg", list.get(i).getMessages());
                String soapAction = "http://eConnect/" + "createAdHoc";
                soapObjResult = this.callWebService(soapObjRequest,
                        ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                        "createAdHocResponse");
                if (soapObjResult == null || !"0".equals(SoapHelper.getStringProperty(
                        getResultSoapObject(soapObjResult), "ReturnCode", ""))) {
                    break;
                }
            }
        } else {
            result = new CreateIndividualMsgResponse();
            systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
            if (McConstants.OFFLINE_MODE) {
                result.setReturnCode("0");
                result.setSuccess(true);
                result.setAdHocMsgId("005001");
                result.setCreated(systemDateTime);
                return result;
            }
            SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                    "createAdHoc");
            soapObjRequest.addProperty("Creator", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Sender", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Type", "Normal");
            soapObjRequest.addProperty("schedule", "");
            StringBuffer sbRunnerId = new StringBuffer();
            for (RunnerModel runner : MessageWrapper.getInstance()
                    .getRunners()) {
                if (sbRunnerId.length() > 0)
                    sbRunnerId.append(";");
                sbRunnerId.append(runner.getId());
            }
            soapObjRequest.addProperty("Receipient", list.get(0).getIdInvividual());
            soapObjRequest.addProperty("msg", MessageWrapper.getInstance()
                    .getContent());
            String soapAction = "http://eConnect/" + "createAdHoc";
            soapObjResult = this.callWebService(soapObjRequest,
                    ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                    "createAdHocResponse");
        }

        if (soapObjResult != null) {
            SoapObject resultSoapObject = getResultSoapObject(soapObjResult);
            result.setReturnCode(SoapHelper.getStringProperty(resultSoapObject, "ReturnCode", ""));
            // Success means ReturnCode 0; a missing code reads as empty and counts as failure.
            result.setSuccess("0".equals(result.getReturnCode()));
            result.setAdHocMsgId(SoapHelper.getStringProperty(resultSoapObject, "AdHocMsgID", ""));
            // The creation time is the server's SystemDateTime when it parses with dd-MMM-yyyy
            // HH:mm:ss, and otherwise the local time taken before the request.
            result.setCreated(SoapHelper.getDateProperty(resultSoapObject, "SystemDateTime",
                    "dd-MMM-yyyy HH:mm:ss", systemDateTime));
            return result;
        }
        return null;
    }

    /**
     * Mirrors sendAdHocMsg but addresses groups. Receipient is always sent empty and the group id
     * goes in Group. It returns null when the last request sent got no reply.
     */
    public CreateIndividualMsgResponse sendGroupAdHocMsg(Context ctx, List<RunnerModel> list) {

        Date systemDateTime = null;
        CreateIndividualMsgResponse result = null;
        SoapObject soapObjResult = null;
        if (list.size() > 1) {
            // one request per group, up to the first that fails or gets no reply; the last response
            // is reported
            for (int i = 0; i <= list.size() - 1; i++) {
                result = new CreateIndividualMsgResponse();
                systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
                if (McConstants.OFFLINE_MODE) {
                    result.setReturnCode("0");
                    result.setSuccess(true);
                    result.setAdHocMsgId("005001");
                    result.setCreated(systemDateTime);
                    return result;
                }
                SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                        "createAdHoc");
                soapObjRequest.addProperty("Creator", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Sender", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Type", "Normal");
                soapObjRequest.addProperty("schedule", "");
                soapObjRequest.addProperty("Receipient", "");
                StringBuffer sbRunnerId = new StringBuffer();
                for (RunnerModel runner : MessageWrapper.getInstance()
                        .getRunners()) {
                    if (sbRunnerId.length() > 0)
                        sbRunnerId.append(";");
                    sbRunnerId.append(runner.getId());
                }
                // The group id is sent as text; a null group id throws at toString.
                soapObjRequest.addProperty("Group", list.get(i).getGroupId().toString());
                soapObjRequest.addProperty("msg", list.get(i).getMessages());
                String soapAction = "http://eConnect/" + "createAdHoc";
                soapObjResult = this.callWebService(soapObjRequest,
                        ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                        "createAdHocResponse");
                if (soapObjResult == null || !"0".equals(SoapHelper.getStringProperty(
                        getResultSoapObject(soapObjResult), "ReturnCode", ""))) {
                    break;
                }
            }
        } else {
            result = new CreateIndividualMsgResponse();
            systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
            if (McConstants.OFFLINE_MODE) {
                result.setReturnCode("0");
                result.setSuccess(true);
                result.setAdHocMsgId("005001");
                result.setCreated(systemDateTime);
                return result;
            }
            SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                    "createAdHoc");
            soapObjRequest.addProperty("Creator", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Sender", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Type", "Normal");
            soapObjRequest.addProperty("schedule", "");
            StringBuffer sbRunnerId = new StringBuffer();
            for (RunnerModel runner : MessageWrapper.getInstance()
                    .getRunners()) {
                if (sbRunnerId.length() > 0)
                    sbRunnerId.append(";");
                sbRunnerId.append(runner.getId());
            }
            soapObjRequest.addProperty("Receipient", "");
            soapObjRequest.addProperty("Group", list.get(0).getGroupId().toString());
            soapObjRequest.addProperty("msg", MessageWrapper.getInstance()
                    .getContent());
            String soapAction = "http://eConnect/" + "createAdHoc";
            soapObjResult = this.callWebService(soapObjRequest,
                    ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                    "createAdHocResponse");
        }

        if (soapObjResult != null) {
            SoapObject resultSoapObject = getResultSoapObject(soapObjResult);
            result.setReturnCode(SoapHelper.getStringProperty(resultSoapObject, "ReturnCode", ""));
            result.setSuccess("0".equals(result.getReturnCode()));
            result.setAdHocMsgId(SoapHelper.getStringProperty(resultSoapObject, "AdHocMsgID", ""));
            result.setCreated(SoapHelper.getDateProperty(resultSoapObject, "SystemDateTime",
                    "dd-MMM-yyyy HH:mm:ss", systemDateTime));
            return result;
        }
        return null;
    }

	
	
	/**
	 * Fetches ad hoc messages for a date, sending the same dd/MM/yyyy string as SendDate and
	 * AckDate. Each SoapObject child of the listing becomes a MessageModel through convertToAdhoc.
	 * No reply returns null; a reply of unexpected shape gives an empty list.
	 */
	public FindMsgResponse getAcHocList(Context context, Date date) {
		FindMsgResponse findMsgResponse = new FindMsgResponse();

        // Create response and return offline data
        List<MessageModel> enquiryAcknowledgementList = new ArrayList<MessageModel>();
        if(McConstants.OFFLINE_MODE) {
            // Offline mode passes false, so all three samples come back, one of them acknowledged.
            enquiryAcknowledgementList.addAll(getOfflineMyMessages(false));
            findMsgResponse.setMessageList(enquiryAcknowledgementList);
            return findMsgResponse;
        }

		SoapObject request = new SoapObject("http://eConnect/", "getAcHocList");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("SendDate", DateTimeHelper.getStrDateFromDateByTimeZone(date, "dd/MM/yyyy"));
		request.addProperty("AckDate", DateTimeHelper.getStrDateFromDateByTimeZone(date, "dd/MM/yyyy"));
		String soapAction = "http://eConnect/" + "getAcHocList";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "getAcHocListResponse");


		if (response != null) {
			if (response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {
                SoapObject body = (SoapObject) response.getProperty(0);

                if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
                    body = (SoapObject) body.getProperty(0);
                    for (int i = 0; i < body.getPropertyCount(); i++) {
                        if (body.getProperty(i) instanceof SoapObject) {

                            SoapObject item = (SoapObject) body.getProperty(i);
                            MessageModel enquiryAcknowledgement = convertToAdhoc(item);
                            enquiryAcknowledgementList.add(enquiryAcknowledgement);
                        }
                    }
                }
			}
			findMsgResponse.setMessageList(enquiryAcknowledgementList);
		} else {
			return null;
		}

		return findMsgResponse;
	}

    /**
     * With ack true this returns only the two unacknowledged samples; with false or null an
     * acknowledged sample is added first, for three. getBadge counts the unacknowledged ones in
     * the false set, which gives two.
     */
    private List<MessageModel> getOfflineMyMessages(Boolean ack) {
        List<MessageModel> enquiryAcknowledgementList = new ArrayList<MessageModel>();
        Date currentDate = DateTimeHelper.getDateByTimeZone(new Date());

        if (ack != null && ack){
        }else {
            MessageModel messageModelItem = new MessageModel();
            messageModelItem.setCreatedDate(currentDate);
            messageModelItem.setMsgDoneId(900001L);
            messageModelItem.setFromUsername("Alex Morgan");
            messageModelItem.setTitle("Typhoon Signal 8 at 16:30");
            messageModelItem.setAcknowledged(true);
            messageModelItem.setAckDate(currentDate);
            enquiryAcknowledgementList.add(messageModelItem);
        }
        MessageModel messageModelItem = new MessageModel();
        messageModelItem.setCreatedDate(currentDate);
        messageModelItem.setMsgDoneId(900002L);
        messageModelItem.setFromUsername("Alex Morgan");
        messageModelItem.setTitle("VVIP8 is going to arrive at lobby 17:00");
        messageModelItem.setAcknowledged(false);
        enquiryAcknowledgementList.add(messageModelItem);
        messageModelItem = new MessageModel();
        messageModelItem.setCreatedDate(currentDate);
        messageModelItem.setMsgDoneId(900003L);
        messageModelItem.setFromUsername("Alex Morgan");
        messageModelItem.setTitle("RN1005 is checked out at 18:00");
        messageModelItem.setAcknowledged(false);
        enquiryAcknowledgementList.add(messageModelItem);
        return enquiryAcknowledgementList;
    }
	
	/**
	 * Calls the service even in offline mode. The detail is read from an AdHocDetail child of the
	 * status-level element, and any other shape returns null.
	 */
	public MessageModel getAcHocDetail(Context context, long userId, String acHocId) {

		SoapObject request = new SoapObject("http://eConnect/", "GetAdhocDetail");
		request.addProperty("UserID", userId);
		request.addProperty("AdHocID", acHocId);
		String soapAction = "http://eConnect/" + "GetAdhocDetail";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "GetAdhocDetailResponse");


		if (response != null) {
			if (response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {
				SoapObject body = (SoapObject) response.getProperty(0);

				if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
					body = (SoapObject) body.getProperty(0);

					if (body.hasProperty("AdHocDetail") && body.getProperty("AdHocDetail") instanceof SoapObject) {
						SoapObject item = (SoapObject) body.getProperty("AdHocDetail");
						return convertToAdhoc(item);

					}
				}
			}
		} else {
			return null;
		}

		return null;
	}

    /**
     * CreateDate is parsed as dd/MM/yyyy HH:mm and falls back to the current time. AckDate uses a
     * month/day/year pattern with a 12-hour clock and AM/PM and falls back to null. A message
     * counts as acknowledged exactly when AckDate parsed, so an unparseable ack date reads as
     * unacknowledged. MsgID defaults to -1.
     */
    private MessageModel convertToAdhoc(SoapObject item) {
        MessageModel enquiryAcknowledgement = new MessageModel();
        enquiryAcknowledgement.setCreatedDate(SoapHelper.getDateProperty(item, "CreateDate", "dd/MM/yyyy HH:mm", DateTimeHelper.getDateByTimeZone(new Date())));
        enquiryAcknowledgement.setMsgDoneId(SoapHelper.getLongProperty(item, "MsgID", -1L));
        enquiryAcknowledgement.setFromUsername(SoapHelper.getStringProperty(item, "CreateBy", ""));
        enquiryAcknowledgement.setTitle(SoapHelper.getStringProperty(item, "Detail", ""));
        Date ackDate = SoapHelper.getDateProperty(item, "AckDate", "M/d/yyyy hh:mm:ss aa", null);
        enquiryAcknowledgement.setAckDate(ackDate);
        if (ackDate != null) {
            enquiryAcknowledgement.setAcknowledged(true);
        } else {
            enquiryAcknowledgement.setAcknowledged(false);
        }
        return enquiryAcknowledgement;
    }


    /**
     * Acknowledges an ad hoc message with the session user and password. Success is ReturnCode 0
     * in the status block, whose code defaults to 1. Offline mode reports success; no reply
     * returns null.
     */
    public AckAdHocResponse ackAdHoc(Context context, String jobId) {

		AckAdHocResponse ackAdHocResponse = new AckAdHocResponse();

		if(McConstants.OFFLINE_MODE) {
			ackAdHocResponse.setReturnCode("0");
			ackAdHocResponse.setSuccess("0".equals(ackAdHocResponse.getReturnCode()));
			return ackAdHocResponse;
		}

		SoapObject request = new SoapObject("http://eConnect/", "AckAdHoc");

		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("password", SessionContext.getInstance().getPassword());
		request.addProperty("jobID", jobId);
		String soapAction = "http://eConnect/" + "AckAdHoc";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "AckAdHocResponse");


		if (response != null) {

			ackAdHocResponse.setReturnCode(SoapHelper.getStringProperty(getResultSoapObject(response), "ReturnCode", "1"));
			ackAdHocResponse.setSuccess("0".equals(ackAdHocResponse.getReturnCode()));

		} else {
			return null;
		}

		return ackAdHocResponse;

	}
	
	/**
	 * Server templates have no id, so each gets -1; Code becomes the template name and Detail its
	 * body. The offline samples use the name as the body as well.
	 */
	public GetTemplateListResponse getMessageTemplates(Context context) {
		GetTemplateListResponse templateListResponse = new GetTemplateListResponse();

		List<Template> templates = new ArrayList<Template>();
		Template template;

		if(McConstants.OFFLINE_MODE) {
			template = new Template();
			template.setTemplateId(-1L);
			template.setTemplateName("Typhoon Sign#");
			template.setDetail(template.getTemplateName());
			templates.add(template);

			template = new Template();
			template.setTemplateId(-1L);
			template.setTemplateName("Black Rain");
			template.setDetail(template.getTemplateName());
			templates.add(template);

			template = new Template();
			template.setTemplateId(-1L);
			template.setTemplateName("Fire False Alarm");
			template.setDetail(template.getTemplateName());
			templates.add(template);

			templateListResponse.setTemplates(templates);
			return templateListResponse;
		}

		SoapObject request = new SoapObject("http://eConnect/", "getMessageTemplates");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		String soapAction = "http://eConnect/" + "getMessageTemplates";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "getMessageTemplatesResponse");


		if (response != null) {
			if (response.getPropertyCount() > 0) {
				if (response.getProperty(0) instanceof SoapObject) {
					SoapObject body = (SoapObject) response.getProperty(0);

					if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
						body = (SoapObject) body.getProperty(0);

						for (int i = 0; i < body.getPropertyCount(); i++) {
							if (body.getProperty(i) instanceof SoapObject) {
								SoapObject item = (SoapObject) body.getProperty(i);

								template = new Template();

								template.setTemplateId(-1L);
								template.setTemplateName(SoapHelper.getStringProperty(item, "Code", ""));
								template.setDetail(SoapHelper.getStringProperty(item, "Detail", ""));
								templates.add(template);
							}
						}
					}
				}
			}
			templateListResponse.setTemplates(templates);
		} else {
			return null;
		}

		return templateListResponse;
	}
	
	public boolean updateToken(Context context, long userId, String token) {
                if(McConstants.OFFLINE_MODE) return true;

		// The token is saved and marked not updated before the call, so a failed call leaves the
		// new token stored with the updated flag false.
		PrefsUtil.setPushToken(context, token);
		PrefsUtil.setUpdatedToken(context, false);
		SoapObject request = new SoapObject("http://eConnect/", "updateToken");

		request.addProperty("userID", userId);
		request.addProperty("newToken", token);
		String soapAction = "http://eConnect/" + "updateToken";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "updateTokenResponse");


		// The flag turns true when the reply contains updateTokenResult, whatever its value says.
		if(response != null && response.hasProperty("updateTokenResult")) {
			PrefsUtil.setUpdatedToken(context, true);
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Checks the cache first: any stored department returns the cached list without a call.
	 * Otherwise the service list is fetched, names are trimmed and the list is saved. Offline mode
	 * and a missing reply both return an empty list, and a missing reply stores nothing.
	 */
	public List<Department> getDepartmentList(Context context) {

        if(McConstants.OFFLINE_MODE) return new ArrayList<Department>();

        List<Department> departments = DBHelper.queryDepartments(context);

		if(departments.size() > 0){
			return departments;
		}

		SoapObject request = new SoapObject("http://eConnect/", "getDepartmentList");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		String soapAction = "http://eConnect/" + "getDepartmentList";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "getDepartmentListResponse");

		departments = new ArrayList<Department>();

		if (response != null) {

			if (response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {
				SoapObject body = (SoapObject) response.getProperty(0);

				if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
					body = (SoapObject) body.getProperty(0);

					for (int i = 0; i < body.getPropertyCount(); i++) {
						if (body.getProperty(i) instanceof SoapObject) {
							SoapObject item = (SoapObject) body.getProperty(i);

							Department department = new Department();

							// Server departments have no code or secondary name, so both are
							// blank; the trimmed name is what getAdHocUserList matches runners
							// against.
							department.setCode("");
							department.setDepartmentNameSec("");
							department.setDepartmentName(SoapHelper.getStringProperty(item, "Name", "").trim());
							department.setDepartmentId(SoapHelper.getLongProperty(item, "ID", -1L));
							departments.add(department);
						}
					}

				}
			}

			DBHelper.saveDepartments(context, departments);
		} else {
			return departments;
		}

		return departments;
	}

	public List<String> getSupportEmailList(Context context) {

		SoapObject request = new SoapObject("http://eConnect/", "GetSupportEmailAddressesRequest");
		// UserID is sent as 0, so the call needs no logged-in session.
		request.addProperty("UserID", 0);

		SoapObject requestMain = new SoapObject("http://eConnect/", "GetSupportEmailAddresses");
		requestMain.addSoapObject(request);
		String soapAction = "http://eConnect/" + "GetSupportEmailAddresses";

		SoapObject response = callWebService(requestMain,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "GetSupportEmailAddressesResponse");

		List<String> emailAddresses = new ArrayList<String>();

		if (response != null) {

			// The email list sits in an EmailAddressesListing child under the first child of the
			// reply; no reply returns an empty list.
			SoapObject body = SoapHelper.getInnerSoapObject(response, 0, "EmailAddressesListing");

			for (int i = 0; i < body.getPropertyCount(); i++) {
				if (body.getProperty(i) instanceof SoapObject) {

					SoapObject item = (SoapObject) body.getProperty(i);

					if(item.hasProperty("EmailAddress")) {

						String emailAddress = SoapHelper.getStringProperty(item, "EmailAddress", null);

						emailAddresses.add(emailAddress);
					}
				}
			}

		}

		return emailAddresses;
	}
	
	public String getWebserviceVersion(Context context) {

		SoapObject request = new SoapObject("http://eConnect/", "GetWSVersion");
		String soapAction = "http://eConnect/" + "GetWSVersion";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "GetWSVersionResponse");

		String wsVersion = "";

		if (response != null) {

			// The version sits in the first grandchild of the reply. The method returns an empty
			// string when there is no reply or no WSVersion.
			SoapObject body = SoapHelper.getInnerSoapObject(response, 0, 0);

			wsVersion = SoapHelper.getStringProperty(body, "WSVersion", "");
		}

		return wsVersion;
	}

	// returns true if the https host answers with an XML document; false on any failure
	private boolean httpsConnect(URLConnection con, String url) {

		try {

			// The cast holds because connect passes only connections for URLs starting with
			// https:.
			HttpsURLConnection httpsCon = (HttpsURLConnection) con;
			
			httpsCon.setAllowUserInteraction(false);
			httpsCon.setInstanceFollowRedirects(true);
			httpsCon.setRequestMethod("GET");
			httpsCon.addRequestProperty("user-agent", "Mozilla/5.0");
			httpsCon.connect();
			if (httpsCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				try (InputStream input = httpsCon.getInputStream()) {
				
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(input, null);

					int eventType = parser.getEventType();
					// Returns true at the first end tag, or on reaching a definitions element
					// whose targetNamespace is the eConnect namespace. Reaching the end of the
					// document without either falls through to false.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.END_TAG) {
							return true;
						}

						if ("definitions".equals(parser.getName()) && "http://eConnect/".equals(parser.getAttributeValue("", "targetNamespace"))) {
							return true;
						}
						eventType = parser.next();
					}

				}
			}

		} catch (Exception e) {
			// Failures are logged only for http and https URLs.
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
				// strip line breaks so the url cannot forge log lines
				String urlForLog = url;
				if (url.contains("\n") || url.contains("\r")) {
					urlForLog = url.replace("\n", "").replace("\r", "");
				}

				Log.e(TAG, "failed to validate service url: " + urlForLog, e);
			}
		}

		return false;
	}

	/**
	 * Checks a service URL by requesting its WSDL, the given URL plus ?WSDL. Over https the body
	 * must also parse as XML as httpsConnect requires; over http a 200 status is enough. Malformed
	 * URLs and connection failures return false.
	 */
	public boolean connect(Context context, String serviceUrl) {

		String url = serviceUrl + "?WSDL";
		URL address;

		try {
			address = new URL(url);
		} catch (MalformedURLException e) {
			return false;
		}

		URLConnection con;
		try {
			con = address.openConnection();			
			// Only a connect timeout is set here, from McConstants.WS_CONNECT_TIMEOUT rather than
			// TIMEOUT.
			con.setConnectTimeout(McConstants.WS_CONNECT_TIMEOUT);
		} catch (Exception e) {
			return false;
		}

		try {
			if (url.startsWith("https:")) {
				return httpsConnect(con,url);
			} else {
				HttpURLConnection httpCon = (HttpURLConnection) con;
				httpCon.setAllowUserInteraction(false);
				httpCon.setInstanceFollowRedirects(true);
				httpCon.setRequestMethod("GET");

				httpCon.addRequestProperty("user-agent", "Mozilla/5.0");

				httpCon.connect();
				// Any status other than 200, including a redirect that is not followed through,
				// returns false.
				if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			}

		} catch (Exception e) {
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
				// strip line breaks so the url cannot forge log lines
				String urlForLog = url;
				if (url.contains("\n") || url.contains("\r")) {
					urlForLog = url.replace("\n", "").replace("\r", "");
				}

				Log.e(TAG, "failed to validate service url: " + urlForLog, e);
			}
		}

		return false;
	}

	/**
	 * Sets a room's status; success is ReturnCode 0 in the status block, with a missing code read
	 * as 1. Offline mode always returns true.
	 */
	public Boolean updateRoomStatus(Context context, String fcsRoomId, String status) {

		if(McConstants.OFFLINE_MODE) return true;

		SoapObject request = new SoapObject("http://eConnect/", "UpdateRoomStatus");

		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomID", fcsRoomId);
		request.addProperty("Status", status);
	
		String soapAction = "http://eConnect/" + "UpdateRoomStatus";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "UpdateRoomStatusResponse");


		Boolean result = false;

		if (response != null && response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {

			SoapObject body = (SoapObject) response.getProperty(0);
			if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {

				body = (SoapObject) body.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(body, "ReturnCode", "1");
				result = "0".equals(returnCode) ? true : false;
			}
		}

		return result;
	}

	/**
	 * Posts a room's minibar total as the caller's string in a nested request, with the same
	 * ReturnCode 0 success rule.
	 */
	public Boolean saveTotalPosting(Context context, String roomNo, String total) {

		if(McConstants.OFFLINE_MODE) return true;

		SoapObject request = new SoapObject("http://eConnect/", "PostMinibarTotal");
		SoapObject requestMain = new SoapObject("http://eConnect/", "PostMinibarTotalRequest");

		requestMain.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMain.addProperty("RoomNo", roomNo);
		requestMain.addProperty("TotalAmount", total);

		request.addSoapObject(requestMain);

		String soapAction = "http://eConnect/" + "PostMinibarTotal";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "PostMinibarTotalResponse");


		Boolean result = false;

		if (response != null && response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {

			SoapObject body = (SoapObject) response.getProperty(0);
			if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {

				body = (SoapObject) body.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(body, "ReturnCode", "1");
				result = "0".equals(returnCode) ? true : false;
			}
		}

		return result;
	}

	/**
	 * Items are joined as id|qty pairs separated by semicolons. For example, item 3 with quantity
	 * 2 and item 7 with quantity 1 give 3|2;7|1, and an empty list sends an empty Item.
	 */
	public Boolean postMinibar(Context context, String fcsRoomId, List<MinibarItem> minibarItems) {

		if(McConstants.OFFLINE_MODE) return true;

		SoapObject request = new SoapObject("http://eConnect/", "PostMinibar");

		String item = "";

		for(MinibarItem minibarItem : minibarItems) {

			// The first pair is written without a leading separator; every later pair is prefixed
			// with a semicolon.
			if ("".equals(item)) {
				item = item + minibarItem.getId() + "|" + String.valueOf(minibarItem.getQty());
			} else {
				item = item + ";" + minibarItem.getId() + "|" + String.valueOf(minibarItem.getQty());
			}
		}

		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomID", fcsRoomId);
		request.addProperty("Item", item.trim());

		String soapAction = "http://eConnect/" + "PostMinibar";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "PostMinibarResponse");


		Boolean result = false;

		if (response != null && response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {

			SoapObject body = (SoapObject) response.getProperty(0);
			if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {

				body = (SoapObject) body.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(body, "ReturnCode", "1");
				result = "0".equals(returnCode) ? true : false;
			}
		}

		return result;
	}


    
    public Boolean postWSLog(final Context context,final String message, int messageType) {
        if (McConstants.OFFLINE_MODE) {
            return true;
        }
        final SoapObject body = new SoapObject("http://eConnect/", "PostWSLogRequest");
        // Session and config are populated from storage before their ids are read, so this works
        // even when they were not loaded earlier.
        SessionContext.getInstance().populate(context);
        ConfigContext.getInstance().populate(context);
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
        // SystemIdentity is fixed at 1, and HTID is the configured property id.
        body.addProperty("SystemIdentity", "1");
        body.addProperty("Message", message);
        body.addProperty("MessageType", messageType);

        final SoapObject envelope = new SoapObject("http://eConnect/", "PostWSLog");
        envelope.addSoapObject(body);

        final String soapAction = "http://eConnect/" + "PostWSLog";

        SoapObject response = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "PostWSLogResponse");
        if (response != null && response.getPropertyCount() > 0) {
            if (response.getProperty(0) instanceof SoapObject) {
                response = (SoapObject) response.getProperty(0);

                if (response.getPropertyCount() > 0
                        && response.getProperty(0) instanceof SoapObject
                        && "0".equals(SoapHelper.getStringProperty(
                                (SoapObject) response.getProperty(0),
                                "ReturnCode", "1"))) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Calls the service even in offline mode and always returns a response. The list is set only
     * when the reply has the expected two levels. Entries with an unknown Type keep
     * FavouriteLink's default type, a missing ID becomes 0, and a missing Title or URL becomes a
     * single space.
     */
    public GetFavouriteLinkResponse getFavouriteLink(final Context context, McEnums.FavoritesEnum favType) {
        
        GetFavouriteLinkResponse response = new GetFavouriteLinkResponse();
        List<FavouriteLink> links = new ArrayList<FavouriteLink>();
        SoapObject envelope = new SoapObject("http://eConnect/", "getFavouriteLink");
        envelope.addProperty("Type", favType.geteValue());
        String soapAction = "http://eConnect/" + "getFavouriteLink";
        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/", "getFavouriteLinkResponse");
        
        if(result!=null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject){
            result = (SoapObject)result.getProperty(0);
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject ){
               result = (SoapObject)result.getProperty(0);
               for(int i=0; i< result.getPropertyCount(); i ++){
                 FavouriteLink fav = new FavouriteLink();

                 if(result.getProperty(i) instanceof SoapObject){
                   SoapObject favouriteLink = (SoapObject) result.getProperty(i);

                   String id    = SoapHelper.getStringProperty(favouriteLink,"ID","0");
                   String title = SoapHelper.getStringProperty(favouriteLink,"Title"," ");
                   int type     = SoapHelper.getIntegerProperty(favouriteLink,"Type", -1);
                   String url   = SoapHelper.getStringProperty(favouriteLink,"URL"," ");
                   
                   fav.setId(id);
                   fav.setTitle(title);
                   if (type == McEnums.FavoritesEnum.INTERNAL.geteValue()) {
                     fav.setType(McEnums.FavoritesEnum.INTERNAL);
                   }else if (type == McEnums.FavoritesEnum.EXTERNAL.geteValue()) {
                     fav.setType(McEnums.FavoritesEnum.EXTERNAL);
                   }else if (type == McEnums.FavoritesEnum.GUEST_STUFF.geteValue()) {
                     fav.setType(McEnums.FavoritesEnum.GUEST_STUFF);
                   }
                   fav.setUrl(url);
                    
                   links.add(fav);
                 }
               }
               response.setFavouriteLinks(links);
            }
        }
        
        return response;
    }

    /**
     * Dummy data for favourite link
     */
    private List<FavouriteLink> getOfflineFavorites(McEnums.FavoritesEnum favType) {
        List<FavouriteLink> links = new ArrayList<FavouriteLink>();

        FavouriteLink link1 = new FavouriteLink();
        link1.setId( "1" );
        link1.setTitle( "Staff Directory" );
        link1.setType( McEnums.FavoritesEnum.INTERNAL );
        link1.setUrl( "about:blank" );
        links.add(link1);

        FavouriteLink link2 = new FavouriteLink();
        link2.setId( "2" );
        link2.setTitle( "Staff Memo" );
        link2.setType( McEnums.FavoritesEnum.INTERNAL );
        link2.setUrl( "about:blank" );
        links.add(link2);

        FavouriteLink link3 = new FavouriteLink();
        link3.setId( "3" );
        link3.setTitle( "Staff Canteen" );
        link3.setType( McEnums.FavoritesEnum.INTERNAL );
        link3.setUrl( "about:blank" );
        links.add(link3);


        FavouriteLink link4 = new FavouriteLink();
        link4.setId( "3" );
        link4.setTitle( "Weather Information" );
        link4.setType( McEnums.FavoritesEnum.EXTERNAL );
        link4.setUrl( "about:blank" );
        links.add(link4);

        FavouriteLink link5 = new FavouriteLink();
        link5.setId( "4" );
        link5.setTitle( "Airline Directory" );
        link5.setType( McEnums.FavoritesEnum.EXTERNAL );
        link5.setUrl( "about:blank" );
        links.add(link5);

        FavouriteLink link6 = new FavouriteLink();
        link6.setId( "5" );
        link6.setTitle( "Useful Contact" );
        link6.setType( McEnums.FavoritesEnum.EXTERNAL );
        link6.setUrl( "about:blank" );
        links.add(link6);






        FavouriteLink link7 = new FavouriteLink();
        link7.setId( "6" );
        link7.setTitle( "Travel Agent" );
        link7.setType( McEnums.FavoritesEnum.GUEST_STUFF );
        link7.setUrl( "about:blank" );
        links.add(link7);

        FavouriteLink link8 = new FavouriteLink();
        link8.setId( "7" );
        link8.setTitle( "Restaurant Directory" );
        link8.setType( McEnums.FavoritesEnum.GUEST_STUFF );
        link8.setUrl( "about:blank" );
        links.add(link8);

        FavouriteLink link9 = new FavouriteLink();
        link9.setId( "8" );
        link9.setTitle( "Flight Information" );
        link9.setType( McEnums.FavoritesEnum.GUEST_STUFF );
        link9.setUrl( "about:blank" );
        links.add(link9);

        List<FavouriteLink> results = new ArrayList<FavouriteLink>();

        for (FavouriteLink fav : links) {
            if (favType.equals(fav.getType())) {
                results.add(fav);
            }
        }



        return results;

    }
    
    /**
     * Returns two notify entries, messages first and then jobs. Offline counts come from the
     * samples: two pending jobs and two unacknowledged messages. Online, a missing AdhocMessage or
     * MyJobs leaves that entry with its default count and type but still adds it. No reply returns
     * null.
     */
    public GetNotifyInfoResponse getBadge(Context context,long loginAccount,int includeEngineering) {

        if(McConstants.OFFLINE_MODE){
            int jobCount = getOfflineJobModels(1).size();
            int messageCount = 0;
            for (MessageModel msg : getOfflineMyMessages(false)) {
                if (!msg.isAcknowledged()) {
                    messageCount += 1;
                }
            }


            List<GetNotifyInfoResponse.Notify> ntfList = new ArrayList<GetNotifyInfoResponse.Notify>();
            GetNotifyInfoResponse response = new GetNotifyInfoResponse();
            GetNotifyInfoResponse.Notify ntf_msg = response.new Notify();
            GetNotifyInfoResponse.Notify ntf_job = response.new Notify();
            ntf_msg.setCount(messageCount);
            ntf_msg.setType("MSG_COUNT");
            ntfList.add(ntf_msg);

            ntf_job.setCount(jobCount);
            ntf_job.setType("JOB_COUNT");
            ntfList.add(ntf_job);

            response.setNotifyList(ntfList);
            return response;
        }
        SoapObject envelope = new SoapObject("http://eConnect/", "GetBadge");
        envelope.addProperty("UserID", loginAccount);
        envelope.addProperty("bIncludeEngineeringJobs", includeEngineering);

        // Getting system date
        String searchDate = DateTimeHelper.getStrDateByTimeZone(new Date(), "yyyy-MM-dd");
        envelope.addProperty("SearchDate",searchDate);

        String soapAction = "http://eConnect/" + "GetBadge";
        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/", "GetBadgeResponse");
        GetNotifyInfoResponse response = null;
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
            if (result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
                result = (SoapObject) result.getProperty(0);


                List<GetNotifyInfoResponse.Notify> ntfList = new ArrayList<GetNotifyInfoResponse.Notify>();
                response = new GetNotifyInfoResponse();

                GetNotifyInfoResponse.Notify ntf_msg = response.new Notify();
                GetNotifyInfoResponse.Notify ntf_job = response.new Notify();

                if (result.hasProperty("AdhocMessage")) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric count, and
                    // nothing here catches it.
                    ntf_msg.setCount(Integer.valueOf(result.getPropertyAsString("AdhocMessage")));
                    ntf_msg.setType("MSG_COUNT");
                }
                ntfList.add(ntf_msg);
                if (result.hasProperty("MyJobs")) {
                    ntf_job.setCount(Integer.valueOf(result.getPropertyAsString("MyJobs")));
                    ntf_job.setType("JOB_COUNT");

                }
                ntfList.add(ntf_job);
                response.setNotifyList(ntfList);

            }
        }

        return response;
    }
    
    /**
     * Offline mode filters the canned guests by room number. Online, each room in RoomsListing
     * gives a Guest with the first guest name, the VIP code as its message, and arrival and
     * departure parsed from yyyyMMdd, null when absent. The VIP flag is always false. No reply
     * returns null.
     */
    public FindRoomGuestResponse getRoomList(Context context,long FCSUserID, String RoomNo, String keyword) {
        FindRoomGuestResponse response = new FindRoomGuestResponse();
        
        if (McConstants.OFFLINE_MODE) {
            response.setGuests( getOfflineGuests(RoomNo));
            return response;
         }
        
        SoapObject body = new SoapObject("http://eConnect/", "GetRoomsListingRequest");
        body.addProperty("UserID", FCSUserID);
        body.addProperty("RoomNo", RoomNo);

        SoapObject envelope = new SoapObject("http://eConnect/", "GetRoomsListing");
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetRoomsListing";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/", "GetRoomsListingResponse");
        
        if (result != null) {
            List<Guest> rListGuests = new ArrayList<Guest>();
            SoapObject rListing = SoapHelper.getInnerSoapObject(result, 0, "RoomsListing");
            for (int i = 0; rListing != null && i < rListing.getPropertyCount(); i++) {
                if(rListing.getProperty(i) instanceof SoapObject){
                    SoapObject rInfo = (SoapObject) rListing.getProperty(i);
                    
                    Guest rGuest = new Guest();
                    rGuest.setGuestName(SoapHelper.getStringProperty(rInfo, "GuestName1",""));
                    rGuest.setRoomNum(SoapHelper.getStringProperty(rInfo, "RoomNo",""));
                    rGuest.setVipMsg(SoapHelper.getStringProperty(rInfo, "VIPCode",""));
                    rGuest.setCheckinDate(SoapHelper.getDateProperty(rInfo, "Arrival", "yyyyMMdd", null));
                    rGuest.setCheckoutDate(SoapHelper.getDateProperty(rInfo, "Departure", "yyyyMMdd", null));
                    rGuest.setVip(false);
                    rListGuests.add(rGuest);
                }
            }
            response.setGuests(rListGuests);
        } else {
            return null;
        }
        
        
        return response;
    }

    /**
     * Dummy guest  data
     */
    private List<Guest> getOfflineGuests(String roomNumber){
        // The list is built once and cached in the static field. A null roomNumber throws in
        // contains, and an empty one matches all three guests.
        if (guests == null || guests.size() == 0) {
            guests = new ArrayList<Guest>();

            Guest guest1 = new Guest();
            guest1.setGuestName("Mr. Tom");
            guest1.setRoomNum("1001");
            guest1.setVipMsg( "V1");
            guest1.setVip(false);
            guests.add(guest1);

            Guest guest2 = new Guest();
            guest2.setGuestName("Mr. King");
            guest2.setRoomNum("1002");
            guest2.setVipMsg( "V1");
            guest2.setVip(false);
            guests.add(guest2);

            Guest guest3 = new Guest();
            guest3.setGuestName("Mr. Jack");
            guest3.setRoomNum("1003");
            guest3.setVipMsg("V1");
            guest3.setVip(false);
            guests.add(guest3);


        }
        List<Guest> filteredGuests = new ArrayList<Guest>();

        for (Guest guest : guests) {
            if (guest.getRoomNum().contains(roomNumber)) {
                filteredGuests.add(guest);
            }
        }

        return filteredGuests;
    }
    
    /**
     * Calls the service even in offline mode. It returns null unless the reply holds both
     * ResponseStatus and NotificationsListing.
     */
    public GetPendingNotificationResponse getPendingNotification(Context context){
        GetPendingNotificationResponse response = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetPendingNotifications");
        SoapObject body = new SoapObject("http://eConnect/", "GetPendingNotificationsRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetPendingNotifications";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetPendingNotificationsResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("NotificationsListing") ){  
                
                response = new GetPendingNotificationResponse(result);
                
            }
        }
        
        return response;
    }
    
    /**
     * Same pattern as getPendingNotification: null unless ResponseStatus and the checklist listing
     * are both present.
     */
    public GetEngineeringChecklistResponse GetEngineeringChecklist(Context context,String jobId){
        
        GetEngineeringChecklistResponse response = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetEngineeringChecklist");
        SoapObject body = new SoapObject("http://eConnect/", "GetEngineeringChecklistRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("JobID", jobId);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetEngineeringChecklist";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetEngineeringChecklistResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("EngineeringChecklistDetailsListing") ){  
                
                response = new GetEngineeringChecklistResponse(result);
                
            }
        }
        
        return response;
    }
    
    /**
     * Lists engineering runners for a department and job; null unless ResponseStatus and the
     * runners listing are both present.
     */
    public GetEngineeringRunnersResponse GetEngineeringRunners(Context context,String engDeptId,String jobId){
        
        GetEngineeringRunnersResponse response = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetEngineeringRunners");
        SoapObject body = new SoapObject("http://eConnect/", "GetEngineeringRunnersRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("EngineeringDepartmentID", engDeptId);
        body.addProperty("JobID", jobId);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetEngineeringRunners";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetEngineeringRunnersResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("EngineeringRunnersDetailsListing")){  
                
                response = new GetEngineeringRunnersResponse(result);
                
            }
        }
        
        return response;
    }
    
    /**
     * Lists free runners for a service item and location; null unless ResponseStatus and the
     * runners listing are both present.
     */
    public GetFreeRunnersResponse getFreeRunners(Context context,String serviceItemCode,String location){
        
    	GetFreeRunnersResponse response = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetFreeRunners");
        SoapObject body = new SoapObject("http://eConnect/", "GetFreeRunnersRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("ServiceItemCode", serviceItemCode);
        body.addProperty("LocationCode", location);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetFreeRunners";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetFreeRunnersResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("FreeRunnersDetailsListing")){  
                
                response = new GetFreeRunnersResponse(result);
                
            }
        }
        
        return response;
    }
    
    /**
     * Checks login state by user name. Only ResponseStatus is needed for a response to be built.
     */
    public GetCheckLoginResponse getCheckLogin(Context context,String loginID){
        
        GetCheckLoginResponse response = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetStillLoggedInByUserName");
        SoapObject body = new SoapObject("http://eConnect/", "GetStillLoggedInByUserNameRequest");
        body.addProperty("UserName", loginID);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetStillLoggedInByUserName";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetStillLoggedInByUserNameResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus")){  
                
                response = new GetCheckLoginResponse(result);
                
            }
        }
        
        return response;
    }
    
public GetCheckLoginResponse getCheckLogin(Context context){
        
        GetCheckLoginResponse response = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetStillLoggedIn");
        SoapObject body = new SoapObject("http://eConnect/", "GetStillLoggedInRequest");
        String fcsUserId = String.valueOf(SessionContext.getInstance().getFcsUserId());
        // no user in the session: fall back to the stored user id
        if (fcsUserId.equalsIgnoreCase("-1")) {
            fcsUserId = PrefsUtil.getUserId(context);
        }
        // A session user id of -1 is compared as text, and in that case the user id stored in
        // preferences is sent instead.
        body.addProperty("UserID", fcsUserId);
        body.addProperty("DeviceIdentifier", McUtils.getDeviceId(context));
        // DeviceType is fixed at 2 here, whatever push type is configured, unlike login, which
        // picks it from the push type.
        body.addProperty("DeviceType", "2");
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetStillLoggedIn";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetStillLoggedInResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") ){  
                
                response = new GetCheckLoginResponse(result);
                
            }
        }
        
        return response;
    }
    
    

	/**
	 * Searches jobs by the given filters.
	 * @param search_date - set null to use the default date otherwise specify a date
	 * @return JobViewResponse, or null on failure
	 */
	public JobViewResponse getJobs(Context ctx,String job_no, Date search_date, String location, String roomno, String guestname, String reportedby, String assignedby, String assignedto, String jobstatus, String ack)
	{
		
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetJobs");
		SoapObject sobjBody = new SoapObject("http://eConnect/", "GetJobsRequest");

		SessionContext session = SessionContext.getInstance();
		ConfigContext config = ConfigContext.getInstance();

		/* Parameter in SoapObject (using getProperty) */
		sobjBody.addProperty("UserID", session.getFcsUserId());
		sobjBody.addProperty("UserLanguage", McUtils.getECServiceLang());
		sobjBody.addProperty("Location", location);
		sobjBody.addProperty("RoomNo", roomno);
		sobjBody.addProperty("GuestName", guestname);
		sobjBody.addProperty("ReportedBy", reportedby);
		sobjBody.addProperty("JobNo", job_no);
		sobjBody.addProperty("AssignedByName", assignedby);
		sobjBody.addProperty("AssignedToName", assignedto);
		sobjBody.addProperty("JobStatus", jobstatus);
		sobjBody.addProperty("Ack", ack);
		
		/* Whether engineering jobs are included depends on the runner configuration */
		if(PrefsUtil.getEnableEng(ctx)==1){
			sobjBody.addProperty("IncludeEngineeringJobs", 1);
		}else{
			sobjBody.addProperty("IncludeEngineeringJobs", 0);
		}
		// The page index is fixed at 0, and the filters are sent as given, nulls included.
		sobjBody.addProperty("PageIndex", 0);
		if(search_date == null){
			search_date = SoapHelper.getDefaultDate();
		}		
		// SearchDate is the date only, yyyy-MM-dd, unlike getMyJobsList and searchJobs, which send
		// a time as well.
		sobjBody.addProperty("SearchDate", DateTimeHelper.getStrDateByTimeZone(search_date, "yyyy-MM-dd"));
		sobjMethod.addSoapObject(sobjBody);      
		return parseGetJobsResponse(callWebService(sobjMethod, 
									config.getServiceUrl(), 
									null, 
									"http://eConnect/GetJobs", 
									"http://eConnect/",
									"GetJobsResponse"));
	}
	
	
	/**
	 * Reassigns a job from one runner to another, sending both runners' ids, names and
	 * departments. Success is ReturnCode 0 in ResponseStatus under the first child, with a missing
	 * code read as 1; no reply gives false.
	 */
	public boolean updateReAssignRunner(Context ctx,String jobId, EngineeringRunnersDetails runnerFrom, EngineeringRunnersDetails runnerTo, int isPMJob){
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "UpdateReAssignRunner");
		SoapObject sobjBody = new SoapObject("http://eConnect/", "UpdateReAssignRunnerRequest");

		sobjBody.addProperty("JobID", jobId);
		sobjBody.addProperty("AssignedByID", runnerFrom.getRunnerUserID());
		sobjBody.addProperty("AssignedByName", runnerFrom.getRunnerUserFullName());
		sobjBody.addProperty("AssignedByDepartment", runnerFrom.getRunnerDepartment());
		sobjBody.addProperty("AssignedToID", runnerTo.getRunnerUserID());
		sobjBody.addProperty("AssignedToName", runnerTo.getRunnerUserFullName());
		sobjBody.addProperty("AssignedToDepartment", runnerTo.getRunnerDepartment());
		sobjBody.addProperty("isPMJob", isPMJob);
		
		
		sobjMethod.addSoapObject(sobjBody);      
				
		SoapObject ret = callWebService(sobjMethod, 
										ConfigContext.getInstance().getServiceUrl(), 
										null, 
										"http://eConnect/UpdateReAssignRunner", 
										"http://eConnect/",
										"UpdateReAssignRunnerResponse");
		
		if(ret!=null){
			SoapObject respStatus = SoapHelper.getInnerSoapObject(ret, 0, "ResponseStatus");
			int code = SoapHelper.getIntegerProperty(respStatus, "ReturnCode", 1);
			return code == 0;
		}
		
		return false;
	}
	
	
	/**
	 * Reads the return code by a dotted path and returns null for 1 or -1. Any other code returns
	 * resp holding the parsed model, or the empty EquipmentModel when parsing gives null. No reply
	 * returns resp with the empty model and no code set.
	 */
	public GetEquipmentResponse getEquipmentDetail(Context ctx,String jobId, boolean isPMJob ){
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetEquipmentDetail");
		SoapObject sobjBody = new SoapObject("http://eConnect/", "GetEquipmentDetailRequest");
		SessionContext session = SessionContext.getInstance();
		sobjBody.addProperty("UserID", session.getFcsUserId());
		sobjBody.addProperty("JobID", jobId);
		sobjBody.addProperty("isPMJob",  isPMJob? "1":"0");		
		sobjMethod.addSoapObject(sobjBody);      
				
		SoapObject result = callWebService(sobjMethod, 
										ConfigContext.getInstance().getServiceUrl(), 
										null, 
										"http://eConnect/GetEquipmentDetail", 
										"http://eConnect/",
										"GetEquipmentDetailResponse");		
				
		EquipmentModel model = new EquipmentModel();
		GetEquipmentResponse resp = new GetEquipmentResponse();
		resp.setEquipmentModel(model);
		if(result!=null){
			int code = SoapHelper.getIntegerProperty(result, "GetEquipmentDetailResponse.GetEquipmentDetailResult.ResponseStatus.ReturnCode");
			SoapObject soapResponse = 
					(SoapObject)SoapHelper.getSoapObjectForPath(result, "GetEquipmentDetailResponse.GetEquipmentDetailResult");
			resp.setCode(code);
			// return codes 1 and -1 mean failure
			if(code*code == 1){
				return null;
			}
			else{
				EquipmentModel parsedModel = SoapConverter.getEquipmentDetail(soapResponse);
				if(parsedModel!=null){
					resp.setEquipmentModel(parsedModel);
				}
			}						
		}
		
		return resp;
	}
	
	/**
	 * Shared parser for GetJobs replies. A null reply, or ReturnCode 1 or -1, returns null.
	 * Otherwise each SoapObject child of JobListing becomes a JobModel through
	 * SoapConverter.getECJob, and total is the count. A missing listing with any other code gives
	 * an empty list and total 0.
	 */
	private JobViewResponse parseGetJobsResponse(SoapObject result) {
		List<JobModel> jobModels = new ArrayList<JobModel>();
		JobViewResponse resp = new JobViewResponse();
		resp.setJobViews(jobModels);
		if(result==null) return null;
		int code = SoapHelper.getIntegerProperty(result, "GetJobsResponse.GetJobsResult.ResponseStatus.ReturnCode");
		SoapObject soapResponse = 
				(SoapObject)SoapHelper.getSoapObjectForPath(result, "GetJobsResponse.GetJobsResult.JobListing");
		resp.setCode(code);
		// return codes 1 and -1 mean failure
		if(code*code == 1){
			return null;
		}
		else{
			int numOfJobs = soapResponse==null? 0: soapResponse.getPropertyCount();
			for(int i=0;i<numOfJobs;i++){			
				Object o = soapResponse.getProperty(i);
				if(o instanceof SoapObject){
					JobModel job = SoapConverter.getECJob((SoapObject)o);
					jobModels.add(job);												
				}							
			}
			
			resp.setJobViews(jobModels);
			resp.setTotal(jobModels.size());
		}
				
		return resp;			
	
	}

	/**
	 * Fetches a guest's past requests for a profile and range. Only entries with a RoomNo child
	 * become jobs. No reply and a missing listing both return an empty list, never null; offline
	 * mode returns all three sample jobs.
	 */
	public List<JobModel> getGuestHistory(Context ctx,String profileId, String filterRange) {
		
		if (McConstants.OFFLINE_MODE)
            return getOfflineJobModels(null);
		List<JobModel> models = new ArrayList<JobModel>();
		SessionContext session = SessionContext.getInstance();
		
		SoapObject sobjBody = new SoapObject("http://eConnect/", "GetJobQRequestHistoryRequest");		
		sobjBody.addProperty("UserID", session.getFcsUserId());
		sobjBody.addProperty("ProfileID", profileId);
		sobjBody.addProperty("FilterRange", filterRange);
		
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetJobQRequestHistory");		
		sobjMethod.addSoapObject(sobjBody);      
		String action = "http://eConnect/" + "GetJobQRequestHistory";
		SoapObject result = callWebService(sobjMethod, 
				ConfigContext.getInstance().getServiceUrl(), 
				null, 
				action,
				"http://eConnect/",
				 "GetJobQRequestHistoryResponse");
		if (result != null) {
			 SoapObject jobsSo = SoapHelper.getInnerSoapObject(result, 0, "JobListing");
			 if(jobsSo==null) return models;
			 for (int i = 0; i < jobsSo.getPropertyCount(); i++) { 
				 Object prop = jobsSo.getProperty(i);
	             if (prop instanceof SoapObject) { 
	            	 SoapObject job_soap = (SoapObject)jobsSo.getProperty(i);
	            	 if (job_soap.hasProperty("RoomNo"))
	            	 {
		            	 JobModel job = SoapConverter.getECJob(job_soap);
		                 models.add(job);
	            	 }
	             } 
	        } 
		}

		return models;
	}
	
	/**
     * Retrieves the update status of a job.
     * @param ctx activity context
     * @param jobNo job_no
     * @return update job status response, or null on failure
     */
    public GetUpdateJobStatusResponse getUpdateJobStatus(Context ctx, String jobNo) {
    	
    	// Offline mode reports the given job as updateable with return code 0.
    	if (McConstants.OFFLINE_MODE) {
    		
    		GetUpdateJobStatusResponse offlineStatus = new GetUpdateJobStatusResponse();
    		List<UpdateableJobModel> list = new ArrayList<UpdateableJobModel>();
    		UpdateableJobModel model = new UpdateableJobModel();
    		model.setJobNumber(jobNo);
    		model.setUpdateable(1);
    		list.add(model);
    		offlineStatus.setList(list);
    		offlineStatus.setReturnCode(0);
    		return offlineStatus;
        }
    	
        SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetUpdateJobStatus");

        SoapObject sobjBody = new SoapObject("http://eConnect/",
                "GetUpdateJobStatusRequest");

        SessionContext session = SessionContext.getInstance();

        sobjBody.addProperty("UserID", session.getFcsUserId());
        sobjBody.addProperty("JobNo", jobNo);

        /* Whether engineering jobs are included depends on the runner configuration */
        if(PrefsUtil.getEnableEng(ctx)==1){
        	sobjBody.addProperty("IncludeEngineeringJobs", 1);
        }else{
        	sobjBody.addProperty("IncludeEngineeringJobs", 0);        	
        }

        sobjMethod.addSoapObject(sobjBody);

        ConfigContext config = ConfigContext.getInstance();
        SoapObject result = callWebService(sobjMethod, 
                        config.getServiceUrl(), null, 
                        "http://eConnect/GetUpdateJobStatus",
                        			"http://eConnect/", "GetUpdateJobStatusResponse");

        // A response is built only when ResponseStatus and UpdateJobStatusListing are both
        // present; any other reply, or none, returns null.
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            SoapObject inner = (SoapObject)result.getProperty(0);
            if (!(inner.getPropertyCount() > 0 && inner.getProperty(0) instanceof SoapObject &&
            		  inner.hasProperty("ResponseStatus") &&
                      inner.hasProperty("UpdateJobStatusListing"))) {
                return null;
            }
            
            return new GetUpdateJobStatusResponse(inner);

        }

        return null;
    }
    /**
    * Retrieves location groups matching a search term.
    * @param ctx activity context
    * @param location search term
    * @return location group listing
    */
    public FindGroupLocationResponse getGroupLocationListing(Context ctx,
                    String location) {
            SoapObject sobjMethod = new SoapObject(
            		"http://eConnect/", 
            		"GetLocationGroup");

            SoapObject sobjBody = new SoapObject(
            		"http://eConnect/",
            		"GetLocationGroupRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("WildcardSearchTerm", location);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetLocationGroup",
                            "http://eConnect/", 
                            "GetLocationGroupResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    if (!(inner.getPropertyCount() > 0
                                    && inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("LocationGroupListing"))) {
                            return null;
                    }

                    // Only the listing element is handed to the response, not the status, so the
                    // return code is not carried in the result.
                    SoapObject listing = (SoapObject) inner
                                    .getProperty("LocationGroupListing");

                    return new FindGroupLocationResponse(
                                    listing);
            }

            return null;
    }
    /**
    * Retrieves location codes.
    * @param ctx activity context
    * @return location listing
    */
    public FindLocationResponse getLocationListing(Context ctx,
                    int requestType, String location, String locationCode, String qrCode) {
            SoapObject sobjMethod = new SoapObject(
                            "http://eConnect/",
                            "GetLocationCode");

            SoapObject sobjBody = new SoapObject("http://eConnect/",
            		"GetLocationCodeRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("RequestType", requestType);
            // location and qrCode must not be null, because length() is called on them. Empty
            // values leave out LocationGroup and QrCode, while LocationCode is always sent.
            if(location.length() > 0) {
                    sobjBody.addProperty("LocationGroup", location);
            }

            if(qrCode.length() > 0) {
                sobjBody.addProperty("QrCode", qrCode);
            }
            sobjBody.addProperty("LocationCode", locationCode);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetLocationCode",
                            "http://eConnect/", 
                            "GetLocationCodeResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    if (!(inner.getPropertyCount() > 0
                                    && inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("LocationCodeListing"))) {
                            return null;
                    }

                    SoapObject listing = (SoapObject) inner
                                    .getProperty("LocationCodeListing");

                    return new FindLocationResponse(
                                    listing);
            }

            return null;
    }
    /**
    * Retrieves engineering request items for a location.
    * @param ctx activity context
    * @return item listing
    */
    public FindItemResponse getItemListing(Context ctx,
                    int requestType, String locationCode) {
            SoapObject sobjMethod = new SoapObject("http://eConnect/",
            		"GetJobQEngineeringRequest");

            SoapObject sobjBody = new SoapObject("http://eConnect/",
            		"GetJobQEngineeringRequestRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("RequestType", requestType);
            sobjBody.addProperty("LocationCode", locationCode);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetJobQEngineeringRequest",
                            "http://eConnect/", 
                            "GetJobQEngineeringRequestResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    // All three of ResponseStatus, TopServiceItemListing and ItemGroupListing must
                    // be present. The Requestor text comes back with the lists, defaulting to
                    // empty.
                    if (!(inner.getPropertyCount() > 0
                    				&& inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("TopServiceItemListing")
                                    && inner.hasProperty("ItemGroupListing"))) {
                            return null;
                    }

                    SoapObject topServiceitemListing = (SoapObject) inner
                                    .getProperty("TopServiceItemListing");
                    SoapObject itemGroupListing = (SoapObject) inner
                                    .getProperty("ItemGroupListing");
                    return new FindItemResponse(
                    		topServiceitemListing, itemGroupListing, 
                    		SoapHelper.getStringProperty(inner, "Requestor", ""));
            }
            return null;
    }
    
    /**
    * Retrieves service item names of an item group.
    * @param ctx activity context
    * @return item name listing
    */
    public FindItemNameResponse getItemNameListing(Context ctx,
                    int requestType, String locationCode, String itemGroup) {
            SoapObject sobjMethod = new SoapObject(
                            "http://eConnect/",
                            "GetJobQEngineeringRequestServiceItems");

            SoapObject sobjBody = new SoapObject("http://eConnect/",
            		"GetJobQEngineeringRequestServiceItemsRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("RequestType", requestType);
            sobjBody.addProperty("LocationCode", locationCode);
            sobjBody.addProperty("ItemGroupID", itemGroup);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetJobQEngineeringRequestServiceItems",
                            "http://eConnect/", 
                            "GetJobQEngineeringRequestServiceItemsResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    // ResponseStatus and ServiceItemListing must both be present; only the listing
                    // is handed to the response.
                    if (!(inner.getPropertyCount() > 0
                                    && inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("ServiceItemListing"))) {
                            return null;
                    }

                    SoapObject itemNameListing = (SoapObject) inner
                                    .getProperty("ServiceItemListing");
                    return new FindItemNameResponse(
                    		itemNameListing);
            }
            return null;
    }
	
    
    /**
     * Creates an engineering request job.
     * @param items requested items
     * @param date schedule time, or null for none
     * @param location room number when location_type is 0, otherwise a location
     * @return EngineeringRequestResponse
     */
     public EngineeringRequestResponse createEngineeringRequest(
                     Context ctx,
                     List<ServiceRequestItem> items, Date date, String requesterName, String location, int location_type) {
             
    	 	 // The fields sit directly on the ValidateCreateJobRequest element, with no nested
    	 	 // request element.
    	 	 SoapObject sobjMethod = new SoapObject("http://eConnect/",
             		"ValidateCreateJobRequest");             

             SessionContext session = SessionContext.getInstance();

             sobjMethod.addProperty("userID", session.getFcsUserId());
             // A location_type of 0 sends the value as a room number; any other type sends it as a
             // location.
             if(location_type == 0){
            	 sobjMethod.addProperty("RoomNo", location);
            	 sobjMethod.addProperty("sLocation", "");
             }else{
            	 sobjMethod.addProperty("RoomNo", "");
            	 sobjMethod.addProperty("sLocation", location);
             }
             sobjMethod.addProperty("sType", "");             
             sobjMethod.addProperty("GuestName", "");
             sobjMethod.addProperty("Requestor", requesterName);
             if(date != null){
            	 sobjMethod.addProperty("schedule", DateTimeHelper.formatDateToStr(date, "dd/MM/yyyy HH:mm:ss", ""));
             }else{
            	 sobjMethod.addProperty("schedule", "");
             }
             
             // Items use the same numbered Item, Qty and Remark fields as the guest requests, but
             // no runner ids are sent.
             for (int i = 0; i < items.size(); i++) {
            	 ServiceRequestItem item = items.get(i);
                 sobjMethod.addProperty("Item" + (i+1), item.getItemId());
                 sobjMethod.addProperty("Item" + (i+1) + "Qty", item.getQuantity());
                 sobjMethod.addProperty("Item" + (i+1) + "Remark", item.getRemarks());
             }
             
             ConfigContext config = ConfigContext.getInstance();
             SoapObject result = callWebService(sobjMethod, 
                             config.getServiceUrl(), null, 
                             "http://eConnect/ValidateCreateJobRequest",
                             "http://eConnect/", 
                             "ValidateCreateJobRequestResponse");

             if (result != null
                             && result.getPropertyCount() > 0
                             && result.getProperty(0) instanceof SoapObject) {
                     SoapObject inner = (SoapObject) result.getProperty(0);
                     // Success here depends only on a CreateJob child; there is no ResponseStatus
                     // check, and anything else returns null.
                     if (!(inner.getPropertyCount() > 0
                                     && inner.getProperty(0) instanceof SoapObject
                                     && inner.hasProperty("CreateJob"))) {
                             return null;
                     }

                     SoapObject jobListing = (SoapObject) inner
                                     .getProperty("CreateJob");
                     return new EngineeringRequestResponse(jobListing);
             }
             return null;
     }

     /**
      * Searches guests.
      * @param page_index page to fetch, sent only when greater than 0
      * @param room_no
      * @param guest_name
      * @param first_name
      * @param last_name
      * @param membership_no
      * @return GuestInfoResponse
      */
      public GuestInfoResponse getGuestListing(Context ctx,
                      int page_index, String room_no, String guest_name, String first_name, String last_name, String membership_no) {
    	 		if (McConstants.OFFLINE_MODE) {
                    GuestInfoResponse offlineGuestInfo = new GuestInfoResponse();
                    // Offline mode uses the context-based sample overload, whose yes and no values
                    // come from string resources.
                    offlineGuestInfo.setGuestList(getOfflineGuests(ctx, room_no));
                    return offlineGuestInfo;
                }
              SoapObject sobjMethod = new SoapObject("http://eConnect/",
              		"GetGuestListing");

              SoapObject sobjBody = new SoapObject("http://eConnect/",
              		"GetGuestListingRequest");
              SessionContext session = SessionContext.getInstance();
              sobjBody.addProperty("UserID", session.getFcsUserId());
              sobjBody.addProperty("UserLanguage", McUtils.getECServiceLang());
              // Every text filter is sent, with nulls replaced by empty strings; PageIndex is sent
              // only when above 0.
              if(room_no != null)
            	  sobjBody.addProperty("RoomNo", room_no);
              else sobjBody.addProperty("RoomNo", "");
              if(guest_name != null)
            	  sobjBody.addProperty("GuestName", guest_name);
              else sobjBody.addProperty("GuestName", "");
              if(first_name != null)
            	  sobjBody.addProperty("FirstName", first_name);
              else sobjBody.addProperty("FirstName", "");
              if(last_name != null)
            	  sobjBody.addProperty("LastName", last_name);
              else sobjBody.addProperty("LastName", "");
              if(membership_no != null)
            	  sobjBody.addProperty("MembershipNo", membership_no);
              else sobjBody.addProperty("MembershipNo", "");
              if(page_index > 0)
            	  sobjBody.addProperty("PageIndex", page_index);
              sobjMethod.addSoapObject(sobjBody);

              ConfigContext config = ConfigContext.getInstance();
              SoapObject result = callWebService(sobjMethod, 
                              config.getServiceUrl(), null, 
                              "http://eConnect/GetGuestListing",
                              "http://eConnect/", 
                              "GetGuestListingResponse");

              if (result != null
                              && result.getPropertyCount() > 0
                              && result.getProperty(0) instanceof SoapObject) {
                      SoapObject inner = (SoapObject) result.getProperty(0);
                      if (!(inner.getPropertyCount() > 0
                                      && inner.getProperty(0) instanceof SoapObject
                                      && inner.hasProperty("ResponseStatus")
                                      && inner.hasProperty("GuestListing"))) {
                              return null;
                      }

                      SoapObject listing = (SoapObject) inner
                                      .getProperty("GuestListing");
                      return new GuestInfoResponse(ctx, listing, true);
              }

              return null;
         }



	/**
	 * A successful reply replaces the stored language table with the fetched list, but only when
	 * that list is non-empty; an empty successful reply returns the empty list and leaves the
	 * store alone. Any failure returns whatever the store holds, and offline mode returns an empty
	 * list.
	 */
	public List<LanguageDetail> getLanguageList(Context ctx)
	{
		List <LanguageDetail> langList = new ArrayList<LanguageDetail>();
		if (McConstants.OFFLINE_MODE) {
			return langList;
		}

		final String methodName = "GetOnlineTranslationLanguageListing";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", "GetOnlineTranslationLanguageListingRequest");
		requestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMsg.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
		request.addSoapObject(requestMsg);
		// preparing the database for language list saving
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
		RuntimeExceptionDao<LanguageDetail, String> dao = dbHelper.getLanguageModelDao();

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
		if(resp != null && resp.getPropertyCount() > 0) {
			if (resp.getProperty(0) instanceof SoapObject) {
				SoapObject rootSoapObject = (SoapObject) resp.getProperty(0);
				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus") && rootSoapObject.hasProperty("LanguageListing")) {
					SoapObject listingSoapObject  = (SoapObject) rootSoapObject.getProperty("LanguageListing");
					if (listingSoapObject.getPropertyCount() > 0) {
						for (int i = 0; i < listingSoapObject.getPropertyCount(); i++) {
							// Every child of the listing is cast to SoapObject without a check, so
							// a primitive child throws ClassCastException.
							SoapObject soapObj = (SoapObject) listingSoapObject.getProperty(i);
							LanguageDetail model = new LanguageDetail(soapObj);
							langList.add(model);
						}
					}
					if (langList.size() > 0) {
						// saving the languageList to db
						dbHelper.clear(LanguageDetail.class);
						for (LanguageDetail m : langList) {
							dao.create(m);
						}
					}
					return langList;
				}
			}
		}

		// returning data from database when webservice error
		return dao.queryForAll();
	}

	/**
	 * Refreshes the language list and each language's string file from the server. The language
	 * rows are stored first, then each LanguageFileListing entry's XML is downloaded from its Path
	 * and saved under the code from the database helper. A missing reply changes nothing.
	 */
	public void getLanguageResourceFiles(Context ctx) {
		final String methodName = "GetLanguageResource";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", "GetLanguageResourceRequest");
		requestMsg.addProperty("DeviceType", "1");
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
 		if (resp != null && resp.getPropertyCount() > 0) {
 			if (resp.getProperty(0) instanceof SoapObject) {
 				SoapObject rootSoapObject = (SoapObject) resp.getProperty(0);
 				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus")) {
 					// saving the string resource code/description retrieved
 					if (rootSoapObject.hasProperty("LanguageListing")) {
 						SoapObject langListing = (SoapObject) rootSoapObject.getProperty("LanguageListing");
 						List<LanguageDetail> details = new ArrayList<LanguageDetail>();
 						if (langListing.getPropertyCount() > 0) {
 							for (int i = 0; i < langListing.getPropertyCount(); i++) {
 								SoapObject soapObj = (SoapObject) langListing.getProperty(i);
 								String code = SoapHelper.getStringProperty(soapObj, "Code", "");
 								String description = SoapHelper.getStringProperty(soapObj, "Desc", "");
 								String translationCode = SoapHelper.getStringProperty(soapObj, "OnlineTranslationCode", "");
 								// mapping the language code to its locale name, default back to EN
 								String iosValue;
 								// Codes are matched in any case, so chs maps to zh_CN as well. An
 								// unlisted code such as DEU falls back to en_US.
 								if ("CHS".equalsIgnoreCase(code)) {
 									iosValue = "zh_CN";
 								} else if ("CHT".equalsIgnoreCase(code)) {
 									iosValue = "zh_TW";
 								} else if ("JPN".equalsIgnoreCase(code)) {
 									iosValue = "ja_JP";
 								} else if ("KOR".equalsIgnoreCase(code)) {
 									iosValue = "ko_KR";
 								} else if ("THA".equalsIgnoreCase(code)) {
 									iosValue = "th_TH";
 								} else if ("FRA".equalsIgnoreCase(code)) {
 									iosValue = "fr_FR";
 								} else if ("SPA".equalsIgnoreCase(code)) {
 									iosValue = "es_ES";
 								} else {
 									iosValue = "en_US";
 								}
 								LanguageDetail detail = new LanguageDetail();
 								detail.setCode(code);
 								detail.setDescription(description);
 								detail.setTranslationCode(translationCode);
 								detail.setIosValue(iosValue);
 								details.add(detail);
 							}
 						}
 						if (details.size() > 0) {
 							RuntimeExceptionDao<LanguageDetail, String> dao = DatabaseHelper.getInstance(ctx).getLanguageModelDao();
 							// All stored languages are deleted before the new rows are inserted,
 							// and only when the reply listed at least one language.
 							dao.delete(dao.queryForAll());
 							for (LanguageDetail detail : details) {
 								dao.create(detail);
 							}
 						}
 					}
					// saving the string resource xml linkage to device database
 					if (rootSoapObject.hasProperty("LanguageFileListing")) {
 						SoapObject langFileList = (SoapObject) rootSoapObject.getProperty("LanguageFileListing");
 						if (langFileList.getPropertyCount() > 0) {
	 						for (int i = 0; i < langFileList.getPropertyCount(); i++) {
	 							SoapObject soapObj = (SoapObject) langFileList.getProperty(i);
	 							String code = SoapHelper.getStringProperty(soapObj, "Code", "");
	 							String fileLink = SoapHelper.getStringProperty(soapObj, "Path", "");
	 							DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
	 							// The file code comes from the database helper's lookup;
	 							// saveLanguageResourceToDB skips the file when that lookup gives a
	 							// null or blank code.
	 							saveLanguageResourceToDB(ctx, fileLink, dbHelper.getIosCodeFromCode(code), ConfigContext.getInstance().getPropertyId());
	 						}
 						}
 					}
 				}
 			}
 		}

	}

	/**
	 * Turns a strings XML file, made of string elements with a name attribute, into
	 * LanguageResource rows for one code and property. The value is the first child node's text,
	 * or empty when the element has no children. A string element without a name attribute throws
	 * at getNodeValue.
	 */
	private Collection<LanguageResource> parseStringResourceXML(String xml, String code, long propertyId) {

		final String ITEM_KEY = "string";
		// init file parser
		XMLParser parser = new XMLParser();

        NodeList listStrings = parser.getDomElement(xml).getElementsByTagName(ITEM_KEY);

		Collection<LanguageResource> allRes = new HashSet<LanguageResource>();

		// looping through all string elements
        for (int i = 0; i < listStrings.getLength(); i++) {

            // creating the new models for each repeated string
            Element e = (Element) listStrings.item(i);
            String resourceName = e.getAttributeNode("name").getNodeValue();
            NodeList resources = e.getChildNodes();
            String resourceValue = "";
            if (resources.getLength() > 0) {
            	resourceValue = resources.item(0).getNodeValue();
            }

            LanguageResource item = new LanguageResource();

            item.setCode(code);
            item.setName(resourceName);
            item.setValue(resourceValue);
           	item.setPropertyId((int)propertyId);
            allRes.add(item);
        }
        return allRes;
 	}


	// saving the language resource to db for further offline use
	private void saveLanguageResourceToDB(Context ctx, String fileLink, String code, long propertyId) {
		// A null or blank code stops the save before anything is downloaded.
		if (code == null || code.trim().isEmpty()) {
			return;
		}
		String xmlInput = (new XMLParser()).getXmlFromUrl(fileLink);
		// An empty or failed download returns without touching stored strings.
		if (xmlInput == null || xmlInput.trim().isEmpty()) {
			return;
		}
		// parsing the xml
		Collection<LanguageResource> allRes = parseStringResourceXML(xmlInput, code, propertyId);

		if (allRes != null && allRes.size() > 0) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
			RuntimeExceptionDao<LanguageResource, ?> dao = dbHelper.getLanguageResourceDao();

			// clearing the previous string resource data for the given input code
			List<LanguageResource> previousRes = dao.queryForEq("code", code);
			if (previousRes != null) {
				dao.delete(previousRes);
			}

			// saving the new one
			for (LanguageResource t : allRes) {
				// Code and property id are set again before each insert, matching the values the
				// parser already put on each row.
				t.setCode(code);
				t.setPropertyId((int) propertyId);
				dao.create(t);
			}
		}
	}

	/**
	 * Offline mode returns an empty string, while any failure returns null, so callers can tell
	 * the two apart.
	 */
	public String getTranslatedText(Context ctx, String languageCodeFrom, String languageCodeTo, String text) {

		if (McConstants.OFFLINE_MODE) {
			return "";
		}

		final String methodName = "GetOnlineTranslatedText";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", methodName + "Request");
		requestMsg.addProperty("LanguageCodeFrom", languageCodeFrom);
		requestMsg.addProperty("LanguageCodeTo", languageCodeTo);
		requestMsg.addProperty("Text", text);
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
		if(resp != null && resp.getPropertyCount() > 0) {
			if (resp.getProperty(0) instanceof SoapObject) {
				SoapObject rootSoapObject = (SoapObject)resp.getProperty(0);
				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus") && rootSoapObject.hasProperty("Text")) {
					return SoapHelper.getStringProperty(rootSoapObject, "Text", "");
				}
			}
		}

		return null;
	}

	/**
	 * Offline mode, a failed call and a missing link all return an empty string, so callers cannot
	 * tell them apart.
	 */
	public String GetEngineeringTaskFile(Context ctx, String jobId) {
		if (McConstants.OFFLINE_MODE) {
			return "";
		}

		final String methodName = "GetEngineeringTaskFile";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", methodName + "Request");
		requestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMsg.addProperty("JobID", jobId);
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
		if(resp != null && resp.getPropertyCount() > 0) {
			if (resp.getProperty(0) instanceof SoapObject) {
				SoapObject rootSoapObject = (SoapObject)resp.getProperty(0);
				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus")) {
					if(rootSoapObject.hasProperty("TaskFileLink")){
						return SoapHelper.getStringProperty(rootSoapObject, "TaskFileLink", "");
					}
				}
			}
		}

		return "";
	}

	/**
	 * Samples whose yes and no text comes from the app's string resources. A null roomNo throws in
	 * contains, and an empty one matches all three.
	 */
	private List<GuestInfo> getOfflineGuests(Context ctx, String roomNo){
		String m_strYes =  ctx.getString(R.string.yes);
		String m_strNo =  ctx.getString(R.string.no);

		List<GuestInfo> vGuests = new ArrayList<GuestInfo>();
		GuestInfo guest;
		guest = new GuestInfo(); guest.setRoomNum("1001"); guest.setGuestUsername("Mr. Tom");
		guest.setLanguage("English"); guest.setVipMsg("1");
		guest.setCheckinDate("20 Sep 2011"); guest.setCheckoutDate("25 Sep 2011");
		guest.setDnd(m_strNo); guest.setAwu(m_strNo);
		guest.setTextMsg(m_strYes); guest.setVoiceMsg(m_strYes);
		vGuests.add(guest);

		guest = new GuestInfo(); guest.setRoomNum("1002"); guest.setGuestUsername("Mr. King");
		guest.setLanguage("English"); guest.setVipMsg("1");
		guest.setCheckinDate("20 Sep 2011"); guest.setCheckoutDate("28 Sep 2011");
		guest.setDnd(m_strNo); guest.setAwu(m_strNo);
		guest.setTextMsg(m_strNo); guest.setVoiceMsg(m_strNo);
		vGuests.add(guest);

		guest = new GuestInfo(); guest.setRoomNum("1003"); guest.setGuestUsername("Mr. Jack");
		guest.setLanguage("English"); guest.setVipMsg("1");
		guest.setCheckinDate("20 Sep 2011"); guest.setCheckoutDate("28 Sep 2011");
		guest.setDnd(m_strYes); guest.setAwu(m_strNo);
		guest.setTextMsg(m_strNo); guest.setVoiceMsg(m_strNo);
		vGuests.add(guest);

		List<GuestInfo> outGuests = new ArrayList<GuestInfo>();
		for(GuestInfo guestInfo : vGuests){
			if(guestInfo.getRoomNum().contains(roomNo))
				outGuests.add(guestInfo);
		}

		return  outGuests;
	}

	/**
	 * Fetches ad hoc messages for a date with the all-unacknowledged switch sent as AllNak. A null
	 * date sends an empty SearchDate. Offline mode returns the two unacknowledged samples; no
	 * reply returns null.
	 */
	public FindMsgResponse getAdhocLists(Context ctx, Date searchDateIn, int iAllNAK){
		FindMsgResponse findMsgResp = new FindMsgResponse();
		List<MessageModel> msgList = new ArrayList<MessageModel>();

		if(McConstants.OFFLINE_MODE){
			msgList.addAll(getOfflineMyMessages(true));
			findMsgResp.setMessageList(msgList);
			return findMsgResp;
		}

		String strSOAPAction = "http://eConnect/" + "GetAdhocLists";
		SoapObject request = new SoapObject("http://eConnect/", "GetAdhocLists");
		request.addProperty("UserID",SessionContext.getInstance().getFcsUserId());

		if (searchDateIn == null)
			request.addProperty("SearchDate", "");
		else
			request.addProperty("SearchDate", DateTimeHelper.getStrDateByTimeZone(searchDateIn, "dd/MM/yyyy"));

		// if all NAK
		request.addProperty("AllNak", iAllNAK);

		SoapObject resp = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSOAPAction,"http://eConnect/","GetAdhocListsResponse");

		if(resp!=null){
			if(resp.getPropertyCount() > 0){
				if( resp.getProperty(0) instanceof SoapObject){
					SoapObject data = (SoapObject)resp.getProperty(0);

					if( data.getPropertyCount() > 0){
						if( data.getProperty(0) instanceof SoapObject){

							SoapObject info = (SoapObject) data.getProperty(0);
							for (int i = 0; i < info.getPropertyCount(); i++) {
								if(info.getProperty(i) instanceof SoapObject){
									//Simple Element parsing
									MessageModel msgResp = this.convertToAdhoc((SoapObject)info.getProperty(i));
									msgList.add(msgResp);
								}

							}
						}

					}
				}

			}

			findMsgResp.setMessageList(msgList);

		}else
			return null;

		return findMsgResp;
	}

	/**
	 * Retrieve the minibar items for the given room number
	 */
	public GetMinbarItemsResponse getMinibarConfigurationItems(Context ctx, String strRoomNO){

		GetMinbarItemsResponse folioResp = new GetMinbarItemsResponse();

		List<MinibarItem> minibarItems = new ArrayList<MinibarItem>();

		// Offline mode returns four fixed items with prices.
		if(McConstants.OFFLINE_MODE){

			MinibarItem folioItem = new MinibarItem();
			folioItem.setId(1); folioItem.setName("Coke");         folioItem.setPrice(10.0);
			minibarItems.add(folioItem);

			folioItem = new MinibarItem();
			folioItem.setId(2); folioItem.setName("Sprite");         folioItem.setPrice(10.0);
			minibarItems.add(folioItem);

			folioItem = new MinibarItem();
			folioItem.setId(3); folioItem.setName("Nuts");         folioItem.setPrice(25.0);
			minibarItems.add(folioItem);

			folioItem = new MinibarItem();
			folioItem.setId(4); folioItem.setName("Wine");         folioItem.setPrice(60.0);
			minibarItems.add(folioItem);

			folioResp.setMinibarItems(minibarItems);

			return	folioResp;
		}

		String strOperationName = "GetMinibarConfigurationItems";
		String strSoapAction = "http://eConnect/" + strOperationName;
		SoapObject request = new SoapObject("http://eConnect/",strOperationName);

		SoapObject requestMsg = new SoapObject("http://eConnect/",strOperationName+"Request");
		requestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMsg.addProperty("RoomNo", strRoomNO );
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSoapAction,"http://eConnect/",strOperationName + "Response");

		if(resp!=null){
			if(resp.getPropertyCount() > 0){
				if( resp.getProperty(0) instanceof SoapObject){
					SoapObject respRoot = (SoapObject)resp.getProperty(0);

					if( respRoot.getPropertyCount() > 0){
						if( respRoot.getProperty(0) instanceof SoapObject){

							if(  respRoot.hasProperty("ResponseStatus") && respRoot.hasProperty("MinibarItemsListing") ) {

								SoapObject respStatus = (SoapObject) respRoot.getProperty("ResponseStatus");
								int retCode = SoapHelper.getIntegerProperty(respStatus, "ReturnCode", -1);

								// Every code except 1 is treated as success, including a missing
								// code, which defaults to -1.
								if( retCode != 1){

									SoapObject minibarItemsListing = (SoapObject) respRoot.getProperty("MinibarItemsListing");

									for (int i = 0; i < minibarItemsListing.getPropertyCount(); i++) {
										SoapObject soapPropFolioItem = (SoapObject) minibarItemsListing.getProperty(i);
										String id = SoapHelper.getStringProperty(soapPropFolioItem,"ID","1");
										String name = SoapHelper.getStringProperty(soapPropFolioItem,"Name"," ");
										String price = SoapHelper.getStringProperty(soapPropFolioItem,"Price","0.00");
										MinibarItem folioItem = new MinibarItem();
										// A missing ID defaults to 1 and a missing price to 0.00.
										// A non-numeric ID or price throws, and nothing here
										// catches it.
										folioItem.setId(Long.valueOf(id));
										folioItem.setName(name);
										folioItem.setPrice( Double.parseDouble(price));
										minibarItems.add(folioItem);
									}

								}

							}
						}

					}
				}

			}

			folioResp.setMinibarItems(minibarItems);

		}

		// Always returns a response, with an empty list when the call or the status check fails.
		return	folioResp;
	}

	/**
	 * Fetches service codes with their names. Offline mode and any failure return an empty list,
	 * never null.
	 */
	public List<ServiceCodeModel> getServiceCodes(Context ctx){
		List<ServiceCodeModel> serviceCodes = new ArrayList<ServiceCodeModel>();
		if (McConstants.OFFLINE_MODE) {
			return serviceCodes;
		}
		SoapObject serviceItemRequestMsg = new SoapObject("http://eConnect/", "GetJobQServiceCodesRequest");
		serviceItemRequestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());

		SoapObject request = new SoapObject("http://eConnect/", "GetJobQServiceCodes");		
		request.addSoapObject(serviceItemRequestMsg);
		String strSOAPAction = "http://eConnect/" + "GetJobQServiceCodes" ;		
		
		SoapObject responseObj = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSOAPAction,"http://eConnect/","GetJobQServiceCodesResponse");
		
		if(responseObj != null){
			SoapObject serviceCodeListing = SoapHelper.getInnerSoapObject(responseObj, 0, "ServiceCodesListing");
			
			if (serviceCodeListing != null && serviceCodeListing.getPropertyCount() > 0) {
				for (int i = 0; i < serviceCodeListing.getPropertyCount(); i++) {
					if (serviceCodeListing.getProperty(i) instanceof SoapObject) {
						SoapObject serviceCodeInfo = (SoapObject) serviceCodeListing.getProperty(i);

						ServiceCodeModel serviceCodeModel = new ServiceCodeModel();

						serviceCodeModel.setCode(SoapHelper.getStringProperty(serviceCodeInfo, "ServiceCodeCode", ""));
						serviceCodeModel.setName(SoapHelper.getStringProperty(serviceCodeInfo, "ServiceCodeName", ""));

						serviceCodes.add(serviceCodeModel);
					}
				}
			}
		}
		return serviceCodes;
	}

	/**
	 * Online results are appended to the caller's list, which is also kept in vListItems, so items
	 * from successive calls collect in that one list. Offline mode replaces vListItems with
	 * filtered samples and ignores the list passed in. ItemCode and WildcardSearchTerm are always
	 * sent empty, and the item code parameter goes in ItemName. The returned list is the
	 * accumulated one, as is.
	 */
	public List<ServiceItemViewModel> searchServiceItem(Context ctx, List<ServiceItemViewModel> vListItems, int pageIndex, String strItemCode, String serviceCode) {
		this.vListItems = vListItems;
		String strServiceCode = serviceCode;
		String strServiceItem = strItemCode;
		
		if (McConstants.OFFLINE_MODE) {
			// strItemCode must not be null offline, because the samples are filtered with
			// contains.
			this.vListItems = getOfflineServiceItems(strItemCode);   
			return this.vListItems;
		}
		
		// Nulls become empty strings so that both filters are always sent, empty ones included.
		if (strServiceCode == null) strServiceCode = "";
		if (strServiceItem == null) strServiceItem = "";
		
		String strSOAPAction = "http://eConnect/" + "GetJobQServiceItems" ;
		
		SoapObject serviceItemRequestMsg = new SoapObject("http://eConnect/", "GetJobQServiceItemsRequest");
		serviceItemRequestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		serviceItemRequestMsg.addProperty("ItemCode", "");
		if (strServiceCode.length() == 0) 
			serviceItemRequestMsg.addProperty("ServiceCodeCode","");
		else 
			serviceItemRequestMsg.addProperty("ServiceCodeCode", strServiceCode);
		if (strServiceItem.length() == 0) 
			serviceItemRequestMsg.addProperty("ItemName", "");
		else 
			serviceItemRequestMsg.addProperty("ItemName", strServiceItem);
		serviceItemRequestMsg.addProperty("WildcardSearchTerm", "");
		if(pageIndex > 0)
			serviceItemRequestMsg.addProperty("PageIndex", pageIndex);
		
		SoapObject request = new SoapObject("http://eConnect/", "GetJobQServiceItems");
		request.addSoapObject(serviceItemRequestMsg);
		
		SoapObject responseObj = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSOAPAction,"http://eConnect/","GetJobQServiceItemsResponse");
		
		if(responseObj != null){
			SoapObject serviceListing = SoapHelper.getInnerSoapObject(responseObj, 0, "ServiceItemsListing");
			if (serviceListing != null && serviceListing.getPropertyCount() > 0) {
				for (int i = 0; i < serviceListing.getPropertyCount(); i++) {
					if( serviceListing.getProperty(i) instanceof SoapObject){
						SoapObject serviceItemInfo = (SoapObject) serviceListing.getProperty(i);
						
						ServiceItemViewModel serviceItem = new ServiceItemViewModel();
						
						serviceItem.setEnabledQuantity(SoapHelper.getIntegerProperty(serviceItemInfo, "EnabledQuantity", 0));
						serviceItem.setServiceCodeCode(SoapHelper.getStringProperty(serviceItemInfo, "ServiceCodeCode",""));
						serviceItem.setServiceCodeName(SoapHelper.getStringProperty(serviceItemInfo, "ServiceCodeName",""));
						serviceItem.setCode(SoapHelper.getStringProperty(serviceItemInfo, "ItemCode",""));
						serviceItem.setName(SoapHelper.getStringProperty(serviceItemInfo, "ItemName",""));
						serviceItem.setServiceItemId(SoapHelper.getLongProperty(serviceItemInfo, "ItemID", -1L));
						// Adding to the caller's list throws when that list is null.
						this.vListItems.add(serviceItem);
					}
				}
			}
		}
		
		return prQueryServiceItem( this.vListItems, strServiceItem, strServiceCode );
	}


    /**
     * On success, stores the Code and Name pairs as a JSON array in preferences and returns an
     * empty string. Otherwise it returns the server's ErrorMsg for a non-zero code, the JSON
     * exception message, or the text null error when the reply is missing or malformed or the
     * listing is empty.
     */
    public String getRoomStatus(Context context) {

        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(context);
        SoapObject soapObject = new SoapObject("http://eConnect/", "GetRoomStatus");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/", "GetRoomStatusRequest");

        requestSoapObject.addProperty("HTID", configContext.getPropertyId() + "");
        requestSoapObject.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetRoomStatus", "http://eConnect/", "GetRoomStatusResponse", true);

        if (respond != null && respond.getPropertyCount() > 0 && respond.getProperty(0) instanceof SoapObject) {
            SoapObject xml = (SoapObject) respond.getProperty(0);

            if (xml.getPropertyCount() > 0 && xml.getProperty(0) instanceof SoapObject
                    && xml.hasProperty("ResponseStatus") && xml.hasProperty("RoomStatusListing")) {

                SoapObject statusSoapObject = (SoapObject) xml.getProperty("ResponseStatus");

                String errorCode = SoapHelper.getStringProperty(statusSoapObject, "ReturnCode", "");
                String errorMsg = SoapHelper.getStringProperty(statusSoapObject, "ErrorMsg", "");

                if (!errorCode.equalsIgnoreCase("0")) {
                    return errorMsg;
                }

                SoapObject planningOptionListingSoapObject = (SoapObject) xml
                        .getProperty("RoomStatusListing");
                try {
                    if (planningOptionListingSoapObject.getPropertyCount() > 0) {

                        JSONArray array = new JSONArray();
                        for (int i = 0; i < planningOptionListingSoapObject.getPropertyCount(); i++) {
                            SoapObject item = (SoapObject) planningOptionListingSoapObject
                                    .getProperty(i);

                            JSONObject option = new JSONObject();
                            option.put("Code", SoapHelper.getStringProperty(item, "Code", ""));
                            option.put("Name", SoapHelper.getStringProperty(item, "Name", ""));

                            array.put(option);
                        }
                        PrefsUtil.setRoomStatus(context,array);
                        return "";
                    }
                } catch (JSONException e) {
                    return e.getMessage();
                }

            }
        }

        return "null error";
    }

    /**
     * this method will always guaranteed 1 ConfigContext object, never returns null
     */
    public ConfigContext getPanicButtonConfig(Context context) {

        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(context);

        // Without a property id, both panic buttons are turned off and persisted, and no call is
        // made.
        if (configContext.getPropertyId() < 1) {

            configContext.setEnableOnMainPage(false);
            configContext.setEnableOnLoginPage(false);
            configContext.persist(context);

            return configContext;
        }

        SoapObject soapObject = new SoapObject("http://eConnect/", "GetPanicButtonConfig");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "GetPanicButtonConfigRequest");

        requestSoapObject.addProperty("HTID", configContext.getPropertyId() + "");
        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetPanicButtonConfig", "http://eConnect/",
                "GetPanicButtonConfigResponse", true);

        // With no reply, the config keeps its values from storage and is returned unchanged.
        if (respond != null) {

            SoapObject infoSoapObject = SoapHelper.getInnerSoapObject(respond, 0);

            int enableOnLoginPage = SoapHelper.getIntegerProperty(infoSoapObject,
                    "EnableOnLoginPage", 0);
            int enableOnMainPage = SoapHelper.getIntegerProperty(infoSoapObject, "EnableOnMainPage",
                    0);
            int enablePanicCall = SoapHelper.getIntegerProperty(infoSoapObject, "EnablePanicCall", 0);
            int enablePanicJob = SoapHelper
                    .getIntegerProperty(infoSoapObject, "EnablePanicJob", 0);
            // The auto alert defaults to on (1) when missing, while every other flag defaults to
            // off.
            int enableAutoAlert = SoapHelper.getIntegerProperty(infoSoapObject, "EnableAutoAlert", 1);
            int enableSiren = SoapHelper.getIntegerProperty(infoSoapObject,
                    "EnablePanicButtonSiren", 0);
            String panicCallNumber = SoapHelper.getStringProperty(infoSoapObject,
                    "PanicCallContactNumber", "");

            configContext.setEnableOnLoginPage((enableOnLoginPage > 0));
            configContext.setEnableOnMainPage((enableOnMainPage > 0));
            configContext.setEnablePanicJob(enablePanicJob > 0);
            configContext.setEnablePanicCall((enablePanicCall > 0));
            configContext.setPanicCallContactNumber(panicCallNumber);
            configContext.setAutoAlert((enableAutoAlert > 0));
            configContext.setEnablePanicButtonSiren((enableSiren > 0));
            configContext.persist(context);
        }

        return configContext;
    }

    /**
     * to post panic button alert
     */
    public boolean postPanicButtonAlert(Context context, String requestorNumber, String secretPanicKey,
                                        String requestorLocation) {

        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(context);

        // No alert is sent without a property id, and false is returned at once.
        if (configContext.getPropertyId() < 1) {
            return false;
        }

        SoapObject soapObject = new SoapObject("http://eConnect/", "PostPanicButtonAlert");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "PostPanicButtonAlertRequest");

        requestSoapObject.addProperty("HTID", configContext.getPropertyId() + "");
        requestSoapObject.addProperty("RequestorNumber", requestorNumber);
        requestSoapObject.addProperty("RequestorID", SessionContext.getInstance().getFcsUserId()); // UserID
        requestSoapObject.addProperty("RequestorLocation", requestorLocation);
        requestSoapObject.addProperty("SecretPanicKey", secretPanicKey);

        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/PostPanicButtonAlert", "http://eConnect/",
                "PostPanicButtonAlertResponse", true);

        if (respond != null) {
            SoapObject statusSoapObject = SoapHelper.getInnerSoapObject(respond, 0, "ResponseStatus");
            // Success is ReturnCode 0, with a missing code read as 1.
            int errorCode = SoapHelper.getIntegerProperty(statusSoapObject, "ReturnCode", 1);

            return (errorCode == 0);
        }

        return false;
    }

    /**
     * this method will guaranteed that a MediaLibraryConfig instance will be returned, never returns null
     */
    public MediaLibraryConfig getMediaLibraryConfig(Context context) {

        MediaLibraryConfig config = new MediaLibraryConfig();

        // Unlike the panic methods, this reads the property id without repopulating the config
        // first, so it depends on the config already being loaded.
        if (ConfigContext.getInstance().getPropertyId() < 1) {
            Log.w(TAG, "property ID is not set");
            return config;
        }

        SoapObject soapObject = new SoapObject("http://eConnect/", "GetMediaLibraryConfig");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "GetMediaLibraryConfigRequest");

        requestSoapObject.addProperty("HTID", ConfigContext.getInstance().getPropertyId()
                + "");
        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetMediaLibraryConfig", "http://eConnect/",
                "GetMediaLibraryConfigResponse", true);

        if (respond != null) {

            SoapObject infoSoapObject = SoapHelper.getInnerSoapObject(respond, 0);

            int enableImage = SoapHelper.getIntegerProperty(infoSoapObject, "EnableCaptureImage", 0);
            int enableVoice = SoapHelper.getIntegerProperty(infoSoapObject, "EnableVoiceMessage", 0);

            config.setEnableCaptureImage((enableImage > 0));
            config.setEnableVoiceImage((enableVoice > 0));

            SoapObject tagListingSoapObject = SoapHelper.getInnerSoapObject(infoSoapObject, "TagListing");

            ArrayList<MediaLibraryConfig.Tag> imageList = new ArrayList<MediaLibraryConfig.Tag>();
            ArrayList<MediaLibraryConfig.Tag> voiceList = new ArrayList<MediaLibraryConfig.Tag>();
            if (tagListingSoapObject != null) {
                for (int i = 0; i < tagListingSoapObject.getPropertyCount(); i++) {

                    if (tagListingSoapObject.getProperty(i) instanceof SoapObject) {

                        SoapObject tagSoapObject = (SoapObject) tagListingSoapObject
                                .getProperty(i);

                        String desc = SoapHelper.getStringProperty(tagSoapObject, "Description", "");
                        long id = SoapHelper.getLongProperty(tagSoapObject, "ID", -1L);
                        String type = SoapHelper.getStringProperty(tagSoapObject, "Type", "");

                        // type: 1 image, 2 voice
                        if (id > 0 && "1".equals(type)) {
                            MediaLibraryConfig.Tag tag = new MediaLibraryConfig.Tag();
                            tag.setDescription(desc);
                            tag.setId(id);

                            imageList.add(tag);
                        }

                        if (id > 0 && "2".equals(type)) {
                            MediaLibraryConfig.Tag tag = new MediaLibraryConfig.Tag();
                            tag.setDescription(desc);
                            tag.setId(id);

                            voiceList.add(tag);
                        }
                    }
                }
            }

            config.setImageTagList(imageList);
            config.setVoiceTagList(voiceList);
        }

        return config;
    }

    /**
     * Uploads one captured image or voice file for a job. Success is ReturnCode 0, with a missing
     * code read as 1.
     */
    public boolean postMediaLibraryContent(Context context, MediaLibraryConfig.Tag selectedTag, File captured,
                                           int jobType, int contentType, String jobId) {
        if (McConstants.OFFLINE_MODE) {
            return true;
        }

        // A null, absent or empty file counts as success without any upload.
        if (captured == null || !captured.exists() || captured.length() <= 0) {
            return true;
        }

        SoapObject contentInfo = new SoapObject("http://eConnect/", "PostMediaLibraryContentRequest");

        contentInfo.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
        // With no tag selected, TagID is sent as -1.
        contentInfo.addProperty("TagID", selectedTag == null ? "-1" : selectedTag.getId());
        contentInfo.addProperty("JobType", jobType);
        contentInfo.addProperty("JobID", jobId);
        contentInfo.addProperty("ContentType", contentType);
        contentInfo.addProperty("ContentExtension", McUtils.getExtension(captured));
        // The whole file is read and encoded to Base64 in memory before sending.
        contentInfo.addProperty("Content", McUtils.encodeFileToBase64(captured));

        SoapObject soapObject = new SoapObject("http://eConnect/", "PostMediaLibraryContent");
        soapObject.addSoapObject(contentInfo);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/PostMediaLibraryContent", "http://eConnect/",
                "PostMediaLibraryContentResponse", true);

        if (respond != null) {
            SoapObject infoSoapObject = SoapHelper.getInnerSoapObject(respond, 0, 0);
            String res = SoapHelper.getStringProperty(infoSoapObject, "ReturnCode", "1");
            return "0".equalsIgnoreCase(res);
        }
        return false;
    }

    /**
     * Offline mode returns null. Otherwise a result object always comes back, and its fields stay
     * null unless ReturnCode is 0 and the content decodes to a file.
     */
    public GetESignatureRespond getSignatureContent(Context context, String objectId, int isPMJob) {
        if (McConstants.OFFLINE_MODE) {
            return null;
        } else {
            SoapObject soapObject = new SoapObject("http://eConnect/", "GeteSignature");

            SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                    "GeteSignatureRequest");

            requestSoapObject.addProperty("JobID", objectId);
            requestSoapObject.addProperty("HotelID", ConfigContext.getInstance().getPropertyId());
            requestSoapObject.addProperty("IsPMJob", isPMJob);

            soapObject.addSoapObject(requestSoapObject);

            GetESignatureRespond result = new GetESignatureRespond();
            SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                    "http://eConnect/GeteSignature", "http://eConnect/",
                    "GeteSignatureResponse", true);

            if (respond != null) {

                SoapObject response = SoapHelper.getInnerSoapObject(respond, 0, 0);
                String returnCode = SoapHelper.getStringProperty(response, "ReturnCode", "1");
                if ("0".equalsIgnoreCase(returnCode)) {
                    SoapObject contentSoapObject = SoapHelper.getInnerSoapObject(respond, 0);
                    String eSignatureName = SoapHelper.getStringProperty(contentSoapObject, "eSignatureBy", "");
                    String content = SoapHelper.getStringProperty(contentSoapObject, "Content", "");
                    String extension = SoapHelper.getStringProperty(contentSoapObject, "ContentExtension", "");
                    File f = McUtils.decodeToFile(context, content, extension);
                    if (f != null) {
                        result.eSignatureImage = f;
                        result.eSignatureName = eSignatureName;
                    }
                }

            }

            return result;
        }
    }

    /**
     * Offline mode returns null. Otherwise a wrapper always comes back, and it holds files only
     * when ReturnCode is 0.
     */
    public MediaWrapper getMediaLibraryContent(Context context, String jobId, int jobType) {

        if (McConstants.OFFLINE_MODE) {
            return null;
        } else {
            SoapObject soapObject = new SoapObject("http://eConnect/", "GetMediaLibraryContent");

            SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                    "GetMediaLibraryContentRequest");

            SoapObject jobReqSO = new SoapObject("http://eConnect/", "JobRequestDetails");
            jobReqSO.addProperty("ID", jobId);
            jobReqSO.addProperty("Type", jobType);

            SoapObject jrl = new SoapObject("http://eConnect/", "JobRequestListing");
            jrl.addSoapObject(jobReqSO);

            requestSoapObject.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
            requestSoapObject.addProperty("UserID", SessionContext.getInstance()
                    .getFcsUserId());
            requestSoapObject.addSoapObject(jrl);

            soapObject.addSoapObject(requestSoapObject);

            MediaWrapper result = new MediaWrapper();

            SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                    "http://eConnect/GetMediaLibraryContent", "http://eConnect/",
                    "GetMediaLibraryContentResponse", true);

            if (respond != null) {

                SoapObject response = SoapHelper.getInnerSoapObject(respond, 0, 0);
                String returnCode = SoapHelper.getStringProperty(response, "ReturnCode", "1");
                if ("0".equalsIgnoreCase(returnCode)) {
                    SoapObject contentSoapObject = SoapHelper.getInnerSoapObject(respond, 0,
                            "MediaListing");
                    if (contentSoapObject != null && contentSoapObject.getPropertyCount() > 0) {
                        for (int i = 0; i < contentSoapObject.getPropertyCount(); i++) {
                            if (contentSoapObject.getProperty(i) instanceof SoapObject) {
                                SoapObject mediaSoapObject = (SoapObject) contentSoapObject
                                        .getProperty(i);

                                String content = SoapHelper.getStringProperty(mediaSoapObject,
                                        "ContentType", "3");

                                // A missing ContentType defaults to 3 and counts as an image
                                // together with type 1; type 2 is voice, and other types are
                                // ignored. image and voice keep the last file of each kind, while
                                // the lists keep all of them.
                                if ("1".equals(content) || "3".equals(content)) {

                                    // A missing extension defaults to jpg for images and to mp3
                                    // for voice.
                                    String ext = SoapHelper.getStringProperty(mediaSoapObject,
                                            "ContentExtension", "jpg");

                                    File f = McUtils.decodeToFile(context, SoapHelper.getStringProperty(mediaSoapObject,
                                            "Content",
                                            null), ext);
                                    if (f != null) {
                                        result.image = f;
                                        result.imageList.add(f);
                                    }
                                } else if ("2".equals(content)) {

                                    String ext = SoapHelper.getStringProperty(mediaSoapObject,
                                            "ContentExtension", "mp3");

                                    File f = McUtils.decodeToFile(context, SoapHelper.getStringProperty(mediaSoapObject,
                                            "Content",
                                            null), ext);
                                    if (f != null) {
                                        result.voice = f;
                                        result.voiceList.add(f);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }
    }

    private List<ServiceItemViewModel> queryServiceItem(RuntimeExceptionDao<ServiceItemViewModel, Long> serviceItemDao, int serviceCodeCode, final int displayLimit, String filterTxt, String openStatus) {

        try {
            if (McUtils.isNullOrEmpty(filterTxt) && McUtils.isNullOrEmpty(openStatus)) {
                return serviceItemDao.queryForAll();
            }
            Where<ServiceItemViewModel, Long> where = serviceItemDao.queryBuilder().where();

            if (!McUtils.isNullOrEmpty(filterTxt)) {
                where.like("name", "%" + filterTxt + "%");
                where.or();
                where.like("code", "%" + filterTxt + "%");
            }

            if (!McUtils.isNullOrEmpty(openStatus)) {
                if (!McUtils.isNullOrEmpty(filterTxt)) {
                    where.and();
                }
                where.eq("serviceCodeCode", openStatus);
            }

            return where.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<ServiceItemViewModel>();
    }

    private List<ServiceItemViewModel> queryServiceItem(String filterTxt, String openStatus, RuntimeExceptionDao<ServiceItemViewModel, Long> serviceItemDao) {
        try {
            if (McUtils.isNullOrEmpty(filterTxt) && McUtils.isNullOrEmpty(openStatus)) {
                return serviceItemDao.queryBuilder().offset(Long.parseLong("0")).limit(Long.parseLong("10")).query();
            }
            Where<ServiceItemViewModel, Long> where = serviceItemDao.queryBuilder().where();

            if (!McUtils.isNullOrEmpty(filterTxt)) {
                where.like("name", "%" + filterTxt + "%");
                where.or();
                where.like("code", "%" + filterTxt + "%");
            }

            if (!McUtils.isNullOrEmpty(openStatus)) {
                if (!McUtils.isNullOrEmpty(filterTxt)) {
                    where.and();
                }
                where.eq("serviceCodeCode", openStatus);
            }

            return where.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<ServiceItemViewModel>();
    }

    private List<ServiceItemViewModel> prQueryServiceItem(List<ServiceItemViewModel> l, String filterTxt, String openStatus) {
        return l;
    }

    /**
     * Asks the server about an update for this app version, sent with DeviceType 1. Null unless
     * the reply contains ResponseStatus.
     */
    public GetAppUpdateResponse getAppUpdate(Context context) {

        SoapObject soapObject = new SoapObject("http://eConnect/", "GetAppUpdate");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "GetAppUpdateRequest");

        requestSoapObject.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        requestSoapObject.addProperty("DeviceType", "1");
        requestSoapObject.addProperty("AppVersion", McConstants.APP_VERSION_NAME);

        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetAppUpdate", "http://eConnect/",
                "GetAppUpdateResponse");

        if (respond != null && respond.getPropertyCount() > 0
                && respond.getProperty(0) instanceof SoapObject) {
            SoapObject xml = (SoapObject) respond.getProperty(0);

            if (xml.getPropertyCount() > 0 && xml.getProperty(0) instanceof SoapObject
                    && xml.hasProperty("ResponseStatus")) {

                return new GetAppUpdateResponse(xml);
            }
        }

        return null;
    }

    /**
     * Holder filled by getSignatureContent; both fields stay null unless a signature decoded.
     */
    public static class GetESignatureRespond {
        public File eSignatureImage;
        public String eSignatureName;
    }

    /**
     * Holder filled by getMediaLibraryContent: the last file of each kind plus all decoded files
     * in order.
     */
    public static class MediaWrapper {
        public File image;
        public File voice;

        public ArrayList<File> imageList = new ArrayList<>();
        public ArrayList<File> voiceList = new ArrayList<>();

        /**
         * The array has the list's size, so null files leave empty slots at the end: a list of a,
         * null, b gives the paths of a and b followed by null. Any exception returns null.
         */
        public String[] getImages() {
            try {
                String[] res = new String[imageList.size()];

                int idx = 0;
                for (File f : imageList) {
                    if (f != null) {
                        res[idx] = f.getAbsolutePath();
                        idx++;
                    }
                }

                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Same layout as getImages for the voice files: null entries leave empty slots at the end,
         * and an exception returns null.
         */
        public String[] getVoices() {
            try {
                String[] res = new String[voiceList.size()];

                int idx = 0;
                for (File f : voiceList) {
                    if (f != null) {
                        res[idx] = f.getAbsolutePath();
                        idx++;
                    }
                }

                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }
}
//CHECKSTYLE:ON
