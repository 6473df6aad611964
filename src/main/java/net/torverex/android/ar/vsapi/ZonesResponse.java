/*
 * Parses the XML reply of a zones search into a return code, an error message and a list of zones.
 * readDataFromStream walks the document, and on each zone start tag hands the parser to readZone.
 * readZone reads that zone's id attribute and child elements up to its closing tag. It returns
 * with the parser positioned on that closing tag, so the outer loop continues from there.
 */
package net.torverex.android.ar.vsapi;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//Response
public class ZonesResponse {

	public int retCode;
	public String retMessage;
	
	/**
	 * This stays null until parsing begins. readDataFromStream replaces it with an empty list on
	 * the start-document event, so a parsed response has a list even when the reply holds no
	 * zones.
	 */
	public List<VsapiZone> zones = null;
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<ZonesResponse>");
		
		//header
		buf.append("<retCode>").append(retCode).append("</retCode>");
		buf.append("<retMessage>").append(retMessage).append("</retMessage>");
		
		//zones
		if (zones != null){
			for (VsapiZone zone : zones) {
				buf.append(zone.toString());	
			}
		}
		
		buf.append("</ZonesResponse>");
		return buf.toString();
	}
	
	/**
	 * Read "zone" from the parser
	 * 
	 * @param parser
	 *            parser positioned at a zone start tag
	 */
	private static VsapiZone readZone(XmlPullParser parser)
			throws XmlPullParserException, IOException,
			NumberFormatException {
		// The id attribute must be read before any call to next(), while the parser is still on
		// the zone start tag. An id that does not parse as an integer becomes 0.
		VsapiZone zone = new VsapiZone();
		
		//zone id
		String sId = parser.getAttributeValue(null, "id");
		sId = sId.trim();
		try{
			zone.id = Integer.parseInt(sId);
		}catch(Exception ex){
			zone.id = 0;
		}
		
		String tmpTag;
		boolean bZoneEnd = false;
		
		for (int iEventType = parser.next(); iEventType != XmlPullParser.END_DOCUMENT; 
										iEventType = parser.next()) {
			tmpTag = parser.getName();
			switch (iEventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("name".equals(tmpTag)) {
					zone.name = parser.nextText();
				} else if ("abname".equals(tmpTag)) {
					zone.abName = parser.nextText();
				} else if ("address".equals(tmpTag)) {
					zone.address = parser.nextText();
				} else if ("latitude".equals(tmpTag)) {
					String sLatitude = parser.nextText();
					// Coordinates arrive as degrees times 3600000, so 144000000 becomes 40.0.
					// Unlike the id, a malformed number here or in the price and rank fields
					// throws NumberFormatException out of both readZone and readDataFromStream.
					zone.latitude = Long.parseLong(sLatitude) / (3600.0 * 1000);
				} else if ("longitude".equals(tmpTag)) {
					String sLongitude = parser.nextText();
					zone.longitude = Long.parseLong(sLongitude) / (3600.0 * 1000);
				} else if ("listprice".equals(tmpTag)) {
					String sListPrice = parser.nextText();
					zone.listPrice = Integer.parseInt(sListPrice);
				}
				else if ("price".equals(tmpTag)) {
					String sPrice = parser.nextText();
					zone.price = Integer.parseInt(sPrice);
				}
				else if ("rank".equals(tmpTag)) {
					String sRank = parser.nextText();
					zone.rank = Integer.parseInt(sRank);
				}
				else if ("rankusers".equals(tmpTag)) {
					String sRankUsers = parser.nextText();
					zone.rankUsers = Integer.parseInt(sRankUsers);
				}
				break;
			case XmlPullParser.END_TAG:
				// Stopping on the zone end tag leaves the parser there, so the caller's next()
				// moves to whatever follows this zone.
				if ("zone".equals(tmpTag)) {
					bZoneEnd = true;
				}
				break;
			}
			
			if(bZoneEnd){
				break;
			}
		}
		
		return zone;
	}
			
	/**
	 * Read response from http stream
	 * 
	 * @param inputStream
	 *            http stream
	 */
	public static ZonesResponse readDataFromStream(InputStream inputStream)
			throws XmlPullParserException, IOException,
			NumberFormatException {
		String tmpTag;
		String sRetCode;
		int iVal;

		ZonesResponse response = new ZonesResponse();
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8");      // 设置输入流 并指明编码方式

		for (int iEventType = parser.getEventType() ; iEventType != 
				XmlPullParser.END_DOCUMENT; iEventType = parser.next()) {
			tmpTag = parser.getName();
			switch (iEventType) {
			case XmlPullParser.START_DOCUMENT:
				response.zones = new ArrayList<VsapiZone>();
				break;
			case XmlPullParser.START_TAG:
				// <ret_code>
				if ("ret_code".equals(tmpTag)) {
					sRetCode = parser.nextText();
					try{
						iVal = Integer.parseInt(sRetCode);
						response.retCode = iVal;
					}catch(Exception ex){
						response.retCode = 0;
					}
					
					// Here continue goes to parser.next() just as break would; after nextText the
					// parser sits on the element's end tag. A ret_code that is not a number sets
					// retCode to 0.
					continue;
				}
				// <ret_error>
				else if ("ret_error".equals(tmpTag)) {
					response.retMessage = parser.nextText();
					continue;
				}
				// <zone>
				if ("zone".equals(tmpTag)) {
					// readZone consumes the zone's children, so tags such as name inside a zone
					// never reach this loop.
					VsapiZone zone = readZone(parser);
					response.zones.add(zone);
					continue;
				}
				break;
			}
		}
		return response;
	}
}
