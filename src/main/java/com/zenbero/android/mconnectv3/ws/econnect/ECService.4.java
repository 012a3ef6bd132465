package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;
import com.zenbero.android.mconnectv3.dao.entity.Floor;
import com.zenbero.android.mconnectv3.dao.entity.Location;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFloorsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetLocationsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.InterDepartmentRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.ksoap2.serialization.SoapObject;

/**
 * Calls the eConnect SOAP service for locations, job requests and job lists, and returns canned
 * data without any network call when McConstants.OFFLINE_MODE is set.
 */
public class ECService extends WebServiceBase {

	/**
	 * The first number in each entry equals how many canned jobs getOfflineJobModels returns for
	 * that status: 2 pending, 1 completed, 0 cancelled, 0 timed out, and 3 in all. Change these
	 * counts whenever the canned jobs change.
	 */
	private ArrayList<StatusModel> getOfflineStatusModel() {
		ArrayList<StatusModel> data = new ArrayList<StatusModel>();
		data.add(new StatusModel(2, McEnums.JobStatus.PENDING));
		data.add(new StatusModel(1, McEnums.JobStatus.COMPLETED));
		data.add(new StatusModel(0, McEnums.JobStatus.CANCELLED));
		data.add(new StatusModel(0, McEnums.JobStatus.TIMEOUT));
		data.add(new StatusModel(3, McEnums.JobStatus.ALL));
		return data;
	}

	private Map<McEnums.JobStatus, Integer> getOfflineStatusIdMap() {
		Map<McEnums.JobStatus, Integer> result = new HashMap<McEnums.JobStatus, Integer>();
		result.put(McEnums.JobStatus.PENDING, 1);
		result.put(McEnums.JobStatus.COMPLETED, 2);
		result.put(McEnums.JobStatus.CANCELLED, 3);
		result.put(McEnums.JobStatus.TIMEOUT, 4);
		return result;
	}

	/**
	 * A null statusId returns all three canned jobs. Ids 1 and 2 select pending and completed,
	 * matching getOfflineStatusIdMap. Any other id returns an empty list.
	 */
	private List<JobModel> getOfflineJobModels(Integer statusId) {
		List<JobModel> data = new ArrayList<JobModel>();
		
		Boolean isAcked = false;
				
		if (statusId == null || 1 == statusId) {
			JobModel newJob = new JobModel();
			newJob.setDate(getDate(16, 15, 0));
			newJob.setRequestedDate(getDate(15, 15, 0));
			newJob.setDeadline(getDate(16, 35, 0));
			newJob.setStatus(McEnums.JobStatus.PENDING);
			newJob.setIsAcked(isAcked);
			newJob.setJobId(600003L);		
			newJob.setJobNum("600003");
			newJob.setServiceItemName("Bath Towel");
			newJob.setQuantity(1);
			newJob.setRequestorName("Sam Taylor");
			newJob.setGuestName("Mr. King");
			newJob.setPriorityName("");
			newJob.setReportedBy("Sam Taylor");
			newJob.setRoomNum("RN1001");
			newJob.setVip("V1");
			newJob.setRemarks("Urgent");
			data.add(newJob);	
			
			newJob = new JobModel();
			newJob.setDate(getDate(15, 20, 0));
			newJob.setRequestedDate(getDate(15, 20, 0));
			newJob.setDeadline(getDate(15, 55, 0));
			newJob.setStatus(McEnums.JobStatus.PENDING);
			newJob.setIsAcked(isAcked);
			newJob.setJobId(600002L);		
			newJob.setJobNum("600002");
			newJob.setServiceItemName("Ceiling Leaking");
			newJob.setQuantity(1);
			newJob.setRequestorName("Sam Taylor");
			newJob.setGuestName("Chris Lee");
			newJob.setPriorityName("");
			newJob.setReportedBy("Sam Taylor");
			newJob.setRoomNum("Kitchen L3");
			newJob.setVip("V1");
			newJob.setRemarks("GM is there");
			data.add(newJob);	
		}
		
		if (statusId == null || 2 == statusId) {
			JobModel newJob = new JobModel();
			newJob.setDate(getDate(15, 10, 0));
			newJob.setRequestedDate(getDate(15, 10, 0));
			newJob.setDeadline(getDate(15, 35, 0));
			newJob.setCompletedTime(getDate(15, 30, 0));
			newJob.setStatus(McEnums.JobStatus.COMPLETED);
			newJob.setIsAcked(true);	
			newJob.setJobId(600001L);
			newJob.setJobNum("600001");
			newJob.setServiceItemName("A/C too cold");
			newJob.setQuantity(1);
			newJob.setRequestorName("Sam Taylor");
			newJob.setGuestName("Mr. Martin");
			newJob.setPriorityName("");
			newJob.setReportedBy("Sam Taylor");
			newJob.setRoomNum("RN1008");
			newJob.setVip("V1");
			newJob.setRemarks("Guest is waiting in the room");
			data.add(newJob);
		}
		
		return data;
	}
	
