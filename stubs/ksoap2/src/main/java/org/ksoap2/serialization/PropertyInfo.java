// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo, written from its callers in this tree.
package org.ksoap2.serialization;

/** Name and value of one SoapObject property. */
public class PropertyInfo {
	public String name;
	public Object value;
}
