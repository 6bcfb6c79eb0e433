/*
 * Shows a centered popup of fourteen language choices for a piece of text, and on a choice either
 * requests a server translation or asks the user to buy gold. initPopuwindow must run first: it
 * stores the text, note id and friend id, builds the window and registers this object as the click
 * listener. onClick maps the chosen view to a language code and checks balance or status from
 * Contants, then transMsg posts on a background thread and reports back through the handler passed
 * to the constructor.
 */
package com.meltabex.bglast.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.GoldActivity;
import com.meltabex.bglast.widget.DiySystemDialog;

import org.json.JSONObject;

public class TransPopu implements View.OnClickListener {
	private Context context;
	private TextView language1, language2, language3, language4, language5,
			language6, language7, language8, language9, language10,
			language11, language12, language13, language14,TvZhinengFee;
	public PopupWindow popupWindow;
	/**
	 * Target language code sent as the tl parameter; null means the first option, which sends no
	 * request.
	 */
	private String newsLanguage="";
	private Handler handler;
	private String tsContext;
	private String noteId,friendid;
	/**
	 * The context must be an Activity, since initPopuwindow casts it to reach the window's decor
	 * view.
	 */
	public TransPopu(Context context, Handler handler) {
		this.context = context;
		this.handler=handler;
	}

	public void initPopuwindow(String tsContext,String noteId,String friendid) {
		this.noteId=noteId;
		this.tsContext=tsContext;
		this.friendid=friendid;
		View view = LayoutInflater.from(context).inflate(R.layout.note_pup_item, null);
		// -2 is WRAP_CONTENT for both width and height.
		popupWindow = new PopupWindow(view.findViewById(R.id.mainlayout),-2, -2);
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android versions; color 0 keeps it invisible.
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(),Gravity.CENTER, 0, 0);

		String translationmsg11 = context.getResources().getString(R.string.automatic_trans);
		String translationmsg = context.getResources().getString(R.string.translationmsg);
		String price = "" +  Contants.price_google;
		String translationmsg2 = context.getResources().getString(R.string.translationmsg2);
		// The fee label reads automatic_trans + "(" + translationmsg + price_google +
		// translationmsg2 + ")".
		String zhineng = translationmsg11 + "(" + translationmsg
				+ price + translationmsg2 + ")";
		TvZhinengFee=(TextView)view.findViewById(R.id.languageFee);
		TvZhinengFee.setText(zhineng);
		language1 = (TextView) view.findViewById(R.id.language1);
		language2 = (TextView) view.findViewById(R.id.language2);
		language3 = (TextView) view.findViewById(R.id.language3);
		language4 = (TextView) view.findViewById(R.id.language4);
		language5 = (TextView) view.findViewById(R.id.language5);
		language6 = (TextView) view.findViewById(R.id.language6);
		language7 = (TextView) view.findViewById(R.id.language7);
		language8 = (TextView) view.findViewById(R.id.language8);
		language9 = (TextView) view.findViewById(R.id.language9);
		language10 = (TextView) view.findViewById(R.id.language10);
		language11 = (TextView) view.findViewById(R.id.language11);
		language12 = (TextView) view.findViewById(R.id.language12);
		language13 = (TextView) view.findViewById(R.id.language13);
		language14 = (TextView) view.findViewById(R.id.language14);

		language1.setOnClickListener(this);
		language2.setOnClickListener(this);
		language3.setOnClickListener(this);
		language4.setOnClickListener(this);
		language5.setOnClickListener(this);
		language6.setOnClickListener(this);
		language7.setOnClickListener(this);
		language8.setOnClickListener(this);
		language9.setOnClickListener(this);
		language10.setOnClickListener(this);
		language11.setOnClickListener(this);
		language12.setOnClickListener(this);
		language13.setOnClickListener(this);
		language14.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.language1:
			// Choosing the first entry clears the language, which skips both the translation and
			// the payment prompt below.
			newsLanguage=null;
			break;
		case R.id.language2:
			newsLanguage="zh";
			break;
		case R.id.language3:
			newsLanguage="zh-TW";
			break;
		case R.id.language4:
			newsLanguage="en";
			break;
		case R.id.language5:
			newsLanguage="ja";
			break;
		case R.id.language6:
			newsLanguage="ko";
			break;
		case R.id.language7:
			newsLanguage="de";
			break;
		case R.id.language8:
			newsLanguage="es";
			break;
		case R.id.language9:
			newsLanguage="fr";
			break;
		case R.id.language10:
			newsLanguage="it";
			break;
		case R.id.language11:
			newsLanguage="nl";
			break;
		case R.id.language12:
			newsLanguage="pt";
			break;
		case R.id.language13:
			newsLanguage="ru";
			break;
		case R.id.language14:
			newsLanguage="vie";
			break;
		default:
			break;
		}
		// The popup closes on every click, before any payment or network step.
		popupWindow.dismiss();
		
		if (newsLanguage!=null&&!StringUtil.isNull(tsContext)) {
			// Paying is allowed when gold exceeds one hundredth per character, e.g. a
			// 250-character text needs more than 2.5 gold, or when the user is a promoter or at
			// crown level.
			boolean isPay=Contants.userGold>tsContext.length()*0.01||Contants.userRole==Contants.PROMOTER||Contants.userLevel==Contants.CROWN;
			
			if (isPay) {
				transMsg();
			} else {
				showPayGold();
			}
		}
	}

	public void transMsg() {
		String path = Contants.SERVER + "trans/auto?";
		// Only the text is URL-encoded; the language code is appended as is.
		final String requestData = "txt=" + Uri.encode(tsContext) + "&tl=" + newsLanguage;
		// The request runs on a new thread, so results reach the UI only through the handler
		// messages below.
		new Thread() {
			@Override
			public void run() {
				String jsonData;
				jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						String transString = jsonObject.getString("data");
						Message msg=new Message();
						// With a note id, what=4 carries a String array of note id and
						// translation; without one, what=3 carries the translation alone.
						if (!StringUtil.isNull(noteId)) {
							String[] ary={noteId,transString};
							msg.obj=ary;
							msg.what=4;
						} else {
							msg.obj = transString;
							msg.what=3;
						}
						handler.sendMessage(msg);
						break;
					// Any status other than 1, and any parse failure below, sends an empty message
					// with what=0.
					default:
						// 其他
						handler.sendEmptyMessage(0);
						break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Shows the translation price as information only; both buttons just close the dialog.
	 */
	public void sDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog
				.Builder(context);
		builder.setTitle(R.string.dialog_note);
		String price = "" + Contants.price_google;
		String translationmsg = context
				.getResources().getString(R.string.translationmsg);
		String translationmsg2 = context
				.getResources().getString(R.string.translationmsg2);
		builder.setMessage(translationmsg + price + translationmsg2);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	private void showPayGold() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling clears the shared Contants.sendLanguage.
				Contants.sendLanguage=null;
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				popupWindow.dismiss();
				Intent intent = new Intent(context, GoldActivity.class);

				// Opens GoldActivity with TYPE 1 after closing both this dialog and the language
				// popup.
				intent.putExtra("TYPE", 1);
				context.startActivity(intent);
			}
		});

		builder.create().show();
	}
}
