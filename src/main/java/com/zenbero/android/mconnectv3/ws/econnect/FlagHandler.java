package com.zenbero.android.mconnectv3.ws.econnect;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a list of flags wrapped in a root element, one child element a flag holding 1 or true
 * when it is on, for example {@code <Day1>1</Day1><Year1>0</Year1>}, and hands each to flag().
 */
abstract class FlagHandler extends DefaultHandler {

	private final StringBuilder text = new StringBuilder();

	/** One flag read: its element name and whether it is on. */
	protected abstract void flag(String name, boolean on);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		flag(qName, "1".equals(value) || "true".equalsIgnoreCase(value));
		text.setLength(0);
	}
}
