/*
 * Collects a comment or reply, lets the user insert emoji from a paged face panel, and posts the
 * text to the server. onCreate reads the intent extras and then builds the emoji pages through
 * initViewPager, initData and initPoint, in that order. The emoji pages sit between an empty page
 * at each end, so pager position p maps to emoji page p - 1, which is kept in current and used to
 * index faceAdapters. The shared field tag picks the active face set and decides how onItemClick
 * reads a tapped cell. sendComment posts on a worker thread; when the server answers with status
 * 1, it returns the saved comment as this activity's result and finishes.
 */
package com.meltabex.bglast.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.BigFaceAdapter1;
import com.meltabex.bglast.adapter.FacePagerAdapter;
import com.meltabex.bglast.adapter.FunctionAdapter;
import com.meltabex.bglast.adapter.MyViewPagerAdapter;
import com.meltabex.bglast.adapter.SmallFaceAdapter;
import com.meltabex.bglast.util.ChatEmoji;
import com.meltabex.bglast.util.FaceConversionUtil;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.TransPopu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description  评论输入界面
 */
@SuppressLint("NewApi")
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,  View.OnLayoutChangeListener {

	// emoji表情界面
	public ViewPager viewPager;
	public MyViewPagerAdapter adapter;
	public Button btnFace;
	public Button btnFunction;
	/**
	 * Index of the visible emoji page in faceAdapters and emojis: the pager position minus one,
	 * because of the leading empty page.
	 */
	private int current = 0;
	private List<View> pageViews;
	private List<List<ChatEmoji>> emojis;
	private List<List<String>> filePathPage;// 每页显示的表情路径
	private List<ImageView> pointViews;// 下方小点集合
	private LinearLayout imgPoint;
	private EditText msgInput;
	private TransPopu transPopu;
	public Context contexts;
	/**
	 * Active face set: 1 builds SmallFaceAdapter grids, 2 builds BigFaceAdapter1 grids, and 3 is
	 * set when a custom face button is tapped; initViewPager and onItemClick branch on it.
	 */
	private int tag;
	private int smailGifSize;//正常表情大小
	private int gifSize;// 大表情大小
	private int paddingGifSize;//表情布局的左右padding
	private int tsNote;
	/**
	 * One adapter per emoji page, in the same order as emojis and with no entries for the two
	 * empty pages, so faceAdapters.get(current) matches the visible grid.
	 */
	private List<Object> faceAdapters;
	
	/* 表情上debug显示相关控件 */
	private Button translationSelf;

	public FunctionAdapter functionAdapter;
	public ViewPager functionPager;
	private List<View> functionViews;
	
	public RelativeLayout vp;
	public ProgressBar chatprogress;
	public PopupWindow popupWindow;
	// 各种表情
	private ImageView faceButton1;
	private ImageView faceButton2;
	private ImageView faceMall;
	private ImageView[] buttons;
	private RelativeLayout faceButtons;
	private LinearLayout faceBtnMap;
	/**
	 * Marks which face set is currently built: -10 after facebutton1, -20 after facebutton2, or a
	 * custom button index; onClick compares against it to skip rebuilding the set already shown.
	 */
	private int noteClick;
	
	private String position;//评论位置
	private Button faceBtn;
	private Button sendBtn;
	
	private LinearLayout relativeLayout;
	/**
	 * Sent back as the result code of setResult, so the caller can tell which screen opened this
	 * one.
	 */
	private int requestCode;
	private String commentFrom;
	private LinearLayout noteCommentLL;
	private String replyId;
	private String dynamicId;
	private String commentName;
	private String commentType;
	private Activity activity;
	private View activityRootView;
	
	private RelativeLayout titleInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_input);
		
		activity = this;
		
		activityRootView = findViewById(R.id.my_linerlayout);
		
		/** 获取界面传递值 */
		replyId = getIntent().getStringExtra("replyId");
		dynamicId = getIntent().getStringExtra("dynamicId");
		position = getIntent().getStringExtra("position");
		commentName = getIntent().getStringExtra("name");
		commentType = getIntent().getStringExtra("type");
		commentFrom = getIntent().getStringExtra("commentFrom");
		// Needs the "commentFrom" extra: getStringExtra returns null when it is absent, and equals
		// would then throw. "1" maps to 1, "4" maps to 4, and any other value maps to 0.
		if(commentFrom.equals("1")){
			requestCode = 1;
		}else if(commentFrom.equals("4")){
			requestCode = 4;
		}else {
			requestCode = 0;
		}
		noteCommentLL = (LinearLayout) findViewById(R.id.note_Comment_Enter);
		btnFace = (Button) findViewById(R.id.btn_chat_face);
		translationSelf = (Button) findViewById(R.id.btn_chat_function);
		msgInput = (EditText) findViewById(R.id.msg_input);
		
		String reply = getResources().getString(R.string.reply);
		String comment = getResources().getString(R.string.comment);
		// Type "1" builds the hint from R.string.reply and any other type uses R.string.comment;
		// either way the name and a colon follow, giving the reply string, then the name, then
		// ":".
		if(commentType.equals("1")){
			msgInput.setHint(reply + commentName + ":");
		}else {
			msgInput.setHint(comment + commentName + ":");
		}
		
		// Loads face set 1 into the FaceConversionUtil singleton before emojis is read;
		// initViewPager needs emojis to be filled.
		FaceConversionUtil.getInstace().getFileText(getApplication(),1);
		emojis = FaceConversionUtil.getInstace().emojiLists;
		contexts = this;
		tsNote = 1;
		// Starts at -10 because set 1 is already built, so a first tap on facebutton1 does not
		// rebuild it.
		noteClick = -10;
		btnFunction = (Button) findViewById(R.id.btn_chat_function);
		faceButtons = (RelativeLayout) findViewById(R.id.facebuttons);
		faceBtnMap = (LinearLayout) findViewById(R.id.facebtnmap2);
		imgPoint = (LinearLayout) findViewById(R.id.imgpoint);
		viewPager = (ViewPager) findViewById(R.id.facepager);
		functionPager = (ViewPager) findViewById(R.id.functionpager);
		vp = (RelativeLayout) findViewById(R.id.vp);
		chatprogress = (ProgressBar) findViewById(R.id.chatprogress);
		
		// Runs after functionPager is found, because initFunction sets its adapter.
		initFunction();
		// 定义大小（dp换算成px）
		gifSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, getResources().getDisplayMetrics());
		smailGifSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, getResources().getDisplayMetrics());
		paddingGifSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		
		// TransPopu reports back through handler, and a message with what 3 replaces the input
		// text.
		transPopu = new TransPopu(this,handler);
		// tag must be 1 before initViewPager so that the first build uses the small-face grids.
		tag = 1;
		
		initFace();
		
		// The order matters: initViewPager fills pageViews, initData gives it to the pager, and
		// initPoint makes one dot per entry of pageViews.
		initViewPager();
		initData();
		initPoint();
		msgInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input closes the face and function panels and resets the face icon.
				// Returning false lets the EditText still handle the touch itself.
				vp.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				functionPager.setVisibility(View.GONE);
				btnFace.setBackgroundResource(R.drawable.face);
				msgInput.requestFocus();
				return false;
			}
		});
		
		// 表情上debug 显示弹框
		btnFunction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 键盘隐藏
				String CommentContext = msgInput.getText().toString();
				
				// Hands the current input text and Contants.userID to the popup, then hides the
				// keyboard. peekDecorView can return null before the window has a decor view,
				// which is why the null check is there.
				transPopu.initPopuwindow(CommentContext,"",Contants.userID);
				
				InputMethodManager imManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = getWindow().peekDecorView();
				if (view != null) {
					imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

			}
		});

		// 表情按钮 点击弹出表情
		btnFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				functionPager.setVisibility(View.GONE);

				// 先隐藏键盘 如果键盘隐藏表情弹框则弹出 否则收起表情
				InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The panel state is read from the visibility of viewPager. When hidden, the panel
				// opens and the keyboard is hidden; when shown, the panel closes and the keyboard
				// is toggled back.
				if (viewPager.getVisibility() == View.GONE) {
					// 表情图标 变换
					btnFace.setBackgroundResource(R.drawable.faceopen);
					View view = getWindow().peekDecorView();
					if (view != null) {
						imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					viewPager.setVisibility(View.VISIBLE);
					vp.setVisibility(View.VISIBLE);
					imgPoint.setVisibility(View.VISIBLE);

					
				} else {

					btnFace.setBackgroundResource(R.drawable.face);
					viewPager.setVisibility(View.GONE);
					vp.setVisibility(View.GONE);

					imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		});

		// 点击输入框 即进行焦点监控输入
		msgInput.setFocusable(true);
		msgInput.setFocusableInTouchMode(true);
		msgInput.requestFocus();
		
		sendBtn = (Button)findViewById(R.id.btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Untrimmed text is checked, so input of only spaces passes and is sent trimmed to
				// an empty string.
				if (!msgInput.getText().toString().equals("") && msgInput.getText().toString()!= null) {
					String words = msgInput.getText().toString()
							.trim();
					sendComment(words);
				} else {
					BaseActivity.toast("请输入内容");
				}
			}
		});
		relativeLayout = (LinearLayout) findViewById(R.id.my_linerlayout);
		// Tapping the top area closes the screen without setting a result.
		findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				if(relativeLayout != null){
					relativeLayout.setVisibility(View.GONE);
				}
				finish();
			}
		});
	}
	
	/**
	 * Runs on the thread that created the activity, so the input can be updated from TransPopu
	 * callbacks. Only what 3 is handled; its obj must be a String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3:
				String transString = (String) msg.obj;
				
				msgInput.setText(transString);
				
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		activityRootView.addOnLayoutChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    
	}
	
	@Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
    }
	
	/** 
	 * 发表评论
	 */
	private void sendComment(final String words) {
		// 评论内容需编码，避免其中的&、=等字符破坏请求参数
		String encodedWords;
		try {
			// Encodes the text so that & and = cannot split the form; for example, "a&b c" becomes
			// "a%26b+c".
			encodedWords = URLEncoder.encode(words, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			encodedWords = words;
		}
		// replyId and dynamicId are appended without encoding; a missing extra becomes the text
		// "null" through string concatenation.
		String requestData = "device=1&words="
					+ encodedWords + "&replyId=" + replyId + "&dynamicId=" + dynamicId;
			final String path = Contants.SERVER + "comment/add?";

			// The request and parsing run on a new thread, not the UI thread; the result is set
			// and the activity finished from there.
			new Thread() {
				
				@Override
				public void run() {
					super.run();
					String responseData = HttpUtil.visitHttpByPost(path,
							requestData);
					try {
						JSONObject objectData = new JSONObject(responseData);
						// Only status 1 leads to a result. Any other status leaves the activity
						// open with no message, and a missing status key throws JSONException,
						// which is caught below.
						int status = objectData.getInt("status");
						switch (status) {
						case 1:
							// Each field is read with getString, so any missing key throws and no
							// result is set.
							JSONObject data = objectData.getJSONObject("data");
							String id = data.getString("id");
							String words = data.getString("words");
							String posterId = data.getString("posterId");
							String posterSimpleId = data
									.getString("posterSimpleId");
							String posterName = data.getString("posterName");
							String posterIcon = data.getString("posterIcon");
							String replyId = data.getString("replyId");
							String replySimpleId = data
									.getString("replySimpleId");
							String replyName = data.getString("replyName");
							String replyIcon = data.getString("replyIcon");
							String time = data.getString("time");
							
							Intent intent = new Intent();
							intent.putExtra("id", id);
							intent.putExtra("words", words);
							intent.putExtra("posterId", posterId);
							intent.putExtra("posterSimpleId", posterSimpleId);
							intent.putExtra("posterName", posterName);
							intent.putExtra("posterIcon", posterIcon);
							intent.putExtra("replyId", replyId);
							intent.putExtra("replySimpleId", replySimpleId);
							intent.putExtra("replyName", replyName);
							intent.putExtra("replyIcon", replyIcon);
							intent.putExtra("time", time);
							// Sends back the list position received in the intent, so the caller
							// can place the new comment.
							intent.putExtra("position", position);
							
							// Uses requestCode (0, 1 or 4) as the result code rather than
							// RESULT_OK.
							setResult(requestCode, intent);
							finish();
							
							break;

						default:
							break;
						}

					} catch (JSONException e) {
						// Parse failures are only logged, and the user stays on the screen.
						e.printStackTrace();
					}
				}
			}.start();
	}

	/**
	 * 初始Function viewPager
	 */
	private void initFunction() {

		LayoutInflater inflater = getLayoutInflater();
		functionViews = new ArrayList<View>();

		// The function pager has a single page, inflated from R.layout.function.
		functionViews.add(inflater.inflate(R.layout.function, null));

		functionAdapter = new FunctionAdapter(this, functionViews);
		functionPager.setAdapter(functionAdapter);
	}

	public void initFace() {
		// 各种表情
		faceButton1 = (ImageView) findViewById(R.id.facebutton1);
		faceButton2 = (ImageView) findViewById(R.id.facebutton2);
		faceMall = (ImageView) findViewById(R.id.facemall);
		// facebutton1 starts highlighted because set 1 is the one built in onCreate.
		faceButton1.setBackgroundColor(Color.parseColor("#ffffff"));
		faceButton1.setOnClickListener(this);
		faceButton2.setOnClickListener(this);
		faceMall.setOnClickListener(this);
		// 本人表情文件夹文件数量大于0才加载自定表情
		if (Contants.noteFaceCount > 0
				&& Contants.dirFiles.size() == Contants.noteFaceCount) {
			createButton();
		}
	}

	/**
	 * 初始化data
	 */
	private void initData() {
		viewPager.setAdapter(new FacePagerAdapter(pageViews));
		// Opens on position 1, the first real emoji page, because position 0 is the empty page;
		// current = 0 matches it.
		viewPager.setCurrentItem(1);
		current = 0;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// For example, position 3 gives current 2, so taps are resolved through
				// faceAdapters.get(2).
				current = arg0 - 1;
				// 绘制小红点
				drawPoint(arg0);
				// 首尾为空页，滑到时退回相邻的表情页
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {

					if (arg0 == 0) {
						viewPager.setCurrentItem(arg0 + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						viewPager.setCurrentItem(arg0 - 1);
						pointViews.get(arg0 - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 初始化底部小点
	 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		// Makes one dot per page, including the empty pages. Their dots are GONE, so the visible
		// dots match the emoji pages, and dot 1 starts selected to match setCurrentItem(1).
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			// The size and margins are raw pixels, not dp.
			layoutParams.width = 8;
			layoutParams.height = 8;
			imgPoint.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * 绘制小点
	 * 
	 * @param index
	 */
	public void drawPoint(int index) {
		// Starts at 1 because dot 0 belongs to the hidden empty page. The dot at index gets d2 and
		// every other dot gets d1.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * 初始化显示表情的viewpager
	 */
	@SuppressLint("NewApi")
	private void initViewPager() {
		// Builds emojis.size() + 2 pages: with 3 emoji lists, positions 0 and 4 are empty and
		// positions 1 to 3 hold grids. Each call also replaces faceAdapters, so a rebuild drops
		// the old adapters.
		pageViews = new ArrayList<View>();

		// 左侧添加空页
		View nullView1 = new View(this);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<Object>();
		// 中央显示当前表情的viewPager
		for (int i = 0; i < emojis.size(); i++) {

			GridView view = new GridView(this);
			// Set 1 uses a 7-column grid of SmallFaceAdapter; every other tag uses 5 columns with
			// BigFaceAdapter1.
			if (tag == 1) {

				SmallFaceAdapter adapter = new SmallFaceAdapter(this,
						emojis.get(i));
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setNumColumns(7);
				view.setVerticalSpacing(20);
			} else {
				BigFaceAdapter1 adapter = new BigFaceAdapter1(this,
						emojis.get(i));
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setNumColumns(5);
				view.setVerticalSpacing(10);
			}

			// Every grid shares this activity as its item listener, and onItemClick uses current
			// to find the right adapter.
			view.setOnItemClickListener(this);
			// 设置表情的布局
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setGravity(Gravity.CENTER);

			
			pageViews.add(view);

		}

		// 右侧添加一个空页面
		View nullView2 = new View(this);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);

	}

	/**
	 * 初始化自定义表情按钮
	 */
	@SuppressLint("NewApi")
	public void createButton() {
		// Makes one button per face folder. Each icon is decoded from a file named "icon" inside
		// the folder; if decodeFile returns null, the button stays without an image, and that null
		// is still stored in Contants.faceButtons.
		buttons = new ImageView[Contants.noteFaceCount];
		int with = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getResources().getDisplayMetrics());
		int pSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				7, getResources().getDisplayMetrics());
		// 表情按钮图标集合
		Contants.faceButtons = new ArrayList<Bitmap>();
		for (int i = 0; i < Contants.noteFaceCount; i++) {
			File file = Contants.dirFiles.get(i);
			String faceButtonPath = file.getAbsolutePath() + File.separator + "icon";
			Bitmap faceButton0 = BitmapFactory.decodeFile(faceButtonPath);
			Contants.faceButtons.add(faceButton0);

			buttons[i] = new ImageView(activity);
			// View ids are the loop indexes 0 to noteFaceCount - 1.
			buttons[i].setId(i);
			// 设置对齐方式
			buttons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 设置padding
			buttons[i].setPadding(pSize, pSize, pSize, pSize);
			buttons[i].setLayoutParams(new LinearLayout.LayoutParams(with, height));

			if (noteClick == i) {
				buttons[i].setBackgroundColor(Color.parseColor("#ffffff"));
			}
			if (faceButton0 != null) {
				buttons[i].setImageBitmap(faceButton0);
			}

			faceBtnMap.addView(buttons[i]);

			final int note = i;
			buttons[i].setOnClickListener(new View.OnClickListener() {

				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					// Clears the highlight on both built-in buttons, and on custom buttons whose
					// icon loaded, then highlights the tapped button and sets tag to 3.
					faceButton1.setBackgroundColor(Color.parseColor("#00000000"));
					faceButton2.setBackgroundColor(Color.parseColor("#00000000"));
					for (int i = 0; i < Contants.noteFaceCount; i++) {
						if (Contants.faceButtons.get(i) != null) {
							buttons[i].setBackgroundColor(Color
									.parseColor("#00000000"));
						}
					}
					buttons[note].setBackgroundColor(Color.parseColor("#ffffff"));

					tag = 3;

					// The page area is cleared, and the progress bar shown, only when a different
					// button is tapped or filePathPage has not been loaded.
					if (noteClick != note || filePathPage == null) {
						imgPoint.removeAllViews();
						viewPager.removeAllViews();
						chatprogress.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {
								noteClick = note;
							}
						}.start();
					}

				}
			});
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {

		// Every button except facemall clears all highlights first. The size check repeats the
		// condition from initFace, so buttons exists whenever this loop has items to run over.
		if (v.getId() != R.id.facemall) {
			// 如果image数量与表情布局数量一致取消所有按钮的选中状态
			if (Contants.noteFaceCount == Contants.dirFiles.size()) {
				for (int i = 0; i < Contants.noteFaceCount; i++) {
					buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
				}
			}

			faceButton1.setBackgroundColor(Color.parseColor("#00000000"));
			faceButton2.setBackgroundColor(Color.parseColor("#00000000"));
		}

		switch (v.getId()) {
		
		case R.id.facemall:
			Intent intent = new Intent(contexts, FaceMallActivity.class);
			// Opens FaceMallActivity for a result with request code 0.
			startActivityForResult(intent, 0);
			break;
		case R.id.facebutton1:
			// Skips the rebuild when set 1 is already built (noteClick is -10) and emojis is not
			// null; otherwise set 1 is loaded and the pages and dots are rebuilt.
			if (!(noteClick != -10 || emojis == null)) {
				break;
			}

			imgPoint.removeAllViews();

			// 点击当前按钮改变背景色
			faceButton1.setBackgroundColor(Color.parseColor("#ffffff"));

			tag = 1;

			// 获得表情数组
			FaceConversionUtil.getInstace().getFileText(getApplication(),tag);
			emojis = FaceConversionUtil.getInstace().emojiLists;
			initViewPager();
			initData();
			initPoint();
			noteClick = -10;
			break;
		case R.id.facebutton2:
			// Same rule as facebutton1, using -20 as the marker for set 2.
			if (!(noteClick != -20 || emojis == null)) {
				break;
			}

			imgPoint.removeAllViews();

			faceButton2.setBackgroundColor(Color.parseColor("#ffffff"));
			// 获得表情数组
			tag = 2;
			FaceConversionUtil.getInstace().getFileText(getApplication(),tag);
			emojis = FaceConversionUtil.getInstace().emojiLists;
			initViewPager();
			initData();
			initPoint();
			noteClick = -20;
			// Loads set 1 back into FaceConversionUtil after set 2's pages have been built.
			FaceConversionUtil.getInstace().getFileText(getApplication(),1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String s;
		if (tag == 1) {
			// 如果点击了最后一个回退按钮,则调用删除键事件
			ChatEmoji emoji = (ChatEmoji) ((SmallFaceAdapter)faceAdapters.get(current)).getItem(position);
			
			// The delete cell removes text before the cursor. substring(selection - 1) equals "]"
			// only when the cursor sits after a final "]"; then everything from the last "[" up to
			// the cursor is deleted. For example, "hi[smile]" with the cursor at 9 loses
			// "[smile]". Otherwise one character is removed, and nothing happens at position 0.
			if (emoji.getId() == R.drawable.face_del_icon) {

				int selection = msgInput.getSelectionStart();
				String text = msgInput.getText().toString();
				if (selection > 0) {
					String text2 = text.substring(selection - 1);
					if ("]".equals(text2)) {
						int start = text.lastIndexOf("[");
						int end = selection;
						msgInput.getText().delete(start, end);
						return;
					}
					msgInput.getText().delete(selection - 1, selection);
				}
			}
			// Only emoji with a character code insert anything; addFace turns the id and code into
			// an image span, which is appended at the end of the text.
			if (!TextUtils.isEmpty(emoji.getCharacter())) {
				
					SpannableString spannableString = FaceConversionUtil
							.getInstace().addFace(activity, emoji.getId(),
									emoji.getCharacter());
					msgInput.append(spannableString);
				
				
			}
		} else if (tag == 2) {
			
			// Builds the code from the page and cell, assuming ten cells per page; for example,
			// page 1, cell 3 gives "[DADA_13]".
			s = "[DADA_" + (current * 10 + position) + "]";
		} else {
			// Takes the file path of the tapped cell and keeps the part after "/<userID>/", then
			// its second segment, then the name up to the first dot; for example,
			// "x/42/pack/smile.png" with user id 42 gives "smile".
			String isImage = filePathPage.get(current).get(position);
			s = isImage.split("/" + Contants.userID + "/")[1].split("/")[1]
					.split("[.]")[0];
		}

	}
}