	/**
	 * This reads only the local DB, which is filled by findLocations. Until that has succeeded
	 * once, the list depends entirely on what is already stored.
	 */
	public GetFloorsResponse findFloors(Context context) {
		GetFloorsResponse result = new GetFloorsResponse();
		
		List<Floor> data = DBHelper.queryFloors(context, null);
		
		result.setFloorList(data);
		return result;
	}
	
	/**
	 * Fetch hotel locations from eConnect and store them, with their floors, in the local DB
	 * @param context
	 * @param fromIndex
	 * @param searchKey
	 * @param floorCode
	 * @return GetLocationsResponse object
	 */
	public GetLocationsResponse findLocations(Context context, int fromIndex, String searchKey, String floorCode) {
		List<Location> locationList = new ArrayList<Location>();
						
		// In offline mode the canned list is returned without touching the network or the local
		// DB.
		if (McConstants.OFFLINE_MODE) {
			locationList = getOfflineLocations(searchKey);
			
			GetLocationsResponse result = new GetLocationsResponse();			
			result.setLocationList(locationList);
			result.setTotal(locationList.size());
			return result;
		}
		
		SoapObject response = null;

		// build the request SOAP object
		long userId = SessionContext.getInstance().getFcsUserId();

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String METHOD_NAME = "getLocationList";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
				
		// A null search key or floor code is sent as an empty string, so both properties are
		// always present in the request.
		if (searchKey == null) {
			request.addProperty("Desc", "");
		}
		else {
			request.addProperty("Desc", searchKey);
		}
		
		if (floorCode == null) {
			request.addProperty("Floor", "");
		}
		else {
			request.addProperty("Floor", floorCode);
		}
		
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance()
				.getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "getLocationListResponse");

		if (response != null) {
			// Floors are collected from the locations rather than fetched separately. Repeated
			// floors collapse only as far as Floor's equals and hashCode allow.
			Set<Floor> floorSet = new HashSet<Floor>();
			
			Object[] informationObjects = new Object[2];
			informationObjects[0] = 0;
			informationObjects[1] = 0;

			// check the SOAP response
			SoapObject parsedResult = SoapHelper.getInnerSoapObject(response, informationObjects);
			// Only child properties that are SoapObjects become locations. Any other property in
			// the result is skipped.
			for (int i = 0; parsedResult != null && i < parsedResult.getPropertyCount(); i++) {
				if (parsedResult.getProperty(i) instanceof org.ksoap2.serialization.SoapObject) {
					SoapObject so = (SoapObject) parsedResult.getProperty(i);

					Location location = new Location();
					
					location.setName(SoapHelper.getStringProperty(so, "Name", ""));
					location.setLocationCode(SoapHelper.getStringProperty(so, "ID", ""));
					// Server locations have no numeric id here, so -1 is stored and the server's
					// ID text becomes the location code.
					location.setLocationId(-1L);
					location.setFloorId(SoapHelper.getStringProperty(so, "Floor", ""));
					
					locationList.add(location);
					
					// Floors
					Floor floor = new Floor();
					// Like locations, derived floors carry -1 as their id. The floor text itself
					// serves as the name.
					floor.setFloorId(-1L);
					floor.setName(location.getFloorId());
					floorSet.add(floor);						
				}
			}
			
			// Persist to local DB
			DBHelper.saveLocations(context, locationList);

			
			List<Floor> floorList = new ArrayList<Floor>();
			for (Floor f : floorSet) {
				floorList.add(f);
			}
			
			// Names are compared as plain strings, so a floor named "10" sorts before "2". Floor
			// names come straight from the location's Floor field.
			Collections.sort(floorList, new Comparator<Floor>() {
				@Override
				public int compare(Floor lhs, Floor rhs) {
					return lhs.getName().compareTo(rhs.getName());
				}
				
			});
			
			// Floors are saved after their locations, and the local DB is written only when the
			// server answered. findFloors reads back what this step stores.
			DBHelper.saveFloors(context, floorList);
		} else {
			// When there is no response, the caller gets a null list with total 0, and nothing in
			// the local DB is changed.
			locationList = null;
		}
		
