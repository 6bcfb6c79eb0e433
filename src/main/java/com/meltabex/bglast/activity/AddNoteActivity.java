/*
 * Collects a note's text and any photos picked from the album or camera, then posts them to the
 * server as one request with device "1". Photos arrive on the main thread as EventBus events from
 * ActivityTakePhoto; only those tagged ID_TAKE_PHOTO_NOTE are kept in photos and shown as
 * thumbnails. Views and the bus subscription are set up only when a user is logged in, and onStart
 * sends everyone else to SplashActivity. The subscription is dropped in onDestroy.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.EventCenter;
import com.meltabex.bglast.widget.BottomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a note (feed post) with text and photos from the album or the camera, and posts it to
 * "user/dynamic/add": "content" and the pictures as files "photo0", "photo1"... On status 1 the
 * news feed opens, newest notes first.
 */
public class AddNoteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag passed to ActivityTakePhoto so getPhoto accepts only this screen's picks, not those
	 * PreviewActivity requests under its own tag.
	 */
	private static final String ID_TAKE_PHOTO_NOTE = "ID_TAKE_PHOTO_NOTE";

	private EditText content;
	private LinearLayout photoLayout;
	/**
	 * Kept in pick order: the file at index i is uploaded as field "photo" + i, e.g. "photo0" for
	 * the first pick.
	 */
	private List<File> photos = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_note);
		// With no logged-in user the views stay unbound and nothing subscribes; onStart then opens
		// SplashActivity and closes this screen.
		if (Contants.userID != null) {
			content = (EditText) findViewById(R.id.et_note_content);
			photoLayout = (LinearLayout) findViewById(R.id.ll_note_photos);
			findViewById(R.id.bt_back_mean).setOnClickListener(this);
			findViewById(R.id.bt_note_send).setOnClickListener(this);
			findViewById(R.id.iv_note_add).setOnClickListener(this);
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back_mean:
			finish();
			break;
		case R.id.iv_note_add:
			openDialog();
			break;
		case R.id.bt_note_send:
			// Sending is refused only when the trimmed text is empty and no photo is picked, so a
			// photo alone or text alone is enough; the text itself is sent untrimmed.
			if (content.getText().toString().trim().equals("") && photos.size() == 0) {
				toast(R.string.infotext);
			} else {
				sendNote();
			}
			break;
		}
	}

	private void openDialog() {
		BottomDialog.Builder builder = new BottomDialog.Builder(this);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.registAlbum, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 0x112 opens the album; 0x111 at the camera button opens the camera, matching how
				// PreviewActivity chooses between them.
				ActivityTakePhoto.start(AddNoteActivity.this, 0x112, ID_TAKE_PHOTO_NOTE);
			}
		});
		builder.setPositiveButtonTwo(R.string.registcamera, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityTakePhoto.start(AddNoteActivity.this, 0x111, ID_TAKE_PHOTO_NOTE);
			}
		});
		builder.create().show();
	}

	/**
	 * Each picked photo gets a thumbnail in front of the add button.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getPhoto(EventCenter<File> eventCenter) {
		if (ActivityTakePhoto.isTakePhotoType(eventCenter, ID_TAKE_PHOTO_NOTE)) {
			photos.add(eventCenter.data);
			ImageView img = new ImageView(this);
			View add = findViewById(R.id.iv_note_add);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(add.getLayoutParams().width,
					add.getLayoutParams().height);
			// The gap is a sixth of the add button's width, e.g. 120 px gives a 20 px right
			// margin.
			lp.rightMargin = add.getLayoutParams().width / 6;
			img.setLayoutParams(lp);
			// Inserting at childCount - 1 keeps the add button last: the first photo goes to index
			// 0, in front of it, and later ones follow in pick order.
			photoLayout.addView(img, photoLayout.getChildCount() - 1);
			Contants.imageLoader.defaultImage(R.drawable.new_default).loadImage(eventCenter.data, img,
					ScaleType.FIT_XY, ScaleType.CENTER_CROP);
		}
	}

	private void sendNote() {
		RequestParams params = new RequestParams();
		params.put("device", "1");
		params.put("content", content.getText().toString());
		for (int i = 0; i < photos.size(); i++) {
			params.put("photo" + i, photos.get(i));
		}
		showProgress(R.string.loading);
		new AsyncHttpClient().post(Contants.SERVER + "user/dynamic/add", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Progress is dismissed on every reply before status is read, so each outcome
				// leaves the screen usable.
				disShowProgress();
				try {
					if (response.getInt("status") == 1) {
						toast(R.string.infosuccess);
						startActivity(new Intent(AddNoteActivity.this, NoteActivity.class));
						// Closing after opening NoteActivity keeps this form out of the back stack
						// once the note is posted.
						finish();
					} else {
						toast(R.string.infofailure);
					}
				} catch (JSONException e) {
					// A reply without a readable status counts as a failure, the same as status
					// other than 1.
					toast(R.string.infofailure);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				disShowProgress();
				toast(R.string.infofailure);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Subscribing happened in onCreate only for a logged-in user, so unregistering is tied to
		// that same condition.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
