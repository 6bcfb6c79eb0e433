/*
 * Shows the signed-in user's own profile page: onCreate wires the views and calls loadInfo, which
 * fetches the profile on a background thread, fills mValues and imageUrl, then sends
 * LOAD_PHOTO_SUCCESS to the main-thread handler; that message redraws the about rows, rebuilds the
 * header with setSelfPage and, on the first load, calls getNote for the notes tab. One ListView
 * carries both tabs by swapping between aboutAdapter and noteAdapter, and markAdapter records
 * which is shown so that tab clicks and pull-to-refresh act on the right one. Background threads
 * and the handler share mValues, imageUrl, notes, page and markFlush, and several static Contants
 * fields are read and written along the way. A new avatar comes in from a pick dialog, a camera
 * and crop chain through onActivityResult, or an EventBus event; it is compressed by pic and
 * uploaded. Chat contacts in the sliding side menu are refreshed in onResume and by a broadcast
 * receiver that lives from onStart to onStop.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.adapter.SelfPageAboutAdapter;
import com.meltabex.bglast.adapter.SelfPageNoteAdapter;
import com.meltabex.bglast.adapter.ViewPhotoAdapter;
import com.meltabex.bglast.bean.CommentBean;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.Note;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.bean.PraisesBean;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.EventCenter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.RoundImageView;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.UploadHead;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.PullToRefreshView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelfPageActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ListView pageNote;
	private ImageView cursor;
	/**
	 * Set to 0 in InitImageView, so the initial matrix translation offset * newBmpW is also 0.
	 */
	private int offset;
	/**
	 * Half the screen width in pixels, computed in InitImageView; it is the distance the tab
	 * cursor slides between the two tabs, e.g. 540 on a 1080-pixel-wide screen.
	 */
	private int newBmpW;
	private int bmpW;
	private int bmpH;

	/**
	 * Floating copy of the tab bar; the list scroll listener shows it once the profile header has
	 * scrolled out of view.
	 */
	private LinearLayout pagexuanfu;

	/**
	 * Each of these has a twin ending in Xf in the floating bar, and onClick routes both IDs of a
	 * pair to the same case.
	 */
	private View pageFavorite, pageGift, pageMore, pageChat;
	private View pageFavoriteXf, pageGiftXf, pageMoreXf, pageChatXf;
	private TextView titleLeft, titleRight;
	private Context context;
	private ViewPager viewPhotoPager;
	private ImageView[] photoViews;

	private TextView photoItemNum;
	private TextView photoCount;
	private RoundImageView selfPageIcon;

	private SelfPageNoteAdapter noteAdapter;
	private SelfPageAboutAdapter aboutAdapter;

	private IMNewsAdapter imAdapter;

	/**
	 * One-based number of the next notes page to request; getNote sends page - 1 as the server
	 * index and advances it only after a page with notes is added.
	 */
	private int page = 1;
	/**
	 * 0 while aboutAdapter is on the list, 1 while noteAdapter is; tab clicks, header refresh and
	 * footer refresh branch on it.
	 */
	private int markAdapter = 0;

	private ViewUtil viewUtil;

	private Encounter user;

	private LinearLayout noNote;

	private TextView addNote;
	private List<Note> notes;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * 0 for the first load, so LOAD_PHOTO_SUCCESS goes on to fetch notes; a header refresh on the
	 * about tab sets it to 1 so that message only closes the refresh header.
	 */
	private int markFlush = 0;

	/**
	 * Raw profile response text from the last loadInfo or loadPhotoInfo, written on a background
	 * thread and handed to the album screen as an extra.
	 */
	private String JSONDATA = "";

	private List<Photo> photo;

	private ListView mListView;

	private MyBroadcastReceiver broadcastReceiver;

	private TextView msgCountText;

	/**
	 * Destination that the crop step writes the avatar to and that setPicToView uploads from.
	 */
	public String iconFilePathString;
	/**
	 * Camera output file used by the capture branch on SDK 19 and lower; request 2 crops it.
	 */
	public File filename;

	/**
	 * Set by message -2 when the first notes page came back empty, so switching to the notes tab
	 * shows the empty view; cleared when a page adds notes.
	 */
	private boolean noNoteNumber = false;

	/**
	 * Thirteen profile display strings filled by loadInfo and read by aboutAdapter, which is given
	 * this same array: 0 name and then about text (written second), 1 gender, 2 age, 3 language, 4
	 * weight, 5 height, 6 sexuality, 7 relationship, 8 country, 9 city, 10 education, 11 work, 12
	 * income. Being static, it is replaced by each onCreate.
	 */
	private static String[] mValues;

	/**
	 * Message codes sent to handler by the loaders.
	 */
	private final int LOAD_INFO_SUCCESS = 100;
	private final int LOAD_PHOTO_SUCCESS = 200;
	private final int FAVROITE_SUCCESS = 300;

	/**
	 * Recent chat contacts read from UserDao in updateIM and passed to imAdapter.
	 */
	private List<User> userList = new ArrayList<>();

    /**
     * Top offset of the first visible list row, saved before an adapter swap and restored after
     * it.
     */
    private int scrollY;

	private ImageView otherOnline, otherNotOnline, otherStealth;

	/**
	 * Photo URLs shown in the header pager; background loaders clear and refill it, and
	 * setSelfPage reads it on the main thread after they post.
	 */
	private List<String> imageUrl;

	/**
	 * Builds the end-of-list footer: a grey vertical layout holding one centred grey 14sp label
	 * with 15-pixel top and bottom margins. Message -1 adds it to the list when no more notes came
	 * back.
	 */
	private LinearLayout LinearLayoutSC() {
		LinearLayout linearLayoutSC = new LinearLayout(SelfPageActivity.this);
		linearLayoutSC.setBackgroundColor(Color.parseColor("#ededed"));
		linearLayoutSC.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutscLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutscLL.setMargins(0, 15, 0, 15);
		TextView loadHuxin = new TextView(SelfPageActivity.this);
		loadHuxin.setLayoutParams(linearLayoutscLL);
		loadHuxin.setText("\u5df2\u52a0\u8f7d\u5168\u90e8");
		loadHuxin.setGravity(Gravity.CENTER);
		loadHuxin.setTextColor(Color.parseColor("#848484"));
		loadHuxin.setTextSize(14);
		linearLayoutSC.addView(loadHuxin, linearLayoutscLL);
		return linearLayoutSC;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Everything after setContentView depends on a user ID; without one the views stay unwired
		// and onStart sends the user to SplashActivity and finishes.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_page);

		context = SelfPageActivity.this;

		if(Contants.userID!=null){

			pagexuanfu = (LinearLayout) findViewById(R.id.other_page_xuanfu);
			pageNote = (ListView) findViewById(R.id.page_note_list);

			// Both headers are added before any adapter is set and stay on the list across the
			// later setAdapter swaps, so list position 0 is the profile header and position 1 the
			// tab bar.
			View header = View.inflate(this, R.layout.activity_other_page_header, null);
			pageNote.addHeaderView(header);

			View header01 = View.inflate(this, R.layout.activity_self_page_xuanfu, null);
			pageNote.addHeaderView(header01);
			msgCountText = (TextView) findViewById(R.id.tv_main_im_title);

			pageMore = findViewById(R.id.llo3);
			pageFavorite = findViewById(R.id.page_favorite);
			pageGift = findViewById(R.id.llo1);
			pageChat = findViewById(R.id.llo4);

			pageMoreXf = findViewById(R.id.llo3_xf);
			pageFavoriteXf = findViewById(R.id.page_favorite_xf);
			pageGiftXf = findViewById(R.id.llo1_xf);
			pageChatXf = findViewById(R.id.llo4_xf);

			titleLeft = (TextView) findViewById(R.id.page_text1);
			titleRight = (TextView) findViewById(R.id.page_text2);

			titleLeft.setTextColor(Color.parseColor("#027DCB"));
			titleRight.setTextColor(Color.parseColor("#3c3c3c"));

			viewPhotoPager = (ViewPager) findViewById(R.id.otherviewphoto);
			selfPageIcon = (RoundImageView) findViewById(R.id.otherpageicon);
			photoCount = (TextView) findViewById(R.id.photos_count);
			photoItemNum = (TextView) findViewById(R.id.photos_item_page);

			// Allocated before aboutAdapter is built with it, so loadInfo's writes show up in the
			// adapter through this shared array.
			mValues = new String[13];
			imageUrl = new ArrayList<String>();

                noNote = (LinearLayout) findViewById(R.id.noNote);
                addNote = (TextView) findViewById(R.id.tv_addNote);
                addNote.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                addNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // This page is closed when adding a note, so coming back creates a new
                        // instance whose onCreate reloads the profile and notes.
                        Intent intent = new Intent(SelfPageActivity.this, AddNoteActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                notes = new ArrayList<Note>();
                // The note adapter is given this activity's handler, so it can post messages to
                // the handler cases below.
                noteAdapter = new SelfPageNoteAdapter(this, notes, handler);
                aboutAdapter = new SelfPageAboutAdapter(this, mValues);
                // The about tab shows first, matching markAdapter 0 and the tab colours set above.
                pageNote.setAdapter(aboutAdapter);

                iconFilePathString = Environment.getExternalStorageDirectory() + "/icon.jpg";
                filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
                if (Contants.userName != null) {
                    ((TextView) findViewById(R.id.tv_mean_title)).setText(Contants.userName);
                    ((TextView) findViewById(R.id.otherpagename)).setText(Contants.userName);
                }

                pageNote.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // firstVisibleItem of 1 or more means the profile header at position 0 is
                        // off screen, so the floating tab bar takes over; INVISIBLE keeps its
                        // layout space.
                        if (firstVisibleItem >= 1) {
                            pagexuanfu.setVisibility(View.VISIBLE);
                        } else {
                            pagexuanfu.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                titleLeft.setOnClickListener(this);
                titleRight.setOnClickListener(this);
                pageMore.setOnClickListener(this);
                pageMoreXf.setOnClickListener(this);
                pageFavorite.setOnClickListener(this);
                pageFavoriteXf.setOnClickListener(this);
                pageGift.setOnClickListener(this);
                pageGiftXf.setOnClickListener(this);
                pageChat.setOnClickListener(this);
                pageChatXf.setOnClickListener(this);

                // viewUtil has to exist before setLeftMenu, which builds both side menus from it,
                // and before onResume calls it.
                viewUtil = new ViewUtil();
                // Sets up the cursor and newBmpW, which the tab-click animations in onClick depend
                // on.
                InitImageView();
                setLeftMenu();
                // Starts the chain profile, then LOAD_PHOTO_SUCCESS, then setSelfPage and getNote.
                loadInfo();

                mPullToRefreshView = (PullToRefreshView) findViewById(R.id.note_pull_refresh_view);
                mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // On the about tab the profile is reloaded with markFlush 1 so that the
                        // chain stops at closing the header; on the notes tab loading restarts at
                        // page 1, and that first-page result clears the old list.
                        if (markAdapter == 0) {
                            markFlush = 1;
                            loadInfo();
                        } else {
                            page = 1;
                            getNote();
                        }
                    }
                });

                mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        // The about tab has nothing more to load, so the footer is closed at once;
                        // the notes tab asks for the next page.
                        if (markAdapter == 0) {
                            mPullToRefreshView.onFooterRefreshComplete();
                        } else {
                            getNote();
                        }
                    }
                });
            }
		}


    /**
     * Returns the top of the first visible child in pixels: 0 when the list is empty or not
     * scrolled, negative when that row is partly scrolled off, e.g. -120 after scrolling the
     * header up by 120 pixels.
     */
    public int getScrollY() {
        View v = pageNote.getChildAt(0);
        return (v != null) ? v.getTop() : 0;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.llo3:
            case R.id.llo3_xf:
                // Opens the album with the raw profile JSON; result code 103 calls loadPhotoInfo
                // to rebuild the photo pager.
                Intent intent = new Intent(this, AblumActivity.class);
                intent.putExtra("id", Contants.userID);
                intent.putExtra("page", 0);
                intent.putExtra("JSONDATA", JSONDATA);
                startActivityForResult(intent, 103);
                break;

            case R.id.page_favorite:
            case R.id.page_favorite_xf:
                Intent intentF = new Intent(this, FavoriteActivity.class);
                startActivity(intentF);
                break;

            case R.id.llo1:
            case R.id.llo1_xf:
                Intent intentG = new Intent(this, ReciveGiftActivity.class);
                startActivity(intentG);
                break;

            case R.id.llo4:
            case R.id.llo4_xf:
                // Users with the SILENT role get no photo dialog; the avatar click in setSelfPage
                // has the same check.
                if (Contants.userRole != Contants.SILENT) {
                    openDialog();
                }
                break;

            case R.id.page_text1:
                // Acts only when the notes tab is active, so tapping the tab that is already shown
                // does nothing.
                if (markAdapter == 1) {
                    titleLeft.setTextColor(Color.parseColor("#027DCB"));
                    titleRight.setTextColor(Color.parseColor("#3c3c3c"));
                    noNote.setVisibility(View.GONE);
                    // The offset is read before setAdapter and reapplied with setSelectionFromTop
                    // so the header stays where it was instead of jumping to the top, e.g. -120
                    // read and restored as -120.
                    scrollY = getScrollY();
                    pageNote.setAdapter(aboutAdapter);
                    pageNote.setSelectionFromTop(0, scrollY);

                    markAdapter = 0;
                    // Slides the cursor from newBmpW back to 0 in 100 ms; fillAfter keeps it at
                    // the end position once the animation stops.
                    Animation animation = new TranslateAnimation(newBmpW, 0, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(100);
                    cursor.startAnimation(animation);
                }
                break;

            case R.id.page_text2:
                if (markAdapter == 0) {
                    titleLeft.setTextColor(Color.parseColor("#3c3c3c"));
                    titleRight.setTextColor(Color.parseColor("#027DCB"));
                    // The empty view appears only if the last first-page request found no notes.
                    if (noNoteNumber) {
                        noNote.setVisibility(View.VISIBLE);
                    }
                    scrollY = getScrollY();
                    pageNote.setAdapter(noteAdapter);
                    pageNote.setSelectionFromTop(0, scrollY);
                    markAdapter = 1;
                    Animation animation = new TranslateAnimation(0, newBmpW, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(100);
                    cursor.startAnimation(animation);
                }
                break;

            default:
                break;
        }
	}

    /**
     * Sent by loadInfo when Contants.ifUpdateInfo was not 0, so only the about rows are redrawn
     * and photos are left alone.
     */
    private final int UPDATE_SELFDATA_SUCCESS = 33;
	/**
	 * Created on the main thread during construction, so its messages run on the main looper;
	 * background loaders use it to change views and the notes list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case UPDATE_SELFDATA_SUCCESS:
                    aboutAdapter.updateData(mValues);
                    break;

                case LOAD_INFO_SUCCESS:
                    // With ifUpdateInfo at 0 the album is fetched by loadPhoto, which leads to
                    // LOAD_PHOTO_SUCCESS; otherwise the flag is reset. The about rows are redrawn
                    // either way.
                    if (Contants.ifUpdateInfo == 0) {
				    loadPhoto();
				} else {
                    Contants.ifUpdateInfo = 0;
                }
                aboutAdapter.updateData(mValues);
                break;

			case LOAD_PHOTO_SUCCESS:
                // Redraws the about rows and rebuilds the header from imageUrl, then fetches notes
                // on the first load or closes the refresh header after a pull refresh.
                aboutAdapter.updateData(mValues);
				setSelfPage();
				if (markFlush == 0) {
					getNote();
				} else {
					mPullToRefreshView.onHeaderRefreshComplete();
				}

				break;

			case FAVROITE_SUCCESS:
				Toast.makeText(SelfPageActivity.this, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
				break;

			case 0:
				// Sent by getNote when the request fails or returns another status; page is
				// unchanged, so the next pull retries the same index.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;

			case 1:
				// Sent after getNote has appended a page to notes on the main thread; this just
				// closes the spinners and redraws.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				noteAdapter.updateData(notes);
				break;

			case -1:
				// A later page came back empty. The footer listener is replaced by one that only
				// closes the footer, so for the rest of this activity's life a footer pull no
				// longer calls getNote; then the end-of-list label is added.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();

				mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
                        System.out.println("sdfsf");
						mPullToRefreshView.onFooterRefreshComplete();
					}
				});
				LinearLayout linearLayout = LinearLayoutSC();
				pageNote.addFooterView(linearLayout);

				noteAdapter.updateData(notes);
				break;
			case -2:
                // The first page came back empty; the flag lets a later switch to the notes tab
                // show the empty view, and it is shown now if that tab is already active.
                noNoteNumber = true;
				if (markAdapter == 1) {
					noNote.setVisibility(View.VISIBLE);
				}
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                break;

			case -3:
				// Reloads the notes from the first page.
				page = 1;
				getNote();
				break;

			case 2:
				// msg.obj holds a note ID; the first note with that ID is removed and the loop
				// stops there.
				String bindId = (String) msg.obj;
				for (int i = 0; i < notes.size(); i++) {
					if (notes.get(i).getId().equals(bindId)) {
						notes.remove(i);
						break;
					}
				}
				noteAdapter.updateData(notes);
				break;

			case 4:
				// msg.obj is {note ID, translated text}; the text is set on each note whose ID
				// matches.
				String[] ary = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(ary[0])) {
						note.setTrans(ary[1]);
					}
				}
				noteAdapter.updateData(notes);
				break;

			case 5:
				// msg.obj is {note ID, text, comment index as a decimal string}; e.g. {"n7", "hi",
				// "0"} sets comment 0 of note n7 to "(hi)".
				String[] arys = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(arys[0])) {
						note.getComments().get(Integer.parseInt(arys[2])).setTrans("(" + arys[1] + ")");
					}
				}
				noteAdapter.updateData(notes);
				break;

			case 1001:
				// Sent from onActivityResult after the image viewer (request 101). When
				// Contants.noteSelfPagePhoto is 1 the flag is cleared and the profile and photos
				// reload; otherwise only the avatar is reloaded, falling back to the gender's
				// default image when userIcon is null or blank.
				viewUtil.updateHead();
				if (Contants.noteSelfPagePhoto == 1) {
					Contants.noteSelfPagePhoto = 0;
					page = 1;
					loadInfo();
				} else {
					if (Contants.userGender == Contants.MAN) {
						Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(Contants.userIcon != null && !Contants.userIcon.trim().equals("") ? Contants.userIcon : Contants.pagemanUri, selfPageIcon, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
					} else {
						Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(Contants.userIcon != null && !Contants.userIcon.trim().equals("") ? Contants.userIcon : Contants.pagewomenUri, selfPageIcon, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
					}
				}
                break;
            case 1002:
                // Sent after PreviewActivity (request 1002); the profile reloads only when
                // noteSelfPagePhoto is 1, and the flag is cleared first.
                if (Contants.noteSelfPagePhoto == 1) {
                    Contants.noteSelfPagePhoto = 0;
                    loadInfo();
                }
                break;

			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the header from Contants and imageUrl and touches views, so it must run on the main
	 * thread; callers reach it through the handler or runOnUiThread.
	 */
	void setSelfPage() {
		otherOnline = (ImageView) findViewById(R.id.iv_other_head_isonline);
		otherNotOnline = (ImageView) findViewById(R.id.iv_other_head_isunonline);
		otherStealth = (ImageView) findViewById(R.id.iv_other_head_isstealth);
		// An active user shows the online icon, anyone else the stealth icon; this method keeps
		// the not-online icon hidden in both branches.
		if (Contants.userActive) {
			otherOnline.setVisibility(View.VISIBLE);
			otherNotOnline.setVisibility(View.GONE);
			otherStealth.setVisibility(View.GONE);
		} else {
			otherOnline.setVisibility(View.GONE);
			otherNotOnline.setVisibility(View.GONE);
			otherStealth.setVisibility(View.VISIBLE);
		}
        // Photo counter as current and total, e.g. 5 URLs give "1" and "/5", none give "0" and
        // "/0".
        photoCount.setText("/" + imageUrl.size());
        if (imageUrl.size() == 0) {
            photoItemNum.setText("0");
        } else {
            photoItemNum.setText("1");
        }
        int defaultImageId;
        if (Contants.userGender == Contants.MAN) {
            defaultImageId = R.drawable.pageman;
        } else {
            defaultImageId = R.drawable.pagewomen;
        }
        // Uses a local URI of the gender's default drawable when userIcon is null or blank.
        Contants.imageLoader.defaultImage(defaultImageId).loadImage(Contants.userIcon != null && !Contants.userIcon.trim().equals("") ? Contants.userIcon : ImageLoaderUtil.getLocalImageUri(context, defaultImageId), selfPageIcon, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);

        selfPageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Contants.userRole != Contants.SILENT) {
                    ShowPickDialog();
                }
            }
        });

        // Makes a fresh ImageView for each URL on every call and passes both the views and the
        // URLs to the pager adapter.
        photoViews = new ImageView[imageUrl.size()];
        for (int i = 0; i < photoViews.length; i++) {
            ImageView imageView = new ImageView(this);
            photoViews[i] = imageView;
            // A final copy of the loop index, so each click listener opens the viewer at its own
            // photo.
            final int notei = i;
            photoViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(SelfPageActivity.this, ViewImageActivity.class);
                    // The cast holds because onCreate creates imageUrl as an ArrayList.
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
                    intent.putExtra("note", 2);
                    intent.putExtra("page", notei);
                    intent.putExtra("gender", Contants.userGender);
                    // Request 101 is turned into handler message 1001 when the viewer returns.
                    startActivityForResult(intent, 101);
                }
            });
        }

        viewPhotoPager.setAdapter(new ViewPhotoAdapter(context, photoViews, imageUrl, Contants.userGender, 2));

        viewPhotoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Pager positions start at 0, while the counter shows 1-based numbers.
                photoItemNum.setText("" + (arg0 + 1));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        ImageView iv = (ImageView) findViewById(R.id.otherpageimage);

		// Membership 0 hides the badge, 1 and 2 choose its drawable, and other values leave the
		// view as it was.
		switch (Contants.userLevel) {
            case 0:
                iv.setVisibility(View.INVISIBLE);
                break;
            case 1:
            iv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(R.drawable.lanzuan);
            break;
		case 2:
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundResource(R.drawable.huangguan);
			break;
		default:
			break;
		}

	}

	private void ShowPickDialog() {
        // Avatar source chooser. The album option and, above SDK 19, the camera option go through
        // ActivityTakePhoto with ID_TAKE_PHOTO_USER_CENTER, which is the ID getUploadPic matches
        // when the result event arrives; on SDK 19 and lower the camera writes to filename and
        // request 2 sends it on to cropping.
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.registAlbum, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
				startActivityTakePhoto(SelfPageActivity.this , 274, Contants.ID_TAKE_PHOTO_USER_CENTER);
            }

        });
        builder.setPositiveButtonTwo(R.string.registcamera, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT <= 19) {
                    Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCame.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename));
                    startActivityForResult(intentCame, 2);
                } else {
					startActivityTakePhoto(SelfPageActivity.this , 273, Contants.ID_TAKE_PHOTO_USER_CENTER);
                }
            }
        });
        builder.create().show();
	}

	/**
	 * Static wrapper, so the dialog listeners start the photo flow with this activity as the
	 * context.
	 */
	public static void startActivityTakePhoto(@NonNull Context context , int type, String id){
		ActivityTakePhoto.start(context, type, id);
	}

	/**
	 * Runs on the main thread, so pic can show its Toast. Events for other take-photo IDs are
	 * ignored, and delivery depends on the registration made in onStart.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getUploadPic(EventCenter<File> eventCenter){
		if(ActivityTakePhoto.isTakePhotoType(eventCenter ,Contants.ID_TAKE_PHOTO_USER_CENTER)){
			updateUserPhoto(pic(eventCenter.data.toString()));
		}

	}

	/**
	 * Hands the compressed file path and this handler to UploadHead for upload.
	 */
	private void updateUserPhoto(String filePathString){
		UploadHead.uploadIcon(this, handler, filePathString);
	}

    /**
     * Downscales the image at picPath and writes it as a JPEG at quality 70 to photo.jpg in
     * Contants.UPLOAD_IMAGE_CACHE, replacing any earlier file. Returns that path, or an empty
     * string when decoding, compressing, writing or closing fails.
     */
    public String pic(String picPath) {
        String filePath;
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = null;
        // 获取这个图片的宽和高，注意此处的bitmap为null
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(picPath, options);

        options.inJustDecodeBounds = false;

        // 计算缩放比
        System.out.println("图片的宽度：" + options.outHeight);
        // The sample size grows with height in steps of 600, e.g. 599 gives 1, 600 gives 2 and
        // 1800 gives 4; the decoder may round it down to a power of two.
        int be = options.outHeight / 600 + 1;
        options.inSampleSize = be;
        // 生成压缩的图片
        bitmap = BitmapFactory.decodeFile(picPath, options);
        // A null bitmap means the file could not be decoded, so the user is told and an empty path
        // is returned.
        if (bitmap == null) {
			Toast.makeText(SelfPageActivity.this , getResources().getString(R.string.nophoto), Toast.LENGTH_SHORT).show();
            filePath = "";
        } else {
            bitmap.getWidth();
            bitmap.getHeight();
            // 把位图保存到指定的文件中
            File files = new File(Contants.UPLOAD_IMAGE_CACHE);
            // Creates the cache directory, and the file's parent below, before the stream is
            // opened.
            if (!files.exists()) {
                files.mkdirs();
            }
            File f = new File(Contants.UPLOAD_IMAGE_CACHE + "photo.jpg");
            if (!f.exists()) {
                File pfile = f.getParentFile();
                pfile.mkdirs();
            }
            FileOutputStream out = null;
            filePath = f.getPath();
            try {
                out = new FileOutputStream(f);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                    out.flush();
                } else {
                    filePath = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write also clears the shared bitmap cache before the empty path is
                // returned.
                BitmapCache.getInstance().clearCache();
                filePath = "";
            } finally {
                // The stream is closed in finally so it is released on both paths; a failing close
                // also yields an empty path.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        filePath = "";
                    }
                }
            }
            System.out.println("filePath::" + filePath);
        }
        return filePath;
    }

	@SuppressLint("InlinedApi")
	public void selectPicture(Activity activity) {
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			activity.startActivityForResult(intent, 1);
		}
	}

    private void openDialog() {
		// Photo-adding chooser: both options open PreviewActivity with mIndex "1", with type 1 for
		// the album and 2 for the camera; request 1002 comes back as handler message 1002.
		BottomDialog.Builder builder = new BottomDialog.Builder(this);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.registAlbum, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent selfPhoto1 = new Intent(SelfPageActivity.this, PreviewActivity.class);
				selfPhoto1.putExtra("mIndex", "1");
				selfPhoto1.putExtra("type", 1);
				startActivityForResult(selfPhoto1, 1002);
			}

		});
		builder.setPositiveButtonTwo(R.string.registcamera, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent selfPhoto2 = new Intent(SelfPageActivity.this, PreviewActivity.class);
				selfPhoto2.putExtra("mIndex", "1");
				selfPhoto2.putExtra("type", 2);
				startActivityForResult(selfPhoto2, 1002);
			}
		});
		builder.create().show();
	}

	/**
	 * Fetches one page of 20 notes on a background thread. The server index is page - 1, so page 1
	 * requests index 0. Here page only reads the counter; the result, applied on the UI thread,
	 * increments it after a successful page.
	 */
	public void getNote() {
		final String path = Contants.SERVER + "user/dynamic?";
		// Device is fixed at 1 and the page size at 20; e.g. page 3 asks for index 2.
		final String requestData = "device=" + 1 + "&index=" + (page - 1) + "&size=" + 20 + "&sid=" + Contants.userID;
		// Captured on the calling thread, so the result knows whether it belongs to a first-page
		// load even if page changes in between.
		final boolean firstPage = page == 1;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {

					case 1:
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        final List<Note> loaded = new ArrayList<Note>();
                            for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObject = dataArray.getJSONObject(i);

								String noteId = dataObject.getString("id");
								String noteType = dataObject.getString("type");
								String noteConten = dataObject.getString("content");
								// Each URL has "_p" plus digits rewritten to "_p180", and
								// notePhotos ends up holding the last URL of the array, or null
								// when it is empty; e.g. "a_p640.jpg" becomes "a_p180.jpg".
								JSONArray Photos = dataObject.getJSONArray("urls");
								String notePhotos = null;
								for (int j = 0; j < Photos.length(); j++) {
									notePhotos = (String) Photos.get(j);
									notePhotos = notePhotos.replaceAll("_p\\d+", "_p180");
								}
								String noteTime = dataObject.getString("time");

								// total and praiseTotal stay empty strings when the server omits
								// them.
								String total = "";
								if (dataObject.has("total")) {
									total = dataObject.getString("total");
								}
								String praiseTotal = "";
								if (dataObject.has("praiseTotal")) {
									praiseTotal = dataObject.getString("praiseTotal");
								}

								List<PraisesBean> praiseslist = new ArrayList<PraisesBean>();
								List<CommentBean> commentslist = new ArrayList<CommentBean>();
								// Each note shares the Encounter built by loadInfo and starts with
								// empty praise and comment lists.
								Note note = new Note(noteId, noteType, noteConten, StringUtil.stringToList(notePhotos), noteTime, user, "", praiseTotal, praiseslist, total, commentslist);

								loaded.add(note);
							}
						// The list shown by the adapter is changed on the UI thread only.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Clearing inside the posted runnable keeps the old list on screen
								// until the new page arrives, and the adapter sees the list change
								// only on the main thread.
								if (firstPage && notes.size() > 0) {
									notes.clear();
								}
								if (loaded.isEmpty()) {
									// Traced: a first-page load with nothing returned clears the
									// list and sends -2; a later page with nothing returned while
									// notes exist sends -1.
									if (notes.size() <= 0 && firstPage) {
										handler.sendEmptyMessage(-2);
									} else if (notes.size() > 0) {
										handler.sendEmptyMessage(-1);
									}
								} else {
									notes.addAll(loaded);
									noNoteNumber = false;
									noNote.setVisibility(View.GONE);
									// Only an added page advances the counter (message 1 also just
									// redraws), so a failed request retries the same index.
									page++;
									handler.sendEmptyMessage(1);
								}
							}
						});
						break;

					default:
						// Any status other than 1, and any exception below including a response
						// that does not parse, ends as message 0.
						handler.sendEmptyMessage(0);
						break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Fetches the user's albums, passing the user's own ID as both friendId and userId, and
	 * flattens the photos of all albums in order into photo and imageUrl, each tagged with its
	 * album ID and its URL rewritten to "_p180". On success it sends LOAD_PHOTO_SUCCESS; on
	 * another status or an exception it sends nothing.
	 */
	public void loadPhoto() {
		final String path = Contants.SERVER + "album/get";
		final String requestData = "device=" + 1 + "&friendId=" + Contants.userID + "&userId=" + Contants.userID;
		new Thread() {
			@Override
			public void run() {
				try {
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
					JSONObject response = new JSONObject(jsonData);
					switch (response.getInt("status")) {
					case 1:
						JSONArray ablums = response.getJSONArray("data");

                        photo = new ArrayList<Photo>();
                        imageUrl.clear();
						for (int i = 0; i < ablums.length(); i++) {
							JSONObject json = ablums.getJSONObject(i);
							JSONArray photoes = json.getJSONArray("photos");
							String ablumindex = json.getString("id");
							for (int j = 0; j < photoes.length(); j++) {
								JSONObject obj = photoes.getJSONObject(j);
								String photoId = obj.getString("id");
								String description = "";
								String url = obj.getString("url");
                                url = url.replaceAll("_p\\d+", "_p180");
                                imageUrl.add(url);
								photo.add(new Photo(photoId, description, url, ablumindex));
							}
						}
						// The same list is also published in Contants.listPhoto for other screens.
						Contants.listPhoto = photo;

                        Message msg = new Message();
						msg.what = LOAD_PHOTO_SUCCESS;
						handler.sendMessage(msg);
						break;

					default:

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 在主线程中显示提示
	private void showInfoToast(final String info) {
		// Lets the background loaders show a server message on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SelfPageActivity.this, info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the profile and sets mValues, user and several Contants fields on a background thread.
	 * For enumerated fields -1 means unset and becomes an empty string; any other value indexes
	 * the matching resource array, e.g. height 3 shows heigh[3].
	 */
	void loadInfo() {

		final String path = Contants.SERVER + "user/profile?";
		final String requestData = "device=" + 1 + "&sid=" + Contants.userID;
		// The progress shown here is hidden on each exit path below, including the exception path.
		showProgress(R.string.loading);
		new Thread() {
			@Override
			public void run() {
				try {
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                    JSONDATA = jsonData;
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					if (status == 1) {

						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject response = data.getJSONObject("base");
                        response.getString("id");
						mValues[0] = response.getString("name");
                        mValues[2] = response.getString("age");
                        mValues[8] = response.getString("country");
						// Gender drives the slot 1 text here and the default avatar drawables in
						// the handler and setSelfPage.
						Contants.userGender = response.getInt("gender");
						if (Contants.userGender == Contants.MAN) {
                            mValues[1] = getResources().getString(R.string.man);
                        }
						if (Contants.userGender == Contants.WOMAN) {
                            mValues[1] = getResources().getString(R.string.woman);
                        }

						int height = response.getInt("height");
						String[] heightString = getResources().getStringArray(R.array.heigh);
						if (height == -1) {
                            mValues[5] = "";
                        } else {
                            mValues[5] = heightString[height];
                        }

						Contants.userIcon = ImageUtil.getImgBySize(response.getString("icon"), 80);

						int weight = response.getInt("weight");
						String[] weightString = getResources().getStringArray(R.array.weight);
						if (weight == -1) {
                            mValues[4] = "";
                        } else {
                            mValues[4] = weightString[weight];
                        }

						int interest = response.getInt("sexuality");
						String[] sexuality = getResources().getStringArray(R.array.interest);
						if (interest == -1) {
                            mValues[6] = "";
                        } else {
                            mValues[6] = sexuality[interest];
                        }
                        mValues[0] = response.getString("about");

                        mValues[9] = response.getString("city");  // 城市

						mValues[11] = response.getString("work");  // 职业

						int education = response.getInt("education");
						String[] educationString = getResources().getStringArray(R.array.edcuation);
						if (education == -1) {
                            mValues[10] = "";
                        } else {
                            mValues[10] = educationString[education];
                        }

						int income = response.getInt("income");
						String[] incomeString = getResources().getStringArray(R.array.icome);
						if (income == -1) {
                            mValues[12] = "";
                        } else {
                            mValues[12] = incomeString[income];
                        }

						// This status inside base is separate from the response status checked
						// above; it decides the online or stealth icon in setSelfPage.
						if (response.getInt("status") == 1) {
							Contants.userActive = true;
						} else {
							Contants.userActive = false;
						}

						Contants.userLevel = response.getInt("membership");

						String language = response.getString("language");
                        if (!"".equals(language)) {
                            // The position of the matched code picks the display name from the
                            // language array, e.g. "ja" gives lang[3]; an unknown code leaves slot
                            // 3 as it was.
                            String[] strs = {"zh", "zh-TW", "en", "ja", "ko", "de", "es", "fr", "it", "nl", "pt", "ru"};
                            String[] lang = getResources().getStringArray(R.array.language);

                            for (int langIndex = 0; langIndex < strs.length; langIndex++) {
                                if (strs[langIndex].equals(language)) {
                                    mValues[3] = lang[langIndex];
                                }
                            }
                        }

						int marriage = response.getInt("relationship");
						String[] relationship = getResources().getStringArray(R.array.marriages);
						if (marriage == -1) {
                            mValues[7] = "";
                        } else {
                            mValues[7] = relationship[marriage];
                        }

						// Built here so that getNote can attach it as the author of each loaded
						// note.
						user = new Encounter(response.getString("id"), response.getString("name"), response.getString("gender"), response.getString("membership"), Contants.userIcon, response.getString("age"), response.getString("country"), response.getString("city"));

						// With ifUpdateInfo at 0 the photos come from data.photo with their URLs
						// unchanged, followed by LOAD_PHOTO_SUCCESS; otherwise the flag is reset
						// and message 33 only redraws the about rows.
						if (Contants.ifUpdateInfo == 0) {
							JSONArray ablums = data.getJSONArray("photo");
                            photo = new ArrayList<Photo>();
                            imageUrl.clear();
							for (int i = 0; i < ablums.length(); i++) {
								JSONObject json = ablums.getJSONObject(i);
								String ablumindex = json.getString("albumId");
								String photoId = json.getString("id");
								String description = "";
								String url = json.getString("url");
                                imageUrl.add(url);
                                photo.add(new Photo(photoId, description, url, ablumindex));
							}
							Contants.listPhoto = photo;
                            disShowProgress();
                            Message msg = new Message();
                            msg.what = LOAD_PHOTO_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            Contants.ifUpdateInfo = 0;
                            Message msg = new Message();
                            msg.what = UPDATE_SELFDATA_SUCCESS;
                            handler.sendMessage(msg);
                            disShowProgress();
                        }
                    } else if (status == 500) {
                        // Status 500 and any other status both show the server's info text.
                        showInfoToast(jsonObject.getString("info"));
                        disShowProgress();
                    } else {
                        showInfoToast(jsonObject.getString("info"));
                        disShowProgress();
                    }
				} catch (Exception e) {
					disShowProgress();
				}
			}
		}.start();
	}

	/**
	 * Calls the same profile endpoint but uses only its photo array, rewriting URLs to "_p180",
	 * then calls setSelfPage through runOnUiThread; unlike loadInfo it leaves mValues and the
	 * notes alone. Request 103 from the album screen calls it.
	 */
	void loadPhotoInfo() {

		final String path = Contants.SERVER + "user/profile?";
		final String requestData = "device=" + 1 + "&sid=" + Contants.userID;
		showProgress(R.string.loading);
		new Thread() {
			@Override
			public void run() {
				try {
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
					JSONDATA = jsonData;
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					if (status == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (Contants.ifUpdateInfo == 0) {
							JSONArray ablums = data.getJSONArray("photo");
                            photo = new ArrayList<Photo>();
                            imageUrl.clear();
							for (int i = 0; i < ablums.length(); i++) {
								JSONObject json = ablums.getJSONObject(i);
								String ablumindex = json.getString("albumId");
								String photoId = json.getString("id");
								String description = "";
								String url = json.getString("url");
                                url = url.replaceAll("_p\\d+", "_p180");
                                imageUrl.add(url);
                                photo.add(new Photo(photoId, description, url, ablumindex));
							}
							Contants.listPhoto = photo;
                            // 界面只能在主线程中更新
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setSelfPage();
                                }
                            });
                            disShowProgress();
                        } else {
                            Contants.ifUpdateInfo = 0;
                            disShowProgress();
                        }
					} else if (status == 500) {
						showInfoToast(jsonObject.getString("info"));
						disShowProgress();
					} else {
						showInfoToast(jsonObject.getString("info"));
						disShowProgress();
					}
				} catch (Exception e) {
					disShowProgress();
				}
			}
		}.start();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 300 by 300, written as JPEG to
		// iconFilePathString instead of returned in the intent; the result comes back as request
		// 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", Uri.fromFile(new File(iconFilePathString)));
		startActivityForResult(intent, 3);
	}

	// 上传剪裁后的头像
	private void setPicToView(Intent picdata) {
		// The intent only has to be non-null; the upload reads the cropped file from
		// iconFilePathString.
		if (picdata != null) {
			UploadHead.uploadIcon(this, handler, iconFilePathString);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The sharing library gets every result first; the request codes below are then handled
		// here.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// A picked image (request 1) is checked only for data, not for resultCode, before
			// cropping.
			if (null != data) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(filename));
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding the cropped file checks that the crop wrote a readable image before it
				// is uploaded.
				Bitmap bmp = BitmapFactory.decodeFile(iconFilePathString, options);
				if (bmp != null) {
					bmp.getHeight();
					bmp.getWidth();
					setPicToView(data);
				}

			}
			break;
		case 4:

			if (data != null) {
				String id = data.getExtras().getString("id");
				String words = data.getExtras().getString("words");
				String posterId = data.getExtras().getString("posterId");
				String posterSimpleId = data.getExtras().getString("posterSimpleId");
				String posterName = data.getExtras().getString("posterName");
				String posterIcon = data.getExtras().getString("posterIcon");
				String replyId = data.getExtras().getString("replyId");
				String replySimpleId = data.getExtras().getString("replySimpleId");
				String replyName = data.getExtras().getString("replyName");
				String replyIcon = data.getExtras().getString("replyIcon");
				String time = data.getExtras().getString("time");
				// The comment's target note comes as a position string indexing notes, and the new
				// comment is appended to that note's list.
				int position = Integer.parseInt(data.getExtras().getString("position"));
				CommentBean comment = new CommentBean(id, words, posterId, posterSimpleId, posterName, posterIcon, replyId, replySimpleId, replyName, replyIcon, time, "");
				notes.get(position).getComments().add(comment);

				noteAdapter.updateData(notes);
			}
			break;
        case 101:
            // Returning from the image viewer goes through the handler so its 1001 case decides
            // between a full reload and an avatar refresh.
            handler.sendEmptyMessage(1001);
            break;

            case 102:
                // The profile reloads only when another screen set ifUpdateInfo to 1; loadInfo
                // then resets it and sends message 33.
                if (Contants.ifUpdateInfo == 1) {
                    loadInfo();
                }
			break;
		case 103:
			loadPhotoInfo();
			break;
            case 1002:
                handler.sendEmptyMessage(1002);
                break;
        default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化切换动画
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.titleprogress);

		// 获取图片宽度
		bmpW = bitmap.getWidth();
		bmpH = bitmap.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		newBmpW = screenW / 2;
		float scaleWidth = ((float) newBmpW) / bmpW;
		float scaleHeight = ((float) bmpH) / bmpH;// 按屏幕大小拉伸图片
		offset = 0;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 设置动画初始位置
		matrix.postTranslate(offset * this.newBmpW, 0);
		cursor.setImageMatrix(matrix);// 设置动画

		Animation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursor.startAnimation(animation);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);

	}

	/**
	 * 获取最近聊天联系人
	 */
	private void updateIM() {
		UserDao dao = new UserDao(Contants.context);
		userList = dao.selectLeastUser();

		if (userList.size() > 0) {
			if (msgCountText != null) {

				if (Contants.msgSum > 0) {
					msgCountText.setVisibility(View.VISIBLE);
					msgCountText.setText("" + Contants.msgSum);
				} else {
					msgCountText.setVisibility(View.GONE);
				}

			}
			if (imAdapter != null) {
				imAdapter.updateUI(userList);
			}
		} else if (imAdapter != null) {
			imAdapter.updateUI(userList);
		}
	}

	/**
	 * The photo area is excluded from side-menu swipes so horizontal drags reach the photo pager.
	 * The left menu and the chat-list right menu both come from viewUtil, the right one wired to
	 * imAdapter.
	 */
	public void setLeftMenu() {

		mListView = (ListView) View.inflate(this, R.layout.act_right_im, null).findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.page_img);
		slidingMenu.addIgnoredView(rl);
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		// When the chat list has already loaded, its spinner is hidden and the empty-chat view is
		// chosen from Contants.HaveChat.
		if (Contants.ChatListShow == 1) {
			viewUtil.goneProgressBar();

			if (Contants.HaveChat == 0) {
				viewUtil.showNoChatView();
			} else {
				viewUtil.goneNoChatView();
			}
		}
		if (Contants.websovketisConnection) {
			viewUtil.goneTitleProgressBar();
		}

		findViewById(R.id.bt_mean_mean).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showMenu(true);
			}
		});

		findViewById(R.id.bt_IM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu(true);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i("itper", "MainActivity---onStart....");

		if (Contants.userID != null) {

			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}

			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			intentFilter.addAction("action.change.userMessage");
			registerReceiver(broadcastReceiver, intentFilter);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i("itper", "MainActivity---onStop....");

		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("itper", "MainActivity---onResume....");

		// 加载最近聊天联系人
		updateIM();

		// 更新未读消息条数
		viewUtil.updateMsgNum();

		// 设置侧滑位置
		viewUtil.setPosition();

		// 获取聊天列表信息
		viewUtil.updateRightView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i("itper", "MainActivity---onDestroy....");
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 消息广播接收者
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.send.msg")) {
				updateIM();

				// 更新未读消息条数
				viewUtil.updateMsgNum();
			}

			if (action.equals("action.change.userMessage")) {
				viewUtil.updateRightView();
			}
		}
	}
}
