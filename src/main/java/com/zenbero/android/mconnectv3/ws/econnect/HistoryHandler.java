package com.zenbero.android.mconnectv3.ws.econnect;

import com.zenbero.android.mconnectv3.manager.model.GuestHistoryConfig;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the login reply's GuestHistoryRange text, wrapped in a root element, into a
 * GuestHistoryConfig. Each child element names one history range (Day1, Week1, Month1, Month3,
 * Month6, Year1) and holds 1 or true when guest history may be searched over it, for example
 * {@code <Day1>1</Day1><Year1>0</Year1>}. A range not named stays off.
 */
public class HistoryHandler extends DefaultHandler {

	private final GuestHistoryConfig history = new GuestHistoryConfig();
	private final StringBuilder text = new StringBuilder();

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
		boolean on = "1".equals(value) || "true".equalsIgnoreCase(value);
		switch (qName) {
		case "Day1": history.setDay1(on); break;
		case "Week1": history.setWeek1(on); break;
		case "Month1": history.setMonth1(on); break;
		case "Month3": history.setMonth3(on); break;
		case "Month6": history.setMonth6(on); break;
		case "Year1": history.setYear1(on); break;
		default: break;
		}
		text.setLength(0);
	}

	public GuestHistoryConfig getHistory() {
		return history;
	}
}
