package com.zenbero.android.mconnectv3.ws.econnect;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.webkit.URLUtil;
import com.zenbero.android.mconnectv3.common.ConfigContext;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;
import com.zenbero.android.mconnectv3.dao.entity.Department;
import com.zenbero.android.mconnectv3.http.WebServiceBase;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.manager.model.MinibarItem;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Template;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.AckAdHocResponse;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

// CHECKSTYLE:OFF
public class ECService extends WebServiceBase {
	
	private static ECService instance = null;
	private static final String TAG = ECService.class.getSimpleName();
	
	public FindMsgResponse getAcHocList(Context context, Date date) {
		FindMsgResponse findMsgResponse = new FindMsgResponse();

        // Create response and return offline data
        List<MessageModel> enquiryAcknowledgementList = new ArrayList<MessageModel>();
        // In offline mode the canned messages are returned and the service is never called.
        if(McConstants.OFFLINE_MODE) {
            enquiryAcknowledgementList.addAll(getOfflineMyMessages(false));
            findMsgResponse.setMessageList(enquiryAcknowledgementList);
            return findMsgResponse;
        }

		// Every call uses the eConnect namespace. The SOAP action is the namespace followed by the
		// method name, and the reply element is the method name plus "Response".
		SoapObject request = new SoapObject("http://eConnect/", "getAcHocList");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		// SendDate and AckDate are both the same date, formatted day first as dd/MM/yyyy in the
		// helper's time zone.
		request.addProperty("SendDate", DateTimeHelper.getStrDateFromDateByTimeZone(date, "dd/MM/yyyy"));
		request.addProperty("AckDate", DateTimeHelper.getStrDateFromDateByTimeZone(date, "dd/MM/yyyy"));
		String soapAction = "http://eConnect/" + "getAcHocList";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "getAcHocListResponse");


		// No reply at all gives null, so callers can tell a failed call from an empty list. A
		// reply of an unexpected shape gives an empty list.
		if (response != null) {
			// Expected shape: response, then a result element, then a list whose SoapObject
			// children are the messages. Other children are skipped.
			if (response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {
                SoapObject body = (SoapObject) response.getProperty(0);

                if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
                    body = (SoapObject) body.getProperty(0);
                    for (int i = 0; i < body.getPropertyCount(); i++) {
                        if (body.getProperty(i) instanceof SoapObject) {

                            SoapObject item = (SoapObject) body.getProperty(i);
                            MessageModel enquiryAcknowledgement = converToAdhoc(item);
                            enquiryAcknowledgementList.add(enquiryAcknowledgement);
                        }
                    }
                }
			}
			findMsgResponse.setMessageList(enquiryAcknowledgementList);
		} else {
			return null;
		}

