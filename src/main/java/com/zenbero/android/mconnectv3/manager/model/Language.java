package com.zenbero.android.mconnectv3.manager.model;

import java.util.Locale;

/** A language the user can pick for the app, as McUtils.getLanguageList gives it. */
public class Language {
	private final String name;
	private final Locale locale;

	public Language(String name, Locale locale) {
		this.name = name;
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		return name;
	}
}
