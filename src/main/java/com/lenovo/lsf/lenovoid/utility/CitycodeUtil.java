/*
 * Turns one JSON text into region pick lists held by a single shared instance from getSingleton().
 * parse(str) reads the "area0" object of id-to-name pairs into the province list and keeps the
 * text; getCities(index) later parses the "area1" object, whose keys are province ids mapping to
 * arrays of [name, code] pairs, and returns the chosen province's city names. Each returned name
 * list is one of the instance's own fields, cleared and refilled by the next call of its kind, and
 * is filled in step with a code list so position k in both refers to the same region.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitycodeUtil {

    private List<Cityinfo> province_list_s = new ArrayList();
    private HashMap<String, List<Cityinfo>> city_map = new HashMap();
    private ArrayList<String> province_list = new ArrayList();
    private ArrayList<String> city_list = new ArrayList();
    private ArrayList<String> county_list = new ArrayList();
    private static CitycodeUtil model;
    public ArrayList<String> province_list_code = new ArrayList<String>();
    public ArrayList<String> city_list_code = new ArrayList<String>();
    public ArrayList<String> county_list_code = new ArrayList<String>();
    private String jsonString;

    private CitycodeUtil() {
    }

    public static CitycodeUtil getSingleton() {
	if (model == null) {
	    model = new CitycodeUtil();
	}
	return model;
    }

    // 根据位置获取城市名称
    public List<String> getCities(int index) {
	// Returns null until parse has stored text, or for an index outside the province list.
	if (index < 0 || index >= province_list_s.size()
		|| TextUtils.isEmpty(jsonString)) {
	    return null;
	}
	// The city map is parsed only once: parsing appends every city code, then getCity keeps just
	// the chosen province's codes, so the list stays non-empty unless that province has no cities.
	if (0 == city_list_code.size()) {
	    city_map = getJSONParserResultArray(jsonString, "area1");
	}
	String itemId = province_list_s.get(index).getId();
	if (city_map.containsKey(itemId)) {
	    return getCity(city_map, itemId);
	}
	return null;

    }

    public ArrayList<String> getCity(HashMap<String, List<Cityinfo>> city_map,
						String citycode) {
	// Clearing both lists first keeps names and codes aligned and drops the previous province's
	// entries.
	if (city_list_code.size() > 0) {
	    city_list_code.clear();
	}
	if (city_list.size() > 0) {
	    city_list.clear();
	}
	List<Cityinfo> ci_list = city_map.get(citycode);
	for (int i = 0; i < ci_list.size(); i++) {
	    city_list.add(ci_list.get(i).getCity_name());
	    city_list_code.add(ci_list.get(i).getId());
	}
	return city_list;
    }

    public ArrayList<String> getCity_list_code() {
	return city_list_code;
    }

    /**
     * Same as getCity for counties, with the map supplied by the caller; nothing in this class
     * builds one.
     */
    public ArrayList<String> getCouny(
	    HashMap<String, List<Cityinfo>> couny_map, String citycode) {
	if (county_list_code.size() > 0) {
	    county_list_code.clear();
	}
	if (county_list.size() > 0) {
	    county_list.clear();
	}
	List<Cityinfo> ci_list = couny_map.get(citycode);
	for (int i = 0; i < ci_list.size(); i++) {
	    county_list.add(ci_list.get(i).getCity_name());
	    county_list_code.add(ci_list.get(i).getId());
	}
	return county_list;
    }

    public ArrayList<String> getCouny_list_code() {
	return county_list_code;
    }

    // 获取城县乡名称
    public HashMap<String, List<Cityinfo>> getJSONParserResultArray(
	    String JsonResult, String keys) {

	HashMap<String, List<Cityinfo>> hashMap = new HashMap<String, List<Cityinfo>>();
	try {
	    JSONObject json = new JSONObject(JsonResult).optJSONObject(keys);
	    Iterator<String> iterator = json.keys();
	    String key = null;
	    while (iterator.hasNext()) {
		key = iterator.next();
		JSONArray ja_city = null;
		List<Cityinfo> list = new ArrayList<Cityinfo>();
		ja_city = json.optJSONArray(key);
		// Empty inner arrays are skipped, and a JSONException ends parsing and returns the keys
		// put so far. Codes from every key also go into city_list_code.
		for (int i = 0; i < ja_city.length(); i++) {
		    JSONArray city = ja_city.getJSONArray(i);
		    if (city.length() > 0) {
			String cityName = city.getString(0);
			String citycode = city.getString(1);
			Cityinfo info = new Cityinfo();
			info.setCity_name(cityName);
			info.setId(citycode);
			city_list_code.add(citycode);
			list.add(info);
		    }
		}
		hashMap.put(key, list);
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return hashMap;
    }

    public ArrayList<String> getProvince() {
	return getProvince(province_list_s);
    }

    public ArrayList<String> getProvince(List<Cityinfo> province_list_s) {
	// Clearing matters because parse already appended each id to province_list_code; without it
	// every id would appear twice.
	if (province_list_code.size() > 0) {
	    province_list_code.clear();
	}
	if (province_list.size() > 0) {
	    province_list.clear();
	}
	for (int i = 0; i < province_list_s.size(); i++) {
	    province_list.add(province_list_s.get(i).getCity_name());
	    province_list_code.add(province_list_s.get(i).getId());
	}
	return province_list;
    }

    public ArrayList<String> getProvince_list_code() {
	return province_list_code;
    }

    // 获取省 市的json
    public void parse(String str) {
	// A later parse replaces the provinces and text but not a city map already built, since
	// getCities only rebuilds it while city_list_code is empty.
	province_list_s = getJSONParserResult(str, "area0");
	jsonString = str;
    }

    // 获取省json
    private List<Cityinfo> getJSONParserResult(String JsonResult, String keys) {
	List<Cityinfo> list = new ArrayList<Cityinfo>();
	try {
	    JSONObject json = new JSONObject(JsonResult).optJSONObject(keys);
	    Iterator<String> iterator = json.keys();
	    String key = null;
	    String value = null;

	    while (iterator.hasNext()) {
		key = iterator.next();
		value = json.getString(key);
		Cityinfo info = new Cityinfo();
		info.setCity_name(value);
		info.setId(key);
		province_list_code.add(key);
		list.add(info);
	    }

	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return list;
    }

    public void setCity_list_code(ArrayList<String> city_list_code) {
	this.city_list_code = city_list_code;
    }

    public void setCouny_list_code(ArrayList<String> couny_list_code) {
	this.county_list_code = couny_list_code;
    }

    public void setProvince_list_code(ArrayList<String> province_list_code) {
	this.province_list_code = province_list_code;
    }
}
