package com.zenbero.android.mconnectv3.manager.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One translated string from a server language file: the language code (e.g. zh_CN), the string's
 * resource name and its text. Two entries with the same code and name are the same entry.
 */
@DatabaseTable(tableName = "language_resource")
public class LanguageResource {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "code")
	private String code;
	@DatabaseField
	private String name;
	@DatabaseField
	private String value;
	@DatabaseField
	private int propertyId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setPropertyId(int propertyId) {
		this.propertyId = propertyId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LanguageResource)) {
			return false;
		}
		LanguageResource r = (LanguageResource) o;
		return (code == null ? r.code == null : code.equals(r.code))
				&& (name == null ? r.name == null : name.equals(r.name));
	}

	@Override
	public int hashCode() {
		return (code == null ? 0 : code.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}
}
