/*
 * Adapts HttpURLConnection to ksoap2's ServiceConnection, so the SOAP transport can set headers,
 * write the envelope, and read the response body, error body and headers through one object. The
 * constructor only opens the URL connection and sets caching, input/output and timeouts; nothing
 * goes over the network until connect, a stream or the response code is requested. Request method
 * and properties have to be set before that point, as HttpURLConnection requires. getResponseCode
 * and getResponseMessage are extra methods outside the interface, used by FcsHttpTransportSE.
 */
package com.zenbero.android.mconnectv3.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnection;

public class FcsServiceConnectionSE implements ServiceConnection {
	/**
	 * One connection per instance, created in the constructor and never replaced.
	 */
	private HttpURLConnection connection;
	private static final String	TAG = FcsServiceConnectionSE.class.getSimpleName();
    public static TrustManager[] trustAllCerts = new TrustManager[]{ 
    	new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[0];
            }
            public void checkClientTrusted(
                    java.security.cert.X509Certificate[] certs, String authType) {
            }
            public void checkServerTrusted(
                    java.security.cert.X509Certificate[] certs, String authType) {
            }
    } };
	
	
    public FcsServiceConnectionSE(String url, int connectTimeout, int readTimeout) throws IOException 
    {
        // The lowercase "https:" test only picks the cast; openConnection picks the real type from
        // the URL's protocol. An "HTTPS:" URL still works through the else branch, because
        // HttpsURLConnection extends HttpURLConnection.
        if (url.startsWith("https:")) 
        {
        	// Uses the platform's default certificate and hostname verification
        	connection = (HttpsURLConnection)new URL(url).openConnection();
        }
        else{
        	connection = (HttpURLConnection)new URL(url).openConnection();
        }
        
        // Caching is off so each SOAP post reaches the server. setDoOutput(true) is needed to
        // write the envelope body and makes HttpURLConnection default to POST.
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        
        // Both values are in milliseconds, and zero means waiting without limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        
        Log.d(TAG,"connect timeout="+connectTimeout);
        Log.d(TAG,"read timeout="+readTimeout);
    }

    @Override
    public void connect() throws IOException 
    {
        connection.connect();
    }

    @Override
    public void disconnect() 
    {
        connection.disconnect();
    }

    @Override
    public List<HeaderProperty> getResponseProperties() 
    {
        // The header map can hold a null key for the status line, which then becomes a
        // HeaderProperty with a null name.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        Set<String> fieldNames = headerFields.keySet();

        List<HeaderProperty> properties = new LinkedList<HeaderProperty>();
        for (String fieldName : fieldNames) 
        {
            List<String> fieldValues = headerFields.get(fieldName);
            
            // Each value of a repeated header becomes its own entry; for example, two Set-Cookie
            // values give two properties with the same name.
            for (int i = 0; i < fieldValues.size(); i++) 
            {
                properties.add(new HeaderProperty(fieldName, fieldValues.get(i))); 
            }
        }

        return properties;
    }

    @Override
    public void setRequestProperty(String key, String value) 
    {
        // This has to be called before the connection is made; afterwards HttpURLConnection throws
        // IllegalStateException.
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setRequestMethod(String method) throws IOException 
    {
        // Throws ProtocolException for a method HttpURLConnection does not accept, or once
        // connected.
        connection.setRequestMethod(method);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) 
    {
    }
    
    @Override
    public OutputStream openOutputStream() throws IOException 
    {
        // Getting the output stream connects implicitly if connect has not been called.
        return connection.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException 
    {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() 
    {
        // Null when the server sent no error body or the connection was never made.
        return connection.getErrorStream();
    }

    @Override
    public String getHost() 
    {
        return connection.getURL().getHost();
    }

    @Override
    public int getPort() 
    {
        // -1 when the URL has no explicit port.
        return connection.getURL().getPort();
    }

    @Override
    public String getPath()
    {
        return connection.getURL().getPath();
    }
    
    public int getResponseCode() throws IOException {
        // Connects if needed and blocks until the status line is read; throws IOException when
        // that fails.
        return connection.getResponseCode();
    }
    
    public String getResponseMessage() throws IOException 
    {
        return connection.getResponseMessage();
    }
}
