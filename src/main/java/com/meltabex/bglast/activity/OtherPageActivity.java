/*
 * Shows another user's profile as one list: a photo header, a tab bar, and either the profile
 * fields or a paged feed of that user's notes, plus actions for favoriting, gifts, chat, album,
 * message blocking and reporting. onCreate runs only when Contants.userID is set; it builds the
 * views and calls loadInfo. loadInfo's worker thread fills mValues, user, imageUrl and several
 * static Contants fields, then sends LOAD_PHOTO_SUCCESS to handler. The handler fills the header
 * through setOtherPage and, on the first load, starts getNote. Network calls run on raw threads;
 * the adapters are updated from handler on the main thread, and markAdapter, page, markFlush and
 * noNoteNumber tie the clicks, pull-to-refresh listeners and handler together.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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
import com.meltabex.bglast.adapter.OtherPageAboutAdapter;
import com.meltabex.bglast.adapter.OtherPageNoteAdapter;
import com.meltabex.bglast.adapter.ViewPhotoAdapter;
import com.meltabex.bglast.bean.CommentBean;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.Note;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.bean.PraisesBean;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.RoundImageView;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.PullToRefreshView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the tab titles and for both copies of each action; every action
 * has a plain id and an _xf id, and onClick treats the two alike.
 */
public class OtherPageActivity extends BaseFragmentActivity implements View.OnClickListener{

    private ListView pageNote;
    /**
     * getNote sends page - 1 as the server index. A pull-down refresh on the notes tab resets page
     * to 1, and page is incremented only when a batch actually adds notes.
     */
    private int page = 1;//当前页数
    private int markAdapter = 0;//0 表示当前是info适配器，1表示note适配器

    private LinearLayout noNote;//没有Note的布局
    private View xuanfu;//悬浮按钮
    /**
     * The scroll listener shows this bar once the first list item has scrolled away and hides it
     * while that item is visible. It stays GONE when both users have the same gender.
     */
    private LinearLayout pagexuanfu;

    private View pageMore;
    private View pageFavorite;
    private View pageGift;
    private View pageChat;

    /**
     * Copies of the four action views found in the floating layout. They call the same code as
     * their non-_xf counterparts.
     */
    private View pageMoreXf;
    private View pageFavoriteXf;
    private View pageGiftXf;
    private View pageChatXf;

    private TextView titleLeft;
    private TextView titleRight;
    private OtherPageNoteAdapter noteAdapter;
    private OtherPageAboutAdapter aboutAdapter;
    private List<String> imageUrl;
    private Context context;
    private Encounter user;
    private List<Note> notes;
    /**
     * Fourteen profile strings written by loadInfo and shown by aboutAdapter, by index: 1 gender,
     * 2 age, 3 language, 4 weight, 5 height, 6 sexuality, 7 relationship, 8 country, 9 city, 10
     * education, 11 work, 12 income, 13 simpleId. Index 0 is written with name and then with
     * about. The array is static, so every instance shares it, and onCreate assigns a fresh array
     * each time.
     */
    private static String[] mValues;// 填充数据

    private PullToRefreshView mPullToRefreshView;
    /**
     * Kept so that a first-page load in getNote can reattach it after handler case -1 has replaced
     * it with a listener that only closes the indicator.
     */
    private PullToRefreshView.OnFooterRefreshListener footerRefreshListener;//加载更多
    /**
     * Built by LinearLayoutSC when the notes are exhausted, and removed again whenever a first
     * page is loaded.
     */
    private LinearLayout allLoadedFooter;//已加载全部

    private List<Photo> photo;
    private RoundImageView otherPageIcon;
    private ImageView otherOnline,otherStealth,otherNotOnline;
    private ViewPager viewPhotoPager;
    private TextView photoCount;
    /**
     * One ImageView per entry of imageUrl, rebuilt by setOtherPage and handed to ViewPhotoAdapter
     * together with the URLs.
     */
    private ImageView[] photoViews;
    private TextView photoItemNum;

    /**
     * Underline under the two tabs. newBmpW, half the screen width, is both its scaled width and
     * the distance it slides between tabs. bmpW and bmpH are the bitmap's own size, and offset
     * stays 0.
     */
    private ImageView cursor;
    private int bmpW;
    private int bmpH;
    private int offset;
    private int newBmpW;

    private ListView mListView;
    private IMNewsAdapter imAdapter;
    private TextView msgCountText;
    /**
     * Recent chat users read from UserDao by updateIM; imAdapter is given this list and later
     * receives replacements through updateUI.
     */
    private List<User> userList = new ArrayList<User>();
    private ViewUtil viewUtil;

    /**
     * Set to 1 by a pull-down refresh on the info tab. From then on, LOAD_PHOTO_SUCCESS closes the
     * header indicator instead of calling getNote. This class never sets it back to 0.
     */
    private int markFlush = 0;

    /**
     * Raw response text from the latest loadInfo, stored before parsing. openMoreDialog passes it
     * unchanged to AblumActivity; it is empty until the first response arrives.
     */
    private String JSONDATA = "";
    /**
     * Set by handler case -2 when the first page of notes is empty. The notes tab then shows
     * noNote; this class never clears the flag.
     */
    private boolean noNoteNumber = false;

