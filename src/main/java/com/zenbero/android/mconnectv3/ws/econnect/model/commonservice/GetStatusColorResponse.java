package com.zenbero.android.mconnectv3.ws.econnect.model.commonservice;

import com.zenbero.android.mconnectv3.common.McEnums.StatusColor;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * The reply holds one getStatusColor element per job status: {StatusID, Color}, where Color
 * names a McEnums.StatusColor constant (any case). An unknown colour maps to BLACK.
 */
public class GetStatusColorResponse {

	private Map<Integer, StatusColor> map = new HashMap<Integer, StatusColor>();

	public GetStatusColorResponse(SoapObject result) {
		for (int i = 0; i < result.getPropertyCount(); i++) {
			if ("getStatusColor".equals(SoapHelper.getPropertyName(result, i))
					&& result.getProperty(i) instanceof SoapObject) {
				SoapObject item = (SoapObject) result.getProperty(i);
				StatusColor color;
				try {
					color = StatusColor.valueOf(SoapHelper.getStringProperty(item, "Color", "").toUpperCase(Locale.US));
				} catch (IllegalArgumentException e) {
					color = StatusColor.BLACK;
				}
				map.put(SoapHelper.getIntegerProperty(item, "StatusID", -1), color);
			}
		}
	}

	public Map<Integer, StatusColor> getMap() {
		return map;
	}
}
