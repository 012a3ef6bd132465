/*
 * A ksoap2 HTTP transport that opens each call's connection through FcsServiceConnectionSE with
 * the chosen connect and read timeouts. When debug is on, it logs the request dump as the
 * connection is handed out and the response dump just before parsing. The latest connection is
 * kept so that getResponseCode, part of ResponseInfo, can report the HTTP status after a failed
 * call; WebServiceBase reads it to build an HttpException.
 */
package com.zenbero.android.mconnectv3.http;

import android.util.Log;

import com.zenbero.android.mconnectv3.common.McConstants;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclass of HttpTransportSE for debugging purposes.
 * It allows to dump *raw* requests and responses at DEBUG level. 
 *
 */
public class FcsHttpTransportSE extends HttpTransportSE implements ResponseInfo {
    static final String TAG	= FcsHttpTransportSE.class.getSimpleName();
    /**
     * Holds the connection of the latest call; it is null until the first call and replaced on
     * each one.
     */
    private FcsServiceConnectionSE connection = null;
    
    /**
     * Defaults used by the one-argument constructor.
     */
    private int connectTimeout = McConstants.WS_CONNECT_TIMEOUT;
    private int readTimeout = McConstants.WS_READ_TIMEOUT;
    
    public FcsHttpTransportSE(String url)
    {
        super(url);
    }
    
    public FcsHttpTransportSE(String url,int connectTimeout,int readTimeout)
    {
        super(url);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
    
    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        // A new connection is made per call; the logged length is 0 when there is no dump.
        connection = new FcsServiceConnectionSE(url,connectTimeout,readTimeout);
        if (debug) {
            Log.d(TAG, "Request(" + (requestDump == null ? 0 : requestDump.length()) + "): " + requestDump);
        }
        
        return connection;
    }
    
    @Override
    protected void parseResponse(SoapEnvelope envelope, InputStream inputStream) throws XmlPullParserException, IOException {
        if (debug) {
            Log.d(TAG, "Response(" + (responseDump == null ? 0 : responseDump.length()) + "): " + responseDump);
        }
        
        // The dump is logged first, and the parent class then does the actual parsing.
        super.parseResponse(envelope, inputStream);
    }
    
    @Override
    public int getResponseCode() {
        // 0 is returned when no connection was opened or its status can't be read, so callers see
        // 0 as an unknown code.
        if (connection != null) {
            try {
                return connection.getResponseCode();
            }
            catch (IOException e) {
                return 0;
            }
        }
        else {
            return 0;
        }
    }
}
