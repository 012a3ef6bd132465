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
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.FavouriteLink;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.FindRoomGuestResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.guestrequestservice.Guest;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetNotifyInfoResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetFavouriteLinkResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetCheckLoginResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEngineeringChecklistResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEngineeringRunnersResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetFreeRunnersResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetPendingNotificationResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

/**
 * Web Service class for eConnect
 *
 */
public class ECService extends WebServiceBase {

    private static List<Guest> guests;
    
    /**
     * Returns true when the server's ReturnCode is "0". Offline mode also returns true, and then
     * nothing is sent. Returns false for a null response, any other shape, or any other code.
     */
    public Boolean postWSLog(final Context context,final String message, int messageType) {
        if (McConstants.OFFLINE_MODE) {
            return true;
        }
        final SoapObject body = new SoapObject("http://eConnect/", "PostWSLogRequest");
        // Populate both contexts from the given Context before reading the user id and property
        // id, so they are filled in even if nothing else has populated them yet.
        SessionContext.getInstance().populate(context);
        ConfigContext.getInstance().populate(context);
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
        body.addProperty("SystemIdentity", "1");
        body.addProperty("Message", message);
        body.addProperty("MessageType", messageType);

        final SoapObject envelope = new SoapObject("http://eConnect/", "PostWSLog");
        envelope.addSoapObject(body);

        final String soapAction = "http://eConnect/" + "PostWSLog";

        SoapObject response = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "PostWSLogResponse");
        if (response != null && response.getPropertyCount() > 0) {
            if (response.getProperty(0) instanceof SoapObject) {
                response = (SoapObject) response.getProperty(0);

                // A missing ReturnCode reads as "1", so a reply without one counts as a failure.
                if (response.getPropertyCount() > 0
                        && response.getProperty(0) instanceof SoapObject
                        && "0".equals(SoapHelper.getStringProperty(
                                (SoapObject) response.getProperty(0),
                                "ReturnCode", "1"))) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Unlike the other lookups, this one has no offline branch and always calls the service.
     * favType must be non-null, because its value is read to build the request.
     */
    public GetFavouriteLinkResponse getFavouriteLink(final Context context, McEnums.FavoritesEnum favType) {
        
        GetFavouriteLinkResponse response = new GetFavouriteLinkResponse();
        List<FavouriteLink> links = new ArrayList<FavouriteLink>();
        SoapObject envelope = new SoapObject("http://eConnect/", "getFavouriteLink");
        envelope.addProperty("Type", favType.geteValue());
        String soapAction = "http://eConnect/" + "getFavouriteLink";
        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/", "getFavouriteLinkResponse");
        
        // The links sit two levels down: response, then wrapper, then list. Any other shape
        // returns a response on which setFavouriteLinks was never called.
        if(result!=null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject){
            result = (SoapObject)result.getProperty(0);
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject ){
               result = (SoapObject)result.getProperty(0);
               for(int i=0; i< result.getPropertyCount(); i ++){
                 FavouriteLink fav = new FavouriteLink();

                 // Children that are not SoapObjects are skipped, so the link count can be lower
                 // than getPropertyCount().
                 if(result.getProperty(i) instanceof SoapObject){
                   SoapObject favouriteLink = (SoapObject) result.getProperty(i);

                   String id    = SoapHelper.getStringProperty(favouriteLink,"ID","0");
                   String title = SoapHelper.getStringProperty(favouriteLink,"Title"," ");
                   int type     = SoapHelper.getIntegerProperty(favouriteLink,"Type", -1);
                   String url   = SoapHelper.getStringProperty(favouriteLink,"URL"," ");
                   
                   fav.setId(id);
                   fav.setTitle(title);
                   // A Type matching none of the three enum values leaves the link's type unset,
                   // but the link is still added. This includes the -1 used when Type is absent.
                   if (type == McEnums.FavoritesEnum.INTERNAL.geteValue()) {
                     fav.setType(McEnums.FavoritesEnum.INTERNAL);
                   }else if (type == McEnums.FavoritesEnum.EXTERNAL.geteValue()) {
                     fav.setType(McEnums.FavoritesEnum.EXTERNAL);
                   }else if (type == McEnums.FavoritesEnum.GUEST_STUFF.geteValue()) {
                     fav.setType(McEnums.FavoritesEnum.GUEST_STUFF);
                   }
                   fav.setUrl(url);
                    
                   links.add(fav);
                 }
               }
               response.setFavouriteLinks(links);
            }
        }
        
        return response;
    }

    /**
     * Dummy data for favourite link
     */
    private List<FavouriteLink> getOfflineFavorites(McEnums.FavoritesEnum favType) {
        List<FavouriteLink> links = new ArrayList<FavouriteLink>();

        FavouriteLink link1 = new FavouriteLink();
        link1.setId( "1" );
        link1.setTitle( "Staff Directory" );
        link1.setType( McEnums.FavoritesEnum.INTERNAL );
        link1.setUrl( "about:blank" );
        links.add(link1);

        FavouriteLink link2 = new FavouriteLink();
        link2.setId( "2" );
        link2.setTitle( "Staff Memo" );
        link2.setType( McEnums.FavoritesEnum.INTERNAL );
        link2.setUrl( "about:blank" );
        links.add(link2);

        FavouriteLink link3 = new FavouriteLink();
        link3.setId( "3" );
        link3.setTitle( "Staff Canteen" );
        link3.setType( McEnums.FavoritesEnum.INTERNAL );
        link3.setUrl( "about:blank" );
        links.add(link3);


        FavouriteLink link4 = new FavouriteLink();
        link4.setId( "3" );
        link4.setTitle( "Weather Information" );
        link4.setType( McEnums.FavoritesEnum.EXTERNAL );
        link4.setUrl( "about:blank" );
        links.add(link4);

        FavouriteLink link5 = new FavouriteLink();
        link5.setId( "4" );
        link5.setTitle( "Airline Directory" );
        link5.setType( McEnums.FavoritesEnum.EXTERNAL );
        link5.setUrl( "about:blank" );
        links.add(link5);

        FavouriteLink link6 = new FavouriteLink();
        link6.setId( "5" );
        link6.setTitle( "Useful Contact" );
        link6.setType( McEnums.FavoritesEnum.EXTERNAL );
        link6.setUrl( "about:blank" );
        links.add(link6);






        FavouriteLink link7 = new FavouriteLink();
        link7.setId( "6" );
        link7.setTitle( "Travel Agent" );
        link7.setType( McEnums.FavoritesEnum.GUEST_STUFF );
        link7.setUrl( "about:blank" );
        links.add(link7);

        FavouriteLink link8 = new FavouriteLink();
        link8.setId( "7" );
        link8.setTitle( "Restaurant Directory" );
        link8.setType( McEnums.FavoritesEnum.GUEST_STUFF );
        link8.setUrl( "about:blank" );
        links.add(link8);

        FavouriteLink link9 = new FavouriteLink();
        link9.setId( "8" );
        link9.setTitle( "Flight Information" );
        link9.setType( McEnums.FavoritesEnum.GUEST_STUFF );
        link9.setUrl( "about:blank" );
        links.add(link9);

        List<FavouriteLink> results = new ArrayList<FavouriteLink>();

        for (FavouriteLink fav : links) {
            if (favType.equals(fav.getType())) {
                results.add(fav);
            }
        }



        return results;

    }
    
    /**
     * Always reports two entries, messages first and jobs second. Offline, they are counted
     * locally. Online, the result is null when the reply has no nested result object.
     */
    public GetNotifyInfoResponse getBadge(Context context,long loginAccount,int includeEngineering) {

        if(McConstants.OFFLINE_MODE){
            // The offline job badge is the size of the offline job list for argument 1. The
            // message badge counts only unacknowledged offline messages.
            int jobCount = getOfflineJobModels(1).size();
            int messageCount = 0;
            for (MessageModel msg : getOfflineMyMessages(false)) {
                if (!msg.isAcknowledged()) {
                    messageCount += 1;
                }
            }


            List<GetNotifyInfoResponse.Notify> ntfList = new ArrayList<GetNotifyInfoResponse.Notify>();
            GetNotifyInfoResponse mentity = new GetNotifyInfoResponse();
            GetNotifyInfoResponse.Notify ntf_msg = mentity.new Notify();
            GetNotifyInfoResponse.Notify ntf_job = mentity.new Notify();
            ntf_msg.setCount(messageCount);
            ntf_msg.setType("MSG_COUNT");
            ntfList.add(ntf_msg);

            ntf_job.setCount(jobCount);
            ntf_job.setType("JOB_COUNT");
            ntfList.add(ntf_job);

            mentity.setNotifyList(ntfList);
            return mentity;
        }
        SoapObject envelope = new SoapObject("http://eConnect/", "GetBadge");
        // The flag is sent as the int given by the caller, not as a boolean.
        envelope.addProperty("UserID", loginAccount);
        envelope.addProperty("bIncludeEngineeringJobs", includeEngineering);

        // Getting system date
        String searchDate = DateTimeHelper.getStrDateByTimeZone(new Date(), "yyyy-MM-dd");
        envelope.addProperty("SearchDate",searchDate);

        String soapAction = "http://eConnect/" + "GetBadge";
        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/", "GetBadgeResponse");
        GetNotifyInfoResponse mentity = null;
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
            if (result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
                result = (SoapObject) result.getProperty(0);


                List<GetNotifyInfoResponse.Notify> ntfList = new ArrayList<GetNotifyInfoResponse.Notify>();
                mentity = new GetNotifyInfoResponse();

                GetNotifyInfoResponse.Notify ntf_msg = mentity.new Notify();
                GetNotifyInfoResponse.Notify ntf_job = mentity.new Notify();

                // Both Notify entries are added even when their property is absent. A missing
                // count leaves that entry's count and type unset rather than dropping it.
                if (result.hasProperty("AdhocMessage")) {
                    // Integer.valueOf throws NumberFormatException if the server sends a
                    // non-numeric count.
                    ntf_msg.setCount(Integer.valueOf(result.getPropertyAsString("AdhocMessage")));
                    ntf_msg.setType("MSG_COUNT");
                }
                ntfList.add(ntf_msg);
                if (result.hasProperty("MyJobs")) {
                    ntf_job.setCount(Integer.valueOf(result.getPropertyAsString("MyJobs")));
                    ntf_job.setType("JOB_COUNT");

                }
                ntfList.add(ntf_job);
                mentity.setNotifyList(ntfList);

            }
        }

        return mentity;
    }
    
