/*
 * Downloads one byte range of a remote file into a local file and can resume after an
 * interruption. A small progress file named after the id on external storage holds the next byte
 * offset; when it exists, the start moves there and the bytes already fetched are added to the
 * running total. Each chunk read is written at its offset, the progress file is rewritten, and the
 * progress bar and handler are updated. After a complete 206 response the progress file is
 * deleted; any other response code leaves everything untouched.
 */
package com.meltabex.bglast.util;

import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread implements Runnable {
	private int startPostion;
	private int endPostion;
	private String path;
	private int id;
	private Handler handler;
	private ProgressBar progressBar;
	private int totalprocess;

	public DownLoadThread(int id, int startPostion, int endPostion, String path,
            Handler handler, int totalprocess, ProgressBar progressBar) {
        super();
        this.startPostion = startPostion;
        this.endPostion = endPostion;
        this.path = path;
        this.id = id;
        this.handler = handler;
        this.totalprocess = totalprocess;
        this.progressBar = progressBar;
    }

    @Override
	public void run() {
		try {
			URL url = new URL(this.path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			File infofile = new File(Environment.getExternalStorageDirectory(), id + ".txt");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			// Resume case: start 0, end 999 and a saved offset of 400 add 400 to totalprocess and
			// request bytes=400-999.
			if (infofile.exists() && infofile.length() > 0) {
				FileInputStream fis = new FileInputStream(infofile);
				byte[] buffer = new byte[1024];
				int len = fis.read(buffer);
				// Only the first read of up to 1024 bytes is parsed, so the file must hold just
				// the decimal offset.
				String newpostion = new String(buffer, 0, len);
				int newstartPostion = Integer.parseInt(newpostion);
				synchronized (new String()) {
					int downloadcount = newstartPostion - startPostion;
					if (downloadcount >= 0) {
						totalprocess += downloadcount;
					}

				}
				startPostion = newstartPostion;
				fis.close();

			}

			// HTTP byte ranges are inclusive on both ends, so endPostion is the last byte fetched.
			conn.setRequestProperty("Range", "bytes=" + startPostion + "-" + endPostion);
			int code = conn.getResponseCode();
			if (code == 206) {
				RandomAccessFile file = new RandomAccessFile(getFileName(), "rw");
				InputStream is = null;
				try {
				// Seeking to startPostion lets several ranges of the same file be written in
				// parallel by different instances.
				file.seek(startPostion);
				is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					// The progress file is recreated after each chunk so it always holds the
					// offset to resume from if the download stops.
					FileOutputStream fos = new FileOutputStream(infofile);
					startPostion += len;
					synchronized (new String()) {
						totalprocess += len;
						progressBar.setProgress(totalprocess);
						// Empty message 0 tells the handler that progress changed; totalprocess
						// already holds the new value.
						handler.sendEmptyMessage(0);
					}

					fos.write((startPostion + "").getBytes());
					fos.flush();
					fos.close();
				}
				} finally {
					if (is != null) {
						is.close();
					}
					file.close();
					conn.disconnect();
				}
				// Deleted only after the whole range has been read, so a later run starts from the
				// original start offset.
				infofile.delete();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getFileName() {
		return ImageUtil.getImgCacheUrl();
	}

}
