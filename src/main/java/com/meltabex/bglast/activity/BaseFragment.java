/*
 * Gives fragments the same loading dialog, toast and log helpers as BaseActivity, with the dialog
 * built on the hosting activity.
 */
package com.meltabex.bglast.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.widget.DIYLoadingDialgo;

public class BaseFragment extends Fragment {
	private Dialog progress;

	/**
	 * The fragment must be attached, since getActivity supplies the dialog's context. Any dialog
	 * still showing is dismissed first, so each fragment has at most one loading dialog up at a
	 * time.
	 */
	public void showProgress(String msg) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(getActivity(), msg);
		progress.show();
	}

	public void showProgress(int msg) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(getActivity(), msg);
		progress.show();
	}

	public void showProgress(String msg, boolean isCancle) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(getActivity(), msg);
		progress.setCanceledOnTouchOutside(isCancle);
		progress.show();
	}

	public void showProgress(int msg, boolean isCancle) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(getActivity(), msg);
		progress.setCanceledOnTouchOutside(isCancle);
		progress.show();
	}

	public void disShowProgress() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * Toasts use Contants.context, so they work even when the fragment has no activity.
	 */
	public static void toast(String msg) {
		Toast.makeText(Contants.context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(String msg, int time) {
		Toast.makeText(Contants.context, msg, time).show();
	}

	public static void toast(int msg) {
		Toast.makeText(Contants.context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(int msg, int time) {
		Toast.makeText(Contants.context, msg, time).show();
	}

	/**
	 * Logs at info level, under the tag itper unless a tag is given.
	 */
	public static void log(String msg) {
		Log.i("itper", msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
