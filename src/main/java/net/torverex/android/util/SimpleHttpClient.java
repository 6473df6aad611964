/*
 * Sends a GET with URL-encoded parameters through HttpURLConnection. It wraps the status, the
 * reason and the whole body in a BasicHttpResponse with a byte-array entity. The last connection
 * is kept in a field so that close can disconnect it; call close after each get.
 */
package net.torverex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * 简单的HTTP GET客户端, 返回org.apache.http的HttpResponse
 */
public class SimpleHttpClient {
	private int connectTimeOut = 15000;
	private int timeOut = 15000;
	private HttpURLConnection connection = null;

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * 以GET方式请求url, params追加到查询串中(url可能已带有查询串)
	 */
	public HttpResponse get(String url, Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			sep = '&';
		}
		connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
		connection.setConnectTimeout(connectTimeOut);
		connection.setReadTimeout(timeOut);
		int code = connection.getResponseCode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Statuses of 400 and up are read from the error stream. That stream may be null, in which
		// case the entity is empty.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
		response.setEntity(new ByteArrayEntity(out.toByteArray()));
		return response;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
