package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * The service request being built, shared by the request screens: the item being chosen, the up
 * to 3 items added so far, and the request's location, room, guest name and schedule.
 */
public class ServiceRequest {

	private static ServiceRequest instance;

	private ServiceRequestItem item;
	private ArrayList<ServiceRequestItem> items = new ArrayList<ServiceRequestItem>();
	private String locationCode;
	private String roomNo;
	private String guestName;
	private Date scheduledDate;

	public static ServiceRequest getInstance() {
		if (instance == null) {
			instance = new ServiceRequest();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public static boolean isAvailable() {
		return instance != null;
	}

	public ServiceRequestItem getItem() {
		return item;
	}

	public void setItem(ServiceRequestItem item) {
		this.item = item;
	}

	public ArrayList<ServiceRequestItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ServiceRequestItem> items) {
		this.items = items;
	}

	public void removeItemAtIndex(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
		}
	}

	/** A service item has been picked for the item being built. */
	public boolean isItemSelected() {
		return item != null && !McUtils.isNullOrEmpty(item.getItemId());
	}

	/** A location code is set. */
	public boolean isLocationSelected() {
		return !McUtils.isNullOrEmpty(locationCode);
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public Date getScheduledDate() {
		return scheduledDate;
	}

	public void setScheduledDate(Date scheduledDate) {
		this.scheduledDate = scheduledDate;
	}
}
