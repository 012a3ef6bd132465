// Stand-in for ksoap2's org.ksoap2.SoapFault, written from its callers in this tree.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 Fault read from a reply body; the envelope's bodyIn then holds it instead of a SoapObject. */
public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	@Override
	public String getMessage() {
		return faultstring;
	}
}
