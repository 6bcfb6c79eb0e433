/*
 * Runs the chat screen for one conversation, the one with Contants.friendId. Stored messages are
 * read from UserDao and shown by the inner MyAdapter. Text, stickers and picked images go out over
 * the shared WebSocketConnection, a popup requests automatic or paid human translation, and older
 * history comes over HTTP. Background threads never touch views; they post codes to mhandler,
 * which re-reads the database or reslices mlist and feeds the adapter. Sticker pagers put a blank
 * page at each end, so the pager position minus one indexes faceAdapters and filePathPage. Shared
 * state lives in static Contants fields, and a broadcast receiver registered in onStart and
 * removed in onStop triggers refreshes.
 */
package com.meltabex.bglast.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.BigFaceAdapter;
import com.meltabex.bglast.adapter.BigFaceAdapter1;
import com.meltabex.bglast.adapter.FacePagerAdapter;
import com.meltabex.bglast.adapter.FunctionAdapter;
import com.meltabex.bglast.adapter.MyViewPagerAdapter;
import com.meltabex.bglast.adapter.SmallFaceAdapter;
import com.meltabex.bglast.bean.FaceMall;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.bean.Msg;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.ChatEmoji;
import com.meltabex.bglast.util.FaceConversionUtil;
import com.meltabex.bglast.util.GifView;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.RoundImageView;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.TimeUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.HeadPullToRefreshView;
import com.meltabex.bglast.widget.HeadPullToRefreshView.OnHeaderRefreshListener;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes for mhandler. They are posted by the sending, history and favourite-loading
	 * threads, by the broadcast receiver and by transMsg; the bare numbers in the switch are
	 * posted the same way.
	 */
	private static final int SEND_MSG_FAIL = 10;
	private static final int REFRESH_MSG_SUCCESS = 20;
	private static final int SEND_MSG_SUCCESS = 741;
	private static final int TRANSLATE_MSG_SUCCESS = 1111;
	private static final int TRANSLATE_MSG_FILED = 2222;
	private static final int REFRESH_EXPRESSION = 88;
	private static final int LOOP_MSG_HANDLER = 300;
	/**
	 * Both static lists are cleared at the start of every onSendMessage. When a send fails
	 * locally, lists receives the friend's row, which is then passed to dao.updateLeastUser.
	 */
	public static List<User> lists = new ArrayList<User>();// 要更新到最近联系人的好友成员
	public static List<MessageInfo> msgInfoList = new ArrayList<MessageInfo>();// 要添加到全部消息的消息
	private TextView titleMiddle;
	private ListView chatListview;
	public ProgressBar chatprogress;
	private EditText msgInput;
	public PopupWindow popupWindow;
	private LinearLayout imgPoint;
	private ImageView[] buttons;
	private ImageView faceButton1;
	private ImageView faceButton2;
	private ImageView faceMall;
	public ViewPager viewPager;
	public Context contexts;
	private List<List<ChatEmoji>> emojis;
	private List<Object> faceAdapters;
	private List<ImageView> pointViews;
	private List<View> pageViews;
	private LinearLayout faceBtnMap;
	private RelativeLayout title;// 标题布局
	public RelativeLayout vp;// facebutton和facepager的布局
	public MyViewPagerAdapter adapter;

	public String receiveLanguage;// 对方消息的翻译语言
	private TextView zhinengTV, zhinengFeeTV, jingzhunTV, jingzhunFeeTV;
	private TextView language1, language2, language3, language4, language5,
			language6, language7, language8, language9, language10,
			language11, language12, language13, language14;
	private ImageView lgimg1, lgimg2, lgimg3, lgimg4, lgimg5, lgimg6, lgimg7,
			lgimg8, lgimg9, lgimg10, lgimg11, lgimg12, lgimg13, lgimg14;
	private ImageView artificialIV1, artificialIV2, artificialIV3,
			artificialIV4, artificialIV5, artificialIV6;
	private TextView artificialTV1, artificialTV2, artificialTV3,
			artificialTV4, artificialTV5, artificialTV6;
	private MyOnClick click;
	private MyBroadcastReceiver broadcastReceiver;
	private UserDao dao = new UserDao(Contants.context);
	public Button btnFace, btnFunction;
	private RelativeLayout faceButtons;
	private int gifSize, smailGifSize, paddingGifSize;
	private int tag; // 1表情，2熊猫表情，3收藏表情
	public HeadPullToRefreshView mPullRefresh;
	public Map<String, String> map = new HashMap<>();
	/**
	 * Holds every message of this conversation as rebuilt by getHisdoryMessage; the adapter only
	 * ever shows a tail slice of it, sized by page.
	 */
	List<Msg> mlist = new ArrayList<>();
	List<Msg> tslist = new ArrayList<>();
	public MyAdapter mAdapter;
	/**
	 * Number of ten-row blocks taken from the end of mlist. REFRESH_MSG_SUCCESS increments it, so
	 * each history pull widens the visible tail by ten rows.
	 */
	public int page = 1;
	/**
	 * Index of the shown sticker page with the blank leading page removed (pager position minus
	 * one). onItemClick uses it to pick the adapter or file page.
	 */
	private int current = 0;
	/**
	 * Number of favourite sticker files put on one pager page by testFiles.
	 */
	private int ONE_PAGE_SIZE = 10;
	/**
	 * Default avatar drawables, picked in onCreate from Contants.userGender; they are used when an
	 * icon URL is empty or the image loader falls back.
	 */
	private int selfResId, otherResId;
	/**
	 * Set from the PreviewActivity result in onActivityResult. onSendMessage sends it as the url
	 * field of an image-only message.
	 */
	private String temporarySendImage = ""; // 发送的图片
	/**
	 * Passed to PreviewActivity as the mIndex extra to choose camera or album. Both requests use
	 * request code 10.
	 */
	private String SEND_IMAGE_BY_CAMERA = "-2"; // 从相机发送图片
	private String SEND_IMAGE_BY_ALBUM = "-1"; // 从相册发送图片
	public List<User> userList = new ArrayList<>();

	public ViewPager functionPager;
	public FunctionAdapter functionAdapter;
	private List<View> functionViews;
	/**
	 * Row of the received message whose translation popup was opened last; handler code 2002
	 * scrolls back to it.
	 */
	private int clickPosition;
	private List<String> fileList;
	private List<String> fileNames;

	/**
	 * Favourite sticker paths split into pages by testFiles. It stays null until a favourite set
	 * is loaded once, and createButton's click handler checks for that.
	 */
	private List<List<String>> filePathPage;
	private String selectLastTime = null;
	/**
	 * Which sticker set is loaded: -10 for the system faces, -20 for the panda faces, and 0 or
	 * more for the index of a favourite set button.
	 */
	private int noteClick;
	private Activity activity;

	/**
	 * socket连接和处理类接口
	 */
	WebSocketConnection wsc = NetUtil.wsc;

	/**
	 * Built during field initialisation, so it is bound to the thread that constructs the
	 * activity, the main thread. Worker threads post a code here instead of touching views. Most
	 * cases end by re-reading the database (getHisdoryMessage) or reslicing mlist (updatePage).
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 循环发送消息
			case LOOP_MSG_HANDLER:
				// ALWAYS_SCROLL makes the list jump to the newest row once the rows change.
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				getHisdoryMessage();
				updatePage();
				break;
			case REFRESH_MSG_SUCCESS:
				mPullRefresh.onHeaderRefreshComplete();
				// page grows before the reload. Example: with 35 stored rows, page 1 shows the
				// last 10; after one pull page 2 shows the last 20.
				page++;
				updatePage();
				getHisdoryMessage();
				break;
			case SEND_MSG_FAIL:
				Toast.makeText(ChatActivity.this, R.string.sendfailer, Toast.LENGTH_SHORT).show();
				if (dao == null) {
					dao = new UserDao(activity);
				}
				// mlist already holds the failed message, appended by onSendMessage's thread, so
				// reslicing is enough to show it with its resend icon.
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				updatePage();
				break;
			case SEND_MSG_SUCCESS:
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				updatePage();
				break;
			// 翻译
			case TRANSLATE_MSG_FILED:
				// Translation results keep the scroll position (DISABLED), so the row the user
				// tapped stays where it is.
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				Toast.makeText(activity, getResources().getString(R.string.translatefailer), Toast.LENGTH_SHORT)
						.show();
				break;
			case TRANSLATE_MSG_SUCCESS:
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				getHisdoryMessage();
				break;
			case REFRESH_EXPRESSION:
				// Posted by CheckDirExistChat after the favourite files are on disk and paged. The
				// sticker pager is rebuilt here on the main thread, and the spinner shown by
				// createButton is hidden.
				chatprogress.setVisibility(View.GONE);
				initViewPager1();
				initData();
				initPoint();
				break;
			// Codes 11 and 12 come from zuZhi after the server answers, for status 1 and for any
			// other status.
			case 11:
				Toast.makeText(ChatActivity.this, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT)
						.show();
				break;
			case 12:
				Toast.makeText(ChatActivity.this, getResources().getString(R.string.photoerror), Toast.LENGTH_SHORT)
						.show();
				break;
			case 2001:
				updatePage();
				break;
			// Posted by transMsg for human translation after the waiting text has been written to
			// the row; the reload shows it, then the list returns to the tapped row.
			case 2002:
				getHisdoryMessage();
				chatListview.setSelection(clickPosition);
				break;
			// Posted by the receiver for action.change.userTransPage when the free translation
			// amount is under 100.
			case 99:
				AmountDialog();
				break;
			case 101:
				updatePage();
				break;
			default:
				break;
			}
		}

	};

	public List<Msg> list;

	/**
	 * Reslices the existing mlist without reading the database.
	 */
	private void updatePage() {
		mAdapter.updateUI(mlist, page);
	}

	/**
	 * Unlike updatePage, this path needs mlist to hold at least page*10 entries, because updateUI1
	 * takes that many from the end with no size check.
	 */
	private void updatePage1() {
		mAdapter.updateUI1(mlist, page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no logged-in user the method returns right after setting the layout. onStart then
		// checks the same condition first and sends the user to SplashActivity before any view
		// field is used.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);

		if (Contants.userID == null) {
			return;
		}
		activity = this;
		broadcastReceiver = new MyBroadcastReceiver();
		// Loads the system face set (tag 1) before emojis is read, because initViewPager builds
		// its pages from emojis.
		FaceConversionUtil.getInstace().getFileText(getApplication(), 1);
		emojis = FaceConversionUtil.getInstace().emojiLists;
		contexts = this;
		// 0不发送消息(不显示重发图标)，1发送消息(显示重发图标)
		tsNote = 1;
		// -10 marks the system set as loaded. This matches the faceButton1 highlight set in
		// initFace, so a tap on that button does not rebuild the pager.
		noteClick = -10;
		receiveLanguage = null;

		btnFace = (Button) findViewById(R.id.btn_chat_face);
		btnFunction = (Button) findViewById(R.id.btn_chat_function);
		faceButtons = (RelativeLayout) findViewById(R.id.facebuttons);
		faceBtnMap = (LinearLayout) findViewById(R.id.facebtnmap2);
		imgPoint = (LinearLayout) findViewById(R.id.imgpoint);
		viewPager = (ViewPager) findViewById(R.id.facepager);
		functionPager = (ViewPager) findViewById(R.id.functionpager);
		title = (RelativeLayout) findViewById(R.id.title_info);
		vp = (RelativeLayout) findViewById(R.id.vp);
		chatprogress = (ProgressBar) findViewById(R.id.chatprogress);

		// initFunction needs functionPager, which is found just above.
		initFunction();
		msgInput = (EditText) findViewById(R.id.msg_input);

		tag = 1;
		// Converts dp to pixels for the sticker views in getView. Example: at density 2.0, 100dp
		// gives 200px, 60dp gives 120px and 10dp gives 20px.
		gifSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		smailGifSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		paddingGifSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		if (Contants.userGender == Contants.MAN) {
			selfResId = R.drawable.pageman;
			otherResId = R.drawable.pagewomen;
		} else {
			selfResId = R.drawable.pagewomen;
			otherResId = R.drawable.pageman;
		}

		// Order matters. initFace may create the favourite buttons, initViewPager fills pageViews
		// from emojis, initData attaches them to the pager, and initPoint builds one dot per page;
		// the page listener set in initData reads pointViews.
		initFace();
		initViewPager();
		initData();
		initPoint();
		// Any touch on the input closes both panels. Returning false lets the EditText still
		// handle the touch, placing the cursor and raising the keyboard.
		msgInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				vp.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				functionPager.setVisibility(View.GONE);
				btnFace.setBackgroundResource(R.drawable.face);
				btnFunction.setBackgroundResource(R.drawable.function);
				msgInput.requestFocus();
				return false;
			}
		});
		btnFunction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same gate is used on every chat action: level above 0, or role PROMOTER or
				// FEMALEFREE. Everyone else gets the upgrade dialog.
				if (Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER
						|| Contants.userRole == Contants.FEMALEFREE) {

					chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					viewPager.setVisibility(View.GONE);
					btnFace.setBackgroundResource(R.drawable.face);
					InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// A first tap opens the function panel, hides the keyboard and closes the face
					// panel; a second tap closes the function panel again.
					if (functionPager.getVisibility() == View.GONE) {
						btnFunction.setBackgroundResource(R.drawable.functionopen);
						// 隐藏键盘
						View view = getWindow().peekDecorView();
						if (view != null) {
							imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						functionPager.setVisibility(View.VISIBLE);
						vp.setVisibility(View.GONE);
						faceButtons.setVisibility(View.GONE);
						imgPoint.setVisibility(View.GONE);

					} else {
						btnFunction.setBackgroundResource(R.drawable.function);
						functionPager.setVisibility(View.GONE);
						vp.setVisibility(View.GONE);
					}
				} else {
					showPayUpdate();
				}
			}
		});
		btnFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER
						|| Contants.userRole == Contants.FEMALEFREE) {
					chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					btnFunction.setBackgroundResource(R.drawable.function);
					functionPager.setVisibility(View.GONE);
					InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// vp is the container of the face pager and its buttons. Opening it hides the
					// keyboard; closing it forces the keyboard back with toggleSoftInput.
					if (viewPager.getVisibility() == View.GONE) {
						btnFace.setBackgroundResource(R.drawable.faceopen);
						// 隐藏键盘
						View view = getWindow().peekDecorView();
						if (view != null) {
							imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						viewPager.setVisibility(View.VISIBLE);
						vp.setVisibility(View.VISIBLE);
						faceButtons.setVisibility(View.VISIBLE);
						imgPoint.setVisibility(View.VISIBLE);

					} else {
						btnFace.setBackgroundResource(R.drawable.face);
						viewPager.setVisibility(View.GONE);
						vp.setVisibility(View.GONE);
						imManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

					}
				} else {
					showPayUpdate();
				}
			}
		});
		// Must run before any handler message is handled and before onStart, because it creates
		// chatListview and mAdapter.
		setMainLayout();
		// 通知服务器当前的聊天对象
		JsonObject jsonObject = new JsonObject();
		// opt 0 with the friend's address; onDestroy sends the same message.
		jsonObject.addProperty("address", Contants.friendId);
		jsonObject.addProperty("opt", 0);
		wsc.sendTextMessage(jsonObject.toString());
	}

	/**
	 * 弹出或关闭翻译语言选择框
	 * 
	 * @param view
	 */

	public void tsFunction(View view) {
		// The toggle opens the popup with note 0, which means the chosen language applies to
		// outgoing messages (Contants.sendLanguage).
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			initPopuwindow(0);
		}
	}

	/**
	 * 点击礼物的方法
	 * 
	 * @param view
	 */
	private final int GIFTACTIVITY_CODE = 3;

	/**
	 * The friend id is also stored in Contants.sendGiftID. The result, under GIFTACTIVITY_CODE, is
	 * handled in onActivityResult, which plays the returned gifName.
	 */
	public void gfFunction(View view) {
		Intent intent = new Intent(contexts, ChatGiftActivity.class);
		intent.putExtra("ID", Contants.friendId);
		Contants.sendGiftID = Contants.friendId;
		startActivityForResult(intent, GIFTACTIVITY_CODE);
	}

	/**
	 * Contants.photoList is cleared before the picker opens. Case 10 of onActivityResult reads the
	 * chosen image from the result.
	 */
	public void sendImageByAlbum(View view) {
		Intent intent = new Intent(ChatActivity.this, PreviewActivity.class);
		intent.putExtra("mIndex", SEND_IMAGE_BY_ALBUM);
		Contants.photoList = null;
		startActivityForResult(intent, 10);
	}

	public void sendImageByCamera(View view) {
		Intent intent = new Intent(ChatActivity.this, PreviewActivity.class);
		intent.putExtra("mIndex", SEND_IMAGE_BY_CAMERA);
		Contants.photoList = null;
		startActivityForResult(intent, 10);
	}

	/**
	 * 弹出语言选择框
	 * 
	 * @param note
	 */
	public void initPopuwindow(int note) {
		// Builds a new popup on every call. receiveLanguage is cleared so that a translation of a
		// received message is only requested after a choice made in this popup. note 0 targets
		// outgoing messages and 1 targets a received message.
		receiveLanguage = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.pup_item, null);
		popupWindow = new PopupWindow(findViewById(R.id.mainlayout), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Alpha 0 background, so the popup shows no backdrop of its own.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		int[] location = new int[2];
		title.getLocationOnScreen(location);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		String price_google = "" + Contants.price_google;
		String price_human = "" + Contants.price_human;
		String translationmsg = getResources().getString(R.string.translationmsg);
		String translationmsg1 = getResources().getString(R.string.translationmsg1);
		String translationmsg2 = getResources().getString(R.string.translationmsg2);
		String translationmsg11 = getResources().getString(R.string.automatic_trans);
		String translationmsg22 = getResources().getString(R.string.artificial_trans);
		// Each fee line is the mode label followed by the per-character price in brackets, built
		// from translationmsg, the price and translationmsg2.
		String zhineng = translationmsg11 + "(" + translationmsg + price_google + translationmsg2 + ")";
		String jingzhun = translationmsg22 + "(" + translationmsg + price_human + translationmsg2 + ")";
		zhinengTV = (TextView) view.findViewById(R.id.language);
		zhinengFeeTV = (TextView) view.findViewById(R.id.languageFee);
		zhinengFeeTV.setText(zhineng);
		jingzhunFeeTV = (TextView) view.findViewById(R.id.artificialFeeTV);
		jingzhunFeeTV.setText(jingzhun);

		// 自动翻译界面
		lgimg1 = (ImageView) view.findViewById(R.id.selectimg1);
		lgimg2 = (ImageView) view.findViewById(R.id.selectimg2);
		lgimg3 = (ImageView) view.findViewById(R.id.selectimg3);
		lgimg4 = (ImageView) view.findViewById(R.id.selectimg4);
		lgimg5 = (ImageView) view.findViewById(R.id.selectimg5);
		lgimg6 = (ImageView) view.findViewById(R.id.selectimg6);
		lgimg7 = (ImageView) view.findViewById(R.id.selectimg7);
		lgimg8 = (ImageView) view.findViewById(R.id.selectimg8);
		lgimg9 = (ImageView) view.findViewById(R.id.selectimg9);
		lgimg10 = (ImageView) view.findViewById(R.id.selectimg10);
		lgimg11 = (ImageView) view.findViewById(R.id.selectimg11);
		lgimg12 = (ImageView) view.findViewById(R.id.selectimg12);
		lgimg13 = (ImageView) view.findViewById(R.id.selectimg13);
		lgimg14 = (ImageView) view.findViewById(R.id.selectimg14);
		// 人工翻译界面
		artificialIV1 = (ImageView) view.findViewById(R.id.artificialIV1);
		artificialIV2 = (ImageView) view.findViewById(R.id.artificialIV2);
		artificialIV3 = (ImageView) view.findViewById(R.id.artificialIV3);
		artificialIV4 = (ImageView) view.findViewById(R.id.artificialIV4);
		artificialIV5 = (ImageView) view.findViewById(R.id.artificialIV5);
		artificialIV6 = (ImageView) view.findViewById(R.id.artificialIV6);
		// 自动翻译界面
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
		// 人工翻译界面
		artificialTV1 = (TextView) view.findViewById(R.id.artificialTV1);
		artificialTV2 = (TextView) view.findViewById(R.id.artificialTV2);
		artificialTV3 = (TextView) view.findViewById(R.id.artificialTV3);
		artificialTV4 = (TextView) view.findViewById(R.id.artificialTV4);
		artificialTV5 = (TextView) view.findViewById(R.id.artificialTV5);
		artificialTV6 = (TextView) view.findViewById(R.id.artificialTV6);

		click = new MyOnClick();

		language1.setOnClickListener(click);
		language2.setOnClickListener(click);
		language3.setOnClickListener(click);
		language4.setOnClickListener(click);
		language5.setOnClickListener(click);
		language6.setOnClickListener(click);
		language7.setOnClickListener(click);
		language8.setOnClickListener(click);
		language9.setOnClickListener(click);
		language10.setOnClickListener(click);
		language11.setOnClickListener(click);
		language12.setOnClickListener(click);
		language13.setOnClickListener(click);
		language14.setOnClickListener(click);

		// 人工翻译界面
		artificialTV1.setOnClickListener(click);
		artificialTV2.setOnClickListener(click);
		artificialTV3.setOnClickListener(click);
		artificialTV4.setOnClickListener(click);
		artificialTV5.setOnClickListener(click);
		artificialTV6.setOnClickListener(click);

		// The mode is stored statically so that MyOnClick knows where to write the choice. Opening
		// for a received message (1) preselects nothing; opening for outgoing messages preselects
		// the current sendLanguage.
		Contants.noteReTs = note;
		if (Contants.noteReTs == 1) {
			Contants.noteLanguage = null;
		} else {
			Contants.noteLanguage = Contants.sendLanguage;
		}
		// With no language, the no-translation row is highlighted. Otherwise the matching row is
		// marked: automatic rows need sourceLanguage to be "", and human rows need "zh".
		if (Contants.noteLanguage == null) {
			language1.setTextColor(activity.getResources().getColor(R.color.trans));
		} else {
			lgimg1.setVisibility(View.INVISIBLE);
			if (Contants.noteLanguage.equals("zh") && Contants.sourceLanguage.equals("")) {
				lgimg2.setVisibility(View.VISIBLE);
				language2.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("zh-TW") && Contants.sourceLanguage.equals("")) {
				lgimg3.setVisibility(View.VISIBLE);
				language3.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("en") && Contants.sourceLanguage.equals("")) {
				lgimg4.setVisibility(View.VISIBLE);
				language4.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("ja") && Contants.sourceLanguage.equals("")) {
				lgimg5.setVisibility(View.VISIBLE);
				language5.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("ko") && Contants.sourceLanguage.equals("")) {
				lgimg6.setVisibility(View.VISIBLE);
				language6.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("de") && Contants.sourceLanguage.equals("")) {
				lgimg7.setVisibility(View.VISIBLE);
				language7.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("es") && Contants.sourceLanguage.equals("")) {
				lgimg8.setVisibility(View.VISIBLE);
				language8.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("fr") && Contants.sourceLanguage.equals("")) {
				lgimg9.setVisibility(View.VISIBLE);
				language9.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("it") && Contants.sourceLanguage.equals("")) {
				lgimg10.setVisibility(View.VISIBLE);
				language10.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("nl") && Contants.sourceLanguage.equals("")) {
				lgimg11.setVisibility(View.VISIBLE);
				language11.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("pt") && Contants.sourceLanguage.equals("")) {
				lgimg12.setVisibility(View.VISIBLE);
				language12.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("ru") && Contants.sourceLanguage.equals("")) {
				lgimg13.setVisibility(View.VISIBLE);
				language13.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("vie") && Contants.sourceLanguage.equals("")) {
				lgimg14.setVisibility(View.VISIBLE);
				language14.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			// 人工翻译
			if (Contants.noteLanguage.equals("en") && Contants.sourceLanguage.equals("zh")) {
				artificialIV1.setVisibility(View.VISIBLE);
				artificialTV1.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("ru") && Contants.sourceLanguage.equals("zh")) {
				artificialIV2.setVisibility(View.VISIBLE);
				artificialTV2.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("ko") && Contants.sourceLanguage.equals("zh")) {
				artificialIV3.setVisibility(View.VISIBLE);
				artificialTV3.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("de") && Contants.sourceLanguage.equals("zh")) {
				artificialIV4.setVisibility(View.VISIBLE);
				artificialTV4.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("zh-tw") && Contants.sourceLanguage.equals("zh")) {
				artificialIV5.setVisibility(View.VISIBLE);
				artificialTV5.setTextColor(activity.getResources().getColor(R.color.trans));
			}
			if (Contants.noteLanguage.equals("ja") && Contants.sourceLanguage.equals("zh")) {
				artificialIV6.setVisibility(View.VISIBLE);
				artificialTV6.setTextColor(activity.getResources().getColor(R.color.trans));
			}

		}

	}

	/**
	 * 选择语言后的点击事件
	 */
	class MyOnClick implements View.OnClickListener {

		/**
		 * 0 means no translation, 1 automatic and 2 human. It is a field, so it keeps the value of
		 * the last row tapped.
		 */
		int transtype = 0;

		@Override
		public void onClick(View v) {
			if (Contants.tsTimes == 1) {
				Contants.tsTimes = 0;
			}

			// Every marker is cleared first, then only the tapped row is marked below.
			lgimg1.setVisibility(View.INVISIBLE);
			lgimg2.setVisibility(View.INVISIBLE);
			lgimg3.setVisibility(View.INVISIBLE);
			lgimg4.setVisibility(View.INVISIBLE);
			lgimg5.setVisibility(View.INVISIBLE);
			lgimg6.setVisibility(View.INVISIBLE);
			lgimg7.setVisibility(View.INVISIBLE);
			lgimg8.setVisibility(View.INVISIBLE);
			lgimg9.setVisibility(View.INVISIBLE);
			lgimg10.setVisibility(View.INVISIBLE);
			lgimg11.setVisibility(View.INVISIBLE);
			lgimg12.setVisibility(View.INVISIBLE);
			lgimg13.setVisibility(View.INVISIBLE);
			lgimg14.setVisibility(View.INVISIBLE);
			artificialIV1.setVisibility(View.INVISIBLE);
			artificialIV2.setVisibility(View.INVISIBLE);
			artificialIV3.setVisibility(View.INVISIBLE);
			artificialIV4.setVisibility(View.INVISIBLE);
			artificialIV5.setVisibility(View.INVISIBLE);
			artificialIV6.setVisibility(View.INVISIBLE);

			switch (v.getId()) {
			// The no-translation row clears noteLanguage and imgView; no request follows, because
			// receiveLanguage becomes null below.
			case R.id.language1:
				lgimg1.setVisibility(View.VISIBLE);
				language1.setTextColor(activity.getResources().getColor(R.color.trans));
				transtype = 0;
				Contants.noteLanguage = null;
				// 自动翻译默认设原语言为不确定
				Contants.sourceLanguage = "";
				Contants.imgView = null;
				break;
			case R.id.language2:
				// Each automatic row stores its target code, sets sourceLanguage to "" and keeps
				// its marker in Contants.imgView.
				lgimg2.setVisibility(View.VISIBLE);
				language2.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "zh";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg2;
				break;
			case R.id.language3:
				lgimg3.setVisibility(View.VISIBLE);
				language3.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "zh-TW";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg3;
				break;
			case R.id.language4:
				lgimg4.setVisibility(View.VISIBLE);
				language4.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "en";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg4;
				break;
			case R.id.language5:
				lgimg5.setVisibility(View.VISIBLE);
				language5.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ja";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg5;
				break;
			case R.id.language6:
				lgimg6.setVisibility(View.VISIBLE);
				language6.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ko";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg6;
				break;
			case R.id.language7:
				lgimg7.setVisibility(View.VISIBLE);
				language7.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "de";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg7;
				break;
			case R.id.language8:
				lgimg8.setVisibility(View.VISIBLE);
				language8.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "es";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg8;
				break;
			case R.id.language9:
				lgimg9.setVisibility(View.VISIBLE);
				language9.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "fr";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg9;
				break;
			case R.id.language10:
				lgimg10.setVisibility(View.VISIBLE);
				language10.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "it";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg10;
				break;
			case R.id.language11:
				lgimg11.setVisibility(View.VISIBLE);
				language11.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "nl";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg11;
				break;
			case R.id.language12:
				lgimg12.setVisibility(View.VISIBLE);
				language12.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "pt";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg12;
				break;
			case R.id.language13: // 俄语
				lgimg13.setVisibility(View.VISIBLE);
				language13.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ru";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg13;
				break;
			case R.id.language14: // 越南语
				lgimg14.setVisibility(View.VISIBLE);
				language14.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "vie";
				Contants.sourceLanguage = "";
				transtype = 1;
				Contants.imgView = lgimg14;
				break;

			// 人工翻译
			case R.id.artificialTV1: // 英语
				// Each human row stores its target code with source "zh"; onSendMessage sends that
				// pair with transType 2.
				artificialIV1.setVisibility(View.VISIBLE);
				artificialTV1.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "en";
				Contants.sourceLanguage = "zh";
				transtype = 2;
				Contants.imgView = artificialIV1;
				break;
			case R.id.artificialTV2: // 俄语
				artificialIV2.setVisibility(View.VISIBLE);
				artificialTV2.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ru";
				Contants.sourceLanguage = "zh";
				transtype = 2;
				Contants.imgView = artificialIV2;
				break;
			case R.id.artificialTV3: // 韩语
				artificialIV3.setVisibility(View.VISIBLE);
				artificialTV3.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ko";
				Contants.sourceLanguage = "zh";
				transtype = 2;
				Contants.imgView = artificialIV3;
				break;
			case R.id.artificialTV4: // 德语
				artificialIV4.setVisibility(View.VISIBLE);
				artificialTV4.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "de";
				Contants.sourceLanguage = "zh";
				transtype = 2;
				Contants.imgView = artificialIV4;
				break;
			case R.id.artificialTV5: // 繁体
				artificialIV5.setVisibility(View.VISIBLE);
				artificialTV5.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "zh-tw";
				Contants.sourceLanguage = "zh";
				transtype = 2;
				Contants.imgView = artificialIV5;
				break;
			case R.id.artificialTV6: // 日语
				artificialIV6.setVisibility(View.VISIBLE);
				artificialTV6.setTextColor(activity.getResources().getColor(R.color.trans));
				Contants.noteLanguage = "ja";
				Contants.sourceLanguage = "zh";
				transtype = 2;
				Contants.imgView = artificialIV6;
				break;
			}

			// Where the choice goes depends on noteReTs, which initPopuwindow set: outgoing
			// choices become sendLanguage, received-message choices become receiveLanguage.
			if (Contants.noteReTs == 0) {
				Contants.sendLanguage = Contants.noteLanguage;
			} else {
				receiveLanguage = Contants.noteLanguage;
			}

			popupWindow.dismiss();

			// A request is only made for a received message. Automatic example: a 40-character
			// message with price_google 3 needs more than 120 gold, unless the user is a PROMOTER
			// or CROWN.
			if (receiveLanguage != null) {
				if (transtype == 1) {
					if (Contants.userGold > tsContext.length() * Contants.price_google
							|| Contants.userRole == Contants.PROMOTER || Contants.userLevel == Contants.CROWN) {
						transMsg(transtype);
					} else {
						showPayGold();
					}
				} else if (transtype == 2) {
					// For human translation, if the free amount covers the message length it goes
					// straight out. Otherwise gold must exceed length times price_human, with the
					// same role exemptions.
					if (Contants.userAmount < tsContext.length()) {
						if (Contants.userGold > tsContext.length() * Contants.price_human
								|| Contants.userRole == Contants.PROMOTER || Contants.userLevel == Contants.CROWN) {
							transMsg(transtype);
						} else {
							showPayGold();
						}
					} else {
						transMsg(transtype);
					}

				}
			}

		}

	}

	/**
	 * tsmsgId and tsContext are filled by the received-row click in getView, just before
	 * initPopuwindow(1) runs.
	 */
	private int tsNote;
	private String tsmsgId;
	private String tsContext;

	/**
	 * Sends an opt 2 request for the received message held in tsmsgId and tsContext. The automatic
	 * mode only sends. The human mode also writes the waiting text into that row in the database
	 * and posts 2002, so the row shows it at once.
	 */
	public void transMsg(int transtype) {
		if (transtype == 1) { // 自动翻译
			JsonObject jsonObject_ts = new JsonObject();
			jsonObject_ts.addProperty("address", Contants.userID);
			jsonObject_ts.addProperty("from", Contants.friendId);
			jsonObject_ts.addProperty("txt", tsContext);
			jsonObject_ts.addProperty("id", tsmsgId);
			jsonObject_ts.addProperty("transType", transtype);
			jsonObject_ts.addProperty("tl", receiveLanguage);
			jsonObject_ts.addProperty("opt", 2);
			wsc.sendTextMessage(jsonObject_ts.toString());
		} else if (transtype == 2) { // 人工翻译
			JsonObject jsonObject_ts = new JsonObject();
			jsonObject_ts.addProperty("address", Contants.userID);
			jsonObject_ts.addProperty("from", Contants.friendId);
			jsonObject_ts.addProperty("txt", tsContext);
			jsonObject_ts.addProperty("id", tsmsgId);
			jsonObject_ts.addProperty("tl", receiveLanguage);
			jsonObject_ts.addProperty("sl", Contants.sourceLanguage);
			jsonObject_ts.addProperty("transType", transtype);
			jsonObject_ts.addProperty("opt", 2);
			wsc.sendTextMessage(jsonObject_ts.toString());
			UserDao dao = new UserDao(Contants.context);
			String trans = getResources().getString(R.string.trans_waiting);
			dao.updateTrans(tsmsgId, trans);
			mhandler.sendEmptyMessage(2002);
		}
	}

	/**
	 * Bottom sheet with cancel, stop and report. Stop asks for confirmation through zuZhiDialog;
	 * report opens JuBaoActivity.
	 */
	public void openMoreDialog(final String userId) {
		BottomDialog.Builder builder = new BottomDialog.Builder(this);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		String stopOrNostop = getResources().getString(R.string.stop);
		builder.setPositiveButton(stopOrNostop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				zuZhiDialog(userId);

			}
		});
		builder.setPositiveButtonTwo(R.string.report, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				juBao(userId);
			}
		});

		builder.create().show();
	}

	/**
	 * 弹出阻止对话框
	 * 
	 * @param userId
	 */
	public void zuZhiDialog(final String userId) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.stop_note);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				zuZhi(1, userId);
			}
		});
		builder.create().show();
	}

	/**
	 * POSTs on a worker thread. Status 1 posts 11 and any other status posts 12. Any exception
	 * while parsing is swallowed, so then neither toast appears.
	 */
	public void zuZhi(int type, final String userId) {
		final String path = Contants.SERVER + "user/stop";
		final String requestData = "device=1" + "&type=" + type + "&stopId=" + userId;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						mhandler.sendEmptyMessage(11);
						break;
					default:
						mhandler.sendEmptyMessage(12);
						break;
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}

	public void juBao(String userId) {
		Intent intent = new Intent(this, JuBaoActivity.class);
		intent.putExtra("id", userId);
		startActivity(intent);
	}

	/**
	 * 弹出翻译收费说明的对话框
	 */
	public void sDialog() {
		// The message joins the two prices with the translationmsg strings between them.
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		String price_google = "" + Contants.price_google;
		String price_human = "" + Contants.price_human;
		String translationmsg = getResources().getString(R.string.translationmsg);
		String translationmsg1 = getResources().getString(R.string.translationmsg1);
		String translationmsg2 = getResources().getString(R.string.translationmsg2);
		String message = translationmsg + price_google + translationmsg1 + price_human + translationmsg2;
		builder.setMessage(message);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 弹出充值金币的对话框
	 */
	private void showPayGold() {
		// Cancel clears sendLanguage, so later sends go out untranslated. OK closes the language
		// popup and opens GoldActivity with TYPE 1.
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Contants.sendLanguage = null;
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(activity, GoldActivity.class);
				intent.putExtra("TYPE", 1);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * Shown whenever the VIP gate fails. The positive button opens UpdateVipActivity.
	 */
	private void showPayUpdate() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.updatetovip);
		builder.setMessage(R.string.tovipforchat);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.updatetovip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intentT = new Intent(ChatActivity.this, UpdateVipActivity.class);
				startActivity(intentT);
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// Back closes the panels first, and only leaves the screen when vp is already hidden.
		if (vp.getVisibility() != View.VISIBLE) {
			super.onBackPressed();
		} else {
			viewPager.setVisibility(View.GONE);
			functionPager.setVisibility(View.GONE);
			vp.setVisibility(View.GONE);
			btnFace.setBackgroundResource(R.drawable.face);
			btnFunction.setBackgroundResource(R.drawable.function);
		}
	}

	/**
	 * 初始化功能面板
	 */
	private void initFunction() {
		// The function panel has a single page, inflated from R.layout.function.
		LayoutInflater inflater = getLayoutInflater();
		functionViews = new ArrayList<View>();
		functionViews.add(inflater.inflate(R.layout.function, null));
		functionAdapter = new FunctionAdapter(this, functionViews);
		functionPager.setAdapter(functionAdapter);
	}

	/**
	 * 创建收藏表情的按钮
	 */

	@SuppressLint("NewApi")
	public void createButton() {
		// Makes one button per favourite set in Contants.dirFiles, up to noteFaceCount. Callers
		// first check that dirFiles.size() equals noteFaceCount, so get(i) stays in range. The
		// icon is read from "<set dir>/icon"; the decoded bitmap may be null and then the button
		// has no image. Each bitmap also goes into Contants.faceButtons, which the click handler
		// checks.
		buttons = new ImageView[Contants.noteFaceCount];
		// Buttons are 50dp by 40dp with 7dp padding.
		int with = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int pSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		Contants.faceButtons = new ArrayList<Bitmap>();
		for (int i = 0; i < Contants.noteFaceCount; i++) {
			final File file = Contants.dirFiles.get(i);
			String faceButtonPath = file.getAbsolutePath() + File.separator + "icon";
			final Bitmap faceButton0 = BitmapFactory.decodeFile(faceButtonPath);

			Contants.faceButtons.add(faceButton0);
			buttons[i] = new ImageView(activity);
			buttons[i].setId(i);
			buttons[i].setScaleType(ScaleType.FIT_CENTER);
			buttons[i].setPadding(pSize, pSize, pSize, pSize);
			buttons[i].setLayoutParams(new LinearLayout.LayoutParams(with, height));
			// When the buttons are rebuilt, for example after a purchase, the set that is already
			// loaded keeps a white background.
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
					// Clears every highlight; favourite buttons are only reset when their icon
					// bitmap is not null.
					faceButton1.setBackgroundColor(Color.parseColor("#00000000"));
					faceButton2.setBackgroundColor(Color.parseColor("#00000000"));
					for (int i = 0; i < Contants.noteFaceCount; i++) {
						if (Contants.faceButtons.get(i) != null) {
							buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
						}
					}
					buttons[note].setBackgroundColor(Color.parseColor("#dadada"));
					// tag 3 makes onItemClick read sticker paths from filePathPage.
					tag = 3;

					// The pager is only rebuilt for a different set, or when nothing is loaded
					// yet. The work runs off the main thread because CheckDirExistChat may
					// download files. noteClick is updated on that thread after the files are
					// ready, and the spinner is hidden by REFRESH_EXPRESSION.
					if (noteClick != note || filePathPage == null) {
						imgPoint.removeAllViews();
						viewPager.removeAllViews();
						chatprogress.setVisibility(View.VISIBLE);
						new Thread() {
							public void run() {
								CheckDirExistChat(file);
								noteClick = note;
							};
						}.start();
					}

				}
			});
		}

	}

	/**
	 * 共三个表情按钮的监听，分别是系统表情、熊猫表情、收藏表情
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {

		// The mall button leaves all highlights alone. The buttons array only exists when
		// createButton ran, which needs the same count equality checked here.
		if (v.getId() != R.id.facemall) {
			if (Contants.noteFaceCount == Contants.dirFiles.size()) {
				for (int i = 0; i < Contants.noteFaceCount; i++) {
					buttons[i].setBackgroundColor(Color.parseColor("#00000000"));
				}

			}
			faceButton1.setBackgroundColor(Color.parseColor("#00000000"));
			faceButton2.setBackgroundColor(Color.parseColor("#00000000"));

		}
		switch (v.getId()) {
		// 去商城购买
		case R.id.facemall:
			Intent intent = new Intent(contexts, FaceMallActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.facebutton1:
			// The system faces are rebuilt only when another set was loaded, or when no emoji list
			// exists.
			if (noteClick != -10 || emojis == null) {
				imgPoint.removeAllViews();
				faceButton1.setBackgroundColor(Color.parseColor("#dadada"));
				tag = 1;
				FaceConversionUtil.getInstace().getFileText(getApplication(), tag);
				emojis = FaceConversionUtil.getInstace().emojiLists;
				initViewPager();
				initData();
				initPoint();
				noteClick = -10;
			}
			break;
		case R.id.facebutton2:
			if (noteClick != -20 || emojis == null) {
				imgPoint.removeAllViews();
				faceButton2.setBackgroundColor(Color.parseColor("#dadada"));
				tag = 2;
				FaceConversionUtil.getInstace().getFileText(getApplication(), tag);
				emojis = FaceConversionUtil.getInstace().emojiLists;
				initViewPager();
				initData();
				initPoint();
				noteClick = -20;
				// After the pager is built from the panda lists, getFileText is called with 1
				// again.
				FaceConversionUtil.getInstace().getFileText(getApplication(), 1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread started in createButton. capacity comes from the FaceMall whose
	 * name matches the folder; the last match wins, and it stays 0 with no match. If the folder
	 * under Contants.filePaht is missing, or holds fewer files than capacity, items 0 to capacity
	 * are requested, the last with flag 0 and the rest with flag 1. Example: capacity 3 gives
	 * calls for 0, 1 and 2 with flag 1, then 3 with flag 0.
	 */
	public void CheckDirExistChat(File file) {
		String name = file.getName();
		int capacity = 0;
		for (int i = 0; i < Contants.faceMalls.size(); i++) {
			FaceMall face = Contants.faceMalls.get(i);
			if (face.getName().equals(name)) {
				capacity = face.getCapacity();
			}
		}

		File file1 = new File(Contants.filePaht + name + "/");
		if (!file1.exists()) {
			file1.mkdirs();
			for (int j = 0; j <= capacity; j++) {
				if (j != capacity) {
					HttpUtil.visitHttpImageByGet(name, j, 1);
				} else {
					HttpUtil.visitHttpImageByGet(name, j, 0);
				}
			}
		} else if (file1.listFiles().length < capacity) {
			for (int j = 0; j <= capacity; j++) {
				if (j != capacity) {
					HttpUtil.visitHttpImageByGet(name, j, 1);
				} else {
					HttpUtil.visitHttpImageByGet(name, j, 0);
				}
			}
		}
		// Pages are built from the set folder that was passed in, not from file1.
		// REFRESH_EXPRESSION then rebuilds the pager on the main thread.
		testFiles(file);
		mhandler.sendEmptyMessage(REFRESH_EXPRESSION);
	}

	/**
	 * Collects every file except "icon" and splits the list into pages of ONE_PAGE_SIZE. Ten files
	 * or fewer make a single page. Example with 25 files: 25/10 is 2 in integer division, plus 0.1
	 * gives a ceiling of 3 pages, and endCount is 5. Pages 0 and 1 take ten paths each, and the
	 * last page takes indices 20 to 24.
	 */
	public void testFiles(File file) {
		fileList = new ArrayList<String>();
		fileNames = new ArrayList<String>();
		filePathPage = new ArrayList<List<String>>();
		// listFiles gives no guaranteed order, so a file's page and position follow the order the
		// file system returns.
		File[] files = file.listFiles();
		for (File f : files) {
			if (!f.getName().equals("icon")) {
				fileList.add(f.getAbsolutePath());
				fileNames.add(f.getName());
			}

		}
		if (fileList.size() <= ONE_PAGE_SIZE) {
			filePathPage.add(fileList);
		} else {

			int pageCount = (int) Math.ceil(fileList.size() / ONE_PAGE_SIZE + 0.1); // 页数
			int endCount = fileList.size() % ONE_PAGE_SIZE;
			for (int i = 0; i < pageCount; i++) {
				List<String> filePath = new ArrayList<String>();
				int k = 0;
				for (int j = i * ONE_PAGE_SIZE; j < (i + 1) * ONE_PAGE_SIZE; j++) {
					if (i < pageCount - 1) {
						filePath.add(fileList.get(j));
					} else {
						if (k < endCount) {
							filePath.add(fileList.get(j));
						}
					}
					k++;
				}
				filePathPage.add(filePath);

			}

		}

	}

	/**
	 * 初始化表情
	 */
	public void initFace() {
		faceButton1 = (ImageView) findViewById(R.id.facebutton1);
		faceButton2 = (ImageView) findViewById(R.id.facebutton2);
		faceMall = (ImageView) findViewById(R.id.facemall);

		faceButton1.setBackgroundColor(Color.parseColor("#dadada"));
		faceButton1.setOnClickListener(this);
		faceButton2.setOnClickListener(this);
		faceMall.setOnClickListener(this);

		if (Contants.noteFaceCount > 0 && Contants.dirFiles.size() == Contants.noteFaceCount) {
			createButton();
		}
	}

	/**
	 * init viewpager
	 */
	@SuppressLint("NewApi")
	private void initViewPager() {
		// A blank page is added at each end; the listener in initData snaps back off them. Tag 1
		// uses small faces in 7 columns, the other tags large faces in 5. faceAdapters only holds
		// real pages, so index i belongs to pager page i+1.
		pageViews = new ArrayList<View>();
		View nullView1 = new View(this);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<Object>();

		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			if (tag == 1) {
				SmallFaceAdapter adapter = new SmallFaceAdapter(this, emojis.get(i));
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setNumColumns(7);
				view.setVerticalSpacing(20);
			} else {
				BigFaceAdapter1 adapter = new BigFaceAdapter1(this, emojis.get(i));
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setNumColumns(5);
				view.setVerticalSpacing(10);
			}

			// Every grid shares this activity's onItemClick, which tells the sets apart by tag.
			view.setOnItemClickListener(this);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		View nullView2 = new View(this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	@SuppressLint("NewApi")
	private void initViewPager1() {
		// Same padded layout as initViewPager, but with one BigFaceAdapter grid per page of
		// favourite file paths from filePathPage.
		pageViews = new ArrayList<View>();

		// left optional layout.
		View nullView1 = new View(this);
		// set a transparent background.
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		faceAdapters = new ArrayList<Object>();
		for (int i = 0; i < filePathPage.size(); i++) {
			GridView view = new GridView(this);
			BigFaceAdapter adapter = new BigFaceAdapter(this, filePathPage.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(5);

			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(10);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));

			pageViews.add(view);
		}

		// right optional layout.
		View nullView2 = new View(this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * 设置表情页的适配器和翻页监听
	 */
	private void initData() {
		viewPager.setAdapter(new FacePagerAdapter(pageViews));

		// Starts on page 1, the first real page, which is why current is reset to 0.
		viewPager.setCurrentItem(1);
		current = 0;
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The blank leading page is removed from the index, so current lines up with
				// faceAdapters.
				current = arg0 - 1;
				drawPoint(arg0);
				// Swiping onto a blank end page snaps back: page 0 goes to 1, and the last page
				// goes to the one before it. Example with 3 real pages: the pager has 5 pages, so
				// selecting 4 moves to 3. pointViews has one dot per pager page, so its size
				// equals that page count.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						viewPager.setCurrentItem(1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						viewPager.setCurrentItem(arg0 - 1);
						pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
					}
				}
			}
		});
	}

	/**
	 * Dots are 8 by 8 px with 10 px margins. The dots for the blank end pages are hidden, and dot
	 * 1 starts selected.
	 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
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
	 * 标记当前页的指示点
	 * 
	 * @param selectItem
	 */
	public void drawPoint(int selectItem) {
		// Starts at 1 because dot 0 belongs to the hidden blank page.
		for (int i = 1; i < pointViews.size(); i++) {
			if (selectItem == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * GridView Item onClick
	 */
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// tag picks the source: the emoji adapter for system faces, a numeric code for panda
		// faces, and a file path for favourites. current picks the page.
		if (tag == 1) {
			ChatEmoji emoji = (ChatEmoji) ((SmallFaceAdapter) faceAdapters.get(current)).getItem(position);
			// For the delete icon, if the text ends with "]" and the cursor is at the end,
			// everything from the last "[" is removed. Example: "hi[smile]" with the cursor at 9
			// has substring(8) equal to "]" and "[" at 2, so 2 to 9 is deleted, leaving "hi".
			// Otherwise one character before the cursor goes; nothing happens at position 0.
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
			// An emoji with character text is appended as a span built by FaceConversionUtil.
			if (!TextUtils.isEmpty(emoji.getCharacter())) {
				SpannableString spannableString = FaceConversionUtil.getInstace().addFace(activity, emoji.getId(),
						emoji.getCharacter());
				msgInput.append(spannableString);
			}
		} else if (tag == 2) {
			// The code assumes ten faces per page. Example: page 1, position 3 gives "[DADA_13]",
			// sent as type 1, which getView maps to the drawable "dada13".
			String context = "[DADA_" + (current * 10 + position) + "]";
			onSendMessage(context, 1);
		}
		// 发送gif图片
		else {
			String isImage = filePathPage.get(current).get(position);
			String context = isImage.split("/" + Contants.userID + "/")[1].split("/")[1].split("[.]")[0];
			onSendMessage("[" + context + "]", 1);

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for this activity empties the shared bitmap cache.
		BitmapCache.getInstance().clearCache();
	}

	/**
	 * 控件初始化
	 */
	public void setMainLayout() {
		// The title shows the friend's name, and tapping it opens that user's profile.
		titleMiddle = (TextView) this.findViewById(R.id.tv_im_back_title);

		if (Contants.friendName != null) {
			titleMiddle.setText(Contants.friendName);
		}

		titleMiddle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, UserPageActivity.class);
				intent.putExtra("userId", Contants.friendId);
				startActivity(intent);

			}
		});
		chatListview = (ListView) findViewById(R.id.chat_list_view);
		// This list header does the same as a pull on mPullRefresh: it asks the server for history
		// from the last stored time.
		TextView tx = new TextView(this);
		tx.setText(getResources().getString(R.string.Drop_more_msg));
		tx.setTextSize(12f);
		tx.setPadding(0, 12, 0, 0);
		tx.setTextColor(getResources().getColor(R.color.loadMsg));
		tx.setGravity(Gravity.CENTER);
		tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER
						|| Contants.userRole == Contants.FEMALEFREE) {
					// The time returned by selectLastTime is sent as the time parameter. The reply
					// ends in REFRESH_MSG_SUCCESS, which also completes the pull.
					selectLastTime = dao.selectLastTime(Contants.friendId);
					sendHisdoryMessage(Contants.friendId, selectLastTime);
				} else {
					showPayUpdate();
				}
			}
		});
		chatListview.addHeaderView(tx);

		// MyAdapter copies entries into its own list, so this field is not the list it shows.
		list = new ArrayList<Msg>();

		mAdapter = new MyAdapter(this, list, page);
		chatListview.setAdapter(mAdapter);

		mPullRefresh = (HeadPullToRefreshView) findViewById(R.id.refresh_foot);
		mPullRefresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(HeadPullToRefreshView view) {
				if (Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER
						|| Contants.userRole == Contants.FEMALEFREE) {
					selectLastTime = dao.selectLastTime(Contants.friendId);
					sendHisdoryMessage(Contants.friendId, selectLastTime);
				} else {
					showPayUpdate();
					// Users who fail the gate get the refresh completed here, so the header does
					// not stay in its loading state.
					mPullRefresh.onHeaderRefreshComplete();
				}
			}
		});

		chatListview.setOnTouchListener(new ListView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch down, auto-scroll is switched off so new rows do not move the list the
				// user is reading, and the panels and keyboard are hidden. On touch up,
				// auto-scroll returns. Returning false keeps normal list scrolling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					viewPager.setVisibility(View.GONE);
					functionPager.setVisibility(View.GONE);
					vp.setVisibility(View.GONE);
					btnFace.setBackgroundResource(R.drawable.face);
					btnFunction.setBackgroundResource(R.drawable.function);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
					break;
				case MotionEvent.ACTION_UP:
					chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					break;
				}
				return false;
			}
		});
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER
						|| Contants.userRole == Contants.FEMALEFREE) {
					// tsNote goes back to 1 on every tap, so resend icons show again unless this
					// send fails the gold check.
					tsNote = 1;
					String str = msgInput.getText().toString().trim();
					// Checks in order: empty text, more than 300 characters, then the translation
					// cost. Only the last two send anything.
					if (TextUtils.isEmpty(str)) {
						toast(R.string.infotext);
					} else if (str.length() > 300) {
						toast(R.string.newserror2);
					} else if (Contants.userAmount < str.length() && Contants.sendLanguage != null) {
						if (Contants.userGold > str.length() * Contants.price_google
								|| Contants.userRole == Contants.PROMOTER || Contants.userRole == Contants.FEMALEFREE
								|| Contants.userLevel == 2) {
							msgInput.setText("");
							onSendMessage(str, 0);
						} else {
							tsNote = 0;
							showPayGold();
						}
					} else {
						// With no translation, or when the free amount covers it, the input is
						// cleared and the text is sent as type 0.
						msgInput.setText("");
						onSendMessage(str, 0);
					}
				} else {
					showPayUpdate();
				}
			}
		});

		findViewById(R.id.bt_im_back_mean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.bt_im_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openMoreDialog(Contants.friendId);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// noteChat is 1 while the screen is in front; onStop sets it back to 0.
		Contants.noteChat = 1;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no user, the app goes to SplashActivity and finishes. broadcastReceiver is nulled
		// so that onStop skips unregistering a receiver that was never registered.
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			broadcastReceiver = null;
			finish();
		} else {
			// Focus goes back to the face panel when it was left open.
			if (vp.getVisibility() == View.VISIBLE) {
				vp.setFocusable(true);
				vp.setFocusableInTouchMode(true);
				vp.requestFocus();
				vp.requestFocusFromTouch();
			}
			// Each of these actions is handled in MyBroadcastReceiver. The history is re-read on
			// every start.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			intentFilter.addAction("action.change.userMessage");
			intentFilter.addAction("action.change.chat");
			intentFilter.addAction("action.send.hisdorymsg");
			intentFilter.addAction("action.change.userTransPage");
			registerReceiver(broadcastReceiver, intentFilter);
			getHisdoryMessage();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks this friend's messages as no longer new when the screen leaves the front.
		dao = new UserDao(Contants.context);
		dao.updateIsNew(Contants.friendId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		Contants.noteChat = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 通知服务器当前的聊天对象
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("address", Contants.friendId);
		jsonObject.addProperty("opt", 0);
		wsc.sendTextMessage(jsonObject.toString());
	}

	/**
	 * 点击历史消息向服务器发送历史消息的通信方法
	 * 
	 * @param fid
	 * @param time
	 */
	public void sendHisdoryMessage(String fid, String time) {
		// POSTs on a worker thread and stores every returned message whose id is not stored yet,
		// with isNew "0". A numeric time is kept as is, and any other time is converted with
		// TimeUtil.getSZTime. msgType becomes the string form used by getView. Storing ends with
		// REFRESH_MSG_SUCCESS; on a JSONException only the stack trace is printed.
		String address = Contants.SERVER + "chat/history?";
		String data = "device=1&fid=" + fid + "&time=" + time;

		new Thread() {
			@Override
			public void run() {
				String responseData = HttpUtil.visitHttpByPost(address, data);
				try {
					JSONObject response = new JSONObject(responseData);
					UserDao dao = new UserDao(Contants.context);
					// This local list hides the static msgInfoList field.
					List<MessageInfo> msgInfoList = new ArrayList<MessageInfo>();
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String msgId = jsonObject.getString("id");
						String fid = jsonObject.getString("address");
						String SendId = jsonObject.getString("from");
						String content = "";
						if (jsonObject.has("txt")) {
							content = jsonObject.getString("txt");
						}
						String trans = "";
						if (jsonObject.has("trans")) {
							trans = jsonObject.getString("trans");
						}
						String time = "";
						if (StringUtil.isNumeric(jsonObject.getString("time"))) {
							time = jsonObject.getString("time");
						} else {
							time = TimeUtil.getSZTime(jsonObject.getString("time"));
						}
						String isImage = "" + jsonObject.getInt("msgType");
						String url = null;
						if (jsonObject.has("url")) {
							url = jsonObject.getString("url");
						}
						if (!dao.selectMsgId(msgId)) {
							msgInfoList.add(
									new MessageInfo(SendId, msgId, fid, SendId, content, "" + trans, "0", time, isImage, url));
						}
					}
					dao.addMessages(msgInfoList);
					mhandler.sendEmptyMessage(REFRESH_MSG_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 获取一个聊天用户的历史消息
	 */
	public void getHisdoryMessage() {
		// Rebuilds mlist from the database. Messages still flagged new are marked "0" in memory,
		// and Contants.msgSum goes down by one for each, never below 0. New type "2" messages have
		// their bracketed names collected without the brackets.
		List<MessageInfo> msgList = dao.selectMessage(Contants.friendId);
		List<String> gifList = new ArrayList<>();
		for (MessageInfo m : msgList) {
			System.out.println("获取消息来了来了");
			if ("1".equals(m.getIsNew())) {
				if ("2".equals(m.getIsImage())) {
					String cutMsg = m.getContent().substring(1, m.getContent().length() - 1);
					gifList.add(cutMsg);
				}
				m.setIsNew("0");
				if (Contants.msgSum > 0) {
					Contants.msgSum--;
				}
			}
			dao.updateIsNew(Contants.friendId);
		}
		// Only the newest collected surprise is played, and only when GifShowActivity is not
		// already showing.
		if (gifList.size() > 0) {
			if (!Contants.GIFACTIVITY_IS_SHOW) {
				Intent intent = new Intent(activity, GifShowActivity.class);
				intent.putExtra("gifName", gifList.get(gifList.size() - 1));
				startActivity(intent);
			}
		}
		if (mlist.size() > 0) {
			mlist.clear();
		}

		// form is 0 when the sender is the current user and 1 otherwise; getView uses it to pick
		// the right or the left side.
		for (int i = 0; i < msgList.size(); i++) {
			String id = msgList.get(i).getSendId();
			mlist.add(new Msg(msgList.get(i).getMsgId(), msgList.get(i).getTime(), (id.equals(Contants.userID) ? 0 : 1),
					msgList.get(i).getContent(), msgList.get(i).getTrans(), msgList.get(i).getIsImage(),
					msgList.get(i).getUrl()));
		}

		mAdapter.updateUI(mlist, page);

	}

	/**
	 * True only for a non-empty name that is not "." or "..", holds no slash or backslash, and
	 * equals its own File.getName(). Example: "pack_3" passes, "../x_1" fails.
	 */
	private boolean isSingleFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
	}

	/**
	 * 自定义消息记录适配器
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * The adapter holds its own copy of the visible tail; size caches its length for getCount.
		 */
		private List<Msg> list = new ArrayList<Msg>();
		private LayoutInflater inflater;
		private Context context;
		private int size;

		public MyAdapter(Context context, List<Msg> list2, int page) {
			List<Msg> newList = new ArrayList<Msg>(list2);
			// 页面的布局转换器
			inflater = LayoutInflater.from(context);
			// Shows the last page*10 entries. Example: 35 entries at page 2 gives subList(15, 35),
			// 20 rows; 8 entries are all shown.
			if (list2.size() > page * 10) {
				list.addAll(newList.subList(newList.size() - page * 10, newList.size()));
			} else {
				list.addAll(newList);
			}
			size = list.size();
			this.context = context;
		}

		public void updateUI(List<Msg> list1, int page) {
			List<Msg> newList = new ArrayList<Msg>(list1);
			// 界面刷新处理
			if (list1.size() > page * 10) {
				list.clear();
				list.addAll(newList.subList(newList.size() - page * 10, newList.size()));
			} else {
				list.clear();
				list.addAll(newList);
			}
			size = list.size();
			notifyDataSetChanged();
		}

		public void updateUI1(List<Msg> list1, int page) {
			List<Msg> newList = new ArrayList<Msg>(list1);
			// 界面刷新处理
			list.clear();
			list.addAll(newList.subList(newList.size() - page * 10, newList.size()));
			size = list.size();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer; getView reads rows straight from list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_item_right, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder1 = holder;
			// A handler is made for each bound row on the main thread. The download thread below
			// posts what 1 with the file path, so the GIF is set on the main thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// 下载完成后显示收到的表情
					case 1:
						String filePaht = (String) msg.obj;
						holder1.receiveImage.setMoviePaht(filePaht);
						break;
					}
				}
			};
			String strTime = list.get(position).getTime();
			final String strId = list.get(position).getMsgID();
			final String msgContext = list.get(position).getContext();

			String isImageString = list.get(position).getIsImage();
			final String url = list.get(position).getUrl();
			final String receiveTrans = list.get(position).getTrans();
			// Stored times must be digit strings, because parseLong reads them; locally failed
			// sends use System.currentTimeMillis.
			Long t = Long.parseLong(strTime);
			// 将传来的long格式时间转化为string并判断是否大于2时间段
			if (position == 0) {
				holder.tv_time.setText(TimeUtil.getStringToDate(t));
				holder.tv_time.setVisibility(View.VISIBLE);
			} else {
				Long t1 = Long.parseLong(list.get(position - 1).getTime());
				long count = TimeUtil.getDateCount(t, t1);
				if (count >= 2) {
					holder.tv_time.setText(TimeUtil.getStringToDate(t));
					holder.tv_time.setVisibility(View.VISIBLE);
				} else {
					holder.tv_time.setVisibility(View.GONE);
				}
			}
			if (list.get(position).getForm() == 0) {
				// 自己发送的消息
				holder.chatItemLeft.setVisibility(View.GONE);
				holder.chatItemRight.setVisibility(View.VISIBLE);
				// An empty trans string hides the translation line under the user's own message.
				if (!"".equals(receiveTrans)) {
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
							receiveTrans);
					holder.rightTransContext.setText(spannableString);
					holder.rightTransContext.setVisibility(View.VISIBLE);
				} else {
					holder.rightTransContext.setVisibility(View.GONE);
				}

				// 如果显示图片
				if (isImageString != null && !"".equals(isImageString)) {
					// Type "1" is a sticker stored as "[name]". "DADA_n" plays the drawable
					// "dadan"; any other name plays a local favourite file. Example: "[pack_3]"
					// plays Contants.filePaht + "pack/pack_3".
					if ("1".equals(isImageString.trim())) {
						holder.imSend.setVisibility(View.GONE);
						holder.sendImage.setVisibility(View.VISIBLE);
						String cutMsg = msgContext.substring(1, msgContext.length() - 1);
						String splitMsg[] = cutMsg.split("_");
						if ("DADA".equals(splitMsg[0])) {
							holder.sendImage
									.setLayoutParams(new LinearLayout.LayoutParams(smailGifSize + paddingGifSize, smailGifSize));
							String bigFaceName = "dada" + splitMsg[1].trim();
							int resId = context.getResources().getIdentifier(bigFaceName, "drawable",
									context.getPackageName());
							holder.sendImage.setMovieResource(resId);
						} else {
							holder.sendImage.setLayoutParams(new LinearLayout.LayoutParams(gifSize, gifSize));
							String filePaht = Contants.filePaht + splitMsg[0] + "/" + cutMsg;
							holder.sendImage.setMoviePaht(filePaht);
						}

					} else if ("0".equals(isImageString.trim())) {
						holder.sendImage.setVisibility(View.GONE);
						holder.imSend.setVisibility(View.VISIBLE);
						if (msgContext != null && !"".equals(msgContext)) {
							holder.imTextSend.setVisibility(View.VISIBLE);
							SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
									msgContext);
							holder.rightMsg.setText(spannableString);
						} else {
							holder.imTextSend.setVisibility(View.GONE);
						}
						if (url != null && !"".equals(url)) {
							holder.imImageSend.setVisibility(View.VISIBLE);
							Contants.imageLoader.defaultImage(R.drawable.error).loadImage(
									(url == null || url.trim().equals("") ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.error) : url),
									holder.imImageSend, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
							holder.imImageSend.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent mIntent = new Intent(activity, ViewImageActivity.class);
									List<String> images = new ArrayList<>();
									images.add(url);
									mIntent.putStringArrayListExtra("images", (ArrayList<String>) images);
									mIntent.putExtra("page", 0);
									mIntent.putExtra("note", 3);
									startActivity(mIntent);
								}
							});
						} else {
							holder.imImageSend.setVisibility(View.GONE);
						}

					} else if ("2".equals(isImageString.trim())) {
						holder.sendImage.setVisibility(View.GONE);
						holder.imImageSend.setVisibility(View.VISIBLE);
						holder.imSend.setVisibility(View.VISIBLE);
						final String cutMsg = msgContext.substring(1, msgContext.length() - 1);
						System.out.println("发送方adapter中的消息的大表情的地址：" + cutMsg);
						String s = Contants.SERVER_SPECIAL + cutMsg + ".png";
						final String url1 = s;
						ViewGroup.LayoutParams layoutParams = holder.imImageSend.getLayoutParams();
						layoutParams.width = 150;
						layoutParams.height = 150;
						holder.imImageSend.setLayoutParams(layoutParams);
						Contants.imageLoader.defaultImage(R.drawable.error).loadImage(
								(url1 == null || url1.trim().equals("") ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.error) : url1),
								holder.imImageSend, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
						holder.rightMsg.setVisibility(View.VISIBLE);
						holder.imTextSend.setVisibility(View.VISIBLE);
						holder.rightMsg.setText("A surprise for you");

						holder.imImageSend.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Intent it = new Intent(activity, GifShowActivity.class);

								it.putExtra("gifName", cutMsg);
								startActivity(it);

							}
						});

					}
				}

				// The local failure path in onSendMessage stores msgId and time as the same
				// currentTime, so equal values mark a failed send. The resend icon only shows
				// while tsNote is not 0.
				if (strTime.equals(strId) && tsNote != 0) {
					holder.tv_again.setVisibility(View.VISIBLE);
					final String filemsg = list.get(position).getContext().toString().trim();
					final String isImage = list.get(position).getIsImage();
					// Resends keep the original message type, and an empty type counts as 0.
					final int type = (isImage != null && !"".equals(isImage)) ? Integer.parseInt(isImage) : 0;
					holder.tv_again.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 修改数据库
							dao.delMessages(list.get(position).getMsgID());
							for (Msg msg : mlist) {
								if (msg.getMsgID().equals(list.get(position).getMsgID())) {
									mlist.remove(msg);
									break;
								}
							}
							if (filemsg != null && filemsg.length() > 0) {
								onSendMessage(filemsg, type);
							}
						}
					});
				} else {
					holder.tv_again.setVisibility(View.INVISIBLE);
				}
				// The user's own icon URL is loaded with the gender default as fallback; with no
				// URL the default is set directly.
				if (!StringUtil.isNull(Contants.userIcon)) {
					Contants.imageLoader.defaultImage(selfResId).loadImage(
							(Contants.userIcon == null || Contants.userIcon.trim().equals("") ? ImageLoaderUtil
									.getLocalImageUri(context, selfResId) : Contants.userIcon),
							holder.selfIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);
				} else {
					holder.selfIcon.setImageResource(selfResId);
				}
				holder.selfIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, UserPageActivity.class);
						intent.putExtra("userId", Contants.userID);
						startActivity(intent);
					}
				});
			} else { // 显示对方发送过来的消息的样式
				holder.chatItemLeft.setVisibility(View.VISIBLE);
				holder.chatItemRight.setVisibility(View.GONE);

				// 对方发送的图片和表情
				if (isImageString != null && !"".equals(isImageString)) {

					if ("1".equals(isImageString)) {
						holder.imReceive.setVisibility(View.GONE);
						holder.receiveImage.setVisibility(View.VISIBLE);
						String cutMsg = msgContext.substring(1, msgContext.length() - 1);
						String splitMsg[] = cutMsg.split("_");
						// Only names with an integer after "_" are played, others keep the error
						// image below.
						boolean numbered = splitMsg.length > 1 && splitMsg[1].matches("\\d{1,9}");
						if ("DADA".equals(splitMsg[0]) && numbered) {
							holder.receiveImage
									.setLayoutParams(new LinearLayout.LayoutParams(smailGifSize + paddingGifSize, smailGifSize));
							String bigFaceName = "dada" + splitMsg[1].trim();
							int resId = context.getResources().getIdentifier(bigFaceName, "drawable",
									context.getPackageName());
							holder.receiveImage.setMovieResource(resId);
						} else {
							// The error image is set first, and replaced only if a sticker file is
							// found or downloaded.
							holder.receiveImage.setLayoutParams(new LinearLayout.LayoutParams(gifSize, gifSize));
							holder.receiveImage.setMovieResource(R.drawable.error);

							String filePaht = Contants.filePaht + splitMsg[0] + "/" + cutMsg;
							String imgName = cutMsg.split("_")[0];
							// The regex allows at most nine digits, so parseInt stays at or below
							// 999,999,999 and never overflows an int; -1 marks an unnumbered name,
							// which never reaches the download.
							int capacity = numbered ? Integer.parseInt(cutMsg.split("_")[1]) : -1;
							// Only numbered plain single names are turned into paths, so a received
							// name holding a separator, "." or ".." cannot point outside the sticker
							// folders. Other names keep the error image set above.
							if (numbered && isSingleFileName(cutMsg) && isSingleFileName(imgName)) {
								File file = new File(filePaht);
								File file1 = new File(Contants.fileReceivePath + imgName + "/" + imgName + "_" + capacity);
								// Lookup order: the user's own favourite folder, then the receive
								// folder, and otherwise a download with flag 2 on a worker thread,
								// which then posts the path to the row handler.
								if (!file.exists()) {
									if (!file1.exists()) {
										new Thread() {
											public void run() {
												HttpUtil.visitHttpImageByGet(imgName, capacity, 2);

												android.os.Message msg = new android.os.Message();
												msg.what = 1;
												msg.obj = Contants.fileReceivePath + imgName + "/" + imgName + "_" + capacity;
												handler.sendMessage(msg);
											};
										}.start();
									} else {
										filePaht = Contants.fileReceivePath + imgName + "/" + imgName + "_" + capacity;
										holder.receiveImage.setMoviePaht(filePaht);
									}
								} else {
									holder.receiveImage.setMoviePaht(filePaht);
								}
							}
						}

					} else if ("0".equals(isImageString)) {
						holder.receiveImage.setVisibility(View.GONE);
						holder.imReceive.setVisibility(View.VISIBLE);

						// Same text and image handling as type "0" on the right side, with the
						// friend's layout views.
						if (msgContext != null && !"".equals(msgContext)) {
							holder.imTextReceive.setVisibility(View.VISIBLE);
							SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
									msgContext);
							holder.leftMsg.setText(spannableString);
						} else {
							holder.imTextReceive.setVisibility(View.GONE);
						}
						if (url != null && !"".equals(url)) {
							holder.imImageReceive.setVisibility(View.VISIBLE);
							Contants.imageLoader.defaultImage(R.drawable.error).loadImage(
									(url == null || url.trim().equals("") ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.error) : url),
									holder.imImageReceive, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
							holder.imImageReceive.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent mIntent = new Intent(activity, ViewImageActivity.class);
									List<String> images = new ArrayList<>();
									images.add(url);
									mIntent.putStringArrayListExtra("images", (ArrayList<String>) images);
									mIntent.putExtra("page", 0);
									mIntent.putExtra("note", 3);
									startActivity(mIntent);
								}
							});
						} else {
							holder.imImageReceive.setVisibility(View.GONE);
						}
					} else if ("2".equals(isImageString)) {
						holder.receiveImage.setVisibility(View.GONE);
						holder.imImageReceive.setVisibility(View.VISIBLE);
						// Same surprise display as on the right side; the translation views are
						// hidden because such rows cannot be translated.
						final String cutMsg1 = msgContext.substring(1, msgContext.length() - 1);
						System.out.println("消息的大表情的地址：" + cutMsg1);
						String s = Contants.SERVER_SPECIAL + cutMsg1 + ".png";
						final String url1 = s;
						ViewGroup.LayoutParams layoutParams = holder.imImageReceive.getLayoutParams();
						layoutParams.width = 150;
						layoutParams.height = 150;
						holder.imImageReceive.setLayoutParams(layoutParams);
						Contants.imageLoader.defaultImage(R.drawable.error).loadImage(
								(url1 == null || url1.trim().equals("") ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.error)
										: url1),
								holder.imImageReceive, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
						holder.imReTrans.setVisibility(View.GONE);
						holder.leftTransContext.setVisibility(View.GONE);
						holder.imReceive.setVisibility(View.VISIBLE);
						holder.imTextReceive.setVisibility(View.VISIBLE);
						holder.leftMsg.setVisibility(View.VISIBLE);
						holder.leftMsg.setText("A surprise for you");

						holder.imImageReceive.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Intent it = new Intent(activity, GifShowActivity.class);

								it.putExtra("gifName", cutMsg1);
								startActivity(it);

							}
						});

					}
				}

				// 不是大表情的消息才可以点击翻译
				if (!"2".equals(isImageString.trim())) {
					// Both branches make the text bubble open the popup with note 1. They store
					// the row's text, id and position for MyOnClick, transMsg and handler code
					// 2002.
					if (!"".equals(receiveTrans)) {
						SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
								receiveTrans);
						holder.imTextReceive.setClickable(true);
						holder.imTextReceive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popupWindow != null && popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									tsContext = list.get(position).getContext().toString().trim();
									tsmsgId = list.get(position).getMsgID().toString().trim();
									InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									View view = getWindow().peekDecorView();
									if (view != null) {
										imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
									}
									initPopuwindow(1);
									clickPosition = position;
								}
							}
						});
						holder.leftTransContext.setText(spannableString);
						holder.leftTransContext.setVisibility(View.VISIBLE);
					} else {
						// With no translation yet, the imReTrans view is shown in place of the
						// translation text.
						holder.imReTrans.setVisibility(View.VISIBLE);
						holder.leftTransContext.setVisibility(View.GONE);
						holder.imTextReceive.setClickable(true);
						holder.imTextReceive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popupWindow != null && popupWindow.isShowing()) {
									popupWindow.dismiss();
								} else {
									tsContext = list.get(position).getContext().toString().trim();
									tsmsgId = list.get(position).getMsgID().toString().trim();
									InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									View view = getWindow().peekDecorView();
									if (view != null) {
										imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
									}
									initPopuwindow(1);
									clickPosition = position;
								}
							}
						});
					}
				}

				// The friend's icon is loaded with the other gender default as fallback, and
				// tapping it opens the friend's profile.
				if (!StringUtil.isNull(Contants.friendIcon)) {
					Contants.imageLoader.defaultImage(otherResId).loadImage(
							(Contants.friendIcon == null || Contants.friendIcon.trim().equals("") ? ImageLoaderUtil
									.getLocalImageUri(context, otherResId) : Contants.friendIcon),
							holder.recevFriendIcon, ScaleType.FIT_XY, ScaleType.FIT_XY);
				} else {
					holder.recevFriendIcon.setImageResource(otherResId);
				}

				holder.recevFriendIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, UserPageActivity.class);
						intent.putExtra("userId", Contants.friendId);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		/**
		 * A single inflated layout holds both the left and right bubbles; getView switches between
		 * them with visibility.
		 */
		public class ViewHolder {
			// 公用的时间
			public TextView tv_time;
			// 右边自己发送的消息
			public RoundImageView selfIcon;
			public RelativeLayout chatItemRight;
			public LinearLayout imReTrans;
			public RelativeLayout imSend;
			public TextView rightMsg;
			public TextView rightTransContext;
			public ImageView tv_again;
			public GifView sendImage;
			public RelativeLayout imTextSend;
			public ImageView imImageSend;

			// 左边对方发送过来的消息
			public RoundImageView recevFriendIcon;
			public TextView leftMsg;
			public TextView leftTransContext;
			public RelativeLayout chatItemLeft;
			public RelativeLayout imReceive;
			public RelativeLayout imTextReceive;
			public ImageView imImageReceive;
			public ProgressBar bar;
			public GifView receiveImage;

			public ViewHolder(View view) {
				chatItemRight = (RelativeLayout) view.findViewById(R.id.chat_item_right);
				chatItemLeft = (RelativeLayout) view.findViewById(R.id.chat_item_left);

				tv_time = (TextView) view.findViewById(R.id.datetime);
				rightMsg = (TextView) view.findViewById(R.id.right_context);
				leftMsg = (TextView) view.findViewById(R.id.left_context);
				sendImage = (GifView) view.findViewById(R.id.send_imge);
				receiveImage = (GifView) view.findViewById(R.id.receive_imge);

				recevFriendIcon = (RoundImageView) view.findViewById(R.id.icon);
				selfIcon = (RoundImageView) view.findViewById(R.id.self_icon);
				tv_again = (ImageView) view.findViewById(R.id.tv_send_again);

				imReTrans = (LinearLayout) view.findViewById(R.id.imretrans);
				rightTransContext = (TextView) view.findViewById(R.id.right_transcontext);
				leftTransContext = (TextView) view.findViewById(R.id.left_transcontext);
				imReceive = (RelativeLayout) view.findViewById(R.id.im_context_receive);
				imSend = (RelativeLayout) view.findViewById(R.id.im_context_send);
				imTextSend = (RelativeLayout) view.findViewById(R.id.im_text_send);
				imImageSend = (ImageView) view.findViewById(R.id.im_image_send);
				imTextReceive = (RelativeLayout) view.findViewById(R.id.im_text_receive);
				imImageReceive = (ImageView) view.findViewById(R.id.im_image_receive);
			}
		}

	}

	private void AmountDialog() {
		// Setting the flag to 1 stops the action.change.userTransPage broadcast from opening this
		// dialog again. The dialog cannot be dismissed by the back key or an outside tap; OK opens
		// TypeActivity with TYPE 2.
		Contants.amountLessThanHundredNote = 1;
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.trans_page_note);
		builder.setIsCancle(false);
		builder.setOnKeyCancle(false);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(ChatActivity.this, TypeActivity.class);
				intent.putExtra("TYPE", 2);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * 点击发送消息按钮后的事件响应
	 * 
	 * @param content
	 * @param type
	 */
	public void onSendMessage(final String content, int type) {
		lists.clear();
		msgInfoList.clear();
		JsonObject jsonObject = new JsonObject();
		// Translation fields are only added when sendLanguage is non-empty, the message is not a
		// sticker (type 1), and it is not an image-only type 0 with empty text. With no source
		// language the request is automatic (transType 1); otherwise it is human (transType 2)
		// with the source language.
		if (Contants.sendLanguage != null && !Contants.sendLanguage.equals("") && type != 1
				&& (type != 0 || content.length() != 0)) {
			// 未指定原语言时用自动翻译，否则用人工翻译
			if (Contants.sourceLanguage == null || Contants.sourceLanguage.equals("")) {
				jsonObject.addProperty("tl", Contants.sendLanguage);
				jsonObject.addProperty("transType", 1);
			} else {
				jsonObject.addProperty("tl", Contants.sendLanguage);
				jsonObject.addProperty("transType", 2);
				jsonObject.addProperty("sl", Contants.sourceLanguage);
			}
		}
		jsonObject.addProperty("address", Contants.friendId);
		jsonObject.addProperty("txt", content);
		// opt 1 marks a chat message, next to opt 0 for the chat partner and opt 2 for
		// translation.
		jsonObject.addProperty("opt", 1);
		jsonObject.addProperty("msgType", type);

		// 发送图片时附带图片地址
		if (type == 0 && content.length() == 0) {
			jsonObject.addProperty("url", temporarySendImage);
		}

		new Thread() {
			public void run() {

				wsc.sendTextMessage(jsonObject.toString());
				Log.e("chatActivity", "run: " + jsonObject.toString() );

				// When Contants.isNormalOpen is false, the message is stored as a failure: id and
				// time both get currentTime, which makes getView show the resend icon. It is also
				// appended to mlist, the recent-contact row is updated, and SEND_MSG_FAIL is
				// posted. On the other path nothing is stored here; rows are re-read from the
				// database when LOOP_MSG_HANDLER arrives.
				if (!Contants.isNormalOpen) {
					String currentTime = "" + System.currentTimeMillis();
					android.os.Message message = new android.os.Message();
					message.what = SEND_MSG_FAIL;
					dao.addMessage(new MessageInfo(Contants.friendId, currentTime, Contants.friendId, Contants.userID,
							content, "", "0", currentTime, type + "", ""));

					mlist.add(new Msg(currentTime, currentTime, 0, content, "", type + "", ""));

					lists.add(new User("" + Contants.friendId, "" + Contants.friendName, null, "" + Contants.friendIcon, "1",
							"" + content, currentTime));
					dao.updateLeastUser(lists);
					mhandler.sendMessage(message);

				}
			}

		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request 0 is the face mall. After a purchase flag, the favourite buttons are rebuilt
			// when the set count matches.
			if (Contants.noteFaceBuy == 1) {
				Contants.noteFaceBuy = 0;
				faceBtnMap.removeAllViews();
				if (Contants.noteFaceCount > 0 && Contants.dirFiles.size() == Contants.noteFaceCount) {
					createButton();
				}
			}
			break;

		case GIFTACTIVITY_CODE:
			// The gift screen may return a gifName, which is played unless GifShowActivity is
			// already showing.
			if (data != null && !Contants.GIFACTIVITY_IS_SHOW) {
				Intent intent = new Intent(activity, GifShowActivity.class);
				intent.putExtra("gifName", data.getStringExtra("gifName"));
				startActivity(intent);
			}
			break;
		case 10:
			// A non-empty image path from PreviewActivity is sent at once as an image-only
			// message.
			if (data != null) {
				temporarySendImage = data.getExtras().getString("temporarySendImage");
				if (!"".equals(temporarySendImage)) {
					onSendMessage("", 0);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The checks are independent ifs, each handling one of the actions registered in
			// onStart.
			String action = intent.getAction();
			if (action.equals("action.send.msg")) {
				// A new chat message reloads and scrolls to the bottom through LOOP_MSG_HANDLER.
				mhandler.sendEmptyMessage(LOOP_MSG_HANDLER);
			}
			if (action.equals("action.change.chat")) {
				// The chat partner changed: the title is updated, the history reloaded, and the
				// window reset to one page.
				if (Contants.friendName != null) {
					titleMiddle.setText(Contants.friendName);
				}
				getHisdoryMessage();
				page = 1;
				chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			if (action.equals("action.send.hisdorymsg")) {
				mhandler.sendEmptyMessage(REFRESH_MSG_SUCCESS);
			}
			if (action.equals("action.change.userTransPage")) {
				// Only asks for the dialog while the free amount is under 100 and AmountDialog has
				// not set the flag yet.
				if (Contants.amountLessThanHundredNote == 0 && Contants.userAmount < 100) {
					mhandler.sendEmptyMessage(99);
				}
			}
		}
	}

}
