/*
 * Pages through a copied list of image URLs, one zoomable PhotoView per page, loaded via
 * Contants.imageLoader with a bundled default for null or blank URLs. A long press opens a
 * BottomDialog. Choosing save starts a background thread that downloads the URL and decodes it to
 * a Bitmap; saveFile then writes it as a JPEG under ALBUM_PATH, registers it with the media
 * scanner and posts SUCCESS to handler. Any exception on that thread posts FAILURE, and handler
 * turns either code into a toast. Contants.isLongClick is 1 while the dialog is open and is reset
 * to 0 by either button.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.zoom.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ViewImageAdapter extends PagerAdapter {

	private Context context;
	private List<String> imageUrl;
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + Contants.SAVEPATH;
	private int SUCCESS = 1;
	private int FAILURE = 2;
	/**
	 * The Handler is bound to the Looper of the thread that builds the adapter, which lets the
	 * download thread show toasts on that thread. Other what values are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				Toast.makeText(context, R.string.infosuccess, Toast.LENGTH_SHORT).show();
			}else if(msg.what == FAILURE){
				Toast.makeText(context, R.string.infofailure, Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	public ViewImageAdapter(Context context, List<String> imageUrl) {
		this.context = context;
		// The caller's list is copied, so changes to it reach the pager only through updateDate.
		this.imageUrl = new ArrayList<String>();
		this.imageUrl.addAll(imageUrl);
	}

	@Override
	public int getCount() {
		return imageUrl.size();
	}
	
	public void updateDate(List<String> imageUrl){
		this.imageUrl.clear();
		this.imageUrl.addAll(imageUrl);
		notifyDataSetChanged();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		Contants.imageLoader
				.defaultImage(R.drawable.bigpicdefault)
				.loadImage(
						(imageUrl.get(position) == null || imageUrl.get(position).trim().equals("")) ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.bigpicdefault) : imageUrl.get(position),
						photoView, ScaleType.FIT_CENTER, ScaleType.FIT_CENTER);
		container.addView(photoView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		photoView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Contants.isLongClick = 1;
				BottomDialog.Builder builder = new BottomDialog.Builder(context);
				builder.setNegativeButton(R.string.alert_dialog_cancel, // 设置取消按钮上的文字
												// 和该按钮对应的点击事件
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Contants.isLongClick = 0;
						dialog.dismiss();
					}
				});

				builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() { // 为该对话框设置一个保存按钮并设置点击事件
					public void onClick(DialogInterface dialog, final int which) {
						Contants.isLongClick = 0;
						dialog.dismiss();

						new Thread() {
							@Override
							public void run() {
								try {
									String path = imageUrl.get(position);
									// The file name is the text after the last slash; for example,
									// "a/b/pic.jpg" gives "pic.jpg". A file of the same name in
									// the folder is overwritten.
									String mfileName = path.substring(path.lastIndexOf("/") + 1, path.length());
									InputStream in = getImageStream(imageUrl.get(position));
									Bitmap bitmap;
									// The stream is closed in finally even when decoding throws,
									// and a null stream is skipped there.
									try {
										bitmap = BitmapFactory.decodeStream(in);
									} finally {
										if (in != null) {
											in.close();
										}
									}
									saveFile(bitmap, mfileName);

								} catch (IOException e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = FAILURE;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = FAILURE;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}
				});

				builder.create().show(); // 把该对话框在UI中显示
				return true;
			}
		});
		return photoView;
	}

	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		// Only HTTP 200 yields a stream. Any other status returns null instead of throwing, and
		// the connect timeout is 5000 ms.
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		// mkdir creates only the last folder level, so the parent of ALBUM_PATH must already
		// exist.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		String URLPath = ALBUM_PATH + fileName;
		File myCaptureFile = new File(URLPath);
		FileOutputStream bas = new FileOutputStream(myCaptureFile);
		boolean written = false;
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bas);
			bas.flush();
			written = true;
		} finally {
			bas.close();
			// If compress or flush throws, the partly written file is deleted before the exception
			// propagates, so SUCCESS is sent only after a full write.
			if (!written) {
				myCaptureFile.delete();
			}
		}
		MediaScannerConnection.scanFile(context,new String[] { URLPath }, null,null);
		Message msg = new Message();
		msg.what = SUCCESS;
		handler.sendMessage(msg);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the PhotoView itself, so the page key and the view are the same
		// object.
		return view == object;
	}
}
