/*
 * Looks up service items in cConnect, either the most requested ones or a paged search by term and
 * department. Both methods add their fields to the common request, send it with call() and return
 * null when it does. Otherwise serviceItems() maps every ServiceItems entry the same way, and the
 * search also carries Total.
 */
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;

import com.zenbero.android.mconnectv3.common.util.SoapHelper;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.SearchServiceItemResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.ServiceItemViewModel;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.TopServiceItemResponse;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * cConnect service items (scheme: CConnectService). ServiceItem: {ServiceItemID, Name, Code,
 * DisplayName, ServiceCodeCode, ServiceCodeName, EnabledQuantity, DepartmentName, Category,
 * CategoryID}.
 */
public class ServiceItemService extends CConnectService {
	/**
	 * Two instances share the same service and differ only in whether UI is enabled; getInstance
	 * and getInstanceNonUI choose between them.
	 */
	private static final ServiceItemService instance = new ServiceItemService(true);
	private static final ServiceItemService instanceNonUI = new ServiceItemService(false);

	private ServiceItemService(boolean enableUI) {
		super("ServiceItemService", enableUI);
	}

	public static ServiceItemService getInstance() {
		return instance;
	}

	public static ServiceItemService getInstanceNonUI() {
		return instanceNonUI;
	}

	/** GetTopServiceItems {Count}: the most asked-for items, ServiceItems/ServiceItem. */
	public TopServiceItemResponse getTopServiceItems(Context context, int count) {
		SoapObject request = request("GetTopServiceItems");
		// Count is passed through unchanged and sets how many top items to ask for.
		request.addProperty("Count", count);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		TopServiceItemResponse response = new TopServiceItemResponse();
		response.setServiceItems(serviceItems(result));
		return response;
	}

	/**
	 * FindServiceItems {Term, DepartmentID (nil for all), From, Count}: one page of the matching
	 * items, ServiceItems/ServiceItem, and Total, the number of matches in all.
	 */
	public SearchServiceItemResponse findServiceItems(Context context, String term, Long departmentId, int from, int count) {
		SoapObject request = request("FindServiceItems");
		request.addProperty("Term", term == null ? "" : term);
		// A null departmentId is added to the request unchanged.
		request.addProperty("DepartmentID", departmentId);
		// From and Count pick the page, while Total below counts the matches across all pages.
		request.addProperty("From", from);
		request.addProperty("Count", count);
		SoapObject result = call(request);
		if (result == null) {
			return null;
		}
		SearchServiceItemResponse response = new SearchServiceItemResponse();
		response.setServiceItems(serviceItems(result));
		// Total falls back to 0 when it is absent.
		response.setTotal(SoapHelper.getIntegerProperty(result, "Total", 0));
		return response;
	}

	/**
	 * Shared by both lookups. It gives an empty list when ServiceItems is missing.
	 */
	private static List<ServiceItemViewModel> serviceItems(SoapObject result) {
		List<ServiceItemViewModel> serviceItems = new ArrayList<ServiceItemViewModel>();
		for (SoapObject item : items(result, "ServiceItems")) {
			ServiceItemViewModel serviceItem = new ServiceItemViewModel();
			// IDs fall back to -1, text to "" and EnabledQuantity to 0 when a field is missing.
			serviceItem.setServiceItemId(SoapHelper.getLongProperty(item, "ServiceItemID", -1L));
			serviceItem.setName(SoapHelper.getStringProperty(item, "Name", ""));
			serviceItem.setCode(SoapHelper.getStringProperty(item, "Code", ""));
			serviceItem.setDisplayName(SoapHelper.getStringProperty(item, "DisplayName", ""));
			serviceItem.setServiceCodeCode(SoapHelper.getStringProperty(item, "ServiceCodeCode", ""));
			serviceItem.setServiceCodeName(SoapHelper.getStringProperty(item, "ServiceCodeName", ""));
			serviceItem.setEnabledQuantity(SoapHelper.getIntegerProperty(item, "EnabledQuantity", 0));
			serviceItem.setDepartmentName(SoapHelper.getStringProperty(item, "DepartmentName", ""));
			serviceItem.setCategory(SoapHelper.getStringProperty(item, "Category", ""));
			serviceItem.setCategoryId(SoapHelper.getLongProperty(item, "CategoryID", -1L));
			serviceItems.add(serviceItem);
		}
		return serviceItems;
	}
}
