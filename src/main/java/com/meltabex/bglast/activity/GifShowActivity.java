/*
 * Plays a gift animation named by the "gifName" extra full-screen for one loop, then closes with a
 * fade. It builds a file path under external storage and a server URL for that name, then passes
 * them and mhandler to CheckDirExist. Handler message 666 starts playback and 667 shows a failure
 * toast and closes. palyGif decodes the file, shows it as the view background and schedules the
 * timer to post message 1 after one loop. Contants.GIFACTIVITY_IS_SHOW is true between onStart and
 * onDestroy.
 */
package com.meltabex.bglast.activity;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.CheckDirExist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 加载gif图片
 * 
 */
public class GifShowActivity extends BaseActivity {
	GifImageView gifImageView;
	GifDrawable gifFromAssets;
	private String gifUrl;
	private String gifPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_show);
		String gifName = getIntent().getStringExtra("gifName");
		String sdCardPaht = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		gifPath = sdCardPaht + Contants.ADVANCED_GIFT_PATH + "/" + gifName + ".gif";
		gifUrl = Contants.SERVER_SPECIAL + gifName + ".gif";
		List<String> gifList=new ArrayList<String>();
		gifList.add(gifUrl);
		CheckDirExist.isAdvancedGiftExists(mhandler, this,gifList,gifName+".gif");
	}

	/**
	 * A TimerTask can be scheduled only once, so palyGif may complete at most once per activity;
	 * the task runs on the timer's thread and therefore only posts message 1.
	 */
	Timer timer = new Timer();
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			mhandler.sendEmptyMessage(1);
		}
	};

	@TargetApi(16)
	private void palyGif() {
		// The download can end after the screen closed and cancelled the timer.
		if (isDestroyed()) {
			return;
		}
		try {
			// Reads the downloaded file at gifPath; a read failure goes through the same 667 path
			// as a failed download.
			gifFromAssets = new GifDrawable(gifPath);
		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(667);
			return;
		}
		gifImageView = (GifImageView) findViewById(R.id.gifbutton);
		gifImageView.setBackground(gifFromAssets);
		gifImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GifShowActivity.this.finish();
				GifShowActivity.this.overridePendingTransition(	android.R.anim.fade_in,	android.R.anim.fade_out);
			}
		});
		// Delay is one loop of the animation in milliseconds, e.g. a 2400 ms GIF closes the screen
		// after 2.4 s; tapping the image closes it sooner.
		timer.schedule(timerTask, gifFromAssets.getDuration());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Contants.GIFACTIVITY_IS_SHOW = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Cancelling first stops a pending close message from arriving after the screen is gone.
		Contants.GIFACTIVITY_IS_SHOW = false;
	}
	
	/**
	 * Runs on the main thread, so both finish and palyGif's view changes happen there.
	 */
	private Handler mhandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GifShowActivity.this.finish();
				GifShowActivity.this.overridePendingTransition(	android.R.anim.fade_in,	android.R.anim.fade_out);
				break;
			case 666:
				palyGif();
				break;
			case 667:
				toast("动画下载失败");
				GifShowActivity.this.finish();
				GifShowActivity.this.overridePendingTransition(	android.R.anim.fade_in,	android.R.anim.fade_out);
			// Case 667 falls through to default, which does nothing more.
			default:
				break;
			}
		};
	};
	/**
	 * Decodes an asset file into a Bitmap and returns null if the asset cannot be opened or
	 * decoded.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
}
