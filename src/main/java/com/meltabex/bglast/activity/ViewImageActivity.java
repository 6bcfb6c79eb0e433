/*
 * Full-screen photo viewer. onCreate reads image URLs, a start page and a mode (note) from the
 * launching Intent, shows them in a ViewPager and keeps the position and count labels current as
 * pages change. The mode decides which action panel shows and how delete works. Feedback mode
 * removes URLs locally and returns the shorter list with result code 1002. Other modes confirm in
 * a dialog, then post a removal request on a background thread, and the handler trims imageUrl and
 * the shared Contants.listPhoto on success. Setting an avatar sends the cached file of the current
 * URL to the crop activity and uploads the cropped file.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.ViewImageAdapter;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.UploadHead;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看照片
 */
public class ViewImageActivity extends BaseActivity implements OnClickListener {

	private ViewPager mViewPager;
	private ViewImageAdapter adapter;

	/**
	 * Index of the first page to show, from the "page" extra; it defaults to 0.
	 */
	private int page = 0;

	private RelativeLayout setPhoto;
	private RelativeLayout setPhotoToIcon;
	private RelativeLayout deletePhoto;
	private RelativeLayout markPhotoCount;
	private RequestQueue mQueue;

	/**
	 * Display mode from the "note" extra, compared against the constants declared further down; it
	 * defaults to 1, which is OTHER_PAGE_PHOTO.
	 */
	private int note;
	/**
	 * URLs the adapter shows; deletions remove entries from this list and it is the list returned
	 * to the caller in feedback mode.
	 */
	private List<String> imageUrl;

	private File iconFile;

	/**
	 * File on external storage that receives the crop output and is later read by the upload.
	 */
	private String iconFilePathString;

	/**
	 * Same list object as Contants.listPhoto, so removals made in the handler are seen wherever
	 * that static list is used; it is indexed with the first album photo included.
	 */
	private List<Photo> list = Contants.listPhoto;
	private TextView photoCount;
	private TextView photoPosition;
	private MyBroadcastReceiver broadcastReceiver;

