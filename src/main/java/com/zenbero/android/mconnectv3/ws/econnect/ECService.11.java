package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import android.util.Log;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetAppUpdateResponse;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ECService extends WebServiceBase {
    private static final String TAG = ECService.class.getSimpleName();

    /**
     * Returns "" on success and the server's ErrorMsg when ReturnCode is not "0". It returns an
     * exception message if JSON building fails, and "null error" for any other outcome. That
     * includes an empty RoomStatusListing.
     */
    public String getRoomStatus(Context context) {

        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(context);
        SoapObject soapObject = new SoapObject("http://eConnect/", "GetRoomStatus");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/", "GetRoomStatusRequest");

        // HTID is sent as a string here, unlike some later requests that pass the numeric property
        // ID.
        requestSoapObject.addProperty("HTID", configContext.getPropertyId() + "");
        requestSoapObject.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetRoomStatus", "http://eConnect/", "GetRoomStatusResponse", true);

        // The reply must hold a nested object carrying both ResponseStatus and RoomStatusListing
        // before anything is read.
        if (respond != null && respond.getPropertyCount() > 0 && respond.getProperty(0) instanceof SoapObject) {
            SoapObject xml = (SoapObject) respond.getProperty(0);

            if (xml.getPropertyCount() > 0 && xml.getProperty(0) instanceof SoapObject
                    && xml.hasProperty("ResponseStatus") && xml.hasProperty("RoomStatusListing")) {

                SoapObject statusSoapObject = (SoapObject) xml.getProperty("ResponseStatus");

                String errorCode = SoapHelper.getStringProperty(statusSoapObject, "ReturnCode", "");
                String errorMsg = SoapHelper.getStringProperty(statusSoapObject, "ErrorMsg", "");

                // The ReturnCode defaults to "", so a missing code is treated as an error and the
                // message is returned.
                if (!errorCode.equalsIgnoreCase("0")) {
                    return errorMsg;
                }

                SoapObject planningOptionListingSoapObject = (SoapObject) xml
                        .getProperty("RoomStatusListing");
                try {
                    if (planningOptionListingSoapObject.getPropertyCount() > 0) {

                        JSONArray array = new JSONArray();
                        for (int i = 0; i < planningOptionListingSoapObject.getPropertyCount(); i++) {
                            SoapObject item = (SoapObject) planningOptionListingSoapObject
                                    .getProperty(i);

                            JSONObject option = new JSONObject();
                            option.put("Code", SoapHelper.getStringProperty(item, "Code", ""));
                            option.put("Name", SoapHelper.getStringProperty(item, "Name", ""));

                            array.put(option);
                        }
                        // The room statuses are stored as a JSON array of {Code, Name} objects.
                        // For example, [{"Code":"VC","Name":"Vacant Clean"}].
                        PrefsUtil.setRoomStatus(context,array);
                        return "";
                    }
                } catch (JSONException e) {
                    return e.getMessage();
                }

            }
        }

        return "null error";
    }

    /**
     * this method will always guaranteed 1 ConfigContext object, never returns null
     */
    public ConfigContext getPanicButtonConfig(Context context) {

        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(context);

        // Without a valid property ID, both panic button entry points are switched off and saved,
        // so the UI hides them instead of calling the service.
        if (configContext.getPropertyId() < 1) {

            configContext.setEnableOnMainPage(false);
            configContext.setEnableOnLoginPage(false);
            configContext.persist(context);

            return configContext;
        }

        // The request carries only HTID, with no user ID.
        SoapObject soapObject = new SoapObject("http://eConnect/", "GetPanicButtonConfig");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "GetPanicButtonConfigRequest");

        requestSoapObject.addProperty("HTID", configContext.getPropertyId() + "");
        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetPanicButtonConfig", "http://eConnect/",
                "GetPanicButtonConfigResponse", true);

        // With no reply, the singleton keeps whatever populate loaded, and nothing is persisted.
        if (respond != null) {

            SoapObject infoSoapObject = SoapHelper.getInnerSoapObject(respond, 0);

            int enableOnLoginPage = SoapHelper.getIntegerProperty(infoSoapObject,
                    "EnableOnLoginPage", 0);
            int enableOnMainPage = SoapHelper.getIntegerProperty(infoSoapObject, "EnableOnMainPage",
                    0);
            int enablePanicCall = SoapHelper.getIntegerProperty(infoSoapObject, "EnablePanicCall", 0);
            int enablePanicJob = SoapHelper
                    .getIntegerProperty(infoSoapObject, "EnablePanicJob", 0);
            // EnableAutoAlert defaults to 1, so auto alert stays on when the field is absent.
            // Every other flag defaults to 0, which means off.
            int enableAutoAlert = SoapHelper.getIntegerProperty(infoSoapObject, "EnableAutoAlert", 1);
            int enableSiren = SoapHelper.getIntegerProperty(infoSoapObject,
                    "EnablePanicButtonSiren", 0);
            String panicCallNumber = SoapHelper.getStringProperty(infoSoapObject,
                    "PanicCallContactNumber", "");

            // Any positive integer counts as enabled.
            configContext.setEnableOnLoginPage((enableOnLoginPage > 0));
            configContext.setEnableOnMainPage((enableOnMainPage > 0));
            configContext.setEnablePanicJob(enablePanicJob > 0);
            configContext.setEnablePanicCall((enablePanicCall > 0));
            configContext.setPanicCallContactNumber(panicCallNumber);
            configContext.setAutoAlert((enableAutoAlert > 0));
            configContext.setEnablePanicButtonSiren((enableSiren > 0));
            configContext.persist(context);
        }

        return configContext;
    }

    /**
     * to post panic button alert
     */
    public boolean postPanicButtonAlert(Context context, String requestorNumber, String secretPanicKey,
                                        String requestorLocation) {

        ConfigContext configContext = ConfigContext.getInstance();
        configContext.populate(context);

        // Without a valid property ID, no alert is sent and the call reports failure.
        if (configContext.getPropertyId() < 1) {
            return false;
        }

        SoapObject soapObject = new SoapObject("http://eConnect/", "PostPanicButtonAlert");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "PostPanicButtonAlertRequest");

        requestSoapObject.addProperty("HTID", configContext.getPropertyId() + "");
        requestSoapObject.addProperty("RequestorNumber", requestorNumber);
        requestSoapObject.addProperty("RequestorID", SessionContext.getInstance().getFcsUserId()); // UserID
        requestSoapObject.addProperty("RequestorLocation", requestorLocation);
        requestSoapObject.addProperty("SecretPanicKey", secretPanicKey);

        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/PostPanicButtonAlert", "http://eConnect/",
                "PostPanicButtonAlertResponse", true);

        if (respond != null) {
            SoapObject statusSoapObject = SoapHelper.getInnerSoapObject(respond, 0, "ResponseStatus");
            // ReturnCode defaults to 1, so a missing status counts as a failed alert.
            int errorCode = SoapHelper.getIntegerProperty(statusSoapObject, "ReturnCode", 1);

            return (errorCode == 0);
        }

        return false;
    }

    /**
     * this method will guaranteed that a MediaLibraryConfig instance will be returned, never returns null
     */
    public MediaLibraryConfig getMediaLibraryConfig(Context context) {

        MediaLibraryConfig config = new MediaLibraryConfig();

        // This reads the singleton as it stands, without calling populate, so the property ID must
        // already be loaded. When it is not, a default config with nothing set is returned.
        if (ConfigContext.getInstance().getPropertyId() < 1) {
            Log.w(TAG, "property ID is not set");
            return config;
        }

        SoapObject soapObject = new SoapObject("http://eConnect/", "GetMediaLibraryConfig");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "GetMediaLibraryConfigRequest");

        requestSoapObject.addProperty("HTID", ConfigContext.getInstance().getPropertyId()
                + "");
        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetMediaLibraryConfig", "http://eConnect/",
                "GetMediaLibraryConfigResponse", true);

        // With no reply, the tag lists are never set and the config keeps its defaults.
        if (respond != null) {

            SoapObject infoSoapObject = SoapHelper.getInnerSoapObject(respond, 0);

            int enableImage = SoapHelper.getIntegerProperty(infoSoapObject, "EnableCaptureImage", 0);
            int enableVoice = SoapHelper.getIntegerProperty(infoSoapObject, "EnableVoiceMessage", 0);

            config.setEnableCaptureImage((enableImage > 0));
            config.setEnableVoiceImage((enableVoice > 0));

            SoapObject tagListingSoapObject = SoapHelper.getInnerSoapObject(infoSoapObject, "TagListing");

            ArrayList<MediaLibraryConfig.Tag> imageList = new ArrayList<MediaLibraryConfig.Tag>();
            ArrayList<MediaLibraryConfig.Tag> voiceList = new ArrayList<MediaLibraryConfig.Tag>();
            // A missing TagListing still produces empty image and voice lists rather than leaving
            // them unset.
            if (tagListingSoapObject != null) {
                for (int i = 0; i < tagListingSoapObject.getPropertyCount(); i++) {

                    if (tagListingSoapObject.getProperty(i) instanceof SoapObject) {

                        SoapObject tagSoapObject = (SoapObject) tagListingSoapObject
                                .getProperty(i);

                        String desc = SoapHelper.getStringProperty(tagSoapObject, "Description", "");
                        long id = SoapHelper.getLongProperty(tagSoapObject, "ID", -1L);
                        String type = SoapHelper.getStringProperty(tagSoapObject, "Type", "");

                        // type: 1 image, 2 voice
                        if (id > 0 && "1".equals(type)) {
                            MediaLibraryConfig.Tag tag = new MediaLibraryConfig.Tag();
                            tag.setDescription(desc);
                            tag.setId(id);

                            imageList.add(tag);
                        }

                        if (id > 0 && "2".equals(type)) {
                            MediaLibraryConfig.Tag tag = new MediaLibraryConfig.Tag();
                            tag.setDescription(desc);
                            tag.setId(id);

                            voiceList.add(tag);
                        }
                    }
                }
            }

            config.setImageTagList(imageList);
            config.setVoiceTagList(voiceList);
        }

        return config;
    }

    public boolean postMediaLibraryContent(Context context, MediaLibraryConfig.Tag selectedTag, File captured,
                                           int jobType, int contentType, String jobId) {
        // In offline mode nothing is sent and the call reports success.
        if (McConstants.OFFLINE_MODE) {
            return true;
        }

        // A missing or zero-length file counts as success, so callers treat "nothing to upload"
        // the same as a finished upload.
        if (captured == null || !captured.exists() || captured.length() <= 0) {
            return true;
        }

        SoapObject contentInfo = new SoapObject("http://eConnect/", "PostMediaLibraryContentRequest");

        contentInfo.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
        // Without a selected tag, TagID is sent as the string "-1" rather than a number.
        contentInfo.addProperty("TagID", selectedTag == null ? "-1" : selectedTag.getId());
        contentInfo.addProperty("JobType", jobType);
        contentInfo.addProperty("JobID", jobId);
        contentInfo.addProperty("ContentType", contentType);
        contentInfo.addProperty("ContentExtension", McUtils.getExtension(captured));
        contentInfo.addProperty("Content", McUtils.encodeFileToBase64(captured));

        SoapObject soapObject = new SoapObject("http://eConnect/", "PostMediaLibraryContent");
        soapObject.addSoapObject(contentInfo);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/PostMediaLibraryContent", "http://eConnect/",
                "PostMediaLibraryContentResponse", true);

        if (respond != null) {
            SoapObject infoSoapObject = SoapHelper.getInnerSoapObject(respond, 0, 0);
            // ReturnCode defaults to "1", so a reply without a status is reported as failure.
            String res = SoapHelper.getStringProperty(infoSoapObject, "ReturnCode", "1");
            return "0".equalsIgnoreCase(res);
        }
        return false;
    }

    public GetESignatureRespond getSignatureContent(Context context, String objectId, int isPMJob) {
        // Offline mode returns null. Online calls return a result whose fields stay null unless
        // ReturnCode is "0" and the content decodes to a file.
        if (McConstants.OFFLINE_MODE) {
            return null;
        } else {
            SoapObject soapObject = new SoapObject("http://eConnect/", "GeteSignature");

            SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                    "GeteSignatureRequest");

            requestSoapObject.addProperty("JobID", objectId);
            requestSoapObject.addProperty("HotelID", ConfigContext.getInstance().getPropertyId());
            requestSoapObject.addProperty("IsPMJob", isPMJob);

            soapObject.addSoapObject(requestSoapObject);

            GetESignatureRespond result = new GetESignatureRespond();
            SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                    "http://eConnect/GeteSignature", "http://eConnect/",
                    "GeteSignatureResponse", true);

            if (respond != null) {

                // The status sits at respond[0][0], while the signature fields are read from
                // respond[0] itself.
                SoapObject response = SoapHelper.getInnerSoapObject(respond, 0, 0);
                String returnCode = SoapHelper.getStringProperty(response, "ReturnCode", "1");
                if ("0".equalsIgnoreCase(returnCode)) {
                    SoapObject contentSoapObject = SoapHelper.getInnerSoapObject(respond, 0);
                    String eSignatureName = SoapHelper.getStringProperty(contentSoapObject, "eSignatureBy", "");
                    String content = SoapHelper.getStringProperty(contentSoapObject, "Content", "");
                    String extension = SoapHelper.getStringProperty(contentSoapObject, "ContentExtension", "");
                    File f = McUtils.decodeToFile(context, content, extension);
                    if (f != null) {
                        result.eSignatureImage = f;
                        result.eSignatureName = eSignatureName;
                    }
                }

            }

            return result;
        }
    }

    public MediaWrapper getMediaLibraryContent(Context context, String jobId, int jobType) {

        // Offline mode returns null. Online calls always return a wrapper, possibly with empty
        // lists.
        if (McConstants.OFFLINE_MODE) {
            return null;
        } else {
            SoapObject soapObject = new SoapObject("http://eConnect/", "GetMediaLibraryContent");

            SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                    "GetMediaLibraryContentRequest");

            // A single job is wrapped in a JobRequestListing so it uses the same list shape the
            // service expects for several jobs.
            SoapObject jobReqSO = new SoapObject("http://eConnect/", "JobRequestDetails");
            jobReqSO.addProperty("ID", jobId);
            jobReqSO.addProperty("Type", jobType);

            SoapObject jrl = new SoapObject("http://eConnect/", "JobRequestListing");
            jrl.addSoapObject(jobReqSO);

            requestSoapObject.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
            requestSoapObject.addProperty("UserID", SessionContext.getInstance()
                    .getFcsUserId());
            requestSoapObject.addSoapObject(jrl);

            soapObject.addSoapObject(requestSoapObject);

            MediaWrapper result = new MediaWrapper();

            SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                    "http://eConnect/GetMediaLibraryContent", "http://eConnect/",
                    "GetMediaLibraryContentResponse", true);

            if (respond != null) {

                // The status is read one level deeper (respond[0][0]) than the media listing
                // (respond[0] -> MediaListing).
                SoapObject response = SoapHelper.getInnerSoapObject(respond, 0, 0);
                String returnCode = SoapHelper.getStringProperty(response, "ReturnCode", "1");
                if ("0".equalsIgnoreCase(returnCode)) {
                    SoapObject contentSoapObject = SoapHelper.getInnerSoapObject(respond, 0,
                            "MediaListing");
                    if (contentSoapObject != null && contentSoapObject.getPropertyCount() > 0) {
                        for (int i = 0; i < contentSoapObject.getPropertyCount(); i++) {
                            if (contentSoapObject.getProperty(i) instanceof SoapObject) {
                                SoapObject mediaSoapObject = (SoapObject) contentSoapObject
                                        .getProperty(i);

                                // A missing ContentType defaults to "3", which is handled as an
                                // image just like "1". Any other value is ignored.
                                String content = SoapHelper.getStringProperty(mediaSoapObject,
                                        "ContentType", "3");

                                if ("1".equals(content) || "3".equals(content)) {

                                    // The extension falls back to "jpg" for images and "mp3" for
                                    // voice when the server sends none.
                                    String ext = SoapHelper.getStringProperty(mediaSoapObject,
                                            "ContentExtension", "jpg");

                                    File f = McUtils.decodeToFile(context, SoapHelper.getStringProperty(mediaSoapObject,
                                            "Content",
                                            null), ext);
                                    // Items whose content cannot be decoded to a file are skipped
                                    // without failing the whole result.
                                    if (f != null) {
                                        // image and voice keep only the last file decoded of each
                                        // kind. The lists keep all of them.
                                        result.image = f;
                                        result.imageList.add(f);
                                    }
                                } else if ("2".equals(content)) {

                                    String ext = SoapHelper.getStringProperty(mediaSoapObject,
                                            "ContentExtension", "mp3");

                                    File f = McUtils.decodeToFile(context, SoapHelper.getStringProperty(mediaSoapObject,
                                            "Content",
                                            null), ext);
                                    if (f != null) {
                                        result.voice = f;
                                        result.voiceList.add(f);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }
    }

    private List<ServiceItemViewModel> queryServiceItem(RuntimeExceptionDao<ServiceItemViewModel, Long> serviceItemDao, int serviceCodeCode, final int displayLimit, String filterTxt, String openStatus) {

        try {
            // With neither a filter text nor a status, every row is returned.
            if (McUtils.isNullOrEmpty(filterTxt) && McUtils.isNullOrEmpty(openStatus)) {
                List<ServiceItemViewModel> r = serviceItemDao.queryForAll();
                return r;
            }
            Where<ServiceItemViewModel, Long> where = serviceItemDao.queryBuilder().where();

            // The text filter matches either name or code as a substring. For example, "ab"
            // matches "Tab" and "ABC", subject to the database's LIKE case rules.
            if (!McUtils.isNullOrEmpty(filterTxt)) {
                where.like("name", "%" + filterTxt + "%");
                where.or();
                where.like("code", "%" + filterTxt + "%");
            }

            // The status filter is joined with AND only when a text filter was added before it.
            // Otherwise it stands alone.
            if (!McUtils.isNullOrEmpty(openStatus)) {
                if (!McUtils.isNullOrEmpty(filterTxt)) {
                    where.and();
                }
                where.eq("serviceCodeCode", openStatus);
            }

            List<ServiceItemViewModel> r = where.query();

            return r;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<ServiceItemViewModel>();
    }

    private List<ServiceItemViewModel> queryServiceItem(String filterTxt, String openStatus, RuntimeExceptionDao<ServiceItemViewModel, Long> serviceItemDao) {
        try {
            if (McUtils.isNullOrEmpty(filterTxt) && McUtils.isNullOrEmpty(openStatus)) {
                // With neither a filter text nor a status, only the first 10 rows are returned
                // (offset 0, limit 10), not the whole table.
                List<ServiceItemViewModel> r = serviceItemDao.queryBuilder().offset(Long.parseLong("0")).limit(Long.parseLong("10")).query();
                return r;
            }
            Where<ServiceItemViewModel, Long> where = serviceItemDao.queryBuilder().where();

            // The filter building matches the other overload: name-or-code substring, then AND on
            // serviceCodeCode when both are given.
            if (!McUtils.isNullOrEmpty(filterTxt)) {
                where.like("name", "%" + filterTxt + "%");
                where.or();
                where.like("code", "%" + filterTxt + "%");
            }

            if (!McUtils.isNullOrEmpty(openStatus)) {
                if (!McUtils.isNullOrEmpty(filterTxt)) {
                    where.and();
                }
                where.eq("serviceCodeCode", openStatus);
            }

            List<ServiceItemViewModel> r = where.query();

            return r;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<ServiceItemViewModel>();
    }

    private List<ServiceItemViewModel> prQueryServiceItem(List<ServiceItemViewModel> l, String filterTxt, String openStatus) {
        return l;
    }

    /**
     * Returns null unless the reply holds a nested object with ResponseStatus. Parsing of that
     * object is left to GetAppUpdateResponse.
     */
    public GetAppUpdateResponse getAppUpdate(Context context) {

        SoapObject soapObject = new SoapObject("http://eConnect/", "GetAppUpdate");
        SoapObject requestSoapObject = new SoapObject("http://eConnect/",
                "GetAppUpdateRequest");

        requestSoapObject.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        requestSoapObject.addProperty("DeviceType", "1");
        requestSoapObject.addProperty("AppVersion", "4.1.57");

        soapObject.addSoapObject(requestSoapObject);

        SoapObject respond = callWebService(soapObject, ConfigContext.getInstance().getServiceUrl(), null,
                "http://eConnect/GetAppUpdate", "http://eConnect/",
                "GetAppUpdateResponse");

        if (respond != null && respond.getPropertyCount() > 0
                && respond.getProperty(0) instanceof SoapObject) {
            SoapObject xml = (SoapObject) respond.getProperty(0);

            if (xml.getPropertyCount() > 0 && xml.getProperty(0) instanceof SoapObject
                    && xml.hasProperty("ResponseStatus")) {

                GetAppUpdateResponse result = new GetAppUpdateResponse(xml);

                return result;
            }
        }

        return null;
    }

    /**
     * Both fields stay null when no signature was found or it could not be decoded.
     */
    public static class GetESignatureRespond {
        public File eSignatureImage;
        public String eSignatureName;
    }

    /**
     * image and voice hold the last decoded file of each kind. imageList and voiceList hold every
     * decoded file in reply order.
     */
    public static class MediaWrapper {
        public File image;
        public File voice;

        public ArrayList<File> imageList = new ArrayList<>();
        public ArrayList<File> voiceList = new ArrayList<>();

        /**
         * The array is sized to the whole list but null entries are skipped, so unused slots stay
         * null at the end. For example, a list of [a, null, b] gives [pathA, pathB, null].
         */
        public String[] getImages() {
            try {
                String[] res = new String[imageList.size()];

                int idx = 0;
                for (File f : imageList) {
                    if (f != null) {
                        res[idx] = f.getAbsolutePath();
                        idx++;
                    }
                }

                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Same layout as getImages: the length equals voiceList.size(), and any null files leave
         * trailing null slots.
         */
        public String[] getVoices() {
            try {
                String[] res = new String[voiceList.size()];

                int idx = 0;
                for (File f : voiceList) {
                    if (f != null) {
                        res[idx] = f.getAbsolutePath();
                        idx++;
                    }
                }

                return res;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }
}
