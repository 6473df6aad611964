/*
 * Parses server XML responses with Android's pull parser, always decoding the stream as UTF-8.
 * readLoginData fills one LoginData from flat tags. readZones collects Zone entries and writes the
 * return code and message into a caller-supplied VsapiRetCode. Both walk events until
 * END_DOCUMENT, create their result on START_DOCUMENT, read each known tag's text with nextText
 * and ignore unknown tags.
 */
package net.torverex.android.ar.library.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.torverex.android.ar.library.entity.LoginData;
import net.torverex.android.ar.library.entity.VsapiRetCode;
import net.torverex.android.ar.library.entity.Zone;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析XML内容的工具。
 * 注意：解析开始时，必须为inputStream指定一个编码
 *
 */

public class XMLReader {
	/**
	 * 解析用户登陆信息
	 * @param inputStream
	 * @return 用户登陆信息
	 * @throws Exception
	 */
	public static LoginData readLoginData(InputStream inputStream) throws Exception {
		LoginData retData = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(inputStream, "UTF-8");
		
		String tmpTag;
		// The tag name is read for every event; for non-tag events getName returns null, so none
		// of the equals checks match.
		for(int eventType = xmlParser.getEventType(); eventType!=XmlPullParser.END_DOCUMENT; eventType=xmlParser.next()) {
			tmpTag = xmlParser.getName();
			switch(eventType) {
			// A freshly set input reports START_DOCUMENT as its first event, so the result exists
			// before any tag is read.
			case XmlPullParser.START_DOCUMENT:
				retData = new LoginData();
				break;
				
			case XmlPullParser.START_TAG:
				if(retData==null) break;
				if("ret_code".equals(tmpTag)) {
					String tmpStr = xmlParser.nextText();
					// A non-numeric value is ignored and leaves the field at whatever LoginData
					// starts with, rather than failing the whole parse.
					try {
						retData.m_iRetCode = Integer.parseInt(tmpStr);
					}catch(NumberFormatException e) {}
				}
				else if("ret_error".equals(tmpTag)) {
					retData.m_sRetMessage = xmlParser.nextText();
				}
				else if("id".equals(tmpTag)) {
					String tmpStr = xmlParser.nextText();
					try {
						retData.m_iDeviceID = Integer.parseInt(tmpStr);
					}catch(NumberFormatException e) {}
				}
				else if("number".equals(tmpTag)) {
					String tmpStr = xmlParser.nextText();
					try {
						retData.m_iUserID = Integer.parseInt(tmpStr);
					}catch(NumberFormatException e) {}
				}
				else if("session".equals(tmpTag)) {
					retData.m_sSession = xmlParser.nextText();
				}
				else if("name".equals(tmpTag)) {
					retData.m_sName = xmlParser.nextText();
				}
				break;
			}
		}
		
		return retData;
	}
	
	/**
	 * 读取地点信息
	 *
	 */
	public static List<Zone> readZones(InputStream inputStream, VsapiRetCode retCode) throws Exception {
		List<Zone> zones = null;
		Zone zone = null;
		String tmpStr;
		
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput(inputStream, "UTF-8");
		
		String tmpTag;
		for(int eventType = xmlParser.getEventType(); eventType!=XmlPullParser.END_DOCUMENT; eventType=xmlParser.next()) {
			tmpTag = xmlParser.getName();
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				zones = new ArrayList<Zone>();
				break;
			case XmlPullParser.START_TAG:
				// The return code and message are recognised wherever they appear in the document;
				// an unparsable code is stored as 0.
				if("ret_code".equals(tmpTag)) {
					tmpStr = xmlParser.nextText();
					try {
						retCode.m_iRetCode = Integer.parseInt(tmpStr);
					}catch(Exception e) {
						retCode.m_iRetCode = 0;
					}
				}
				else if("ret_error".equals(tmpTag)) {
					retCode.m_sRetMessage = xmlParser.nextText();
				}
				else if("zone".equals(tmpTag)) {
					zone = new Zone();
					// The zone id comes from the id attribute rather than a child element; a
					// non-integer id becomes 0.
					tmpStr = xmlParser.getAttributeValue(null, "id").trim();
					try {
						zone.id = Integer.parseInt(tmpStr);
					}catch(Exception e) {
						zone.id = 0;
					}
				}
				else if(zone!=null) {
					if("name".equals(tmpTag)) {
						zone.sName = xmlParser.nextText();
					}
					else if("abname".equals(tmpTag)) {
						zone.sAbName = xmlParser.nextText();
					}
					else if("address".equals(tmpTag)) {
						zone.sAddress = xmlParser.nextText();
					}
					else if("latitude".equals(tmpTag)) {
						try {
							// Coordinates arrive as integers and are divided by 3600000; for
							// example, 113400000 becomes 31.5. A bad value becomes 0.0.
							zone.latitude = Long.parseLong(xmlParser.nextText())/3600000.0d;
						}catch(Exception e) {
							zone.latitude = 0.0d;
						}
					}
					else if("longitude".equals(tmpTag)) {
						try {
							zone.longitude = Long.parseLong(xmlParser.nextText())/3600000.0d;
						}catch(Exception e) {
							zone.longitude = 0.0d;
						}
					}
					else if("listprice".equals(tmpTag)) {
						try {
							// Prices are kept as the raw integer, and a bad value becomes 0.
							zone.iListPrice = Integer.parseInt(xmlParser.nextText());
						}catch(Exception e) {
							zone.iListPrice = 0;
						}
					}
					else if("price".equals(tmpTag)) {
						try {
							zone.iPrice = Integer.parseInt(xmlParser.nextText());
						}catch(Exception e) {
							zone.iPrice = 0;
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if("zone".equals(tmpTag)) {
					// A zone whose latitude or longitude is 0, including one that failed to parse,
					// is dropped instead of added.
					if(zone.latitude!=0.0 && zone.longitude!=0.0)
						zones.add(zone);
					zone=null;
				}
				break;
			}
		}
		
		return zones;
	}
}
