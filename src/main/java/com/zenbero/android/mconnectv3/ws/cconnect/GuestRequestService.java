/*
 * Queries cConnect for the user's jobs of a day and for the hotel's guests. Each public method
 * adds its own fields to the common request from request(), sends it with call(), and returns null
 * when call() does. Job counts become StatusModels, and job entries are handed to
 * SoapConverter.getCCJob. Guest searches by name or by room link go through guests(), which wraps
 * the GuestListing in a GuestInfoResponse. FindRoomGuest instead reads its Guests list straight
 * into Guest objects.
 */
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.util.SoapConverter;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindRoomGuestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.Guest;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestInfoResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * cConnect jobs of the user and the hotel's guests (scheme: CConnectService). A job entry is what
 * SoapConverter.getCCJob reads; a guest listing entry what GuestInfoResponse reads.
 */
public class GuestRequestService extends CConnectService {
	/**
	 * The single shared instance, created with UI enabled.
	 */
	private static final GuestRequestService instance = new GuestRequestService();

	private GuestRequestService() {
		super("GuestRequestService", true);
	}

	public static GuestRequestService getInstance() {
		return instance;
	}

	/** GetJobSummaryStatusCount {Date}: StatusCounts/StatusCount {Status (a JobStatus name), Count}. */
	public GetJobSummaryResponse GetJobSummaryStatusCount(Context context, Date date) {
		SoapObject request = request("GetJobSummaryStatusCount");
		// day() sends only the calendar day as yyyy-MM-dd in the US locale, and a null date
		// becomes "".
		request.addProperty("Date", day(date));
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		ArrayList<StatusModel> statusModels = new ArrayList<StatusModel>();
		for (SoapObject item : items(result, "StatusCounts")) {
			// A missing Count gives 0 and a missing Status gives "", which is passed as is to
			// convertFromCCStatus.
			statusModels.add(new StatusModel(SoapHelper.getIntegerProperty(item, "Count", 0),
					McEnums.JobStatus.convertFromCCStatus(SoapHelper.getStringProperty(item, "Status", ""))));
		}
		GetJobSummaryResponse response = new GetJobSummaryResponse();
		response.setStatusModels(statusModels);
		return response;
	}

	/**
	 * FindJobView {Date, Status, Keyword (both "" for any), From, Count}: the user's jobs of the day,
	 * Jobs/Job, and Total.
	 */
	public JobViewResponse findJobView(Context context, Date date, String status, String keyword, int from, int count) {
		SoapObject request = request("FindJobView");
		request.addProperty("Date", day(date));
		request.addProperty("Status", status == null ? "" : status);
		request.addProperty("Keyword", keyword == null ? "" : keyword);
		// From and Count go through unchanged, so they select one page of the day's jobs.
		request.addProperty("From", from);
		request.addProperty("Count", count);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		List<JobModel> jobs = new ArrayList<JobModel>();
		for (SoapObject item : items(result, "Jobs")) {
			jobs.add(SoapConverter.getCCJob(item));
		}
		JobViewResponse response = new JobViewResponse();
		response.setJobViews(jobs);
		// When Total is absent it falls back to the number of jobs read. For example, 12 Jobs
		// entries and no Total give a Total of 12.
		response.setTotal(SoapHelper.getIntegerProperty(result, "Total", jobs.size()));
		return response;
	}

	/** FindGuestByName {Name}: GuestListing. */
	public GuestInfoResponse findGuestByName(Context context, String name) {
		SoapObject request = request("FindGuestByName");
		request.addProperty("Name", name == null ? "" : name);
		// call() may give null, and guests() turns that into a null response.
		return guests(context, call(request));
	}

	/** GetGuestDetail {RoomLinkID}: the room's GuestListing. */
	public GuestInfoResponse getGuestDetail(Context context, long roomLinkId) {
		SoapObject request = request("GetGuestDetail");
		request.addProperty("RoomLinkID", roomLinkId);
		return guests(context, call(request));
	}

	/**
	 * FindRoomGuest {RoomNo}: Guests/Guest {GuestName, RoomNum, VipMsg, CheckinDate, CheckoutDate,
	 * Vip, ExtNo, LocationID}.
	 */
	public FindRoomGuestResponse findRoomGuest(Context context, String roomNo) {
		SoapObject request = request("FindRoomGuest");
		request.addProperty("RoomNo", roomNo == null ? "" : roomNo);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		List<Guest> guests = new ArrayList<Guest>();
		for (SoapObject item : items(result, "Guests")) {
			Guest guest = new Guest();
			guest.setGuestName(SoapHelper.getStringProperty(item, "GuestName", ""));
			guest.setRoomNum(SoapHelper.getStringProperty(item, "RoomNum", ""));
			guest.setVipMsg(SoapHelper.getStringProperty(item, "VipMsg", ""));
			// Both dates are parsed with DATE_FORMAT and stay null when they are missing.
			guest.setCheckinDate(SoapHelper.getDateProperty(item, "CheckinDate", DATE_FORMAT, null));
			guest.setCheckoutDate(SoapHelper.getDateProperty(item, "CheckoutDate", DATE_FORMAT, null));
			guest.setVip(SoapHelper.getBooleanProperty(item, "Vip", false));
			guest.setExtNo(SoapHelper.getStringProperty(item, "ExtNo", ""));
			// A missing LocationID is stored as -1, not null.
			guest.setLocationId(SoapHelper.getLongProperty(item, "LocationID", -1L));
			guests.add(guest);
		}
		FindRoomGuestResponse response = new FindRoomGuestResponse();
		response.setGuests(guests);
		return response;
	}

	/**
	 * The yesNo argument is always true here, so the DND, AWU and message flags become localised
	 * yes/no text.
	 */
	private static GuestInfoResponse guests(Context context, SoapObject result) {
		return result == null ? null
				: new GuestInfoResponse(context, SoapHelper.getInnerSoapObject(result, "GuestListing"), true);
	}
}
