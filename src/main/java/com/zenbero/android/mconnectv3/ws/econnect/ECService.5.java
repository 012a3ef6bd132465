package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.PostUpdateEngineeringJobDetailsRequestJobDetails;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.TopServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEquipmentsResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

/**
 * SOAP client for the eConnect service. In OFFLINE_MODE every call returns a fixed value without
 * touching the network. Calls that update data report success only when the server answers with
 * ReturnCode "0".
 */
public class ECService extends WebServiceBase {

	/**
	 * Twelve fixed items for offline use. Only items whose name contains strName are returned.
	 */
	private List<ServiceItemViewModel> getOfflineServiceItems(String strName) {



		List<ServiceItemViewModel> result = new ArrayList<ServiceItemViewModel>();


		ServiceItemViewModel total = new ServiceItemViewModel();
		total.setServiceItemId(1L);
		total.setName("A/C too cold");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(2L);
		total.setName("A/C too hot");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(3L);
		total.setName("Adaptor");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(4L);
		total.setName("Bath Towel");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(5L);
		total.setName("Water Leaking");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(6L);
		total.setName("Floor Dirty");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(7L);
		total.setName("Coke");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(8L);
		total.setName("DVD Player");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(9L);
		total.setName("Envelope(A4)");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(10L);
		total.setName("Fax Paper");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(11L);
		total.setName("Glasses (Wine)");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(12L);
		total.setName("Hair Dryer");
		total.setDisplayName(total.getName());
		result.add(total);

        List<ServiceItemViewModel> result1 = new ArrayList<ServiceItemViewModel>();
        for(ServiceItemViewModel vm: result)
        {
            // String.contains is case-sensitive, so "coke" does not match "Coke". An empty strName
            // matches all twelve items, and a null strName throws.
            if(vm.getName().contains(strName))
                result1.add(vm);
        }

		return result1;
	}

	/**
	 * Returns null only when the call itself returns nothing. A reply with an unexpected shape
	 * gives a response with an empty list instead. The context argument is not read.
	 */
	public TopServiceItemResponse getTopServiceItems(Context context) {

		TopServiceItemResponse result = new TopServiceItemResponse();
		List<ServiceItemViewModel> lstSVM = new ArrayList<ServiceItemViewModel>();

		// Offline data is the fixed six-item list, and none of those items has a code set.
		if (McConstants.OFFLINE_MODE) {

			result.setServiceItems(getOfflineTopServiceItems());
			return result;
		}

		// Create request
		SoapObject request = new SoapObject("http://eConnect/",
				"getTopServiceItem");

		// This request is flat, with no wrapper object, unlike the Update/Post calls below.
		request.addProperty("UserID",SessionContext.getInstance().getFcsUserId());
		String soapAction = "http://eConnect/" + "getTopServiceItem";


		SoapObject soapResult = callWebService(request, ConfigContext
					.getInstance().getServiceUrl(), null, soapAction,
					"http://eConnect/", "getTopServiceItemResponse");

			if (soapResult != null) {

				if (soapResult.getPropertyCount() > 0) {
					Object property = soapResult.getProperty(0);

					if (property instanceof SoapObject) {
						SoapObject soResult = (SoapObject) property;

						// Expected reply shape is response > result > listing > one SoapObject per
						// item. Any level that does not match leaves lstSVM empty.
						if (soResult.getPropertyCount() > 0
								&& soResult.getProperty(0) instanceof SoapObject) {
							SoapObject soListing = (SoapObject) soResult
									.getProperty(0);

							for (int i = 0; i < soListing.getPropertyCount(); i++) {
								property = soListing.getProperty(i);
								// Entries that are not SoapObjects are skipped, so the list can be
								// shorter than the listing's property count.
								if (property instanceof SoapObject) {

									SoapObject so = (SoapObject) property;

									ServiceItemViewModel svm = new ServiceItemViewModel();
									// A missing ID becomes -1, and a missing Name or Code becomes
									// "". DisplayName always copies Name.
									svm.setServiceItemId(SoapHelper
											.getLongProperty(so, "ID", -1L));
									svm.setName(SoapHelper.getStringProperty(so,
											"Name", ""));
									svm.setCode(SoapHelper.getStringProperty(so,
											"Code", ""));
									svm.setDisplayName(svm.getName());

									lstSVM.add(svm);

								}

							}
						}
					}

				}
			// Reached for any non-null reply, even when nothing was parsed, so callers see an
			// empty list rather than null.
			result.setServiceItems(lstSVM);
				return result;
			}


		return null;
	}

