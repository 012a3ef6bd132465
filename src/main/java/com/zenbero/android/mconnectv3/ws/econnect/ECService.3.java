package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.McEnums.JobStatus;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;
import com.zenbero.android.mconnectv3.dao.entity.Department;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.StatusModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerGroupResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetGroupRunnerListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Group;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchMyJobResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.ksoap2.serialization.SoapObject;

/**
 * Client for the eConnect SOAP service. When McConstants.OFFLINE_MODE is set, each public method
 * returns canned data and makes no call. Otherwise a null result from callWebService becomes a
 * null return, except in searchJobs.
 */
public class ECService extends WebServiceBase {

	/**
	 * Shared formatter for the SearchDate sent by searchJobs. It writes a literal T and no zone
	 * suffix. Locale.US keeps the digits ASCII whatever the device locale.
	 */
	private static final SimpleDateFormat jobdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	/**
	 * Expected reply: property 0 is the result wrapper, its property 0 is the group list, and each
	 * SoapObject child is one group. Non-SoapObject children are skipped. Groups without an ID are
	 * kept with id -1.
	 */
	public FindRunnerGroupResponse getAdHocGroupList(Context context,
			String searchString) {
		FindRunnerGroupResponse response = new FindRunnerGroupResponse();

		List<Group> runnerGroups = new ArrayList<Group>();

		if (McConstants.OFFLINE_MODE) {
			runnerGroups = getOfflineGroups(searchString);
			response.setGroupList(runnerGroups);
			return response;
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"getAdHocGroupList");
		soapReq.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		// A null search term is sent as an empty Term.
		soapReq.addProperty("Term", searchString == null ? "" : searchString);
		String actionStr = "http://eConnect/" + "getAdHocGroupList";

		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "getAdHocGroupListResponse");
		if (result != null) {

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getGroupListResult = (SoapObject) result
							.getProperty(0);

					if (getGroupListResult.getPropertyCount() > 0
							&& getGroupListResult.getProperty(0) instanceof SoapObject) {
						SoapObject groupList = (SoapObject) getGroupListResult
								.getProperty(0);

						// for each group model in response
						for (int i = 0; i < groupList.getPropertyCount(); i++) {
							if (groupList.getProperty(i) instanceof SoapObject) {
								SoapObject groupObj = (SoapObject) groupList
										.getProperty(i);
								Group runnerGroup = new Group();
								// copy ws response to group model

								runnerGroup.setGroupId(SoapHelper
										.getLongProperty(groupObj,
												"ID", -1L));
								runnerGroup.setGroupName(SoapHelper
										.getStringProperty(groupObj,
												"Name", ""));

								runnerGroups.add(runnerGroup);
							}
						}
					}
				}
			}
			// An empty or unexpected reply still returns a response with an empty list. Null means
			// the call itself failed.
			response.setGroupList(runnerGroups);
			return response;
		}

		return null;
	}

	/**
	 * searchString must not be null. Matching is case-sensitive, and an empty string matches every
	 * group.
	 */
	private List<Group> getOfflineGroups(String searchString) {
		List<Group> groupModels = new ArrayList<Group>();

		Group group1 = new Group();
		group1.setGroupId((long) 1);
		group1.setGroupName("Fire Alarm");
		groupModels.add(group1);

		Group group2 = new Group();
		group2.setGroupId((long) 2);
		group2.setGroupName("False Alarm");
		groupModels.add(group2);

		Group group3 = new Group();
		group3.setGroupId((long) 3);
		group3.setGroupName("Evacuation");
		groupModels.add(group3);

		List<Group> filterdGroups = new ArrayList<Group>();

		for (Group m : groupModels) {
			if (m.getGroupName().contains(searchString)) {
				filterdGroups.add(m);
			}
		}

		return filterdGroups;
	}

	/**
	 * Runners come from the local DB cache whenever it holds any rows, and the service is not
	 * called then. Once the cache is filled, groupId has no effect. Total is always the unfiltered
	 * count, not the size of the returned list.
	 */
	public FindRunnerResponse getAdHocUserList(Context context,
			String searchString, Long deptId, Long groupId) {
		FindRunnerResponse response = new FindRunnerResponse();

		List<Runner> runnerList = new ArrayList<Runner>();

		if (McConstants.OFFLINE_MODE) {
			runnerList = getOfflineRunners(searchString);
			response.setRunners(runnerList);
			return response;
		}

		long totalCount = DBHelper.getRunnerCount(context);
		//round 1 ,try to query local DB
		if (totalCount > 0) {

			runnerList = DBHelper.queryRunners(context, searchString, deptId);

			response.setRunners(runnerList);
			response.setTotal((int) totalCount);

			return response;
		}

		// round 2 ,from service
		
		// get department list first
		List<Department> deptList = getDepartmentList(context);
		// Keys are lower-cased with Locale.US so runner department names match regardless of case.
		// On a duplicate department name the last one wins. A runner whose department is not in
		// the map gets a null department id.
		Map<String, Long> deptIdMap = new HashMap<String, Long>();
		for (Department d : deptList) {
			deptIdMap.put(d.getDepartmentName().toLowerCase(Locale.US),
					d.getDepartmentId());
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"getAdHocUserList");
		soapReq.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		soapReq.addProperty("Term", "");
		soapReq.addProperty("DeptID", "");
		// Sent as a decimal string, or empty when groupId is null.
		soapReq.addProperty("GrpID", groupId == null ? "" : ("" + groupId));

		String actionStr = "http://eConnect/" + "getAdHocUserList";

		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "getAdHocUserListResponse");
		if (result != null) {

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getRunnerListResult = (SoapObject) result
							.getProperty(0);

					if (getRunnerListResult.getPropertyCount() > 0
							&& getRunnerListResult.getProperty(0) instanceof SoapObject) {
						SoapObject runnerListSoapObj = (SoapObject) getRunnerListResult
								.getProperty(0);

						// for each runner in response
						for (int i = 0; i < runnerListSoapObj.getPropertyCount(); i++) {
							if (runnerListSoapObj.getProperty(i) instanceof SoapObject) {
								SoapObject runnerSoapObj = (SoapObject) runnerListSoapObj
										.getProperty(i);
								Runner runner = new Runner();
								// copy ws response to model

								runner.setFullname(SoapHelper
										.getStringProperty(runnerSoapObj,
												"Fullname", ""));
								runner.setRunnerId(SoapHelper.getLongProperty(
										runnerSoapObj, "ID",
										-1L));

								String deptName = SoapHelper
										.getStringProperty(runnerSoapObj,
												"Department", "");
								// Normalised like the map keys, so " Housekeeping " looks up
								// "housekeeping". Only this side is trimmed.
								deptName = deptName.trim().toLowerCase(
										Locale.US);
								Long deptIdd = deptIdMap.get(deptName);

								runner.setDepartmentId(deptIdd);

								// A missing ID defaults to -1, so runners without a positive ID
								// are dropped and never saved to the cache.
								if (runner.getRunnerId() > 0) {
									runnerList.add(runner);
								}
							}
						}
					}
				}
			}

			// Saving and then re-querying makes this path filter by searchString and deptId the
			// same way the cached path does. The service was asked for every runner, with an empty
			// Term and DeptID.
			DBHelper.saveRunners(context, runnerList);

			response.setRunners(DBHelper.queryRunners(context, searchString, deptId));
			response.setTotal(runnerList.size());

			return response;
		}

		return null;
	}

	/**
	 * Canned runners all have department 0. The same filtering rules as getOfflineGroups apply:
	 * searchString must not be null and the match is case-sensitive.
	 */
	private List<Runner> getOfflineRunners(String searchString) {
		List<Runner> runnerList = new ArrayList<Runner>();

		Runner runner1 = new Runner();
		runner1.setFullname("Pat Example");
		runner1.setRunnerId((long) 1);
		runner1.setDepartmentId((long) 0);
		runnerList.add(runner1);

		Runner runner2 = new Runner();
		runner2.setFullname("Kim Sample");
		runner2.setRunnerId((long) 2);
		runner2.setDepartmentId((long) 0);
		runnerList.add(runner2);

		Runner runner3 = new Runner();
		runner3.setFullname("Robin Test");
		runner3.setRunnerId((long) 3);
		runner3.setDepartmentId((long) 0);
		runnerList.add(runner3);

		List<Runner> filterdRunnerList = new ArrayList<Runner>();

		for (Runner r : runnerList) {
			if (r.getFullname().contains(searchString)) {
				filterdRunnerList.add(r);
			}
		}

		return filterdRunnerList;
	}

	/**
	 * Uses the same getAdHocUserList operation as getAdHocUserList, but it bypasses the runner
	 * cache and sets no department id. Offline it returns every canned runner.
	 */
	public GetGroupRunnerListResponse getAdhocRunenrListForGroup(
			Context context, Long groupId) {
		GetGroupRunnerListResponse response = new GetGroupRunnerListResponse();

		List<Runner> runnerList = new ArrayList<Runner>();

		if (McConstants.OFFLINE_MODE) {
			runnerList = getOfflineRunners("");
			response.setRunnerList(runnerList);
			return response;
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"getAdHocUserList");
		soapReq.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		soapReq.addProperty("Term", "");
		soapReq.addProperty("DeptID", "");
		soapReq.addProperty("GrpID", groupId == null ? "" : ("" + groupId));

		String actionStr = "http://eConnect/" + "getAdHocUserList";

		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "getAdHocUserListResponse");
		if (result != null) {

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getRunnerListResult = (SoapObject) result
							.getProperty(0);

					if (getRunnerListResult.getPropertyCount() > 0
							&& getRunnerListResult.getProperty(0) instanceof SoapObject) {
						SoapObject runnerListSoapObj = (SoapObject) getRunnerListResult
								.getProperty(0);

						// for each runner in response
						for (int i = 0; i < runnerListSoapObj.getPropertyCount(); i++) {
							if (runnerListSoapObj.getProperty(i) instanceof SoapObject) {
								SoapObject runnerSoapObj = (SoapObject) runnerListSoapObj
										.getProperty(i);
								Runner runner = new Runner();
								// copy ws response to model

								runner.setFullname(SoapHelper
										.getStringProperty(runnerSoapObj,
												"Fullname", ""));
								runner.setRunnerId(SoapHelper.getLongProperty(
										runnerSoapObj, "ID",
										-1L));

								// As in getAdHocUserList, runners without a positive ID are
								// dropped.
								if (runner.getRunnerId() > 0) {
									runnerList.add(runner);
								}
							}
						}
					}
				}
			}

			response.setRunnerList(runnerList);
			return response;
		}

		return null;
	}

	/**
	 * Counts per status come from the server, one entry per StatusID. Returns null when the call
	 * fails. An empty reply still yields the enabled statuses with zero counts plus ALL.
	 */
	public GetJobSummaryResponse getJobSummary(Context context, Date day,
			String searchDays) {

		GetJobSummaryResponse jobSummResponse = new GetJobSummaryResponse();

		ArrayList<StatusModel> statusModels = new ArrayList<StatusModel>();

		Map<JobStatus, Integer> statusIdMap = new HashMap<JobStatus, Integer>();

		if (McConstants.OFFLINE_MODE) {
			Map<JobStatus, Integer> offlineSIdMap = getOfflineStatusIdMap();
			ArrayList<StatusModel> offlineStatusModels = getOfflineStatusModel();

			jobSummResponse.setStatusModels(offlineStatusModels);
			jobSummResponse.setStatusIdMap(offlineSIdMap);
			return jobSummResponse;
		}

		SoapObject soapReq = new SoapObject("http://eConnect/",
				"GetMyJobSummary");

		long userId = SessionContext.getInstance().getFcsUserId();
		soapReq.addProperty("userID", userId);

		SimpleDateFormat dtSdf = new SimpleDateFormat("dd/MM/yyyy");

		// A null day sends an empty myDate.
		soapReq.addProperty(
				"myDate",
				day == null ? "" : DateTimeHelper.getStrDateByTimeZone(day,
						"dd/MM/yyyy")); // String

		// searchDays is sent only together with includeEngineeringJobs. Otherwise the argument is
		// ignored.
		if (PrefsUtil.getEnableEng(context) == 1) {
			soapReq.addProperty("includeEngineeringJobs", 1);
			soapReq.addProperty("searchDays", searchDays);
		}

		String actionStr = "http://eConnect/"
				+ "GetMyJobSummary";
		SoapObject result = callWebService(soapReq,
				ConfigContext.getInstance().getServiceUrl(), null, actionStr,
				"http://eConnect/", "GetMyJobSummaryResponse");
		if (result != null) {

			int newJob = 0, scheduledJob = 0, delayedJob = 0, pendingJob = 0, timeoutJob = 0, completedJob = 0, closedJob = 0;

			if (result.getPropertyCount() > 0) {
				if (result.getProperty(0) instanceof SoapObject) {
					SoapObject getJobSummaryResult = (SoapObject) result
							.getProperty(0);

					if (getJobSummaryResult.getPropertyCount() > 0
							&& getJobSummaryResult.getProperty(0) instanceof SoapObject) {
						SoapObject statusModelListSoapObj = (SoapObject) getJobSummaryResult
								.getProperty(0);

						// for each status model in response
						for (int i = 0; i < statusModelListSoapObj
								.getPropertyCount(); i++) {
							if (statusModelListSoapObj.getProperty(i) instanceof SoapObject) {
								SoapObject statusModelSoapObj = (SoapObject) statusModelListSoapObj
										.getProperty(i);
								// copy ws response to model

								String desc = SoapHelper.getStringProperty(
										statusModelSoapObj, "Desc",
										"");
								Integer statusId = SoapHelper.getIntegerProperty(
										statusModelSoapObj,
										"StatusID", -1);
								int count = SoapHelper.getIntegerProperty(
										statusModelSoapObj, "Count",
										0);

								// Entries whose status matches none of the seven branches add no
								// count, but they are still recorded in statusIdMap.
								JobStatus status = JobStatus
										.getJobStatusFromStatusId(statusId);

								if (JobStatus.OPEN.equals(status)) {
									newJob = count;
								} else if (JobStatus.PENDING.equals(status)) {
									pendingJob = count;
								} else if (JobStatus.COMPLETED.equals(status)) {
									completedJob = count;
								} else if (JobStatus.CANCELLED.equals(status)) {
									closedJob = count;
								} else if (JobStatus.TIMEOUT.equals(status)) {
									timeoutJob = count;
								} else if (JobStatus.DELAYED.equals(status)) {
									delayedJob = count;
								} else if (JobStatus.SCHEDULED.equals(status)) {
									scheduledJob = count;
								}

								// If two entries resolve to the same status, the later StatusID
								// overwrites the earlier one.
								statusIdMap.put(status, statusId);

							}
						}
					}
				}
			}

			// The preference is a comma-separated list of status codes: 1 pending, 2 cancelled, 3
			// completed, 5 timeout, 6 open, 7 scheduled, 10 delayed. Entries are trimmed, and
			// unknown or blank entries are ignored. For example, "6, 1,3" enables open, pending
			// and completed.
			String enableJobStatus = PrefsUtil.getEnabledJobStatus(context);

			String[] enabledJobStatuseStrArr = enableJobStatus.split(",");

			boolean isOpenEnabled = false;

			boolean isPendingEnabled = false;

			boolean isCompletedEnabled = false;

			boolean isCanceledEnabled = false;

			boolean isTimeoutEnabled = false;

			boolean isDelayEnabled = false;

			boolean isScheduledEnabled = false;

			for (int i = 0; i < enabledJobStatuseStrArr.length; i++) {
				String s = enabledJobStatuseStrArr[i].trim();

				if (s.equalsIgnoreCase("1")) {
					isPendingEnabled = true;
				} else if (s.equalsIgnoreCase("2")) {
					isCanceledEnabled = true;
				} else if (s.equalsIgnoreCase("3")) {
					isCompletedEnabled = true;
				} else if (s.equalsIgnoreCase("5")) {
					isTimeoutEnabled = true;
				} else if (s.equalsIgnoreCase("6")) {
					isOpenEnabled = true;
				} else if (s.equalsIgnoreCase("7")) {
					isScheduledEnabled = true;
				} else if (s.equalsIgnoreCase("10")) {
					isDelayEnabled = true;
				}

			}

			// ALL sums only the enabled statuses. For example, open 4, pending 2 and completed 5
			// with "6,1" enabled gives 6.
			int allJob = (isOpenEnabled == true ? newJob : 0)
					+ (isPendingEnabled == true ? pendingJob : 0)
					+ (isCompletedEnabled == true ? completedJob : 0)
					+ (isCanceledEnabled == true ? closedJob : 0)
					+ (isTimeoutEnabled == true ? timeoutJob : 0)
					+ (isDelayEnabled == true ? delayedJob : 0)
					+ (isScheduledEnabled == true ? scheduledJob : 0);

			// Display order is open, pending, completed, delayed, cancelled, timeout, scheduled,
			// then ALL last. Disabled statuses are left out even when their count is nonzero.
			if (isOpenEnabled)
				statusModels.add(new StatusModel(newJob, JobStatus.OPEN));

			if (isPendingEnabled)
				statusModels
						.add(new StatusModel(pendingJob, JobStatus.PENDING));

			if (isCompletedEnabled)
				statusModels.add(new StatusModel(completedJob,
						JobStatus.COMPLETED));

			if (isDelayEnabled)
				statusModels.add(new StatusModel(delayedJob, JobStatus.DELAYED));

			if (isCanceledEnabled)
				statusModels
						.add(new StatusModel(closedJob, JobStatus.CANCELLED));

			if (isTimeoutEnabled)
				statusModels.add(new StatusModel(timeoutJob, JobStatus.TIMEOUT));

			if (isScheduledEnabled)
				statusModels.add(new StatusModel(scheduledJob,
						JobStatus.SCHEDULED));

			statusModels.add(new StatusModel(allJob, JobStatus.ALL));

			jobSummResponse.setStatusModels(statusModels);
			jobSummResponse.setStatusIdMap(statusIdMap);

			return jobSummResponse;
		}

		return null;
	}

	/**
	 * Status counts here are tallied client-side from the returned job views, so they cover only
	 * the jobs in this reply. If parseGetJobsResponse yields null, the fresh response is returned
	 * with no job views, total or status models set, never null.
	 */
	public SearchMyJobResponse searchJobs(Context context, int curPageIndex,
			String roomNo, String guestName, String publisher, String runnerName,
			String location, String jobNo, Date day, String serialNo,
			boolean onlyOpenJob, String searchDays, String assignedToDept,
			String assignedByDept) {
		SearchMyJobResponse response = new SearchMyJobResponse();

		ArrayList<StatusModel> statusModels = new ArrayList<StatusModel>();

		if (McConstants.OFFLINE_MODE) {
			ArrayList<StatusModel> offlineStatusModels = getOfflineStatusModel();
			List<JobModel> jobModels = getOfflineJobModels(null);

			response.setStatusModels(offlineStatusModels);
			response.setJobViews(jobModels);
			response.setTotal(jobModels.size());

			return response;
		}

		SoapObject innerBody = new SoapObject("http://eConnect/",
				"GetJobsRequest");
		innerBody.addProperty("UserID", SessionContext.getInstance()
				.getFcsUserId());
		innerBody.addProperty("UserLanguage", McUtils.getECServiceLang());
		innerBody.addProperty("RoomNo", roomNo);
		innerBody.addProperty("GuestName", guestName);

		innerBody.addProperty("AssignedByName", publisher);
		innerBody.addProperty("AssignedToName", runnerName);

		innerBody.addProperty("AssignedByDept", assignedByDept);
		innerBody.addProperty("AssignedToDept", assignedToDept);
		innerBody.addProperty("JobNo", jobNo);
		innerBody.addProperty("Location", location);

		if (PrefsUtil.getEnableAllDepart(context) == 1) {
			innerBody.addProperty("SearchAllDepartmentJob", 1);
		}

		// A page index of zero or less omits PageIndex from the request.
		if (curPageIndex > 0)
			innerBody.addProperty("PageIndex", curPageIndex);

		// Always sent, as 1 or 0, unlike GetMyJobSummary, which omits the flag when engineering is
		// off.
		if (PrefsUtil.getEnableEng(context) == 1) {
			innerBody.addProperty("IncludeEngineeringJobs", 1);
		} else {
			innerBody.addProperty("IncludeEngineeringJobs", 0);
		}

		innerBody.addProperty("EquipmentNo", serialNo);

		if (onlyOpenJob) {
			innerBody.addProperty("IncludeOpenStatusJobs", 1);
		}

		// SearchDate is always sent, so a null day falls back to SoapHelper.getDefaultDate().
		if (day == null) {
			day = SoapHelper.getDefaultDate();
		}
		innerBody.addProperty("SearchDate", jobdf.format(day));

		innerBody.addProperty("SearchDays", searchDays);

		// the request is wrapped in a GetJobs element
		SoapObject soapReq = new SoapObject("http://eConnect/",
				"GetJobs");
		soapReq.addSoapObject(innerBody);

		String actionStr = "http://eConnect/" + "GetJobs";

		// The raw call result goes straight to parseGetJobsResponse and may be null.
		JobViewResponse searchJobResponse = parseGetJobsResponse(callWebService(
				soapReq,
				ConfigContext.getInstance().getServiceUrl(),
				null, actionStr, "http://eConnect/", "GetJobsResponse"));

		if (searchJobResponse != null) {

			List<JobModel> jobViews = new ArrayList<JobModel>();

			int newJob = 0, scheduledJob = 0, delayedJob = 0, pendingJob = 0, timeoutJob = 0, completedJob = 0, closedJob = 0;

			// for each jobModel in response

			if (searchJobResponse.getJobViews() != null) {
				for (JobModel jobView : searchJobResponse.getJobViews()) {
					jobViews.add(jobView);
					JobStatus status = jobView.getStatus();

					if (JobStatus.OPEN.equals(status)) {
						newJob++;
					} else if (JobStatus.PENDING.equals(status)) {
						pendingJob++;
					} else if (JobStatus.COMPLETED.equals(status)) {
						completedJob++;
					} else if (JobStatus.CANCELLED.equals(status)) {
						closedJob++;
					} else if (JobStatus.TIMEOUT.equals(status)) {
						timeoutJob++;
					} else if (JobStatus.DELAYED.equals(status)) {
						delayedJob++;
					} else if (JobStatus.SCHEDULED.equals(status)) {
						scheduledJob++;
					}
				}
			}

			String enableJobStatus = PrefsUtil.getEnabledJobStatus(context);

			String[] enabledJobStatuseStrArr = enableJobStatus.split(",");

			boolean isOpenEnabled = false;

			boolean isPendingEnabled = false;

			boolean isCompletedEnabled = false;

			boolean isCanceledEnabled = false;

			boolean isTimeoutEnabled = false;

			boolean isDelayEnabled = false;

			boolean isScheduledEnabled = false;

			for (int i = 0; i < enabledJobStatuseStrArr.length; i++) {
				String s = enabledJobStatuseStrArr[i].trim();

				if (s.equalsIgnoreCase("1")) {
					isPendingEnabled = true;
				} else if (s.equalsIgnoreCase("2")) {
					isCanceledEnabled = true;
				} else if (s.equalsIgnoreCase("3")) {
					isCompletedEnabled = true;
				} else if (s.equalsIgnoreCase("5")) {
					isTimeoutEnabled = true;
				} else if (s.equalsIgnoreCase("6")) {
					isOpenEnabled = true;
				} else if (s.equalsIgnoreCase("7")) {
					isScheduledEnabled = true;
				} else if (s.equalsIgnoreCase("10")) {
					isDelayEnabled = true;
				}

			}

			int allJob = (isOpenEnabled == true ? newJob : 0)
					+ (isPendingEnabled == true ? pendingJob : 0)
					+ (isCompletedEnabled == true ? completedJob : 0)
					+ (isCanceledEnabled == true ? closedJob : 0)
					+ (isTimeoutEnabled == true ? timeoutJob : 0)
					+ (isDelayEnabled == true ? delayedJob : 0)
					+ (isScheduledEnabled == true ? scheduledJob : 0);

			if (isOpenEnabled)
				statusModels.add(new StatusModel(newJob, JobStatus.OPEN));

			if (isPendingEnabled)
				statusModels
						.add(new StatusModel(pendingJob, JobStatus.PENDING));

			if (isCompletedEnabled)
				statusModels.add(new StatusModel(completedJob,
						JobStatus.COMPLETED));

			if (isDelayEnabled)
				statusModels.add(new StatusModel(delayedJob, JobStatus.DELAYED));

			if (isCanceledEnabled)
				statusModels
						.add(new StatusModel(closedJob, JobStatus.CANCELLED));

			if (isTimeoutEnabled)
				statusModels.add(new StatusModel(timeoutJob, JobStatus.TIMEOUT));

			if (isScheduledEnabled)
				statusModels.add(new StatusModel(scheduledJob,
						JobStatus.SCHEDULED));

			statusModels.add(new StatusModel(allJob, JobStatus.ALL));

			response.setJobViews(jobViews);
			response.setTotal(jobViews.size());
			response.setStatusModels(statusModels);

		}
		return response;
	}

}
