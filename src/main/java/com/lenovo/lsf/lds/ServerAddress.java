/*
 * Holds the result of an address query: a service id, an optional TimeToLive and an ordered list
 * of server URLs. parse() fills it from the server's XML, and save() and restore() keep it in a
 * named SharedPreferences file. isExpired() lets callers decide when to query again.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.common.TimeToLive;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The object containing server address and TTL data of a service.
 * 
 * 
 */
class ServerAddress {
	private static final String KEY_TTL = "TTL";
	private static final String KEY_SERVICES = "Services";
	private static final String KEY_ADDRESS = "Address";
	private static final String KEY_SID = "SID";
    /**
     * Joins addresses in storage, so an address that itself contains "%%" would be split apart on
     * restore.
     */
    private final static String SEPERATOR="%%";
	
	private String sid = null;
	private TimeToLive ttl = null;
	private List<String> addresses = new ArrayList<String>();

	private ServerAddress() {
	}

	/**
	 * Returns null when no Address was read, including malformed XML: parser errors are printed,
	 * and the partly filled object is then judged only by its address list.
	 */
	public static ServerAddress parse(String xml) {
		ServerAddress service = new ServerAddress();
		StringReader stringReader = new StringReader(xml);

		XmlPullParserFactory factory;
		try {

			factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();

			parser.setInput(stringReader);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {

					// Tag names are compared case-insensitively, and TTL, Address and SID are
					// picked up only inside a Services element.
					if (parser.getName().equalsIgnoreCase(KEY_SERVICES)) {
						// Read the children until the closing Services tag.
						while (eventType != XmlPullParser.END_TAG
								|| !parser.getName().equalsIgnoreCase(KEY_SERVICES)) {
							eventType = parser.next();
							if (eventType == XmlPullParser.START_TAG) {

								if (parser.getName().equalsIgnoreCase(KEY_TTL)) {
									// A non-numeric TTL text raises NumberFormatException, which
									// is not caught here and propagates out of parse().
									int time = Integer.parseInt(parser.nextText());
									service.setTtl(new TimeToLive(time));
								} else if (parser.getName().equalsIgnoreCase(KEY_ADDRESS)) {
									// Each Address element is appended in document order, so
									// repeated elements give several URLs.
									service.addAddress(parser.nextText());
								} else if (parser.getName().equalsIgnoreCase(KEY_SID)) {
									service.setSid(parser.nextText());
								}
							}

						}
					}
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return service.getAddresses().isEmpty() ? null : service;
	}

	/**
	 * Returns null when the file holds no Address entry, that is, when nothing has been saved
	 * there yet.
	 */
	public static ServerAddress restore(Context context, String fileName) {
		ServerAddress serviceAddr = null;

		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		if (sp.getString(KEY_ADDRESS, null) != null) {
			serviceAddr = new ServerAddress();
			// Example: a stored "a%%b%%" splits into "a" and "b", because split drops the trailing
			// empty string left by the final separator.
			serviceAddr.setAddresses(sp.getString(KEY_ADDRESS, "").split(SEPERATOR));
			serviceAddr.setSid(sp.getString(KEY_SID, ""));
			serviceAddr.setTtl(TimeToLive.restore(sp));
		}

		return serviceAddr;
	}

	public void addAddress(String address) {
		this.addresses.add(address);
	}

	public String[] getAddress() {
		return addresses.toArray(new String[addresses.size()]);
	}
	
	/**
	 * Returns the live list, so callers can change the stored addresses through it.
	 */
	public List<String> getAddresses() {
		return addresses;
	}

	public String getSid() {
		return sid;
	}

	public TimeToLive getTTL() {
		return ttl;
	}

	/**
	 * Without a TTL the address never counts as expired.
	 */
	public boolean isExpired() {
		return ttl != null ? ttl.isExpired() : false;
	}

	public void save(Context context, String fileName) {
		SharedPreferences.Editor spe = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

			// Clearing first removes every key from an earlier save, so stale TTL entries do not
			// survive when ttl is null.
			spe.clear();
			spe.putString(KEY_SID, sid);
			StringBuilder sb=new StringBuilder();
			for(String add:addresses) {
				sb.append(add+SEPERATOR);
			}
			spe.putString(KEY_ADDRESS, sb.toString());
			if(ttl!=null)
			ttl.save(spe);

		spe.commit();
	}

	
	/**
	 * Appends to the existing list rather than replacing it.
	 */
	public void setAddresses(String[] address) {
		for(String addr:address){
			addresses.add(addr);
		}
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTtl(TimeToLive timeToLive) {
		this.ttl = timeToLive;
	}

}
