/*
 * Holds one equipment item from a lookup, together with an int code from the reply.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.manager.model.EquipmentModel;

public class GetEquipmentResponse {

	private EquipmentModel equipmentModel;
	/**
	 * A primitive int, so getCode gives 0 until setCode is called.
	 */
	private int code;

	public void setEquipmentModel(EquipmentModel equipmentModel) {
		this.equipmentModel = equipmentModel;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public EquipmentModel getEquipmentModel() {
		return equipmentModel;
	}

	public int getCode() {
		return code;
	}
}
