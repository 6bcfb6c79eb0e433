/*
 * Shows recommended people as a stack of swipeable cards, with a sliding left menu and a chat list
 * in a secondary menu, and records interest when the user swipes or taps right. getEncounterMsg
 * fetches a page on a worker thread and posts it to the shared handler. On the main thread the
 * handler refills encounters, advances page and rebinds the card adapter. The card listener
 * reloads or offers an upgrade when the last card shows, depending on Contants.userLevel and
 * userRole. A right swipe needs a profile icon; without one the user is led through picking,
 * cropping and uploading a picture.
 */
package com.meltabex.bglast.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorentzos.swipecards.CardAdapter;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.UploadHead;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.SwipeCardsView;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also implements EasyPermissions.PermissionCallbacks so denied permission requests come back
 * here; slidingMenu, showProgress, disShowProgress and isLoading are not declared in this class
 * and are inherited.
 */
public class EncounterActivity extends BaseFragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private SwipeCardsView swipCardsView;
    private CardAdapter adapter;
    /**
     * The same list instance is handed to CardAdapter in onCreate, so the handler clears and
     * refills it in place instead of assigning a new list.
     */
    private List<Encounter> encounters;
    private ImageView entcounter_left;
    private ImageView entcounter_right;
    /**
     * 1-based page counter: getEncounterMsg sends page - 1 as the index, and each successful load
     * increments it, so the first request asks for index 0, the second for index 1.
     */
    private int page = 1;
    /**
     * Recent chat contacts; updateIM reassigns it from UserDao and message 1002 pushes the new
     * list into imAdapter.
     */
    private List<User> userList = new ArrayList<>();
    private ListView mListView;
    private IMNewsAdapter imAdapter;
    private ImageButton encounterTitleInfo;
    private View item_swipe_right_indicator, item_swipe_left_indicator;
    private MyBroadcastReceiver broadcastReceiver;
    private LayoutInflater inflater;
    private List<View> views;
    /**
     * File the crop step writes to and the file UploadHead uploads.
     */
    private String iconFilePathString;
    /**
     * Index of the last card of a page that held fewer than 20 entries, set in onShow; -1
     * otherwise. While it is -1, right() only slides the card without sending interest itself.
     */
    private int lastItem = -1;
    /**
     * Snapshot of the last shown card, taken before a reload so a tap still has a card to open
     * while encounters is empty.
     */
    private Encounter encounterLast;
    private ViewUtil viewUtil;
    /**
     * Camera output file in the image cache; static, read by takePhoto and by onActivityResult for
     * request 2.
     */
    public static File filename;

    /**
     * 消息接受
     */
    private Handler handler = new Handler() {
        // Runs on the main thread. Worker threads in this class post 1002 (chat list ready), 0
        // (new page), 1 and 2 (interest accepted or rejected) and 3 (page load failed); the same
        // handler is also passed to UploadHead.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1002:
                    imAdapter.updateUI(userList);
                    break;
                case 0:
                    encounters.clear();
                    // msg.obj is the List<Encounter> built in getEncounterMsg, and it replaces the
                    // whole current page.
                    encounters.addAll((List<Encounter>) msg.obj);
                    page++;
                    // Cleared so right() cannot send interest using an index from the previous
                    // page.
                    lastItem = -1;
                    swipCardsView.setAdapter(adapter);
                    // arg1 is the type given to getEncounterMsg. With 0 the view restarts from the
                    // first card. With 1, a page of more than three entries loses its first one;
                    // otherwise page is reset and index 0 is fetched again. Example: two entries
                    // arrive with type 1, page goes to 1 and getEncounterMsg(1) sends index 0.
                    int type = msg.arg1;
                    switch (type) {
                        case 0:
                            swipCardsView.notifyDatasetChanged(0);
                            break;
                        case 1:
                            if (encounters.size() > 3) {
                                encounters.remove(0);
                            } else {
                                page = 1;
                                getEncounterMsg(1);
                            }
                            break;
                    }
                    break;
                case 1:
                    // Interest was stored; clearing lastItem means a following right() only slides
                    // the card.
                    lastItem = -1;
                    Toast.makeText(EncounterActivity.this, getResources().getString(R.string.infosuccess), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(EncounterActivity.this, getResources().getString(R.string.infofailure), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Reached when the reply status is not 1 or when the request or parsing
                    // throws.
                    Toast.makeText(EncounterActivity.this, getResources().getString(R.string.adderror), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encounter);
        // Views and listeners are set up only for a logged-in user; for anyone else onStart opens
        // SplashActivity and finishes.
        if (Contants.userID != null) {
            viewUtil = new ViewUtil();
            encounterTitleInfo = (ImageButton) findViewById(R.id.encounter_title_info);
            inflater = LayoutInflater.from(this);
            encounters = new ArrayList<Encounter>();
            views = new ArrayList<View>();
            filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
            iconFilePathString = Environment.getExternalStorageDirectory() + "/icon.jpg";
            encounterTitleInfo.setOnClickListener(this);
            // Safe to start before adapter and swipCardsView exist, because they are only touched
            // when message 0 is handled, which happens after onCreate returns on this same main
            // thread.
            getEncounterMsg(0);
            setLeftMenu();
            entcounter_left = (ImageView) findViewById(R.id.entcounter_left);
            entcounter_right = (ImageView) findViewById(R.id.entcounter_right);
            entcounter_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both buttons ignore taps while no cards are loaded.
                    if (encounters.size() > 0) {
                        left();
                    }
                }
            });
            entcounter_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (encounters.size() > 0) {
                        right();
                    }
                }
            });
            adapter = new CardAdapter(this, encounters);
            swipCardsView = (SwipeCardsView) findViewById(R.id.swipCardsView);
            swipCardsView.setAdapter(adapter);
            swipCardsView.retainLastCard(true);
            swipCardsView.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {

                @Override
                public void onShow(int index) {
                    // Acts only when the last card of the current page appears. A page shorter
                    // than the requested 20 marks lastItem and loads nothing more. A full page
                    // reloads at once for users above level 1 or with role PROMOTER or FEMALEFREE.
                    // Level 1 users reload until page exceeds 10, then see the upgrade-to-king
                    // dialog. Example: page starts at 1 and grows with each load, so it is 11
                    // after ten loads, giving 200 cards. Users at level 0 or below see the VIP
                    // dialog straight away.
                    if (index == encounters.size() - 1) {
                        if (encounters.size() < 20) {
                            lastItem = index;
                        } else if (Contants.userLevel <= 0 && Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) {
                            int resByTitle = R.string.updatetovip;
                            int resByMsg = R.string.tovipnote;
                            showToTypeActivityDialog(resByTitle, resByMsg);
                        } else if (Contants.userLevel == 1 && Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) {
                            if (page > 10) {
                                int resByTitle = R.string.updatetoking;
                                int resByMsg = R.string.tokingnote;
                                showToTypeActivityDialog(resByTitle, resByMsg);
                            } else {
                                // Kept before reloading; onItemClick falls back to it while the
                                // list is empty.
                                encounterLast = encounters.get(index);
                                getEncounterMsg(0);
                            }
                        } else {
                            encounterLast = encounters.get(index);
                            getEncounterMsg(0);
                        }
                    }

                }

                @Override
                public void onCardVanish(int index, SwipeCardsView.SlideType type) {
                    switch (type) {
                        case LEFT:

                            break;
                        case RIGHT:
                            if (Contants.userRole != Contants.SILENT) {
                                if (Contants.userIcon == null || "".equals(Contants.userIcon)) {
                                    noteUploadIcon();
                                } else {
                                    if (encounters != null && encounters.size() > 0) {
                                        addInterestPeople(encounters.get(index).getID());
                                    }
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onItemClick(View cardImageView, int index) {
                    // Skipped while isLoading() is true. The chosen card is passed to
                    // UserPageActivity both through the static Contants.friend fields and the
                    // userId extra.
                    if (!isLoading()) {
                        Encounter encounterCard;
                        if (encounters.size() == 0) {
                            encounterCard = encounterLast;
                        } else {
                            encounterCard = encounters.get(index);
                        }
                        Intent intent = new Intent(EncounterActivity.this, UserPageActivity.class);
                        Contants.friendId = encounterCard.getID();
                        Contants.friendName = encounterCard.getName();
                        Contants.friendIcon = encounterCard.getIconUrl();
                        intent.putExtra("userId", Contants.friendId);
                        EncounterActivity.this.startActivity(intent);
                    }
                }

                @Override
                public void onScroll(float scrollProgressPercent) {
                    // Doubles the scroll value and divides it by the view width to get an alpha:
                    // negative results light the right indicator, positive ones the left. Example:
                    // 150 on a 1000-pixel view gives 0.3 on the left indicator.
                    int width = swipCardsView.getWidth();
                    float v = scrollProgressPercent * 2;
                    try {
                        float scrollProgressPercentNew = v / width;
                        View cardView = swipCardsView.getTopView();
                        item_swipe_right_indicator = cardView.findViewById(R.id.item_swipe_right_indicator);
                        item_swipe_left_indicator = cardView.findViewById(R.id.item_swipe_left_indicator);
                        item_swipe_right_indicator.setAlpha(scrollProgressPercentNew < 0 ? -scrollProgressPercentNew : 0);
                        item_swipe_left_indicator.setAlpha(scrollProgressPercentNew > 0 ? scrollProgressPercentNew : 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUp() {
                    if (item_swipe_right_indicator != null) {
                        item_swipe_right_indicator.setAlpha(0);
                    }
                    if (item_swipe_left_indicator != null) {
                        item_swipe_left_indicator.setAlpha(0);
                    }
                }
            });
        }
    }

    /**
     * Button version of a right swipe. When lastItem marks the last card of a short page, interest
     * for that card is sent here before the top card slides out to the right.
     */
    public void right() {
        if (lastItem != -1) {
            if (Contants.userRole != Contants.SILENT) {
                if (Contants.userIcon == null || "".equals(Contants.userIcon)) {
                    noteUploadIcon();
                } else {
                    if (encounters != null && encounters.size() > 0) {
                        addInterestPeople(encounters.get(lastItem).getID());
                    }
                }
            }
        }
        swipCardsView.slideCardOut(SwipeCardsView.SlideType.RIGHT);

    }

    public void left() {
        swipCardsView.slideCardOut(SwipeCardsView.SlideType.LEFT);
    }


    /**
     * Upgrade prompt; the title string doubles as the positive button label, which opens
     * UpdateVipActivity.
     */
    private void showToTypeActivityDialog(int resByTitle, int resByMsg) {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(resByTitle);
        builder.setMessage(resByMsg);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(resByTitle, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(EncounterActivity.this, UpdateVipActivity.class);
                EncounterActivity.this.startActivity(intent);
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encounter_title_info:
                if (Contants.userLevel <= 0 && Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) {
                    Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, UpdateVipActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, EachLikeActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 添加页面
     */
    public void initoEncounter() {
        // Inflates one encounter_item view per current entry into views; every one of those views
        // opens the profile of encounters.get(0).
        for (int i = 0; i < encounters.size(); i++) {
            View view = inflater.inflate(R.layout.encounter_item, null);
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Encounter encounter = encounters.get(0);
                    Intent intent = new Intent(EncounterActivity.this, UserPageActivity.class);
                    Contants.friendId = encounter.getID();
                    Contants.friendName = encounter.getName();
                    Contants.friendIcon = encounter.getIconUrl();
                    intent.putExtra("userId", Contants.friendId);
                    startActivity(intent);
                }
            });
            views.add(view);
        }

    }

    /**
     * 获取推荐的人
     */
    public void getEncounterMsg(final int type) {
        // Posts the page request on a new thread with size 20 and index page - 1, so page 3 asks
        // for index 2. On status 1, each array element becomes an Encounter with Sex always null.
        // The parsed list is posted as message 0 with type in arg1; any other status, or any
        // exception, posts message 3. The progress indicator is dismissed on every path.
        showProgress(R.string.loading, false);
        final String action = "all/recommend";
        final String url = Contants.SERVER + action;
        final String data = "device=1&index=" + (page - 1) + "&size=20";  //每次加载页面，首页为0
        new Thread() {
            public void run() {
                // A reply that is not valid JSON, or that lacks a field read below, throws and
                // ends in the catch, so the user gets the adderror toast.
                String str = HttpUtil.visitHttpByPost(url, data);
                try {
                    JSONObject object = new JSONObject(str);
                    int status = object.getInt("status");
                    switch (status) {
                        case 1:
                            JSONArray array = object.getJSONArray("data");
                            // Collected on this background thread; encounters is replaced and the
                            // adapter reset on the main thread only when message 0 arrives.
                            List<Encounter> loaded = new ArrayList<Encounter>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject poiObj = array.getJSONObject(i);
                                String ID = poiObj.getString("id");
                                String Name = poiObj.getString("name");
                                String Icon = poiObj.getString("icon");
                                String Sex = null;
                                String Age = poiObj.getString("age");
                                String Country = poiObj.getString("membership");
                                String City = poiObj.getString("country");
                                String UserActive = poiObj.getString("city");
                                String ActiveTime = poiObj.getString("active");
                                String Tag = poiObj.getString("about");
                                Encounter encounter = new Encounter(ID, Name, Icon, Sex, Age, Country, City, UserActive, ActiveTime, Tag);
                                loaded.add(encounter);
                            }
                            disShowProgress();
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = type;
                            msg.obj = loaded;
                            // The list goes to the main thread inside the message, so encounters
                            // itself is never modified on this worker thread.
                            handler.sendMessage(msg);
                            break;
                        default:
                            disShowProgress();
                            Message msg2 = new Message();
                            msg2.what = 3;
                            handler.sendMessage(msg2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    disShowProgress();
                    Message msg2 = new Message();
                    msg2.what = 3;
                    handler.sendMessage(msg2);
                }

            }

            ;
        }.start();
    }

    /**
     * Posts the liked user's id on a new thread. Status 1 sends message 1 and any other status
     * sends message 2; a failed request or parse is swallowed, and no toast appears.
     */
    public void addInterestPeople(String likeId) {
        String action = "encounter/add?";
        String url = Contants.SERVER + action;
        String data = "device=1&likeId=" + likeId;
        new Thread() {
            public void run() {
                String str = HttpUtil.visitHttpByPost(url, data);
                try {
                    JSONObject object = new JSONObject(str);
                    int status = object.getInt("status");
                    switch (status) {
                        case 1:
                            handler.sendEmptyMessage(1);
                            break;
                        default:
                            handler.sendEmptyMessage(2);
                            break;
                    }
                } catch (Exception e) {

                }


            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with a new intent, the shared bitmap cache is emptied
        // and the content view is shown again.
        BitmapCache.getInstance().clearCache();
        slidingMenu.showContent(true);
    }


    @Override
    protected void onResume() {
        // Each return to the activity rereads recent chats and refreshes the unread count and the
        // side menu views.
        super.onResume();
        updateIM();
        viewUtil.updateMsgNum();
        viewUtil.setPosition();
        viewUtil.updateRightView();
    }

    @Override
    protected void onPause() {
        // Contants.isOpen is set when the title menu button opens the left menu;
        // viewUtil.getPosition runs once for that opening, then the flag is cleared.
        if (Contants.isOpen) {
            viewUtil.getPosition();
            Contants.isOpen = false;
        }
        super.onPause();
    }


    /**
     * 查询联系人消息，更新消息
     */
    private void updateIM() {
        // Reads the latest contacts from the local database on the calling thread; the list
        // adapter is updated afterwards through message 1002.
        UserDao userDao = new UserDao(Contants.context);
        userList = userDao.selectLeastUser();
        // The chat list is refreshed on the main thread through message 1002.
        handler.sendEmptyMessage(1002);
    }

    public void setLeftMenu() {
        // The chat ListView comes from a freshly inflated act_right_im layout and is wrapped by
        // imAdapter, which viewUtil builds into the secondary menu.
        mListView = (ListView) View.inflate(this, R.layout.act_right_im, null).findViewById(R.id.lv_im_contacts);
        imAdapter = new IMNewsAdapter(userList, mListView, this);
        // Touch opening is off, so the menu opens through the title button. The mode is LEFT_RIGHT
        // only while a menu is open and returns to LEFT on close, so the secondary chat menu is
        // enabled only during that time.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
        slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
        // When ChatListShow is 1 the chat loading bar is hidden and HaveChat chooses between the
        // empty view and the list.
        if (Contants.ChatListShow == 1) {
            viewUtil.goneProgressBar();
            if (Contants.HaveChat == 0) {
                viewUtil.showNoChatView();
            } else {
                viewUtil.goneNoChatView();
            }
        }
        // Hides the title progress bar when Contants.websovketisConnection is already true.
        if (Contants.websovketisConnection) {
            viewUtil.goneTitleProgressBar();
        }
        slidingMenu.setMode(SlidingMenu.LEFT);
        findViewById(R.id.encounter_title_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showMenu(true);
                Contants.isOpen = true;
            }
        });
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                slidingMenu.setMode(SlidingMenu.LEFT);
            }
        });
    }

    /**
     * 提示上传头像
     **/
    private void noteUploadIcon() {
        // Shown when a right swipe or right() needs a profile icon; OK leads to ShowPickDialog.
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.perfacehead);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShowPickDialog();
            }
        });
        builder.create().show();
    }

    private void ShowPickDialog() {
        // Album picking uses activity request code 1 and the camera uses 2, both continuing in
        // onActivityResult. On API 23 and above a permission request is made instead: code 2 for
        // storage and code 1 for camera plus storage, which are answered by chosePhoto and
        // takePhoto. The two numberings run the opposite way round.
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.registAlbum, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {
                    EasyPermissions.requestPermissions(
                            EncounterActivity.this,
                            getResources().getString(R.string.need_permission_2),
                            2,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent intentPic = new Intent(Intent.ACTION_PICK, null);
                    intentPic.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intentPic, 1);

                }
            }
        });

        builder.setPositiveButtonTwo(R.string.registcamera, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= 23) {
                    EasyPermissions.requestPermissions(
                            EncounterActivity.this,
                            getResources().getString(R.string.need_permission_1),
                            1,
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    intentCame.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(filename));
                    startActivityForResult(intentCame, 2);

                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Called by EasyPermissions once permission request 2 (storage) is granted; the picked image
     * comes back as activity request 1.
     */
    @AfterPermissionGranted(2)
    public void chosePhoto() {
        Intent intentPic = new Intent(Intent.ACTION_PICK, null);
        intentPic.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intentPic, 1);
    }

    /**
     * Called once permission request 1 (camera and storage) is granted; the photo is written to
     * filename and comes back as activity request 2.
     */
    @AfterPermissionGranted(1)
    public void takePhoto() {
        Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCame.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(filename));
        startActivityForResult(intentCame, 2);
    }

    public void startPhotoZoom(Uri uri) {
        // Requests a 1:1 crop scaled to 300 by 300 pixels, saved as JPEG to iconFilePathString
        // instead of returned in the intent; the result arrives as request 3.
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
     * Only the presence of a result intent is checked; the upload reads the cropped file from
     * iconFilePathString and reports through handler.
     */
    private void setPicToView(Intent picdata) {
        if (picdata != null) {
            UploadHead.uploadIcon(this, handler, iconFilePathString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取图片
        switch (requestCode) {
            case 1:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 2:
                // The camera returns no data intent when EXTRA_OUTPUT is set, so the known
                // filename is used instead.
                startPhotoZoom(Uri.fromFile(filename));
                break;
            case 3:
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for chat and profile-change broadcasts only for a logged-in user; otherwise
        // the user is sent to SplashActivity and this activity finishes.
        if (Contants.userID != null) {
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
        // Nulling the field lets the next onStart register a fresh receiver and keeps a second
        // onStop from unregistering twice.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Picks the rationale text by request code and shows the app settings dialog only when
        // some permission was permanently denied; other denials are silent.
        String tip = "";
        switch (requestCode) {
            case 1:
                tip = getResources().getString(R.string.need_permission_1);
                break;
            case 2:
                tip = getResources().getString(R.string.need_permission_2);
                break;
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(tip).setPositiveButton(R.string.permission_open).setNegativeButton(R.string.permission_cancel).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions run the callbacks above and the annotated chosePhoto or
        // takePhoto.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A new message refreshes the chat list and unread count; a profile change refreshes only the
     * right menu view.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.send.msg")) {
                updateIM();
                viewUtil.updateMsgNum();
            } else if (action.equals("action.change.userMessage")) {
                viewUtil.updateRightView();
            }
        }
    }
}