    /**
     * Top offset of the first visible child, captured before swapping adapters and reapplied to
     * position 0, so the header stays where it was.
     */
    private int scrollY;

    /**
     * The friend's icon URL after ImageUtil.getImgBySize(..., 80). setOtherPage substitutes a
     * default URL when it is null or blank.
     */
    public String iconUrl;

    /**
     * Read from "stop" in the profile. When it is 0, the more dialog offers stopping behind a
     * confirmation (zuZhi(1)); any other value offers unstopping at once (zuZhi(0)). zuZhi flips
     * it between 0 and 1 after a status 1 reply.
     */
    private int stopType;

    /**
     * Registered in onStart and unregistered in onStop. It is nulled there so that a second onStop
     * without a matching onStart does not unregister it twice.
     */
    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Builds the "all loaded" footer in code: a full-width grey vertical container holding one
     * centred grey text with 15px top and bottom margins.
     */
    private LinearLayout LinearLayoutSC() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.parseColor("#ededed"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsText.setMargins(0, 15, 0, 15);
        TextView textView = new TextView(this);
        textView.setLayoutParams(paramsText);
        textView.setText("已加载全部");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#848484"));
        textView.setTextSize(14);
        linearLayout.addView(textView,paramsText);
        return linearLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below depends on Contants.userID. When it is null, no view is looked up or
        // wired, and onStart then sends the user to SplashActivity and finishes this activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_page);

        context = this;
        if (Contants.userID != null) {
            pagexuanfu = ((LinearLayout) findViewById(R.id.other_page_xuanfu));
            pageNote = ((ListView) findViewById(R.id.page_note_list));

            //为列表绑定头部
            View header = View.inflate(this, R.layout.activity_other_page_header, null);
            // Two headers are added, the profile header and a copy of the floating bar, so list
            // positions 0 and 1 are headers whichever adapter is set. The scroll listener's
            // firstVisibleItem >= 1 therefore means the profile header has left the screen.
            pageNote.addHeaderView(header);
            pageNote.addHeaderView(View.inflate(this, R.layout.activity_other_page_xuanfu, null));

            msgCountText = (TextView) this.findViewById(R.id.tv_main_im_title);


            xuanfu = findViewById(R.id.rl_otherl_info);
            pageMore = findViewById(R.id.llo3);
            pageFavorite = findViewById(R.id.page_favorite);
            pageGift = findViewById(R.id.llo1);
            pageChat = findViewById(R.id.llo4);

            //悬浮布局中的View
            pageMoreXf = findViewById(R.id.llo3_xf);
            pageFavoriteXf = findViewById(R.id.page_favorite_xf);
            pageGiftXf = findViewById(R.id.llo1_xf);
            pageChatXf = findViewById(R.id.llo4_xf);

            //切换信息或者动态
            titleLeft = (TextView) findViewById(R.id.page_text1);
            titleRight = (TextView) findViewById(R.id.page_text2);

            // Created before aboutAdapter so that the adapter, loadInfo and the handler's
            // updateData all work on the same array.
            mValues = new String[14];

            imageUrl = new ArrayList<String>();

            noNote = (LinearLayout) findViewById(R.id.noNote);

            notes = new ArrayList<Note>();
            // noteAdapter shares the notes list and receives the handler; handler cases 2, 4 and 5
            // then edit notes by id and refresh it.
            noteAdapter = new OtherPageNoteAdapter(this, notes, handler);
            aboutAdapter = new OtherPageAboutAdapter(this, mValues);
            // The info tab starts active, which matches markAdapter 0, the blue left title and the
            // cursor at x = 0.
            pageNote.setAdapter(aboutAdapter);

            if (Contants.friendName != null) {
                ((TextView) findViewById(R.id.tv_mean_title)).setText(Contants.friendName);
                ((TextView) findViewById(R.id.otherpagename)).setText(Contants.friendName);
            }

            findViewById(R.id.self_update_icon).setVisibility(View.GONE);

            pageNote.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The floating bar becomes visible only after the profile header is scrolled
                    // past, and only for users of different gender. Near the top it is INVISIBLE
                    // rather than GONE, so it keeps its space in the layout.
                    if (firstVisibleItem >= 1) {
                        if (Contants.userGender == Contants.friendGender) {
                            pagexuanfu.setVisibility(View.GONE);
                        } else {
                            pagexuanfu.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pagexuanfu.setVisibility(View.INVISIBLE);
                    }
                }
            });

            titleLeft.setOnClickListener(this);
            titleRight.setOnClickListener(this);
            titleLeft.setTextColor(Color.parseColor("#027DCB"));
            titleRight.setTextColor(Color.parseColor("#3c3c3c"));

