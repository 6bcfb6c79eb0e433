/*
 * Runs the app's main screen once a user is signed in: a paged list or grid of online users, a
 * nearby-users list fed by a location service, a horizontal wall strip with its own entry for the
 * user, and two sliding side menus, the right one holding IM contacts. Each network call runs on a
 * plain thread through HttpUtil and reports back by sending a numbered message to the one handler,
 * which is where views change. Broadcasts, EventBus photo events and activity results are turned
 * into the same handler messages or into uploads. Shared state lives in static Contants fields and
 * preferences. onCreate builds the views and adapters only when Contants.userID is set, and
 * onResume relies on that having happened.
 */
package com.meltabex.bglast.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.GridAdapter;
import com.meltabex.bglast.adapter.HorizontalListViewAdapter;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.adapter.NearbyAdapter;
import com.meltabex.bglast.adapter.OnlineAdapter;
import com.meltabex.bglast.bean.ADInfo;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.FriendInfo;
import com.meltabex.bglast.bean.NearbyInfo;
import com.meltabex.bglast.bean.OnlineInfo;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.service.LocationService;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.CycleViewPager;
import com.meltabex.bglast.util.EventCenter;
import com.meltabex.bglast.util.HorizontalListView;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.LoopMsg;
import com.meltabex.bglast.util.LoopSystemMsg;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.UploadHead;
import com.meltabex.bglast.util.Util;
import com.meltabex.bglast.util.VerificationUtil;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiyActivityDialog;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.DiyUploadIconDialog;
import com.meltabex.bglast.widget.PullToRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 初次进入程序获取在线人中分页
public class MainActivity extends BaseFragmentActivity {
    /**
     * Static handle to this activity, assigned in onCreate. The search, wall and encounter
     * listeners and the default-icon lookup read it after that point.
     */
    public static Context context;
    //一分钟所有连接次数
    public static int acounts = 0;
    public static boolean flag = false;
    /**
     * Held but not assigned in the code here.
     */
    ImageView mEd;
    //和用户中心共用一个路径
    public static File filename;

    /**
     * Adapter for the IM contact list in the right menu. It is created in setMainView. updateUI,
     * deleteChatFriend and onNewIntent call it directly, so any of them running before setMainView
     * would fail.
     */
    public IMNewsAdapter imAdapter;

    /**
     * Containers for the online list, the online grid and the nearby list, looked up in
     * setMainView. Every online load path ends by completing both header and footer on the list
     * and the grid containers. That stops the spinner on whichever one is showing, without
     * checking which it is.
     */
    PullToRefreshView mPullToRefreshView;
    PullToRefreshView mPullToRefreshGridView;
    PullToRefreshView nearbyPullToRefreshView;

    //实现点击按钮进行切换两种展示页面所需要的组件
    public RelativeLayout bgChange;
    /**
     * Its background switches between the grid and list drawables as the bgChange toggle flips
     * show.
     */
    public Button btnClick;
    //定义两种页面，1表示listview，2表示gridview
    public int show = 1;

    /**
     * Contact list inside the inflated right-menu layout, not inside the main content view.
     */
    public ListView mListView;
    /**
     * Created only inside the userID branch of onCreate. onResume, onPause and the handler cases
     * call it without a null check.
     */
    private ViewUtil viewUtil;
    private LinearLayout llOnlineTitle, llNearbyTitle;
    private TextView tvOnlineTitle, tvNearbyTitle;
    private ImageView ivOnlineTitleImage, ivNearbyTitleImage;
    /**
     * llNoGps is the notice asking the user to turn on location. Handler code 123125 shows it, and
     * a successful nearby load (123123) hides it.
     */
    private LinearLayout llOnline, llNearby, llNoGps;
    private TextView tvSetGps;

    public GridAdapter gAdapter;
    private ListView lv;
    private GridView gv;
    public OnlineAdapter adapter;
    // 初始化分页页码
    public int page = 1;
    /**
     * Page of the nearby list to request next, starting at 1. loadNearby sends nearbyPage - 1 as
     * the index. A header pull resets it to 1, and handler code 123123 raises it after rows are
     * shown.
     */
    public int nearbyPage = 1;
    /**
     * Stays 1 until the nearby title is first tapped. That tap clears it, so the tab starts
     * LocationService only on its first opening. Later refreshes restart the service from the pull
     * handler instead.
     */
    public int isNearbyFrist = 1;
    public int listUserCount = 0;
    public long endtime = 0;
    public boolean isLoadOver = true;

    //IM消息条数控件
    private TextView tv_main_im_msg;
    // CM请求返回数据
    private List<OnlineInfo> list;

    /**
     * Recent IM contacts, replaced by a fresh UserDao query on each updateUI and then handed to
     * imAdapter.
     */
    public List<User> userList = new ArrayList<User>();

    public boolean ifOnResume = true;//设置第一次开启把显示多条消息的线程方法开启

    /**
     * Volley queue created in onCreate. onStop stops it and onDestroy cancels requests tagged with
     * this activity. Both calls are null-guarded, which covers the case where onCreate skipped
     * setup.
     */
    public RequestQueue mqueue;

    View mainView;
    View contentView;
    FriendInfo info;

    /**
     * Registered in onCreate only when a user is signed in. onDestroy unregisters it only when
     * non-null, which matches that condition.
     */
    private MyBroadcastReceiver broadcastReceiver;

    private ListView nv;
    /**
     * Rows behind nearbyAdapter. Only the handler changes the list, so every change happens on the
     * main thread.
     */
    private List<NearbyInfo> nearbyList;
    public NearbyAdapter nearbyAdapter;

    /**
     * Retry labels. topReloading covers the wall strip and reLoading covers the online list; each
     * one's click reloads its own section.
     */
    private TextView topReloading,reLoading;

    private HorizontalListView wallList; // 广场未读消息
    /**
     * Shows the user's own icon, or a gender default, next to the wall strip. onCreate, onResume
     * and handler code 1001 reload it.
     */
    private ImageView wallSelfPhoto;
    private ImageView wallAdd;

    private HorizontalListViewAdapter wallListAdapter;
    /**
     * Rows behind the wall strip. Handler codes 0 and 1 refill it in place, and the wall item
     * listener reads the tapped entry from it by position.
     */
    private List<Encounter> encounters;

    private ImageButton btnHomeEncounter;

    /**
     * Coordinates from the last successful GPS broadcast. loadNearby uses them only when the
     * OPENLAT preference is not "true"; otherwise it reads the saved USERLAT and USERLON
     * preferences.
     */
    private String mLatitude, mLongitude;
    private boolean isObtainLoc = false;

    /**
     * Queues lo on the handler to run 10 seconds from now. Once existDialog sets
     * Contants.isFinish, nothing new is queued.
     */
    private void LoopMsg() {
        if (!Contants.isFinish) {
            handler.postDelayed(lo, 10000);
        }
    }

    /**
     * Queues loopSystem on the handler after 10 seconds, under the same isFinish guard. onCreate
     * calls it once.
     */
    private void LoopSystemMsg() {
        if (!Contants.isFinish) {
            handler.postDelayed(loopSystem, 10000);
        }
    }

    /**
     * Reloads recent contacts and the unread total from UserDao. It shows the total on the title
     * badge, or hides the badge when the total is 0; for example, a total of 3 shows "3". It then
     * rebinds the IM list. onResume and handler codes 740, 743, 744, 745 and 902 all call it.
     */
    private void updateUI() {
        System.out.println("刷新了左侧IM最近联系人，IM信息最新条目数");
        UserDao userDao = new UserDao(Contants.context);
        userList = userDao.selectLeastUser();
        Contants.msgSum = userDao.selectMsgCounts();
        if (tv_main_im_msg != null) {
            if (Contants.msgSum > 0) {
                tv_main_im_msg.setText(Contants.msgSum + "");
                tv_main_im_msg.setVisibility(View.VISIBLE);
            } else {
                tv_main_im_msg.setVisibility(View.GONE);
            }
        }
        // Needs imAdapter, so updateUI is only valid after setMainView has run.
        imAdapter.updateUI(userList);
        mListView.setAdapter(imAdapter);
        // 开始轮询，不停地查询显示聊天信息
        if (ifOnResume) {
            ifOnResume = false;
            LoopMsg();
        }
    }

