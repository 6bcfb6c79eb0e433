/*
 * Collects a feedback message, an optional email and attached photos, then posts them to the
 * server on a background thread. Photos arrive through onActivityResult: request 1002 appends one
 * picked image and request 1003 replaces the list with the one edited in the image viewer. After
 * either, handler message 1 rebuilds the thumbnail grid, updates the count and hides the add
 * button once four photos are held. A reply with status 1 makes the worker thread post message 2,
 * so the success toast and finish run on the main thread. photoList is shared by the grid, the
 * viewer intent and the request body.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.widget.BottomDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {
	/**
	 * Image paths in grid order and in the order they are sent; only request 1002 enforces the
	 * four-photo cap, while request 1003 swaps in whatever list the viewer returns.
	 */
	private ArrayList<String> photoList=new ArrayList<String>();
	private ArrayList<ImageView> imageViewList=new ArrayList<ImageView>();
	private Button backmean;
	private TextView title;//标题
	private EditText feedbackMsg;
	private EditText feedbackEmail;
	private Button feedbackSubmit;
	private ImageView feedbackImg1;
	private TextView feedbackMsgNumber;
	private TextView feedbackImgNumber;
	private LinearLayout ll_addImage;
	private Context context;
	/**
	 * Built while the activity is constructed on the main thread, so both messages run there:
	 * message 1 changes views, and message 2 is posted from the upload thread.
	 */
	private Handler mhandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Four is the attach limit, so the add button is hidden once the grid is full and
				// the picker can no longer be opened.
				if(photoList.size()>=4){
					feedbackImg1.setVisibility(View.GONE);
				}else{
					feedbackImg1.setVisibility(View.VISIBLE);
				}
				updateLayout();
				feedbackImgNumber.setText(photoList.size()+"");
				break;
			case 2:
				toast(R.string.feedback_submit_success);
				// Also finishes the screen kept in Contants.commonProblemActivity when that static
				// field is set.
				if(Contants.commonProblemActivity!=null){
					Contants.commonProblemActivity.finish();
				}
				FeedbackActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		context=this;
		backmean=(Button) findViewById(R.id.bt_back_mean);
		//-------------------------返回键---------------------//
		backmean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		//-------------------------获取标题并设置---------------------//
		title=(TextView) findViewById(R.id.tv_back_title);
		title.setText(getResources().getString(R.string.feedback));
		//-------------------------获取控件---------------------//
		feedbackMsg=(EditText) findViewById(R.id.feedback_msg);
		feedbackMsgNumber=(TextView) findViewById(R.id.feedback_msg_number);
		feedbackMsg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting the gesture so the multi-line field can
				// scroll its own text; returning false keeps the normal EditText handling.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		feedbackMsg.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			      int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// 400 is the same limit checked on submit; the text is never cut, only the counter
				// colour changes, e.g. 401 characters shows "401" in red.
				if(feedbackMsg.getText().length()<=400){
					feedbackMsgNumber.setText(feedbackMsg.getText().length()+"");
					feedbackMsgNumber.setTextColor(Color.parseColor("#5e5d5d"));
				}else{
					feedbackMsgNumber.setText(feedbackMsg.getText().length()+"");
					feedbackMsgNumber.setTextColor(Color.parseColor("#fc0926"));
				}
			}
			   
			});
		feedbackImgNumber=(TextView) findViewById(R.id.feedback_img_number);
		ll_addImage=(LinearLayout) findViewById(R.id.feedback_add_image);
		feedbackImg1=(ImageView) findViewById(R.id.feedback_img1);
		feedbackImg1.setOnClickListener(this);
		imageViewList.add(feedbackImg1);
		feedbackEmail=(EditText) findViewById(R.id.feedback_email);
		feedbackSubmit=(Button) findViewById(R.id.btn_feedback_submit);
		feedbackSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_img1:
			openDialog();
			break;
		case R.id.btn_feedback_submit:
			// No trim is applied, so a whitespace-only message passes the empty check and is sent.
			if(!feedbackMsg.getText().toString().equals("")){
				if(feedbackMsg.getText().length()<=400){
					sendFeedback();
				}else{
					toast(R.string.feedback_content_is_beyond);
				}
			}else{
				toast(R.string.feedback_content_is_null);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 发送反馈信息
	 */
	private void sendFeedback() {
		// Photo paths are joined with commas and no trailing comma, e.g. [a, b, c] gives "a,b,c".
		String path=Contants.SERVER+"feedback/add";
		String content=feedbackMsg.getText().toString();
		String email=feedbackEmail.getText().toString();
		String urls="";
		for (int i = 0; i < photoList.size(); i++) {
			if(i<photoList.size()-1)
				urls+=photoList.get(i)+",";
			else
				urls+=photoList.get(i);
		}
		// Form-encoded body; content and email go through Uri.encode so characters such as &, =
		// and spaces cannot split the fields.
		final String requestData="device=1&uid="+Contants.userID+"&content="+Uri.encode(content)
				+"&email="+Uri.encode(email)+"&urls="+urls;
		new Thread(){
			public void run() {
				// Network call runs off the main thread; only status 1 produces a message, other
				// statuses leave the screen as it is, and a parse error only dismisses the
				// progress indicator.
				String jsonData=HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject job=new JSONObject(jsonData);
					int status=job.getInt("status");
					switch (status) {
					case 1:
						mhandler.sendEmptyMessage(2);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					disShowProgress();
				}
			};
		}.start();
	}

	/**
	 * Rebuilds the grid from scratch, starting a new horizontal row at every fourth image
	 * (i%4==0); five photos returned by the viewer would give rows of 4 and 1. ll_horizontal is
	 * always created at i=0 before it is used.
	 */
	private void updateLayout() {
		LinearLayout ll_horizontal=null;
		ll_addImage.removeAllViews();
		for(int i=0;i<photoList.size();i++){
			if(i%4==0){
				ll_horizontal=new LinearLayout(context);
				ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
				ll_addImage.addView(ll_horizontal);
			}
			ImageView img=new ImageView(context);
			setImgLayoutParams(img);
			setImageBitmap(img,photoList.get(i));
			// Final copy of the index so the listener can pass the tapped position as "page"; the
			// viewer's result returns under request 1003.
			final int page=i;
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FeedbackActivity.this,ViewImageActivity.class);
					intent.putStringArrayListExtra("images", photoList);
					intent.putExtra("note", 4);
					intent.putExtra("page", page);
					intent.putExtra("gender", Contants.userGender);
					startActivityForResult(intent, 1003);
				}
			});
			ll_horizontal.addView(img);
		}
		
	}
	/**
	 * A null or blank path loads the local default drawable in place of the image.
	 */
	private void setImageBitmap(ImageView img, String s) {
		Contants.imageLoader
		.defaultImage(R.drawable.new_default)
		.loadImage(s==null||s.trim().equals("")?ImageLoaderUtil.getLocalImageUri(context, R.drawable.new_default):s, img,
				ScaleType.FIT_XY, ScaleType.FIT_XY);
	}
	/**
	 * 设置照片样式参数
	 * @param img
	 */
	private void setImgLayoutParams(ImageView img) {
		// Thumbnails copy the add button's current size, with a left margin of one sixth of its
		// width, e.g. 120 px wide gives 20 px; before the button is laid out its size reads as 0.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,0);
		lp.width=feedbackImg1.getWidth();
		lp.height=feedbackImg1.getHeight();
		lp.leftMargin=feedbackImg1.getWidth()/6;
		img.setLayoutParams(lp);
		img.setScaleType(ScaleType.CENTER_CROP);
	}
	/**
	 * Both photo options open PreviewActivity under request 1002 and differ only in "type": 1 for
	 * the album choice, 2 for the camera choice.
	 */
	private void openDialog() {
		BottomDialog.Builder builder = new BottomDialog.Builder(this);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.registAlbum,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent selfPhoto1 = new Intent(FeedbackActivity.this,PreviewActivity.class);
						selfPhoto1.putExtra("mIndex", "3");
						selfPhoto1.putExtra("type", 1);
						startActivityForResult(selfPhoto1,1002);
					}
				});
		builder.setPositiveButtonTwo(R.string.registcamera,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent selfPhoto2 = new Intent(FeedbackActivity.this,PreviewActivity.class);
						selfPhoto2.putExtra("mIndex", "3");
						selfPhoto2.putExtra("type", 2);
						startActivityForResult(selfPhoto2,1002);
					}
				});
		builder.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1002:
			if (data != null) {
				String pathUrl =  data.getStringExtra("temporarySendImage");
				if(photoList.size()<4){
					photoList.add(pathUrl);
					mhandler.sendEmptyMessage(1);
				}
			}
			break;
		// Falls through to default, which does nothing more.
		case 1003:
			if(data!=null){
				photoList =  data.getStringArrayListExtra("images");
				mhandler.sendEmptyMessage(1);
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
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
