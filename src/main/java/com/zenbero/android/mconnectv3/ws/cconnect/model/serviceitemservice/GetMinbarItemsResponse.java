/*
 * Holds the minibar items a lookup returns; the list is stored and returned as the same reference,
 * with no copy.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.manager.model.MinibarItem;

import java.util.List;

public class GetMinbarItemsResponse {

	private List<MinibarItem> minibarItems;

	public List<MinibarItem> getMinibarItems() {
		return minibarItems;
	}

	public void setMinibarItems(List<MinibarItem> minibarItems) {
		this.minibarItems = minibarItems;
	}
}