    /**
     * Offline, the guests come from the fixed list filtered by room number. Online, the result is
     * null only when the call itself returns null. A reply without RoomsListing yields an empty
     * guest list.
     */
    public FindRoomGuestResponse getRoomList(Context context,long FCSUserID, String RoomNo, String keyword) {
        FindRoomGuestResponse mentity = new FindRoomGuestResponse();
        
        if (McConstants.OFFLINE_MODE) {
            mentity.setGuests( getOfflineGuests(RoomNo));
            return mentity;
         }
        
        SoapObject body = new SoapObject("http://eConnect/", "GetRoomsListingRequest");
        body.addProperty("UserID", FCSUserID);
        body.addProperty("RoomNo", RoomNo);

        SoapObject envelope = new SoapObject("http://eConnect/", "GetRoomsListing");
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetRoomsListing";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction, "http://eConnect/", "GetRoomsListingResponse");
        
        if (result != null) {
            List<Guest> rListGuests = new ArrayList<Guest>();
            // rListing may be null, so the loop condition checks it before reading the property
            // count.
            SoapObject rListing = SoapHelper.getInnerSoapObject(result, 0, "RoomsListing");
            for (int i = 0; rListing != null && i < rListing.getPropertyCount(); i++) {
                if(rListing.getProperty(i) instanceof SoapObject){
                    SoapObject rInfo = (SoapObject) rListing.getProperty(i);
                    
                    Guest rGuest = new Guest();
                    rGuest.setGuestName(SoapHelper.getStringProperty(rInfo, "GuestName1",""));
                    rGuest.setRoomNum(SoapHelper.getStringProperty(rInfo, "RoomNo",""));
                    // The server's VIPCode is stored as the VIP message, while the VIP flag below
                    // is always false for listed guests.
                    rGuest.setVipMsg(SoapHelper.getStringProperty(rInfo, "VIPCode",""));
                    // Arrival and departure are parsed as yyyyMMdd, for example "20240131". They
                    // default to null when absent.
                    rGuest.setCheckinDate(SoapHelper.getDateProperty(rInfo, "Arrival", "yyyyMMdd", null));
                    rGuest.setCheckoutDate(SoapHelper.getDateProperty(rInfo, "Departure", "yyyyMMdd", null));
                    rGuest.setVip(false);
                    rListGuests.add(rGuest);
                }
            }
            mentity.setGuests(rListGuests);
        } else {
            return null;
        }
        
        
        return mentity;
    }

