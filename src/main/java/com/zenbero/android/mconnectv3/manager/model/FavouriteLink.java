/*
 * Plain holder for one favourite link's id, title, type and url, with no checks on any value.
 */
package com.zenbero.android.mconnectv3.manager.model;

import com.zenbero.android.mconnectv3.common.McEnums.FavoritesEnum;

public class FavouriteLink {

	/**
	 * Has a setter but no getter, so the id cannot be read back through this class.
	 */
	private String id;
	private String title;
	private FavoritesEnum type;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FavoritesEnum getType() {
		return type;
	}

	public void setType(FavoritesEnum type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
