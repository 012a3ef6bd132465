package com.zenbero.android.mconnectv3.ws.econnect;

import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the login reply's Modules text, wrapped in a root element, into a ModuleLicense. Each
 * child element names one module and holds 1 or true when that module is licensed, for example
 * {@code <GuestRequest>1</GuestRequest><Minibar>0</Minibar>}. A module not named stays unlicensed.
 */
public class ModuleHandler extends DefaultHandler {

	private final ModuleLicense licence = new ModuleLicense();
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
		case "EngineeringRequest": licence.setEngineeringRequest(on); break;
		case "Favorite": licence.setFavorite(on); break;
		case "GuestDetail": licence.setGuestDetail(on); break;
		case "GuestRequest": licence.setGuestRequest(on); break;
		case "NonGuestRequest": licence.setNonGuestRequest(on); break;
		case "InterDeptRequest": licence.setInterDeptRequest(on); break;
		case "JobRequest": licence.setJobRequest(on); break;
		case "JobSearch": licence.setJobSearch(on); break;
		case "MyJob": licence.setMyJob(on); break;
		case "Minibar": licence.setMinibar(on); break;
		case "MyMessage": licence.setMyMessage(on); break;
		case "SendMessage": licence.setSendMessage(on); break;
		case "RoomStatus": licence.setRoomStatus(on); break;
		default: break;
		}
		text.setLength(0);
	}

	public ModuleLicense getLicence() {
		return licence;
	}
}
