/*
 * Keeps system lookup tables and a use-agreement text, and answers name and ID lookups from them.
 * The tables cover countries, jobs, quote types, report types and forum content types, and are
 * held in static maps. initialize builds the singleton, whose constructor first parses JSON cached
 * in shared preferences and then, if the network is up, posts to the server. A successful reply is
 * cached and parsed again over the same maps. getInstance throws until initialize has run, and
 * initialize throws if it is called twice.
 */
package com.xh.judicature.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.info.tb_BBSContent_Type;
import com.xh.judicature.model.info.tb_BBs_Report_Type;
import com.xh.judicature.model.info.tb_Country_Info;
import com.xh.judicature.model.info.tb_Quote_Type;
import com.xh.judicature.model.info.tb_job_Info;
import com.xh.judicature.setting.SystemUtils;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {
	private static SystemInfo info;
	/**
	 * Keyed by each entry's ID. LinkedHashMap keeps the server's order, which sets the order of
	 * the lists built from these maps.
	 */
	private static final LinkedHashMap<Integer, tb_Country_Info> country = new LinkedHashMap<Integer, tb_Country_Info>();
	private static final LinkedHashMap<Integer, tb_job_Info> jobInfo = new LinkedHashMap<Integer, tb_job_Info>();
	private static final LinkedHashMap<Integer, tb_Quote_Type> quoteType = new LinkedHashMap<Integer, tb_Quote_Type>();
	private static final LinkedHashMap<Integer, tb_BBs_Report_Type> reportType = new LinkedHashMap<Integer, tb_BBs_Report_Type>();
	private static final LinkedHashMap<Integer, tb_BBSContent_Type> bbsType = new LinkedHashMap<Integer, tb_BBSContent_Type>();

	
	/**
	 * Maps each job name to a display nickname, kept in the insertion order below.
	 */
	public static final LinkedHashMap<String, String> JOB_Nick = new LinkedHashMap<String,String>();
	
	static{
		JOB_Nick.put("律师", "碉堡大状");
		JOB_Nick.put("检察官", "苦逼白富美");
		JOB_Nick.put("法官", "法界神兽");
		JOB_Nick.put("警察", "升职就在明天");
		JOB_Nick.put("公务员", "一刀证书流");
		JOB_Nick.put("教师", "离神一步之遥");
		JOB_Nick.put("学生", "感觉自己萌萌哒");
		JOB_Nick.put("工人", "有什么仇什么怨");
		JOB_Nick.put("农民", "白领算个P司考才洋气");
		JOB_Nick.put("商人", "有钱就是任性");
		JOB_Nick.put("厨师", "你家里人知道吗");
		JOB_Nick.put("自由职业者", "空出境界闲到爆");
		JOB_Nick.put("其他", "你才是真奇葩");
	}
	
	/**
	 * Maps counts 1 to 5 to display labels.
	 */
	public static final LinkedHashMap<Integer, String> COUNT_Nick = new LinkedHashMap<Integer,String>();
	
	static {
		COUNT_Nick.put(1, "1次");
		COUNT_Nick.put(2, "2次");
		COUNT_Nick.put(3, "3次");
		COUNT_Nick.put(4, "4次");
		COUNT_Nick.put(5, "5次及以上");
	}
	private String useagreement;
	private Context context;
	public String getUseagreement() {
		return useagreement;
	}
	
	/**
	 * Parses the cached JSON first, so lookups answer at once even offline. If there is no cache
	 * or it fails to parse, the maps keep what they already held.
	 */
	public SystemInfo(Context context){
		this.context = context;
		String jsonStr = SystemUtils.getFromSP(context, "SystemInfo", "json");
		if (jsonStr!=null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject!=null) {
				parseJson(jsonObject);
			}
		}
		// The reply arrives asynchronously, so lookups made before it comes in still use the
		// cached data.
		if (SifaApplication.isNetworkAvailable(context)) {
			MyRequestParams rp =  Urls.createRPMap();
			Urls.httpClient.post(context, "http://app.example:2318/sfA3.0/Interface/systeminfo.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
				
				@Override
				public void success(JSONObject data) {
					// The raw reply is saved before parsing, so the next construction reads it as
					// its cache.
					SystemUtils.saveToSP(SystemInfo.this.context, "SystemInfo", "json", data.toString());
					parseJson(data);
				}
				
				@Override
				public void fail(String message) {
					
				}
			});
		}
	}
	
	/**
	 * Walks every object in the "data" array and checks each of its keys. "useagreement" sets the
	 * text. Each table key's string value is parsed by Gson into a list, which replaces the
	 * matching map. Any other key is ignored.
	 */
	public void parseJson(JSONObject jsonObject){
		JSONArray array = jsonObject.optJSONArray("data");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject objChild = array.optJSONObject(i);
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = objChild.keys();
			while (iterator.hasNext()) {
				String keyName = iterator.next();
				if (TextUtils.equals(keyName, "useagreement")) {
					useagreement = objChild.optString(keyName);
				} else if (TextUtils.equals(keyName,"tb_Country_Info" )) {
					@SuppressWarnings("serial")
					Type type = new TypeToken<List<tb_Country_Info>>(){}.getType();
					List<tb_Country_Info> entries = Urls.gson.fromJson(objChild.optString(keyName), type);
					// An empty list leaves the map untouched. Otherwise the map is cleared first,
					// so IDs missing from the new list drop out. If two entries share an ID, the
					// later entry wins but keeps the earlier entry's position.
					if (!entries.isEmpty()) {
						country.clear();
						for (tb_Country_Info tb_Country_Info : entries) {
							country.put(tb_Country_Info.getID(), tb_Country_Info);
						}
					}
				} else if (TextUtils.equals(keyName,"tb_job_Info" )) {
					@SuppressWarnings("serial")
					Type type = new TypeToken<List<tb_job_Info>>(){}.getType();
					List<tb_job_Info> entries = Urls.gson.fromJson(objChild.optString(keyName), type);
					if (!entries.isEmpty()) {
						jobInfo.clear();
						for (tb_job_Info tb_job_Info : entries) {
							jobInfo.put(tb_job_Info.getID(), tb_job_Info);
						}
					}
				} else if (TextUtils.equals(keyName,"tb_BBs_Report_Type" )) {
					@SuppressWarnings("serial")
					Type type = new TypeToken<List<tb_BBs_Report_Type>>(){}.getType();
					List<tb_BBs_Report_Type> entries = Urls.gson.fromJson(objChild.optString(keyName), type);
					if (!entries.isEmpty()) {
						reportType.clear();
						for (tb_BBs_Report_Type tb_BBs_Report_Type : entries) {
							reportType.put(tb_BBs_Report_Type.getID(), tb_BBs_Report_Type);
						}
					}
				} else if (TextUtils.equals(keyName,"tb_BBSContent_Type" )) {
					@SuppressWarnings("serial")
					Type type = new TypeToken<List<tb_BBSContent_Type>>(){}.getType();
					List<tb_BBSContent_Type> entries = Urls.gson.fromJson(objChild.optString(keyName), type);
					if (!entries.isEmpty()) {
						bbsType.clear();
						for (tb_BBSContent_Type tb_BBSContent_Type : entries) {
							bbsType.put(tb_BBSContent_Type.getID(), tb_BBSContent_Type);
						}
					}
				} else if (TextUtils.equals(keyName,"tb_Quote_Type" )) {
					@SuppressWarnings("serial")
					Type type = new TypeToken<List<tb_Quote_Type>>(){}.getType();
					List<tb_Quote_Type> entries = Urls.gson.fromJson(objChild.optString(keyName), type);
					if (!entries.isEmpty()) {
						quoteType.clear();
						for (tb_Quote_Type tb_Quote_Type : entries) {
							quoteType.put(tb_Quote_Type.getID(), tb_Quote_Type);
						}
					}
				}
			}
		}
	}
	/**
	 * Throws IllegalStateException until initialize has created the instance.
	 */
	public static SystemInfo getInstance() {
		if (info == null) {
			throw new IllegalStateException("Did you call SystemInfo.initialize()?");
		}
		return info;
	}

	/**
	 * A second call throws. The maps are static, so they are shared regardless of the instance.
	 */
	public static void initialize(Context context) {
		if (info != null) {
			throw new IllegalStateException("You already called SystemInfo.initialize(Context context)!");
		}
		info = new SystemInfo(context);
	
	}
	public String getCountryName(int countryId) {
		// An unknown ID gives an empty string rather than null.
		return !country.containsKey(countryId)?"":country.get(countryId).getState();
	}
	
	
	/**
	 * Scans every quote type and keeps those whose section type ID equals sectionType, keyed by
	 * title. With two matches titled "A", the later one is stored, at the first one's position.
	 */
	public LinkedHashMap<String, tb_Quote_Type> getQuoteTypeBySectionType(int sectionType) {
		ArrayList<tb_Quote_Type> parent = new ArrayList<tb_Quote_Type>(quoteType.values());
		LinkedHashMap<String, tb_Quote_Type> result = new LinkedHashMap<String, tb_Quote_Type>();
		for (int i =0;i < parent.size(); i++) {
			if (parent.get(i).getJ_Section_Type_ID() == sectionType) {
				result.put(parent.get(i).getQuoteTitle(), parent.get(i));
			}
		}
		return result;
	}
	
	
	/**
	 * 得到国籍数据
	 */
	public LinkedHashMap<String, Integer> getCountryMap() {
		// Inverts the country map into state name to ID. Countries with the same name collapse to
		// the last ID seen.
		ArrayList<tb_Country_Info> values = new ArrayList<tb_Country_Info>(country.values());
		LinkedHashMap<String,Integer> result = new LinkedHashMap<String, Integer>();
		for (tb_Country_Info tb_Country_Info : values) {
			result.put(tb_Country_Info.getState(), tb_Country_Info.getID());
		}
		return result;
	}

	/**
	 * 举报原因列表
	 */
	public String[] getReportNames() {
		// Names follow the map's insertion order, so a chosen name can be mapped back to its ID
		// with getReportId.
		ArrayList<tb_BBs_Report_Type> rpt = new ArrayList<tb_BBs_Report_Type>(reportType.values());
		String[] names = new String[rpt.size()];
		for(int i=0;i<names.length;i++) {
			names[i] = rpt.get(i).getReportName();
		}
		return names;
	}

    /**
     * Linear scan by name that returns the first match's ID, or -1 when no report type has that
     * name.
     */
    public int getReportId(String rpname) {
    	ArrayList<tb_BBs_Report_Type> rpt = new ArrayList<tb_BBs_Report_Type>(reportType.values());
    	for (tb_BBs_Report_Type tb_BBs_Report_Type : rpt) {
			if (TextUtils.equals(rpname, tb_BBs_Report_Type.getReportName())) {
				return tb_BBs_Report_Type.getID();
			}
		}
    	return -1;
    }
	
}
