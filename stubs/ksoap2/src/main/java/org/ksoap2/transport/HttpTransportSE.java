// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE, written from its callers in this tree.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts a SOAP 1.1 request over HTTP. The connection comes from the subclass's
 * getServiceConnection (the tree's only one is FcsHttpTransportSE).
 */
public abstract class HttpTransportSE extends Transport {

	public HttpTransportSE(String url) {
		super(url);
	}

	@Override
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		requestDump = debug ? new String(request, "UTF-8") : null;
		responseDump = null;

		ServiceConnection connection = getServiceConnection();
		connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
		connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("Connection", "close");
		connection.setRequestProperty("Content-Length", String.valueOf(request.length));
		connection.setFixedLengthStreamingMode(request.length);
		connection.setRequestMethod("POST");
		OutputStream os = connection.openOutputStream();
		os.write(request);
		os.close();

		// An HTTP error (a SOAP fault comes with 500) still has its body read from the error stream.
		InputStream is;
		try {
			is = connection.openInputStream();
		} catch (IOException e) {
			is = connection.getErrorStream();
			if (is == null) {
				connection.disconnect();
				throw e;
			}
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) != -1; ) {
			reply.write(buf, 0, n);
		}
		is.close();
		connection.disconnect();
		if (debug) {
			responseDump = reply.toString("UTF-8");
		}
		parseResponse(envelope, new ByteArrayInputStream(reply.toByteArray()));
	}
}
