/*
 * Edits one field of the signed-in user's profile, chosen by the integer extra "ITEM" that
 * onCreate switches on. Free-text fields show an EditText and are sent with the title-bar confirm
 * button. List fields upload as soon as a row is tapped, and the birthday comes back through the
 * date dialog's doPositiveClick. Every upload path builds a form body of "type=...&content=..."
 * and hands it to onUploadInfo, which runs updateInfo's POST on a worker thread and shows a
 * progress dialog. A JSON status of 1 closes the screen; any other status, or any exception,
 * reports failure through the inherited handler.
 */
package com.meltabex.bglast.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.TimeFragment;

import org.json.JSONObject;

/*
 * 修改资料界面信息
 */
public class InfoActivity extends BaseActivity{

	private ListView lv;
	private ArrayAdapter<String> adapter;
	/**
	 * Value of the "ITEM" extra, 0 when the extra is absent; it selects which field the screen
	 * edits.
	 */
	private int code;
	private TextView title;
	private TextView et;
	/**
	 * Form type code for the free-text fields: 3 for item 0, 11 for item 9 and 7 for item 11. It
	 * stays 0 for list and date items, and a value of 0 makes the confirm button do nothing.
	 */
	private int textCode = 0;
	private EditText editView;
	/**
	 * The endpoint is built once in onCreate; body holds the latest form body and is overwritten
	 * before each upload.
	 */
	private String address,body;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only for a signed-in user; otherwise no layout is set and onStart
		// sends the user to SplashActivity.
		if (Contants.userID != null) {
		setContentView(R.layout.activity_alert);
		address = Contants.SERVER + "update/profile";
		title = (TextView)findViewById(R.id.info_title);
		editView = (EditText)findViewById(R.id.tv_alert_info);
		lv = (ListView)findViewById(R.id.lv_alert_info);
		// A cache colour hint of 0 (transparent) keeps the list background from flashing while it
		// scrolls.
		lv.setCacheColorHint(0);
		Intent it = getIntent();
		// Because the default is 0, a missing extra opens the free-text editor of item 0.
		code = it.getIntExtra("ITEM", 0);
		
		findViewById(R.id.info_back_title).setOnClickListener(new View.OnClickListener() {                      //界面返回按钮
			@Override
			public void onClick(View v) {
				InfoActivity.this.onBackPressed();
			}
		});
		
		// Values with no case here (1, 13 to 17, or above 18) set up no field view, and the
		// confirm button then does nothing because textCode stays 0.
		switch (code) {
		case 0:                                                //如果点击的修改基本信息，则有 edittext  和 返回 确定 按钮
			title.setText(Contants.context.getResources().getString(R.string.infoaboutself));
			editView.setVisibility(View.VISIBLE);
			// Prefilled with the current value held in Contants.INFO.
			editView.setText(Contants.INFO);
			textCode = 3;
			break;
		case 2:
			title.setText(Contants.context.getResources().getString(R.string.infobirthday));
			findViewById(R.id.ll_alert_brithday).setVisibility(View.VISIBLE);
			et = (TextView)findViewById(R.id.et_alert_regist_brithday);
			// Tapping the birthday field opens the date dialog; its confirm lands in
			// doPositiveClick, which both displays the date and uploads it.
			et.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					DialogFragment newFragment = TimeFragment.newInstance(Contants.context.getResources().getString(R.string.registdate), InfoActivity.this);
					newFragment.show(InfoActivity.this.getSupportFragmentManager(), "dialog");
				}
			});
			break;
		case 3:
			// List screens hide the confirm button, because choosing a row uploads at once.
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infolanguage));
			lv.setVisibility(View.VISIBLE);
			String[]strs = getResources().getStringArray(R.array.language);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, strs);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes this fixed code array, so the order of
					// R.array.language must match it; a row past the 13th code would throw
					// ArrayIndexOutOfBoundsException.
					String[]strs = {"zh","zh-TW","en","vi","ja","ko","de","es","fr","it","nl","pt","ru"};
					body = "type=10&content=" + strs[position];
					onUploadInfo(body);
				}
			});
			break;
		case 4:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infoeducation));
			lv.setVisibility(View.VISIBLE);
			String[]educations = getResources().getStringArray(R.array.weight);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, educations);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// When Contants holds no user id, the body also carries the userId stored in
					// preferences and category=1.
					if (Contants.userID != null && !"".equals(Contants.userID)) {
						body = "type=5&content=" + position;
					}else {
						body = "type=5&content=" + position + "&userId=" + Contants.getPerferencesKV("userId", "")+ "&category=" + 1;
					}
					onUploadInfo(body);
				}
			});
			break;
		case 5:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infoheigh));
			lv.setVisibility(View.VISIBLE);
			String[]heighs = getResources().getStringArray(R.array.heigh);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, heighs);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Sends the row position, not its text: for example, the third row gives
					// "type=6&content=2".
					body = "type=6&content=" + position;
					onUploadInfo(body);
				}
			});
			break;
		case 6:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infointerest));
			lv.setVisibility(View.VISIBLE);
			String[]interest = getResources().getStringArray(R.array.interest);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, interest);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					body = "type=1&content=" + position;
					onUploadInfo(body);
				}
			});
			break;
		case 7:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infomarriage));
			lv.setVisibility(View.VISIBLE);
			String[]marriages = getResources().getStringArray(R.array.marriages);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, marriages);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					body = "type=2&content=" + position;
					onUploadInfo(body);
				}
			});
			break;
		case 8:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infocountry));
			lv.setVisibility(View.VISIBLE);
			String[]countrys = getResources().getStringArray(R.array.countrys);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, countrys);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (Contants.userID != null && !"".equals(Contants.userID)) {
						// Unlike most of the lists, this one sends the row's display text taken
						// from the adapter rather than its position.
						body = "type=4&content=" +adapter.getItem(position);
					}else {
						body = "type=4&content=" +adapter.getItem(position);
					}
					onUploadInfo(body);
				}
			});
			break;
		case 9:
			title.setText(Contants.context.getResources().getString(R.string.infocity));
			editView.setVisibility(View.VISIBLE);
			// Prefilled from Contants.INFO, as in item 0.
			editView.setText(Contants.INFO);
			textCode = 11;
			break;
		case 10:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infoeducation));
			lv.setVisibility(View.VISIBLE);
			String[]education = getResources().getStringArray(R.array.edcuation);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, education);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					body = "type=9&content=" + position;
					onUploadInfo(body);
				}
			});
			break;
		case 11:
			title.setText(Contants.context.getResources().getString(R.string.infojob));
			editView.setVisibility(View.VISIBLE);
			editView.setText(Contants.INFO);
			textCode = 7;
			break;
		case 12:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infojob));
			lv.setVisibility(View.VISIBLE);
			String[]icome = getResources().getStringArray(R.array.icome);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, icome);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					body = "type=8&content=" + position;
					onUploadInfo(body);
				}
			});
			break;
		case 18:
			findViewById(R.id.info_title_edit).setVisibility(View.GONE);
			title.setText(Contants.context.getResources().getString(R.string.infocountry));
			lv.setVisibility(View.VISIBLE);
			String[]searchCountrys = getResources().getStringArray(R.array.countrys);
			adapter = new ArrayAdapter<String>(InfoActivity.this, R.layout.list_info_item, R.id.tv_info_item, searchCountrys);
			lv.setAdapter(adapter);
			// Item 18 uploads nothing. It returns the chosen country name to the caller under
			// "country" with result code 102 and closes.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("country", adapter.getItem(position));
					setResult(102, intent);
					finish();
				}
			});
			break;
		}
		
		// Confirm button for the free-text items. List items hide it, and when textCode is 0 a
		// click is ignored.
		findViewById(R.id.info_title_edit).setOnClickListener(new View.OnClickListener() {        //修改基本信息页面的 确定按钮
			
			@Override
			public void onClick(View v) {
				if (textCode!=0) {
					// The text is trimmed first, so input of only spaces counts as empty and shows
					// the infotext toast.
					String str = editView.getText().toString().trim();
					if (str != null && !"".equals(str)) {
						Log.i("itper", str);
						if (textCode==3) {
							// Item 0 text may be at most 248 characters; longer input shows a
							// toast and uploads nothing.
							if(str.length()>248){
								toast(R.string.textlenght);
								return;
							}
							// Uri.encode escapes spaces, "&" and "=", so the text cannot split the
							// form body into extra fields.
							body = "type="+ textCode + "&content="+Uri.encode(str);
						}
						if (textCode == 11 || textCode == 7) {
							// City and job text are capped at 100 characters, counted after
							// trimming.
							if (str.length() > 100) {
								toast(R.string.textlen);
								return;
							}
							body = "type=" + textCode + "&content="+ Uri.encode(str);
						}
						onUploadInfo(body);
					}else {
						toast(R.string.infotext);
					}
				}
			}
		});
	   }
	}
	
	@Override
	protected void onStart() {	
		super.onStart();
		// Runs after onCreate, so a user who is not signed in is sent to SplashActivity and this
		// screen finishes without ever building its views.
		if (Contants.userID==null) {
			Intent intent =new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/*
	 * 上传用户更新的基本信息
	 * bodys：请求正文
	 */
	private void onUploadInfo(String bodys) {
		// Starts the background request, then shows the loading dialog; updateInfo dismisses that
		// dialog once the reply is handled.
		updateInfo(bodys);
		showProgress(R.string.loading);
	}
	
	/*
	 * 时间选择器的 确定按钮，   返回用户生日
	 */
	@Override
	public void doPositiveClick(DatePicker date) {
		super.doPositiveClick(date);
		// DatePicker months start at 0, hence the +1. Picking 5 March 2001 displays "3-5-2001" and
		// uploads "2001-3-5"; neither part is zero-padded.
		String day =(date.getMonth() + 1) + "-" + date.getDayOfMonth() + "-"+date.getYear();
		et.setText(day);
		String age = date.getYear() + "-" + (date.getMonth() + 1) + "-"+ date.getDayOfMonth();
		body = "type=0&content=" + age;
		onUploadInfo(body);
	}

	/**
	 * Cancelling the date dialog changes nothing and sends nothing.
	 */
	@Override
	public void doNegativeClick() {	}

	void updateInfo(final String bodys){
		// Sets the shared Contants.ifUpdateInfo flag to 1 before the request, whatever the
		// outcome.
		Contants.ifUpdateInfo = 1;
		new Thread() {
			@Override
			public void run() {
				try {
					// The network call runs off the main thread, and "&device=1" is appended to
					// every body.
					String jsonData = HttpUtil.visitHttpByPost(address, bodys + "&device=1");
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					// Only status 1 counts as success; the dialog is dismissed and the screen
					// closes.
					case 1:
						disShowProgress();
						finish();
						break;
					default:
						// Any other status posts message 1000 with the failure text to the handler
						// inherited from BaseActivity.
						handler.obtainMessage(1000, getString(R.string.infofailure)).sendToTarget();
						disShowProgress();
						break;
					}
				}catch (Exception e) {
					// A network error, a JSON error or a missing "status" field ends the same way
					// as a status other than 1.
					handler.obtainMessage(1000, getString(R.string.infofailure)).sendToTarget();
					disShowProgress();
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