	/**
	 * Same first six entries, with the same ids, as the offline service item list.
	 */
	private List<ServiceItemViewModel> getOfflineTopServiceItems() {

		List<ServiceItemViewModel> result = new ArrayList<ServiceItemViewModel>();


		ServiceItemViewModel total = new ServiceItemViewModel();
		total.setServiceItemId(1L);
		total.setName("A/C too cold");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(2L);
		total.setName("A/C too hot");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(3L);
		total.setName("Adaptor");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(4L);
		total.setName("Bath Towel");
		total.setDisplayName(total.getName());
		result.add(total);

		 total = new ServiceItemViewModel();
		total.setServiceItemId(5L);
		total.setName("Water Leaking");
		total.setDisplayName(total.getName());
		result.add(total);

		total = new ServiceItemViewModel();
		total.setServiceItemId(6L);
		total.setName("Floor Dirty");
		total.setDisplayName(total.getName());
		result.add(total);

		return result;
	}

	/**
	 * Sends the credentials as flat lowercase properties (userID, password, jobID). The server
	 * expects these exact names, and they differ in case from the UserID used by the other calls.
	 */
	public Boolean ackJob(Context context, String jobId) {
		// Test mode
		if (McConstants.OFFLINE_MODE)
			return true;

		// Create request
		SoapObject request = new SoapObject("http://eConnect/", "ackJobs");
		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("password", SessionContext.getInstance().getPassword());
		request.addProperty("jobID", jobId);

		StringBuilder sbAction  = new StringBuilder();
		sbAction.append("http://eConnect/").append("ackJobs");
		SoapObject soapResult = callWebService(request, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "ackJobsResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject so = (SoapObject) soResult.getProperty(0);
				// "1" is the default, so a reply without a ReturnCode counts as failure. Only the
				// exact string "0" means success.
				String returnCode = SoapHelper.getStringProperty(so,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}

		return false;
	}

	/**
	 * All three values are sent as strings exactly as given, with no check for null or format.
	 */
	public Boolean updateInspectedJob(String JobNo, String Inspected, String ServiceTypeID) {
		// Test mode
		if (McConstants.OFFLINE_MODE )
			return true;

		// Create request
		SoapObject requestAll = new SoapObject("http://eConnect/", "UpdateInspectedJob");
		// The Update/Post calls wrap the real request object inside an outer element named after
		// the operation. Dropping the wrapper changes the message the server receives.
		SoapObject request = new SoapObject("http://eConnect/", "UpdateInspectedJobRequest");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("JobID", JobNo);
		request.addProperty("IsInspected",Inspected);
		request.addProperty("ServiceTypeID",ServiceTypeID);

		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("UpdateInspectedJob");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "UpdateInspectedJobResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject so = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(so,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}

		return false;
	}

	/**
	 * StaffID is sent as AssignedByID. bSuccess is never set, so any failure path returns false.
	 */
	public Boolean updateReAssignFailedInspectionJob(String JobNo,
													 String serviceTypeID,String ServiceItemCode,
													 String locationCode, String StaffID,
													 String AssigntoID,String AssigntoName,
													 String AssigntoDepartment, Date deadline){


		boolean bSuccess =false;

		// Test mode
		if (McConstants.OFFLINE_MODE )
			return true;

		// Create request
		SoapObject requestAll = new SoapObject(
				"http://eConnect/", "UpdateReAssignFailedInspectionJob");

		SoapObject request = new SoapObject(
				"http://eConnect/", "UpdateReAssignFailedInspectionJobRequest");

		request.addProperty("JobID", JobNo);
		request.addProperty("ServiceTypeID", serviceTypeID);
		request.addProperty("ServiceItemCode", ServiceItemCode);
		request.addProperty("LocationCode", locationCode);
		request.addProperty("AssignedByID", StaffID);
		request.addProperty("AssignedToID", AssigntoID);
		request.addProperty("AssignedToName", AssigntoName);
		request.addProperty("AssignedToDepartment", AssigntoDepartment);
		// Deadline is always present. A null date is sent as an empty string, and otherwise as
		// ISO-style local time without a zone, e.g. year-month-dayThour:minute:second. The job
		// detail posts format dates differently.
		if (deadline != null)
			request.addProperty("Deadline",
					DateTimeHelper.formatDateToStr(deadline,
							"yyyy-MM-dd'T'HH:mm:ss", ""));
		else
			request.addProperty("Deadline",  "");


		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("UpdateReAssignFailedInspectionJob");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "UpdateReAssignFailedInspectionJobResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject so = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(so,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}

		return bSuccess;

	}

	/**
	 * The chosen staff member is sent as the assignee of the job. The context argument is not
	 * read.
	 */
	public Boolean updateAcceptJob(Context context, String jobID,String staffID, String StaffName, String StaffDepartment) {
		boolean bSuccess = false;

		if (McConstants.OFFLINE_MODE)
			return true;

		// Create request
		SoapObject requestAll = new SoapObject("http://eConnect/", "UpdateAcceptJob");
		SoapObject request = new SoapObject(
				"http://eConnect/", "UpdateAcceptJobRequest");

		request.addProperty("JobID", jobID);
		request.addProperty("AssignedToID", staffID);
		request.addProperty("AssignedToName", StaffName);
		request.addProperty("AssignedToDepartment", StaffDepartment);

		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("UpdateAcceptJob");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "UpdateAcceptJobResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				SoapObject so = (SoapObject) soResult.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(so,
						"ReturnCode", "1");
				if ("0".equals(returnCode))
					return true;
			}
		}
		return bSuccess;
	}

	/**
	 * Returns null offline, when the call fails, or when the reply lacks either required element.
	 * Callers must handle null in all three cases.
	 */
	public GetEquipmentsResponse getEquipments(Context context, String locationCode) {

		if (McConstants.OFFLINE_MODE)
			return null;

		// Create request
		SoapObject requestAll = new SoapObject("http://eConnect/", "GetEquipments");

		SoapObject request = new SoapObject(
				"http://eConnect/", "GetEquipmentsRequest");

		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("LocationCode", locationCode);
		// An empty EquipmentID is always sent, so the lookup is by location only.
		request.addProperty("EquipmentID", "");

		requestAll.addSoapObject(request);

		StringBuilder sbAction = new StringBuilder();
		sbAction.append("http://eConnect/").append("GetEquipments");
		SoapObject soapResult = callWebService(requestAll, ConfigContext
				.getInstance().getServiceUrl(), null, sbAction.toString(),
				"http://eConnect/", "GetEquipmentsResponse");

		if (soapResult != null && soapResult.getPropertyCount() > 0
				&& soapResult.getProperty(0) instanceof SoapObject) {
			SoapObject soResult = (SoapObject) soapResult.getProperty(0);

			if (soResult.getPropertyCount() > 0
					&& soResult.getProperty(0) instanceof SoapObject) {

				// The whole result object goes to GetEquipmentsResponse, but only when both
				// ResponseStatus and EquipmentDetailsListing are present. The check that property
				// 0 is a SoapObject is still required first.
				if (soResult.hasProperty("ResponseStatus") &&
						soResult.hasProperty("EquipmentDetailsListing"))
					return new GetEquipmentsResponse(soResult);

			}
		}

		return null;
	}

    /**
     * Same flat credential format as ackJob. Only the operation name and response element differ.
     */
    public Boolean ackEngineeringJobs(Context context, String jobId) {
        // Test mode
        if (McConstants.OFFLINE_MODE)
            return true;

        // Create request
        SoapObject request = new SoapObject("http://eConnect/", "ackEngineeringJobs");
        request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
        request.addProperty("password", SessionContext.getInstance().getPassword());
        request.addProperty("jobID", jobId);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("ackEngineeringJobs");
        SoapObject soapResult = callWebService(request, ConfigContext
                .getInstance().getServiceUrl(), null, sbAction.toString(),
                "http://eConnect/", "ackEngineeringJobsResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {

            // Success is read from the first child of the first result, so a ReturnCode placed
            // anywhere else is not seen.
            SoapObject soListing = (SoapObject)soapResult.getProperty(0);
            if (soListing.getPropertyCount() > 0 && soListing.getProperty(0) instanceof SoapObject)
            {
                SoapObject so = (SoapObject) soListing.getProperty(0);
                String returnCode = SoapHelper.getStringProperty(so,
                        "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * notififcationType and statusID are added as ints, not strings.
     */
    public Boolean postUpdateNotificationStatus(Context context, String jobNo, int notififcationType, int statusID)
    {
        // Testing mode
        if (McConstants.OFFLINE_MODE) {
            return true;
        }

        // Create request
        SoapObject requestAll = new SoapObject("http://eConnect/", "PostUpdateNotificationStatus");
        SoapObject request = new SoapObject("http://eConnect/", "PostUpdateNotificationStatusRequest");

        request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        request.addProperty("JobNo", jobNo);
        request.addProperty("NotificationType", notififcationType);
        request.addProperty("StatusID", statusID);

        requestAll.addSoapObject(request);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("PostUpdateNotificationStatus");
        SoapObject soapResult = callWebService(
                requestAll, ConfigContext.getInstance().getServiceUrl(), null, sbAction.toString(), "http://eConnect/", "PostUpdateNotificationStatusResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {
            SoapObject soResult = (SoapObject) soapResult.getProperty(0);

            if (soResult.getPropertyCount() > 0
                    && soResult.getProperty(0) instanceof SoapObject) {

                SoapObject so = (SoapObject) soResult
                        .getProperty(0);
                String returnCode = SoapHelper.getStringProperty(so, "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * Sends every entry in one request, so the server answers with one ReturnCode for the whole
     * batch. A null list throws. An empty list still sends an empty listing element.
     */
    public Boolean postUpdateEngineeringJobDetails(Context context, List<PostUpdateEngineeringJobDetailsRequestJobDetails> jobDetails)
    {

        // Testing mode
        if (McConstants.OFFLINE_MODE)
            return true;

        // Create request
        SoapObject requestAll = new SoapObject("http://eConnect/",
                "PostUpdateEngineeringJobDetails");
        SoapObject request = new SoapObject(
                "http://eConnect/", "PostUpdateEngineeringJobDetailsRequest");
        SoapObject listing = new SoapObject(
                "http://eConnect/", "PostUpdateEngineeringJobDetailsRequestJobDetailsListing");

        // Nesting is PostUpdateEngineeringJobDetails > Request > JobDetailsListing > one
        // JobDetails per entry. Elements are sent in the order they are added.
        for (int nCount = 0; nCount < jobDetails.size(); nCount ++)
        {
            SoapObject jobDetail = new SoapObject(
                    "http://eConnect/", "PostUpdateEngineeringJobDetailsRequestJobDetails");

            // The session user id is repeated inside every entry rather than sent once at request
            // level.
            jobDetail.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
            jobDetail.addProperty("JobNo", jobDetails.get(nCount).getJobNo());
            jobDetail.addProperty("ActionTaken", jobDetails.get(nCount).getActionTaken());
            jobDetail.addProperty("EquipmentID", jobDetails.get(nCount).getEquipmentID());
            jobDetail.addProperty("PMConditionID", jobDetails.get(nCount).getPmConditionID());
            jobDetail.addProperty("ManHours", jobDetails.get(nCount).getManHours());
            jobDetail.addProperty("Cost", jobDetails.get(nCount).getCost());

            // Deadline is left out entirely when null, rather than sent empty. When set it uses
            // day-month-year order, formatted by the time zone helper, unlike the ISO pattern used
            // for reassignment.
            if (jobDetails.get(nCount).getDeadline() != null)
                jobDetail.addProperty("Deadline", DateTimeHelper.getStrDateByTimeZone(jobDetails.get(nCount).getDeadline(), "dd-MM-yyyy HH:mm:ss"));
            listing.addSoapObject(jobDetail);
        }

        request.addSoapObject(listing);
        requestAll.addSoapObject(request);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("PostUpdateEngineeringJobDetails");
        SoapObject soapResult = callWebService(
                requestAll, ConfigContext.getInstance().getServiceUrl(), null, sbAction.toString(), "http://eConnect/", "PostUpdateEngineeringJobDetailsResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {
            SoapObject soResult = (SoapObject) soapResult.getProperty(0);

            if (soResult.getPropertyCount() > 0
                    && soResult.getProperty(0) instanceof SoapObject) {

                SoapObject so = (SoapObject) soResult
                        .getProperty(0);
                String returnCode = SoapHelper.getStringProperty(so, "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

    /**
     * Same body as postUpdateEngineeringJobDetails, but under the PostUpdateJobDetails operation
     * and element names. Changes to one usually belong in both.
     */
    public Boolean PostUpdateJobDetails(Context context, List<PostUpdateEngineeringJobDetailsRequestJobDetails> jobDetails)
    {

        // Testing mode
        if (McConstants.OFFLINE_MODE)
            return true;

        // Create request
        SoapObject requestAll = new SoapObject("http://eConnect/",
                "PostUpdateJobDetails");

        SoapObject request = new SoapObject(
                "http://eConnect/", "PostUpdateJobDetailsRequest");
        SoapObject listing = new SoapObject(
                "http://eConnect/", "PostUpdateJobDetailsRequestJobDetailsListing");

        // Entry element names use the PostUpdateJobDetails prefix even though the input type is
        // the engineering job detail class.
        for (int nCount = 0; nCount < jobDetails.size(); nCount ++)
        {
            SoapObject jobDetail = new SoapObject(
                    "http://eConnect/", "PostUpdateJobDetailsRequestJobDetails");

            jobDetail.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
            jobDetail.addProperty("JobNo", jobDetails.get(nCount).getJobNo());
            jobDetail.addProperty("ActionTaken", jobDetails.get(nCount).getActionTaken());
            jobDetail.addProperty("EquipmentID", jobDetails.get(nCount).getEquipmentID());
            jobDetail.addProperty("PMConditionID", jobDetails.get(nCount).getPmConditionID());
            jobDetail.addProperty("ManHours", jobDetails.get(nCount).getManHours());
            jobDetail.addProperty("Cost", jobDetails.get(nCount).getCost());

            if (jobDetails.get(nCount).getDeadline() != null)
                jobDetail.addProperty("Deadline", DateTimeHelper.getStrDateByTimeZone(jobDetails.get(nCount).getDeadline(), "dd-MM-yyyy HH:mm:ss"));
            listing.addSoapObject(jobDetail);
        }

        request.addSoapObject(listing);
        requestAll.addSoapObject(request);

        StringBuilder sbAction = new StringBuilder();
        sbAction.append("http://eConnect/").append("PostUpdateJobDetails");
        SoapObject soapResult = callWebService(
                requestAll, ConfigContext.getInstance().getServiceUrl(), null, sbAction.toString(), "http://eConnect/", "PostUpdateJobDetailsResponse");

        if (soapResult != null && soapResult.getPropertyCount() > 0
                && soapResult.getProperty(0) instanceof SoapObject) {
            SoapObject soResult = (SoapObject) soapResult.getProperty(0);

            if (soResult.getPropertyCount() > 0
                    && soResult.getProperty(0) instanceof SoapObject) {

                SoapObject so = (SoapObject) soResult
                        .getProperty(0);
                String returnCode = SoapHelper.getStringProperty(so, "ReturnCode", "1");
                if ("0".equals(returnCode))
                    return true;
            }
        }

        return false;
    }

}