    /**
     * Dummy guest  data
     */
    private List<Guest> getOfflineGuests(String roomNumber){
        if (guests == null || guests.size() == 0) {
            guests = new ArrayList<Guest>();

            Guest guest1 = new Guest();
            guest1.setGuestName("Mr. Tom");
            guest1.setRoomNum("1001");
            guest1.setVipMsg( "V1");
            guest1.setVip(false);
            guests.add(guest1);

            Guest guest2 = new Guest();
            guest2.setGuestName("Mr. King");
            guest2.setRoomNum("1002");
            guest2.setVipMsg( "V1");
            guest2.setVip(false);
            guests.add(guest2);

            Guest guest3 = new Guest();
            guest3.setGuestName("Mr. Jack");
            guest3.setRoomNum("1003");
            guest3.setVipMsg("V1");
            guest3.setVip(false);
            guests.add(guest3);


        }
        List<Guest> filteredGuests = new ArrayList<Guest>();

        for (Guest guest : guests) {
            // Matching is by substring, so "100" matches all three rooms. A null roomNumber throws
            // from contains().
            if (guest.getRoomNum().contains(roomNumber)) {
                filteredGuests.add(guest);
            }
        }

        return filteredGuests;
    }
    
    /**
     * Returns null unless the inner result has a nested SoapObject and both ResponseStatus and
     * NotificationsListing are present. Parsing beyond that is left to the response constructor.
     */
    public GetPendingNotificationResponse getPendingNotification(Context context){
        GetPendingNotificationResponse mentity = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetPendingNotifications");
        SoapObject body = new SoapObject("http://eConnect/", "GetPendingNotificationsRequest");
        // There is no offline branch here, and the user id is taken from the session without
        // populating it first.
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetPendingNotifications";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetPendingNotificationsResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("NotificationsListing") ){  
                
                mentity = new GetPendingNotificationResponse(result);
                
            }
        }
        
        return mentity;
    }
    
    /**
     * Same pattern as the pending-notification call: null unless ResponseStatus and
     * EngineeringChecklistDetailsListing are both present.
     */
    public GetEngineeringChecklistResponse GetEngineeringChecklist(Context context,String jobId){
        
        GetEngineeringChecklistResponse mentity = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetEngineeringChecklist");
        SoapObject body = new SoapObject("http://eConnect/", "GetEngineeringChecklistRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("JobID", jobId);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetEngineeringChecklist";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetEngineeringChecklistResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("EngineeringChecklistDetailsListing") ){  
                
                mentity = new GetEngineeringChecklistResponse(result);
                
            }
        }
        
        return mentity;
    }
    
    /**
     * Returns null unless ResponseStatus and EngineeringRunnersDetailsListing are both present in
     * the inner result.
     */
    public GetEngineeringRunnersResponse GetEngineeringRunners(Context context,String engDeptId,String jobId){
        
        GetEngineeringRunnersResponse mentity = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetEngineeringRunners");
        SoapObject body = new SoapObject("http://eConnect/", "GetEngineeringRunnersRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("EngineeringDepartmentID", engDeptId);
        body.addProperty("JobID", jobId);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetEngineeringRunners";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetEngineeringRunnersResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("EngineeringRunnersDetailsListing")){  
                
                mentity = new GetEngineeringRunnersResponse(result);
                
            }
        }
        
        return mentity;
    }
    
    /**
     * Returns null unless ResponseStatus and FreeRunnersDetailsListing are both present in the
     * inner result.
     */
    public GetFreeRunnersResponse getFreeRunners(Context context,String seriviceItemCode,String location){
        
    	GetFreeRunnersResponse mentity = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetFreeRunners");
        SoapObject body = new SoapObject("http://eConnect/", "GetFreeRunnersRequest");
        body.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
        body.addProperty("ServiceItemCode", seriviceItemCode);
        body.addProperty("LocationCode", location);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetFreeRunners";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetFreeRunnersResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") && result.hasProperty("FreeRunnersDetailsListing")){  
                
                mentity = new GetFreeRunnersResponse(result);
                
            }
        }
        
        return mentity;
    }
    
    /**
     * Checks the login by user name rather than user id, and sends no device details. The result
     * is null unless the inner result carries ResponseStatus.
     */
    public GetCheckLoginResponse getCheckLogin(Context context,String loginID){
        
        GetCheckLoginResponse mentity = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetStillLoggedInByUserName");
        SoapObject body = new SoapObject("http://eConnect/", "GetStillLoggedInByUserNameRequest");
        body.addProperty("UserName", loginID);
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetStillLoggedInByUserName";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetStillLoggedInByUserNameResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus")){  
                
                mentity = new GetCheckLoginResponse(result);
                
            }
        }
        
        return mentity;
    }
    
