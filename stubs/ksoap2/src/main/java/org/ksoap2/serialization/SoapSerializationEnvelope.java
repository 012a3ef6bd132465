// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, written from its callers in this tree.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps SoapObject trees to and from the body. Requests are written the .NET way only (what the
 * callers set: dotNet on, no adornments): each SoapObject element carries xmlns of its namespace,
 * its values are unprefixed child elements holding escaped text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private boolean addAdornments = true;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject so = (SoapObject) bodyOut;
		writeElement(sb, so.getName(), so);
	}

	private static void writeElement(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name);
		if (value == null) {
			sb.append(" i:nil=\"true\" />");
			return;
		}
		if (value instanceof SoapObject) {
			SoapObject so = (SoapObject) value;
			if (so.getNamespace() != null) {
				sb.append(" xmlns=\"").append(escape(so.getNamespace())).append('"');
			}
			sb.append('>');
			for (int i = 0; i < so.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				so.getPropertyInfo(i, info);
				writeElement(sb, info.name, info.value);
			}
		} else {
			sb.append('>').append(escape(value.toString()));
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	protected void parseBody(XmlPullParser p) throws XmlPullParserException, IOException {
		bodyIn = read(p);
	}

	/**
	 * Reads the element at the parser's START_TAG: xsi:nil gives null, child elements give a
	 * SoapObject (properties in order, attributes kept), text gives a SoapPrimitive, and an empty
	 * element gives a SoapObject with no properties.
	 */
	private static Object read(XmlPullParser p) throws XmlPullParserException, IOException {
		if ("true".equals(p.getAttributeValue(XSI, "nil"))) {
			skip(p);
			return null;
		}
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			so.attributes.put(p.getAttributeName(i), p.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		boolean nested = false;
		for (int event = p.next(); event != XmlPullParser.END_TAG; event = p.next()) {
			if (event == XmlPullParser.START_TAG) {
				nested = true;
				String name = p.getName();
				so.addProperty(name, read(p));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		if (!nested && text.length() > 0) {
			return new SoapPrimitive(so.getNamespace(), so.getName(), text.toString());
		}
		return so;
	}
}
