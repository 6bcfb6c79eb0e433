package com.meltabex.bglast.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.EventCenter;
import com.meltabex.bglast.util.ImageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Picks a photo from the album ("type" 1, or "mIndex" "-1") or the camera ("type" 2, or "mIndex"
 * "-2"), shows it, and uploads it on OK. The uploaded URL comes back as "temporarySendImage".
 * Chat ("-1", "-2") and feedback ("3") only send the picture; any other mIndex is the album the
 * photo is added to: it is appended to Contants.photoList (shown by the album screen) and
 * noteSelfPagePhoto tells the profile screens to reload.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

	private static final String ID_TAKE_PHOTO_PREVIEW = "ID_TAKE_PHOTO_PREVIEW";

	private String mIndex;
	private File picture;
	private ImageView preview;
	private boolean picking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		mIndex = getIntent().getStringExtra("mIndex");
		int type = getIntent().getIntExtra("type", "-2".equals(mIndex) ? 2 : 1);
		preview = (ImageView) findViewById(R.id.iv_preview);
		findViewById(R.id.bt_preview_cancel).setOnClickListener(this);
		findViewById(R.id.bt_preview_send).setOnClickListener(this);
		EventBus.getDefault().register(this);
		ActivityTakePhoto.start(this, type == 2 ? 0x111 : 0x112, ID_TAKE_PHOTO_PREVIEW);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getPicture(EventCenter<File> eventCenter) {
		if (ActivityTakePhoto.isTakePhotoType(eventCenter, ID_TAKE_PHOTO_PREVIEW)) {
			picture = eventCenter.data;
			// Decoded at most about 600 px high, as the upload screens do.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picture.getPath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = options.outHeight / 600 + 1;
			preview.setImageBitmap(BitmapFactory.decodeFile(picture.getPath(), options));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		picking = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the picker without a picture: nothing to preview.
		if (picking && picture == null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_preview_cancel:
			finish();
			break;
		case R.id.bt_preview_send:
			if (picture != null) {
				upload();
			}
			break;
		}
	}

	/**
	 * Album photos go to user/photo/add, pictures for chat and feedback to album/upload (a plain
	 * send-image upload). Both answer status 1 with the URLs in "data"; user/photo/add also gives
	 * the photo's "id".
	 */
	private void upload() {
		final boolean toAlbum = !("-1".equals(mIndex) || "-2".equals(mIndex) || "3".equals(mIndex));
		RequestParams params = new RequestParams();
		params.put("id", Contants.userID);
		params.put("index", mIndex);
		params.put("icon", picture);
		String address = Contants.SERVER_PHTOT + (toAlbum ? "user/photo/add" : "album/upload");
		showProgress(R.string.loading);
		new AsyncHttpClient().post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				disShowProgress();
				try {
					if (response.getInt("status") == 1) {
						String url = response.getJSONArray("data").getString(0);
						if (toAlbum) {
							Contants.noteSelfPagePhoto = 1;
							if (Contants.photoList != null) {
								Contants.photoList.add(new Photo(response.getString("id"), "", ImageUtil.getImgBySize(url, 180), mIndex));
							}
						}
						Intent intent = new Intent();
						intent.putExtra("temporarySendImage", url);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						toast(R.string.adderror);
					}
				} catch (JSONException e) {
					toast(R.string.adderror);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				disShowProgress();
				toast(R.string.adderror);
			}
		});
	}
}
