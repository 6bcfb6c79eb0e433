/*
 * Report screen for another user, whose id comes from the "id" extra. The user picks a reason from
 * a list and may type extra text. Either the report button or the title confirm button then POSTs
 * the report from a worker thread. A main-thread handler either shows a success toast and closes
 * the screen, or shows a failure toast.
 */
package com.meltabex.bglast.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.JuBaoAdapter;
import com.meltabex.bglast.util.HttpUtil;

import org.json.JSONObject;

public class JuBaoActivity extends BaseActivity implements View.OnClickListener{
	private ListView reasonList;
	private JuBaoAdapter adapter;
	private EditText inputReason;
	private String reasonStr = "";
	/**
	 * Position of the chosen reason. It is -1 until a row is tapped and is sent as is if no reason
	 * is chosen.
	 */
	private int reasonType = -1;
	private String[] jubaoArray;
	private String friendId;

	/**
	 * Created on the main thread, so the toasts and finish run there: message 1 means success and
	 * 2 means failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(JuBaoActivity.this,getResources().getString(R.string.infosuccess), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(JuBaoActivity.this,getResources().getString(R.string.infofailure), Toast.LENGTH_SHORT).show();
				break;
			default:break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jubao_layout);
		reasonList = (ListView) findViewById(R.id.testlist);
		inputReason = (EditText) findViewById(R.id.input_reason);
		TextView titlt = (TextView) findViewById(R.id.info_title);
		titlt.setText(R.string.report);

		jubaoArray = getResources().getStringArray(R.array.jubao_array);
		adapter = new JuBaoAdapter(this, jubaoArray);
		friendId = getIntent().getStringExtra("id");
		reasonList.setAdapter(adapter);
		reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The adapter is told which row is selected and is redrawn so the choice is
				// marked.
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
				reasonType = position;
			}
		});
		findViewById(R.id.btn_jubao).setOnClickListener(this);
		findViewById(R.id.info_back_title).setOnClickListener(this);
		findViewById(R.id.info_title_edit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons submit the report the same way.
		case R.id.btn_jubao:
		case R.id.info_title_edit:
			String content = "" + inputReason.getText().toString().trim();
			juBao(reasonType, content);
			break;
		case R.id.info_back_title:
			onBackPressed();
			break;
		}
	}

	public void juBao(final int type, final String content) {
		showProgress(R.string.loading, false);
		final String path = Contants.SERVER + "report";
		// The free text is escaped with Uri.encode, and type is the reason's row position; for
		// example, the second row sends type=1.
		final String requestData ="reportedId=" + friendId + "&device=1" + "&type="+ type + "&content=" + Uri.encode(content);
		new Thread() {
			@Override
			public void run() {
				String jsonData = null;
				jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						handler.sendEmptyMessage(1);
						disShowProgress();
						break;
					default:
						handler.sendEmptyMessage(2);
						disShowProgress();
						break;
					}
				}catch (Exception e) {
						handler.sendEmptyMessage(2);
						disShowProgress();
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
