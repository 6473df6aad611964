/*
 * Downloads the body of one GET request to a file. The caller sets the address, encoding,
 * parameters, buffer size, timeout and target on one instance, then calls execute. execute appends
 * the parameters as a query string, checks for status 200 and streams the body to disk. Parameters
 * pile up in one builder that nothing clears, so a reused instance sends the earlier ones again.
 */
package com.android.util.http.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 把请求结果下载到目标文件的HTTP客户端
 */
public class EasyHttpClient {
	public static enum Method {
		get,
	}

	private String url = null;
	private StringBuilder requestData = new StringBuilder();
	private String dataEncoding = "UTF-8";
	private int bufferSize = 4096;
	private int timeOut = 15000;
	private String targetPath = null;

	/**
	 * 请求地址为 http://server/path/page+ext
	 */
	public void setUrl(String server, String path, String page, String ext) {
		url = "http://" + server + "/" + path + "/" + page + ext;
	}

	/**
	 * 添加一个请求参数, null作为空串发送
	 */
	public void addRequestData(String name, String value) {
		try {
			// Each pair is encoded with the encoding set at this moment, so setDataEncoding must
			// come first. A name of "a b" with a null value adds "a+b=", with "&" before every
			// pair but the first.
			requestData.append(requestData.length() == 0 ? "" : "&").append(URLEncoder.encode(name, dataEncoding))
					.append('=').append(URLEncoder.encode(value == null ? "" : value, dataEncoding));
		} catch (Exception e) {
			// An unknown encoding name comes out here as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	public void setDataEncoding(String dataEncoding) {
		this.dataEncoding = dataEncoding;
	}

	/**
	 * 目前只有GET一种请求方式
	 */
	public void setMethod(Method method) {
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	/**
	 * 发起请求并把返回内容写入目标文件
	 * @return 0: 成功; 非0: 失败(不留下文件)
	 */
	public int execute() {
		File target = new File(targetPath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestData.length() == 0 ? url : url + "?" + requestData).openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			int code = conn.getResponseCode();
			// Any status other than 200 is returned as it is and the body is never read, so
			// callers can tell success (0), HTTP failure (the status) and exceptions (-1) apart.
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			target.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[bufferSize];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file after a failed read or write.
			target.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
