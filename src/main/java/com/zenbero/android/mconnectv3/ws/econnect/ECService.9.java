package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.SoapConverter;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.EquipmentModel;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.ServiceRequestItem;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.EngineeringRequestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindGroupLocationResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindItemNameResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindLocationResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.GuestInfoResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetEquipmentResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringRunnersDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetUpdateJobStatusResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.UpdateableJobModel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

public class ECService extends WebServiceBase {

	/**
	 * Searches jobs by the given filters.
	 * @param search_date - set null to use the default date otherwise specify a date
	 * @return JobViewResponse, or null on failure
	 */
	public JobViewResponse getJobs(Context ctx,String job_no, Date search_date, String location, String roomno, String guestname, String repotedby, String assignedby, String assignedto, String jobstatus, String ack)
	{
		
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetJobs");
		SoapObject sobjBody = new SoapObject("http://eConnect/", "GetJobsRequest");

		SessionContext session = SessionContext.getInstance();
		ConfigContext config = ConfigContext.getInstance();

		/* Parameter in SoapObject (using getProperty) */
		sobjBody.addProperty("UserID", session.getFcsUserId());
		sobjBody.addProperty("UserLanguage", McUtils.getECServiceLang());
		sobjBody.addProperty("Location", location);
		sobjBody.addProperty("RoomNo", roomno);
		sobjBody.addProperty("GuestName", guestname);
		sobjBody.addProperty("ReportedBy", repotedby);
		sobjBody.addProperty("JobNo", job_no);
		sobjBody.addProperty("AssignedByName", assignedby);
		sobjBody.addProperty("AssignedToName", assignedto);
		sobjBody.addProperty("JobStatus", jobstatus);
		sobjBody.addProperty("Ack", ack);
		
		/* Whether engineering jobs are included depends on the runner configuration */
		if(PrefsUtil.getEnableEng(ctx)==1){
			sobjBody.addProperty("IncludeEngineeringJobs", 1);
		}else{
			sobjBody.addProperty("IncludeEngineeringJobs", 0);
		}
		// Only the first page is ever requested here.
		sobjBody.addProperty("PageIndex", 0);
		// A null date is replaced before formatting, so SearchDate is always sent.
		if(search_date == null){
			search_date = SoapHelper.getDefaultDate();
		}		
		// The date is sent as "yyyy-MM-dd", for example 2020-03-05, formatted through
		// DateTimeHelper's time-zone conversion.
		sobjBody.addProperty("SearchDate", DateTimeHelper.getStrDateByTimeZone(search_date, "yyyy-MM-dd"));
		sobjMethod.addSoapObject(sobjBody);      
		return parseGetJobsResponse(callWebService(sobjMethod, 
									config.getServiceUrl(), 
									null, 
									"http://eConnect/GetJobs", 
									"http://eConnect/",
									"GetJobsResponse"));
	}
	
	
	/**
	 * runnerFrom supplies the AssignedBy fields and runnerTo the AssignedTo fields, so both must
	 * be non-null.
	 */
	public boolean updateReAssignRunner(Context ctx,String jobId, EngineeringRunnersDetails runnerFrom, EngineeringRunnersDetails runnerTo, int isPMJob){
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "UpdateReAssignRunner");
		SoapObject sobjBody = new SoapObject("http://eConnect/", "UpdateReAssignRunnerRequest");

		sobjBody.addProperty("JobID", jobId);
		sobjBody.addProperty("AssignedByID", runnerFrom.getRunnerUserID());
		sobjBody.addProperty("AssignedByName", runnerFrom.getRunnerUserFullName());
		sobjBody.addProperty("AssignedByDepartment", runnerFrom.getRunnerDepartment());
		sobjBody.addProperty("AssignedToID", runnerTo.getRunnerUserID());
		sobjBody.addProperty("AssignedToName", runnerTo.getRunnerUserFullName());
		sobjBody.addProperty("AssignedToDepartment", runnerTo.getRunnerDepartment());
		sobjBody.addProperty("isPMJob", isPMJob);
		
		
		sobjMethod.addSoapObject(sobjBody);      
				