		return findMsgResponse;
	}

    /**
     * With ack null or false, the list starts with one acknowledged message followed by two
     * unacknowledged ones. With true, only the two unacknowledged ones are returned. All three are
     * stamped with the current time.
     */
    private List<MessageModel> getOfflineMyMessages(Boolean ack) {
        List<MessageModel> enquiryAcknowledgementList = new ArrayList<MessageModel>();
        Date currentDate = DateTimeHelper.getDateByTimeZone(new Date());

        if (ack != null && ack){
        }else {
            MessageModel messageModelItem = new MessageModel();
            messageModelItem.setCreatedDate(currentDate);
            messageModelItem.setMsgDoneId(900001L);
            messageModelItem.setFromUsername("Alex Morgan");
            messageModelItem.setTitle("Typhoon Signal 8 at 16:30");
            messageModelItem.setAcknowledged(true);
            messageModelItem.setAckDate(currentDate);
            enquiryAcknowledgementList.add(messageModelItem);
        }
        MessageModel messageModelItem = new MessageModel();
        messageModelItem.setCreatedDate(currentDate);
        messageModelItem.setMsgDoneId(900002L);
        messageModelItem.setFromUsername("Alex Morgan");
        messageModelItem.setTitle("VVIP8 is going to arrive at lobby 17:00");
        messageModelItem.setAcknowledged(false);
        enquiryAcknowledgementList.add(messageModelItem);
        messageModelItem = new MessageModel();
        messageModelItem.setCreatedDate(currentDate);
        messageModelItem.setMsgDoneId(900003L);
        messageModelItem.setFromUsername("Alex Morgan");
        messageModelItem.setTitle("RN1005 is checked out at 18:00");
        messageModelItem.setAcknowledged(false);
        enquiryAcknowledgementList.add(messageModelItem);
        return enquiryAcknowledgementList;
    }
	
	/**
	 * Returns null both when there is no reply and when any level of the reply, including the
	 * AdHocDetail element, is missing. The user id comes from the caller, not from the session.
	 */
	public MessageModel getAcHocDetail(Context context, long userId, String acHocId) {

		SoapObject request = new SoapObject("http://eConnect/", "GetAdhocDetail");
		request.addProperty("UserID", userId);
		request.addProperty("AdHocID", acHocId);
		String soapAction = "http://eConnect/" + "GetAdhocDetail";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "GetAdhocDetailResponse");


		if (response != null) {
			if (response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {
				SoapObject body = (SoapObject) response.getProperty(0);

				if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
					body = (SoapObject) body.getProperty(0);

					if (body.hasProperty("AdHocDetail") && body.getProperty("AdHocDetail") instanceof SoapObject) {
						SoapObject item = (SoapObject) body.getProperty("AdHocDetail");
						MessageModel enquiryAcknowledgement = converToAdhoc(item);

						return enquiryAcknowledgement;

					}
				}
			}
		} else {
			return null;
		}

		return null;
	}

    private MessageModel converToAdhoc(SoapObject item) {
        MessageModel enquiryAcknowledgement = new MessageModel();
        // CreateDate is read day first with a 24-hour clock. When it is missing or does not parse,
        // the current time in the helper's time zone is used instead.
        enquiryAcknowledgement.setCreatedDate(SoapHelper.getDateProperty(item, "CreateDate", "dd/MM/yyyy HH:mm", DateTimeHelper.getDateByTimeZone(new Date())));
        enquiryAcknowledgement.setMsgDoneId(SoapHelper.getLongProperty(item, "MsgID", -1L));
        enquiryAcknowledgement.setFromUsername(SoapHelper.getStringProperty(item, "CreateBy", ""));
        enquiryAcknowledgement.setTitle(SoapHelper.getStringProperty(item, "Detail", ""));
        // AckDate uses a different pattern from CreateDate: month first, 12-hour clock with an
        // AM/PM marker. A value that does not parse gives null, and the message then counts as not
        // acknowledged.
        Date ackDate = SoapHelper.getDateProperty(item, "AckDate", "M/d/yyyy hh:mm:ss aa", null);
        enquiryAcknowledgement.setAckDate(ackDate);
        if (ackDate != null) {
            enquiryAcknowledgement.setAcknowledged(true);
        } else {
            enquiryAcknowledgement.setAcknowledged(false);
        }
        return enquiryAcknowledgement;
    }


    public AckAdHocResponse ackAdHoc(Context context, String jobId) {

		AckAdHocResponse ackAdHocResponse = new AckAdHocResponse();

		// In offline mode the acknowledgement is reported as a success without calling the
		// service.
		if(McConstants.OFFLINE_MODE) {
			ackAdHocResponse.setReturnCode("0");
			ackAdHocResponse.setSuccess("0".equals(ackAdHocResponse.getReturnCode()));
			return ackAdHocResponse;
		}

		SoapObject request = new SoapObject("http://eConnect/", "AckAdHoc");

		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("password", SessionContext.getInstance().getPassword());
		request.addProperty("jobID", jobId);
		String soapAction = "http://eConnect/" + "AckAdHoc";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "AckAdHocResponse");


		if (response != null) {

			// A missing ReturnCode defaults to "1", so it counts as failure. Only "0" means
			// success.
			ackAdHocResponse.setReturnCode(SoapHelper.getStringProperty(getResultSoapObject(response), "ReturnCode", "1"));
			ackAdHocResponse.setSuccess("0".equals(ackAdHocResponse.getReturnCode()));

		} else {
			return null;
		}

		return ackAdHocResponse;

	}
	
	public GetTemplateListResponse getMessageTemplates(Context context) {
		GetTemplateListResponse getGetTemplateListResponse = new GetTemplateListResponse();

		List<Template> templates = new ArrayList<Template>();
		Template template;

		// In offline mode three fixed templates are returned, each using its name as its detail.
		if(McConstants.OFFLINE_MODE) {
			template = new Template();
			template.setTemplateId(-1L);
			template.setTemplateName("Typhoon Sign#");
			template.setDetail(template.getTemplateName());
			templates.add(template);

			template = new Template();
			template.setTemplateId(-1L);
			template.setTemplateName("Black Rain");
			template.setDetail(template.getTemplateName());
			templates.add(template);

			template = new Template();
			template.setTemplateId(-1L);
			template.setTemplateName("Fire False Alarm");
			template.setDetail(template.getTemplateName());
			templates.add(template);

			getGetTemplateListResponse.setTemplates(templates);
			return getGetTemplateListResponse;
		}

		SoapObject request = new SoapObject("http://eConnect/", "getMessageTemplates");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		String soapAction = "http://eConnect/" + "getMessageTemplates";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "getMessageTemplatesResponse");


		if (response != null) {
			if (response.getPropertyCount() > 0) {
				if (response.getProperty(0) instanceof SoapObject) {
					SoapObject body = (SoapObject) response.getProperty(0);

					if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
						body = (SoapObject) body.getProperty(0);

						for (int i = 0; i < body.getPropertyCount(); i++) {
							if (body.getProperty(i) instanceof SoapObject) {
								SoapObject item = (SoapObject) body.getProperty(i);

								template = new Template();

								// Templates from the server carry no id, so every template gets
								// -1, just like the offline ones. Code becomes the name and Detail
								// the body.
								template.setTemplateId(-1L);
								template.setTemplateName(SoapHelper.getStringProperty(item, "Code", ""));
								template.setDetail(SoapHelper.getStringProperty(item, "Detail", ""));
								templates.add(template);
							}
						}
					}
				}
			}
			getGetTemplateListResponse.setTemplates(templates);
		} else {
			return null;
		}

		return getGetTemplateListResponse;
	}
	
	public boolean updateToken(Context context, long userId, String token) {
                if(McConstants.OFFLINE_MODE) return true;

		// The token is stored and the updated flag cleared before the call. A failed or
		// interrupted call therefore leaves the flag false while the new token is already saved.
		PrefsUtil.setPushToken(context, token);
		PrefsUtil.setUpdatedToken(context, false);
		SoapObject request = new SoapObject("http://eConnect/", "updateToken");

		request.addProperty("userID", userId);
		request.addProperty("newToken", token);
		String soapAction = "http://eConnect/" + "updateToken";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "updateTokenResponse");


		// Success only needs the updateTokenResult property to be present. Its value is not
		// checked.
		if(response != null && response.hasProperty("updateTokenResult")) {
			PrefsUtil.setUpdatedToken(context, true);
			return true;
		} else {
			return false;
		}

	}
	
	public List<Department> getDepartmentList(Context context) {

        // In offline mode an empty list is returned and neither the cache nor the service is used.
        if(McConstants.OFFLINE_MODE) return new ArrayList<Department>();

        // Departments come from the local database first. The service is called only when that
        // cache is empty.
        List<Department> departments = DBHelper.queryDepartments(context);

		if(departments.size() > 0){
			return departments;
		}

		SoapObject request = new SoapObject("http://eConnect/", "getDepartmentList");
		request.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		String soapAction = "http://eConnect/" + "getDepartmentList";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "getDepartmentListResponse");

		departments = new ArrayList<Department>();

		if (response != null) {

			if (response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {
				SoapObject body = (SoapObject) response.getProperty(0);

				if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {
					body = (SoapObject) body.getProperty(0);

					for (int i = 0; i < body.getPropertyCount(); i++) {
						if (body.getProperty(i) instanceof SoapObject) {
							SoapObject item = (SoapObject) body.getProperty(i);

							Department department = new Department();

							department.setCode("");
							department.setDepartmentNameSec("");
							// Names are trimmed before they are stored. A missing ID becomes -1,
							// and Code and the second name are always "".
							department.setDepartmentName(SoapHelper.getStringProperty(item, "Name", "").trim());
							department.setDepartmentId(SoapHelper.getLongProperty(item, "ID", -1L));
							departments.add(department);
						}
					}

				}
			}

			// Whatever was parsed is saved, even an empty list from a reply of an unexpected
			// shape. With no reply at all, nothing is saved and an empty list is returned.
			DBHelper.saveDepartmentss(context, departments);
		} else {
			return departments;
		}

		return departments;
	}

	public List<String> getSupportEmailList(Context context) {

		SoapObject request = new SoapObject("http://eConnect/", "GetSupportEmailAddressesRequest");
		request.addProperty("UserID", 0);

		// The UserID, sent as 0, is nested inside a GetSupportEmailAddressesRequest element, which
		// is wrapped in the GetSupportEmailAddresses element.
		SoapObject requestMain = new SoapObject("http://eConnect/", "GetSupportEmailAddresses");
		requestMain.addSoapObject(request);
		String soapAction = "http://eConnect/" + "GetSupportEmailAddresses";

		SoapObject response = callWebService(requestMain,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "GetSupportEmailAddressesResponse");

		List<String> emailAddresses = new ArrayList<String>();

		if (response != null) {

			SoapObject body = SoapHelper.getInnerSoapObject(response, 0, "EmailAddressesListing");

			for (int i = 0; i < body.getPropertyCount(); i++) {
				if (body.getProperty(i) instanceof SoapObject) {

					SoapObject item = (SoapObject) body.getProperty(i);

					// Entries without an EmailAddress are skipped, so the list can be shorter than
					// the number of entries.
					if(item.hasProperty("EmailAddress")) {

						String emailAddress = SoapHelper.getStringProperty(item, "EmailAddress", null);

						emailAddresses.add(emailAddress);
					}
				}
			}

		}

		return emailAddresses;
	}
	
	public String getWebserviceVersion(Context context) {

		SoapObject request = new SoapObject("http://eConnect/", "GetWSVersion");
		String soapAction = "http://eConnect/" + "GetWSVersion";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "GetWSVersionResponse");

		String wsVersion = "";

		// With no reply, an empty string is returned.
		if (response != null) {

			SoapObject body = SoapHelper.getInnerSoapObject(response, 0, 0);

			wsVersion = SoapHelper.getStringProperty(body, "WSVersion", "");
		}

		return wsVersion;
	}

	// returns true if the https host answers with an XML document; false on any failure
	private boolean httpsConnect(URLConnection con, String url) {

		try {

			// This cast holds because connect only passes connections here for URLs starting with
			// "https:".
			HttpsURLConnection httpsCon = (HttpsURLConnection) con;
			
			httpsCon.setAllowUserInteraction(false);
			httpsCon.setInstanceFollowRedirects(true);
			httpsCon.setRequestMethod("GET");
			httpsCon.addRequestProperty("user-agent", "Mozilla/5.0");
			httpsCon.connect();
			if (httpsCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				InputStream input = httpsCon.getInputStream();
				
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(input, null);

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.END_TAG) {
						return true;
					}

					// Also accepts a WSDL root element whose targetNamespace is the eConnect
					// namespace. The scan stops at the first closing tag or at this match,
					// whichever comes first.
					if ("definitions".equals(parser.getName()) && "http://eConnect/".equals(parser.getAttributeValue("", "targetNamespace"))) {
						return true;
					}
					eventType = parser.next();
				}

				input.close();
			}

		} catch (Exception e) {
			// A failure is logged only when the URL is http or https. Any other failure just
			// returns false.
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
				// strip line breaks so the url cannot forge log lines
				String urlForLog = url;
				if (url.contains("\n") || url.contains("\r")) {
					urlForLog = url.replace("\n", "").replace("\r", "");
				}

				Log.e(TAG, "failed to validate service url: " + urlForLog, e);
			}
		}

		return false;
	}

	public boolean connect(Context context, String serviceUrl) {

		// The service URL is checked through its WSDL, e.g. "svc.asmx" becomes "svc.asmx?WSDL".
		String url = serviceUrl + "?WSDL";
		URL address;

		try {
			address = new URL(url);
		} catch (MalformedURLException e) {
			return false;
		}

		URLConnection con;
		try {
			con = address.openConnection();			
			// 15000 ms means the connect attempt gives up after 15 seconds. No read timeout is
			// set.
			con.setConnectTimeout(15000);
		} catch (Exception e) {
			return false;
		}

		try {
			if (url.startsWith("https:")) {
				return httpsConnect(con,url);
			} else {
				HttpURLConnection httpCon = (HttpURLConnection) con;
				httpCon.setAllowUserInteraction(false);
				httpCon.setInstanceFollowRedirects(true);
				httpCon.setRequestMethod("GET");

				httpCon.addRequestProperty("user-agent", "Mozilla/5.0");

				httpCon.connect();
				// For plain http, a 200 status is enough. The body is not inspected.
				if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			}

		} catch (Exception e) {
			if(URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
				// strip line breaks so the url cannot forge log lines
				String urlForLog = url;
				if (url.contains("\n") || url.contains("\r")) {
					urlForLog = url.replace("\n", "").replace("\r", "");
				}

				Log.e(TAG, "failed to validate service url: " + urlForLog, e);
			}
		}

		return false;
	}

	public Boolean updateRoomStatus(Context context, String fcsRoomId, String status) {

		// In offline mode this always reports success.
		if(McConstants.OFFLINE_MODE) return true;

		SoapObject request = new SoapObject("http://eConnect/", "UpdateRoomStatus");

		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomID", fcsRoomId);
		request.addProperty("Status", status);
	
		String soapAction = "http://eConnect/" + "UpdateRoomStatus";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "UpdateRoomStatusResponse");


		Boolean result = false;

		// Only a ReturnCode of "0" inside response, then result, gives true. A missing reply, an
		// unexpected shape or any other code gives false.
		if (response != null && response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {

			SoapObject body = (SoapObject) response.getProperty(0);
			if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {

				body = (SoapObject) body.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(body, "ReturnCode", "1");
				result = "0".equals(returnCode) ? true : false;
			}
		}

		return result;
	}

	public Boolean saveTotalPosting(Context context, String roomNo, String total) {

		if(McConstants.OFFLINE_MODE) return true;

		SoapObject request = new SoapObject("http://eConnect/", "PostMinibarTotal");
		// The fields go into the inner PostMinibarTotalRequest element, which is then wrapped in
		// PostMinibarTotal. The total is sent as the given string, unchanged.
		SoapObject requestMain = new SoapObject("http://eConnect/", "PostMinibarTotalRequest");

		requestMain.addProperty("UserID", SessionContext.getInstance().getFcsUserId());
		requestMain.addProperty("RoomNo", roomNo);
		requestMain.addProperty("TotalAmount", total);

		request.addSoapObject(requestMain);

		String soapAction = "http://eConnect/" + "PostMinibarTotal";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "PostMinibarTotalResponse");


		Boolean result = false;

		if (response != null && response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {

			SoapObject body = (SoapObject) response.getProperty(0);
			if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {

				body = (SoapObject) body.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(body, "ReturnCode", "1");
				result = "0".equals(returnCode) ? true : false;
			}
		}

		return result;
	}

	public Boolean postMinibar(Context context, String fcsRoomId, List<MinibarItem> minibarItems) {

		// In offline mode this always reports success without sending the items.
		if(McConstants.OFFLINE_MODE) return true;

		SoapObject request = new SoapObject("http://eConnect/", "PostMinibar");

		String item = "";

		// Builds the Item value as id|qty pairs joined by ';' with no leading or trailing
		// separator, e.g. items 12 (qty 2) and 15 (qty 1) give "12|2;15|1". An empty list sends
		// "".
		for(MinibarItem minibarItem : minibarItems) {

			if ("".equals(item)) {
				item = item + minibarItem.getId() + "|" + String.valueOf(minibarItem.getQty());
			} else {
				item = item + ";" + minibarItem.getId() + "|" + String.valueOf(minibarItem.getQty());
			}
		}

		request.addProperty("userID", SessionContext.getInstance().getFcsUserId());
		request.addProperty("RoomID", fcsRoomId);
		request.addProperty("Item", item.trim());

		String soapAction = "http://eConnect/" + "PostMinibar";

		SoapObject response = callWebService(request,
				ConfigContext.getInstance().getServiceUrl(), null, soapAction,
				"http://eConnect/", "PostMinibarResponse");


		Boolean result = false;

		if (response != null && response.getPropertyCount() > 0 && response.getProperty(0) instanceof SoapObject) {

			SoapObject body = (SoapObject) response.getProperty(0);
			if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject) {

				body = (SoapObject) body.getProperty(0);
				String returnCode = SoapHelper.getStringProperty(body, "ReturnCode", "1");
				result = "0".equals(returnCode) ? true : false;
			}
		}

		return result;
	}

}
//CHECKSTYLE:ON
