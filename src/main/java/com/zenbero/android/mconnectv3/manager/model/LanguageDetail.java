package com.zenbero.android.mconnectv3.manager.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenbero.android.mconnectv3.common.util.SoapHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * A language the server knows: its code (eng, CHS...), description, online-translation code and
 * the locale name (zh_CN...) its string files are stored under.
 */
@DatabaseTable(tableName = "language_detail")
public class LanguageDetail {
	@DatabaseField(id = true)
	private String code;
	@DatabaseField
	private String description;
	@DatabaseField
	private String translationCode;
	@DatabaseField
	private String iosValue;

	public LanguageDetail() {
	}

	/** An entry of the server's LanguageListing (Code, Desc, OnlineTranslationCode). */
	public LanguageDetail(SoapObject soapObject) {
		this.code = SoapHelper.getStringProperty(soapObject, "Code", "");
		this.description = SoapHelper.getStringProperty(soapObject, "Desc", "");
		this.translationCode = SoapHelper.getStringProperty(soapObject, "OnlineTranslationCode", "");
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTranslationCode(String translationCode) {
		this.translationCode = translationCode;
	}

	public String getIosValue() {
		return iosValue;
	}

	public void setIosValue(String iosValue) {
		this.iosValue = iosValue;
	}

	@Override
	public String toString() {
		return description;
	}
}