		SoapObject ret = callWebService(sobjMethod, 
										ConfigContext.getInstance().getServiceUrl(), 
										null, 
										"http://eConnect/UpdateReAssignRunner", 
										"http://eConnect/",
										"UpdateReAssignRunnerResponse");
		
		if(ret!=null){
			SoapObject respStatus = SoapHelper.getInnerSoapObject(ret, 0, "ResponseStatus");
			// A missing ReturnCode defaults to 1, so a reply without a status counts as failure.
			// Only an explicit 0 returns true.
			int code = SoapHelper.getIntegerProperty(respStatus, "ReturnCode", 1);
			return code == 0;
		}
		
		return false;
	}
	
	
	/**
	 * Returns null only when the server reports code 1 or -1. Otherwise a response with a model is
	 * always returned.
	 */
	public GetEquipmentResponse getEquipmentDetail(Context ctx,String jobId, boolean isPMJob ){
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetEquipmentDetail");
		SoapObject sobjBody = new SoapObject("http://eConnect/", "GetEquipmentDetailRequest");
		SessionContext session = SessionContext.getInstance();
		sobjBody.addProperty("UserID", session.getFcsUserId());
		sobjBody.addProperty("JobID", jobId);
		// isPMJob goes out as the string "1" or "0" here, while updateReAssignRunner sends it as
		// an int.
		sobjBody.addProperty("isPMJob",  isPMJob? "1":"0");		
		sobjMethod.addSoapObject(sobjBody);      
				
		SoapObject result = callWebService(sobjMethod, 
										ConfigContext.getInstance().getServiceUrl(), 
										null, 
										"http://eConnect/GetEquipmentDetail", 
										"http://eConnect/",
										"GetEquipmentDetailResponse");		
				
		// The response starts with an empty EquipmentModel. A null reply, or a converter that
		// returns null, still yields a non-null response holding an empty model. When the reply is
		// null the code is never set.
		EquipmentModel model = new EquipmentModel();
		GetEquipmentResponse resp = new GetEquipmentResponse();
		resp.setEquipmentModel(model);
		if(result!=null){
			int code = SoapHelper.getIntegerProperty(result, "GetEquipmentDetailResponse.GetEquipmentDetailResult.ResponseStatus.ReturnCode");
			SoapObject soapResponse = 
					(SoapObject)SoapHelper.getSoapObjectForPath(result, "GetEquipmentDetailResponse.GetEquipmentDetailResult");
			resp.setCode(code);
			// return codes 1 and -1 mean failure
			if(code*code == 1){
				return null;
			}
			else{
				EquipmentModel model2 = SoapConverter.getEquipmentDetail(soapResponse);
				if(model2!=null){
					resp.setEquipmentModel(model2);
				}
			}						
		}
		
		return resp;
	}
	
	/**
	 * Reads ReturnCode and JobListing by path under GetJobsResponse.GetJobsResult.
	 */
	private JobViewResponse parseGetJobsResponse(SoapObject result) {
		List<JobModel> jobModels = new ArrayList<JobModel>();
		JobViewResponse resp = new JobViewResponse();
		resp.setJobViews(jobModels);
		// A null reply returns null, not the empty response built just above.
		if(result==null) return null;
		int code = SoapHelper.getIntegerProperty(result, "GetJobsResponse.GetJobsResult.ResponseStatus.ReturnCode");
		SoapObject soapResponse = 
				(SoapObject)SoapHelper.getSoapObjectForPath(result, "GetJobsResponse.GetJobsResult.JobListing");
		resp.setCode(code);
		// return codes 1 and -1 mean failure
		if(code*code == 1){
			return null;
		}
		else{
			// A missing JobListing gives zero jobs. Entries that are not SoapObjects are skipped,
			// so the total counts only the jobs actually converted.
			int numOfJobs = soapResponse==null? 0: soapResponse.getPropertyCount();
			for(int i=0;i<numOfJobs;i++){			
				Object o = soapResponse.getProperty(i);
				if(o instanceof SoapObject){
					JobModel job = SoapConverter.getECJob((SoapObject)o);
					jobModels.add(job);												
				}							
			}
			
			resp.setJobViews(jobModels);
			resp.setTotal(jobModels.size());
		}
				
		return resp;			
	
	}

	/**
	 * Returns a list that is empty rather than null when the call fails.
	 */
	public List<JobModel> getGuestHistory(Context ctx,String profileId, String filterRange) {
		
		if (McConstants.OFFLINE_MODE)
            return getOfflineJobModels(null);
		List<JobModel> models = new ArrayList<JobModel>();
		SessionContext session = SessionContext.getInstance();
		
		SoapObject sobjBody = new SoapObject("http://eConnect/", "GetJobQRequestHistoryRequest");		
		sobjBody.addProperty("UserID", session.getFcsUserId());
		sobjBody.addProperty("ProfileID", profileId);
		sobjBody.addProperty("FilterRange", filterRange);
		
		SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetJobQRequestHistory");		
		sobjMethod.addSoapObject(sobjBody);      
		String action = "http://eConnect/" + "GetJobQRequestHistory";
		SoapObject result = callWebService(sobjMethod, 
				ConfigContext.getInstance().getServiceUrl(), 
				null, 
				action,
				"http://eConnect/",
				 "GetJobQRequestHistoryResponse");
		if (result != null) {
			 SoapObject jobsSo = SoapHelper.getInnerSoapObject(result, 0, "JobListing");
			 // A missing JobListing returns the empty list, so callers get an empty list, never
			 // null, whether the call fails or finds nothing.
			 if(jobsSo==null) return models;
			 for (int i = 0; i < jobsSo.getPropertyCount(); i++) { 
				 Object prop = jobsSo.getProperty(i);
	             if (prop instanceof SoapObject) { 
	            	 SoapObject job_soap = (SoapObject)jobsSo.getProperty(i);
	            	 // Only entries that carry a RoomNo are kept. Other job entries in the listing
	            	 // are dropped from the history.
	            	 if (job_soap.hasProperty("RoomNo"))
	            	 {
		            	 JobModel job = SoapConverter.getECJob(job_soap);
		                 models.add(job);
	            	 }
	             } 
	        } 
		}

		return models;
	}
	
	/**
     * Retrieves the update status of a job.
     * @param ctx activity context
     * @param jobNo job_no
     * @return update job status response, or null on failure
     */
    public GetUpdateJobStatusResponse getUpdateJobStatus(Context ctx, String jobNo) {
    	
    	// Offline mode skips the network entirely. It reports the given job as updateable, with
    	// return code 0, in a one-entry list.
    	if (McConstants.OFFLINE_MODE) {
    		
    		GetUpdateJobStatusResponse offlineGuestInfo = new GetUpdateJobStatusResponse();
    		List<UpdateableJobModel> list = new ArrayList<UpdateableJobModel>();
    		UpdateableJobModel model = new UpdateableJobModel();
    		model.setJobNumber(jobNo);
    		model.setUpdateable(1);
    		list.add(model);
    		offlineGuestInfo.setList(list);
    		offlineGuestInfo.setReturnCode(0);
    		return offlineGuestInfo;
        }
    	
        SoapObject sobjMethod = new SoapObject("http://eConnect/", "GetUpdateJobStatus");

        SoapObject sobjBody = new SoapObject("http://eConnect/",
                "GetUpdateJobStatusRequest");

        SessionContext session = SessionContext.getInstance();

        sobjBody.addProperty("UserID", session.getFcsUserId());
        sobjBody.addProperty("JobNo", jobNo);

        /* Whether engineering jobs are included depends on the runner configuration */
        if(PrefsUtil.getEnableEng(ctx)==1){
        	sobjBody.addProperty("IncludeEngineeringJobs", 1);
        }else{
        	sobjBody.addProperty("IncludeEngineeringJobs", 0);        	
        }

        sobjMethod.addSoapObject(sobjBody);

        ConfigContext config = ConfigContext.getInstance();
        SoapObject result = callWebService(sobjMethod, 
                        config.getServiceUrl(), null, 
                        "http://eConnect/GetUpdateJobStatus",
                        			"http://eConnect/", "GetUpdateJobStatusResponse");

        // The checks are ordered so that getProperty(0) is reached only after a non-zero count.
        // Any other shape than a result element holding ResponseStatus and the listing returns
        // null. The same guard is repeated in the lookups below.
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            SoapObject inner = (SoapObject)result.getProperty(0);
            if (!(inner.getPropertyCount() > 0 && inner.getProperty(0) instanceof SoapObject &&
            		  inner.hasProperty("ResponseStatus") &&
                      inner.hasProperty("UpdateJobStatusListing"))) {
                return null;
            }
            
            GetUpdateJobStatusResponse thisResult = new GetUpdateJobStatusResponse(inner);

            return thisResult;

        }

        return null;
    }
    /**
    * Retrieves location groups matching a search term.
    * @param ctx activity context
    * @param location search term
    * @return location group listing
    */
    public FindGroupLocationResponse getGroupLocationListing(Context ctx,
                    String location) {
            SoapObject sobjMethod = new SoapObject(
            		"http://eConnect/", 
            		"GetLocationGroup");

            SoapObject sobjBody = new SoapObject(
            		"http://eConnect/",
            		"GetLocationGroupRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("WildcardSearchTerm", location);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetLocationGroup",
                            "http://eConnect/", 
                            "GetLocationGroupResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    if (!(inner.getPropertyCount() > 0
                                    && inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("LocationGroupListing"))) {
                            return null;
                    }

                    // The listing is passed on whole. Its entries are parsed by the response
                    // model.
                    SoapObject listing = (SoapObject) inner
                                    .getProperty("LocationGroupListing");

                    FindGroupLocationResponse model = new FindGroupLocationResponse(
                                    listing);

                    return model;
            }

            return null;
    }
    /**
    * Retrieves location codes.
    * @param ctx activity context
    * @return location listing
    */
    public FindLocationResponse getLocationListing(Context ctx,
                    int requestType, String location, String locationCode, String qrCode) {
            SoapObject sobjMethod = new SoapObject(
                            "http://eConnect/",
                            "GetLocationCode");

            SoapObject sobjBody = new SoapObject("http://eConnect/",
            		"GetLocationCodeRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("RequestType", requestType);
            // location and qrCode must not be null, since length() is called on them. An empty
            // string leaves that element out of the request, while locationCode is always sent.
            if(location.length() > 0) {
                    sobjBody.addProperty("LocationGroup", location);
            }

            if(qrCode.length() > 0) {
                sobjBody.addProperty("QrCode", qrCode);
            }
            sobjBody.addProperty("LocationCode", locationCode);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetLocationCode",
                            "http://eConnect/", 
                            "GetLocationCodeResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    if (!(inner.getPropertyCount() > 0
                                    && inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("LocationCodeListing"))) {
                            return null;
                    }

                    SoapObject listing = (SoapObject) inner
                                    .getProperty("LocationCodeListing");

                    FindLocationResponse model = new FindLocationResponse(
                                    listing);

                    return model;
            }

            return null;
    }
    /**
    * Retrieves engineering request items for a location.
    * @param ctx activity context
    * @return item listing
    */
    public FindItemResponse getItemListing(Context ctx,
                    int requestType, String locationCode) {
            SoapObject sobjMethod = new SoapObject("http://eConnect/",
            		"GetJobQEngineeringRequest");

            SoapObject sobjBody = new SoapObject("http://eConnect/",
            		"GetJobQEngineeringRequestRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("RequestType", requestType);
            sobjBody.addProperty("LocationCode", locationCode);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetJobQEngineeringRequest",
                            "http://eConnect/", 
                            "GetJobQEngineeringRequestResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    if (!(inner.getPropertyCount() > 0
                    				&& inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("TopServiceItemListing")
                                    && inner.hasProperty("ItemGroupListing"))) {
                            return null;
                    }

                    SoapObject topServiceitemListing = (SoapObject) inner
                                    .getProperty("TopServiceItemListing");
                    SoapObject itemGroupListing = (SoapObject) inner
                                    .getProperty("ItemGroupListing");
                    FindItemResponse model = new FindItemResponse(
                    		topServiceitemListing, itemGroupListing, 
                    		SoapHelper.getStringProperty(inner, "Requestor", ""));

                    return model;
            }
            return null;
    }
    
    /**
    * Retrieves service item names of an item group.
    * @param ctx activity context
    * @return item name listing
    */
    public FindItemNameResponse getItemNameListing(Context ctx,
                    int requestType, String locationCode, String itemGroup) {
            SoapObject sobjMethod = new SoapObject(
                            "http://eConnect/",
                            "GetJobQEngineeringRequestServiceItems");

            SoapObject sobjBody = new SoapObject("http://eConnect/",
            		"GetJobQEngineeringRequestServiceItemsRequest");

            SessionContext session = SessionContext.getInstance();

            sobjBody.addProperty("UserID", session.getFcsUserId());
            sobjBody.addProperty("RequestType", requestType);
            sobjBody.addProperty("LocationCode", locationCode);
            sobjBody.addProperty("ItemGroupID", itemGroup);

            sobjMethod.addSoapObject(sobjBody);

            ConfigContext config = ConfigContext.getInstance();
            SoapObject result = callWebService(sobjMethod, 
                            config.getServiceUrl(), null, 
                            "http://eConnect/GetJobQEngineeringRequestServiceItems",
                            "http://eConnect/", 
                            "GetJobQEngineeringRequestServiceItemsResponse");

            if (result != null
                            && result.getPropertyCount() > 0
                            && result.getProperty(0) instanceof SoapObject) {
                    SoapObject inner = (SoapObject) result.getProperty(0);
                    if (!(inner.getPropertyCount() > 0
                                    && inner.getProperty(0) instanceof SoapObject
                                    && inner.hasProperty("ResponseStatus")
                                    && inner.hasProperty("ServiceItemListing"))) {
                            return null;
                    }

                    SoapObject itemNameListing = (SoapObject) inner
                                    .getProperty("ServiceItemListing");
                    FindItemNameResponse model = new FindItemNameResponse(
                    		itemNameListing);

                    return model;
            }
            return null;
    }
	
    
    /**
     * Creates an engineering request job.
     * @param items requested items
     * @param date schedule time, or null for none
     * @param location room number when location_type is 0, otherwise a location
     * @return EngineeringRequestResponse
     */
     public EngineeringRequestResponse createEngineeringRequest(
                     Context ctx,
                     List<ServiceRequestItem> items, Date date, String requesterName, String location, int location_type) {
             
    	 	 SoapObject sobjMethod = new SoapObject("http://eConnect/",
             		"ValidateCreateJobRequest");             

             SessionContext session = SessionContext.getInstance();

             // Unlike the other calls, these fields are added straight onto the method object with
             // no Request wrapper. The field names use this call's own casing ("userID",
             // "sLocation"), so they must not be aligned with the other requests.
             sobjMethod.addProperty("userID", session.getFcsUserId());
             // Only location_type 0 treats location as a room number. Any other value sends it as
             // sLocation. Whichever field is not used is still sent as an empty string.
             if(location_type == 0){
            	 sobjMethod.addProperty("RoomNo", location);
            	 sobjMethod.addProperty("sLocation", "");
             }else{
            	 sobjMethod.addProperty("RoomNo", "");
            	 sobjMethod.addProperty("sLocation", location);
             }
             sobjMethod.addProperty("sType", "");             
             sobjMethod.addProperty("GuestName", "");
             sobjMethod.addProperty("Requestor", requesterName);
             if(date != null){
            	 // The schedule uses "dd/MM/yyyy HH:mm:ss", a different layout from the
            	 // "yyyy-MM-dd" SearchDate in getJobs. With no date, an empty string is sent, so
            	 // the element is never left out.
            	 sobjMethod.addProperty("schedule", DateTimeHelper.formatDateToStr(date, "dd/MM/yyyy HH:mm:ss", ""));
             }else{
            	 sobjMethod.addProperty("schedule", "");
             }
             
             // Item fields are numbered from 1, not from the list index. Two items send Item1,
             // Item1Qty, Item1Remark, Item2, Item2Qty and Item2Remark. An empty list sends no item
             // fields at all, and a null list throws here.
             for (int i = 0; i < items.size(); i++) {
            	 ServiceRequestItem item = items.get(i);
                 sobjMethod.addProperty("Item" + (i+1), item.getItemId());
                 sobjMethod.addProperty("Item" + (i+1) + "Qty", item.getQuantity());
                 sobjMethod.addProperty("Item" + (i+1) + "Remark", item.getRemarks());
             }
             
             ConfigContext config = ConfigContext.getInstance();
             SoapObject result = callWebService(sobjMethod, 
                             config.getServiceUrl(), null, 
                             "http://eConnect/ValidateCreateJobRequest",
                             "http://eConnect/", 
                             "ValidateCreateJobRequestResponse");

             if (result != null
                             && result.getPropertyCount() > 0
                             && result.getProperty(0) instanceof SoapObject) {
                     SoapObject inner = (SoapObject) result.getProperty(0);
                     // This response is accepted on the CreateJob element alone. ResponseStatus is
                     // not required here, unlike in the other calls.
                     if (!(inner.getPropertyCount() > 0
                                     && inner.getProperty(0) instanceof SoapObject
                                     && inner.hasProperty("CreateJob"))) {
                             return null;
                     }

                     SoapObject jobListing = (SoapObject) inner
                                     .getProperty("CreateJob");
                     EngineeringRequestResponse model = new EngineeringRequestResponse(jobListing);

                     return model;
             }
             return null;
     }

     /**
      * Searches guests.
      * @param page_index page to fetch, sent only when greater than 0
      * @param room_no
      * @param guest_name
      * @param first_name
      * @param last_name
      * @param membership_no
      * @return GuestInfoResponse
      */
      public GuestInfoResponse getGuestListing(Context ctx,
                      int page_index, String room_no, String guest_name, String first_name, String last_name, String membership_no) {
    	 		// Offline lookup filters on room_no only. The other name and membership filters
    	 		// are ignored.
    	 		if (McConstants.OFFLINE_MODE) {
                    GuestInfoResponse offlineGuestInfo = new GuestInfoResponse();
                    offlineGuestInfo.setGuestList(getOfflineGuests(ctx, room_no));
                    return offlineGuestInfo;
                }
              SoapObject sobjMethod = new SoapObject("http://eConnect/",
              		"GetGuestListing");

              SoapObject sobjBody = new SoapObject("http://eConnect/",
              		"GetGuestListingRequest");
              SessionContext session = SessionContext.getInstance();
              sobjBody.addProperty("UserID", session.getFcsUserId());
              sobjBody.addProperty("UserLanguage", McUtils.getECServiceLang());
              // A null filter is sent as an empty string, so every filter element is always
              // present in the request.
              if(room_no != null)
            	  sobjBody.addProperty("RoomNo", room_no);
              else sobjBody.addProperty("RoomNo", "");
              if(guest_name != null)
            	  sobjBody.addProperty("GuestName", guest_name);
              else sobjBody.addProperty("GuestName", "");
              if(first_name != null)
            	  sobjBody.addProperty("FirstName", first_name);
              else sobjBody.addProperty("FirstName", "");
              if(last_name != null)
            	  sobjBody.addProperty("LastName", last_name);
              else sobjBody.addProperty("LastName", "");
              if(membership_no != null)
            	  sobjBody.addProperty("MembershipNo", membership_no);
              else sobjBody.addProperty("MembershipNo", "");
              // A page_index of 0 or below leaves PageIndex out, so the server's default page
              // applies.
              if(page_index > 0)
            	  sobjBody.addProperty("PageIndex", page_index);
              sobjMethod.addSoapObject(sobjBody);

              ConfigContext config = ConfigContext.getInstance();
              SoapObject result = callWebService(sobjMethod, 
                              config.getServiceUrl(), null, 
                              "http://eConnect/GetGuestListing",
                              "http://eConnect/", 
                              "GetGuestListingResponse");

              if (result != null
                              && result.getPropertyCount() > 0
                              && result.getProperty(0) instanceof SoapObject) {
                      SoapObject inner = (SoapObject) result.getProperty(0);
                      if (!(inner.getPropertyCount() > 0
                                      && inner.getProperty(0) instanceof SoapObject
                                      && inner.hasProperty("ResponseStatus")
                                      && inner.hasProperty("GuestListing"))) {
                              return null;
                      }

                      SoapObject listing = (SoapObject) inner
                                      .getProperty("GuestListing");
                      GuestInfoResponse model = new GuestInfoResponse(ctx, listing, true);

                      return model;
              }

              return null;
         }

}
