/*
 * Builds and sends one HTTP request. Callers add parameters, then call a verb method, which sets
 * the method, URL and headers and hands the object to ConnectionManager. run then opens the
 * connection and writes either a form-encoded body or a multipart body. It reads the response text
 * and code, parses a body starting with { or [ into JSON, and reports through the listener. The
 * parameter and header maps, the response fields and the parsed JSON are all instance state, so
 * each object holds one request and its result.
 */
package com.zalbeza.nationtv.live.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection implements Runnable {

	private Context context;
	private Object mTag = null;
	private OnConnectionListener mListener;

	private String mMethod;
	private String mURL;
	private String response;
	private int responseCode;
	/**
	 * Values are encoded with toString for form bodies and query strings; in multipart bodies only
	 * String, File and Bitmap values are sent.
	 */
	private HashMap<String, Object> parameters = new HashMap<String, Object>();
	/**
	 * Every entry becomes a request property; the verb methods add to this map and never clear it.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();

	private final int CONNECTION_TIMEOUT = 250000; // 250s = 250,000ms
	/**
	 * Read timeout in milliseconds, so a read waits up to 10 seconds, far shorter than the connect
	 * timeout.
	 */
	private final int DATARETRIEVAL_TIMEOUT = 10000;
	/**
	 * Every multipart part is framed by a line of "----" followed by this string, and the body ends
	 * with that line plus "--". The Content-Type therefore names "--" followed by it as the boundary.
	 */
	private final String boundary = "WebKitFormBoundaryE19zNvXGzXaLvS5C";

	private final String post = "POST";
	private final String get = "GET";
	private final String put = "PUT";
	private final String delete = "DELETE";

	/**
	 * Both start empty and are replaced only by a successful parse, so the getters never return
	 * null; a body that fails to parse leaves the previous value in place.
	 */
	private JSONObject object = new JSONObject();
	private JSONArray array = new JSONArray();

	private boolean mDebugLog = false;

	private final char PARAMETER_DELIMITER = '&';
	private final char PARAMETER_EQUALS_CHAR = '=';

	/**
	 * onReceiveResponse gets HTTP codes below 300; onConnectionError gets any other HTTP code with
	 * the body as its message, or the codes run uses for exceptions.
	 */
	public static interface OnConnectionListener {
		public void onConnectionError(int errCode, final String errMessage);

		public void onReceiveResponse(HttpConnection connection);
	}

	public Object getValue(String key) {
		return parameters.get(key);
	}

	public void addAllParameter(HashMap<String, String> params) {
		parameters.putAll(params);
	}

	public HttpConnection() {
	}

	public void setOnConnectionListener(OnConnectionListener listener) {
		this.mListener = listener;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Set tag for identify object after finish the connection.
	 * 
	 * @param tag
	 */
	public void setTag(Object tag) {
		this.mTag = tag;
	}

	public Object getTag() {
		return this.mTag;
	}

	public String getResponse() {
		return this.response;
	}

	public JSONObject getObject() {
		return this.object;
	}

	public JSONArray getArray() {
		return this.array;
	}

	public void get(String address) {
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		String p = getPostDataString();
		p = (p.length() > 0 ? (address.indexOf("?") >= 0 ? "&" : "?") : "") + p;
		create(get, address + p);
	}

	public void post(String address) {
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		create(post, address);
	}

	public void put(String address) {
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		create(put, address);
	}

	public void delete(String address) {
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		create(delete, address);
	}

	public void postFile(String address) {
		headers.put("Connection", "Keep-Alive");
		headers.put("Cache-Control", "no-cache");
		headers.put("Content-Type", "multipart/form-data; boundary=--" + boundary);
		create(post, address);
	}

	private void create(String method, String url) {
		mMethod = method;
		mURL = url;
		// Nothing is sent here; the request only happens when run executes on this object.
		ConnectionManager.getInstance().push(this);
	}

	public void addParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public void setDebugLog(boolean fDebugLog) {
		this.mDebugLog = fDebugLog;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection httpUrlConnection = createHttpURLConnection(true);
			// Of the methods shown, only postFile puts Cache-Control: no-cache, so that header
			// selects the multipart body; GET sends no body, and every other method sends the
			// form-encoded parameters.
			if (headers.get("Cache-Control") != null
					&& headers.get("Cache-Control").equals("no-cache")) {
				writeOutputStreamForMultipart(httpUrlConnection);
			} else if (!mMethod.equals(get)) {
				writePostParameter(httpUrlConnection);
			}
			// Also sets responseCode, which the branch below reads; for a GET, asking for the code
			// is what sends the request.
			response = getResponseString(httpUrlConnection);
			httpUrlConnection.disconnect();

			if (mListener != null) {
				// Only codes below 300 count as success; any other code goes to onConnectionError
				// with the body text as the message.
				if (responseCode < 300) {
					if (mDebugLog)
						Log.d(this.getClass().getSimpleName(), response
								.toString());
					// The body is not trimmed, so one with leading whitespace stays unparsed and
					// only the raw text is available.
					if (response.startsWith("{")) {
						try {
							object = new JSONObject(response);
						} catch (JSONException e) {
						}
					} else if (response.startsWith("[")) {
						try {
							array = new JSONArray(response);
						} catch (JSONException e) {
						}
					}
					mListener.onReceiveResponse(this);
				} else {
					mListener.onConnectionError(responseCode,
							response.toString());
				}
			}
			// Reached only when no exception was thrown. Failures are reported instead as 102
			// (protocol), 101 (malformed URL) or 100 (other I/O, an unknown host included).
			ConnectionManager.getInstance().didComplete(this);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onConnectionError(100, e.getLocalizedMessage());
		} catch (ProtocolException e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onConnectionError(102, e.getLocalizedMessage());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onConnectionError(101, e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onConnectionError(100, e.getLocalizedMessage());
		}
	}

	/**
	 * Reads the whole file into memory; its length is cast to int. A file that cannot be read
	 * fails the request.
	 */
	private byte[] readByteArrayFromFile(final File file) throws IOException {
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return bytes;
	}

	private byte[] bitmapToByteArray(final Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 gives the largest, best-quality JPEG, and the whole encoded image is held in
		// memory as one array.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		return output.toByteArray();
	}

	private String getPostDataString() {
		StringBuilder result = new StringBuilder();
		if (parameters != null) {
			boolean first = true;
			// Iteration follows HashMap order, so the order of pairs in the output is not fixed;
			// example: {a: "x y"} gives a=x+y, since URLEncoder turns spaces into plus signs.
			for (String key : parameters.keySet()) {
				if (!first) {
					result.append(PARAMETER_DELIMITER);
				}
				Object value = parameters.get(key);
				if (value != null) {
					// An encoding failure is only logged, and that pair is left out of the result.
					try {
						result.append(URLEncoder.encode(key, "UTF-8"))
								.append(PARAMETER_EQUALS_CHAR)
								.append(URLEncoder.encode(value.toString(),
										"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				first = false;

			}
		}

		return result.toString();
	}

	private HttpURLConnection openHttpConnection(URL url, boolean bFollowRedirect) {
		HttpURLConnection httpUrlConnection = null;
		boolean bRedirected = false;
		while (true) {
			try {
				if (!url.getProtocol().toLowerCase().startsWith("http")) {
					return null;
				}
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setInstanceFollowRedirects(bFollowRedirect);

				int responseCode = httpUrlConnection.getResponseCode();

				if (bFollowRedirect && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
					String strNewURL = httpUrlConnection
							.getHeaderField("Location");
					url = new URL(strNewURL);

					bRedirected = true;
				}

				if (!bRedirected)
					break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			bRedirected = false;
		}

		return httpUrlConnection;
	}

	private HttpURLConnection createHttpURLConnection(boolean bFollowRedirect) throws IOException {

		// A malformed mURL throws MalformedURLException here, which run reports as 101.
		URL url = new URL(mURL);

		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

		httpUrlConnection.setUseCaches(false);
		httpUrlConnection.setDoInput(true);
		// With Cache-Control set to anything other than no-cache, non-POST requests turn output
		// off. Otherwise PUT and POST turn it on explicitly, since a body can only be written with
		// output on.
		if (headers.get("Cache-Control") != null
				&& !headers.get("Cache-Control").equals("no-cache")) {
			if (!mMethod.equals(post))
				httpUrlConnection.setDoOutput(false);
		} else if (mMethod.equals(put) || mMethod.equals(post)) {
			httpUrlConnection.setDoOutput(true);
		}
		httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		httpUrlConnection.setReadTimeout(DATARETRIEVAL_TIMEOUT);
		// setRequestMethod throws ProtocolException for a method name it does not accept; run
		// reports that as 102.
		httpUrlConnection.setRequestMethod(mMethod);

		// Headers are applied last, so every entry the verb methods set is sent, including the
		// multipart Content-Type with its boundary.
		for (String key : headers.keySet()) {
			httpUrlConnection.setRequestProperty(key, headers.get(key));
		}
		return httpUrlConnection;
	}

	private void writePostParameter(HttpURLConnection httpURLConnection) {
		String postParameters = getPostDataString();
		OutputStream os;
		try {
			// Getting the output stream starts the request; write failures are only logged here,
			// so run still goes on to read a response.
			os = httpURLConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(postParameters);

			writer.flush();
			writer.close();
			os.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeOutputStreamForMultipart(
			HttpURLConnection httpURLConnection) throws IOException {
		// Layout is an opening boundary line, then for each part its Content-Disposition line, a
		// blank line, the data and a boundary line; the last boundary line ends in "--". Each
		// boundary line's line break is written at the start of what follows it. Empty strings
		// and values that are not String, File or Bitmap are skipped.
		DataOutputStream request = new DataOutputStream(
				httpURLConnection.getOutputStream());
		request.writeBytes("----" + boundary);

		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (value instanceof String) {
				String string = (String) value;
				if (!string.equals("")) {
					request.writeBytes("\r\nContent-Disposition: form-data; name=\""
							+ key + "\"\r\n");
					request.writeBytes("\r\n");
					request.writeBytes(string);
					request.writeBytes("\r\n");
					request.writeBytes("----" + boundary);
				}
			} else if (value instanceof File) {
				File file = (File) value;
				String filename = file.getName();
				request.writeBytes("\r\nContent-Disposition: form-data; name=\""
						+ key + "\"; filename=\"" + filename + "\"\r\n");
				request.writeBytes("\r\n");
				// An unreadable file throws out of this method after the part's header lines are
				// already written, and run reports it as 100.
				request.write(readByteArrayFromFile(file));
				request.writeBytes("\r\n");
				request.writeBytes("----" + boundary);

			} else if (value instanceof Bitmap) {
				Bitmap bmp = (Bitmap) value;
				// A Bitmap carries no file name, so a fixed one is sent, matching the JPEG
				// encoding that bitmapToByteArray produces.
				String filename = "image.jpg";
				request.writeBytes("\r\nContent-Disposition: form-data; name=\""
						+ key + "\"; filename=\"" + filename + "\"\r\n");
				request.writeBytes("\r\n");
				request.write(bitmapToByteArray(bmp));
				request.writeBytes("\r\n");
				request.writeBytes("----" + boundary);
			}
		}
		// Turns the last boundary line into the closing one and ends the body with a line break.
		request.writeBytes("--\r\n");
		request.flush();
		request.close();
	}

	private String getResponseString(HttpURLConnection httpURLConnection)
			throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		InputStream responseStream;

		// Stored in the field so run can choose between success and error after this returns.
		responseCode = httpURLConnection.getResponseCode();
		if (responseCode >= 400) {
			responseStream = httpURLConnection.getErrorStream();
			// A body-less error has no error stream: it reads as an empty body.
			if (responseStream == null)
				responseStream = new ByteArrayInputStream(new byte[0]);
		} else {
			responseStream = new BufferedInputStream(
					httpURLConnection.getInputStream());
		}
		BufferedReader responseStreamReader = new BufferedReader(
				new InputStreamReader(responseStream));
		String line = "";
		while ((line = responseStreamReader.readLine()) != null) {
			// readLine drops line endings, so each line is rejoined with a newline; a non-empty
			// body therefore always ends in one, and CRLF comes out as LF.
			stringBuilder.append(line).append("\n");
		}
		responseStreamReader.close();
		return stringBuilder.toString();
	}

}
