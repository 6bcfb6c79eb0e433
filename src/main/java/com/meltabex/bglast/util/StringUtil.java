/*
 * Static helpers for the app's lists and strings: resource lookup that caches the application
 * context in Contants.context, three sorts that bucket beans by a numeric time string parsed with
 * Long.parseLong, and small string checks. isNull treats blank text or "null" in any case as
 * empty, and stringToList relies on it. A time string that is not a valid long makes the sorts
 * throw NumberFormatException.
 */
package com.meltabex.bglast.util;

import android.app.Activity;
import android.util.Log;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.LeastMsg;
import com.meltabex.bglast.bean.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作
 */
public class StringUtil {
	/**
	 * Once Contants.context is set, later calls read resources through that cached context and
	 * ignore the passed activity; only the first call stores the activity's application context.
	 */
	public static String getString(Activity context,int id){
		String str;
		if (Contants.context!=null) {
			str=Contants.context.getResources().getString(id);
		} else {
			Contants.context=context.getApplicationContext();
			str=context.getResources().getString(id);
		}
		return str;
	}
	
	/**
	 * 历史记录排序
	 */
	public static List<MessageInfo> getHistoryMessage(List<MessageInfo> list){
		List<MessageInfo> msgInfo;
		// Buckets items by timestamp so entries sharing a time stay together in input order, then
		// walks the keys ascending, e.g. times 30, 10, 30 give 10, 30, 30 with the two 30s in
		// their original order.
		Map<Long, List<MessageInfo>> map = new HashMap<Long, List<MessageInfo>>();
		if (list == null) {
			Log.i("lyc", "list 为空退出");
			msgInfo = new ArrayList<MessageInfo>();
		} else {
			for (int i = 0; i < list.size(); i++) {
				long time = Long.parseLong(list.get(i).getTime());
				if (!map.containsKey(time)) {
					map.put(time, new ArrayList<MessageInfo>());
				}
				map.get(time).add(list.get(i));
			}

			Set<Long> set = map.keySet();
			long[] array = new long[map.size()];
			int n = 0;
			for (Long it : set) {
				array[n++] = it;
			}
			Arrays.sort(array);
			msgInfo = new ArrayList<MessageInfo>();
			for (int i = 0; i < array.length; i++) {
				msgInfo.addAll(map.get(array[i]));
			}
		}
		return msgInfo;
	}
	/**
	 * 按时间倒序排序
	 */
	public static List<LeastMsg> getLeastRank(List<LeastMsg> list){
		List<LeastMsg> msgInfo;
		// Unlike the history sort, the array keeps one key per item, duplicates included, so each
		// pass of the descending loop removes the next item from that time's bucket; times 5, 9, 5
		// yield 9, then the first 5, then the second.
		if (list!=null&&list.size()>0) {
			Map<Long, List<LeastMsg>> map = new HashMap<Long, List<LeastMsg>>();
			Long[] array ;
			array= new Long[list.size()];
			for (int i = 0; i < array.length; i++) {
				Long time = Long.parseLong(list.get(i).getTimestamp());
				if (!map.containsKey(time)) {
					map.put(time, new ArrayList<LeastMsg>());
				}
				map.get(time).add(list.get(i));
				array[i]=time;
			}
			Arrays.sort(array);
			msgInfo=new ArrayList<LeastMsg>();
			for (int i = array.length-1; i >=0; i--) {
				msgInfo.add(map.get(array[i]).remove(0));
			}
		} else {
			msgInfo = new ArrayList<LeastMsg>();
		}
		return msgInfo;
	}
	
	/**
	 * 遇见排名排序
	 */
	public static List<Encounter> getEncounterRank(List<Encounter> list){
		List<Encounter> msgInfo;
		// Same descending scheme as getLeastRank, keyed on getTime instead of getTimestamp.
		if (list!=null&&list.size()>0) {
			Map<Long, List<Encounter>> map = new HashMap<Long, List<Encounter>>();
			Long[] array ;
			array= new Long[list.size()];
			for (int i = 0; i < array.length; i++) {
				Long time = Long.parseLong(list.get(i).getTime());
				if (!map.containsKey(time)) {
					map.put(time, new ArrayList<Encounter>());
				}
				map.get(time).add(list.get(i));
				array[i]=time;
			}
			Arrays.sort(array);
			msgInfo=new ArrayList<Encounter>();
			for (int i = array.length-1; i >=0; i--) {
				msgInfo.add(map.get(array[i]).remove(0));
			}
		} else {
			msgInfo = new ArrayList<Encounter>();
		}
		return msgInfo;
	}
	
	
	
	/**
	 * String转换为list
	 */
	public static List<String> stringToList(String str){
		List<String> list=new ArrayList<String>();
		if (!isNull(str)) {
			StringTokenizer st=new StringTokenizer(str,",");
			while(st.hasMoreTokens()){  
				list.add(st.nextToken());
		    } 
		}
		return list;
	}
	
	public static boolean isNull(String str){
		// trim runs before both comparisons, so "  " and " Null " both count as null.
		if (null==str||"".equals(str.trim())||"NULL".equals(str.trim().toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isNumeric(String str){ 
		 // The * quantifier lets an empty string match, and a null str throws from matcher.
		 Pattern pattern = Pattern.compile("[0-9]*"); 
		 Matcher isNum = pattern.matcher(str);
		 return isNum.matches(); 
	}
	
	public static String replaceStr(String str){
		// Deletes each two-character run of a slash followed by a comma or slash, e.g. "a/,b//c"
		// becomes "abc".
		Pattern pattern = Pattern.compile("/[,/]");
		Matcher matcher = pattern.matcher(str);
		String result=matcher.replaceAll("");
		return result;
	}

}
