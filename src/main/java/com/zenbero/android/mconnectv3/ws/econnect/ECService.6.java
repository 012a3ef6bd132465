package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.RunnerModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.CreateIndividualMsgResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringChecklistDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetNotificationStatusResponse;

import java.io.File;
import java.util.Date;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

public class ECService extends WebServiceBase {

    /**
     * Returns true only when the server answers with ReturnCode "0". It returns false for a null
     * reply, an unexpected reply shape or any other code. It is never null.
     */
    public Boolean updateChecklist(Context ctx, List<EngineeringChecklistDetails> list,
                                   String jobID) {

        Boolean result = false;

        // In offline mode this reports success without sending anything, so callers cannot tell an
        // offline run from a confirmed server update.
        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "UpdateChecklist");
        SoapObject soapUpdateChecklistRequestObject = new SoapObject("http://eConnect/",
                "UpdateChecklistRequest");
        soapUpdateChecklistRequestObject.addProperty(
                "JobID", jobID);
        SoapObject soapUpdateChecklistRequestValue = new SoapObject("http://eConnect/",
                "ChecklistValues");
        // Each answer is added under the element name "ChecklistValues" inside a container that is
        // also named "ChecklistValues". This produces two nested levels with the same name. An
        // empty list still sends the empty container.
        for (int i = 0; i < list.size(); i++) {

            EngineeringChecklistDetails engineerCheckListDetail = list.get(i);
            SoapObject soapUpdateChecklistDetailObject = new SoapObject("http://eConnect/",
                    "ChecklistValues");
            soapUpdateChecklistDetailObject.addProperty("ContentID",
                    engineerCheckListDetail.getContentId());
            soapUpdateChecklistDetailObject.addProperty("AnswerID",
                    list.get(i).getAnswerID());
            soapUpdateChecklistDetailObject.addProperty("InputAnswer",
                    list.get(i).getInputAnswer());
            soapUpdateChecklistDetailObject.addProperty("RemarksAnswer",
                    list.get(i).getRemarksAnswer());
            soapUpdateChecklistRequestValue.addProperty("ChecklistValues",
                    soapUpdateChecklistDetailObject);

        }
        soapUpdateChecklistRequestObject.addProperty(
                "ChecklistValues",
                soapUpdateChecklistRequestValue);

