package com.zenbero.android.mconnectv3.ws.econnect;

import com.zenbero.android.mconnectv3.manager.model.GuestHistoryConfig;

/**
 * Reads the login reply's GuestHistoryRange text, wrapped in a root element, into a
 * GuestHistoryConfig. Each child element names one history range (Day1, Week1, Month1, Month3,
 * Month6, Year1) and holds 1 or true when guest history may be searched over it, for example
 * {@code <Day1>1</Day1><Year1>0</Year1>}. A range not named stays off.
 */
public class HistoryHandler extends FlagHandler {

	private final GuestHistoryConfig history = new GuestHistoryConfig();

	@Override
	protected void flag(String name, boolean on) {
		switch (name) {
		case "Day1": history.setDay1(on); break;
		case "Week1": history.setWeek1(on); break;
		case "Month1": history.setMonth1(on); break;
		case "Month3": history.setMonth3(on); break;
		case "Month6": history.setMonth6(on); break;
		case "Year1": history.setYear1(on); break;
		default: break;
		}
	}

	public GuestHistoryConfig getHistory() {
		return history;
	}
}
