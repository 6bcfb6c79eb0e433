/*
 * Shows a user's photo albums in one grid and, after an album is tapped, that album's photos in a
 * second grid, switching between the two by visibility. Album data comes from one of two places: a
 * profile JSON string passed in the launching intent and parsed by onLoadAblum, or, when no user
 * id is passed, a Volley request in onLoadSingleAblum for the signed-in user's own photos. Loaders
 * and network callbacks reach the UI through the handler field, whose message codes drive loading,
 * showing a photo list, reloading and the outcome of album deletion. The owner can add albums
 * through AddAblumActivity and upload a returned picture, after which the handler reloads the
 * data. The owner can also long-press albums to enter a delete mode that collects the selected
 * album ids into a comma-separated string.
 */
package com.meltabex.bglast.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.AblumAdapter;
import com.meltabex.bglast.adapter.PhotoAdapter;
import com.meltabex.bglast.bean.Ablum;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.Util;
import com.meltabex.bglast.widget.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AblumActivity extends BaseActivity {

	/**
	 * Compared against the result code, not the request code, in onActivityResult; a result
	 * carrying this code is treated as a captured picture to upload.
	 */
	private final static int CAMERA_RESULT = 100;
	
	/**
	 * Used both as the request code for AddAblumActivity and as the result code that
	 * onActivityResult expects back with the new album's id, name and userId extras.
	 */
	private final static int REGIST_GROUP = 200;
	
	private Button mIv;

	/**
	 * Raw profile reply; onLoadAblum parses it, and the 1001 reload replaces it with a fresh
	 * server reply.
	 */
	public String JSONDATA;
	
	private Button backMean;
	
	private GridView lv;
	
	private GridView gd;
	
	/**
	 * Cache file the returned bitmap is written to before upload; uploadPic recreates it if it is
	 * null.
	 */
	private File filename;
	public AblumAdapter adapter;
	/**
	 * True while the album grid is in delete mode; item clicks then toggle selections instead of
	 * opening the album.
	 */
	private boolean isShowDeleteSelect = false;
	/**
	 * Set by a long press so the click the grid delivers right after it (the long-click listener
	 * returns false) is ignored rather than counted as a selection.
	 */
	private boolean isLong = false;
	/**
	 * Grid positions of the selected albums, kept in step with the ids in mAblumId; every exit
	 * from delete mode clears both.
	 */
	private List<Integer> positions = new ArrayList<Integer>();
	private Button deleteAblum;
	private TextView cancleDelete;
	/**
	 * Handles taps in the photo grid: on the owner's albums the first cell opens the add-photo
	 * dialog, and any other cell opens the full-size viewer over every photo in the current list.
	 */
	class MyItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// the first cell of the user's own album is the "add photo" slot
			if(index == 0 && (Util.getUserID(AblumActivity.this).equals(mId)))
			{
				// Users with the SILENT role get no response from the add cell.
				if(Contants.userRole != Contants.SILENT){
					opentActivity();
				}
			}else{
				// Collects every list entry, including the add cell's placeholder, so the viewer
				// can page through the whole album.
				List<String> images = new ArrayList<String>();
				for(int i=0;i<list.size();i++){
					// Removes every "_P" followed by digits from the URL, so "a_P180.jpg" becomes
					// "a.jpg".
					String url = list.get(i).getUrl().replaceAll("_P\\d+", "");
					images.add(url);
				}
				int position = index;
				Contants.listPhoto = list;
				// With page 0 the index is reduced by one, so tapping cell 3 opens the viewer at
				// 2.
				if(page == 0){
					loadPhoto(images,position - 1);
				}else{
					loadPhoto(images,position);
				}
			}
		}
		
	}
	
	private TextView titleName;
	private Activity activity = this;
	/**
	 * Stops the Volley queue, then sets result code 103 for the caller when the albums shown
	 * belong to the signed-in user.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(mQueue != null){
	    	mQueue.cancelAll(this);
	    	mQueue.stop();
	    }
	    if(mId != null && mId.equals(Contants.userID)){
	    	Intent intent = new Intent();
	    	setResult(103,intent);
	    }
	}
	public RequestQueue mQueue;
	private List<Photo> photo;
	
	public String mId;
	
	public int page;
    String mAblumId;
	String mAblumName;
	/**
	 * Reads the target user id, page and profile JSON from the intent, binds the title and
	 * buttons, then loads albums either from the passed JSON or from the server. Nothing is set up
	 * when Contants.userID is null; onStart then sends the user to SplashActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum);
		if(Contants.userID != null){
			BitmapCache.getInstance().clearCache();
			Intent intent = getIntent();
			mId = intent.getStringExtra("id");
			// Defaults to 1 when absent; onCreate forces 0 for the signed-in user's own albums,
			// and page 0 is what enables delete mode and the index shift in MyItemListener.
			page = intent.getIntExtra("page", 1);
			JSONDATA = intent.getStringExtra("JSONDATA");
			mQueue = Volley.newRequestQueue(this);
			filename	= new File(ImageUtil.getImgCacheUrl().concat("IMGXEXSEM.jpg"));
			((TextView)findViewById(R.id.tv_back_title)).setText(R.string.album);
			mIv = (Button) findViewById(R.id.add_ablum);
			backMean = (Button) findViewById(R.id.bt_back_mean);
			deleteAblum = (Button) findViewById(R.id.delete_ablum);
			cancleDelete = (TextView) findViewById(R.id.bt_cancle_mean);
			titleName = (TextView) findViewById(R.id.tv_back_title);
			if(TextUtils.isEmpty(Contants.userID)){
				Contants.userID = Util.getUserID(this);
			}
			// The add-album button is shown only on the signed-in user's own albums.
			if(mId != null && !TextUtils.isEmpty(mId)){
				if(mId.equals(Contants.userID)){
					mIv.setVisibility(View.VISIBLE);
					mIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(Contants.userRole != Contants.SILENT){
								Intent intent = new Intent(AblumActivity.this,AddAblumActivity.class);
								AblumActivity.this.startActivityForResult(intent, REGIST_GROUP);
							}
						}
					});
				}else{
					mIv.setVisibility(View.INVISIBLE);
				}
			}
			// In single-album mode (flag true) this button finishes at once; otherwise it first
			// returns from the photo grid to the album grid.
			findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(flag){
						finish();
					}else{
						if(gd.getVisibility() == View.VISIBLE){
							((TextView)findViewById(R.id.tv_back_title)).setText(R.string.album);
							gd.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							if(mIv != null){
								if(mId.equals(Contants.userID)){
									mIv.setVisibility(View.VISIBLE);
								}else{
									mIv.setVisibility(View.INVISIBLE);
								}
							}
						}else{
							finish();
						}
					}
				}
			});
			// Both loaders end by posting to handler, so onLoadData or onLoadPhoto runs only after
			// this method has assigned lv and gd below.
			if(mId != null){
				showProgress(R.string.loading);
				onLoadAblum(mId, JSONDATA);
				flag = false;
			}else{
				mId = Util.getUserID(this);
				page = 0;
				flag = true;
				onLoadSingleAblum();
			}
			lv = (GridView) findViewById(R.id.lv_ablum);
			gd = (GridView) findViewById(R.id.gd_ablum_photoes);
			
			gd.setOnItemClickListener(new MyItemListener());
		}
	}
	/**
	 * True when the activity was opened without an id and shows the signed-in user's photos
	 * directly; the 1001 reload then uses onLoadSingleAblum instead of the profile request.
	 */
	private boolean flag = false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();
		if(Contants.userID == null){
			Intent intent  = new Intent(this,SplashActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes both grids on return from another screen, for example after ViewImageActivity.
		if(gd.getAdapter()!= null){
			((BaseAdapter) gd.getAdapter()).notifyDataSetChanged();
		}
		if(adapter != null){
			adapter.updateData(ablum);
		}
	}
	@Override
	public void onBackPressed() {
		// Back steps out one level at a time: photo grid to album grid, then delete mode off (only
		// with page 0), then the default behaviour.
		if(gd.getVisibility() == View.VISIBLE){
			((TextView)findViewById(R.id.tv_back_title)).setText(R.string.album);
			gd.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			if(mIv != null){
				if(mId.equals(Contants.userID)){
					mIv.setVisibility(View.VISIBLE);
				}else{
					mIv.setVisibility(View.INVISIBLE);
				}
			}
			
		}else{
			if(isShowDeleteSelect == true && page == 0){
				mAblumId = "";
				positions.clear();
				isShowDeleteSelect = false;
				mIv.setVisibility(View.VISIBLE);
				backMean.setVisibility(View.VISIBLE);
				cancleDelete.setVisibility(View.INVISIBLE);
				deleteAblum.setVisibility(View.INVISIBLE);
				adapter.setIsShowDeleteSelect(isShowDeleteSelect);
				adapter.setIsShowDelete(-10);
			}else{
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Starts ViewImageActivity with the image URLs, the start index under "page" and this
	 * activity's page value under "note".
	 */
	void loadPhoto(List<String> images,int poistion){
		Intent intent = new Intent(this,ViewImageActivity.class);
		intent.putStringArrayListExtra("images", (ArrayList<String>) images);
		intent.putExtra("page", poistion);
		intent.putExtra("note",page);
		startActivity(intent);
	}
	
	/**
	 * Shows the given photos in the photo grid and titles it by album id: "1" and "2" use the
	 * fixed default and icon strings, and any other id uses the name saved when the album was
	 * tapped.
	 */
	private void onLoadPhoto(List<Photo> list,String ablumId){
		gd.setAdapter(new PhotoAdapter(this, list,gd));
		if("1".equals(ablumId)){
			titleName.setText(R.string.defaultalbum);
		}else if("2".equals(ablumId)){
			titleName.setText(R.string.icon);
		}else{
			titleName.setText(mAblumName);
		}
		lv.setVisibility(View.GONE);
		if(mIv != null)
		{
			mIv.setVisibility(View.INVISIBLE);
		}
		gd.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Offers two ways to add a photo, both opening PreviewActivity with request code 300 and the
	 * current album index, with type 1 for the album choice and type 2 for the camera choice.
	 * onActivityResult then shows Contants.photoList for that album.
	 */
	void opentActivity(){
		BottomDialog.Builder builder = new BottomDialog.Builder(this);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.registAlbum, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent selfPhoto = new Intent(AblumActivity.this,PreviewActivity.class);
				selfPhoto.putExtra("mIndex", mIndex);
				selfPhoto.putExtra("type", 1);
				startActivityForResult(selfPhoto, 300);
			}
		});
		
		builder.setPositiveButtonTwo(R.string.registcamera, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent selfPhoto = new Intent(AblumActivity.this,PreviewActivity.class);
				selfPhoto.putExtra("mIndex", mIndex);
				selfPhoto.putExtra("type", 2);
				startActivityForResult(selfPhoto, 300);
			}
		});
		builder.create().show();
	}
	
	
	private  String mIndex;
	
	/**
	 * Rebuilds the album list from the profile JSON. Only status 1 is handled; a JSON error shows
	 * the load-error toast.
	 */
	void onLoadAblum(String id,String JSONDATA){
		ablum.clear();
		try {
			JSONObject response =  new JSONObject(JSONDATA);
			switch (response.getInt("status")) {
			case 1:
				ablum.clear();
				JSONObject data = response.getJSONObject("data");
				JSONArray photoes = data.getJSONArray("photo");
				JSONArray ablums = data.getJSONArray("album");
				// Two fixed albums come first, with ids "1" ("default") and "2" ("icon"), followed
				// by the server's albums in reply order. After a successful parse, positions 0 and
				// 1 of the album grid therefore hold the fixed ones, which delete mode skips.
				for(int i=0;i<2;i++){
					String ablumindex = "" + (i + 1);
					String ablumname  = "";
					if(i == 0){
						ablumname = "default";
					}else if(i == 1){
						ablumname = "icon";
					}
					photo = new ArrayList<Photo>();
					// The owner gets a placeholder photo at the head of each album; MyItemListener
					// treats cell 0 as the add slot because of it.
					if(Util.getUserID(this).equals(mId)){
						//picId, description, url, ablumId
						photo.add(new Photo("20141314", "", "",ablumindex));
					}
					// Each album scans the full photo array and keeps the photos whose albumId
					// matches, so a photo with an unknown albumId appears in no album. URLs are
					// requested at size 180.
					for(int j=0;j<photoes.length();j++){
					
						JSONObject obj = photoes.getJSONObject(j);
						String photoId = obj.getString("id");
						String description = "";
						String url = ImageUtil.getImgBySize(obj.getString("url"),180);
						if(obj.getString("albumId").equals(ablumindex)){
							photo.add(new Photo(photoId, description, url, ablumindex));
						}
						
					}
					ablum.add(new Ablum(ablumname, ablumindex, photo));
				}
				for(int i=0;i<ablums.length();i++){
					JSONObject json = ablums.getJSONObject(i);
					String ablumname = json.getString("name");
					String ablumindex = json.getString("id");
					photo = new ArrayList<Photo>();
					if(Util.getUserID(this).equals(mId)){
						//picId, description, url, ablumId
						photo.add(new Photo("20141314", "", "",ablumindex));
					}
					for(int j=0;j<photoes.length();j++){
					
						JSONObject obj = photoes.getJSONObject(j);
						String photoId = obj.getString("id");
						String description = "";
						String url = ImageUtil.getImgBySize(obj.getString("url"),180);
						if(obj.getString("albumId").equals(ablumindex)){
							photo.add(new Photo(photoId, description, url, ablumindex));
						}
						
					}
					ablum.add(new Ablum(ablumname, ablumindex, photo));
				}
				disShowProgress();
				// Handing off to the handler defers onLoadData to the main looper, after onCreate
				// has assigned the grids.
				Message msg2 = new Message();
				msg2.what = 200;
				handler.sendMessage(msg2);
				break;
			default:
				break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			String info = Contants.context.getResources().getString(R.string.loadalumerror);
			disShowProgress();
			toast(info);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Branches on the result code. 100 uploads the returned bitmap. 200 appends the album
		// AddAblumActivity created, with a placeholder add cell, but only if its userId matches
		// the signed-in user.
		switch (resultCode) {
		case CAMERA_RESULT:
			setPicToView(data);
			break;
		case REGIST_GROUP:
			if(mId != null){
					showProgress(R.string.loading);
					disShowProgress();
					Bundle bundle = data.getExtras();
					
					String ablumIndex = bundle.getString("id");
					String name = bundle.getString("name");
					String userId = bundle.getString("userId");
					if(Contants.userID.equals(userId)){
						List<Photo> photo = new ArrayList<Photo>();
						photo.add(new Photo("20141314", "", "",ablumIndex));
						ablum.add(new Ablum(name, ablumIndex, photo));
						adapter.updateData(ablum);
					}
			}
			break;

		default:
			break;
		}
		// Request code 300 comes from the PreviewActivity dialog; whatever its result, the photo
		// grid is rebuilt from Contants.photoList for the current album.
		switch (requestCode){
		case 300:
			onLoadPhoto(Contants.photoList,mIndex);
			break;
		}
	}
	/**
	 * Bound to the looper of the main thread, where the activity is constructed; background
	 * threads and network callbacks post here. Code 200 builds the album grid, 400 shows the
	 * single album, 100 and 101 end a deletion, and 1001 reloads.
	 */
	public Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				AblumActivity.this.onLoadData();
				break;
			case 400:
				// photo holds the list built by onLoadSingleAblum.
				AblumActivity.this.list = photo;
				AblumActivity.this.onLoadPhoto(photo,AblumActivity.this.mAblumId);
				break;
			case 100:
			{
				Toast.makeText(AblumActivity.this, R.string.infosuccess, Toast.LENGTH_SHORT).show();
				// By now the delete click has removed the leading comma, so ",5,7" arrives here as
				// "5,7", and the albums with index 5 and 7 are removed from the list.
				String[] mAblumIds = mAblumId.split(",");
				for(int i=0;i<mAblumIds.length;i++){
					for(int j=0;j<ablum.size();j++){
						if(ablum.get(j).getIndex().equals(mAblumIds[i])){
							ablum.remove(j);
						}
					}
				}
				mAblumId = "";
				positions.clear();
				isShowDeleteSelect = false;
				mIv.setVisibility(View.VISIBLE);
				backMean.setVisibility(View.VISIBLE);
				cancleDelete.setVisibility(View.INVISIBLE);
				deleteAblum.setVisibility(View.INVISIBLE);
				adapter.setIsShowDeleteSelect(isShowDeleteSelect);
				adapter.setIsShowDelete(-10);
			}
				break;
			// Failure leaves the album list unchanged and only resets delete mode, as the success
			// branch does after removing albums.
			case 101:
				toast(R.string.infofailure);
				mAblumId = "";
				positions.clear();
				isShowDeleteSelect = false;
				mIv.setVisibility(View.VISIBLE);
				backMean.setVisibility(View.VISIBLE);
				cancleDelete.setVisibility(View.INVISIBLE);
				deleteAblum.setVisibility(View.INVISIBLE);
				adapter.setIsShowDeleteSelect(isShowDeleteSelect);
				adapter.setIsShowDelete(-10);
				break;
			// Loads the albums again from the server: the single album through onLoadSingleAblum,
			// otherwise the profile reply, which replaces JSONDATA and is parsed on the main thread
			// into the album grid shown again here.
			case 1001:
				Contants.noteSelfPagePhoto = 1;
				showProgress(R.string.loading);
				if(flag){
					onLoadSingleAblum();
				}else{
					lv.setVisibility(View.VISIBLE);
					new Thread(){
						@Override
						public void run() {
							JSONDATA = HttpUtil.visitHttpByPost(Contants.SERVER + "user/profile?", "device=1&sid=" + mId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onLoadAblum(mId, JSONDATA);
								}
							});
						}
					}.start();
				}
				mIv.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	};
	
	public List<Photo> list ;
	private List<Ablum> ablum = new ArrayList<Ablum>();
	
	/**
	 * Fetches the signed-in user's photos with a Volley POST (id and index=1 in the query string)
	 * and builds one list headed by an add-cell placeholder. Every photo is tagged with album "1",
	 * and code 400 makes the photo grid show the list. A network error shows the load-error toast.
	 */
	private void onLoadSingleAblum(){
		
		String urlConnect = Contants.SERVER + "friend_photos";
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(this);
		}
		String id = Util.getUserID(this);
		mQueue.add(new JsonObjectRequest(Request.Method.POST,urlConnect + "?id=" + id + "&index=" + 1, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("status")) {
							case 1:
								String name = response.getString("name");
								JSONArray ablums = response.getJSONArray("data");
								// The result is kept in the photo field, which the 400 handler
								// reads.
								photo = new ArrayList<Photo>();
								//picId, description, url, ablumId
								photo.add(new Photo("20141314", "", "",mIndex));
								for(int j=0;j<ablums.length();j++){
									JSONObject obj = ablums.getJSONObject(j);
									String photoId = obj.getString("id");
									String description = obj.getString("description");
									String url = obj.getString("url");
									photo.add(new Photo(photoId, description, url, "1"));
								}
								disShowProgress();
								Message msg = new Message();
								msg.what = 400;
								handler.sendMessage(msg);
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							disShowProgress();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String info = Contants.context.getResources().getString(R.string.loadalumerror);
						disShowProgress();
						Toast.makeText(AblumActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				})
				);
		mQueue.start();
		showProgress(R.string.loading);
	}
	
	/**
	 * Takes the bitmap stored under the "data" extra; with no extras nothing is uploaded.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			uploadPic(photo);
		}
	}
	
	/**
	 * Posts the user id, the album index and, when the bitmap could be written to the cache file,
	 * that file as "icon". If writing fails the exception is printed and the request still goes
	 * out without the file.
	 */
	private void uploadPic(final Bitmap pic){
		RequestParams params = new RequestParams();
		params.put("id", Contants.userID);
		params.put("index", ""+mIndex);
		if(pic != null){
			if(filename == null){
				filename	= new File(ImageUtil.getImgCacheUrl().concat("IMGXEXSEM.jpg"));
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(filename);
				pic.compress(Bitmap.CompressFormat.PNG, 70, fos);
				fos.flush();
				fos.close();
				if(filename != null){
					params.put("icon", filename);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String address = Contants.SERVER_PHTOT + "user/photo/add";
		showProgress(R.string.loading);
		new AsyncHttpClient().post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 1:
						disShowProgress();
						Toast.makeText(activity, activity.getResources().getString(R.string.infosuccess), Toast.LENGTH_SHORT).show();
	                    // Each returned URL gets the local bitmap saved in the image cache under
	                    // the MD5 of that URL, so the image can be found there by URL; 1001 then
	                    // reloads the albums.
	                    JSONArray array = response.getJSONArray("data");
	                    for(int i=0;i<array.length();i++){
	                    	 String imgUrl = array.getString(i);
	                    	 String imagePath = ImageUtil.getImgCacheUrl().concat(ImageUtil.md5(imgUrl)) ;
	                    	 byte[] bt = ImageUtil.bitmap2Bytes(pic);
	                           if (imagePath != null && bt != null) {
	                	           try {
	                	        	   ImageUtil.saveImage(imagePath,bt);
	            					} catch (IOException e) {
	            						e.printStackTrace();
	            					}
	                           }
	                    }
						handler.sendEmptyMessage(1001);
						break;
					default:
						disShowProgress();
						Toast.makeText(activity, activity.getResources().getString(R.string.adderror), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					disShowProgress();
					Toast.makeText(activity, activity.getResources().getString(R.string.adderror), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				disShowProgress();
				Toast.makeText(activity, activity.getResources().getString(R.string.adderror), Toast.LENGTH_SHORT).show();
				super.onFailure(e, errorResponse);
			}
			
		});
		
	}
	
	/**
	 * Builds the album grid from ablum and wires its long-click, click, delete and cancel
	 * handlers. It runs again on every reload, replacing the adapter.
	 */
	private void onLoadData(){
		if(mId == null){
			mId = Util.getUserID(this);
		}
		for(int k=0;k<ablum.size();k++){
			log("ablum : "+ablum.get(k).getName());
		}
		adapter = new AblumAdapter(AblumActivity.this,ablum,mId);
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);	
		// A long press toggles delete mode, only with page 0, swapping the add and back buttons
		// for delete and cancel.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				if(page == 0){
					isLong = true;
					if(isShowDeleteSelect == true){
						mAblumId = "";
						positions.clear();
						isShowDeleteSelect = false;
						adapter.setIsShowDelete(-10);
						mIv.setVisibility(View.VISIBLE);
						backMean.setVisibility(View.VISIBLE);
						cancleDelete.setVisibility(View.INVISIBLE);
						deleteAblum.setVisibility(View.INVISIBLE);
					}else{
						mIv.setVisibility(View.INVISIBLE);
						backMean.setVisibility(View.INVISIBLE);
						cancleDelete.setVisibility(View.VISIBLE);
						deleteAblum.setVisibility(View.VISIBLE);
						isShowDeleteSelect = true;
					}
					adapter.setIsShowDeleteSelect(isShowDeleteSelect);
				}
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside delete mode a tap opens the album; its list, index, name and id are
				// stored for the photo grid, the upload and the title.
				if(!isShowDeleteSelect){
					BitmapCache.getInstance().clearCache();
					list = ablum.get(position).getList();
					mIndex = ablum.get(position).getIndex();
					mAblumName = ablum.get(position).getName();
					Contants.photoList = list;
					mAblumId = ablum.get(position).getIndex();
					onLoadPhoto(list,mAblumId);
				}else{
					if(isLong){
						isLong = false;
					}else{
						if(page == 0){
							// the default and icon albums cannot be deleted
							if(position == 0 || position == 1){
								
							}else{
								adapter.setIsShowDelete(position);
								// Selection toggles: a tapped position already in positions is
								// removed along with its id, otherwise it is added. mAblumId keeps
								// a leading comma before each id, as in ",5,7".
								if(positions.size() != 0){
									boolean isRemove = false;
									for(int i=0;i<positions.size();i++){
										if(position == positions.get(i)){
											positions.remove(i);
											String mAblumIdCancle = "," + ablum.get(position).getIndex();
											if(mAblumId.split(",").length < 1){
												mAblumId = "";
												positions.clear();
											}else{
												// remove only the whole id, not a prefix of a longer one
												String joined = (mAblumId + ",").replace(mAblumIdCancle + ",", ",");
												// Adding a comma to both strings makes only the
												// whole id match. Deselecting 5 from ",5,7" gives
												// ",5,7,", then ",7,", and finally ",7"; deselecting
												// 5 from ",15,5" gives ",15".
												mAblumId = joined.substring(0, joined.length() - 1);
											}
											isRemove = true;
											break;
										}
									}
									if(!isRemove){
										positions.add(position);
										mAblumId = mAblumId + "," + ablum.get(position).getIndex();
									}
								}else{
									positions.add(position);
									// The first selection replaces whatever mAblumId held with a
									// single comma-prefixed id.
									mAblumId = "," + ablum.get(position).getIndex();
								}
							}
						}
					}
				}
			}
		});
		
		deleteAblum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Contants.userRole != Contants.SILENT){
					if(positions.size() >0){
						showProgress(R.string.loading);
						// Drops the leading comma, so ",5,7" is sent as albumIds=5,7.
						mAblumId = mAblumId.substring(1, mAblumId.length());
						final String requestData = "device=" + 1 + "&albumIds=" + mAblumId;
						// The request runs off the main thread. Its outcome goes to the handler as
						// 100 on status 1, otherwise as 101, including when the reply is not valid
						// JSON.
						new Thread(){

							@Override
							public void run() {
								String jsonData = HttpUtil.visitHttpByPost(Contants.SERVER + "user/album/remove?", requestData);
								try {
									int status = new JSONObject(jsonData).getInt("status");
									switch (status) {
									case 1:
										disShowProgress();
										handler.sendEmptyMessage(100);
										break;
									default:
										disShowProgress();
										handler.sendEmptyMessage(101);
										break;
									}
								} catch (JSONException e) {
									disShowProgress();
									handler.sendEmptyMessage(101);
									e.printStackTrace();
								}
							
							}
						}.start();
					}
				}
			}
		});
		// Cancel leaves delete mode with the same reset used by back and by the deletion result
		// handlers.
		cancleDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mAblumId = "";
					positions.clear();
					isShowDeleteSelect = false;
					mIv.setVisibility(View.VISIBLE);
					backMean.setVisibility(View.VISIBLE);
					cancleDelete.setVisibility(View.INVISIBLE);
					deleteAblum.setVisibility(View.INVISIBLE);
					adapter.setIsShowDeleteSelect(isShowDeleteSelect);
					adapter.setIsShowDelete(-10);
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
