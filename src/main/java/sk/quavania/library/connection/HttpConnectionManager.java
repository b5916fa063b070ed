/*
 * Plain HTTP variant of the manager, opening connections through the URL's own handler.
 */
package sk.quavania.library.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionManager extends ConnectionManager {

	public HttpConnectionManager(String address, String method) {
		super(address, method);
	}

	@Override
	protected HttpURLConnection getURLConnectionInstance(URL url) throws IOException {
		// The cast holds for http URLs, whose handler returns an HttpURLConnection.
		return (HttpURLConnection) url.openConnection();
	}
}
