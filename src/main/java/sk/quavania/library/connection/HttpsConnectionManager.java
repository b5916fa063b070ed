/*
 * HTTPS variant of the manager, opening connections through the URL's handler and expecting an
 * HttpsURLConnection.
 */
package sk.quavania.library.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnectionManager extends ConnectionManager {

	public HttpsConnectionManager(String address, String method) {
		super(address, method);
	}

	@Override
	protected HttpURLConnection getURLConnectionInstance(URL url) throws IOException {
		// The cast throws ClassCastException if the URL's handler does not return an HTTPS
		// connection.
		return (HttpsURLConnection) url.openConnection();
	}

}
