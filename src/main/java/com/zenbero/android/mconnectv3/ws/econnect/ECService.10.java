package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.DatabaseHelper;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.XMLParser;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;
import com.zenbero.android.mconnectv3.manager.model.LanguageDetail;
import com.zenbero.android.mconnectv3.manager.model.LanguageResource;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.manager.model.MinibarItem;
import com.zenbero.android.mconnectv3.manager.model.ServiceCodeModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetMinbarItemsResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ECService extends WebServiceBase {

	/**
	 * This field is overwritten on every searchServiceItem call. It holds either the caller's list
	 * or the offline list.
	 */
	private List<ServiceItemViewModel> vListItems = null;

	public List<LanguageDetail> getLanguageList(Context ctx)
	{
		List <LanguageDetail> langList = new ArrayList<LanguageDetail>();
		if (McConstants.OFFLINE_MODE) {
			return langList;
		}

		final String methodName = "GetOnlineTranslationLanguageListing";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", "GetOnlineTranslationLanguageListingRequest");
		requestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMsg.addProperty("HTID", ConfigContext.getInstance().getPropertyId());
		request.addSoapObject(requestMsg);
		// preparing the database for language list saving
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
		RuntimeExceptionDao<LanguageDetail, String> dao = dbHelper.getLanguageModelDao();

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
		if(resp != null && resp.getPropertyCount() > 0) {
			if (resp.getProperty(0) instanceof SoapObject) {
				SoapObject rootSoapObject = (SoapObject) resp.getProperty(0);
				// The first child must itself be a SoapObject, and both ResponseStatus and
				// LanguageListing must exist, before the listing is trusted. Otherwise the cached
				// rows are used.
				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus") && rootSoapObject.hasProperty("LanguageListing")) {
					SoapObject listingSoapObject  = (SoapObject) rootSoapObject.getProperty("LanguageListing");
					if (listingSoapObject.getPropertyCount() > 0) {
						for (int i = 0; i < listingSoapObject.getPropertyCount(); i++) {
							SoapObject soapObj = (SoapObject) listingSoapObject.getProperty(i);
							LanguageDetail model = new LanguageDetail(soapObj);
							langList.add(model);
						}
					}
					// The cache is cleared only when at least one language was parsed, so an empty
					// listing keeps the stored rows. The caller still receives the empty list, not
					// the cache.
					if (langList.size() > 0) {
						// saving the languageList to db
						dbHelper.clear(LanguageDetail.class);
						for (LanguageDetail m : langList) {
							dao.create(m);
						}
					}
					return langList;
				}
			}
		}

		// returning data from database when webservice error
		return dao.queryForAll();
	}

	/**
	 * This call has no offline check. It first stores the language listing, then downloads and
	 * saves each resource file; a failed call leaves the database as it was.
	 */
	public void getLanguageResourceFiles(Context ctx) {
		final String methodName = "GetLanguageResource";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", "GetLanguageResourceRequest");
		requestMsg.addProperty("DeviceType", "1");
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
 		if (resp != null && resp.getPropertyCount() > 0) {
 			if (resp.getProperty(0) instanceof SoapObject) {
 				SoapObject rootSoapObject = (SoapObject) resp.getProperty(0);
 				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus")) {
 					// saving the string resource code/description retrieved
 					if (rootSoapObject.hasProperty("LanguageListing")) {
 						SoapObject langListing = (SoapObject) rootSoapObject.getProperty("LanguageListing");
 						List<LanguageDetail> details = new ArrayList<LanguageDetail>();
 						if (langListing.getPropertyCount() > 0) {
 							for (int i = 0; i < langListing.getPropertyCount(); i++) {
 								SoapObject soapObj = (SoapObject) langListing.getProperty(i);
 								String code = SoapHelper.getStringProperty(soapObj, "Code", "");
 								String description = SoapHelper.getStringProperty(soapObj, "Desc", "");
 								String translationCode = SoapHelper.getStringProperty(soapObj, "OnlineTranslationCode", "");
 								// mapping the language code to its locale name, default back to EN
 								String iosValue;
 								// Matching ignores case, so "chs" and "CHS" both give zh_CN. An
 								// empty Code from a missing element also ends as en_US.
 								if ("CHS".equalsIgnoreCase(code)) {
 									iosValue = "zh_CN";
 								} else if ("CHT".equalsIgnoreCase(code)) {
 									iosValue = "zh_TW";
 								} else if ("JPN".equalsIgnoreCase(code)) {
 									iosValue = "ja_JP";
 								} else if ("KOR".equalsIgnoreCase(code)) {
 									iosValue = "ko_KR";
 								} else if ("THA".equalsIgnoreCase(code)) {
 									iosValue = "th_TH";
 								} else if ("FRA".equalsIgnoreCase(code)) {
 									iosValue = "fr_FR";
 								} else if ("SPA".equalsIgnoreCase(code)) {
 									iosValue = "es_ES";
 								} else {
 									iosValue = "en_US";
 								}
 								LanguageDetail detail = new LanguageDetail();
 								detail.setCode(code);
 								detail.setDescription(description);
 								detail.setTranslationCode(translationCode);
 								detail.setIosValue(iosValue);
 								details.add(detail);
 							}
 						}
 						if (details.size() > 0) {
 							// Both this method and getLanguageList write the same LanguageDetail
 							// table, so whichever runs last decides its contents. Rows are
 							// replaced only when at least one entry was read.
 							RuntimeExceptionDao<LanguageDetail, String> dao = DatabaseHelper.getInstance(ctx).getLanguageModelDao();
 							dao.delete(dao.queryForAll());
 							for (LanguageDetail detail : details) {
 								dao.create(detail);
 							}
 						}
 					}
					// saving the string resource xml linkage to device database
 					if (rootSoapObject.hasProperty("LanguageFileListing")) {
 						SoapObject langFileList = (SoapObject) rootSoapObject.getProperty("LanguageFileListing");
 						if (langFileList.getPropertyCount() > 0) {
	 						for (int i = 0; i < langFileList.getPropertyCount(); i++) {
	 							SoapObject soapObj = (SoapObject) langFileList.getProperty(i);
	 							String code = SoapHelper.getStringProperty(soapObj, "Code", "");
	 							String fileLink = SoapHelper.getStringProperty(soapObj, "Path", "");
	 							// Each file's Code is converted through getIosCodeFromCode. A null
	 							// or blank result makes saveLanguageResourceToDB skip that file
	 							// without downloading it.
	 							DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
	 							saveLanguageResourceToDB(ctx, fileLink, dbHelper.getIosCodeFromCode(code), ConfigContext.getInstance().getPropertyId());
	 						}
 						}
 					}
 				}
 			}
 		}

	}

	/**
	 * This reads <string name="..."> elements. Results go into a HashSet, so entries that
	 * LanguageResource treats as equal are stored once.
	 */
	private Collection<LanguageResource> parseStringResourceXML(String xml, String code, long propertyId) {

		final String ITEM_KEY = "string";
		// init file parser
		XMLParser parser = new XMLParser();

        NodeList listStrings = parser.getDomElement(xml).getElementsByTagName(ITEM_KEY);

		Collection<LanguageResource> allRes = new HashSet<LanguageResource>();

		// looping through all string elements
        for (int i = 0; i < listStrings.getLength(); i++) {

            // creating the new models for each repeated string
            Element e = (Element) listStrings.item(i);
            // Every string element must carry a name attribute, because getAttributeNode returns
            // null when it is absent and this line then throws.
            String resourceName = e.getAttributeNode("name").getNodeValue();
            NodeList resources = e.getChildNodes();
            String resourceValue = "";
            if (resources.getLength() > 0) {
            	// Only the first child node is read. For <string name="a">Hi <b>x</b></string> the
            	// value is "Hi ", and when the first child is an element, DOM getNodeValue gives
            	// null. An element with no children stays "".
            	resourceValue = resources.item(0).getNodeValue();
            }

            LanguageResource item = new LanguageResource();

            item.setCode(code);
            item.setName(resourceName);
            item.setValue(resourceValue);
           	// The long property id is narrowed to int, so ids above Integer.MAX_VALUE wrap; for
           	// example, 2147483648L is stored as -2147483648.
           	item.setPropertyId((int)propertyId);
            allRes.add(item);
        }
        return allRes;
 	}


	// saving the language resource to db for further offline use
	private void saveLanguageResourceToDB(Context ctx, String fileLink, String code, long propertyId) {
		if (code == null || code.trim().isEmpty()) {
			return;
		}
		String xmlInput = (new XMLParser()).getXmlFromUrl(fileLink);
		// A failed or empty download leaves the existing rows for this code untouched.
		if (xmlInput == null || xmlInput.trim().isEmpty()) {
			return;
		}
		// parsing the xml
		Collection<LanguageResource> allRes = parseStringResourceXML(xmlInput, code, propertyId);

		// The old rows are deleted only after parsing produced at least one resource, so a file
		// with no string elements never empties the table.
		if (allRes != null && allRes.size() > 0) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
			RuntimeExceptionDao<LanguageResource, ?> dao = dbHelper.getLanguageResourceDao();

			// clearing the previous string resource data for the given input code
			List<LanguageResource> previousRes = dao.queryForEq("code", code);
			if (previousRes != null) {
				dao.delete(previousRes);
			}

			// saving the new one
			for (LanguageResource t : allRes) {
				t.setCode(code);
				t.setPropertyId((int) propertyId);
				dao.create(t);
			}
		}
	}

	/**
	 * Offline mode returns "" and a failed or malformed response returns null, so callers can tell
	 * the two apart. A present but empty Text element also gives "".
	 */
	public String getTranslatedText(Context ctx, String languageCodeFrom, String languageCodeTo, String text) {

		if (McConstants.OFFLINE_MODE) {
			return "";
		}

		final String methodName = "GetOnlineTranslatedText";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", methodName + "Request");
		requestMsg.addProperty("LanguageCodeFrom", languageCodeFrom);
		requestMsg.addProperty("LanguageCodeTo", languageCodeTo);
		requestMsg.addProperty("Text", text);
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
		if(resp != null && resp.getPropertyCount() > 0) {
			if (resp.getProperty(0) instanceof SoapObject) {
				SoapObject rootSoapObject = (SoapObject)resp.getProperty(0);
				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus") && rootSoapObject.hasProperty("Text")) {
					return SoapHelper.getStringProperty(rootSoapObject, "Text", "");
				}
			}
		}

		return null;
	}

	/**
	 * This returns "" when offline, on failure and when TaskFileLink is absent alike, so an empty
	 * result does not say which case occurred.
	 */
	public String GetEngineeringTaskFile(Context ctx, String jobId) {
		if (McConstants.OFFLINE_MODE) {
			return "";
		}

		final String methodName = "GetEngineeringTaskFile";
		SoapObject request = new SoapObject("http://eConnect/", methodName);
		SoapObject requestMsg = new SoapObject("http://eConnect/", methodName + "Request");
		requestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMsg.addProperty("JobID", jobId);
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request, ConfigContext.getInstance().getServiceUrl(), null, "http://eConnect/" + methodName, "http://eConnect/", methodName + "Response");
		if(resp != null && resp.getPropertyCount() > 0) {
			if (resp.getProperty(0) instanceof SoapObject) {
				SoapObject rootSoapObject = (SoapObject)resp.getProperty(0);
				if (rootSoapObject.getPropertyCount() > 0 && rootSoapObject.getProperty(0) instanceof SoapObject && rootSoapObject.hasProperty("ResponseStatus")) {
					if(rootSoapObject.hasProperty("TaskFileLink")){
						return SoapHelper.getStringProperty(rootSoapObject, "TaskFileLink", "");
					}
				}
			}
		}

		return "";
	}

	/**
	 * Room numbers are matched with contains, so "100" matches all three sample guests and ""
	 * matches every one. A null roomNo throws.
	 */
	private List<GuestInfo> getOfflineGuests(Context ctx, String roomNo){
		String m_strYes =  ctx.getString(R.string.yes);
		String m_strNo =  ctx.getString(R.string.no);

		List<GuestInfo> vGuests = new ArrayList<GuestInfo>();
		GuestInfo guest;
		guest = new GuestInfo(); guest.setRoomNum("1001"); guest.setGuestUsername("Mr. Tom");
		guest.setLanguage("English"); guest.setVipMsg("1");
		guest.setCheckinDate("20 Sep 2011"); guest.setCheckoutDate("25 Sep 2011");
		guest.setDnd(m_strNo); guest.setAwu(m_strNo);
		guest.setTextMsg(m_strYes); guest.setVoiceMsg(m_strYes);
		vGuests.add(guest);

		guest = new GuestInfo(); guest.setRoomNum("1002"); guest.setGuestUsername("Mr. King");
		guest.setLanguage("English"); guest.setVipMsg("1");
		guest.setCheckinDate("20 Sep 2011"); guest.setCheckoutDate("28 Sep 2011");
		guest.setDnd(m_strNo); guest.setAwu(m_strNo);
		guest.setTextMsg(m_strNo); guest.setVoiceMsg(m_strNo);
		vGuests.add(guest);

		guest = new GuestInfo(); guest.setRoomNum("1003"); guest.setGuestUsername("Mr. Jack");
		guest.setLanguage("English"); guest.setVipMsg("1");
		guest.setCheckinDate("20 Sep 2011"); guest.setCheckoutDate("28 Sep 2011");
		guest.setDnd(m_strYes); guest.setAwu(m_strNo);
		guest.setTextMsg(m_strNo); guest.setVoiceMsg(m_strNo);
		vGuests.add(guest);

		List<GuestInfo> outGuests = new ArrayList<GuestInfo>();
		for(GuestInfo guestInfo : vGuests){
			if(guestInfo.getRoomNum().contains(roomNo))
				outGuests.add(guestInfo);
		}

		return  outGuests;
	}

	/**
	 * A null service response returns null. Any other shape that cannot be read returns a response
	 * with an empty message list.
	 */
	public FindMsgResponse getAdhocLists(Context ctx, Date searchDateIn, int iAllNAK){
		FindMsgResponse findMsgResp = new FindMsgResponse();
		List<MessageModel> msgList = new ArrayList<MessageModel>();

		if(McConstants.OFFLINE_MODE){
			msgList.addAll(getOfflineMyMessages(true));
			findMsgResp.setMessageList(msgList);
			return findMsgResp;
		}

		String strSOAPAction = "http://eConnect/" + "GetAdhocLists";
		SoapObject request = new SoapObject("http://eConnect/", "GetAdhocLists");
		// Unlike the other calls, the fields sit directly on the operation element rather than
		// inside a separate Request element.
		request.addProperty("UserID",SessionContext.getInstance().getFcsUserId());

		// A null date is sent as an empty string. Otherwise the date is formatted as dd/MM/yyyy,
		// for example 05/03/2012.
		if (searchDateIn == null)
			request.addProperty("SearchDate", "");
		else
			request.addProperty("SearchDate", DateTimeHelper.getStrDateByTimeZone(searchDateIn, "dd/MM/yyyy"));

		// if all NAK
		request.addProperty("AllNak", iAllNAK);

		SoapObject resp = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSOAPAction,"http://eConnect/","GetAdhocListsResponse");

		if(resp!=null){
			if(resp.getPropertyCount() > 0){
				if( resp.getProperty(0) instanceof SoapObject){
					SoapObject data = (SoapObject)resp.getProperty(0);

					if( data.getPropertyCount() > 0){
						if( data.getProperty(0) instanceof SoapObject){

							SoapObject info = (SoapObject) data.getProperty(0);
							for (int i = 0; i < info.getPropertyCount(); i++) {
								// Only SoapObject children are converted; primitive children in
								// the listing are skipped.
								if(info.getProperty(i) instanceof SoapObject){
									//Simple Element parsing
									MessageModel msgResp = this.converToAdhoc((SoapObject)info.getProperty(i));
									msgList.add(msgResp);
								}

							}
						}

					}
				}

			}

			findMsgResp.setMessageList(msgList);

		}else
			return null;

		return findMsgResp;
	}

	/**
	 * Retrieve the minibar items for the given room number
	 */
	public GetMinbarItemsResponse getMinibarConfigurationItems(Context ctx, String strRoomNO){

		GetMinbarItemsResponse folioResp = new GetMinbarItemsResponse();

		List<MinibarItem> minibarItems = new ArrayList<MinibarItem>();

		if(McConstants.OFFLINE_MODE){

			MinibarItem folioItem = new MinibarItem();
			folioItem.setId((long)(1)); folioItem.setName("Coke");         folioItem.setPrice(10.0);
			minibarItems.add(folioItem);

			folioItem = new MinibarItem();
			folioItem.setId((long)(2)); folioItem.setName("Sprite");         folioItem.setPrice(10.0);
			minibarItems.add(folioItem);

			folioItem = new MinibarItem();
			folioItem.setId((long)(3)); folioItem.setName("Nuts");         folioItem.setPrice(25.0);
			minibarItems.add(folioItem);

			folioItem = new MinibarItem();
			folioItem.setId((long)(4)); folioItem.setName("Wine");         folioItem.setPrice(60.0);
			minibarItems.add(folioItem);

			folioResp.setMinibarItems(minibarItems);

			return	folioResp;
		}

		String strOperationName = "GetMinibarConfigurationItems";
		String strSoapAction = "http://eConnect/" + strOperationName;
		SoapObject request = new SoapObject("http://eConnect/",strOperationName);

		SoapObject requestMsg = new SoapObject("http://eConnect/",strOperationName+"Request");
		requestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMsg.addProperty("RoomNo", strRoomNO );
		request.addSoapObject(requestMsg);

		SoapObject resp = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSoapAction,"http://eConnect/",strOperationName + "Response");

		if(resp!=null){
			if(resp.getPropertyCount() > 0){
				if( resp.getProperty(0) instanceof SoapObject){
					SoapObject respRoot = (SoapObject)resp.getProperty(0);

					if( respRoot.getPropertyCount() > 0){
						if( respRoot.getProperty(0) instanceof SoapObject){

							if(  respRoot.hasProperty("ResponseStatus") && respRoot.hasProperty("MinibarItemsListing") ) {

								SoapObject respStatus = (SoapObject) respRoot.getProperty("ResponseStatus");
								int retCode = SoapHelper.getIntegerProperty(respStatus, "ReturnCode", -1);

								// Items are parsed only when ReturnCode is not 1. A missing
								// ReturnCode reads as -1, so it passes this test.
								if( retCode != 1){

									SoapObject minibarItemsListing = (SoapObject) respRoot.getProperty("MinibarItemsListing");

									for (int i = 0; i < minibarItemsListing.getPropertyCount(); i++) {
										SoapObject soapPropFolioItem = (SoapObject) minibarItemsListing.getProperty(i);
										// A missing ID becomes 1, a missing Name becomes a single
										// space and a missing Price becomes 0.00. Non-numeric ID
										// or Price text throws NumberFormatException from
										// Long.valueOf or Double.parseDouble; "12.50" gives 12.5.
										String id = SoapHelper.getStringProperty(soapPropFolioItem,"ID","1");
										String name = SoapHelper.getStringProperty(soapPropFolioItem,"Name"," ");
										String price = SoapHelper.getStringProperty(soapPropFolioItem,"Price","0.00");
										MinibarItem folioItem = new MinibarItem();
										folioItem.setId(Long.valueOf(id));
										folioItem.setName(name);
										folioItem.setPrice( Double.parseDouble(price));
										minibarItems.add(folioItem);
									}

								}

							}
						}

					}
				}

			}

			// The item list is set only when a response arrived. A null response returns a
			// GetMinbarItemsResponse whose list was never set, while offline mode returns four
			// fixed items.
			folioResp.setMinibarItems(minibarItems);

		}

		return	folioResp;
	}

	/**
	 * Offline mode, a null response or a missing ServiceCodesListing all yield an empty list,
	 * never null.
	 */
	public List<ServiceCodeModel> getServiceCodes(Context ctx){
		List<ServiceCodeModel> serviceCodes = new ArrayList<ServiceCodeModel>();
		if (McConstants.OFFLINE_MODE) {
			return serviceCodes;
		}
		SoapObject serviceItemRequestMsg = new SoapObject("http://eConnect/", "GetJobQServiceCodesRequest");
		serviceItemRequestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());

		SoapObject request = new SoapObject("http://eConnect/", "GetJobQServiceCodes");		
		request.addSoapObject(serviceItemRequestMsg);
		String strSOAPAction = "http://eConnect/" + "GetJobQServiceCodes" ;		
		
		SoapObject responseObj = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSOAPAction,"http://eConnect/","GetJobQServiceCodesResponse");
		
		if(responseObj != null){
			SoapObject serviceCodeListing = SoapHelper.getInnerSoapObject(responseObj, 0, "ServiceCodesListing");
			
			if (serviceCodeListing != null && serviceCodeListing.getPropertyCount() > 0) {
				for (int i = 0; i < serviceCodeListing.getPropertyCount(); i++) {
					if (serviceCodeListing.getProperty(i) instanceof SoapObject) {
						SoapObject serviceCodeInfo = (SoapObject) serviceCodeListing.getProperty(i);

						ServiceCodeModel serviceCodeModel = new ServiceCodeModel();

						serviceCodeModel.setCode(SoapHelper.getStringProperty(serviceCodeInfo, "ServiceCodeCode", ""));
						serviceCodeModel.setName(SoapHelper.getStringProperty(serviceCodeInfo, "ServiceCodeName", ""));

						serviceCodes.add(serviceCodeModel);
					}
				}
			}
		}
		return serviceCodes;
	}

	/**
	 * In offline mode the caller's list is replaced rather than filled. Online, ItemCode is always
	 * sent empty and the search text goes out as ItemName.
	 */
	public List<ServiceItemViewModel> searchServiceItem(Context ctx, List<ServiceItemViewModel> vListItems, int pageIndex, String strItemCode, String serviceCode) {
		this.vListItems = vListItems;
		String strServiceCode = serviceCode;
		String strServiceItem = strItemCode;
		
		if (McConstants.OFFLINE_MODE) {
			this.vListItems = getOfflineServiceItems(strItemCode);   
			return this.vListItems;
		}
		
		// Null inputs become "" here. The branches below therefore send the same value either way,
		// and prQueryServiceItem never receives null.
		if (strServiceCode == null) strServiceCode = "";
		if (strServiceItem == null) strServiceItem = "";
		
		SessionContext.getInstance().getFcsUserId();
		
		String strSOAPAction = "http://eConnect/" + "GetJobQServiceItems" ;
		
		SoapObject serviceItemRequestMsg = new SoapObject("http://eConnect/", "GetJobQServiceItemsRequest");
		serviceItemRequestMsg.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		serviceItemRequestMsg.addProperty("ItemCode", "");
		if (strServiceCode.length() == 0) 
			serviceItemRequestMsg.addProperty("ServiceCodeCode","");
		else 
			serviceItemRequestMsg.addProperty("ServiceCodeCode", strServiceCode);
		if (strServiceItem.length() == 0) 
			serviceItemRequestMsg.addProperty("ItemName", "");
		else 
			serviceItemRequestMsg.addProperty("ItemName", strServiceItem);
		serviceItemRequestMsg.addProperty("WildcardSearchTerm", "");
		// A pageIndex of 0 or below leaves the PageIndex element out of the request entirely.
		if(pageIndex > 0)
			serviceItemRequestMsg.addProperty("PageIndex", pageIndex);
		
		SoapObject request = new SoapObject("http://eConnect/", "GetJobQServiceItems");
		request.addSoapObject(serviceItemRequestMsg);
		
		SoapObject responseObj = this.callWebService(request,ConfigContext.getInstance().getServiceUrl(),null,strSOAPAction,"http://eConnect/","GetJobQServiceItemsResponse");
		
		if(responseObj != null){
			SoapObject serviceListing = SoapHelper.getInnerSoapObject(responseObj, 0, "ServiceItemsListing");
			if (serviceListing != null && serviceListing.getPropertyCount() > 0) {
				for (int i = 0; i < serviceListing.getPropertyCount(); i++) {
					if( serviceListing.getProperty(i) instanceof SoapObject){
						SoapObject serviceItemInfo = (SoapObject) serviceListing.getProperty(i);
						
						ServiceItemViewModel data_list = new ServiceItemViewModel();
						
						data_list.setEnabledQuantity(SoapHelper.getIntegerProperty(serviceItemInfo, "EnabledQuantity", 0));
						data_list.setServiceCodeCode(SoapHelper.getStringProperty(serviceItemInfo, "ServiceCodeCode",""));
						data_list.setServiceCodeName(SoapHelper.getStringProperty(serviceItemInfo, "ServiceCodeName",""));
						data_list.setCode(SoapHelper.getStringProperty(serviceItemInfo, "ItemCode",""));
						data_list.setName(SoapHelper.getStringProperty(serviceItemInfo, "ItemName",""));
						data_list.setServiceItemId(SoapHelper.getLongProperty(serviceItemInfo, "ItemID", -1L));
						// Parsed items are appended to the list the caller passed in. Reusing one
						// list across pages therefore accumulates results, and that list must be
						// mutable and non-null.
						this.vListItems.add(data_list);
					}
				}
			}
		}
		
		return prQueryServiceItem( this.vListItems, strServiceItem, strServiceCode );
	}

}
