/*
 * Parses response bodies into ticket strings, error codes and result objects; one method reads
 * JSON and the rest use an XmlPullParser. Each method reads result.getString() or takes a Reader,
 * walks the pull events, and matches tag names case-insensitively. It then either returns a
 * colon-joined string such as value:ttl:userid or fills a fresh result object. Parse and read
 * failures are caught and printed, so callers see null, a partly filled object or a fixed error
 * code instead of an exception. The ticket parsers stop at the first TicketInfo element, except
 * parseSTData, which reads all of them.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsers of HTTP responses.
 * 
 */
public class HttpParser {
    private static final String TAG = "HttpParser";

    /**
     * Private constructor; all members are static.
     */
    private HttpParser() {
    };

    /**
     * Reads a JSON body and joins tgt, ttl, uid and userName as tgt:ttl:uid:userName. tgt, ttl and
     * uid must be non-empty or null is returned. userName is optional, and optString makes a
     * missing one empty, so {"tgt":"a","ttl":"3600","uid":"42"} gives "a:3600:42:".
     */
    public static String parseApi68TgtData(HttpUtil.RequestResult result) {
        try {
            final String response = result.getString();
            JSONObject jRoot = new JSONObject(response);
            String tgt = jRoot.optString("tgt");
            String ttl = jRoot.optString("ttl");
            String uid = jRoot.optString("uid");
            String userName = jRoot.optString("userName");
            if (!TextUtils.isEmpty(tgt) && !TextUtils.isEmpty(ttl) && !TextUtils.isEmpty(uid)) {
                return tgt + ":" + ttl + ":" + uid + ":" + userName;
            }
        } catch (Exception e) {
            // Any failure, including a body that isn't JSON, is only logged and falls through to
            // null.
            LogUtil.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Reads the app key and the callback url from the XML response.
     * 
     * @param result the http response.
     * @return the parsed info; fields stay unset when missing or on errors.
     */
    public static ThirdPartyInfo parseAppKey(HttpUtil.RequestResult result) {
        // Created before parsing, so a failure part-way still returns the object with whatever
        // fields were read.
        final ThirdPartyInfo appkeyData = new ThirdPartyInfo();
        try {
            XmlPullParser parser;
            // A new namespace-aware pull parser is built on each call, so calls share no parser
            // state.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(result.getString()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // when a tag repeats, the last one wins.
                        if (parser.getName().equalsIgnoreCase("keyvalue")) {
                            appkeyData.setAppkey(parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("callbackurl")) {
                            appkeyData.setCallbackurl(parser.nextText());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appkeyData;
    }

    /**
     * Reads the whole body as a string and hands it to the Reader overload; returns null if
     * reading the body throws.
     */
    public static String parseError(final HttpUtil.RequestResult result) {
        String errorMessage = null;
        try {
            String requstStr = result.getString();
            errorMessage = parseError(new StringReader(requstStr));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Walks the XML for a Code element and returns its text; a url element with non-empty text is
     * appended as "#" plus the url. Example: <Code>USS-0100</Code><url>u</url> gives "USS-0100#u".
     * The url is appended to whatever Code has been seen so far, so a Code after the url replaces
     * the combined value. Returns null when no Code is found.
     */
    public static String parseError(Reader response) {
        String errorCode = null;
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(response);
            int eventType = parser.getEventType();
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("Code")) {
                            errorCode = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("url")) {
                            String urlstr = parser.nextText();
                            if (urlstr != null && !"".equalsIgnoreCase(urlstr)) {
                                errorCode += "#" + urlstr;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Returns value:ttl:userid from the first TicketInfo element. It returns null when any of the
     * three is missing there, when there is no TicketInfo, or on a parse error. Later TicketInfo
     * elements are never read.
     */
    public static String parseNewTgtData(HttpUtil.RequestResult result) {
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(result.getString()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && parser.getName().equalsIgnoreCase("TicketInfo")) {
                    String ttl = null;
                    String value = null;
                    String userid = null;
                    // Consumes the children of TicketInfo until its own end tag; nextText leaves
                    // the parser on each child's end tag, whose name won't match TicketInfo.
                    while (true) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("Value")) {
                                value = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                ttl = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("Userid")) {
                                userid = parser.nextText();
                            }
                        } else if (eventType == XmlPullParser.END_TAG
                                && parser.getName().equalsIgnoreCase("TicketInfo")) {
                            // All three values are needed, and either return here ends the whole
                            // parse.
                            if (value != null && ttl != null && userid != null) {
                                return value + ":" + ttl + ":" + userid;
                            }
                            return null;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the k, ttl and body texts and every from and to text into a new SmsOneKeyInfo. The
     * object is built only after the whole document is walked, so any exception returns null
     * rather than a partial result. A missing single tag stays null and a missing list is empty.
     */
    public static SmsOneKeyInfo parseOneKeyRegisterData(final HttpUtil.RequestResult result) {
        SmsOneKeyInfo data = null;
        ArrayList<String> fromlist = new ArrayList<String>();
        ArrayList<String> tolist = new ArrayList<String>();
        String querymessage = null;
        String body = null;
        String tstr = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result.getString()));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but tag is only used in the START_TAG case.
                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        // from and to may repeat, so they are kept as lists in document order; k,
                        // ttl and body keep their last occurrence.
                        if (tag.equalsIgnoreCase("k")) {
                            querymessage = xpp.nextText();

                        } else if (tag.equalsIgnoreCase("ttl")) {
                            tstr = xpp.nextText();

                        } else if (tag.equalsIgnoreCase("from")) {
                            fromlist.add(xpp.nextText());
                        } else if (tag.equalsIgnoreCase("to")) {
                            tolist.add(xpp.nextText());
                        } else if (tag.equalsIgnoreCase("body")) {
                            body = xpp.nextText();
                        }

                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
            data = new SmsOneKeyInfo();
            data.setQueryMessage(querymessage);
            data.setInvalidTime(tstr);
            data.setNumberFromList(fromlist);
            data.setNumberSendList(tolist);
            data.setSendBody(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns username:password:status:flag when a non-empty status element was read, otherwise
     * null. The status check runs after the catch, so values read before a parse error are still
     * used. A missing username, password or flag appears as the text null, so a body with only
     * <status>1</status> gives "null:null:1:null".
     */
    public static String parseOneKeyRegisterResult(final HttpUtil.RequestResult result) {
        String loginName = null;
        String password = null;
        String flag = null;
        String status = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result.getString()));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if (tag.equalsIgnoreCase("username")) {
                            loginName = xpp.nextText();
                        } else if (tag.equalsIgnoreCase("password")) {
                            password = xpp.nextText();

                        } else if (tag.equalsIgnoreCase("status")) {
                            status = xpp.nextText();

                        } else if (tag.equalsIgnoreCase("flag")) {
                            flag = xpp.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status != null && !status.equals("")) {
            String returnresult = loginName + ":" + password + ":" + status + ":" + flag;
            return returnresult;
        } else {
            return null;
        }
    }

    /**
     * Reads the service ticket data from the XML response.
     * 
     * @param result the http response.
     * @return the ticket data, or an error code.
     */
    public static String parseSTData(HttpUtil.RequestResult result) {
        // Returned only when reading the body throws; the Reader overload catches its own errors
        // and answers "USS-C0200" when no service ticket was found.
        String returnValue = "USS-0200";
        try {
            returnValue = parseSTData(new StringReader(result.getString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Scans every TicketInfo element. One whose Name is lpsst in any case, or exactly lpsust, sets
     * the service ticket to value:ttl; one named exactly lpstgt sets the granting ticket. Returns
     * "USS-C0200" when no service ticket was found, otherwise service:granting. Example: lpsst
     * with value S, TTL 60 and lpstgt with value T, TTL 3600 give "S:60:T:3600". With no lpstgt
     * entry, concatenation writes null there, as in "S:60:null".
     */
    public static String parseSTData(Reader response) {
        String lpsst = null;
        String lpstgt = null;
        // name, value and ttl carry over from one TicketInfo to the next
        String name = null;
        String value = null;
        String ttl = null;

        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(response);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && parser.getName().equalsIgnoreCase("TicketInfo")) {
                    while (true) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("Name")) {
                                name = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("Value")) {
                                value = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                ttl = parser.nextText();
                            }
                        } else if (eventType == XmlPullParser.END_TAG
                                && parser.getName().equalsIgnoreCase("TicketInfo")) {
                            // A ticket counts only when Name, Value and TTL are all known; since
                            // they aren't reset per element, a TicketInfo without TTL takes the
                            // TTL of an earlier one.
                            if (name != null && value != null) {
                                if (ttl != null) {
                                    // A later matching element overwrites an earlier one, so the
                                    // last lpsst or lpsust entry wins.
                                    if (name.equalsIgnoreCase("lpsst") || name.equals("lpsust")) {
                                        lpsst = value + ":" + ttl;
                                    } else if (name.equals("lpstgt")) {
                                        lpstgt = value + ":" + ttl;
                                    }
                                }
                            }
                            // Leaves the inner loop; the outer next() then moves past the
                            // TicketInfo end tag to look for another one.
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lpsst == null) {
            return "USS-C0200";
        } else {
            return lpsst + ":" + lpstgt;
        }
    }

    /**
     * Fills a new LoginResultInfo from an XML fault body. Code goes to resultData, Detail or
     * UserName to the username, ScreenName to the screen name and ImageUrlEle to the profile url.
     * The raw body is logged first, and an error still returns the fields read so far.
     */
    public static LoginResultInfo parseSsoThirdLoginFault(HttpUtil.RequestResult result) {
        LoginResultInfo loginResultInfo = new LoginResultInfo();
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            String requstStr = result.getString();
            LogUtil.d(TAG, "result = " + requstStr);
            parser.setInput(new StringReader(requstStr));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("Code")) {
                            String resultData = parser.nextText();
                            loginResultInfo.setResultData(resultData);
                        } else if (parser.getName().equalsIgnoreCase("Detail")
                                || parser.getName().equalsIgnoreCase("UserName")) {

                            // Detail and UserName share the username field, so whichever comes
                            // later in the body is kept.
                            loginResultInfo.setUsername(parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase("ScreenName")) {
                            loginResultInfo.setScreenName(parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase("ImageUrlEle")) {
                            loginResultInfo.setProfileUrl(parser.nextText());

                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResultInfo;
    }

    /**
     * Reads the first TicketInfo element's Value, TTL, Userid and Username into a new
     * LoginResultInfo and returns it at that element's end tag. With no TicketInfo, or on a parse
     * error, the empty or partly filled object is returned.
     */
    public static LoginResultInfo parseSsoThirdLoginTgtData(HttpUtil.RequestResult result) {
        LoginResultInfo loginResultInfo = new LoginResultInfo();
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(result.getString()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && parser.getName().equalsIgnoreCase("TicketInfo")) {
                    while (true) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("Value")) {
                                String tgtData = parser.nextText();
                                loginResultInfo.setTgtData(tgtData);
                            } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                String ttl = parser.nextText();
                                loginResultInfo.setTtl(ttl);
                            } else if (parser.getName().equalsIgnoreCase("Userid")) {
                                String userId = parser.nextText();
                                loginResultInfo.setUserId(userId);
                            } else if (parser.getName().equalsIgnoreCase("Username")) {
                                String username = parser.nextText();
                                loginResultInfo.setUsername(username);
                            }
                        }
                        // Checked after every event, including right after a child's nextText,
                        // which leaves the parser on the child's end tag; only the TicketInfo end
                        // tag returns.
                        if (eventType == XmlPullParser.END_TAG
                                && parser.getName().equalsIgnoreCase("TicketInfo")) {
                            return loginResultInfo;
                        }

                    }

                } else {
                    // The outer loop advances only here, because the TicketInfo branch leaves only
                    // by return or by an exception.
                    eventType = parser.next();

                }
            }

            return loginResultInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResultInfo;
    }

    /**
     * Returns value:ttl:userid:name from the first TicketInfo, where name is Username when present
     * and PrimaryName otherwise. It returns null when Value, TTL or Userid is missing there, when
     * there is no TicketInfo, or on a parse error. Example: Value V, TTL 3600, Userid 42,
     * PrimaryName P and no Username give "V:3600:42:P".
     */
    public static String parseTgtData(final HttpUtil.RequestResult result) {
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(result.getString()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && parser.getName().equalsIgnoreCase("TicketInfo")) {
                    String ttl = null;
                    String value = null;
                    String userid = null;
                    String userName = null;
                    String primaryName = null;
                    while (true) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("Value")) {
                                value = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                ttl = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("Userid")) {
                                userid = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("Username")) {
                                userName = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("PrimaryName")) {
                                primaryName = parser.nextText();
                            }
                        } else if (eventType == XmlPullParser.END_TAG
                                && parser.getName().equalsIgnoreCase("TicketInfo")) {
                            if (value != null && ttl != null && userid != null) {
                                // Username takes priority over PrimaryName; with neither present,
                                // concatenation writes null as the last field.
                                if (userName == null) {
                                    return value + ":" + ttl + ":" + userid + ":" + primaryName;
                                } else {
                                    return value + ":" + ttl + ":" + userid + ":" + userName;
                                }
                            }
                            return null;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new UKIResult holding firstname and lastname from the first oneuser element. With
     * no oneuser, or on an error, the result stays empty, and either name is null when its tag is
     * missing inside oneuser.
     */
    public static UKIResult parseUKIInfoNameData(final HttpUtil.RequestResult result) {
        UKIResult uKIData = new UKIResult();
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            LogUtil.d(TAG, result.getString());
            parser.setInput(new StringReader(result.getString()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The inner loop reads children until the oneuser end tag and returns
                        // there, so later oneuser elements are ignored.
                        if (tag.equalsIgnoreCase("oneuser")) {
                            String lastname = null;
                            String firstname = null;
                            while (true) {
                                eventType = parser.next();
                                if (eventType == XmlPullParser.START_TAG) {
                                    if (parser.getName().equalsIgnoreCase("lastname")) {
                                        lastname = parser.nextText();
                                    } else if (parser.getName().equalsIgnoreCase("firstname")) {
                                        firstname = parser.nextText();
                                    }
                                } else if (eventType == XmlPullParser.END_TAG
                                        && parser.getName().equalsIgnoreCase("oneuser")) {

                                    uKIData.setFirstName(firstname);
                                    uKIData.setLastName(lastname);

                                    return uKIData;
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uKIData;
    }

    /**
     * Returns the text of the first status element, or null when there is none or parsing fails
     * before it.
     */
    public static String parseVerificationData(final HttpUtil.RequestResult result) {
        String status = null;
        try {
            XmlPullParser parser;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(result.getString()));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Returns at once, so only the first status element counts, even when its
                        // text is empty.
                        if (tag.equalsIgnoreCase("status")) {
                            status = parser.nextText();
                            return status;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

}
