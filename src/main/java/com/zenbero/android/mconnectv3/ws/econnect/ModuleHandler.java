package com.zenbero.android.mconnectv3.ws.econnect;

import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.ModuleLicense;

/**
 * Reads the login reply's Modules text, wrapped in a root element, into a ModuleLicense. Each
 * child element names one module and holds 1 or true when that module is licensed, for example
 * {@code <GuestRequest>1</GuestRequest><Minibar>0</Minibar>}. A module not named stays unlicensed.
 */
public class ModuleHandler extends FlagHandler {

	private final ModuleLicense licence = new ModuleLicense();

	@Override
	protected void flag(String name, boolean on) {
		switch (name) {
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
	}

	public ModuleLicense getLicence() {
		return licence;
	}
}