            //设置监听事件
            pageMore.setOnClickListener(this);
            pageMoreXf.setOnClickListener(this);
            pageFavorite.setOnClickListener(this);
            pageFavoriteXf.setOnClickListener(this);
            pageGift.setOnClickListener(this);
            pageGiftXf.setOnClickListener(this);
            pageChat.setOnClickListener(this);
            pageChatXf.setOnClickListener(this);
            viewUtil = new ViewUtil();
            // The order matters: the cursor and side menus are set up before loadInfo starts its
            // thread.
            InitImageView();
            setLeftMenu();
            // loadInfo runs before mPullToRefreshView is looked up. This works because its results
            // come back through handler, which belongs to the main thread, so they are handled
            // only after onCreate returns.
            loadInfo();

            //下拉刷新 & 上滑加载
            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.note_pull_refresh_view);
            mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                //下拉刷新
                @Override
                public void onHeaderRefresh(PullToRefreshView view) {
                    // On the info tab the profile is reloaded with markFlush 1, so the handler
                    // closes the indicator instead of fetching notes. On the notes tab page goes
                    // back to 1, so getNote clears and reloads the list.
                    if (markAdapter == 0) {
                        markFlush = 1;
                        loadInfo();
                    } else {
                        page = 1;
                        getNote();
                    }
                }
            });
            mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
                //加载更多
                @Override
                public void onFooterRefresh(PullToRefreshView view) {
                    if (markAdapter == 0) {
                        // The profile view has no further pages, so a pull-up only closes the
                        // indicator.
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        getNote();
                    }
                }
            });
        }
    }

    /**
     * Returns the top of the first visible child in pixels, or 0 when the list has no children.
     * For example, with the header scrolled up by 120px it returns -120, and
     * setSelectionFromTop(0, -120) puts position 0 back at that offset after the adapter swap.
     */
    public int getScrollY() {
        View c = pageNote.getChildAt(0);
        if (c == null) {
            return 0;
        }
        return c.getTop();
    }

    @Override
    public void onClick(View v) {
        Intent intentC = null;
        switch (v.getId()) {
            case R.id.llo3:
            case R.id.llo3_xf:
                openMoreDialog();
                break;
            case R.id.page_favorite:
            case R.id.page_favorite_xf:
                // Contants.userRole SILENT blocks favoriting and chat, but not gifts.
                if (Contants.userRole != Contants.SILENT) {//没有被禁言
                    addFavroitePeople();
                }
                break;
            case R.id.llo1:
            case R.id.llo1_xf:
                Intent intentG = new Intent(this, GiftActivity.class);
                intentG.putExtra("ID", Contants.friendId);
                startActivity(intentG);
                break;
            case R.id.llo4:
            case R.id.llo4_xf:
                if (Contants.userRole != Contants.SILENT) {//没有被禁言
                    intentC = new Intent(this, ChatActivity.class);
                    startActivity(intentC);
                }
                break;
            case R.id.page_text1:
                // A tap acts only when the other tab is active. It recolours the titles, swaps the
                // adapter while keeping the header offset, hides noNote and slides the cursor. On
                // a 1080px-wide screen, newBmpW is 540, so the cursor slides from 540 back to 0.
                // fillAfter keeps it at its end position.
                if (markAdapter == 1) {
                    titleLeft.setTextColor(Color.parseColor("#027DCB"));
                    titleRight.setTextColor(Color.parseColor("#3c3c3c"));
                    scrollY = getScrollY();
                    pageNote.setAdapter(aboutAdapter);
                    pageNote.setSelectionFromTop(0,scrollY);
                    noNote.setVisibility(View.GONE);
                    markAdapter = 0;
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
                    scrollY = getScrollY();
                    pageNote.setAdapter(noteAdapter);
                    pageNote.setSelectionFromTop(0,scrollY);
                    // The empty-notes layout appears only if the first page of notes came back
                    // empty.
                    if (noNoteNumber) {
                        noNote.setVisibility(View.VISIBLE);
                    }
                    markAdapter = 1;
                    Animation animation = new TranslateAnimation(0, newBmpW, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(100);
                    cursor.startAnimation(animation);
                }
                break;
        }
    }

    /**
     * 填充图片数据
     */
    void setOtherPage() {
        // Called on every LOAD_PHOTO_SUCCESS, so each profile load looks the views up again and
        // rebuilds the photo views and pager adapter from the current imageUrl. With 5 URLs the
        // counter reads "1" and "/5"; with none it reads "0" and "/0".
        viewPhotoPager = (ViewPager) findViewById(R.id.otherviewphoto);
        otherPageIcon = (RoundImageView) findViewById(R.id.otherpageicon);
        otherOnline = (ImageView) findViewById(R.id.iv_other_head_isonline);
        otherNotOnline = (ImageView) findViewById(R.id.iv_other_head_isunonline);
        otherStealth = (ImageView) findViewById(R.id.iv_other_head_isstealth);

        otherStealth.setVisibility(View.GONE);
        photoCount = (TextView) findViewById(R.id.photos_count);
        photoItemNum = (TextView) findViewById(R.id.photos_item_page);
        photoCount.setText("/" + imageUrl.size());
        if (imageUrl.size() == 0) {
            photoItemNum.setText("0");
        } else {
            photoItemNum.setText("1");
        }
        if (Contants.friendOnline) {
            otherOnline.setVisibility(View.VISIBLE);
            otherNotOnline.setVisibility(View.INVISIBLE);
        } else {
            otherOnline.setVisibility(View.INVISIBLE);
            otherNotOnline.setVisibility(View.VISIBLE);
        }
        // The placeholder depends on the viewer's gender: a WOMAN viewer sees the pageman default,
        // and any other viewer sees pagewomen. The matching Contants URI is used when iconUrl is
        // null or blank.
        if (Contants.userGender == Contants.WOMAN) {
            int defaultImageId = R.drawable.pageman;
            Contants.imageLoader.defaultImage(defaultImageId).loadImage(iconUrl != null && !iconUrl.trim().equals("") ? iconUrl : Contants.pagemanUri, otherPageIcon, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        } else {
            int defaultImageId = R.drawable.pagewomen;
            Contants.imageLoader.defaultImage(defaultImageId).loadImage(iconUrl != null && !iconUrl.trim().equals("") ? iconUrl : Contants.pagewomenUri, otherPageIcon, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        }

        photoViews = new ImageView[imageUrl.size()];
        for (int i = 0; i < photoViews.length; i++) {
            ImageView imageView = new ImageView(this);
            photoViews[i] = imageView;
            // photoIndex is copied so that each click opens ViewImageActivity at its own photo.
            // The cast to ArrayList holds because onCreate creates imageUrl as an ArrayList.
            final int photoIndex = i;
            photoViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(OtherPageActivity.this, ViewImageActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
                    intent.putExtra("note", 1);
                    intent.putExtra("page", photoIndex);
                    intent.putExtra("gender", Contants.friendGender);
                    startActivity(intent);
                }
            });
        }
        viewPhotoPager.setAdapter(new ViewPhotoAdapter(context, photoViews, imageUrl, Contants.friendGender,1));
        // 添加监听器
        viewPhotoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int item) {
                // Pager positions start at 0, and the counter shows them from 1; selecting the
                // third photo displays "3".
                photoItemNum.setText("" + (item + 1));
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        ImageView iv = (ImageView) findViewById(R.id.otherpageimage);
        // friendLevel comes from "membership". 0 hides the badge, while 1 and 2 show it with
        // different drawables; any other value leaves the view as the layout set it.
        switch (Contants.friendLevel) {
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
        }
    }

    /**
     * Codes for the profile and photo flow and the favorite result. The small codes handled below
     * (0, 1, -1, -2, 2, 4, 5, 11, 12) come from getNote, the note list and zuZhi.
     */
    private final int LOAD_INFO_SUCCESS = 100;
    private final int LOAD_PHOTO_SUCCESS = 200;
    private final int FAVROITE_SUCCESS = 300;

    /**
     * Created on the main thread without an explicit Looper, so every case below runs on the main
     * thread. Cases 2, 4 and 5 read their data from msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_INFO_SUCCESS:
                    loadPhoto();
                    break;
                case LOAD_PHOTO_SUCCESS:
                    // With the same gender, both the floating bar and the header action row are
                    // hidden; otherwise the header row is shown. Then the header is filled, notes
                    // are fetched on a normal load, and the profile list is refreshed.
                    if (Contants.userGender == Contants.friendGender) {
                        pagexuanfu.setVisibility(View.GONE);
                        xuanfu.setVisibility(View.GONE);
                    } else {
                        xuanfu.setVisibility(View.VISIBLE);
                    }
                    setOtherPage();
                    if (markFlush == 0) {//不是下拉刷新
                        getNote();
                    } else {//是下拉刷新
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                    aboutAdapter.updateData(mValues);
                    break;
                case FAVROITE_SUCCESS:
                    Toast.makeText(OtherPageActivity.this, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
                    break;
                case 0://note解析错误或者没有返回
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;
                case 1://note解析成功
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    noteAdapter.updateData(notes);
                    break;
                case -1://note解析成功,已加载全部数据
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    // Once everything is loaded, the footer listener is swapped for one that only
                    // closes the indicator, so further pull-ups send no requests until page 1 is
                    // loaded again (see getNote). The "已加载全部"
                    // footer is added, and the adapter is set again so the list picks up the new
                    // footer.
                    mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                        //加载更多
                        @Override
                        public void onFooterRefresh(PullToRefreshView view) {
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                    });
                    allLoadedFooter = LinearLayoutSC();
                    pageNote.addFooterView(allLoadedFooter);
                    noteAdapter.updateData(notes);
                    pageNote.setAdapter(noteAdapter);
                    break;
                case -2://没有信息
                    noNoteNumber = true;
                    if (markAdapter == 1) {
                        noNote.setVisibility(View.VISIBLE);
                    }
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;
                case 2://删除note
                    // Removes only the first note whose id equals the String in msg.obj. An id
                    // that matches nothing leaves the list unchanged, but the adapter is still
                    // refreshed.
                    String bindId = (String) msg.obj;
                    for (int i = 0; i < notes.size(); i++) {
                        if (notes.get(i).getId().equals(bindId)) {
                            notes.remove(i);
                            break;
                        }
                    }
                    noteAdapter.updateData(notes);
                    break;
                case 4://Note翻译
                    // msg.obj is {noteId, translation}; every note with that id receives the
                    // translation.
                    String[] ary = (String[]) msg.obj;
                    for (Note note : notes) {
                        if (note.getId().equals(ary[0])) {
                            note.setTrans(ary[1]);
                        }
                    }
                    noteAdapter.updateData(notes);
                    break;
                case 5://评论翻译
                    // msg.obj is {noteId, translation, commentIndex}. The index is parsed as an
                    // int and the text is wrapped in parentheses; for example, {"n1", "hi", "2"}
                    // sets comment 2 of note n1 to "(hi)".
                    String[] arys = (String[]) msg.obj;
                    for (Note note : notes) {
                        if (note.getId().equals(arys[0])) {
                            note.getComments().get(Integer.parseInt(arys[2])).setTrans("(" + arys[1] + ")");
                        }
                    }
                    noteAdapter.updateData(notes);
                    break;
                case 11:
                    Toast.makeText(OtherPageActivity.this, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(OtherPageActivity.this, getResources().getString(R.string.photoerror), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Requests one page of the friend's notes on a worker thread. A status 1 reply is parsed and
     * applied on the main thread; any other status, or any exception while reading the reply,
     * sends 0, which only closes both indicators.
     */
    public void getNote() {
        final String path = Contants.SERVER + "user/dynamic?";
        // The server index is zero-based while page starts at 1, so page 1 asks for index 0 with
        // 20 notes per request. page only advances on the UI thread, after a batch has been
        // added.
        final String requestData = "device=1&index="+(page-1)+"&size=20&sid="+Contants.friendId;
        // Captured before the thread starts, so the reply is treated as a first page according to
        // page at call time, even if page changes before the reply arrives.
        final boolean firstPage = page == 1;
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            // Notes are parsed into a local list so that the shared notes list is
                            // not touched off the main thread.
                            final List<Note> loaded = new ArrayList<Note>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    String noteId = dataObject.getString("id");
                                    String noteType = dataObject.getString("type");
                                    String noteConten = dataObject.getString("content");
                                    JSONArray Photos = dataObject.getJSONArray("urls");
                                    String notePhotos = null;
                                    // The loop keeps only the last entry of "urls", with any
                                    // _p<digits> part rewritten to _p180, so a_p640.jpg becomes
                                    // a_p180.jpg. An empty array leaves notePhotos null for
                                    // StringUtil.stringToList.
                                    for (int j = 0; j < Photos.length(); j++) {
                                        notePhotos = (String) Photos.get(j);
                                        notePhotos = notePhotos.replaceAll("_p\\d+", "_p180");
                                    }
                                    String noteTime = dataObject.getString("time");
                                    // "total" and "praiseTotal" are optional and default to empty
                                    // strings. The praise and comment lists start empty for every
                                    // note.
                                    String total = "";
                                    if (dataObject.has("total")) {
                                        total = dataObject.getString("total");
                                    }
                                    String praiseTotal = "";
                                    if(dataObject.has("praiseTotal")){
                                        praiseTotal = dataObject.getString("praiseTotal");
                                    }
                                    List<PraisesBean> prasieslist = new ArrayList<PraisesBean>();
                                    List<CommentBean> commentslist = new ArrayList<CommentBean>();
                                    // Every note gets the Encounter built by loadInfo as its user,
                                    // so this expects loadInfo to have parsed a profile first.
                                    Note note = new Note(noteId, noteType, noteConten, StringUtil.stringToList(notePhotos), noteTime, user,"", praiseTotal, prasieslist, total, commentslist);
                                    loaded.add(note);
                                }
                            // The list shown by the adapter is changed on the UI thread only.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing happens only when page was reset to 1 by a pull-down
                                    // refresh or on the first load, which also lets footer pulls load
                                    // further pages again. Later pages append to the same list.
                                    if (firstPage) {
                                        if (notes.size() > 0) {
                                            notes.clear();
                                        }
                                        mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
                                        pageNote.removeFooterView(allLoadedFooter);
                                    }
                                    // Only an empty reply ends paging. With 45 notes at size 20,
                                    // pages 1 to 3 return 20, 20 and 5 notes and page reaches 4;
                                    // page 4 returns nothing, so -1 marks everything loaded. An
                                    // empty first page sends -2 instead.
                                    if (loaded.isEmpty()) {//数据获取完
                                        if (notes.size() <= 0 && firstPage) {//如果没有数据
                                            handler.sendEmptyMessage(-2);
                                        } else if (notes.size() > 0) {//数据全部加载完毕，但是有加载过数据
                                            handler.sendEmptyMessage(-1);
                                        }
                                    } else {//还有数据
                                        notes.addAll(loaded);
                                        page++;
                                        handler.sendEmptyMessage(1);//解析成功
                                    }
                                }
                            });
                            break;
                        default:
                            handler.sendEmptyMessage(0);//解析失败
                            break;
                    }
                } catch (Exception ex) {
                    // One malformed note, such as one with a missing key, drops the whole batch.
                    handler.sendEmptyMessage(0);//JSONArray解析错误，解析失败
                }
            }
        }.start();
    }

    /**
     * Fetches the friend's albums and flattens their photos into imageUrl and a new photo list,
     * rewriting each _p<digits> part to _p0 (x_p180.jpg becomes x_p0.jpg). It publishes the list
     * to Contants.listPhoto and then sends LOAD_PHOTO_SUCCESS. Other statuses send nothing, and
     * exceptions are only printed.
     */
    public void loadPhoto() {
        final String path = Contants.SERVER + "album/get";
        final String requestData = "device=1&friendId=" + Contants.friendId + "&userId=" + Contants.userID;
        new Thread() {
            public void run() {
                try {
                    String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                    JSONObject response = new JSONObject(jsonData);
                    int status = response.getInt("status");

                    switch (status) {
                        case 1:
                            JSONArray ablums = response.getJSONArray("data");
                            photo = new ArrayList<Photo>();
                            // imageUrl is cleared and refilled on this worker thread, and
                            // setOtherPage reads it once the message arrives.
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
                                    url = url.replaceAll("_p\\d+", "_p0");
                                    imageUrl.add(url);
                                    photo.add(new Photo(photoId, description, url, ablumindex));
                                }
                            }
                            Contants.listPhoto = photo;
                            disShowProgress();
                            Message msg = new Message();
                            msg.what = LOAD_PHOTO_SUCCESS;//照片加载完成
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

    /**
     * 对方用户基本资料网络请求
     */
    void loadInfo() {
        // Shows a progress indicator and requests the friend's profile on a worker thread. Status
        // 1 fills the fields and photos and sends LOAD_PHOTO_SUCCESS. Any other status shows the
        // server's "info" text as a toast, and an exception only closes the progress indicator.
        final String path = Contants.SERVER + "user/profile?";
        final String requestData = "device=1&sid=" + Contants.friendId;
        showProgress(R.string.loading);
        new Thread() {
            public void run() {
                try {
                    String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                    // Stored before parsing, so even a failed reply's text is what the album
                    // screen later receives.
                    JSONDATA = jsonData;
                    JSONObject json = new JSONObject(jsonData);
                    int status = json.getInt("status");
                    if (status == 1) {
                        JSONObject data = json.getJSONObject("data");
                        stopType = data.getInt("stop");
                        JSONObject response = data.getJSONObject("base");
                        String id = response.getString("id");
                        mValues[0] = response.getString("name");

                        Contants.friendAge = response.getString("age");
                        mValues[2] = Contants.friendAge;

                        Contants.friendCountry = response.getString("country");
                        mValues[8] = Contants.friendCountry;

                        // friendGender is written to Contants before the handler compares it with
                        // userGender. The gender text is set only for MAN or WOMAN; any other
                        // value leaves mValues[1] as it was.
                        Contants.friendGender = response.getInt("gender");
                        if (Contants.friendGender == Contants.MAN)
                            mValues[1] = getResources().getString(R.string.man);
                        if (Contants.friendGender == Contants.WOMAN)
                            mValues[1] = getResources().getString(R.string.woman);

                        int height = response.getInt("height");
                        String[] heightString = getResources().getStringArray(R.array.heigh);
                        // For height and the other coded fields, -1 means unset and gives ""; any
                        // other value indexes the matching string array, so height 3 shows
                        // heightString[3]. An index past the array's end throws, and the catch
                        // then only closes the progress indicator.
                        if (height == -1) {
                            mValues[5] = "";
                        } else {
                            mValues[5] = heightString[height];
                        }
                        iconUrl = response.getString("icon");
                        iconUrl = ImageUtil.getImgBySize(iconUrl,80);
                        // If the profile id equals the signed-in id, the icon updates
                        // Contants.userIcon; otherwise it updates friendIcon.
                        if (id.equals(Contants.userID)) {
                            Contants.userIcon = iconUrl;
                        } else {
                            Contants.friendIcon = iconUrl;
                        }

                        //体重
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

                        mValues[9] = response.getString("city");

                        mValues[11] = response.getString("work");

                        //教育水平
                        int education = response.getInt("education");
                        String[] educationString = getResources().getStringArray(R.array.edcuation);
                        if (education == -1) {
                            mValues[10] = "";
                        } else {
                            mValues[10] = educationString[education];
                        }


                        //收入
                        int income = response.getInt("income");
                        String[] incomeString = getResources().getStringArray(R.array.icome);
                        if (income == -1) {
                            mValues[12] = "";
                        } else {
                            mValues[12] = incomeString[income];
                        }
                        if (response.has("simpleId")) {
                            mValues[13] = response.getString("simpleId");
                        } else {
                            mValues[13] = "";
                        }

                        Contants.friendOnline = response.getBoolean("active");
                        Contants.friendLevel = response.getInt("membership");

                        String language = response.getString("language");
                        // The code's position in strs selects the entry of R.array.language, so
                        // "ja" at position 3 shows lang[3]. An empty or unknown code leaves
                        // mValues[3] unchanged.
                        if (!"".equals(language)) {
                            String[] strs = new String[]{"zh", "zh-TW", "en", "ja", "ko", "de", "es", "fr", "it", "nl", "pt", "ru"};
                            String[] lang = getResources().getStringArray(R.array.language);
                            for (int index = 0; index < strs.length; index++) {
                                if (strs[index].equals(language)) {
                                    mValues[3] = lang[index];
                                }
                            }
                        }

                        //婚姻
                        int marriage = response.getInt("relationship");
                        String[] relationship = getResources().getStringArray(R.array.marriages);
                        if (marriage == -1) {
                            mValues[7] = "";
                        } else {
                            mValues[7] = relationship[marriage];
                        }
                        // The Encounter reads "active" and "gender" as text through getString, and
                        // it reuses the resized iconUrl.
                        user = new Encounter(response.getString("id"), response.getString("name"), response.getString("active"),
                                response.getString("gender"), iconUrl, response.getString("age"), response.getString("country"), response.getString("city"));

                        // This "photo" array is flat, with albumId on each item, unlike
                        // loadPhoto's nested albums, and its URLs are kept unchanged.
                        JSONArray ablums = data.getJSONArray("photo");
                        photo = new ArrayList<Photo>();

                        imageUrl.clear();

                        for (int i = 0; i < ablums.length(); i++) {
                            JSONObject json2 = ablums.getJSONObject(i);
                            String ablumindex = json2.getString("albumId");
                            String photoId = json2.getString("id");
                            String description = "";
                            String url = json2.getString("url");
                            imageUrl.add(url);
                            photo.add(new Photo(photoId, description, url, ablumindex));
                        }
                        Contants.listPhoto = photo;
                        disShowProgress();
                        Message msg = new Message();
                        // LOAD_PHOTO_SUCCESS is sent straight from here, so this path takes the
                        // photos from the profile reply and never runs loadPhoto.
                        msg.what = LOAD_PHOTO_SUCCESS;//所有加载完毕
                        handler.sendMessage(msg);
                    } else if (status == 500) {
                        final String info = json.getString("info");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OtherPageActivity.this, info, Toast.LENGTH_SHORT).show();
                            }
                        });
                        disShowProgress();
                    } else {
                        final String info = json.getString("info");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OtherPageActivity.this, info, Toast.LENGTH_SHORT).show();
                            }
                        });
                        disShowProgress();
                    }

                } catch (Exception e) {
                    disShowProgress();
                }
            }
        }.start();
    }
    /**
     * 添加我的特殊好友
     */
    public void addFavroitePeople() {
        // Adds the friend as a favorite. Only a status 1 reply gives feedback, a toast through
        // FAVROITE_SUCCESS; any other status and any exception end silently.
        final String path = Contants.SERVER + "favor/add?";
        final String requestData = "device=1&favorId=" + Contants.friendId;

        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1://添加特殊好友成功
                            handler.sendEmptyMessage(FAVROITE_SUCCESS);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }.start();
    }



    /**
     * 禁止留言、解除禁止留言 弹框
     */
    public void zuZhiDialog() {
        // Stopping asks for confirmation first, while unstopping (stopType not 0) is sent at once.
        if(stopType == 0){
            DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
            builder.setTitle(R.string.dialog_note);
            builder.setMessage(R.string.stop_note);
            builder.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            builder.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    zuZhi(1);
                }
            });
            builder.create().show();
        }else{
            zuZhi(0);
        }
    }

    /**
     * 禁止留言、解除禁止留言
     */
    public void zuZhi(int type){
        // type 1 stops the friend and 0 lifts the stop. On success, stopType is flipped on the
        // worker thread and the next openMoreDialog labels its button from the new value; failure
        // sends 12.
        final String path = Contants.SERVER + "user/stop";
        final String requestData = "device=1&type="+type+"&stopId="+Contants.friendId;

        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1://成功 禁止或解禁
                            if(stopType == 0){
                                stopType = 1;
                            }else{
                                stopType = 0;
                            }
                            handler.sendEmptyMessage(11);
                            break;
                        default://失败
                            handler.sendEmptyMessage(12);
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }.start();
    }



    /**
     * 举报
     */
    public void juBao() {
        // Opens the report screen for the friend, passing friendId under "id".
        Intent intent = new Intent(OtherPageActivity.this, JuBaoActivity.class);
        intent.putExtra("id", Contants.friendId);
        startActivity(intent);
    }

    /**
     * Builds a bottom dialog with album, stop/unstop and report buttons plus cancel. The stop
     * label is chosen from stopType when the dialog opens, so it reflects the last successful
     * zuZhi.
     */
    public void openMoreDialog(){
        BottomDialog.Builder builderFl = new BottomDialog.Builder(this);
        builderFl.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builderFl.setPositiveButton(R.string.album,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                Intent intent = new Intent(OtherPageActivity.this, AblumActivity.class);
                intent.putExtra("id", Contants.friendId);
                intent.putExtra("page", 1);
                // page 1 and the raw profile JSON go to AblumActivity along with the friend id.
                intent.putExtra("JSONDATA",JSONDATA);
                startActivity(intent);
            }
        });
        String stopOrNostop;
        if(stopType == 0){
            stopOrNostop = getResources().getString(R.string.stop);
        }else{
            stopOrNostop = getResources().getString(R.string.unstop);
        }
        builderFl.setPositiveButtonTwo(stopOrNostop,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                zuZhiDialog();
            }
        });
        builderFl.setPositiveButtonThree(R.string.report,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                juBao();
            }
        });
        builderFl.create().show();
    }

    /**
     * 初始化ImageView 滚动条
     */
    private void InitImageView() {
        // Scales the cursor bitmap's width to half the screen and leaves its height alone, since
        // scaleHeight is bmpH / bmpH = 1. For a 100px-wide bitmap on a 1080px screen, newBmpW is
        // 540 and scaleWidth is 5.4. The translation is 0 because offset is 0.
        cursor = (ImageView) findViewById(R.id.cursor);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.titleprogress);
        //获取图片宽高
        bmpW = bitmap.getWidth();
        bmpH = bitmap.getHeight();
        //获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        newBmpW = screenW / 2;
        float scaleWidth = ((float) newBmpW) / bmpW;
        float scaleHeight = ((float) bmpH) / bmpH;
        offset = 0;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);//长和宽放大缩小的比例
        matrix.postTranslate(offset * newBmpW, 0);
        cursor.setImageMatrix(matrix);
        // A zero-distance animation with fillAfter pins the cursor at x = 0 under the left tab;
        // the tab clicks later animate it between 0 and newBmpW.
        Animation animation = new TranslateAnimation(0, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(100);
        cursor.startAnimation(animation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reusing this activity with a new intent empties the shared BitmapCache and closes any
        // open side menu.
        BitmapCache.getInstance().clearCache();
        slidingMenu.showContent(true);
    }

    private void updateIM(){
        // The recent chat users are read again from the database each time, and userList is
        // replaced rather than edited.
        UserDao dao = new UserDao(Contants.context);
        userList = dao.selectLeastUser();
        // With no recent chat users, the badge is left as it was. Otherwise the badge is hidden
        // when the unread total is 0.
        if(userList.size()>0){
            if(msgCountText != null){
                if (Contants.msgSum > 0) {
                    msgCountText.setVisibility(View.VISIBLE);
                    msgCountText.setText(""+Contants.msgSum);
                }else{
                    msgCountText.setVisibility(View.GONE);
                }
            }
            if(imAdapter != null){
                imAdapter.updateUI(userList);
            }
        } else if (imAdapter != null) {
            imAdapter.updateUI(userList);
        }
    }

    public void setLeftMenu() {
        // The contacts ListView comes from an inflated layout that is not attached here; it
        // reaches the screen through the right-hand menu that viewUtil builds around imAdapter.
        mListView = (ListView) View.inflate(this, R.layout.act_right_im, null).findViewById(R.id.lv_im_contacts);
        imAdapter = new IMNewsAdapter(userList, mListView, this);

        RelativeLayout ignoreLayout = (RelativeLayout) findViewById(R.id.page_img);
        // The photo area is registered as ignored by the sliding menu, so swiping through photos
        // is not taken as a menu drag.
        slidingMenu.addIgnoredView(ignoreLayout);
        slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
        slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));

        // The chat list's loading state is settled only when Contants.ChatListShow is 1; HaveChat
        // 0 then shows the empty-chat view.
        if(Contants.ChatListShow == 1){
            viewUtil.goneProgressBar();
            if(Contants.HaveChat == 0){
                viewUtil.showNoChatView();
            }else{
                viewUtil.goneNoChatView();
            }
        }

        if(Contants.websovketisConnection){
            viewUtil.goneTitleProgressBar();
        }

        findViewById(R.id.bt_mean_mean).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                slidingMenu.showMenu(true);
            }});
        findViewById(R.id.bt_IM).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                slidingMenu.showSecondaryMenu(true);
            }});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only for a signed-in user. Otherwise, the splash screen is
        // started and this activity finishes, which matches onCreate skipping all setup.
        if(Contants.userID != null){
            broadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.send.msg");
            intentFilter.addAction("action.change.userMessage");
            registerReceiver(broadcastReceiver, intentFilter);
        }else{
            Intent intent = new Intent(OtherPageActivity.this,SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateIM();
        viewUtil.updateMsgNum();
        viewUtil.setPosition();
        viewUtil.updateRightView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * "action.send.msg" refreshes the chat list and the unread counts, while
     * "action.change.userMessage" refreshes the right-hand menu.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals("action.send.msg")){
                updateIM();
                viewUtil.updateMsgNum();
            }
            if(action.equals("action.change.userMessage")){
                viewUtil.updateRightView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK first, whatever its request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a new comment as string extras. "position" is parsed as an index
        // into notes, so "0" adds the comment to the first note, and message 1 then refreshes the
        // list and closes both indicators.
        if(requestCode == 1){
            if(data != null){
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
                int position = Integer.parseInt(data.getExtras().getString("position"));
                CommentBean comment = new CommentBean(id, words, posterId, posterSimpleId, posterName, posterIcon, replyId, replySimpleId, replyName, replyIcon, time, "");
                notes.get(position).getComments().add(comment);
                handler.sendEmptyMessage(1);
            }
        }
    }
}
