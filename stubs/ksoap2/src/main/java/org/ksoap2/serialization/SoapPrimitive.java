// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive, written from its callers in this tree.
package org.ksoap2.serialization;

/** A reply element that held only text; toString gives the text. */
public class SoapPrimitive {
	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
