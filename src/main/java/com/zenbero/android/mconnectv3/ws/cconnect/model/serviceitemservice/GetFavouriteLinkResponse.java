/*
 * Holds the favourite links a lookup returns, as a list that is set and read back as the same
 * reference, with no copy.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice;

import com.zenbero.android.mconnectv3.manager.model.FavouriteLink;

import java.util.List;

public class GetFavouriteLinkResponse {

	private List<FavouriteLink> favouriteLinks;

	public List<FavouriteLink> getFavouriteLinks() {
		return favouriteLinks;
	}

	public void setFavouriteLinks(List<FavouriteLink> favouriteLinks) {
		this.favouriteLinks = favouriteLinks;
	}
}
