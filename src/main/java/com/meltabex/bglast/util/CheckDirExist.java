/*
 * Prepares per-user face folders on external storage and a downloaded gift file, publishing
 * results through static fields in Contants. isDirExist and isDirExists reset Contants.dirFiles,
 * set the filePaht and fileReceivePath roots from Contants.userID, then either create and fill the
 * folders named in the FaceMall list through HttpUtil.visitHttpImageByGet or, with a null list,
 * collect the folders already present; isDirExist does this on a background thread and isDirExists
 * on the caller's thread. isAdvancedGiftExists downloads through downloadfile and reports 666 or
 * 667 to a Handler, and deleteFiles empties the Volley cache folder in the background.
 */
package com.meltabex.bglast.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.bean.FaceMall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CheckDirExist {
	 public static String result;
	 
	 /**
	     * 文件夹是否存在
	     */
	public static void isDirExist(final Context context,final List<FaceMall> faceMalls){
		// The list is replaced before the thread starts, so right after this returns callers see
		// an empty list that the thread fills later.
		Contants.dirFiles= new ArrayList<>();
		new Thread() {
			public void run() {
				if(Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)){
					String sdCardPaht = Environment.getExternalStorageDirectory()
							.getAbsolutePath()+File.separator;
					Contants.filePaht = sdCardPaht+Contants.FACE_PATH+Contants.userID+File.separator;
					Contants.fileReceivePath = sdCardPaht+Contants.FACE_RECEIVE_PATH+Contants.userID+File.separator;
					if(faceMalls != null){
						// Counts every list entry, including names later skipped by isInsideDir,
						// so it can exceed dirFiles.size().
						Contants.noteFaceCount = faceMalls.size();
						System.out.println(Contants.noteFaceCount+"个");
						for (int i = 0; i < Contants.noteFaceCount; i++) {
							int capacity = faceMalls.get(i).getCapacity();
							String name = faceMalls.get(i).getName();
							// Null names, or names that resolve outside the user's face folder
							// such as "../x", are skipped: no folder is made and nothing is added
							// to dirFiles.
							if(!isInsideDir(Contants.filePaht, name)){
								continue;
							}
							File file = new File(Contants.filePaht+name+"/");
							File fileicon = new File(Contants.filePaht+name+"/"+"icon");
							if(!file.exists()){
								file.mkdirs();
								// Only the j == capacity pass makes a request; with capacity 3 the
								// loop runs j = 0..3 and calls visitHttpImageByGet once, for index
								// 3 with last argument 0.
								for (int j = 0; j <= capacity; j++) {
									if(j == capacity){
										HttpUtil.visitHttpImageByGet(name, j,0);
									}
								}
								file = new File(Contants.filePaht+name+"/");
								Contants.dirFiles.add(file);
							}else{
								//不完整
								if(file.listFiles().length < capacity){
									for (int j = 0; j <= capacity; j++) {
										if(j == capacity){
											if(!fileicon.exists()){
												HttpUtil.visitHttpImageByGet(name, j,0);
											}
										}
									}
									file = new File(Contants.filePaht+name+"/");
									Contants.dirFiles.add(file);
								}else{
									Contants.dirFiles.add(file);
								}
							}
						}
					}else{
						// With no list, every entry in the user's face folder is collected, and
						// noteFaceCount is updated only when at least one entry exists.
						File file = new File(Contants.filePaht);
						File[] files = file.listFiles();
						if(files != null && files.length>0){
							for (File f : files) {
								Contants.dirFiles.add(f);
							}
							Contants.noteFaceCount = Contants.dirFiles.size();
						}
					}
				}
			}
				
		}.start();
	}
	/**
	 * Every URL is saved under the same fileName, so after the first successful download later
	 * iterations find the file and send 666; one message goes out per URL, and none when the list
	 * is empty.
	 */
	public static void isAdvancedGiftExists(final Handler handler,final Context context,final List<String> fileUrlList,final String fileName){
		new Thread() {
			public void run() {
				if(Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)){
					String sdCardPaht = Environment.getExternalStorageDirectory()
							.getAbsolutePath()+File.separator;
					String filePath = sdCardPaht + Contants.ADVANCED_GIFT_PATH + File.separator;
					if(fileUrlList != null){
						for(int i=0;i<fileUrlList.size();i++){
							final String fileurl = fileUrlList.get(i);
							// Creates the gift folder before the download so the temporary file
							// can be written into it.
							File file = new File(sdCardPaht + Contants.ADVANCED_GIFT_PATH);
							if(!file.exists()){
								file.mkdirs();
							}
							File file1 = new File(filePath+fileName);
							if(!file1.exists()){
								System.out.println("开始下载");
								/** 
								 * 下载文件
								 */
								boolean isDownloadSuccessful = downloadfile(fileurl, filePath+fileName);
								if(isDownloadSuccessful){
									handler.sendEmptyMessage(666);
								}else{
									handler.sendEmptyMessage(667);
								}
							}else{
								handler.sendEmptyMessage(666);
							}
						}
					}else{
						handler.sendEmptyMessage(666);
					}
				}else{
					// 667 also means external storage is not mounted.
					handler.sendEmptyMessage(667);
				}
			}
		}.start();
	}
	/**
	 * Streams the URL into filePath + ".tmp" and renames it to filePath only after the whole body
	 * is written, so an interrupted download never sits under the final name; returns the rename
	 * result, or false on any exception.
	 */
	public static Boolean downloadfile(String urls, String filePath){
		boolean isSuccess=true; 
		HttpURLConnection connection=null;
		InputStream is=null;
		OutputStream fileOutputStream=null;
		File tmpFile=new File(filePath+".tmp");
		try {   
		        URL url =new URL(urls);    
		        connection=(HttpURLConnection)url.openConnection();    
		        connection.setRequestMethod("GET");    
		        connection.setReadTimeout(30000);   
		   
		        is=connection.getInputStream();    
		        fileOutputStream=new FileOutputStream(tmpFile);    
		        byte[] buffer=new byte[1024];    
		        int len;    
		        while((len=is.read(buffer))!=-1){    
		          fileOutputStream.write(buffer,0,len);    
		        }   
		        fileOutputStream.close();    
		        // Nulling the stream keeps the finally block from closing it a second time.
		        fileOutputStream=null;
		        return tmpFile.renameTo(new File(filePath));   
		    } catch (Exception e){   
		        e.printStackTrace();   
		        isSuccess=false;   
		        return isSuccess;   
		   } finally {
		        if(fileOutputStream!=null){
		            try { fileOutputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		        }
		        if(is!=null){
		            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		        }
		        if(connection!=null){
		            connection.disconnect();
		        }
		   }  
	}

	/**
	 * Runs on the caller's thread and may show a Toast, so it needs a thread with a Looper. For a
	 * new or incomplete folder it requests every index: with capacity 2, j = 0 and 1 are fetched
	 * with last argument 1, then j = 2 with 0.
	 */
	public static void isDirExists(Context context,List<FaceMall> faceMalls){
		Contants.dirFiles= new ArrayList<>();
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			String sdCardPaht = Environment.getExternalStorageDirectory()
					.getAbsolutePath()+File.separator;
			Contants.filePaht = sdCardPaht+Contants.FACE_PATH+Contants.userID+File.separator;
			Contants.fileReceivePath = sdCardPaht+Contants.FACE_RECEIVE_PATH+Contants.userID+File.separator;
			if(faceMalls != null){
				Contants.noteFaceCount = faceMalls.size();
				for (int i = 0; i < Contants.noteFaceCount; i++) {
					int capacity = faceMalls.get(i).getCapacity();
					String name = faceMalls.get(i).getName();
					if(!isInsideDir(Contants.filePaht, name)){
						continue;
					}
					File file = new File(Contants.filePaht+name+"/");
					if(!file.exists()){
						file.mkdirs();
						for (int j = 0; j <= capacity; j++) {
							if(j != capacity){
								HttpUtil.visitHttpImageByGet(name, j,1);
							}else{
								HttpUtil.visitHttpImageByGet(name, j,0);
							}
						}
						file = new File(Contants.filePaht+name+"/");
						Contants.dirFiles.add(file);
					}else{
						//不完整
						if(file.listFiles().length < capacity){
							for (int j = 0; j <= capacity; j++) {
								if(j != capacity){
									HttpUtil.visitHttpImageByGet(name, j,1);
								}else{
									HttpUtil.visitHttpImageByGet(name, j,0);
								}
							}
							file = new File(Contants.filePaht+name+"/");
							Contants.dirFiles.add(file);
						}else{
							Contants.dirFiles.add(file);
						}
					}
				}
			}else{
				File file = new File(Contants.filePaht);
				File[] files = file.listFiles();
				if(files != null && files.length>0){
					for (File f : files) {
						Contants.dirFiles.add(f);
					}
					Contants.noteFaceCount = Contants.dirFiles.size();
				}
			}
		}else{
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(context, "SD卡不可用", 1).show();
		}
	}
	/**
	 * Canonical paths resolve ".." and symbolic links; with base /sd/f/1 the name ".." becomes
	 * /sd/f and fails the prefix test. The added separator also rejects "." (the base itself) and
	 * sibling folders like /sd/f/12.
	 */
	private static boolean isInsideDir(String baseDir, String name){
		if(name == null){
			return false;
		}
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/** 
	 * 删除掉缓存图片*/
	public static void deleteFiles(){
		new Thread(){
        	@SuppressWarnings("static-access")
			public void run() {
        		// Volley keeps its disk cache in a "volley" folder under the app cache dir; only
        		// entries directly inside it are deleted, and delete() results are ignored.
        		File cacheDir=new File(Contants.context.getCacheDir(),"volley");
        		if(cacheDir.exists()){
      			  	File[] files = cacheDir.listFiles();
      			  	for (int i =0;i<files.length;i++){
      			  		files[i].delete();
      			  	}
        		}
        	}
        }.start();
	}
}
