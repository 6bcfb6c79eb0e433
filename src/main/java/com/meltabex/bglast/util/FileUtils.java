/*
 * Reads text assets line by line into lists of strings. Each method opens its asset as UTF-8, and
 * try-with-resources closes the reader and stream on every path. A missing asset or read error is
 * printed and null is returned instead of a list, so callers must check for null.
 */
package com.meltabex.bglast.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	 /**
	  * Returns each line of the emoji asset in order, without line terminators; an empty file
	  * gives an empty list.
	  */
	 public static List<String> getEmojiFile(Context context) {
	        try (InputStream in = context.getResources().getAssets().open("emoji");
	             BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
	            List<String> list = new ArrayList<String>();
	            String str = null;
	            while ((str = br.readLine()) != null) {
	                list.add(str);
	            }
	            return list;

	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        // 从assets目录下读取文件数据出错时返回null
	        return null;
	    }
	 
	 
	 
	 /**
	  * Same as getEmojiFile but reads the dadatu asset.
	  */
	 public static List<String> getFaceFile(Context context) {
	        try (InputStream in = context.getResources().getAssets().open("dadatu");
	             BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
	            List<String> list = new ArrayList<String>();
	            String str = null;
	            while ((str = br.readLine()) != null) {
	                list.add(str);
	            }
	            return list;

	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        // 从assets目录下读取文件数据出错时返回null
	        return null;
	    }
	 
	 
	
}
