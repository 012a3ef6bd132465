/*
 * Turns a GuestListing element into a list of GuestInfo, copying each child element's fields.
 * Arrival and Departure are kept as text. The four flag fields either pass through raw or become
 * localised yes/no strings, depending on yesNo. LocationID and RoomLinkID are read so that a
 * missing one stays null.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import org.ksoap2.serialization.SoapObject;

public class GuestInfoResponse {

	private List<GuestInfo> guestList = new ArrayList<GuestInfo>();

	/**
	 * Leaves the list empty for callers that fill it through setGuestList.
	 */
	public GuestInfoResponse() {
	}

	/**
	 * One GuestInfo per element of GuestListing: {RoomNo, GuestName, FirstName, Language, VIPCode,
	 * Arrival, Departure, DND, AWU, TextMessage, VoiceMessage, ProfileID}. With yesNo the four flags ("1" or
	 * "true") are shown as the localised yes/no text. cConnect adds LocationID and RoomLinkID.
	 */
	public GuestInfoResponse(Context ctx, SoapObject listing, boolean yesNo) {
		// A null listing gives an empty list, and only nested elements are turned into guests.
		for (int i = 0; listing != null && i < listing.getPropertyCount(); i++) {
			if (listing.getProperty(i) instanceof SoapObject) {
				SoapObject item = (SoapObject) listing.getProperty(i);
				GuestInfo guest = new GuestInfo();
				guest.setRoomNum(SoapHelper.getStringProperty(item, "RoomNo", ""));
				guest.setGuestUsername(SoapHelper.getStringProperty(item, "GuestName", ""));
				guest.setFirstName(SoapHelper.getStringProperty(item, "FirstName", ""));
				guest.setLanguage(SoapHelper.getStringProperty(item, "Language", ""));
				guest.setVipMsg(SoapHelper.getStringProperty(item, "VIPCode", ""));
				// Arrival and Departure are copied as raw text, not parsed into dates.
				guest.setCheckinDate(SoapHelper.getStringProperty(item, "Arrival", ""));
				guest.setCheckoutDate(SoapHelper.getStringProperty(item, "Departure", ""));
				guest.setDnd(flag(ctx, item, "DND", yesNo));
				guest.setAwu(flag(ctx, item, "AWU", yesNo));
				guest.setTextMsg(flag(ctx, item, "TextMessage", yesNo));
				guest.setVoiceMsg(flag(ctx, item, "VoiceMessage", yesNo));
				// These use id(), so a missing field gives null, not -1.
				guest.setLocationId(id(item, "LocationID"));
				guest.setRoomLinkId(id(item, "RoomLinkID"));
				guest.setProfileId(SoapHelper.getStringProperty(item, "ProfileID", ""));
				guestList.add(guest);
			}
		}
	}

	/** The id under key, or null when it is missing. */
	private static Long id(SoapObject item, String key) {
		// hasProperty runs first, so an absent key gives null. The -1 fallback can only apply when
		// the key is present.
		return item.hasProperty(key) ? SoapHelper.getLongProperty(item, key, -1L) : null;
	}

	private static String flag(Context ctx, SoapObject item, String key, boolean yesNo) {
		String value = SoapHelper.getStringProperty(item, key, "");
		// Without yesNo the raw text is returned, "" when missing.
		if (!yesNo) {
			return value;
		}
		// For example "1", "true" or "TRUE" give yes, while "0", "false" or a missing value ("")
		// give no.
		boolean on = "1".equals(value) || "true".equalsIgnoreCase(value);
		return ctx.getString(on ? R.string.yes : R.string.no);
	}

	public List<GuestInfo> getGuestList() {
		return guestList;
	}

	public void setGuestList(List<GuestInfo> guestList) {
		this.guestList = guestList;
	}
}
