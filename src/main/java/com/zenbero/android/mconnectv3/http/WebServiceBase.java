/*
 * Base for SOAP clients: callWebService builds the request URL from an endpoint plus a path and
 * sends a SOAP 1.1 envelope through connect. It returns the response only when it is a SoapObject
 * that McUtils.expectedSoapObject accepts for the given namespace and name. Failures are not
 * thrown; they are logged and kept in throwable, along with the raw request and response dumps,
 * for callers to read afterwards. These fields are reset at the start of each call, so concurrent
 * calls on one instance overwrite each other's results. Timeouts set through the setters apply to
 * transports created by later calls.
 */
package com.zenbero.android.mconnectv3.http;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceBase {
	private final static String TAG = WebServiceBase.class.getSimpleName();
	
	/**
	 * Only stored and returned here.
	 */
	private boolean enableUI;
	private String requestBody;
	private String responseBody;
	private Throwable throwable;
	private int connectTimeout = McConstants.WS_CONNECT_TIMEOUT;
	private int readTimeout = McConstants.WS_READ_TIMEOUT;
	
	public void setEnableUI(boolean enableUI) {
		this.enableUI = enableUI;
	}
	
	public boolean isEnableUI() {
		return enableUI;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Both read the global ConfigContext service type each time they are called.
	 */
	public boolean isEconnect() {
		return McEnums.ServiceType.ECONNECT.equals(ConfigContext.getInstance().getServiceType());
	}

	public boolean isCConnect() {
		return McEnums.ServiceType.CCONNECT.equals(ConfigContext.getInstance().getServiceType());
	}

	protected SoapObject callWebService(SoapObject soapObj, String endpoint, String requestPath, String soapNS, String soapObjName) {
		// Sends an empty SOAP action and no retry flag.
		return callWebService(soapObj, endpoint, requestPath, "", soapNS, soapObjName, false);
	}

	protected SoapObject callWebService(SoapObject soapObj, String endpoint, String requestPath, String soapAction, String soapNS, String soapObjName) {
		return callWebService(soapObj, endpoint, requestPath, soapAction, soapNS, soapObjName, false);
	}

	protected SoapObject callWebService(SoapObject soapObj, String endpoint, String requestPath, String soapAction, String soapNS, String soapObjName, boolean retry) 
	{
		String requestURL = null;
		Object result = null;
		StringBuffer sbUrl= new StringBuffer(endpoint);
		
		//merge URL with requestPath
		if(requestPath!=null)
			sbUrl.append(requestPath);
		
		requestURL = sbUrl.toString();
		
		// Cleared so values from an earlier call never show through this one.
		requestBody = null;
		responseBody = null;
		throwable = null;
		
		// In debug mode the request is saved before sending; the response or error is saved
		// afterwards, and errors are saved even outside debug mode.
		if(McConstants.ENABLE_DEBUG_MODE) {
			McUtils.saveSoapToSDCard(requestURL, soapObj, null, null);
		}
		
		// Catching Throwable turns any failure, including every exception connect declares, into a
		// null return.
		try {
			result = connect(requestURL, soapObj,soapAction,retry);
			
		}catch (Throwable e) {
			throwable = e;
			Log.e(TAG, "failed to call web service", throwable);
		}
		
		if(McConstants.ENABLE_DEBUG_MODE || throwable!=null) {
			McUtils.saveSoapToSDCard(requestURL, null, responseBody, throwable);
		}

		
		// Null is also returned for a non-SoapObject body such as a fault, and for a SoapObject of
		// the wrong type, which is logged.
		if(result!=null && result instanceof SoapObject) {
			if(McUtils.expectedSoapObject(result, soapNS, soapObjName))
				return (SoapObject)result;
			else
				Log.w(TAG, "Response Soap: " + result.toString());
		}
		
		return null;
	}
	
	/**
	 * Uses the configured service URL as the endpoint and an empty SOAP action.
	 */
	protected SoapObject callWebService(Context context, SoapObject soapObj, String requestPath, String soapNS, String soapObjName) {
		return this.callWebService(soapObj,
				ConfigContext.getInstance().getServiceUrl(), requestPath,
					soapNS, soapObjName);
	}
	
	protected Object connect(String url, SoapObject request, String soapAction,boolean retry) 
			throws XmlPullParserException, IOException, URISyntaxException, HttpException, ConnectionException
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		soapEnvelope.dotNet = true;	//supporting .Net webservices
		soapEnvelope.setOutputSoapObject(request);
		soapEnvelope.setAddAdornments(false);

		Transport transport = null;
		try
		{
			// Strip line breaks from HTTP(S) URLs before use
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)){
				// Example: a configured URL ending in "\r\n" is used without those characters;
				// other URL schemes pass through unchanged.
				if(url.contains("\n") || url.contains("\r")){

					url = url.replace("\n", "");
					url = url.replace("\r", "");
				}
				Log.i(TAG, "URL: " + url);
			}
			Log.i(TAG, "Method: " + request.getName());

			// debug has to be on so the transport fills requestDump and responseDump, which are
			// stored just below and logged by FcsHttpTransportSE.
			transport = getHttpTransportSE(url);
			transport.debug = true;
			transport.call(soapAction,soapEnvelope);
			
			// Set only when the call succeeds; after an exception both stay null, so the error
			// save gets no response body.
			requestBody = transport.requestDump;
			responseBody = transport.responseDump;
			

		}
		catch (SocketTimeoutException ex) 
		{
			throw new ConnectionException("Socket timeout!",ex);
		}
		catch (IOException ex) 
		{
			
			// FcsHttpTransportSE implements ResponseInfo, so IO failures from the default
			// transport become an HttpException carrying the HTTP status, 0 when unknown; other
			// transports rethrow the original exception.
			if (transport instanceof ResponseInfo) {
				ResponseInfo rinfo = (ResponseInfo)transport;
				throw new HttpException(ex, rinfo.getResponseCode());
			}
			else {
				throw ex;
			}
		}
		
		// bodyIn is the parsed SOAP body, which callWebService then checks for type and expected
		// name.
		return soapEnvelope.bodyIn;
	}
	
	protected Transport getHttpTransportSE(String url) throws URISyntaxException {
		
		// Protected so a subclass can supply another transport; the timeouts are read anew on each
		// call.
		return new FcsHttpTransportSE(url,getConnectTimeout(),getReadTimeout());
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