	private RelativeLayout rlFeedbackImageSet;
	private Button rlFeedbackImageCancle;
	private Button rlFeedbackImageDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoomimage);
		// Views are looked up only when a user id exists; otherwise onStart sends the user to
		// SplashActivity and finishes.
		if (Contants.userID != null) {
			mViewPager = (ViewPager) findViewById(R.id.imageviewpager);
			rlFeedbackImageSet = (RelativeLayout) findViewById(R.id.rl_feedback_image_set);
			rlFeedbackImageCancle = (Button) findViewById(R.id.canclefeedbackphoto);
			rlFeedbackImageDelete = (Button) findViewById(R.id.deletefeedbackphoto);
			rlFeedbackImageCancle.setOnClickListener(this);
			rlFeedbackImageDelete.setOnClickListener(this);
			setPhoto = (RelativeLayout) findViewById(R.id.setphoto);
			setPhotoToIcon = (RelativeLayout) findViewById(R.id.setphototoicon);
			deletePhoto = (RelativeLayout) findViewById(R.id.deletephoto);

			findViewById(R.id.iv_zoom_back).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			markPhotoCount = (RelativeLayout) findViewById(R.id.photo_count);
			photoCount = (TextView) findViewById(R.id.zoom_photos_count);
			photoPosition = (TextView) findViewById(R.id.zoom_photos_item_page);
			broadcastReceiver = new MyBroadcastReceiver();
			iconFilePathString = Environment.getExternalStorageDirectory()
					+ "/icon.jpg";
			setPhotoToIcon.setOnClickListener(this);
			deletePhoto.setOnClickListener(this);
			imageUrl = new ArrayList<String>();
			Intent intent = getIntent();
			// The ArrayList built on the previous line is replaced by the "images" extra.
			imageUrl = intent.getStringArrayListExtra("images");
			page = intent.getIntExtra("page", 0);
			note = intent.getIntExtra("note", 1);
			// Dropping the first URL shifts every pager index one below its index in list, so a
			// page i here is item i + 1 there; the delete dialog adds 1 and the handler subtracts
			// it.
			if (note == SELF_ALBUM) {// 自己相册，去掉第一张
				imageUrl.remove(0);
				setPhoto.setVisibility(View.VISIBLE);
			} else if (note == OTHER_PAGE_PHOTO) {// 别的地方查看照片
				setPhoto.setVisibility(View.INVISIBLE);
			} else if (note == SELF_PAGE_PHOTO) {// 自己的个人页查看照片,详情
				setPhoto.setVisibility(View.VISIBLE);
			} else if (note == NOTE_PHOTO) {// 信息图片
				setPhoto.setVisibility(View.INVISIBLE);
				// A single message image hides the position and count label.
				if (imageUrl.size() == 1) {
					markPhotoCount.setVisibility(View.INVISIBLE);
				}
			} else if (note == FEEDBACK_PHOTO) {// 反馈图片
				setPhoto.setVisibility(View.INVISIBLE);
				rlFeedbackImageSet.setVisibility(View.VISIBLE);

			}
			// Labels are 1-based: starting at page 2 with five URLs shows "3" and "/5".
			photoCount.setText("/" + imageUrl.size());
			photoPosition.setText(page + 1 + "");

			adapter = new ViewImageAdapter(ViewImageActivity.this, imageUrl);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(page);
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					photoPosition.setText((position + 1) + "");
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.canclefeedbackphoto:
			Intent intent = new Intent();
			// Cancel hands the current, possibly shortened, URL list back under result code 1002,
			// the same result the back key gives in feedback mode.
			intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
			setResult(1002, intent);
			finish();
			break;
		case R.id.deletefeedbackphoto:
			// Feedback deletion only edits the local list; nothing is sent to the server.
			int posi=mViewPager.getCurrentItem();
			imageUrl.remove(posi);
			if (imageUrl.size()==0) {
				Intent inten = new Intent();
				inten.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
				setResult(1002, inten);
				finish();
			}else{
				// Resetting the adapter rebuilds the pages; deleting page 0 of three stays on page
				// 0, while deleting page 2 of three moves to page 1, the page before the removed
				// one.
				if (posi==0) {
					photoCount.setText("/" + imageUrl.size());
					adapter.updateDate(imageUrl);
					mViewPager.setAdapter(adapter);
					mViewPager.setCurrentItem(posi);
				} else {
					photoCount.setText("/" + imageUrl.size());
					adapter.updateDate(imageUrl);
					mViewPager.setAdapter(adapter);
					mViewPager.setCurrentItem(posi - 1);
				}
			}
			break;
		case R.id.deletephoto:
			// Both branches show the same confirmation dialog and differ only in the position
			// passed to photoDelete.
			if(note == SELF_ALBUM){
				DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
						ViewImageActivity.this);
				builder.setTitle(R.string.dialog_note);
				builder.setMessage(R.string.delete_picture);
				builder.setIsCancle(false);
				builder.setOnKeyCancle(false);
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// 自己相册去掉了第一张，位置需加一
								photoDelete(mViewPager.getCurrentItem() + 1);
							}
						});
				builder.create().show();
			}else{
				DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
						ViewImageActivity.this);
				builder.setTitle(R.string.dialog_note);
				builder.setMessage(R.string.delete_picture);
				builder.setIsCancle(false);
				builder.setOnKeyCancle(false);
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								photoDelete(mViewPager.getCurrentItem());
							}
						});
				builder.create().show();
			}
			
			break;
		case R.id.setphototoicon:
			// For users whose role is SILENT the avatar click does nothing.
			if (Contants.userRole != Contants.SILENT) {
				cutHeadIcon(mViewPager.getCurrentItem());
			}
			break;
		}

	}

	/**
	 * 照片删除
	 */
	void photoDelete(final int position) {
		// The Volley queue is created lazily and stopped in onDestroy; the removal request itself
		// goes through HttpUtil on a plain Thread.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(ViewImageActivity.this);
		}
		final String path = Contants.SERVER + "user/photo/remove";
		StringBuilder sb = new StringBuilder();
		// Form body is device=1&photoId=<id>, where position indexes list, not imageUrl.
		sb.append("device=").append(1).append("&")
				.append("photoId=").append(list.get(position).getPhotoId());
		final String requestData = sb.toString();
		new Thread() {
			public void run() {
				try {
					String jsonData = HttpUtil.visitHttpByPost(path,
							requestData);
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					// Status 1 hands the position to the handler so the lists and views change on
					// the main thread; 2, 3 and 500 show an error toast; any other status does
					// nothing.
					switch (status) {
					case 1:
						Message msg = new Message();
						msg.obj = position;
						msg.what = 1;
						handler.sendMessage(msg);
						break;
					case 2:
					case 3:
					case 500:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										ViewImageActivity.this,
										Contants.context.getResources().getString(
												R.string.photoerror),
										Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}
				} catch (JSONException e) {
					// Only a JSONException is caught here, and it shows the same error toast as a
					// failing status.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									ViewImageActivity.this,
									Contants.context.getResources().getString(
											R.string.photoerror), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 设置头像
	 * 
	 * @param code
	 */
	void cutHeadIcon(int code) {
		// Rebuilds the path of the file cached for this URL: cacheDir, then the URL's
		// second-to-last character as a folder, then "cache_" plus the URL-encoded URL with '*'
		// removed; a URL ending in "a.png" gives folder "n".
		File file = null;
		String sdCardPaht = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		String cacheDir = sdCardPaht + "Android/data/" + getPackageName()
				+ "/cache/http/";
		String dir = imageUrl.get(code).substring(
				imageUrl.get(code).length() - 2,
				imageUrl.get(code).length() - 1);
		String path = cacheDir + dir + File.separator;
		try {
			String fileName = "cache_"
					+ URLEncoder.encode(imageUrl.get(code).replace("*", ""),
							"UTF-8");
			Bitmap bp = BitmapFactory.decodeFile(path + fileName);
			file = new File(path + fileName);
			// Decoding only checks that the cached file is a readable image; the bitmap is not
			// used further.
			if (bp == null) {
				Toast.makeText(ViewImageActivity.this,
						getResources().getString(R.string.nophoto),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startPhotoZoom(Uri.fromFile(file));
	}

	/**
	 * 调用系统图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 300 by 300, written as JPEG to iconFilePathString
		// instead of returned in the Intent, with the result coming back under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", Uri.fromFile(new File(iconFilePathString)));
		startActivityForResult(intent, 3);
	}

	/**
	 * 上传裁剪之后的头像
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		if (picdata != null) {
			// Uploads the file at iconFilePathString, not the Intent contents, and passes handler
			// for the upload to report back.
			UploadHead.uploadIcon(this, handler, iconFilePathString);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			// -1 is Activity.RESULT_OK, so a cancelled crop uploads nothing.
			if (data != null && resultCode == -1) {
				// 上传裁剪的图片
				setPicToView(data);
			}
			break;
		}
	}

	/**
	 * Values of the "note" extra that select the viewer mode.
	 */
	private static final int SELF_ALBUM = 0;
	private static final int OTHER_PAGE_PHOTO = 1;
	private static final int SELF_PAGE_PHOTO = 2;
	private static final int NOTE_PHOTO = 3;
	private static final int FEEDBACK_PHOTO = 4;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and returns false after finishing; other keys go to the
		// default handling.
		boolean key = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (note==FEEDBACK_PHOTO) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
				setResult(1002, intent);
				finish();
			}else{
				
				finish();
			}
		} else {
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the receiver makes onStop skip unregistering, since it was never registered on
		// this path.
		if (Contants.userID == null) {
			Intent intent = new Intent(ViewImageActivity.this,
					SplashActivity.class);
			startActivity(intent);
			broadcastReceiver = null;
			finish();
		} else {

			// 广播注册
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.Pkdating.getphoto");
			// Registered in every onStart and unregistered in every onStop, so registrations stay
			// paired across restarts.
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 广播取消注册
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Acts only on what == 1, the successful removal posted by photoDelete; it is also the handler
	 * passed to UploadHead.uploadIcon.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Sets the shared Contants.noteSelfPagePhoto flag to 1 before trimming the lists.
				Contants.noteSelfPagePhoto = 1;
				// msg.obj is the index into list; in SELF_ALBUM mode pager page 2 arrives as 3, so
				// imageUrl loses index 2 and list loses index 3.
				int posi = (Integer) msg.obj;
				if (note == SELF_ALBUM) {
					posi = posi - 1;
					imageUrl.remove(posi);
				} else {
					imageUrl.remove(posi);
				}
				// The int cast selects List.remove(int index) rather than remove(Object), so the
				// item is removed by position.
				list.remove((int) (Integer) msg.obj);
				Toast.makeText(
						ViewImageActivity.this,
						Contants.context.getResources().getString(
								R.string.photosuccess), Toast.LENGTH_SHORT)
						.show();
				adapter.updateDate(imageUrl);
				mViewPager.setAdapter(adapter);
				// Deleting the last visible photo closes the viewer; otherwise the pager moves to
				// the page before the removed one, or stays at 0.
				if (imageUrl.size() == 0) {
					finish();
				} else {
					if (posi == 0) {
						photoCount.setText("/" + imageUrl.size());
						adapter.updateDate(imageUrl);
						mViewPager.setCurrentItem(posi);
					} else {
						photoCount.setText("/" + imageUrl.size());
						adapter.updateDate(imageUrl);
						mViewPager.setCurrentItem(posi - 1);
					}
				}
				break;
			}
		}
	};

	/**
	 * Handles the "action.Pkdating.getphoto" broadcast: for the user's own album or page it
	 * toggles the action panel, and in every other mode it closes the viewer.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("action.Pkdating.getphoto")) {
				if (note == SELF_ALBUM || note == SELF_PAGE_PHOTO) {
					if (setPhoto.getVisibility() == View.VISIBLE) {
						setPhoto.setVisibility(View.INVISIBLE);
					} else {
						setPhoto.setVisibility(View.VISIBLE);
					}
				} else {
					System.out.println("执行了短按");
					finish();
				}
			}
		}
	}
}