        soapObjRequest.addSoapObject(soapUpdateChecklistRequestObject);
        String soapAction = "http://eConnect/" + "UpdateChecklist";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "UpdateChecklistResponse");

        // The reply must have the shape response, then first child, then first child status, with
        // each level a SoapObject. Any other shape leaves result at false.
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    // Only an exact "0" counts as success. A missing ReturnCode defaults to "1",
                    // so a reply without a code reads as failure rather than success.
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Returns null when offline, when there is no reply, or when the reply lacks either
     * ResponseStatus or the job details listing. Otherwise it returns a response wrapped around
     * the first child of the reply.
     */
    public GetNotificationStatusResponse getNotificationStatus(Context ctx, List<JobModel> list) {

        GetNotificationStatusResponse result = null;
        if (McConstants.OFFLINE_MODE)
            return null;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "GetNotificationStatus");

        SoapObject soapGetNotificationStatusRequestObject = new SoapObject("http://eConnect/",
                "GetNotificationStatusRequest");

        soapGetNotificationStatusRequestObject.addProperty("UserID",
                SessionContext.getInstance().getFcsUserId());

        SoapObject soapGetNotificationStatusDetailListingObject = new SoapObject("http://eConnect/",
                "NotificationStatusRequestJobDetailsListing");
        // One NotificationStatusRequestJobDetails element is sent per job, in list order. An empty
        // list sends an empty listing.
        for (JobModel model : list) {

            SoapObject soapGetNotificationStatusDetailObject = new SoapObject("http://eConnect/",
                    "NotificationStatusRequestJobDetails");
            soapGetNotificationStatusDetailObject.addProperty("JobNo",
                    model.getJobNum());
            soapGetNotificationStatusDetailObject.addProperty("JobType",
                    model.getNotificationType());
            soapGetNotificationStatusDetailListingObject.addProperty("NotificationStatusRequestJobDetails", soapGetNotificationStatusDetailObject);
        }

        soapGetNotificationStatusRequestObject.addProperty("NotificationStatusRequestJobDetailsListing",
                soapGetNotificationStatusDetailListingObject);

        soapObjRequest.addSoapObject(soapGetNotificationStatusRequestObject);
        String soapAction = "http://eConnect/" + "GetNotificationStatus";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "GetNotificationStatusResponse");

        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                // Both named children must be present as well as a SoapObject first child. A reply
                // carrying only a status and no listing yields null, not an empty response.
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject
                        && soapMessageResponse.hasProperty("ResponseStatus")
                        && soapMessageResponse.hasProperty("NotificationStatusResponseJobDetailsListing")) {
                    result = new GetNotificationStatusResponse(
                            soapMessageResponse);
                }
            }
        }
        return result;
    }

    /**
     * The operation name and its parameters are lower camel case, unlike UpdateChecklist. The
     * server matches these names exactly, so their case must stay as written.
     */
    public Boolean updateJobRemark(Context ctx, long jobID, String jobRemark) {

        Boolean result = false;

        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "updateJobRemark");

        soapObjRequest.addProperty("UserID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);
        soapObjRequest.addProperty("remark", jobRemark);
        String soapAction = "http://eConnect/" + "updateJobRemark";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "updateJobRemarkResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Returns true only on ReturnCode "0". Offline mode returns true without sending.
     */
    public Boolean updateEngineeringJob(Context ctx, long jobID, String requestType, boolean isPMJob) {

        Boolean result = false;

        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/", "UpdateJob");
        // The payload is nested as UpdateJob, then xmln, then UpdateJob. The inner element carries
        // the fields, and both wrapper levels are part of what is sent.
        SoapObject soapObjRequestWrapper = new SoapObject("http://eConnect/", "xmln");
        SoapObject soapObjRequest2 = new SoapObject("http://eConnect/", "UpdateJob");

        // The outgoing timestamp uses a numeric month (dd-MM-yyyy). Replies are parsed with an
        // abbreviated month name (dd-MMM-yyyy), so the two formats are not interchangeable.
        soapObjRequest2.addProperty("SystemDateTime", DateTimeHelper
                .getStrDateByTimeZone(new Date(), "dd-MM-yyyy HH:mm:ss"));
        soapObjRequest2.addProperty("Sender", SessionContext.getInstance()
                .getUserDepartment());
        soapObjRequest2.addProperty("UserName", SessionContext.getInstance()
                .getUsername());
        soapObjRequest2.addProperty("Password", SessionContext.getInstance()
                .getPassword());
        soapObjRequest2.addProperty("JobID", jobID);
        soapObjRequest2.addProperty("Action", requestType);
        // IsPMJob is sent as "1" only for PM jobs. For other jobs the element is left out entirely
        // rather than sent as "0".
        if (isPMJob) {
            soapObjRequest2.addProperty("IsPMJob", "1");
        }
        soapObjRequestWrapper.addSoapObject(soapObjRequest2);
        soapObjRequest.addSoapObject(soapObjRequestWrapper);
        String soapAction = "http://eConnect/" + "UpdateJob";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "UpdateJobResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Returns true only on ReturnCode "0". Offline mode returns true without contacting the
     * server.
     */
    public Boolean updateEngineeringJobRemark(Context ctx, long jobID,
                                              String remark) {

        Boolean result = false;
        if (McConstants.OFFLINE_MODE)
            return true;
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "updateEngineeringJobRemark");

        soapObjRequest.addProperty("UserID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);
        soapObjRequest.addProperty("remark", remark);
        String soapAction = "http://eConnect/" + "updateEngineeringJobRemark";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "updateEngineeringJobRemarkResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    result = "0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1"));
                }
            }
        }
        return result;
    }

    /**
     * Returns the server's close time when ReturnCode is "0", and null for a missing reply, a bad
     * reply shape or a non-zero code. Offline mode returns the local time from DateTimeHelper
     * instead.
     */
    public Date closeJobs(Context ctx, long jobID,
                          String jobNo, String jobRemark, File pictureFile, File signatureFile) {

        Date result = null;
        if (McConstants.OFFLINE_MODE)
            return DateTimeHelper.getDateByTimeZone(new Date());
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "closeJobs");

        soapObjRequest.addProperty("userID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);

        String soapAction = "http://eConnect/" + "closeJobs";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "closeJobsResponse");

        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    // The date is read only after a "0" ReturnCode. On any other code result stays
                    // null, even if the reply carries a SystemDateTime.
                    if ("0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1")))
                        result = SoapHelper.getDateProperty(soapResponseStatus,
                                "SystemDateTime", "dd-MMM-yyyy HH:mm:ss", null);
                }
            }
        }
        return result;
    }

    /**
     * Returns the server close time on success and null otherwise. Offline mode returns the local
     * time.
     */
    public Date closeJobs2(Context ctx, long jobID,
                           String jobNo, String jobRemark, File pictureFile, File signatureFile, boolean isPMJob) {

        Date result = null;
        if (McConstants.OFFLINE_MODE)
            return DateTimeHelper.getDateByTimeZone(new Date());
        // Null job number and remark become empty strings, so the jobNo and eSignatureName
        // elements are always present in the request.
        if (jobNo == null) {
            jobNo = "";
        }
        if (jobRemark == null) {
            jobRemark = "";
        }

        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "closeJobs2");

        soapObjRequest.addProperty("userID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);
        soapObjRequest.addProperty("jobNo", jobNo);
        // The value sent as eSignatureName is the jobRemark argument.
        soapObjRequest.addProperty("eSignatureName", jobRemark);
        if (isPMJob)
            soapObjRequest.addProperty("IsPMJob", "1");

        // A picture and its extension are sent together or not at all. The whole file is
        // Base64-encoded into the request, which grows it by about a third. For example, a 300 KB
        // image becomes roughly 400 KB of text.
        if (pictureFile != null) {
            soapObjRequest.addProperty("picture", McUtils.encodeFileToBase64(pictureFile));
            soapObjRequest.addProperty("pictureExtension", McUtils.getExtension(pictureFile));
        }
        // The signature follows the same rule as the picture: both the data and its extension, or
        // neither.
        if (signatureFile != null) {
            soapObjRequest.addProperty("eSignature", McUtils.encodeFileToBase64(signatureFile));
            soapObjRequest.addProperty("eSignatureExtension", McUtils.getExtension(signatureFile));
        }

        String soapAction = "http://eConnect/" + "closeJobs2";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "closeJobs2Response");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    if ("0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1")))
                        result = SoapHelper.getDateProperty(soapResponseStatus,
                                "SystemDateTime", "dd-MMM-yyyy HH:mm:ss", null);
                }
            }
        }
        return result;
    }

    /**
     * Sends only the user, password and job id. It returns the server close time on ReturnCode "0"
     * and null otherwise.
     */
    public Date closeEngineeringJobs(Context ctx, long jobID) {

        Date result = null;

        if (McConstants.OFFLINE_MODE)
            return DateTimeHelper.getDateByTimeZone(new Date());
        SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                "closeEngineeringJobs");

        soapObjRequest.addProperty("userID",
                SessionContext.getInstance().getFcsUserId());
        soapObjRequest.addProperty("password",
                SessionContext.getInstance().getPassword());
        soapObjRequest.addProperty("jobID", jobID);

        String soapAction = "http://eConnect/" + "closeEngineeringJobs";
        SoapObject soapObjResult = this.callWebService(soapObjRequest,
                ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                "closeEngineeringJobsResponse");
        if (soapObjResult != null) {
            if (soapObjResult.getPropertyCount() > 0
                    && soapObjResult.getProperty(0) instanceof SoapObject) {
                SoapObject soapMessageResponse = (SoapObject) soapObjResult
                        .getProperty(0);
                if (soapMessageResponse.getPropertyCount() > 0
                        && soapMessageResponse.getProperty(0) instanceof SoapObject) {
                    SoapObject soapResponseStatus = (SoapObject) soapMessageResponse
                            .getProperty(0);
                    if ("0".equals(SoapHelper.getStringProperty(soapResponseStatus,
                            "ReturnCode", "1")))
                        result = SoapHelper.getDateProperty(soapResponseStatus,
                                "SystemDateTime", "dd-MMM-yyyy HH:mm:ss", null);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when a request was sent but no reply came back. It returns a response with
     * success false when a reply arrived with a code other than "0".
     */
    public CreateIndividualMsgResponse sendAdHocMsg(Context ctx, List<RunnerModel> list) {

        Date systemDateTime = null;
        CreateIndividualMsgResponse result = null;
        SoapObject soapObjResult = null;
        // Lists of zero or one entries take the else branch, which reads list.get(0). The list
        // must therefore hold at least one runner, or an IndexOutOfBoundsException is thrown.
        if (list.size() > 1) {
            // one request per recipient; only the last response is reported
            for (int i = 0; i <= list.size() - 1; i++) {
                result = new CreateIndividualMsgResponse();
                // The time is taken again before each request. The fallback creation time below
                // therefore belongs to the last request sent.
                systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
                // Offline mode returns on the first pass, so no recipient in the list is sent. The
                // caller gets a fixed message id and the local time.
                if (McConstants.OFFLINE_MODE) {
                    result.setReturnCode("0");
                    result.setSuccess(true);
                    result.setAdHocMsgId("005001");
                    result.setCreated(systemDateTime);
                    return result;
                }
                SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                        "createAdHoc");
                soapObjRequest.addProperty("Creator", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Sender", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Type", "Normal");
                soapObjRequest.addProperty("schedule", "");
                StringBuffer sbRunnerId = new StringBuffer();
                for (RunnerModel runner : MessageWrapper.getInstance()
                        .getRunners()) {
                    if (sbRunnerId.length() > 0)
                        sbRunnerId.append(";");
                    sbRunnerId.append(runner.getId());
                }
                // With several recipients, each request uses that runner's own id and message.
                soapObjRequest.addProperty("Receipient", list.get(i).getIdInvividual());
                soapObjRequest.addProperty("msg", list.get(i).getMessages());
                String soapAction = "http://eConnect/" + "createAdHoc";
                soapObjResult = this.callWebService(soapObjRequest,
                        ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                        "createAdHocResponse");
            }
        } else {
            result = new CreateIndividualMsgResponse();
            systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
            if (McConstants.OFFLINE_MODE) {
                result.setReturnCode("0");
                result.setSuccess(true);
                result.setAdHocMsgId("005001");
                result.setCreated(systemDateTime);
                return result;
            }
            SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                    "createAdHoc");
            soapObjRequest.addProperty("Creator", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Sender", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Type", "Normal");
            soapObjRequest.addProperty("schedule", "");
            StringBuffer sbRunnerId = new StringBuffer();
            for (RunnerModel runner : MessageWrapper.getInstance()
                    .getRunners()) {
                if (sbRunnerId.length() > 0)
                    sbRunnerId.append(";");
                sbRunnerId.append(runner.getId());
            }
            // With a single recipient, the message text comes from MessageWrapper's content, not
            // from the runner's own messages as in the loop above.
            soapObjRequest.addProperty("Receipient", list.get(0).getIdInvividual());
            soapObjRequest.addProperty("msg", MessageWrapper.getInstance()
                    .getContent());
            String soapAction = "http://eConnect/" + "createAdHoc";
            soapObjResult = this.callWebService(soapObjRequest,
                    ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                    "createAdHocResponse");
        }

        // The reply is read from getResultSoapObject rather than from the nested property checks
        // used by the other methods.
        if (soapObjResult != null) {
            SoapObject resultSoapObject = getResultSoapObject(soapObjResult);
            // A missing ReturnCode defaults to "" here, not "1". It still fails the "0"
            // comparison, so success stays false.
            result.setReturnCode(SoapHelper.getStringProperty(resultSoapObject, "ReturnCode", ""));
            result.setSuccess("0".equals(result.getReturnCode()));
            result.setAdHocMsgId(SoapHelper.getStringProperty(resultSoapObject, "AdHocMsgID", ""));
            // If the reply has no usable SystemDateTime, the locally captured systemDateTime is
            // passed as the fallback creation time.
            result.setCreated(SoapHelper.getDateProperty(resultSoapObject, "SystemDateTime",
                    "dd-MMM-yyyy HH:mm:ss", systemDateTime));
            return result;
        }
        return null;
    }

    /**
     * Mirrors sendAdHocMsg but addresses groups. Receipient is always sent empty and the group id
     * goes in Group. It returns null when the last request got no reply.
     */
    public CreateIndividualMsgResponse sendGroupAdHocMsg(Context ctx, List<RunnerModel> list) {

        Date systemDateTime = null;
        CreateIndividualMsgResponse result = null;
        SoapObject soapObjResult = null;
        // Lists of zero or one entries read list.get(0) in the else branch, so at least one group
        // entry is required.
        if (list.size() > 1) {
            // one request per group; only the last response is reported
            for (int i = 0; i <= list.size() - 1; i++) {
                result = new CreateIndividualMsgResponse();
                systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
                // Offline mode returns the canned response on the first pass, before any group
                // request is built.
                if (McConstants.OFFLINE_MODE) {
                    result.setReturnCode("0");
                    result.setSuccess(true);
                    result.setAdHocMsgId("005001");
                    result.setCreated(systemDateTime);
                    return result;
                }
                SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                        "createAdHoc");
                soapObjRequest.addProperty("Creator", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Sender", SessionContext
                        .getInstance().getFcsUserId());
                soapObjRequest.addProperty("Type", "Normal");
                soapObjRequest.addProperty("schedule", "");
                // The Receipient element is still sent, left empty, because group messages are
                // addressed through Group.
                soapObjRequest.addProperty("Receipient", "");
                StringBuffer sbRunnerId = new StringBuffer();
                for (RunnerModel runner : MessageWrapper.getInstance()
                        .getRunners()) {
                    if (sbRunnerId.length() > 0)
                        sbRunnerId.append(";");
                    sbRunnerId.append(runner.getId());
                }
                // Each entry must carry a group id. A null group id throws a NullPointerException
                // at toString() and stops the remaining sends.
                soapObjRequest.addProperty("Group", list.get(i).getGroupId().toString());
                soapObjRequest.addProperty("msg", list.get(i).getMessages());
                String soapAction = "http://eConnect/" + "createAdHoc";
                soapObjResult = this.callWebService(soapObjRequest,
                        ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                        "createAdHocResponse");
            }
        } else {
            result = new CreateIndividualMsgResponse();
            systemDateTime = DateTimeHelper.getDateByTimeZone(new Date());
            if (McConstants.OFFLINE_MODE) {
                result.setReturnCode("0");
                result.setSuccess(true);
                result.setAdHocMsgId("005001");
                result.setCreated(systemDateTime);
                return result;
            }
            SoapObject soapObjRequest = new SoapObject("http://eConnect/",
                    "createAdHoc");
            soapObjRequest.addProperty("Creator", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Sender", SessionContext.getInstance()
                    .getFcsUserId());
            soapObjRequest.addProperty("Type", "Normal");
            soapObjRequest.addProperty("schedule", "");
            StringBuffer sbRunnerId = new StringBuffer();
            for (RunnerModel runner : MessageWrapper.getInstance()
                    .getRunners()) {
                if (sbRunnerId.length() > 0)
                    sbRunnerId.append(";");
                sbRunnerId.append(runner.getId());
            }
            soapObjRequest.addProperty("Receipient", "");
            // A single group takes its message text from MessageWrapper's content rather than from
            // the entry's own messages.
            soapObjRequest.addProperty("Group", list.get(0).getGroupId().toString());
            soapObjRequest.addProperty("msg", MessageWrapper.getInstance()
                    .getContent());
            String soapAction = "http://eConnect/" + "createAdHoc";
            soapObjResult = this.callWebService(soapObjRequest,
                    ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/",
                    "createAdHocResponse");
        }

        if (soapObjResult != null) {
            SoapObject resultSoapObject = getResultSoapObject(soapObjResult);
            // As in sendAdHocMsg, a missing ReturnCode becomes "" and marks the send as
            // unsuccessful.
            result.setReturnCode(SoapHelper.getStringProperty(resultSoapObject, "ReturnCode", ""));
            result.setSuccess("0".equals(result.getReturnCode()));
            result.setAdHocMsgId(SoapHelper.getStringProperty(resultSoapObject, "AdHocMsgID", ""));
            result.setCreated(SoapHelper.getDateProperty(resultSoapObject, "SystemDateTime",
                    "dd-MMM-yyyy HH:mm:ss", systemDateTime));
            return result;
        }
        return null;
    }

}
