/*
 * Holds the guests that GuestRequestService.findRoomGuest reads for a room number.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice;

import java.util.List;

public class FindRoomGuestResponse {

	private List<Guest> guests;

	public List<Guest> getGuests() {
		return guests;
	}

	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}
}