    /**
     * Banner pages handed to the cycle pager. initialize adds a wrap-around copy at each end, so
     * two banners give four pages.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * One ADInfo per real banner, carrying its position and the click type that
     * mAdCycleViewListener acts on.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();

    // banner图
    public List<ImageView> bannerImageList = new ArrayList<ImageView>();
    /**
     * Drawables shown as banners. Their count sets how many ADInfo entries initialize creates;
     * with two entries, the click types are 1 and 2.
     */
    private int[] imageUrls = new int[]{R.drawable.banner3,
            R.drawable.banner2};
    private int[] ActionImageUrls = new int[]{R.drawable.banner1,
            R.drawable.banner2};

    /**
     * Banner pager fragment, looked up in initialize from the fragment manager.
     */
    private CycleViewPager cycleViewPager;
    /**
     * Banner container. initialize hides it at the start, and handler codes 123123 and 123125 hide
     * it again.
     */
    private LinearLayout llCycleViewpager;
    //判断缓冲进度降
    private boolean isloading = false;
    // handler更新UI
    private Handler handler = new Handler() {
        // Runs on the main thread and is the only place that touches views after background
        // requests. Codes 0-3 come from the wall requests, 200/201 from loadOnline or
        // MyErrorListtener, 123123-123126 from the nearby and location flow, 360-362 from
        // send360Activity, 740-749 from MyBroadcastReceiver, 902 from update(), and 1001 from
        // UploadHead.uploadIcon, which is given this handler.
        public void handleMessage(android.os.Message msg) {
            // msg.what chooses the update. Each case reads only what its sender puts in msg.obj,
            // and cases 0, 1, 200 and 123123 cast it to the list type their sender built.
            switch (msg.what) {
                // 更新上方广场近期消息图像
                case 0:
                    // Code 0 is the first wall load. It builds a new adapter over encounters and
                    // hides the wall retry label. Code 1 below reuses the existing adapter, so it
                    // needs one to be set already.
                    encounters.clear();
                    encounters.addAll((List<Encounter>) msg.obj);
                    wallListAdapter = new HorizontalListViewAdapter(MainActivity.this, encounters);
                    wallList.setAdapter(wallListAdapter);
                    topReloading.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    encounters.clear();
                    encounters.addAll((List<Encounter>) msg.obj);
                    wallListAdapter.updateDate(encounters);
                    viewUtil.updateHead();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, R.string.photosuccess, Toast.LENGTH_SHORT).show();
                    // After a wall post succeeds, the wall reloads. It sends note 0 when no
                    // adapter exists yet (the first load failed), so code 0 creates one, and note
                    // 1 otherwise to refresh the existing adapter.
                    loadWallPeople(wallListAdapter == null ? 0 : 1);
                    break;
                case 3:
                    // Code 3 comes from a failed wall request or a status other than 1. The retry
                    // label appears and the current rows stay.
                    topReloading.setVisibility(View.VISIBLE);
                    break;
                case 200:
                    if (page == 1) {
                        // Example: a header pull sets page to 1, so the reply replaces all rows. A
                        // footer pull at page 3 appends to the rows already shown.
                        list.clear();
                    }
                    list.addAll((List<OnlineInfo>) msg.obj);
                    // Both adapters hold the same list, so the list and grid views stay in step
                    // whichever one is visible.
                    adapter.updateDate(list);
                    gAdapter.update(list);
                    // Page advances only after a successful reply has been shown, so a failed
                    // request (201) retries the same page on the next pull, and an empty first
                    // page offers reload instead.
                    if (list.size() <= 0) {
                        reLoading.setVisibility(View.VISIBLE);
                    } else {
                        if (reLoading.getVisibility() == View.VISIBLE) {
                            reLoading.setVisibility(View.GONE);
                        }
                        page++;
                    }
                    // All four completions run whatever the result, so no spinner is left turning.
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshGridView.onHeaderRefreshComplete();
                    mPullToRefreshGridView.onFooterRefreshComplete();
                    break;
                case 201:
                    // On failure, rows already loaded are kept. The retry label appears only when
                    // nothing has ever loaded.
                    if (list.size() <= 0) {
                        reLoading.setVisibility(View.VISIBLE);
                    }
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshGridView.onHeaderRefreshComplete();
                    mPullToRefreshGridView.onFooterRefreshComplete();
                    break;
                case 123123:
                    // Nearby rows have arrived. This hides the no-location notice and the banner,
                    // replaces the rows on page 1 and appends them on later pages.
                    llNoGps.setVisibility(View.GONE);
                    llCycleViewpager.setVisibility(View.GONE);
                    if (nearbyPage == 1) {
                        nearbyList.clear();
                    }
                    nearbyList.addAll((List<NearbyInfo>) msg.obj);
                    if (nearbyPage == 1) {
                        if (nearbyList.size() < 0) {
                            reLoading.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    if (reLoading.getVisibility() == View.VISIBLE) {
                        reLoading.setVisibility(View.GONE);
                    }
                    nearbyAdapter.updateDate(nearbyList);

                    // The page advances only once rows are shown. A failed request, or one that
                    // returned nothing, leaves nearbyPage unchanged, so the next pull asks for the
                    // same index.
                    nearbyPage++;
                    nearbyPullToRefreshView.onHeaderRefreshComplete();
                    nearbyPullToRefreshView.onFooterRefreshComplete();
                    break;
                case 123124:
                    // Code 123124 means the reply held no rows. On page 1 the list is emptied. On
                    // later pages the rows stay, and the "no more" toast shows either way.
                    if (nearbyPage == 1) {
                        nearbyList.clear();
                    }
                    // 当前没有更多的推荐了
                    BaseActivity.toast(R.string.no_more);
                    nearbyAdapter.updateDate(nearbyList);
                    nearbyPullToRefreshView.onHeaderRefreshComplete();
                    nearbyPullToRefreshView.onFooterRefreshComplete();
                    break;
                case 123125:
                    // No location was obtained, so the banner is hidden and the location prompt
                    // shown.
                    llCycleViewpager.setVisibility(View.GONE);
                    llNoGps.setVisibility(View.VISIBLE);
                    break;
                case 123126:
                    // Code 123126 follows the return from the location settings screen (request
                    // 4). It restarts LocationService so a new position can be broadcast.
                    MainActivity.this.startService(new Intent(MainActivity.this, LocationService.class));
                    break;
                case 360:
                    // Codes 360 to 362 come from send360Activity: status 1 gives 360, status 2
                    // gives 361, and any other status or a parse failure gives 362. Each code
                    // shows one warning text in a notice dialog.
                    DiyAcitivityTitelDialogShow(R.string.activity360warning1);
                    break;
                case 361:
                    DiyAcitivityTitelDialogShow(R.string.activity360warning3);
                    break;
                case 362:
                    DiyAcitivityTitelDialogShow(R.string.activity360warning2);
                    break;
                case 740:
                    // Code 740 follows the msgNum broadcast. It hides the no-chat view when chats
                    // exist and the title spinner once the socket is connected, then runs the
                    // new-message alert and the IM refresh.
                    if (Contants.HaveChat == 1) {
                        viewUtil.goneNoChatView();
                    }
                    if (Contants.websovketisConnection) {
                        viewUtil.goneTitleProgressBar();
                    }
                    update();
                    updateUI();
                    break;
                case 741:
                    update();
                    break;
                case 742:
                    update();
                    break;
                case 743:
                    // Hides the chat list spinner when the list is flagged as shown, then
                    // refreshes the system counters and the IM list.
                    if (Contants.ChatListShow == 1) {
                        viewUtil.goneProgressBar();
                        System.out.println("30秒gone");
                    }
                    updateSystemMsg();
                    updateUI();
                    break;
                case 744:
                    updateUI();
                    break;
                case 745:
                    // Code 745 follows the list-changed broadcast. It settles the spinners, shows
                    // or hides the no-chat placeholder from Contants.HaveChat, then runs the same
                    // alert and refresh as 740.
                    if (Contants.websovketisConnection) {
                        viewUtil.goneTitleProgressBar();
                    }
                    viewUtil.goneProgressBar();
                    if (Contants.HaveChat == 0) {
                        viewUtil.showNoChatView();
                    } else {
                        viewUtil.goneNoChatView();
                    }
                    update();
                    updateUI();

                    // Logs how long the socket connection took, as the difference between the
                    // second and first websocket timestamps.
                    System.out.println("连接成功的时间:" + Contants.websocketSecondTime);
                    System.out.println("所花费的时间：" + (Contants.websocketSecondTime - Contants.websocketFristTime));

                    break;
                case 746:
                    // Code 746 makes the title spinner follow the socket connection flag.
                    if (Contants.websovketisConnection) {
                        viewUtil.goneTitleProgressBar();
                    } else {
                        viewUtil.showTitleProgressBar();
                    }
                    break;
                case 749:
                    updateSystemMsg();
                    break;
                case 902:
                    // Code 902 is sent by update() after an alert for an incoming message. It
                    // refreshes the menu counters and the IM list.
                    viewUtil.updateMsgNum();
                    updateUI();
                    break;
                case 1001:
                    // Code 1001 follows an icon upload. It reloads the user's photo from
                    // Contants.userIcon, falling back to pagemanUri when the icon is blank, and
                    // refreshes the head in the side menu.
                    Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(Contants.userIcon != null && !Contants.userIcon.trim().equals("") ? Contants.userIcon : Contants.pagemanUri,
                            wallSelfPhoto, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
                    viewUtil.updateHead();
                    break;
            }
        }
    };


    /**
     * lo is given this handler and activity, and LoopMsg() posts it with a 10-second delay.
     */
    public LoopMsg lo = new LoopMsg(handler, this, MainActivity.class);
    /**
     * Built the same way; LoopSystemMsg() posts it.
     */
    public LoopSystemMsg loopSystem = new LoopSystemMsg(handler, this, MainActivity.class);

    /**
     * A banner tap acts only while the pager is in cycle mode. Type 1 opens GoldActivity, type 2
     * opens TypeActivity, and any other type opens UpdateVipActivity. initialize assigns types 1
     * and 2.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                int positon = position - 1;
                if (info.getType() == 1) {
                    Intent intent = new Intent(MainActivity.this, GoldActivity.class);
                    MainActivity.this.startActivity(intent);
                } else if (info.getType() == 2) {
                    Intent intent = new Intent(MainActivity.this, TypeActivity.class);
                    MainActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, UpdateVipActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        }
    };

    /*
     * @实现对banner数据的初始化
     */
    @SuppressLint("NewApi")
    private void initialize() {
        // The banner container starts hidden.
        llCycleViewpager = (LinearLayout) findViewById(R.id.ll_cycle_viewpager);
        llCycleViewpager.setVisibility(View.GONE);
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        // 设置要显示的banner图片以及相应的事件的类型数目
        for (int i = 0; i < imageUrls.length; i++) {
            ADInfo info = new ADInfo();
            //设置当前banner图片的位置
            info.setPosition(i);
            //设置需要进行跳转的类型
            info.setType(i + 1);
            infos.add(info);
            ImageView im = new ImageView(this);
            im.setBackgroundResource(imageUrls[i]);
        }

        // Page order is: last image, each image in turn, then first image. With {banner3, banner2}
        // that gives banner2, banner3, banner2, banner3, and the end copies let the pager wrap
        // from either edge.
        ImageView im = new ImageView(this);
        im.setBackgroundResource(imageUrls[imageUrls.length - 1]);
        views.add(im);
        for (int i = 0; i < infos.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(imageUrls[i]);
            views.add(iv);
        }
        ImageView vim = new ImageView(this);
        vim.setBackgroundResource(imageUrls[0]);
        views.add(vim);
        // Turns on cycling and automatic paging every 5000 ms after the data is set.
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(5000);
    }


    // 主窗体的次目录
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google-only payment is on exactly when the user is not bound to a promoter.
        Contants.IS_ONLY_GOOGLE_PAY = !Contants.isBindPromoter;
        BitmapCache.getInstance().clearCache();
        mainView = View.inflate(this, R.layout.activity_main, null);
        setContentView(mainView);

        // A user without an icon whose iconTag is 0 or 1 is asked to upload one before anything
        // else is set up.
        if ((Contants.userIcon == null || "".equals(Contants.userIcon)) && (Contants.iconTag == 1 || Contants.iconTag == 0)) {
            noteUploadIcon();
        }

        // Views, adapters and listeners are built only for a signed-in user. Without one, the
        // fields stay null and onStart sends the user to SplashActivity.
        if (Contants.userID != null) {
            viewUtil = new ViewUtil();
            broadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.change.msgNum");
            intentFilter.addAction("action.change.onLine");
            intentFilter.addAction("action.change.List");
            intentFilter.addAction("action.change.TitleProgressBar");
            intentFilter.addAction("action.change.userMessage");
            intentFilter.addAction("action.user.GPSService");
            intentFilter.addAction("action.user.NoGPSService");
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }

            // Marks the main screen as active in the shared Contants state.
            Contants.isMain = true;
            encounters = new ArrayList<Encounter>();
            wallList = (HorizontalListView) findViewById(R.id.horizon_listview);
            wallSelfPhoto = (ImageView) findViewById(R.id.wallselfphoto);
            wallAdd = (ImageView) findViewById(R.id.walladdimg);
            tv_main_im_msg = (TextView) findViewById(R.id.tv_main_im_title);

            reLoading = (TextView) findViewById(R.id.re_loading);
            btnHomeEncounter = (ImageButton) findViewById(R.id.btn_home_encounter);
            topReloading = (TextView) findViewById(R.id.horizon_listview_reloading);
            lv = (ListView) findViewById(R.id.lv_online);
            gv = (GridView) findViewById(R.id.gv_online);
            nv = (ListView) findViewById(R.id.lv_nearby);
            context = this;

            llNearbyTitle = (LinearLayout) findViewById(R.id.ll_nearby_title);
            tvNearbyTitle = (TextView) findViewById(R.id.tv_nearby_title);
            ivNearbyTitleImage = (ImageView) findViewById(R.id.nearby_title_cursor);
            llNearby = (LinearLayout) findViewById(R.id.nearby_linearlayout);
            llNoGps = (LinearLayout) findViewById(R.id.ll_nogps);
            tvSetGps = (TextView) findViewById(R.id.tv_setgps);
            //tvSetGps加下划线
            tvSetGps.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Opens the system location settings with request code 4. onActivityResult turns its
            // return into handler code 123126, which restarts location lookup.
            tvSetGps.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(i, 4);
                }
            });

            llOnlineTitle = (LinearLayout) findViewById(R.id.ll_mean_title);
            tvOnlineTitle = (TextView) findViewById(R.id.tv_mean_title);
            llOnline = (LinearLayout) findViewById(R.id.online_linearlayout);

            ivOnlineTitleImage = (ImageView) findViewById(R.id.mean_title_cursor);
            // The titles switch between the online and the nearby panel. The first opening of
            // nearby starts the location lookup, whose broadcast then loads the nearby list.
            llNearbyTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    llOnline.setVisibility(View.GONE);
                    llNearby.setVisibility(View.VISIBLE);
                    ivOnlineTitleImage.setVisibility(View.INVISIBLE);
                    ivNearbyTitleImage.setVisibility(View.VISIBLE);
                    if (isNearbyFrist == 1) {
                        isNearbyFrist = 0;
                        startService(new Intent(MainActivity.this, LocationService.class));
                    }
                }
            });
            llOnlineTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    llNearby.setVisibility(View.GONE);
                    llOnline.setVisibility(View.VISIBLE);
                    ivNearbyTitleImage.setVisibility(View.INVISIBLE);
                    ivOnlineTitleImage.setVisibility(View.VISIBLE);
                }
            });

            // filename is where the KitKat-and-older camera path writes its photo.
            // iconFilePathString is where the crop step writes its output.
            filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
            iconFilePathString = Environment.getExternalStorageDirectory() + "/icon.jpg";

            Intent data = getIntent();
            // A "note" extra of 1 in the launching intent shows a long toast asking for an icon
            // upload.
            if (data.getExtras() != null) {
                if (data.getExtras().getInt("note") == 1) {
                    Toast.makeText(this, getResources().getString(R.string.noteuploadicon), Toast.LENGTH_LONG).show();
                }
            }

            // One list backs both the list and grid adapters, so toggling between the views never
            // needs a reload.
            list = new ArrayList<OnlineInfo>();
            nearbyList = new ArrayList<NearbyInfo>();
            mqueue = Volley.newRequestQueue(this);
            adapter = new OnlineAdapter(list, this);
            lv.setAdapter(adapter);
            gAdapter = new GridAdapter(list, this);
            gv.setAdapter(gAdapter);

            nearbyAdapter = new NearbyAdapter(nearbyList, this);
            nv.setAdapter(nearbyAdapter);

            // initialize runs before the first loads, so the banner is already hidden when nearby
            // results arrive.
            initialize();
            // 判断是否开启自动定位
            if ("".equals(Contants.getPerferencesKV("USERLAT", "")) || Contants.getPerferencesKV("USERLAT", "") == null) {
                Contants.setPreferencesKV("OPENLAT", "false");
            }
            // When OPENLAT is "true" (the default), the saved coordinates are copied into Contants
            // and sent only if both are non-empty. Otherwise the current Contants coordinates are
            // sent if both are present. The check above turns OPENLAT off when nothing is saved.
            if (Contants.getPerferencesKV("OPENLAT", "true").equals("true")) {
                Contants.userLat = Contants.getPerferencesKV("USERLAT", Contants.userLat);
                Contants.userLon = Contants.getPerferencesKV("USERLON", Contants.userLon);
                if ((Contants.userLat != null && !"".equals(Contants.userLat)) && Contants.userLon != null && !"".equals(Contants.userLon)) {
                    sendLbs();
                }
            } else {
                if (Contants.userLat != null && !"".equals(Contants.userLat) && Contants.userLon != null && !"".equals(Contants.userLon)) {
                    sendLbs();
                }
            }
            // page is still 1 here, so the first online reply replaces the rows. Wall note 0 makes
            // handler code 0 create the wall adapter.
            loadOnline();
            loadWallPeople(0);

            // setMainView creates imAdapter and the pull containers. It has to run before onResume
            // calls updateUI and before any load reply reaches the handler.
            setMainView();
            LoopSystemMsg();
            // 计算表情尺寸
            Contants.noteFaceSize = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_SP, 5,
                            getResources().getDisplayMetrics());
            // Squares the 5 sp pixel size. At a scaled density of 2.0, 5 sp is 10 px, so the
            // stored value is 100.
            Contants.noteFaceSize = Contants.noteFaceSize * Contants.noteFaceSize;
            Contants.noteEditFaceSize = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
                            getResources().getDisplayMetrics());
            // Male users get the pageman default and all others pagewomen. It is used when
            // Contants.userIcon is null or blank.
            int defalutImag = Contants.userGender == Contants.MAN ? R.drawable.pageman : R.drawable.pagewomen;
            Contants.imageLoader.defaultImage(defalutImag).loadImage(Contants.userIcon != null && !Contants.userIcon.trim().equals("") ? Contants.userIcon : ImageLoaderUtil.getLocalImageUri(context, defalutImag),
                    wallSelfPhoto, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
            findViewById(R.id.iv_main_search).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(MainActivity.this, SerachUserConditions.class);
                    startActivity(intent);
                }
            });
            findViewById(R.id.search_text).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(MainActivity.this, SerachUserConditions.class);
                    startActivity(intent);
                }
            });
            // Retries from page 1, so a successful reply replaces the list, and shows the loading
            // text until the handler reacts.
            reLoading.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    page = 1;
                    loadOnline();
                    reLoading.setText(R.string.loading);
                }
            });
            btnHomeEncounter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EncounterActivity.class);
                    startActivity(intent);
                }
            });
            // Retries the wall with note 0, which makes handler code 0 build a new adapter.
            topReloading.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    loadWallPeople(0);
                    topReloading.setText(R.string.loading);
                }
            });
            wallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Intent intent;
                    // Tapping one's own wall entry copies its id, name and icon into the Contants
                    // user fields. Any other entry fills the friend fields. Both open
                    // UserPageActivity with the id as "userId".
                    if (encounters.get(position).getID().equals(Contants.userID)) {
                        intent = new Intent(MainActivity.this, UserPageActivity.class);
                        Contants.userID = encounters.get(position).getID();
                        Contants.userName = encounters.get(position).getName();
                        Contants.userIcon = encounters.get(position).getIconUrl();
                        intent.putExtra("userId", Contants.userID);
                    } else {
                        intent = new Intent(MainActivity.this, UserPageActivity.class);
                        Contants.friendId = encounters.get(position).getID();
                        Contants.friendName = encounters.get(position).getName();
                        Contants.friendIcon = encounters.get(position).getIconUrl();
                        intent.putExtra("userId", Contants.friendId);
                    }

                    MainActivity.this.startActivity(intent);
                }
            });
            // Shows a confirm dialog quoting Contants.price_spot as the cost of posting to the
            // wall.
            wallAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DiySystemDialog.Builder builder = new DiySystemDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.dialog_note);
                    String price_spot = "" + Contants.price_spot;
                    String wall = getResources().getString(R.string.wall);
                    String wall1 = getResources().getString(R.string.wall1);
                    builder.setMessage(wall + price_spot + wall1);

                    builder.setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Silent users get no action. A user without an icon is asked
                                    // to upload one, and one with gold at least price_spot posts
                                    // with addWall. Otherwise the pay dialog shows; for example,
                                    // gold 50 against price 100 opens showPayGold.
                                    if (Contants.userRole != Contants.SILENT) { // 如果silent用户
                                        if (Contants.userIcon != null && !"".equals(Contants.userIcon)) {
                                            if (Contants.userGold >= Contants.price_spot) {
                                                addWall();
                                            } else {
                                                showPayGold();
                                            }
                                        } else {
                                            noteUploadIcon();
                                        }

                                    }
                                }
                            });
                    builder.create().show();
                }
            });
            // Clears the exit flag so onNewIntent does not send the user back to SplashActivity.
            Contants.exit = false;
        }
    }

    /* 删除IM*/
    public void deleteChatFriend(String friendID) {
        imAdapter.deleteFriend(friendID);
    }

    /**
     * When the activity is reopened, the exit flag clears the IM list and restarts at
     * SplashActivity. Otherwise the online tab and main content come back, and the first page is
     * reloaded only if the list is empty. A pending language change then recreates the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BitmapCache.getInstance().clearCache();
        if (Contants.exit) {
            imAdapter.removeAllUser();
            Intent welIntent = new Intent(MainActivity.this,
                    SplashActivity.class);
            startActivity(welIntent);
            finish();
        } else {
            llNearby.setVisibility(View.GONE);
            llOnline.setVisibility(View.VISIBLE);
            slidingMenu.showContent(true);
            if (list.size() <= 0)
                loadOnline();
        }
        if (Contants.LanguageChange) {
            Contants.LanguageChange = false;
            recreate();
        }
    }

    // 初始化数据
    public void setMainView() {
        PullToRefreshView.OnHeaderRefreshListener heard = new PullToRefreshView.OnHeaderRefreshListener() {// 线上下拉
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pulling down on either view restarts from the first page; its reply replaces the
                // list when page is 1.
                page = 1;
                loadOnline();
            }
        };
        PullToRefreshView.OnHeaderRefreshListener heardg = new PullToRefreshView.OnHeaderRefreshListener() {// 线上下拉
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                page = 1;
                loadOnline();
            }
        };
        // A nearby header pull does not call loadNearby directly. It resets the page and restarts
        // LocationService, and the GPSService broadcast that follows triggers the load with a
        // fresh position.
        PullToRefreshView.OnHeaderRefreshListener heardNearby = new PullToRefreshView.OnHeaderRefreshListener() {// 附近下拉
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                nearbyPage = 1;
                MainActivity.this.startService(new Intent(MainActivity.this, LocationService.class));
            }
        };
        // Footer pulls on the list and grid go through fillMoreData's membership check. Header
        // pulls call loadOnline without it.
        PullToRefreshView.OnFooterRefreshListener foot = new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                fillMoreData();
            }
        };
        PullToRefreshView.OnFooterRefreshListener footg = new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                fillMoreData();
            }
        };
        PullToRefreshView.OnFooterRefreshListener footNearby = new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {// 附近上拉加载
                fillMoreNearbyData();
            }
        };
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshGridView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_gridview);
        mPullToRefreshView.setOnHeaderRefreshListener(heard);
        mPullToRefreshGridView.setOnHeaderRefreshListener(heardg);
        mPullToRefreshView.setOnFooterRefreshListener(foot);
        mPullToRefreshGridView.setOnFooterRefreshListener(footg);


        nearbyPullToRefreshView = (PullToRefreshView)findViewById(R.id.nearby_pull_refresh_view);
        nearbyPullToRefreshView.setOnHeaderRefreshListener(heardNearby);
        nearbyPullToRefreshView.setOnFooterRefreshListener(footNearby);

        /** IM 的*/
        View right = View.inflate(this, R.layout.act_right_im, null);
        mListView = (ListView) right.findViewById(R.id.lv_im_contacts);

        // The adapter is given both the contacts and the ListView it fills.
        imAdapter = new IMNewsAdapter(userList, mListView, this);

        // The wall strip is excluded from menu dragging, so horizontal swipes on it scroll the
        // strip.
        slidingMenu.addIgnoredView(findViewById(R.id.walllayout));
        slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));           // left view
        slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));      // right view

        findViewById(R.id.bt_mean_mean).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showMenu(true);
            }
        });
        findViewById(R.id.bt_IM).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showSecondaryMenu(true);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                openActivity(position);
            }
        });


        bgChange = (RelativeLayout) findViewById(R.id.bg_change);
        btnClick = (Button) findViewById(R.id.btn_change);

        // Toggles between the list (show 1) and the grid (show 2) by swapping their containers'
        // visibility. Both views share one list, so no reload is needed.
        bgChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (show == 1) {
                    //listview view 隐藏
                    mPullToRefreshView.setVisibility(View.GONE);
                    //gridview 显示
                    mPullToRefreshGridView.setVisibility(View.VISIBLE);
                    btnClick.setBackgroundResource(R.drawable.grid);
                    show = 2;
                } else {
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    mPullToRefreshGridView.setVisibility(View.GONE);
                    btnClick.setBackgroundResource(R.drawable.list);
                    show = 1;
                }
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                gdOpenActivity(position);
            }

        });
        nv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                nearbyOpenActivity(position);
            }
        });
    }

    /**
     * Without a signed-in user, this sends the user to SplashActivity and finishes. The
     * isRegistered check keeps EventBus from registering twice, since onStart runs on every return
     * to the screen.
     */
    protected void onStart() {
        super.onStart();
        if (Contants.userID == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Refreshes the IM list, the counters, the right menu and the user's photo, and clears
     * notifications. It uses viewUtil and imAdapter, which exist only after the signed-in branch
     * of onCreate.
     */
    protected void onResume() {
        super.onResume();
        System.out.println("MainActivity--OnResume");
        updateUI();
        viewUtil.updateMsgNum();
        viewUtil.setPosition();
        viewUtil.updateRightView();

        int defalutImag = Contants.userGender == Contants.MAN ? R.drawable.pageman : R.drawable.pagewomen;
        Contants.imageLoader.defaultImage(defalutImag).loadImage(Contants.userIcon != null && !Contants.userIcon.trim().equals("") ? Contants.userIcon : ImageLoaderUtil.getLocalImageUri(context, defalutImag),
                wallSelfPhoto, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        viewUtil.updateHead();
        Util.clearNotification(this);
    }

    protected void onPause() {
        // Lets viewUtil save its position before the activity pauses. onResume restores it with
        // setPosition.
        viewUtil.getPosition();
        super.onPause();
    }

    /**
     * On confirm, this clears bitmaps and sets isFinish so the message loops stop rescheduling. It
     * then disconnects NetUtil.wsc, marks the close as normal, resets init and deletes stored
     * messages and users through UserDao before finishing. Cancel only dismisses.
     */
    public void existDialog() {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.whetherexist);
        builder.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getResources().getString(R.string.alert_dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BitmapCache.getInstance().clearCache();
                        Contants.isFinish = true;
                        NetUtil.wsc.disconnect();
                        Contants.isNormalColse = true;
                        Contants.init = 0;
                        UserDao userDao = new UserDao(Contants.context);
                        userDao.delMessage();
                        userDao.delAll();
                        MainActivity.this.finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Three message strings fill the dialog. Confirming calls send360Activity, whose status the
     * handler turns into one of three notices.
     */
    public void DiyAcitivityDialogShow() {
        DiyActivityDialog.Builder builder = new DiyActivityDialog.Builder(this);
        builder.setTitle(R.string.activity360title);

        String string1 = getResources().getString(R.string.activity360message0);
        String string2 = getResources().getString(R.string.activity360message2);
        String string3 = getResources().getString(R.string.activity360message3);

        builder.setMessage(string1, string2, string3);

        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                send360Activity();
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 参加360活动
    public void send360Activity() {
        // Posts a fixed request body on a background thread and maps the reply's status to handler
        // codes 360, 361 or 362. A JSON error also gives 362.
        final String address = Contants.SERVER + "360/upgrade?";
        new Thread() {
            public void run() {
                String object = "device=1&reg=LQlYlmPdFyIljOlCtJRKIg==";
                String response = HttpUtil.visitHttpByPost(address, object);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    switch (status) {
                        case 1:
                            handler.sendEmptyMessage(360);
                            break;
                        case 2:
                            handler.sendEmptyMessage(361);
                            break;
                        // 失败
                        default:
                            handler.sendEmptyMessage(362);
                            break;

                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(362);
                }
            }

        }.start();
    }

    /**
     * Notice dialog showing the given message, where both buttons only dismiss it.
     */
    public void DiyAcitivityTitelDialogShow(int ResourceId) {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(ResourceId);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    // 直接让退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. With a side menu open nothing happens here; otherwise the exit
        // confirmation appears.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            } else {
                existDialog();
            }
            return true;
        }
        // Other keys fall through to the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    // 线上下拉
    public void fillMoreData() {
        // Users with level 0 or below who are neither promoters nor free females get the VIP
        // dialog. Level 1 in those roles may load while page is at most 10; since page rises after
        // each success, page 10 is the last to load and the next pull at page 11 shows the king
        // dialog. Everyone else loads without limit.
        if (!(Contants.userLevel > 0)
                && (Contants.userRole != Contants.PROMOTER && (Contants.userRole != Contants.FEMALEFREE))) {
            // free用户，不能下拉刷新，需要先去升级为vip
            int titleResource = R.string.updatetovip;
            int messageResource = R.string.tovipnote;
            showToTypeActivityDialog(titleResource, messageResource);
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshGridView.onHeaderRefreshComplete();
            mPullToRefreshGridView.onFooterRefreshComplete();
        } else if (Contants.userLevel == 1
                && (Contants.userRole != Contants.PROMOTER && (Contants.userRole != Contants.FEMALEFREE))) {
            // vip用户，下拉刷新到十个就需要进去升级页面
            acounts += 1;
            if (page <= 10) {
                loadOnline();
            } else {
                int titleResource = R.string.updatetoking;
                int messageResource = R.string.tokingnote;
                showToTypeActivityDialog(titleResource, messageResource);
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshGridView.onHeaderRefreshComplete();
                mPullToRefreshGridView.onFooterRefreshComplete();
            }
        } else {
            // king用户，一直可以刷新
            loadOnline();
        }
    }

    // 线上用户－－加载数据
    public void loadOnline() {
        // Requests 20 rows from index page - 1. For example, page 3 sends index=2&size=20, and
        // device is always 1.
        final String address = Contants.SERVER + "all/recommend?";
        int pageSize = 20;
        final String requestData = "device=" + 1 + "&index=" + (page - 1)
                + "&size=" + pageSize;
        new Thread() {
            @Override
            public void run() {
                // Runs on a plain thread; the parsed rows are handed to the main thread, which
                // changes list and page.
                String response = HttpUtil.visitHttpByPost(address, requestData);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        // On the main thread, only a first-page load replaces the rows; later pages
                        // append to the same list, which the list and grid adapters both hold.
                        final List<OnlineInfo> rows = new ArrayList<OnlineInfo>();

                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = (JSONObject) array.get(i);
                            String id = json.getString("id");
                            String name = json.getString("name");
                            String age = json.getString("age");
                            String gender = json.getString("gender");
                            String country = json.getString("country");
                            int level = json.getInt("membership");
                            String imageUrl = json.getString("icon");
                            // Asks ImageUtil for the 180-size form of each icon URL, where the
                            // nearby list asks for 80.
                            imageUrl = ImageUtil.getImgBySize(imageUrl, 180);

                            // The boolean active field becomes 1 or 0 for OnlineInfo.
                            int active = json.getBoolean("active") ? 1 : 0;
                            String aboutmyself = json.getString("about");
                            OnlineInfo info = new OnlineInfo(id, name, age,
                                    gender, country, level, imageUrl, active,
                                    aboutmyself);
                            rows.add(info);
                        }
                        Message msg = new Message();
                        msg.what = 200;
                        msg.obj = rows;
                        handler.sendMessage(msg);
                    } else {
                        // Any status other than "1" gives code 201, the same as a parse or field
                        // error caught below. In either case the existing rows and page stay as
                        // they are.
                        handler.sendEmptyMessage(201);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(201);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stops LocationService, then posts the coordinates: the saved preference values when OPENLAT
     * is "true", else the Contants values. The reply's status is read but not acted on, so no
     * message reaches the handler.
     */
    private void sendLbs() {
        stopService(new Intent(MainActivity.this, LocationService.class));
        String path = Contants.SERVER + "lbs/add?";
        final String requestdata;
        if (Contants.getPerferencesKV("OPENLAT", "true").equals("true")) {
            requestdata = "device=" + 1 + "&lat=" + Contants.getPerferencesKV("USERLAT", "") + "&lng=" + Contants.getPerferencesKV("USERLON", "");
        } else {
            requestdata = "device=" + 1 + "&lat=" + Contants.userLat + "&lng=" + Contants.userLon;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String responseData = HttpUtil.visitHttpByPost(path, requestdata);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseData);
                    jsonObject.getInt("status");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 附近加载数据
    public void fillMoreNearbyData() {
        if (!(Contants.userLevel > 0)
                && (Contants.userRole != Contants.PROMOTER && (Contants.userRole != Contants.FEMALEFREE))) {
            // free用户，不能下拉刷新，需要先去升级为vip
            int titleResource = R.string.updatetovip;
            int messageResource = R.string.tovipnote;
            showToTypeActivityDialog(titleResource, messageResource);
            nearbyPullToRefreshView.onHeaderRefreshComplete();
            nearbyPullToRefreshView.onFooterRefreshComplete();
        } else if (Contants.userLevel == 1
                && (Contants.userRole != Contants.PROMOTER && (Contants.userRole != Contants.FEMALEFREE))) {
            // vip用户，下拉刷新到十个就需要进去升级页面
            acounts += 1;
            if (nearbyPage < 10) {
                loadNearby();
            } else {
                int titleResource = R.string.updatetoking;
                int messageResource = R.string.tokingnote;
                showToTypeActivityDialog(titleResource, messageResource);
                nearbyPullToRefreshView.onHeaderRefreshComplete();
                nearbyPullToRefreshView.onFooterRefreshComplete();
            }
        } else {
            // king用户，一直可以刷新
            loadNearby();
        }
    }

    /**
     * Requests 20 nearby users at index nearbyPage - 1 for the user's gender. Coordinates come
     * from preferences when OPENLAT is "true", else from the last GPS broadcast. Each distance
     * gets a "km" suffix; for example, "3.2" becomes "3.2km".
     */
    private void loadNearby() {
        String path = Contants.SERVER + "lbs/user?";
        final String requestdata;
        if (Contants.getPerferencesKV("OPENLAT", "true").equals("true")) {
            requestdata = "device=" + 1 + "&index=" + (nearbyPage - 1) + "&size=20&gender=" + Contants.userGender + "&lat=" + Contants.getPerferencesKV("USERLAT", "") + "&lng=" + Contants.getPerferencesKV("USERLON", "");
        } else {
            requestdata = "device=" + 1 + "&index=" + (nearbyPage - 1) + "&size=20&gender=" + Contants.userGender + "&lat=" + mLatitude + "&lng=" + mLongitude;
        }
        new Thread(new Runnable() {
            public void run() {
                //以Post的方式将键值对传递
                String responseData = HttpUtil.visitHttpByPost(path, requestdata);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseData);
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        final List<NearbyInfo> rows = new ArrayList<NearbyInfo>();
                        JSONArray array = jsonObject.getJSONArray("data");
                        // An empty array is reported separately as code 123124, so the user sees
                        // "no more" instead of an unchanged list.
                        if (array.length() == 0) {
                            Message msg = new Message();
                            msg.what = 123124;
                            handler.sendMessage(msg);
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = (JSONObject) array.get(i);
                                String id = json.getString("id");
                                String name = json.getString("name");
                                String age = json.getString("age");
                                String gender = json.getString("gender");
                                String distance = json.getString("distance") + "km";
                                int level = json.getInt("membership");
                                String imageUrl = json.getString("icon");
                                imageUrl = ImageUtil.getImgBySize(imageUrl, 80);

                                int active = json.getBoolean("active") ? 1 : 0;
                                String aboutmyself = json.getString("about");
                                NearbyInfo nearbyinfo = new NearbyInfo(id, name, age,
                                        gender, distance, level, imageUrl, active, aboutmyself);
                                rows.add(nearbyinfo);
                            }
                            Message msg = new Message();
                            msg.what = 123123;
                            msg.obj = rows;
                            System.out.println("更新经纬度界面");
                            handler.sendMessage(msg);
                        }
                    } else {
                        // A status other than "1", or a parse error, only stops the nearby
                        // spinners. Rows and nearbyPage are kept.
                        completeNearbyRefresh();
                    }
                } catch (Exception e) {
                    completeNearbyRefresh();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posted to the handler because the pull container must be changed on the main thread, and
     * this is called from the loadNearby worker thread.
     */
    private void completeNearbyRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                nearbyPullToRefreshView.onHeaderRefreshComplete();
                nearbyPullToRefreshView.onFooterRefreshComplete();
            }
        });
    }

    /*添加广场新消息*/
    public void addWall() {
        // Posts a wall entry. Status 1 sends handler code 2, which toasts and reloads the wall.
        // Any other status or a parse failure leaves the screen unchanged.
        String path = Contants.SERVER + "spot/add";
        new Thread() {
            public void run() {
                //以Post的方式将键值对传递
                String requestdata = "device=" + 1;
                String jsonData = HttpUtil.visitHttpByPost(path, requestdata);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            handler.sendEmptyMessage(2);
                            break;
                        case 2:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    // 加载广场用户图片
    public void loadWallPeople(final int note) {
        // The list is replaced on the main thread when the reply is handled, so the wall
        // adapter keeps its rows until then.
        String path = Contants.SERVER + "all/wall";
        new Thread() {

            @Override
            public void run() {
                String requestData = "device=" + 1;
                // 以post的方式进行请求
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            // Builds one Encounter per row with the icon asked for at size 180 and
                            // the city left empty.
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            final List<Encounter> rows = new ArrayList<Encounter>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                String id = dataObject.getString("id");
                                String name = dataObject.getString("name");
                                String gender = dataObject.getString("gender");
                                String icon = dataObject.getString("icon");
                                icon = ImageUtil.getImgBySize(icon, 180);
                                String age = dataObject.getString("age");
                                String country = dataObject.getString("country");
                                String city = "";
                                Encounter encounter = new Encounter(id, name, gender,
                                        icon, age, country, city);
                                rows.add(encounter);
                            }
                            // note chooses the handler code. With 0 the handler builds a new wall
                            // adapter; with any other value it updates the existing one, so
                            // non-zero is only for when an adapter already exists.
                            if (note == 0) {
                                handler.sendMessage(handler.obtainMessage(0, rows));
                            } else {
                                handler.sendMessage(handler.obtainMessage(1, rows));
                            }
                            break;
                        default:
                            // A status other than 1, or an exception, sends code 3, which shows
                            // the wall retry label.
                            handler.sendEmptyMessage(3);
                            break;
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    // 弹出通信对话框
    public void SilentDialog() {

        // Notice for silent users. Both buttons only dismiss it.
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.silentUser);

        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

    }

    // 接入新页面
    public void openActivity(int position) {
        // Reads the tapped row from the list adapter, stores its id, name and icon in the Contants
        // friend fields, and opens UserPageActivity with the id as "userId".
        OnlineInfo info = (OnlineInfo) adapter.getItem(position);
        Intent intent = new Intent(this, UserPageActivity.class);
        Contants.friendId = info.getID();
        Contants.friendName = info.getName();
        Contants.friendIcon = info.getIconUrl();
        intent.putExtra("userId",Contants.friendId);
        startActivity(intent);
    }

    /**
     * Same as openActivity, but reads the row from the grid adapter. Both adapters hold the same
     * list.
     */
    public void gdOpenActivity(int position) {
        //实现跳转到用户页面
        Intent intent = new Intent(this, UserPageActivity.class);
        //用户列表信息
        OnlineInfo info = (OnlineInfo) gAdapter.getItem(position);
        Contants.friendId = info.getID();
        Contants.friendName = info.getName();
        Contants.friendIcon = info.getIconUrl();
        intent.putExtra("userId",Contants.friendId);
        startActivity(intent);
    }

    /**
     * Same hand-off to UserPageActivity for a tapped row of the nearby list.
     */
    public void nearbyOpenActivity(int position) {
        Intent intent = new Intent(this, UserPageActivity.class);
        NearbyInfo info = (NearbyInfo) nearbyAdapter.getItem(position);
        Contants.friendId = info.getID();
        Contants.friendName = info.getName();
        Contants.friendIcon = info.getIconUrl();
        intent.putExtra("userId",Contants.friendId);
        startActivity(intent);
    }

    /**
     * The positive button reuses the title text as its label and opens UpdateVipActivity. Cancel
     * only dismisses.
     */
    private void showToTypeActivityDialog(int titleResource,
                                          int messageResource) {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(titleResource);
        builder.setMessage(messageResource);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(titleResource,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳转到升级页面
                        Intent intent = new Intent(MainActivity.this,
                                UpdateVipActivity.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    /**
     * Confirming opens GoldActivity with TYPE 1.
     */
    private void showPayGold() {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.paygold);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this,
                                GoldActivity.class);
                        intent.putExtra("TYPE", 1); // 需要直接跳转到个人金币页面
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the upload prompt. Its only button moves on to the photo source picker.
     */
    private void noteUploadIcon() {
        DiyUploadIconDialog.Builder builder = new DiyUploadIconDialog.Builder(this);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShowPickDialog();
            }
        });
        builder.create().show();
    }

    /**
     * 自定义底部dialog,从底部推出半屏dialog 需要改变dialog的style
     */
    private void ShowPickDialog() {
        // The picker cannot be dismissed by touching outside it. Cancelling reopens the upload
        // prompt when iconTag is 1, so such users return to it until they choose a photo. Album
        // and newer-camera choices go through ActivityTakePhoto and come back through
        // getUploadPic.
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Contants.iconTag == 1) {
                            noteUploadIcon();
                        }
                    }
                });
        builder.setIsCancle(false);
        builder.setPositiveButton(R.string.registAlbum,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 从相册选择
                        startActivityTakePhoto(MainActivity.this,
                                274,
                                Contants.ID_TAKE_PHOTO_USER_CENTER);
                    }
                });
        builder.setPositiveButtonTwo(R.string.registcamera,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On KitKat and older, the system camera writes to filename and returns
                        // through request 2, which leads to the crop step. Newer versions use
                        // ActivityTakePhoto type 273.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            Intent intentCame = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            intentCame.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(filename));

                            startActivityForResult(intentCame,
                                    2);
                        } else {
                            // 拍照
                            startActivityTakePhoto(MainActivity.this,
                                    273,
                                    Contants.ID_TAKE_PHOTO_USER_CENTER);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Static pass-through to ActivityTakePhoto.start, used by both picker buttons.
     */
    public static void startActivityTakePhoto(@NonNull Context context,
                                              int type, String id) {
        ActivityTakePhoto.start(context, type, id);
    }

    /**
     * Receives ActivityTakePhoto results on the main thread. Only events tagged with the
     * user-center id are handled; the file is downscaled by pic and its path handed to the upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUploadPic(EventCenter<File> eventCenter) {
        if (ActivityTakePhoto.isTakePhotoType(eventCenter,
                Contants.ID_TAKE_PHOTO_USER_CENTER)) {
            updateUserPhoto(pic(eventCenter.data.toString()));
        }
    }

    private void updateUserPhoto(String filePathString) {
        // UploadHead gets this handler, and its code 1001 refreshes the user's photo afterwards.
        UploadHead.uploadIcon(this, handler, filePathString);
    }

    /**
     * The first decode reads only the size. The sample size is then height / 600, rounded down,
     * plus 1: a height of 1800 gives 4 (a quarter of each side) and 500 gives 1. The decoded
     * bitmap is written as photo.jpg in UPLOAD_IMAGE_CACHE, replacing any earlier file, and its
     * path is returned.
     */
    public String pic(String picPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        options.inJustDecodeBounds = false;
        System.out.println("图片的宽度：" + options.outHeight);
        int be = (int) (options.outHeight / (float) 600);
        be = be + 1;
        System.out.println("be::::" + be);
        options.inSampleSize = be;// 设置缩放比例
        // 重新把图片decode到Bitmap

        Bitmap bitmap1 = BitmapFactory.decodeFile(picPath, options);
        // An undecodable file shows a toast and returns an empty path.
        if (bitmap1 == null) {
            Toast.makeText(this, getResources().getString(R.string.nophoto),
                    Toast.LENGTH_SHORT).show();
            return "";
        } else {
            bitmap1.getWidth();
            bitmap1.getHeight();

            // Creates the cache folder first, so opening the output stream can find its parent.
            File files = new File(Contants.UPLOAD_IMAGE_CACHE);
            if (!files.exists()) { // 判断文件夹是否存在
                files.mkdirs(); // 创建文件夹
            }
            // 设置一个目录
            File f = new File(Contants.UPLOAD_IMAGE_CACHE + "photo.jpg");
            if (!f.exists()) {
                f.getParentFile().mkdirs();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                // JPEG at quality 70. The stream is always closed; it is flushed only when compress
                // reports success.
                boolean written;
                try {
                    written = bitmap1.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    if (written) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
                if (!written) {
                    return "";
                }
            } catch (Exception e) {
                return "";
            } catch (OutOfMemoryError e) {
                BitmapCache.getInstance().clearCache();
                return "";
            }
            // A failed write gives an empty path, as an undecodable file does.
            return f.getPath();
        }
    }


    protected void onStop() {
        super.onStop();
        // Stops the queue's dispatchers when the screen leaves view; the guard covers the case
        // where onCreate skipped setup.
        if (mqueue != null) {
            mqueue.stop();
        }
    }

    protected void onDestroy() {
        // Releases what onCreate and onStart set up: queued requests, the receiver and the
        // EventBus subscription. Each step is guarded because any of them may not exist.
        super.onDestroy();
        if (mqueue != null) {
            mqueue.cancelAll(this);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Crop output path on external storage, set in onCreate and used by startPhotoZoom and
     * setPicToView.
     */
    private String iconFilePathString;

    // 裁剪图片
    public void startPhotoZoom(Uri uri) {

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
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(iconFilePathString)));
        startActivityForResult(intent, 3);
    }

    /**
     * Uploads the cropped file only when the crop returned an intent. The image is read from
     * iconFilePathString, not from that intent.
     */
    private void setPicToView(Intent picdata) {
        if (picdata != null) {
            UploadHead.uploadIcon(this, handler, iconFilePathString);
        }
    }

    // 接收上传图片返回的图片路径
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 crops the chosen gallery image, request 2 crops the camera photo in filename,
        // and request 3 uploads the crop; the value -1 is RESULT_OK. Cancelled or missing results
        // reopen the picker. Request 4 is the return from location settings.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                } else {
                    ShowPickDialog();
                }
                break;
            case 2:
                if (resultCode == -1) {
                    startPhotoZoom(Uri.fromFile(filename)); // 裁剪返回路径
                } else {
                    ShowPickDialog();
                }
                break;
            case 3:
                if (resultCode == -1) {
                    setPicToView(data);
                } else {
                    ShowPickDialog();
                }
                break;
            case 4:
                handler.sendEmptyMessage(123126);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Volley error callback that shows a server-error toast and sends code 201, so the online list
     * stops refreshing and may show its retry label.
     */
    class MyErrorListtener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            Toast.makeText(MainActivity.this, R.string.error500,
                    Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(201);
        }
    }

    /**
     * Rings and vibrates when the RING and VIBRATE preferences are "true", which is also their
     * default when unset.
     */
    private void rang() {
        if (Contants.getPerferencesKV("RING", "true").equals("true")) {
            VerificationUtil.ringMethod();
        }
        if (Contants.getPerferencesKV("VIBRATE", "true").equals("true")) {
            VerificationUtil.stroneMethod();
        }
    }

    /**
     * Runs when there are pending incoming messages. It broadcasts action.send.msg, and if the
     * last sender is not this user it rings or vibrates and sends code 902. It also posts a
     * notification with the sender's name and text when another app is in front.
     */
    private void update() {

        if (Contants.msgInfoList.size() > 0 && Contants.msgInfoList.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("action.send.msg");
            sendBroadcast(intent);
            if (!(Contants.loopMsgSendId.equals(Contants.userID))) {
                if (Contants.getPerferencesKV("RING", "true").equals("true")) {
                    VerificationUtil.ringMethod();
                }
                if (Contants.getPerferencesKV("VIBRATE", "true").equals("true")) {
                    VerificationUtil.stroneMethod();
                }
                handler.sendEmptyMessage(902);
                if (!Util.isTopActivity(this)) {
                    UserDao userDao = new UserDao(Contants.context);
                    Contants.msgName = userDao.selectUserName(Contants.loopMsgSendId);
                    Util.showNotification(this, this, MainActivity.class, Contants.msgName + " " + getResources().getString(R.string.newsfeed_say) + ": " + Contants.msgText);
                }
            }
        }

    }

    /**
     * Refreshes the menu counters, then compares each counter with its stored value. A rise
     * alerts, notifies when the app is in the background, and stores the new value. For example,
     * stored visitors 4 and now 6 alerts once and stores 6; a later call at 6, or a drop to 5,
     * does not alert.
     */
    private void updateSystemMsg() {
        viewUtil.updateMsgNum();
        viewUtil.updateRightView();

        if (Contants.visitorNum > Contants
                .getIntPerferKV(Contants.VISITORNUM, 0)) {
            rang();
            if (!Util.isTopActivity(this)) {
                Util.showNotification(this, this, MainActivity.class, getResources().getString(R.string.hava_visit_msg));
            }
            Contants.setIntPerferKV(Contants.VISITORNUM, Contants.visitorNum);
        }
        if (Contants.aboutMeNum > Contants
                .getIntPerferKV(Contants.ABOUTMENUM, 0)) {
            rang();
            if (!Util.isTopActivity(this)) {
                Util.showNotification(this, this, MainActivity.class, getResources().getString(R.string.infoaboutself));
            }
            Contants.setIntPerferKV(Contants.ABOUTMENUM, Contants.aboutMeNum);
        }
        if (Contants.matchNum > Contants
                .getIntPerferKV(Contants.MATCHNUM, 0)) {
            rang();
            if (!Util.isTopActivity(this)) {
                Util.showNotification(this, this, MainActivity.class, getResources().getString(R.string.hava_match_msg));
            }
            Contants.setIntPerferKV(Contants.MATCHNUM, Contants.matchNum);
        }
        if (Contants.giftNum > Contants.getIntPerferKV(Contants.GIFTNUM, 0)) {
            rang();
            if (!Util.isTopActivity(this)) {
                Util.showNotification(this, this, MainActivity.class, getResources().getString(R.string.hava_gift_msg));
            }
            Contants.setIntPerferKV(Contants.GIFTNUM, Contants.giftNum);
        }
        // Gold and level are refreshed last, after any counters have been stored.
        viewUtil.updateUserGold();
        viewUtil.updateLevelImage();
    }


    /**
     * Turns the app's broadcasts into handler codes: msgNum gives 740, onLine 744, List 745,
     * TitleProgressBar 746 and userMessage 749. It registers without a scheduler, so onReceive
     * runs on the main thread, which is why the GPS branch can call loadNearby directly.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.change.msgNum")) {
                Message msg = new Message();
                msg.what = 740;
                handler.sendMessage(msg);
            } else if (action.equals("action.change.onLine")) {
                Message msg = new Message();
                msg.what = 744;
                handler.sendMessage(msg);
            } else if (action.equals("action.change.List")) {
                Message msg = new Message();
                msg.what = 745;
                handler.sendMessage(msg);
            } else if (action.equals("action.change.TitleProgressBar")) {
                Message msg = new Message();
                msg.what = 746;
                handler.sendMessage(msg);
            } else if (action.equals("action.change.userMessage")) {
                Message msg = new Message();
                msg.what = 749;
                handler.sendMessage(msg);
            } else if (action.equals("action.user.GPSService")) {
                // After exit, location broadcasts are ignored. Otherwise the service is stopped
                // and the nearby list loads only when both coordinates are non-empty; a missing
                // one leaves the list unchanged.
                if (!Contants.exit) {
                    stopService(new Intent(MainActivity.this, LocationService.class));
                    Bundle bundle = intent.getExtras();
                    String lon = bundle.getString("lon");
                    String lat = bundle.getString("lat");
                    System.out.println("获取了经纬度等到");
                    if (!(TextUtils.isEmpty(lon)) && !(TextUtils.isEmpty(lat))) {
                        mLatitude = lat;
                        mLongitude = lon;
                        isObtainLoc = true;
                        loadNearby();
                    }
                }
            } else if (action.equals("action.user.NoGPSService")) {
                System.out.println("没有获取经纬度");
                // Without a location, the service is stopped and code 123125 shows the prompt to
                // enable location.
                stopService(new Intent(MainActivity.this, LocationService.class));
                handler.sendEmptyMessage(123125);
            }
        }
    }

}
