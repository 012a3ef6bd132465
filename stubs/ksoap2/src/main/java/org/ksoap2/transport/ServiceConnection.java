// Stand-in for ksoap2's org.ksoap2.transport.ServiceConnection, written from its callers in this tree.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;

/** The HTTP connection a transport posts one request through. */
public interface ServiceConnection {
	void connect() throws IOException;

	void disconnect() throws IOException;

	List<HeaderProperty> getResponseProperties() throws IOException;

	int getResponseCode() throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	void setFixedLengthStreamingMode(int contentLength);

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	InputStream getErrorStream();

	String getHost();

	int getPort();

	String getPath();
}
