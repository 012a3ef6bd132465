/*
 * Checks whether a cConnect base URL answers, logs the user in and updates the session's language
 * and push token. connect() probes a candidate base URL by fetching the service's WSDL over plain
 * HTTP. login() builds its request by hand because no session exists yet. It reports a failing
 * return code instead of giving null. updateSession() uses call(), so any failure gives null. The
 * session id it sends is the one passed in.
 */
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LoginResponse;

import org.ksoap2.serialization.SoapObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * cConnect's security service (scheme: CConnectService): reachability, login and the session's
 * push token.
 */
public class SecurityService extends CConnectService {
	private static final String TAG = SecurityService.class.getSimpleName();
	private static final String SERVICE = "SecurityService";
	/**
	 * Only a non-UI instance exists, created with enableUI false.
	 */
	private static final SecurityService instanceNonUI = new SecurityService();

	private SecurityService() {
		super(SERVICE, false);
	}

	public static SecurityService getInstanceNonUI() {
		return instanceNonUI;
	}

	/** True when the service's WSDL under baseUrl answers with HTTP 200. */
	public boolean connect(Context context, String baseUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + SERVICE + "?wsdl").openConnection();
			conn.setConnectTimeout(getConnectTimeout());
			conn.setReadTimeout(getReadTimeout());
			// The connection is closed only after the status code has been read.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "connect " + baseUrl, e);
			return false;
		}
	}

	/**
	 * Login: null when the server gives no answer; otherwise the return code ("0" on success) and
	 * message, and on success {UserID, UserName, OrgID, PropID, SessionID}.
	 */
	public LoginResponse login(Context context, String userName, String password) {
		ConfigContext config = ConfigContext.getInstance();
		// Built directly instead of through request() because there is no SessionID or UserID
		// before login. Credentials, hotel, property and device id are sent in its place.
		SoapObject request = new SoapObject(NAMESPACE, "Login");
		request.addProperty("UserName", userName);
		request.addProperty("Password", password);
		request.addProperty("HotelID", config.gethotelId());
		request.addProperty("PropertyID", config.getPropertyId());
		request.addProperty("DeviceIdentifier", McUtils.getDeviceId(context));
		// This goes through callWebService directly, not call(), so a ReturnCode other than "0"
		// still reaches the caller along with its message.
		SoapObject response = callWebService(request, baseUrl() + SERVICE, null, NAMESPACE + "Login", NAMESPACE,
				"LoginResponse");
		if (response == null) {
			return null;
		}
		SoapObject result = SoapHelper.getInnerSoapObject(response, "LoginResult");
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		LoginResponse loginResponse = new LoginResponse();
		// A missing ReturnCode reads as "-1", so it fails the "0" check below.
		loginResponse.setReturnCode(SoapHelper.getStringProperty(status, "ReturnCode", "-1"));
		loginResponse.setErrorMsg(SoapHelper.getStringProperty(status, "ErrorMsg", ""));
		// User and session fields are filled only on success, so on failure they keep
		// LoginResponse's defaults.
		if ("0".equals(loginResponse.getReturnCode())) {
			loginResponse.setUserId(SoapHelper.getLongProperty(result, "UserID", -1L));
			loginResponse.setName(SoapHelper.getStringProperty(result, "UserName", ""));
			loginResponse.setOrgId(SoapHelper.getLongProperty(result, "OrgID", -1L));
			loginResponse.setPropId(SoapHelper.getLongProperty(result, "PropID", -1L));
			loginResponse.setSessionId(SoapHelper.getStringProperty(result, "SessionID", ""));
		}
		return loginResponse;
	}

	/** UpdateSession: the session's language and push token; null unless the server accepts it. */
	public LoginResponse updateSession(Context context, long userId, String sessionId, String language, String token) {
		// Built by hand with the given userId and sessionId rather than those in SessionContext,
		// and with no HotelID.
		SoapObject request = new SoapObject(NAMESPACE, "UpdateSession");
		request.addProperty("UserID", userId);
		request.addProperty("SessionID", sessionId);
		request.addProperty("Language", language == null ? "" : language);
		request.addProperty("DeviceToken", token == null ? "" : token);
		// call() checks the ReturnCode; the Result's other content is not read.
		if (call(request) == null) {
			return null;
		}
		LoginResponse loginResponse = new LoginResponse();
		// The returned response only echoes the inputs, with ReturnCode set to "0".
		loginResponse.setReturnCode("0");
		loginResponse.setUserId(userId);
		loginResponse.setSessionId(sessionId);
		return loginResponse;
	}
}
