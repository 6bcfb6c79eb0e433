/*
 * Uploads a local image as the user's profile icon in two requests: uploadIcon sends the file to
 * Contants.SERVER_PHTOT, and its success handler passes the returned url to sendImageFirst, which
 * registers it at user/icon/add. The image height measured in uploadIcon is kept in the static
 * wHight and sent as w by the second call, and the single static progress dialog spans both
 * requests until dismissDialog closes it.
 */
package com.meltabex.bglast.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.widget.NetDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHead {
	/**
	 * Height in pixels of the last image passed to uploadIcon; sendImageFirst reads it, so it must
	 * be set before that call.
	 */
	private static int wHight = 0;
	File iconFile;
	/**
	 * Shared by both requests; dismissDialog nulls it so a second dismiss does nothing.
	 */
	private static ProgressDialog dialog;

	/**
	 * Shows a loading dialog, uploads the file with device "1", and on status 1 passes the
	 * returned url to sendImageFirst. The dialog is closed in sendImageFirst's success
	 * branch or when a step fails.
	 */
	public static void uploadIcon(final Activity activity,
			final Handler handler, String iconFilePathString) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(iconFilePathString, options);
		// With inSampleSize 1 the full-size decode reports the image's real height in outHeight.
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeFile(iconFilePathString, options);
		wHight = options.outHeight;
		System.out.println("options.outHeight=" + options.outHeight);

		final String filePaht = iconFilePathString;

		final File file = new File(filePaht);
		// A missing file only shows a toast with the path; no dialog or request is started.
		if (file.exists()) {
			try {
				RequestParams params = new RequestParams();
				params.put("Filename", "icon.jpg");
				params.put("filedata", file);
				params.put("device", "1");
				String address = Contants.SERVER_PHTOT;
				dialog = NetDialog.getNetDialog(activity,
						StringUtil.getString(activity, R.string.loading));
				dialog.show();
				new AsyncHttpClient().post(address, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								try {
									int status = response.getInt("status");
									switch (status) {
									case 1:
										// Duration 0 is Toast.LENGTH_SHORT.
										Toast.makeText(
												activity,
												activity.getResources()
														.getString(
																R.string.addfriend),
												0).show();
										String ImageUrl = response
												.getString("url");
										// Called with offsets 0 and 0; the dialog stays open until
										// sendImageFirst finishes.
										sendImageFirst(handler, ImageUrl, 0, 0);
										break;
									default:
										dismissDialog();
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									dismissDialog();
								}
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								super.onFailure(e, errorResponse);
								dismissDialog();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Toast.makeText(activity, "图片错误！" + filePaht, 0).show();
	}

	public static void sendImageFirst(final Handler handler, String ImageUrl,
			int X, int Y) {
		RequestParams params = new RequestParams();
		params.put("s", ImageUrl);
		params.put("x", "" + X);
		params.put("y", "" + Y);
		params.put("w", "" + wHight);
		params.put("device", "1");
		String address = Contants.SERVER + "user/icon/add";
		new AsyncHttpClient().post(address, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							int status = response.getInt("status");
							switch (status) {
							case 1:// 成功
								// On success the stored icon becomes the 80-size variant from
								// ImageUtil, the icon flags are reset, and the caller's handler
								// receives what=1001 before the dialog closes.
								Contants.userIcon = ImageUtil.getImgBySize(
										response.getString("icon"), 80);
								Contants.iconTag = 0;
								Contants.noteSelfPagePhoto = 1;
								handler.sendEmptyMessage(1001);
								dismissDialog();
								break;
							default:
								dismissDialog();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						dismissDialog();
					}
				});
	}

	private static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
