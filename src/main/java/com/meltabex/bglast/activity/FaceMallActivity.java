/*
 * Sticker shop screen that loads up to 100 sticker packs from the server's sticker/query endpoint
 * and shows them below a header row. getFaceMallDate fills the faceMalls field on a background
 * thread and posts message 1. The handler then copies that field into the adapter's list and sets
 * Contants.noteFaceBuy to 1, and any failure posts 0, which shows a toast. Tapping a row opens
 * FaceMallInfoActivity with the pack's fields, and a returned noteBuy of 1 triggers a full reload.
 * Leaving by the back key or back button sets RESULT_CANCELED, and onStart sends users without a
 * userID to SplashActivity.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.FaceMallAdapter;
import com.meltabex.bglast.bean.FaceMall;
import com.meltabex.bglast.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *功能： 表情商城界面
 *
 */
public class FaceMallActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**定义变量*/
	private LayoutInflater inflater;                               
	private LinearLayout linearLayout;	
	private ListView faceMallList;
	private FaceMallAdapter faceMallAdapter;
	private Handler handler;
	private List<FaceMall> faceMalls;
	private Button backButton;
	/**页面加载初始化操作*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facemall_activity);
		// 用户信息为NULL时不初始化界面，由onStart跳转到启动页面
		if (Contants.userID != null) 
		{
			inflater = LayoutInflater.from(this);
			linearLayout = (LinearLayout) inflater.inflate(R.layout.facemall_head, null);
			faceMallList = (ListView) findViewById(R.id.facemall_list);
			// The header takes list position 0, so every pack sits one position later than its
			// index in the adapter's list.
			faceMallList.addHeaderView(linearLayout);
			faceMallAdapter = new FaceMallAdapter(this);
			faceMallList.setAdapter(faceMallAdapter);
			faceMallList.setOnItemClickListener(this);
			backButton = (Button) findViewById(R.id.facemall_title_back);
			backButton.setOnClickListener(this);
			// The handler has to exist before getFaceMallDate starts its thread, because the
			// thread posts to it.
			handler = new Handler() 
			{
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) 
					{
					// 获取表情数据失败
					case 0:
						Toast.makeText(FaceMallActivity.this, R.string.loadigrealgift, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// Set on every successful load, including the reload after a purchase.
						Contants.noteFaceBuy = 1;
						// Clearing first replaces the rows rather than appending, so a reload does
						// not duplicate packs.
						faceMallAdapter.faceMalls.clear();
						faceMallAdapter.faceMalls.addAll(faceMalls);
						faceMallAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				};
			};
			getFaceMallDate();
		}
	}
	/**获取表情数据内容*/
	public void getFaceMallDate() 
	{
		this.showProgress(R.string.loading);
		// A fresh list per call. The handler reads this field rather than msg.obj when it copies
		// rows into the adapter.
		faceMalls = new ArrayList<FaceMall>();
		final String path = Contants.SERVER + "sticker/query?";
		// A single request with index 0 and size 100, with no paging. The language id comes from a
		// string resource, so it follows the device locale.
		final String requestData = "device=1&index=0&size=100&lang=" + getResources().getString(R.string.language_id);
		new Thread()
		{
			@Override
			public void run() 
			{
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try 
				{
					// 判断返回状态
					JSONObject json = new JSONObject(jsonData);
					int status = json.getInt("status");
					Log.i("facemall", path + requestData);
					switch (status) 
					{
					case 1:
						JSONArray array = json.getJSONArray("data");
						// 处理内容
						for (int i = 0; i < array.length(); i++) 
						{
							FaceMall faceMall = new FaceMall();
							JSONObject faceObjce = array.getJSONObject(i);
							
							faceMall.setId(faceObjce.getString("id"));
							faceMall.setName(faceObjce.getString("name"));
							// capacity and price are read as ints. Any missing or mistyped key
							// throws, and the whole load falls into the catch and its failure
							// toast.
							faceMall.setCapacity(faceObjce.getInt("capacity"));
							faceMall.setPrice(faceObjce.getInt("price"));
							faceMall.setPermission(faceObjce.getString("permission"));
							faceMall.setDes(faceObjce.getString("des"));
							faceMalls.add(faceMall);
						}
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = faceMalls;
						handler.sendMessage(msg);
						disShowProgress();
						break;
						
					// Status 500 gets the same failure message as any other status that is not 1.
					case 500:
						handler.sendEmptyMessage(0);
						disShowProgress();
						break;
					default:
						handler.sendEmptyMessage(0);
						disShowProgress();
						break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					disShowProgress();
				}
			}
		}.start();
	}
	/**list条目点击事件响应*/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		/**跳转到表情详情界面*/
		if (arg2 != 0) 
		{
			Intent intent = new Intent(this, FaceMallInfoActivity.class);
			FaceMall faceMall = faceMallAdapter.faceMalls.get(arg2 - 1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("id", faceMall.getId());
			bundle.putSerializable("name", faceMall.getName());
			bundle.putSerializable("price", faceMall.getPrice());
			bundle.putSerializable("capacity", faceMall.getCapacity());
			bundle.putSerializable("des", faceMall.getDes());
			bundle.putSerializable("permission", faceMall.getPermission());
			// The position passed on includes the header offset, so it is the ListView position,
			// not the adapter index.
			bundle.putSerializable("position", arg2);
			intent.putExtras(bundle);
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(intent, 0);
		}
	}
	/**回调函数处理*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// data is null when the detail screen closes without setting a result intent, and then
		// nothing is reloaded.
		if (requestCode == 0 && data != null) 
		{
			// A missing extra defaults to 0, which means no purchase and no reload.
			int noteBuy = data.getIntExtra("noteBuy", 0);
			if (noteBuy == 1) 
			{
				getFaceMallDate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**监听返回按钮响应*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press is handled here. Repeats from a held key and all other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent =  new Intent(this, ChatActivity.class);
			// Both exit paths return RESULT_CANCELED with an intent aimed at ChatActivity to
			// whichever screen started this one.
			this.setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facemall_title_back:
			Intent intent =  new Intent(this, ChatActivity.class);
			this.setResult(RESULT_CANCELED, intent);
			finish();
			break;

		default:
			break;
		}
	}
	//获取用户信息为NULL时，自动跳转到启动页面
	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) 
		{
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}
}