		GetLocationsResponse result = new GetLocationsResponse();			
		result.setLocationList(locationList);
		result.setTotal(locationList == null ? 0 : locationList.size());
		return result;
	}
	
	/**
	 * Mock data
	 * @param searchKey
	 * @return
	 */
	private List<Location> getOfflineLocations(String searchKey) {
		List<Location> locationList = new ArrayList<Location>();
		Location location = new Location();
		location.setName("Lobby Lift");
		location.setLocationId(1L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);
		
		location = new Location();
		location.setName("Kitchen L3");
		location.setLocationId(2L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);

		location = new Location();
		location.setName("Parking Area B5");
		location.setLocationId(3L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);

		location = new Location();
		location.setName("Pantry L10");
		location.setLocationId(4L);
		location.setLocationCode(location.getLocationId() + "");
		location.setFloorId("");
		locationList.add(location);
		
		List<Location> result = new ArrayList<Location>();
		for (Location item : locationList) {
			// The match is a case-sensitive substring test on the name, so "Kitchen" matches
			// "Kitchen L3" but "kitchen" does not.
			if (item.getName().contains(searchKey)) {
				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * Submit multiple service request items linked to a single job ticket with location to eConnect
	 * @param context
	 * @param location
	 * @param jobItems
	 * @param schedule
	 * @param requestorName
	 * @param onBehalf
	 * @return GuestRequestResponse object
	 */
	public GuestRequestResponse createGuestLocationRequest(Context context, String location, List<ServiceRequestItem> jobItems, Date schedule, String requestorName, Boolean onBehalf) {
		SoapObject response = null;
				
		final GuestRequestResponse result = new GuestRequestResponse();
		
		// The canned offline reply sets every return code to "0". Missing fields in a live reply
		// default to "1" for ReturnCode to ReturnCode2 and to "" for ReturnCode3.
		if (McConstants.OFFLINE_MODE) {
			result.setReturnCode("0");
			result.setErrorMessage("");
			result.setReturnCode1("0");
			result.setErrorMessage1("0030001");
			result.setReturnCode2("0");
			result.setErrorMessage2("");
			result.setReturnCode3("0");
			result.setErrorMessage3("");
			return result;
		}
		
		// build the request SOAP object
		String roomNo = "";

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String METHOD_NAME = "createJobRequest";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomNo", roomNo);
		request.addProperty("sLocation", location);
		// onBehalf true sends the type "Guest". Otherwise the type is "InterDept".
		request.addProperty("sType", onBehalf ? "Guest" : "InterDept");
		
		// The schedule is sent as "dd/MM/yyyy HH:mm:ss". Without a schedule an empty string is
		// sent, so the property is always present.
		if (schedule != null) {
			String strSchedule = DateTimeHelper.formatDateToStr(schedule,
					"dd/MM/yyyy HH:mm:ss", "");

			request.addProperty("schedule", strSchedule);			
		}
		else {
			request.addProperty("schedule", "");
		}


		// add all the job items
		for (int i=0; i<jobItems.size(); i++) {
			ServiceRequestItem item = jobItems.get(i);
			request.addProperty("Item" + (i + 1), item.getItemId());
			request.addProperty("Item" + (i + 1) + "Qty", item.getQuantity());
			request.addProperty("Item" + (i + 1) + "Remark", item.getRemarks());
			// A runner id of 0 or below is left out of the request. createInterDepartmentRequest
			// sends it regardless.
			if(item.getRunnerId() > 0) {
				request.addProperty("RunnerID" + (i + 1), item.getRunnerId());
			}
		}
		
		// For location requests the guest name is sent empty. createGuestRequest sends the
		// requestor name in both fields.
		request.addProperty("GuestName", "");
		request.addProperty("Requestor", requestorName);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "createJobRequestResponse");

		if (response != null) {
			SoapObject parsedResult = getResultSoapObject(response);			
			result.setReturnCode(SoapHelper.getStringProperty(parsedResult, "ReturnCode", "1"));
			result.setErrorMessage(SoapHelper.getStringProperty(parsedResult, "ErrorMsg", ""));
			result.setReturnCode1(SoapHelper.getStringProperty(parsedResult, "ReturnCode1", "1"));
			result.setErrorMessage1(SoapHelper.getStringProperty(parsedResult, "ErrorMsg1", ""));
			result.setReturnCode2(SoapHelper.getStringProperty(parsedResult, "ReturnCode2", "1"));
			result.setErrorMessage2(SoapHelper.getStringProperty(parsedResult, "ErrorMsg2", ""));
			result.setReturnCode3(SoapHelper.getStringProperty(parsedResult, "ReturnCode3", ""));
			result.setErrorMessage3(SoapHelper.getStringProperty(parsedResult, "ErrorMsg3", ""));
		}
		else {
			// A missing response returns null, not a result object with failure codes. Callers
			// must check for null.
			return null;
		}
		 
		return result;
	}
	
	/**
	 * Submit multiple service request items linked to a single job ticket with room number to eConnect
	 * @param context
	 * @param roomNo
	 * @param jobItems
	 * @param schedule
	 * @param requestorName
	 * @return GuestRequestResponse object
	 */
	public GuestRequestResponse createGuestRequest(Context context, String roomNo, List<ServiceRequestItem> jobItems, Date schedule, String requestorName) {
		SoapObject response = null;
				
		final GuestRequestResponse result = new GuestRequestResponse();
		
		if (McConstants.OFFLINE_MODE) {
			result.setReturnCode("0");
			result.setErrorMessage("");
			result.setReturnCode1("0");
			result.setErrorMessage1("0030001");
			result.setReturnCode2("0");
			result.setErrorMessage2("");
			result.setReturnCode3("0");
			result.setErrorMessage3("");
			return result;
		}

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String METHOD_NAME = "createJobRequest";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		// Room requests send an empty location and an empty type, the reverse of
		// createGuestLocationRequest.
		request.addProperty("RoomNo", roomNo);
		request.addProperty("sLocation", "");
		request.addProperty("sType", "");
		
		if (schedule != null) {
			String strSchedule = DateTimeHelper.formatDateToStr(schedule,
					"dd/MM/yyyy HH:mm:ss", "");

			request.addProperty("schedule", strSchedule);			
		}
		else {
			request.addProperty("schedule", "");
		}


		// add all the job items
		for (int i=0; i<jobItems.size(); i++) {
			ServiceRequestItem item = jobItems.get(i);
			request.addProperty("Item" + (i + 1), item.getItemId());
			request.addProperty("Item" + (i + 1) + "Qty", item.getQuantity());
			request.addProperty("Item" + (i + 1) + "Remark", item.getRemarks());
			if(item.getRunnerId() > 0) {
				request.addProperty("RunnerID" + (i + 1), item.getRunnerId());
			}
		}
		
		request.addProperty("GuestName", requestorName);
		request.addProperty("Requestor", requestorName);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "createJobRequestResponse");

		if (response != null) {
			SoapObject parsedResult = getResultSoapObject(response);			
			result.setReturnCode(SoapHelper.getStringProperty(parsedResult, "ReturnCode", "1"));
			result.setErrorMessage(SoapHelper.getStringProperty(parsedResult, "ErrorMsg", ""));
			result.setReturnCode1(SoapHelper.getStringProperty(parsedResult, "ReturnCode1", "1"));
			result.setErrorMessage1(SoapHelper.getStringProperty(parsedResult, "ErrorMsg1", ""));
			result.setReturnCode2(SoapHelper.getStringProperty(parsedResult, "ReturnCode2", "1"));
			result.setErrorMessage2(SoapHelper.getStringProperty(parsedResult, "ErrorMsg2", ""));
			result.setReturnCode3(SoapHelper.getStringProperty(parsedResult, "ReturnCode3", ""));
			result.setErrorMessage3(SoapHelper.getStringProperty(parsedResult, "ErrorMsg3", ""));
		}
		else {
			return null;
		}
		 
		return result;
	}
	
	/**
	 * Submit multiple service request items linked to a single job ticket with location to eConnect
	 * @param context
	 * @param location
	 * @param jobItems
	 * @param schedule
	 * @param requestorName
	 * @param hasGuest
	 * @param requiredPicture
	 * @param requiredESignature
	 * @param equipmentId
	 * @param interdeptRequestMode 1 sends the request as "NonGuest", any other value as "InterDept"
	 * @return InterDepartmentRequestResponse object
	 */
	public InterDepartmentRequestResponse createInterDepartmentRequest(Context context, String location, List<ServiceRequestItem> jobItems, 
			Date schedule, String requestorName, boolean hasGuest, int requiredPicture, int requiredESignature, String equipmentId, int interdeptRequestMode) {
		SoapObject response = null;
				
		final InterDepartmentRequestResponse result = new InterDepartmentRequestResponse();
		
		if (McConstants.OFFLINE_MODE) {
			result.setReturnCode("0");
			result.setErrorMessage("");
			result.setReturnCode1("0");
			result.setErrorMessage1("0030001");
			result.setReturnCode2("0");
			result.setErrorMessage2("");
			result.setReturnCode3("0");
			result.setErrorMessage3("");
			return result;
		}
		
		// build the request SOAP object
		String roomNo = "";

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		// This uses createJobRequest2, whose reply is read under the createJobRequest2Response
		// name. Keep both names in step.
		final String METHOD_NAME = "createJobRequest2";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// add the request parameters
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomNo", roomNo);
		request.addProperty("sLocation", location);
		// Only mode 1 sends "NonGuest". Every other value, including 0 and negative numbers, sends
		// "InterDept".
		if (interdeptRequestMode == 1) {
			request.addProperty("sType", "NonGuest");
		} else {
			request.addProperty("sType", "InterDept");
		}
		
		request.addProperty("EquipmentID", equipmentId);
		
		// add all the job items; the runner id is always sent here
		for (int i=0; i<jobItems.size(); i++) {
			ServiceRequestItem item = jobItems.get(i);
			request.addProperty("Item" + (i + 1), item.getItemId());
			request.addProperty("Item" + (i + 1) + "Qty", item.getQuantity());
			request.addProperty("Item" + (i + 1) + "Remark", item.getRemarks());
			request.addProperty("RunnerID" + (i + 1), item.getRunnerId());
		}
		
		// A null requestor leaves out both Requestor and GuestName entirely, instead of sending
		// them empty.
		if(requestorName != null) {
			request.addProperty("Requestor", requestorName);
			request.addProperty("GuestName", requestorName);
		}
		
		if (schedule != null) {
			String strSchedule = DateTimeHelper.formatDateToStr(schedule,
					"dd/MM/yyyy HH:mm:ss", "");

			request.addProperty("schedule", strSchedule);			
		}
		else {
			request.addProperty("schedule", "");
		}
		
		// These flags are passed through as given, with no range check.
		request.addProperty("RequiredPicture", requiredPicture);
		request.addProperty("RequiredESignature", requiredESignature);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// send the SOAP request
		response = callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION, NAMESPACE, "createJobRequest2Response");

		if (response != null) {
			SoapObject parsedResult = getResultSoapObject(response);			
			result.setReturnCode(SoapHelper.getStringProperty(parsedResult, "ReturnCode", "1"));
			result.setErrorMessage(SoapHelper.getStringProperty(parsedResult, "ErrorMsg", ""));
			result.setReturnCode1(SoapHelper.getStringProperty(parsedResult, "ReturnCode1", "1"));
			result.setErrorMessage1(SoapHelper.getStringProperty(parsedResult, "ErrorMsg1", ""));
			result.setReturnCode2(SoapHelper.getStringProperty(parsedResult, "ReturnCode2", "1"));
			result.setErrorMessage2(SoapHelper.getStringProperty(parsedResult, "ErrorMsg2", ""));
			result.setReturnCode3(SoapHelper.getStringProperty(parsedResult, "ReturnCode3", ""));
			result.setErrorMessage3(SoapHelper.getStringProperty(parsedResult, "ErrorMsg3", ""));
		}
		else {
			return null;
		}
		 
		return result;
	}
	
	/**
	 * Retrieve the job item list with specified filter criteria from eConnect
	 * @param context
	 * @param date
	 * @param statusId
	 * @param searchDays
	 * @return JobViewResponse object
	 */
	public JobViewResponse getMyJobsList(Context context, Date date, Integer statusId, String searchDays) {
		JobViewResponse result = new JobViewResponse();
		
		List<JobModel> jobModelList = new ArrayList<JobModel>();
		
		// Offline results ignore the date and searchDays arguments and set no total.
		if (McConstants.OFFLINE_MODE) {
			result.setJobViews(getOfflineJobModels(statusId));
			return result;
		}

		// prepare the SOAP object for sending the request
		final String NAMESPACE = "http://eConnect/";
		final String PARAMETER_NAME = "GetJobsRequest";
		SoapObject param = new SoapObject(NAMESPACE, PARAMETER_NAME);

		// add the request parameters
		param.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		param.addProperty("UserLanguage", McUtils.getECServiceLang());
		// A null status is sent as an empty string instead of being left out.
		param.addProperty("JobStatus", statusId == null ? "" : statusId);
		param.addProperty("Location", "");
		param.addProperty("RoomNo", "");
		param.addProperty("GuestName", "");
		param.addProperty("ReportedBy", "");
		param.addProperty("JobNo", "");
		param.addProperty("AssignedByName", "");
		param.addProperty("AssignedToName", "");
		param.addProperty("Ack", "");
		param.addProperty("PageIndex", 0);
		
		
		// SearchDays is sent only when engineering jobs are enabled. Otherwise the property is
		// absent, not empty.
		if (PrefsUtil.getEnableEng(context) == 1) {
			param.addProperty("IncludeEngineeringJobs", 1);
			param.addProperty("SearchDays", searchDays);
		} else {
			param.addProperty("IncludeEngineeringJobs", 0);
		}
		
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// With no date given, the search date falls back to SoapHelper's default date, formatted
		// with the same pattern.
		param.addProperty("SearchDate", DateTimeHelper.getStrDateByTimeZone(
				date == null ? SoapHelper.getDefaultDate() : date, "yyyy-MM-dd'T'HH:mm:ss"));
		
		final String METHOD_NAME = "GetJobs";		
		SoapObject request = new SoapObject(NAMESPACE,
				METHOD_NAME);
		
		// GetJobs takes its parameters wrapped in a nested GetJobsRequest object rather than as
		// flat properties.
		request.addSoapObject(param);

		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		// send the SOAP request
		JobViewResponse parsedResult = parseGetJobsResponse(callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, SOAP_ACTION,
				NAMESPACE, "GetJobsResponse"));

		if (parsedResult != null) { 
			// A response with no job list still yields a non-null result with an empty list and a
			// total of 0. Only a null parse result makes this method return null.
			if (parsedResult.getJobViews() != null) {
				// keep only jobs with a known status
				for (JobModel job : parsedResult.getJobViews()) {
					// Only jobs with one of these six statuses are kept, and the total below
					// counts the kept jobs, not what the server returned.
					if (McEnums.JobStatus.PENDING.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.COMPLETED.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.CANCELLED.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.TIMEOUT.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.DELAYED.getStatusId() == job.getStatus().getStatusId()
							|| McEnums.JobStatus.SCHEDULED.getStatusId() == job.getStatus().getStatusId()
					) {
						jobModelList.add(job);						
					}
				}
			}
			
			result.setJobViews(jobModelList);
			result.setTotal(jobModelList.size());
			
			return result;
		} else {
			return null;
		}
	}	

}
