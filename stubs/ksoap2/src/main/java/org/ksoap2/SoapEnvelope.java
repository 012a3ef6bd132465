// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written from its callers in this tree.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** SOAP 1.1 envelope: writes the request around bodyOut and reads the reply body into bodyIn. */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public String write() {
		StringBuilder sb = new StringBuilder();
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	protected abstract void writeBody(StringBuilder sb);

	public void parse(XmlPullParser p) throws XmlPullParserException, IOException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		if (p.nextTag() == XmlPullParser.START_TAG && "Header".equals(p.getName())) {
			skip(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() == XmlPullParser.START_TAG) {
			parseBody(p);
		}
	}

	/** Called on the START_TAG of the body's first element; leaves the parser on its END_TAG. */
	protected abstract void parseBody(XmlPullParser p) throws XmlPullParserException, IOException;

	/** Moves from a START_TAG to its matching END_TAG. */
	protected static void skip(XmlPullParser p) throws XmlPullParserException, IOException {
		for (int depth = 1; depth > 0; ) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
