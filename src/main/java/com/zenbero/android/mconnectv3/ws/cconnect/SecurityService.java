package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.ws.cconnect.model.securityservice.LoginResponse;

import org.ksoap2.serialization.SoapObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cConnect security service, at "SecurityService" under the cConnect base URL (the config
 * screen's URL without a trailing ".../x/y.wsdl"): reachability, login and the session's push token.
 */
public class SecurityService extends WebServiceBase {
	private static final String TAG = SecurityService.class.getSimpleName();
	private static final String NAMESPACE = "http://cConnect/";
	private static final String SERVICE = "SecurityService";

	private static SecurityService instanceNonUI;

	public static synchronized SecurityService getInstanceNonUI() {
		if (instanceNonUI == null) {
			instanceNonUI = new SecurityService();
			instanceNonUI.setEnableUI(false);
		}
		return instanceNonUI;
	}

	/** True when the service's WSDL under baseUrl answers with HTTP 200. */
	public boolean connect(Context context, String baseUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + SERVICE + "?wsdl").openConnection();
			conn.setConnectTimeout(getConnectTimeout());
			conn.setReadTimeout(getReadTimeout());
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "connect " + baseUrl, e);
			return false;
		}
	}

	/**
	 * Logs in to the configured hotel. Null when the server gives no answer; otherwise the return
	 * code ("0" on success) and message, and on success the user and session.
	 */
	public LoginResponse login(Context context, String userName, String password) {
		ConfigContext config = ConfigContext.getInstance();
		SoapObject request = new SoapObject(NAMESPACE, "Login");
		request.addProperty("UserName", userName);
		request.addProperty("Password", password);
		request.addProperty("HotelID", config.gethotelId());
		request.addProperty("PropertyID", config.getPropertyId());
		request.addProperty("DeviceIdentifier", McUtils.getDeviceId(context));
		return call(request);
	}

	/** Updates the session's language and push token; null unless the server accepts it. */
	public LoginResponse updateSession(Context context, long userId, String sessionId, String language, String token) {
		SoapObject request = new SoapObject(NAMESPACE, "UpdateSession");
		request.addProperty("UserID", userId);
		request.addProperty("SessionID", sessionId);
		request.addProperty("Language", language == null ? "" : language);
		request.addProperty("DeviceToken", token == null ? "" : token);
		LoginResponse res = call(request);
		return res != null && "0".equals(res.getReturnCode()) ? res : null;
	}

	private LoginResponse call(SoapObject request) {
		String name = request.getName();
		SoapObject response = callWebService(request, baseUrl() + SERVICE, null, NAMESPACE + name, NAMESPACE,
				name + "Response");
		if (response == null) {
			return null;
		}
		SoapObject result = SoapHelper.getInnerSoapObject(response, name + "Result");
		SoapObject status = SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		LoginResponse res = new LoginResponse();
		res.setReturnCode(SoapHelper.getStringProperty(status, "ReturnCode", "-1"));
		res.setErrorMsg(SoapHelper.getStringProperty(status, "ErrorMsg", ""));
		if ("0".equals(res.getReturnCode())) {
			res.setUserId(SoapHelper.getLongProperty(result, "UserID", -1L));
			res.setName(SoapHelper.getStringProperty(result, "UserName", ""));
			res.setOrgId(SoapHelper.getLongProperty(result, "OrgID", -1L));
			res.setPropId(SoapHelper.getLongProperty(result, "PropID", -1L));
			res.setSessionId(SoapHelper.getStringProperty(result, "SessionID", ""));
		}
		return res;
	}

	/** The base URL from the configured one, as the config screen makes it before connect. */
	private static String baseUrl() {
		String url = ConfigContext.getInstance().getServiceUrl();
		if (url.endsWith(".wsdl")) {
			url = url.substring(0, url.lastIndexOf("/"));
			url = url.substring(0, url.lastIndexOf("/"));
		}
		return url.endsWith("/") ? url : url + "/";
	}
}
