package com.zenbero.android.mconnectv3.ws.cconnect;

import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Base of the cConnect services (AdhocService, GuestRequestService, CommonRequestService,
 * ServiceItemService, CoreService; SecurityService uses the same scheme). On the wire:
 * - endpoint: the base URL (the configured service URL less a trailing ".../x/y.wsdl", ending in
 *   "/", as the config screen makes it) + the service name, e.g. http://host/cConnect/AdhocService;
 * - namespace http://cConnect/; SOAPAction namespace + operation; the request element is the
 *   operation, the reply element operation + "Response", holding one element operation + "Result";
 * - every request carries SessionID (the login's session), HotelID (config screen) and UserID;
 * - every Result holds ResponseStatus {ReturnCode, ErrorMsg}; a ReturnCode other than "0" makes the
 *   call give null, as does no answer;
 * - a list is one element holding an element per entry; dates sent are "yyyy-MM-dd" (a day), dates
 *   read are "yyyy-MM-dd HH:mm:ss".
 */
abstract class CConnectService extends WebServiceBase {
	static final String NAMESPACE = "http://cConnect/";
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final String service;

	CConnectService(String service, boolean enableUI) {
		this.service = service;
		setEnableUI(enableUI);
	}

	/** A request for the operation with the session, hotel and user every request carries. */
	SoapObject request(String operation) {
		SoapObject request = new SoapObject(NAMESPACE, operation);
		request.addProperty("SessionID", SessionContext.getInstance().getWsSessionId());
		request.addProperty("HotelID", ConfigContext.getInstance().gethotelId());
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		return request;
	}

	/** Sends the request; its Result element on ReturnCode "0", otherwise null. */
	SoapObject call(SoapObject request) {
		String operation = request.getName();
		SoapObject response = callWebService(request, baseUrl() + service, null, NAMESPACE + operation,
				NAMESPACE, operation + "Response");
		SoapObject result = response == null ? null : SoapHelper.getInnerSoapObject(response, operation + "Result");
		SoapObject status = result == null ? null : SoapHelper.getInnerSoapObject(result, "ResponseStatus");
		if (status == null || !"0".equals(SoapHelper.getStringProperty(status, "ReturnCode", "-1"))) {
			return null;
		}
		return result;
	}

	/** The entries of the list element name in parent; none when it is missing. */
	static List<SoapObject> items(SoapObject parent, String name) {
		List<SoapObject> items = new ArrayList<SoapObject>();
		SoapObject list = parent.hasProperty(name) ? SoapHelper.getInnerSoapObject(parent, name) : null;
		for (int i = 0; list != null && i < list.getPropertyCount(); i++) {
			if (list.getProperty(i) instanceof SoapObject) {
				items.add((SoapObject) list.getProperty(i));
			}
		}
		return items;
	}

	static String day(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** The base URL from the configured one, as the config screen makes it before connect. */
	static String baseUrl() {
		String url = ConfigContext.getInstance().getServiceUrl();
		if (url.endsWith(".wsdl")) {
			url = url.substring(0, url.lastIndexOf("/"));
			url = url.substring(0, url.lastIndexOf("/"));
		}
		return url.endsWith("/") ? url : url + "/";
	}
}
