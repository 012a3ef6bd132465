// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject, written from its callers in this tree.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An element with ordered, named properties (values, nested SoapObjects or null) and attributes. */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
	final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		properties.add(info);
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.getName(), soapObject);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	/** The first property of that name; a missing name throws, as in ksoap2. */
	public Object getProperty(String name) {
		for (PropertyInfo info : properties) {
			if (info.name.equals(name)) {
				return info.value;
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	public boolean hasProperty(String name) {
		for (PropertyInfo info : properties) {
			if (info.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
		PropertyInfo info = properties.get(index);
		propertyInfo.name = info.name;
		propertyInfo.value = info.value;
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/** A missing attribute throws, as in ksoap2; callers check hasAttribute first. */
	public Object getAttribute(String name) {
		if (!attributes.containsKey(name)) {
			throw new RuntimeException("illegal property: " + name);
		}
		return attributes.get(name);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties) {
			sb.append(info.name).append('=').append(info.value).append("; ");
		}
		return sb.append('}').toString();
	}
}
