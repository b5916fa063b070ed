/*
 * Sends one HTTP request per call to execute and keeps the status code and body for reading
 * afterwards. A caller gets a subclass from getManager and sets the token, extra headers, body
 * text and optional file placeholders, then calls execute. prepareConnection opens the connection
 * through the subclass's getURLConnectionInstance, adds headers and writes the body for POST and
 * PUT. The response or error stream is then read into a string. Every setter is read during
 * execute, so all of them must be called before it.
 */
package sk.quavania.library.connection;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Subclasses supply only how the connection object is opened; request building and response
 * handling stay here.
 */
public abstract class ConnectionManager {

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_PUT = "PUT";

	/**
	 * Reprezentuje HTTP hlavičku
	 */
	protected static final String KEY_ACCEPT_CHARSET = "Accept-Charset";
	/**
	 * Custom header name carrying the access token; it is sent only when setAccessToken was given
	 * a non-null value.
	 */
	protected static final String KEY_ACCESS_TOKEN = "AuthorizationToken";

	/**
	 * Milliseconds, used for both the connect and the read timeout, so each is two minutes.
	 */
	protected static final int TIMEOUT = 120000;

	protected String address;
	protected String method;

	protected String accessToken;

	/**
	 * Extra headers, added after the default ones in prepareConnection; putting a duplicate key
	 * keeps only the last value.
	 */
	protected HashMap<String, String> headerValues = new HashMap<String, String>();

	private String response;
	private int responseCode;
	private String content;
	/**
	 * Maps a placeholder string inside content to a file path; each placeholder is swapped for
	 * that file's Base64 text when the body is built.
	 */
	protected HashMap<String, String> files;

	protected ConnectionManager(String address, String method) {
		this.address = address;
		this.method = method;
	}

	public static final ConnectionManager getManager(String address, String method) {
		if (address.startsWith("https")) {
			return new HttpsConnectionManager(address, method);
		}
		return new HttpConnectionManager(address, method);
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void addHeaderParam(String key, String value) {
		headerValues.put(key, value);
	}

	protected String getContent() {
		return content;
	}

	/**
	 * Replaces only the first occurrence of each key. For content {"img":"PHOTO"} and files {PHOTO
	 * -> /sdcard/a.png}, the PHOTO text becomes that file's Base64. With no files, content is
	 * returned as is, possibly null.
	 */
	protected String getPreparedContent() {
		if (files != null && files.size() != 0) {
			StringBuilder preparedContent = new StringBuilder(content);
			Iterator<Map.Entry<String, String>> iterator = files.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				int start = preparedContent.indexOf(key);
				int end = start + key.length();
				preparedContent.replace(start, end, encodeFileToBase64(value));
			}
			return preparedContent.toString();
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFiles(HashMap<String, String> files) {
		this.files = files;
	}

	protected void setResponse(int responseCode, String response) {
		this.responseCode = responseCode;
		this.response = response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Nothing is thrown to the caller; afterwards getResponseCode and getResponse hold the
	 * outcome, with code 0 and a null response when nothing could be read.
	 */
	public void execute() {

		int responseCode = 0;
		String response = null;

		HttpURLConnection conn = null;

		InputStream is = null;

		try {
			conn = prepareConnection(address);
			// Sends the request and reads the status line before the body stream is taken.
			conn.getResponseMessage();

			is = conn.getInputStream();
			responseCode = conn.getResponseCode();

			response = convertInputStreamToString(is);
		} catch (Exception e) {
			// Also reached for HTTP error statuses, because getInputStream throws for them; the
			// body is then read from the error stream instead.
			try {
				if (conn != null) {
					responseCode = conn.getResponseCode();
					is = conn.getErrorStream();
					response = convertInputStreamToString(is);
					Log.e("Connection",response);
				} else {
					// No connection was made, as for a malformed URL: the cause is all there is to show.
					e.printStackTrace();
				}
			} catch (SSLException e1) {
				e1.printStackTrace();
				// An SSL failure while reading the status is recorded as code 500, so callers see
				// a failure instead of 0.
				responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on every path, so the stored code and response always come from this call and
			// overwrite any earlier result.
			setResponse(responseCode, response);
		}
	}

	/**
	 * Skips a leading Unicode byte order mark, then ends every line with a carriage return, so
	 * "a\nb" becomes "a\rb\r"; a null stream gives "".
	 */
	private String convertInputStreamToString(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		UnicodeBOMInputStream bomInputStream = new UnicodeBOMInputStream(is);
		// No charset is passed to the reader, so bytes are decoded with the platform default
		// charset.
		BufferedReader rd = new BufferedReader(new InputStreamReader(bomInputStream.skipBOM()));

		String line;
		StringBuffer resp = new StringBuffer();
		while ((line = rd.readLine()) != null) {
			resp.append(line);
			resp.append('\r');
		}
		rd.close();
		return resp.toString();
	}

	protected abstract HttpURLConnection getURLConnectionInstance(URL url) throws IOException;

	/**
	 * Default headers go first, then headerValues, then the method; the body is written last
	 * because opening the output stream commits the request headers.
	 */
	private HttpURLConnection prepareConnection(String address) throws IOException {
		URL url = new URL(address);
		HttpURLConnection conn = getURLConnectionInstance(url);

		if (accessToken != null) {
			conn.setRequestProperty(ConnectionManager.KEY_ACCESS_TOKEN, accessToken);
		}
		conn.setRequestProperty(ConnectionManager.KEY_ACCEPT_CHARSET, "UTF-8");
		conn.setConnectTimeout(ConnectionManager.TIMEOUT);
		conn.setReadTimeout(ConnectionManager.TIMEOUT);

		Iterator<Map.Entry<String, String>> it = headerValues.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			conn.addRequestProperty(entry.getKey(), entry.getValue());
		}

		conn.setRequestMethod(method);

		if (method.equals(ConnectionManager.METHOD_POST) || method.equals(ConnectionManager.METHOD_PUT)) {
			prepareConnectionAddContent(conn);
		}
		return conn;
	}

	/**
	 * The body is always sent as application/json; null content sends an empty body with
	 * Content-Length 0.
	 */
	private void prepareConnectionAddContent(HttpURLConnection conn) throws IOException, OutOfMemoryError {
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestProperty("Content-Type", "application/json");

		byte[] contentAsBytes = null;
		String preparedContent = getPreparedContent();
		if (preparedContent != null) {
			contentAsBytes = preparedContent.getBytes("UTF-8");
		} else {
			contentAsBytes = "".getBytes("UTF-8");
		}
		// The length counts UTF-8 bytes, not characters: "é" counts as 2.
		conn.setRequestProperty("Content-Length", Integer.toString(contentAsBytes.length));
		conn.setRequestProperty("Content-Language", "en-US");

		DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
		wr.write(contentAsBytes);
		wr.flush();
		wr.close();
	}

	/**
	 * Reads the whole file into memory in 8192-byte chunks and returns a single Base64 line
	 * without breaks, so it can sit inside a JSON string.
	 */
	public static String encodeFileToBase64(String path) {
		String base64 = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		byte[] buffer = new byte[8192];
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = output.toByteArray();
		base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return base64;
	}

}
