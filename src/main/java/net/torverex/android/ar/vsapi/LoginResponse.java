/*
 * Holds the result of a login call and fills it from an XML reply. readDataFromStream walks every
 * start tag in the stream with a pull parser and copies the text of the recognised tags into a
 * fresh instance through its setters. toString renders the fields back as an XML-like string for
 * logging.
 */
package net.torverex.android.ar.vsapi;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class LoginResponse {
	public int retCode;
	public String retMessage;
	public int deviceID;
	public int userID;
	public String session;
	public String name;

	/**
	 * These defaults stand for absent values: a tag missing from the reply, or a number that fails
	 * to parse, leaves its field at 0 or the empty string.
	 */
	public LoginResponse() {
		retCode = 0;
		retMessage = "";
		deviceID = 0;
		userID = 0;
		session = "";
		name = "";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<LoginResponse>");

		// header
		buf.append("<retCode>").append(retCode).append("</retCode>");
		buf.append("<retMessage>").append(retMessage).append("</retMessage>");

		// login
		buf.append("<deviceID>").append(deviceID).append("</deviceID>");
		buf.append("<userID>").append(userID).append("</userID>");
		buf.append("<session>").append(session).append("</session>");
		buf.append("<name>").append(name).append("</name>");

		buf.append("</LoginResponse>");
		return buf.toString();
	}

	/**
	 * Read response from http stream
	 * 
	 * @param inputStream
	 *            http stream
	 */
	public static LoginResponse readDataFromStream(InputStream inputStream)
			throws Exception {
		int iEventType;
		String tmpTag;
		int iVal;

		LoginResponse response = new LoginResponse();
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

		// Tags are matched by name at any depth, so if the reply holds several elements called
		// name or session, the last one seen wins.
		for (iEventType = parser.getEventType(); iEventType != XmlPullParser.END_DOCUMENT; iEventType = parser
				.next()) {
			tmpTag = parser.getName();
			switch (iEventType) {
			case XmlPullParser.START_TAG: // 开始读取某个标签

				// <ret_code>
				if ("ret_code".equals(tmpTag)) {
					// nextText consumes the element's text and leaves the parser on its end tag,
					// so the loop's next() moves past the whole element. A non-numeric code such
					// as "ok" is swallowed and retCode stays 0.
					String sRetCode = parser.nextText();
					try {
						iVal = Integer.parseInt(sRetCode);
						response.setRetCode(iVal);
					} catch (NumberFormatException e) {
					}
				}
				// <ret_error>
				else if ("ret_error".equals(tmpTag)) {
					response.setRetMessage(parser.nextText());
				}
				// <id>
				else if ("id".equals(tmpTag)) {
					// The reply's id element fills deviceID, and its number element fills userID.
					String sVal = parser.nextText();
					try {
						iVal = Integer.parseInt(sVal);
						response.setDeviceID(iVal);
					} catch (NumberFormatException e) {
					}
				}
				// <number>
				else if ("number".equals(tmpTag)) {
					String sVal = parser.nextText();
					try {
						iVal = Integer.parseInt(sVal);
						response.setUserID(iVal);
					} catch (NumberFormatException e) {
					}
				}
				// <session>
				else if ("session".equals(tmpTag)) {
					response.setSession(parser.nextText());
				}
				// <name>
				else if ("name".equals(tmpTag)) {
					response.setName(parser.nextText());
				}

				break;

			case XmlPullParser.END_TAG: // 结束元素事件

				break;
			}
		}

		return response;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetMessage() {
		return retMessage;
	}

	public void setRetMessage(String retMessage) {
		this.retMessage = retMessage;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
