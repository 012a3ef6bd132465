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

/**
 * Every SOAP call here uses NAMESPACE. The SOAP action is the namespace followed by the method
 * name, and the expected response element is the method name plus "Response".
 */
public class ECService extends WebServiceBase {
	private static final String TAG = ECService.class.getSimpleName();
	
	private static ECService instance;
    /**
     * Stays null until the first call to getInstance(). After that it is never re-read, so a later
     * change to the preference has no effect until the process restarts.
     */
    private static Integer TIMEOUT = null;// seconds, read from prefs
	private int PageIndex;
	private int intPageSize;
    private List<ServiceItemViewModel> vListItems = null;
    

    /**
     * Format: 2010-08-27T00:00:00
     */
    private static final SimpleDateFormat jobdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.US);
    
    /**
     * Format: 26/07/2011
     */
    private static final SimpleDateFormat adhocSd = new SimpleDateFormat("dd/MM/yyyy");
    
    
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
    
    private static List<Guest> guests = null;




	/**
	 * Returns one shared instance and creates it lazily without any locking. Each call sets the
	 * connect and read timeouts again on that shared object, so the most recent caller's timeouts
	 * apply to everyone.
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
		// Converts the preference from seconds to milliseconds. The read timeout allows 10 seconds
		// more than the connect timeout, so a preference of 20 gives 20000 ms to connect and 30000
		// ms to read.
		instance.setConnectTimeout(TIMEOUT.intValue() * 1000);
		instance.setReadTimeout((TIMEOUT.intValue()+10) * 1000);
		return instance;
	}
	
    /**
     * Both values are passed straight to the setters with no conversion. These timeouts last until
     * the next getInstance() call, which puts the preference-based timeouts back.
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
	
	private ECService() {
	}
	

	/**
	 * Unwraps two levels by taking the first child each time. It returns null if either level is
	 * empty or its first child is not a SoapObject.
	 */
	private SoapObject getResultSoapObject(SoapObject aSoapObject) {
		if (aSoapObject.getPropertyCount() > 0) {
			if (aSoapObject.getProperty(0) instanceof SoapObject) {
				SoapObject _soapObject = (SoapObject) aSoapObject.getProperty(0);
				if (_soapObject.getPropertyCount() > 0) {
					if (_soapObject.getProperty(0) instanceof SoapObject) {
						return (SoapObject) _soapObject.getProperty(0);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Only opens the connection, with a 3-second connect timeout, and reads nothing. Any
	 * exception, including a malformed URL, counts as unreachable.
	 */
	public static boolean isReachable(String URLName) {
		try {
			java.net.URL url = new URL(URLName);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(3000);
			urlConnection.connect();
			return true;
		} catch (Exception e) {
			System.out.println("Exception .. " + e.getMessage());
			return false;
		}
	}
    
	
    /**
     * Keeps today's date and the current milliseconds, and sets only the hour, minute and second.
     * It uses the default time zone; the locale does not change the time.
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
    	// In offline mode nothing is requested and the session colour map is left as it is.
    	if (McConstants.OFFLINE_MODE) return null;
    	
    	GetStatusColorResponse resp = null;
        SoapObject request = new SoapObject(NAMESPACE, GET_STATUS_COLOR);
        SoapObject property = new SoapObject(NAMESPACE, GET_STATUS_COLOR);
        SoapObject soapObject = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, NAMESPACE + GET_STATUS_COLOR, NAMESPACE, GET_STATUS_COLOR + "Response");
        if (null != soapObject) {
            if (soapObject.getPropertyCount() > 0) {
                if (soapObject.getProperty(0) instanceof SoapObject) {
                    SoapObject _soapObject = (SoapObject) soapObject.getProperty(0);
                    if (_soapObject.getPropertyCount() > 0) {
                        if (_soapObject.getProperty(0) instanceof SoapObject) {
                            // The session map is replaced only when the response contains the
                            // expected element. In every other case the method returns null and
                            // the map is not touched.
                            if (_soapObject.hasProperty(GET_STATUS_COLOR)) {
                                resp = new GetStatusColorResponse(_soapObject);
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
    	// Offline mode writes fixed values instead of asking the server: auto-acknowledge is off
    	// for both messages and jobs, both polling intervals are 0, and the minibar type is 2.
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
        SoapObject property = new SoapObject(NAMESPACE, GET_COMMON_CONF+"Request");
        property.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        request.addSoapObject(property);
        SoapObject soapObject = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, NAMESPACE + GET_COMMON_CONF, NAMESPACE, GET_COMMON_CONF + "Response");
        if (null != soapObject) {
            if (soapObject.getPropertyCount() > 0) {
                if (soapObject.getProperty(0) instanceof SoapObject) {
                    SoapObject _soapObject = (SoapObject) soapObject.getProperty(0);
                    if (_soapObject.getPropertyCount() > 0) {
                        if (_soapObject.getProperty(0) instanceof SoapObject) {
                            // Both elements must be present. If either is missing, the method
                            // returns null and no preference changes.
                            if (_soapObject.hasProperty("ResponseStatus")
                		&& _soapObject.hasProperty("CommonConfigurationsListing")) {
                                
                            	response = new GetCommonConfigurationsResponse(_soapObject);
                                String module, value;
                                
                                // With a non-zero return code the parsed response is still
                                // returned, but no preference is written.
                                if (response.getReturnCode() == 0) {
                                	// These locals are the defaults. Any module missing from the
                                	// list, or carrying a value that cannot be parsed, is saved as
                                	// false or 0, replacing whatever was stored before.
                                	boolean autoAckMsg = false;
									boolean autoAckMyJob = false;
									int jobPullingInterval = 0;
									int msgPullingInterval = 0;
									int minibarType = 0;
									int enablePtt = 0;
									// When the same module appears more than once, the last
									// parseable number wins. A "yes" flag cannot be turned off by
									// a later entry for the same module.
									for(CommonConfigurationsDetails details : response.getList()) {
										module = details.getModule();
										value = details.getValue();
										if("mCONNECT_DATE_TIME_FORMAT".equalsIgnoreCase(module)) ConfigContext.getInstance().setDateFormat(value);
										else if("mCONNECT_ADHOC_MSG_AUTO_ACK".equalsIgnoreCase(module)) {
											if("yes".equalsIgnoreCase(value)) autoAckMsg = true;
										} else if("mCONNECT_JOBQ_AUTO_ACK".equalsIgnoreCase(module)) {
											if("yes".equalsIgnoreCase(value)) autoAckMyJob = true;
										} else if("mCONNECT_NOTIFICATION_PULL_JOBQ_DURATION".equalsIgnoreCase(module)) {
											try {
												// Integer.valueOf rejects surrounding spaces and
												// decimals, so " 30" or "30.0" leaves the value from
												// earlier in the loop.
												jobPullingInterval = Integer.valueOf(value);
											} catch(NumberFormatException e) {}
										} else if("mCONNECT_NOTIFICATION_PULL_AHMSG_DURATION".equalsIgnoreCase(module)) {
											try {
												msgPullingInterval = Integer.valueOf(value);
											} catch(NumberFormatException e) {}
										} else if ("mCONNECT_LONG_DATE_FORMAT".equalsIgnoreCase(module)) {
											// An empty or null pattern is skipped, and the pattern
											// already in the preferences stays.
											if (!McUtils.isNullOrEmpty(value)) {
												// only store a pattern that SimpleDateFormat accepts
												try {
													// The constructor throws IllegalArgumentException
													// for an invalid pattern. An invalid pattern is only
													// logged and never stored.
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
									// The six preferences are written only after the whole list
									// has been read, so the defaults above apply to every module
									// the server did not send.
									PrefsUtil.setAutoAckMsg(context, autoAckMsg);
									PrefsUtil.setAutoAckMyJob(context, autoAckMyJob);
									PrefsUtil.setJobPullingInterval(context, jobPullingInterval);
									PrefsUtil.setMsgPullingInterval(context, msgPullingInterval);
									PrefsUtil.setMinibarType(context, minibarType);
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
    
}
