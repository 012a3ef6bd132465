/*
 * Calls the cConnect ad hoc SOAP operations and turns their results into response objects. Each
 * public method builds a request with request(name), adds the operation's properties, runs call,
 * and returns null when call yields null. Otherwise it walks the named child elements through
 * items and maps each one, passing -1, "" or false as fallbacks. runners and message hold the
 * shared mappings, so FindRunners and GetGroupRunners read runners the same way, as do FindMsg and
 * GetMsg for messages. The two fixed instances differ only in the enableUI flag handed to
 * CConnectService.
 */
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.dao.entity.Runner;
import com.zenbero.android.mconnectv3.manager.model.MessageModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerGroupResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.FindRunnerResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetGroupRunnerListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetMsgResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateListResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.GetTemplateResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Group;
import com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice.Template;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * cConnect ad hoc messages, their templates, runners and runner groups (scheme: CConnectService).
 * Message: {MsgDoneID, Title, FromUsername, Created, Acknowledged, AckDate, Content};
 * Runner: {RunnerID, Fullname, DepartmentID}; Group: {GroupID, GroupName}.
 */
public class AdhocService extends CConnectService {
	/**
	 * Both instances are built when the class loads and the constructor is private, so these two
	 * are the only ones.
	 */
	private static final AdhocService instance = new AdhocService(true);
	private static final AdhocService instanceNonUI = new AdhocService(false);

	private AdhocService(boolean enableUI) {
		super("AdhocService", enableUI);
	}

	public static AdhocService getInstance() {
		return instance;
	}

	public static AdhocService getInstanceNonUI() {
		return instanceNonUI;
	}

	/** FindMsg {Date, From, Count}: the user's messages of the day, Messages/Message. */
	public FindMsgResponse findMsg(Context context, Date date, int from, int count) {
		SoapObject request = request("FindMsg");
		// The date is passed through day() rather than being sent as a Date.
		request.addProperty("Date", day(date));
		// From and Count pass straight through, with no check on their range.
		request.addProperty("From", from);
		request.addProperty("Count", count);
		SoapObject result = call(request);
		// A null here means the call produced no result; callers then get null, not an empty list,
		// and must tell the two cases apart.
		if (result == null) {
			return null;
		}
		List<MessageModel> messages = new ArrayList<MessageModel>();
		for (SoapObject item : items(result, "Messages")) {
			messages.add(message(item));
		}
		FindMsgResponse response = new FindMsgResponse();
		// If items yields no elements, the response still carries a list, an empty one.
		response.setMessageList(messages);
		return response;
	}

	/** GetMsg {MsgDoneID}: one message, Message. */
	public GetMsgResponse getMsg(Context context, long msgDoneId) {
		SoapObject request = request("GetMsg");
		request.addProperty("MsgDoneID", msgDoneId);
		SoapObject result = call(request);
		// Null comes back either when the call fails or when the result has no Message child; both
		// cases end the same way.
		SoapObject item = result == null ? null : SoapHelper.getInnerSoapObject(result, "Message");
		if (item == null) {
			return null;
		}
		GetMsgResponse response = new GetMsgResponse();
		response.setMessage(message(item));
		return response;
	}

	/** GetMsgTemplates: Templates/Template {TemplateID, TemplateName, Detail}. */
	public GetTemplateListResponse getMsgTemplates(Context context) {
		SoapObject result = call(request("GetMsgTemplates"));
		if (result == null) {
			return null;
		}
		List<Template> templates = new ArrayList<Template>();
		for (SoapObject item : items(result, "Templates")) {
			Template template = new Template();
			// -1 is the fallback passed for a missing TemplateID.
			template.setTemplateId(SoapHelper.getLongProperty(item, "TemplateID", -1L));
			template.setTemplateName(SoapHelper.getStringProperty(item, "TemplateName", ""));
			template.setDetail(SoapHelper.getStringProperty(item, "Detail", ""));
			templates.add(template);
		}
		GetTemplateListResponse response = new GetTemplateListResponse();
		response.setTemplates(templates);
		return response;
	}

