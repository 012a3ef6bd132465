package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import android.util.Log;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.DatabaseHelper;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.CoderSHA;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.smartpush.SmartPush;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LoginResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LogoutResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.PMCondition;
import com.google.gson.Gson;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.ksoap2.serialization.SoapObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * SOAP client for the eConnect namespace. TIMEOUT is shared across all uses, set to 15 by demo
 * login and to the server value by online login.
 */
public class ECService extends WebServiceBase {
	private static final String TAG = ECService.class.getSimpleName();

	private static ECService instance;
	private static Integer TIMEOUT;

	/**
	 * Logs in either as the local demo user or against the eConnect service. On success it copies
	 * the server configuration into preferences and the session. It returns null only when the
	 * server gives no response.
	 */
	public LoginResponse getCompositeLogin(Context context, String uid, String pwd) {
		LoginResponse ret = null;
		// The caches and database are cleared before either path runs, so data from a previous
		// user never survives into a new login, even a failed one.
		DBHelper.clearCache(context);
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		dbHelper.clear();

		String fcs_demo_password = context.getString(R.string.fcs_demo_pwd);
		if (McConstants.COMPILATION_PRODUCT == McEnums.CompilationProduct.PERCIPIA) {
			fcs_demo_password = context.getString(R.string.per_demo_pwd);
		}
		String secret_key_for_pref = context.getString(R.string.secure_pref_key);

		// Demo login never contacts the server. The user id must be "demo", and the HMAC-SHA256 of
		// the password, keyed with the resource key, must equal the stored digest for this
		// product.
		if ("demo".equals(uid) && fcs_demo_password.equals(CoderSHA.hmacSHA256Digest(pwd, secret_key_for_pref))) {
			PrefsUtil.setOfflineMode(context, true);
			ret = new LoginResponse();
			// The demo user gets fixed values: user id 9999999, org and property -1, and an empty
			// session id.
			ret.setUserId(9999999L);
			ret.setName("demo");
			ret.setOrgId(-1L);
			ret.setPropId(-1L);
			ret.setSessionId("");
			ret.setReturnCode("0");

			// This fixes the demo defaults: a 15 second timeout, no auto-acknowledge, ISO-style
			// dates, and job and message pulls every 60 and 120.
			TIMEOUT = 15;
			PrefsUtil.setTimeout(context, 15);
			PrefsUtil.setAutoAckMsg(context, false);
			PrefsUtil.setAutoAckMyJob(context, false);
			PrefsUtil.setDateFormat(context, "yyyy-MM-dd");
			PrefsUtil.setDateTimeFormat(context, "yyyy-MM-dd HH:mm:ss");
			PrefsUtil.setJobPullingInterval(context, 60);
			PrefsUtil.setMsgPullingInterval(context, 120);

			// The demo license is built locally and persisted into the session, replacing any
			// earlier one.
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

			PrefsUtil.setOfflineMode(context, false);

			// The credentials go inside a nested GetCompositeLoginRequest element, not directly on
			// the operation.
			final SoapObject internalArg = new SoapObject("http://eConnect/", "GetCompositeLoginRequest");

			internalArg.addProperty("UserName", uid);
			internalArg.addProperty("Password", pwd);
			internalArg.addProperty("LanguageCode", McUtils.getECServiceLang());
			internalArg.addProperty("ApplicationVersion", "4.1.57");
			String deviceIdentifier = McUtils.getDeviceId(context);
			internalArg.addProperty("DeviceIdentifier", deviceIdentifier);
			// Push type 0 sends DeviceType "2", type 1 sends "4" with the device id as token, and
			// type 2 sends "7". Any other push type sends no DeviceType.
			if (SmartPush.getConfigPushTypePrefs(context) == 0) {
				internalArg.addProperty("DeviceType", "2");
			} else if (SmartPush.getConfigPushTypePrefs(context) == 1) {
				internalArg.addProperty("DeviceType", "4");
				internalArg.addProperty("DeviceToken", deviceIdentifier);
			} else if (SmartPush.getConfigPushTypePrefs(context) == 2) {
				internalArg.addProperty("DeviceType", "7");
			}

			final SoapObject request = new SoapObject("http://eConnect/", "GetCompositeLogin");
			request.addSoapObject(internalArg);

			// The SOAPAction is the namespace followed by the operation name, and must match the
			// request element.
			final String action = "http://eConnect/" + "GetCompositeLogin";
			SoapObject response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, action,
					"http://eConnect/", "GetCompositeLoginResponse");

			// With no response, ret stays null, so callers must tell "no answer" (null) from
			// "rejected" (code "1").
			if (response != null) {
				SoapObject resultSoapObject = SoapHelper.getInnerSoapObject(response, "GetCompositeLoginResult");
				SoapObject responseStatus = SoapHelper.getInnerSoapObject(resultSoapObject, "ResponseStatus");
				// A missing ReturnCode becomes "-1", which is treated as failure below.
				final String returnCode = SoapHelper.getStringProperty(responseStatus, "ReturnCode", "-1");
				final String errMsg = SoapHelper.getStringProperty(responseStatus, "ErrorMsg", "");
				ret = new LoginResponse();
				ret.setErrorMsg(errMsg);
				ret.setReturnCode(returnCode);
				if ("0".equals(returnCode)) {
					// Without LoggedInUser, the result carries only the return code and error
					// message, and the user fields stay unset.
					SoapObject loginSO = SoapHelper.getInnerSoapObject(resultSoapObject, "LoggedInUser");
					if(loginSO != null){
						ret.setUserId(SoapHelper.getLongProperty(loginSO, "UserID", -1L));
						ret.setName(SoapHelper.getStringProperty(loginSO, "UserName", ""));
						ret.setOrgId(-1L);
						ret.setPropId(-1L);
						ret.setSessionId("");
						ret.setReturnCode(returnCode);
						
						ret.setUserTimeZone(SoapHelper.getStringProperty(loginSO, "UserTimeZone", ""));
						ret.setUserType(SoapHelper.getStringProperty(loginSO, "UserType", ""));
						ret.setReAssignRunner(SoapHelper.getIntegerProperty(loginSO, "ReAssignRunner", 0));
						ret.setUserDepartment(SoapHelper.getStringProperty(loginSO, "UserDepartment", ""));
					}
					
					SoapObject commonConfigurationsSO = SoapHelper.getInnerSoapObject(resultSoapObject, "CommonConfigurationsListing");
					// Without a non-empty listing, every setting below keeps its earlier stored
					// value. With one, keys absent from the listing are written with the defaults
					// below (false or 0), not left as they were.
					if(commonConfigurationsSO != null && commonConfigurationsSO.getPropertyCount()>0) {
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
						
						int timeout = 15;
						for (int i = 0; i < commonConfigurationsSO.getPropertyCount(); i++) {
							String propertyName = SoapHelper.getPropertyName(commonConfigurationsSO, i);
							// Only CommonConfigurationsDetails children are read. If a module name
							// appears twice, the later entry wins.
							if ("CommonConfigurationsDetails".equalsIgnoreCase(propertyName)) {
								
								SoapObject commonConfigurationsDetailsSO = (SoapObject)commonConfigurationsSO.getProperty(i);
								
								String module = SoapHelper.getStringProperty(commonConfigurationsDetailsSO, "Module", "");
								String value = SoapHelper.getStringProperty(commonConfigurationsDetailsSO, "Value", "");
								
								if ("mCONNECT_ADHOC_MSG_AUTO_ACK".equalsIgnoreCase(module)) {
									auto_ack_msg = McUtils.equalStr(false, value, "YES");
								}
								if ("mCONNECT_ENABLE_SEARCH_ALL_DEPARTMENT_JOB".equalsIgnoreCase(module)) {
									allDepart = Integer.parseInt(value);
								}
								
								if ("mCONNECT_QR_CODE_CLOSE_GUEST_JOB".equalsIgnoreCase(module)) {
									mConnectQrCloseGuestJob = Integer.parseInt(value);
								}
								if ("mCONNECT_QR_CODE_CLOSE_NONGUEST_JOB".equalsIgnoreCase(module)) {
									mConnectQrCloseNonguestJob = Integer.parseInt(value);
								}
								if ("mCONNECT_QR_CODE_CLOSE_INTERDEPARTMENT_JOB".equalsIgnoreCase(module)) {
									mConnectQrCloseInterJob = Integer.parseInt(value);
								}
								if ("mCONNECT_QR_CODE_CLOSE_PM_JOB".equalsIgnoreCase(module)) {
									mConnectQrClosePmJob = Integer.parseInt(value);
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
										// If parsing fails, timeout stays 15 and is stored,
										// because 15 is above 5.
										timeout = Integer.parseInt(value);
									} catch (Exception ex) { // do nothing
									}
								}

								if ("mCONNECT_SHORT_DATE_FORMAT".equalsIgnoreCase(module)) {
									if (!McUtils.isNullOrEmpty(value)) {
										try {
											// This builds a throwaway formatter only to check the
											// pattern. An invalid pattern throws, gets logged, and
											// the stored format stays unchanged.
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
									// This is a substring test, so "10", "110" or "5,10" all turn
									// it on.
									PrefsUtil.setConnectJobStatus(context, value.contains("10"));
									
									PrefsUtil.setEnabledJobStatus(context, value);
								}
								
								// This and the QR-code and job-status settings are written as soon
								// as their entry is met. If such a key is absent, its old value
								// stays, unlike the values gathered above, which are reset after
								// the loop. An unparsable value here stores 0.
								if ("ENGINEERING_DEPARTMENT_ID".equalsIgnoreCase(module)) {
									int engId = 0;
									try {
										engId = Integer.valueOf(value);
									} catch (NumberFormatException ex) {
									}
									PrefsUtil.setEnDerpId(context, engId);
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
									PrefsUtil.setAllowJobInspectionAftrCompleted(context, allowEdit);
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
						
						// A timeout is stored only when above 5. "30" stores 30, "3" stores
						// nothing and keeps the earlier timeout, and an unparsable value stores
						// the default 15.
						if (timeout > 5){
							PrefsUtil.setTimeout(context, timeout);
							TIMEOUT = timeout;
						}
							
					}
					
					String moduleStr = SoapHelper.getStringProperty(resultSoapObject, "Modules", null);
					if(!McUtils.isNullOrEmpty(moduleStr)) {
						try {
							// The payload may hold several top-level elements, and XML needs a
							// single root to parse.
							moduleStr = "<root>" + moduleStr + "</root>";
							SAXParserFactory parserFactory = SAXParserFactory.newInstance();
							SAXParser parser = parserFactory.newSAXParser();
							XMLReader xr = parser.getXMLReader();
							try {
								// These turn off resolving external entities named in the payload.
								// A parser that lacks these features throws SAXException, and
								// parsing goes on with its defaults.
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (SAXException ignored) {
								// parser does not support these features
							}
							ModuleHandler moduleHandler = new ModuleHandler();
							xr.setContentHandler(moduleHandler);
							InputSource is = new InputSource(new StringReader(moduleStr));
							xr.parse(is);
							
							// The session module is replaced only after a full parse. Any parse
							// error is logged, the earlier module stays, and login still returns
							// its result.
							ModuleLicense module = moduleHandler.getLicence();
							
							SessionContext sessionContext = SessionContext.getInstance();
							sessionContext.setModule(module);
							sessionContext.persist(context);
						} catch (Exception e) {
							Log.e(TAG, "parsing Modules error", e);
						}
					}
					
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
							
							// The guest history setting changes only when parsing succeeds. On
							// error the stored value is kept.
							PrefsUtil.setGuestHistoryConfig(context, historyHandler.getHistory());
						} catch (Exception e) {
							Log.e(TAG, "parsing GuestHistoryRange error", e);
						}
					}
					
					SoapObject conditionsSO = SoapHelper.getInnerSoapObject(resultSoapObject, "PMConditionsListing");
					List<PMCondition> conditionList = new ArrayList<PMCondition>();
					// The stored condition list is rewritten only when the listing has entries.
					// Otherwise the earlier list stays. A condition without ConditionID is kept
					// with id -1.
					if(conditionsSO != null && conditionsSO.getPropertyCount()>0) {
						for (int i = 0; i < conditionsSO.getPropertyCount(); i++) {
							String propertyName = SoapHelper.getPropertyName(conditionsSO, i);
							if("PMConditions".equalsIgnoreCase(propertyName)) {
								PMCondition pmCondition = new PMCondition();
								SoapObject pmConditionsSO = (SoapObject)conditionsSO.getProperty(i);
								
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
					// Any nonzero server code is replaced by "1", so callers see only "0" or "1".
					// The server's own code is lost, but ErrorMsg above still carries its text.
					ret.setReturnCode("1");
				}	
			}
		}
		return ret;
	}	

	/**
	 * Returns null when there is no response or no result object. Otherwise the result is true
	 * only for ReturnCode 0.
	 */
	public LogoutResponse getLogout(Context context, final String userId) {

		// Offline mode reports success without any network call.
		if (McConstants.OFFLINE_MODE) {
			LogoutResponse logoutResponse = new LogoutResponse();
			logoutResponse.setResult(true);
			return logoutResponse;
		}

		final SoapObject request = new SoapObject("http://eConnect/", "getLogout");

		request.addProperty("userID", userId);

		final String action = "http://eConnect/" + "getLogout";
		SoapObject response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, action,
				"http://eConnect/", "getLogoutResponse");

		if (response != null) {
			SoapObject resultSoapObject  = this.getResultSoapObject(response);
			// A missing ReturnCode defaults to 1, so the logout is then reported as failed.
			Integer returnCode = SoapHelper.getIntegerProperty(resultSoapObject, "ReturnCode", 1);
			if(resultSoapObject != null) {
				
				LogoutResponse logoutResponse = new LogoutResponse();
				logoutResponse.setResult(returnCode == 0);
				return logoutResponse;
			}
		}
		return null;
	}
}
