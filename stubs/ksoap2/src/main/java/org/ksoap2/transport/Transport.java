// Stand-in for ksoap2's org.ksoap2.transport.Transport, written from its callers in this tree.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Sends an envelope to url; with debug on, the raw request and reply are kept in the dumps. */
public abstract class Transport {
	protected String url;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public Transport(String url) {
		this.url = url;
	}

	public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException;

	public abstract ServiceConnection getServiceConnection() throws IOException;

	/** Parses the reply into envelope.bodyIn. */
	protected void parseResponse(SoapEnvelope envelope, InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(inputStream, null);
		envelope.parse(parser);
	}
}