/**
 * Checks the login by user id together with this device's identifier and type. The result is null
 * unless the inner result carries ResponseStatus.
 */
public GetCheckLoginResponse getCheckLogin(Context context){
        
        GetCheckLoginResponse mentity = null;
        SoapObject envelope = new SoapObject("http://eConnect/", "GetStillLoggedIn");
        SoapObject body = new SoapObject("http://eConnect/", "GetStillLoggedInRequest");
        // The id is turned into a string first, so the "-1" check below compares text and the
        // stored id can be sent as is.
        String fcsUserId = String.valueOf(SessionContext.getInstance().getFcsUserId());
        // no user in the session: fall back to the stored user id
        if (fcsUserId.equalsIgnoreCase("-1")) {
            fcsUserId = PrefsUtil.getUserId(context);
        }
        body.addProperty("UserID", fcsUserId);
        body.addProperty("DeviceIdentifier", McUtils.getDeviceId(context));
        // The device type is sent as a fixed value on every call.
        body.addProperty("DeviceType", "2");
        envelope.addSoapObject(body);

        String soapAction = "http://eConnect/" + "GetStillLoggedIn";

        SoapObject result = callWebService(envelope, ConfigContext.getInstance().getServiceUrl(), null, soapAction,
                "http://eConnect/", "GetStillLoggedInResponse");
        
        if (result != null && result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
            result = (SoapObject) result.getProperty(0);
        
            if(result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject
                    && result.hasProperty("ResponseStatus") ){  
                
                mentity = new GetCheckLoginResponse(result);
                
            }
        }
        
        return mentity;
    }
    
    
}