	/** GetMsgTemplate {TemplateID}: Detail, GroupID and its recipients Runners/Runner {RunnerID, Username}. */
	public GetTemplateResponse getMsgTemplate(Context context, long templateId) {
		SoapObject request = request("GetMsgTemplate");
		request.addProperty("TemplateID", templateId);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		List<GetTemplateResponse.Runner> runners = new ArrayList<GetTemplateResponse.Runner>();
		for (SoapObject item : items(result, "Runners")) {
			// Each recipient keeps only RunnerID and Username, unlike the runners helper, which
			// reads RunnerID, Fullname and DepartmentID.
			runners.add(new GetTemplateResponse.Runner(SoapHelper.getLongProperty(item, "RunnerID", -1L),
					SoapHelper.getStringProperty(item, "Username", "")));
		}
		GetTemplateResponse response = new GetTemplateResponse();
		// Detail and GroupID are read from the result itself, beside Runners, not from inside each
		// runner element.
		response.setDetail(SoapHelper.getStringProperty(result, "Detail", ""));
		response.setGroupId(SoapHelper.getLongProperty(result, "GroupID", -1L));
		response.setRunnerList(runners);
		return response;
	}

	/** FindRunners {Term, DepartmentID (nil for all), From, Count}: Runners and Total. */
	public FindRunnerResponse findRunners(Context context, String term, Long deptId, int from, int count) {
		SoapObject request = request("FindRunners");
		// A null term is sent as the empty string, so the property is always present.
		request.addProperty("Term", term == null ? "" : term);
		// deptId goes in as given, so a null value is passed through unchanged.
		request.addProperty("DepartmentID", deptId);
		request.addProperty("From", from);
		request.addProperty("Count", count);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		FindRunnerResponse response = new FindRunnerResponse();
		response.setRunners(runners(result));
		// Total is read beside the runner list, with 0 as its fallback, and is not checked against
		// the list's size.
		response.setTotal(SoapHelper.getIntegerProperty(result, "Total", 0));
		return response;
	}

	/** FindRunnerGroups {Term}: Groups/Group. */
	public FindRunnerGroupResponse findRunnerGroups(Context context, String term) {
		SoapObject request = request("FindRunnerGroups");
		request.addProperty("Term", term == null ? "" : term);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		List<Group> groups = new ArrayList<Group>();
		for (SoapObject item : items(result, "Groups")) {
			Group group = new Group();
			group.setGroupId(SoapHelper.getLongProperty(item, "GroupID", -1L));
			group.setGroupName(SoapHelper.getStringProperty(item, "GroupName", ""));
			groups.add(group);
		}
		FindRunnerGroupResponse response = new FindRunnerGroupResponse();
		response.setGroupList(groups);
		return response;
	}

	/** GetGroupRunners {GroupID}: the group's Runners. */
	public GetGroupRunnerListResponse getGroupRunners(Context context, Long groupId) {
		SoapObject request = request("GetGroupRunners");
		// groupId is passed as given, null included.
		request.addProperty("GroupID", groupId);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		GetGroupRunnerListResponse response = new GetGroupRunnerListResponse();
		response.setRunnerList(runners(result));
		return response;
	}

	/**
	 * Reads every Runners element into a Runner, passing -1 for a missing RunnerID or DepartmentID
	 * and "" for Fullname; findRunners and getGroupRunners both rely on this single mapping.
	 */
	private static List<Runner> runners(SoapObject result) {
		List<Runner> runners = new ArrayList<Runner>();
		for (SoapObject item : items(result, "Runners")) {
			Runner runner = new Runner();
			runner.setRunnerId(SoapHelper.getLongProperty(item, "RunnerID", -1L));
			runner.setFullname(SoapHelper.getStringProperty(item, "Fullname", ""));
			runner.setDepartmentId(SoapHelper.getLongProperty(item, "DepartmentID", -1L));
			runners.add(runner);
		}
		return runners;
	}

	/**
	 * Maps one Message element for findMsg and getMsg. Created and AckDate are parsed with the
	 * inherited DATE_FORMAT and fall back to null, so getCreatedDate and getAckDate can return
	 * null, and Content is stored in notificationContent.
	 */
	private static MessageModel message(SoapObject item) {
		MessageModel message = new MessageModel();
		message.setMsgDoneId(SoapHelper.getLongProperty(item, "MsgDoneID", -1L));
		message.setTitle(SoapHelper.getStringProperty(item, "Title", ""));
		message.setFromUsername(SoapHelper.getStringProperty(item, "FromUsername", ""));
		message.setCreatedDate(SoapHelper.getDateProperty(item, "Created", DATE_FORMAT, null));
		message.setAcknowledged(SoapHelper.getBooleanProperty(item, "Acknowledged", false));
		message.setAckDate(SoapHelper.getDateProperty(item, "AckDate", DATE_FORMAT, null));
		message.setNotificationContent(SoapHelper.getStringProperty(item, "Content", ""));
		return message;
	}
}
