/*
 * Shows one user's profile page, either the signed-in user's own or another user's, chosen by
 * comparing userId with Contants.userID. onCreate reads the "userId" extra and calls loadInfo.
 * loadInfo posts to the profile endpoint on a worker thread, fills the profile fields, mValues and
 * the photo URL lists, then sends LOAD_PHOTO_SUCCESS. The main-thread handler then builds the
 * photo pager, the info block and the buttons. Block, favorite and upload actions run their own
 * network calls off the main thread and report back through the same handler as toasts or reloads,
 * and screens started for a result return through onActivityResult, which triggers a full or a
 * photo-only reload.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.ViewPhotoAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for showProgress and disShowProgress, and for the inherited handler that
 * loadInfo and loadPhotoInfo send code 1000 to, with the server's "info" text, when the status is
 * not 1.
 */
public class UserPageActivity extends BaseActivity {

    /**
     * Starts as the "userId" intent extra and is overwritten by the "id" the server returns, so it
     * always holds the id of the last successful load; every own-page check compares it with
     * Contants.userID.
     */
    private String userId;
    /**
     * Empty string when the response has no "simpleId"; setUserInfo hides the id's right-hand
     * label in that case, and calls isEmpty on it, so it must be set before setUserInfo runs.
     */
    private String userSimpleId;
    /**
     * Taken from the "active" flag; also encoded as "1" or "0" into the Encounter built in
     * loadInfo.
     */
    private boolean userOnline;
    /**
     * From "membership": 0 hides the badge, 1 and 2 pick a drawable, and any other value leaves
     * the badge view as it was.
     */
    private int userLevel;
    private ImageView ivUserPageEdit, ivUserPageMore;
    private NestedScrollView nsvUserPage;
    private TextView photoCount, photoItemNum;
    private ViewPager viewPhotoPager;
    /**
     * One view per entry of imageUrl, rebuilt by every setOtherPage call and handed to
     * ViewPhotoAdapter together with the URL list.
     */
    private ImageView[] photoViews;
    private Button btUserPageGift, btUserPageChat, btUserPageUpPhoto, btUserPageCollection;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private String userName;
    /**
     * Compared with Contants.MAN and Contants.WOMAN for labels, and with Contants.userGender to
     * decide whether the chat button is shown.
     */
    private int userGender;
    private String userCountry;
    private String userAge;
    private String userWeight;
    private String userHeight;
    private String userInterest;
    private String userRelationship;
    private String userEdu;
    private String userWork;
    private String userIncome;
    private String userIcon;
    private String userAbout;
    private String userLanguage;
    private String userCity;
    /**
     * Built from the same response in loadInfo and passed to UserPageNoteActivity; stays null
     * until a load succeeds.
     */
    private Encounter user;
    /**
     * Replaced by a new list on each photo load and published to Contants.listPhoto, so other
     * screens see the same instance.
     */
    private List<Photo> photo;
    /**
     * Every photo URL in response order, across all albums; feeds the pager and is passed to
     * ViewImageActivity. Created as an ArrayList in onCreate, which the cast to ArrayList in
     * setOtherPage depends on.
     */
    private List<String> imageUrl;
    /**
     * URLs from albums "1" and "2" only. The add check allows entries while the size is at most
     * four, so up to five are collected, and setUserInfo shows the first four.
     */
    private List<String> littlePhotoUrl;


    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it with a
     * fresh 14-slot array. Slot order, as filled by loadInfo: 0 about, 1 gender label, 2 age, 3
     * language, 4 weight, 5 height, 6 interest, 7 relationship, 8 country, 9 city, 10 education,
     * 11 work, 12 income, 13 simple id.
     */
    private static String[] mValues;
    /**
     * The profile icon URL after ImageUtil.getImgBySize with size 80; loadInfo stores it either in
     * Contants.userIcon for the own page or in userIcon otherwise.
     */
    public String iconUrl;
    /**
     * From the profile's "stop" value. While it is 0 the more-dialog offers R.string.stop with a
     * confirmation, otherwise R.string.unstop without one; zuZhi flips it between 0 and 1 after
     * the server accepts a change.
     */
    private int stopType;
    private TextView msgCountText;
    /**
     * Raw text of the last profile response, from loadInfo or loadPhotoInfo; handed to
     * AblumActivity so it can use the same data.
     */
    private String JSONDATA = "";


    /**
     * Message codes the worker threads send to handler; 11, 12, 1001 and 1002 are used as literals
     * below.
     */
    private final int LOAD_INFO_SUCCESS = 100;
    private final int LOAD_PHOTO_SUCCESS = 200;
    private final int FAVROITE_SUCCESS = 300;


    /**
     * Created on the main thread, so handleMessage runs there and may touch views; worker threads
     * and onActivityResult only send it message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_PHOTO_SUCCESS:
                    // All three read the fields loadInfo has just filled. Because views may only
                    // be changed on the main thread, they run here rather than in the worker.
                    setOtherPage();
                    setUserInfo();
                    setXuanFuView();
                    break;
                // Sent by addFavroitePeople when the server answers status 1.
                case FAVROITE_SUCCESS:
                    Toast.makeText(UserPageActivity.this, UserPageActivity.this.getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
                    break;
                // 11 and 12 come from zuZhi: 11 after status 1, 12 for any other status.
                case 11:
                    Toast.makeText(UserPageActivity.this, UserPageActivity.this.getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(UserPageActivity.this, UserPageActivity.this.getResources().getString(R.string.photoerror), Toast.LENGTH_SHORT).show();
                    break;
                // 1001 comes after the own photo viewer closes and 1002 after an upload screen
                // closes. The reload runs only if Contants.noteSelfPagePhoto is 1, and the flag is
                // cleared first, so one flag set causes one reload.
                case 1001:
                    if (Contants.noteSelfPagePhoto == 1) {
                        Contants.noteSelfPagePhoto = 0;
                        loadInfo();
                    }
                    break;
                case 1002:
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
     * Builds only the fixed views here; the photo pager, info block and buttons are wired later,
     * once loadInfo has data.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        nsvUserPage = (NestedScrollView) findViewById(R.id.nsv_user_page);
        // Both lists must exist before loadInfo starts, because its worker thread clears and
        // appends to them rather than replacing them.
        imageUrl = new ArrayList<>();
        littlePhotoUrl = new ArrayList<>();

        mValues = new String[14];
        Intent intent = getIntent();
        // If the extra is missing, userId is null here and the request is sent with that value;
        // after a successful load it is replaced by the server's id.
        userId = intent.getStringExtra("userId");

        loadInfo();

    }

    /**
     * Builds the photo pager from imageUrl. The counter shows the current page as "n" beside
     * "/total"; for three URLs it starts at "1" and "/3", and selecting page index 2 shows "3".
     * With no URLs it shows "0" and "/0" and the pager has no pages. Called on every successful
     * load, so the adapter and listeners are replaced each time.
     */
    void setOtherPage() {
        viewPhotoPager = (ViewPager) findViewById(R.id.otherviewphoto);
        photoCount = (TextView) findViewById(R.id.photos_count);
        photoItemNum = (TextView) findViewById(R.id.photos_item_page);

        photoCount.setText("/" + imageUrl.size());

        if (imageUrl.size() == 0) {
            photoItemNum.setText("0");
        } else {
            photoItemNum.setText("1");
        }

        photoViews = new ImageView[imageUrl.size()];
        for (int i = 0; i < photoViews.length; i++) {
            ImageView imageView = new ImageView(this);
            photoViews[i] = imageView;
            // Final copy of the index so the click listener opens the viewer on the tapped photo.
            final int notei = i;
            photoViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // On the own page the viewer is opened with note 2 and request code 101, whose
                    // return may reload the profile; for other users it uses note 1 and
                    // Contants.friendGender and returns nothing.
                    if (userId.equals(Contants.userID)) {
                        Intent intent = new Intent(UserPageActivity.this, ViewImageActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
                        intent.putExtra("note", 2);
                        intent.putExtra("page", notei);
                        intent.putExtra("gender", Contants.userGender);
                        startActivityForResult(intent, 101);
                    } else {
                        Intent intent = new Intent(UserPageActivity.this, ViewImageActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrl);
                        intent.putExtra("note", 1);
                        intent.putExtra("page", notei);
                        intent.putExtra("gender", Contants.friendGender);
                        startActivity(intent);
                    }
                }
            });
        }
        viewPhotoPager.setAdapter(new ViewPhotoAdapter(this, photoViews, imageUrl, Contants.friendGender, 1));
        viewPhotoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is the zero-based page index, shown one-based.
                photoItemNum.setText("" + (arg0 + 1));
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
     * Wires the back, edit, more and bottom buttons. Each call replaces the previous listeners, so
     * repeated loads do not stack handlers. Visibility rests on userId and userGender, which
     * loadInfo must have set before this runs.
     */
    private void setXuanFuView() {
        findViewById(R.id.iv_user_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivUserPageEdit = (ImageView) findViewById(R.id.iv_user_page_edit);
        ivUserPageMore = (ImageView) findViewById(R.id.iv_user_page_more);
        // Exactly one of edit and more is visible: edit on the own page, more on anyone else's.
        if (userId.equals(Contants.userID)) {
            ivUserPageEdit.setVisibility(View.VISIBLE);
            ivUserPageMore.setVisibility(View.GONE);
        } else {
            ivUserPageEdit.setVisibility(View.GONE);
            ivUserPageMore.setVisibility(View.VISIBLE);
        }
        ivUserPageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserPageActivity.this, EditSelfMessageActivity.class);
                Bundle bundle = new Bundle();
                // mValues holds the current profile in the fixed slot order, so the edit screen
                // can prefill its fields; request code 102 brings the result back to
                // onActivityResult.
                bundle.putSerializable("mValues", mValues);
                intent.putExtras(bundle);
                startActivityForResult(intent, 102);
            }
        });
        ivUserPageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreDialog(userId);
            }
        });

        btUserPageGift = (Button) findViewById(R.id.bt_user_page_gift);
        btUserPageChat = (Button) findViewById(R.id.bt_user_page_chat);
        btUserPageUpPhoto = (Button) findViewById(R.id.bt_user_page_up_photo);
        btUserPageCollection = (Button) findViewById(R.id.bt_user_page_collection);
        if (userId.equals(Contants.userID)) {
            btUserPageUpPhoto.setVisibility(View.VISIBLE);
        } else {
            btUserPageUpPhoto.setVisibility(View.GONE);
        }
        // The chat button is hidden on the own page and also when the viewed user's gender equals
        // the signed-in user's gender.
        if (userId.equals(Contants.userID) || userGender == Contants.userGender) {
            btUserPageChat.setVisibility(View.GONE);
        } else {
            btUserPageChat.setVisibility(View.VISIBLE);
        }
        btUserPageGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gift button has two roles: received gifts on the own page, or sending a gift
                // to this user, identified by the "ID" extra.
                if (userId.equals(Contants.userID)) {
                    Intent intentG = new Intent(UserPageActivity.this, ReciveGiftActivity.class);
                    startActivity(intentG);
                } else {
                    Intent intentG = new Intent(UserPageActivity.this, GiftActivity.class);
                    intentG.putExtra("ID", userId);
                    startActivity(intentG);
                }
            }
        });
        btUserPageChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Contants.userRole equals Contants.SILENT the tap does nothing, with no
                // message.
                if(Contants.userRole != Contants.SILENT) {
                    Intent intentC = new Intent(UserPageActivity.this, ChatActivity.class);
                    // ChatActivity gets its partner from the shared Contants.friendId, not from an
                    // intent extra, so it is set before the screen starts.
                    Contants.friendId = userId;
                    startActivity(intentC);
                }
            }
        });
        btUserPageUpPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same SILENT rule as the chat button; otherwise it opens the album-or-camera
                // choice.
                if(Contants.userRole != Contants.SILENT) {
                    openDialog();
                }
            }
        });
        btUserPageCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the own page this lists saved favorites; on another user's page it sends a
                // request to add that user to them.
                if (userId.equals(Contants.userID)) {
                    Intent intentF = new Intent(UserPageActivity.this, FavoriteActivity.class);
                    startActivity(intentF);
                } else {
                    addFavroitePeople(userId);
                }
            }
        });
    }

    /**
     * Fills the header (name, badge, online state, id, gender, age), the album and news links,
     * four album thumbnails and the optional detail rows from the fields loadInfo set.
     */
    private void setUserInfo() {
        TextView name = (TextView) findViewById(R.id.otherpagename);
        // A null name leaves the layout's existing text in place.
        if (userName != null) {
            name.setText(userName);
        }

        ImageView iv = (ImageView) findViewById(R.id.otherpageimage);
        switch (userLevel) {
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

        // Three states, with exactly one status icon visible: online; offline on the own page,
        // shown as the stealth label; offline for another user.
        if (userOnline) {
            ((TextView) findViewById(R.id.tv_user_page_online)).setText(getResources().getString(R.string.online));
            findViewById(R.id.iv_other_head_isonline).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_other_head_isstealth).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_other_head_isunonline).setVisibility(View.INVISIBLE);
        } else if (userId.equals(Contants.userID)) {
            ((TextView) findViewById(R.id.tv_user_page_online)).setText(getResources().getString(R.string.setstealth));
            findViewById(R.id.iv_other_head_isonline).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_other_head_isstealth).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_other_head_isunonline).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_user_page_online)).setText(getResources().getString(R.string.offline));
            findViewById(R.id.iv_other_head_isonline).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_other_head_isstealth).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_other_head_isunonline).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tv_user_page_id)).setText(userSimpleId);
        if (userSimpleId.isEmpty()) {
            ((TextView) findViewById(R.id.tv_user_page_id_right)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_user_page_id_right)).setVisibility(View.VISIBLE);
        }
        // Any gender other than Contants.MAN is shown with the woman label.
        if (userGender == Contants.MAN) {
            ((TextView) findViewById(R.id.tv_user_page_gender)).setText(getResources()
                    .getString(R.string.man));
        } else {
            ((TextView) findViewById(R.id.tv_user_page_gender)).setText(getResources()
                    .getString(R.string.woman));
        }

        ((TextView) findViewById(R.id.tv_user_page_age)).setText(userAge);

        findViewById(R.id.rl_user_page_to_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The own album opens on page 0 with request code 103, whose return runs
                // loadPhotoInfo; another user's album opens on page 1 with no result. Both receive
                // the raw profile JSON.
                if (userId.equals(Contants.userID)) {
                    Intent intent = new Intent(UserPageActivity.this, AblumActivity.class);
                    intent.putExtra("id", Contants.userID);
                    intent.putExtra("page", 0);
                    intent.putExtra("JSONDATA", JSONDATA);
                    startActivityForResult(intent, 103);
                } else {
                    Intent intent = new Intent(UserPageActivity.this, AblumActivity.class);
                    intent.putExtra("id", userId);
                    intent.putExtra("page", 1);
                    intent.putExtra("JSONDATA", JSONDATA);
                    startActivity(intent);
                }
            }
        });

        // Each of the four thumbnail slots is filled only when littlePhotoUrl has an entry at that
        // index; an empty URL loads the default drawable instead, and a slot with no entry is not
        // touched by this pass.
        ImageView ivUserPageAlum1 = (ImageView) findViewById(R.id.iv_user_page_alum1);
        if (littlePhotoUrl.size() > 0) {
            // The same default image serves as placeholder while loading and as error image;
            // dontAnimate shows it without a fade.
            RequestOptions options = new RequestOptions().
                    placeholder(R.drawable.bigpicdefault).
                    error(R.drawable.bigpicdefault).dontAnimate();
            Glide.with(this)
                    .load(TextUtils.isEmpty(littlePhotoUrl.get(0)) ? R.drawable.bigpicdefault : littlePhotoUrl.get(0))
                    .apply(options)
                    .into(ivUserPageAlum1);
        }
        ImageView ivUserPageAlum2 = (ImageView) findViewById(R.id.iv_user_page_alum2);
        if (littlePhotoUrl.size() > 1) {
            RequestOptions options = new RequestOptions().
                    placeholder(R.drawable.bigpicdefault).
                    error(R.drawable.bigpicdefault).dontAnimate();
            Glide.with(this)
                    .load(TextUtils.isEmpty(littlePhotoUrl.get(1)) ? R.drawable.bigpicdefault : littlePhotoUrl.get(1))
                    .apply(options)
                    .into(ivUserPageAlum2);
        }
        ImageView ivUserPageAlum3 = (ImageView) findViewById(R.id.iv_user_page_alum3);
        if (littlePhotoUrl.size() > 2) {
            RequestOptions options = new RequestOptions().
                    placeholder(R.drawable.bigpicdefault).
                    error(R.drawable.bigpicdefault).dontAnimate();
            Glide.with(this)
                    .load(TextUtils.isEmpty(littlePhotoUrl.get(2)) ? R.drawable.bigpicdefault : littlePhotoUrl.get(2))
                    .apply(options)
                    .into(ivUserPageAlum3);
        }
        ImageView ivUserPageAlum4 = (ImageView) findViewById(R.id.iv_user_page_alum4);
        if (littlePhotoUrl.size() > 3) {
            RequestOptions options = new RequestOptions().
                    placeholder(R.drawable.bigpicdefault).
                    error(R.drawable.bigpicdefault).dontAnimate();
            Glide.with(this)
                    .load(TextUtils.isEmpty(littlePhotoUrl.get(3)) ? R.drawable.bigpicdefault : littlePhotoUrl.get(3))
                    .apply(options)
                    .into(ivUserPageAlum4);
        }

        findViewById(R.id.rl_user_page_to_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserPageActivity.this, UserPageNoteActivity.class);
                intent.putExtra("userId", userId);
                // Passes the Encounter built in loadInfo, which is null if no load has succeeded
                // yet.
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        // An optional field's view is made visible with its text when StringUtil.isNull rejects
        // it; otherwise it is set GONE so it takes no space. Each load sets one or the other.
        if (!StringUtil.isNull(userAge)) {
            ((TextView) findViewById(R.id.tv_user_page_age)).setText(userAge);
            findViewById(R.id.tv_user_page_age).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_age).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userWeight)) {
            ((TextView) findViewById(R.id.tv_user_page_weight)).setText(userWeight);
            findViewById(R.id.tv_user_page_weight).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_weight).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userHeight)) {
            ((TextView) findViewById(R.id.tv_user_page_height)).setText(userHeight);
            findViewById(R.id.tv_user_page_height).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_height).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userLanguage)) {
            ((TextView) findViewById(R.id.tv_user_page_language)).setText(userLanguage);
            findViewById(R.id.tv_user_page_language).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_language).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userCountry)) {
            ((TextView) findViewById(R.id.tv_user_page_country)).setText(userCountry);
            findViewById(R.id.tv_user_page_country).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_country).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userCity)) {
            ((TextView) findViewById(R.id.tv_user_page_city)).setText(userCity);
            findViewById(R.id.tv_user_page_city).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_city).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userInterest)) {
            ((TextView) findViewById(R.id.tv_user_page_interest)).setText(userInterest);
            findViewById(R.id.tv_user_page_interest).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_interest).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userRelationship)) {
            ((TextView) findViewById(R.id.tv_user_page_marriage)).setText(userRelationship);
            findViewById(R.id.tv_user_page_marriage).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_marriage).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userEdu)) {
            ((TextView) findViewById(R.id.tv_user_page_education)).setText(userEdu);
            findViewById(R.id.tv_user_page_education).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_education).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userWork)) {
            ((TextView) findViewById(R.id.tv_user_page_job)).setText(userWork);
            findViewById(R.id.tv_user_page_job).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_job).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userIncome)) {
            ((TextView) findViewById(R.id.tv_user_page_income)).setText(userIncome);
            findViewById(R.id.tv_user_page_income).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_income).setVisibility(View.GONE);
        }
        if (!StringUtil.isNull(userAbout)) {
            ((TextView) findViewById(R.id.tv_user_page_about)).setText(userAbout);
            findViewById(R.id.tv_user_page_about).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_user_page_about).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the profile for userId on a worker thread and fills every display field, mValues and
     * both photo lists, then sends LOAD_PHOTO_SUCCESS. The progress indicator shown here is hidden
     * on each path: success, error status and exception. On an error status BaseActivity's handler
     * receives the server's "info". On an exception nothing is shown; fields already assigned keep
     * their new values, but no refresh message is sent.
     */
    void loadInfo() {
        final String path = Contants.SERVER + "user/profile?";
        final String requestData = "device=1&sid=" + userId;
        // Shown on the calling thread before the worker starts; each branch of the worker calls
        // disShowProgress to close it.
        showProgress(R.string.loading);
        new Thread() {
            @Override
            public void run() {
                try {

                    String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                    // Stored before parsing, so even a response that fails to parse replaces the
                    // previous JSON handed to the album screen.
                    JSONDATA = jsonData;
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        stopType = data.getInt("stop");
                        JSONObject base = data.getJSONObject("base");
                        // From here userId is the server's id, which later own-page checks and
                        // requests use.
                        userId = base.getString("id");
                        userName = base.getString("name");
                        userAge = base.getString("age");
                        userCountry = base.getString("country");
                        userGender = base.getInt("gender");
                        // Several fields arrive as indexes into string-array resources, with -1
                        // meaning not set, which becomes "". For example, height 3 shows
                        // R.array.heigh[3]. An index outside the array throws, which the catch
                        // below turns into no refresh.
                        int height = base.getInt("height");
                        String[] height2 = getResources().getStringArray(R.array.heigh);
                        if (height == -1) {
                            userHeight = "";
                        } else {
                            userHeight = height2[height];
                        }
                        iconUrl = ImageUtil.getImgBySize(base.getString("icon"), 80);
                        // On the own page the shared Contants.userIcon is updated so other screens
                        // see the new icon.
                        if (userId.equals(Contants.userID)) {
                            Contants.userIcon = iconUrl;
                        } else {
                            userIcon = iconUrl;
                        }
                        int weight = base.getInt("weight");
                        String[] Userweight = getResources().getStringArray(R.array.weight);
                        if (weight == -1) {
                            userWeight = "";
                        } else {
                            userWeight = Userweight[weight];
                        }
                        int sexuality = base.getInt("sexuality");
                        String[] userinterest = getResources().getStringArray(R.array.interest);
                        if (sexuality == -1) {
                            userInterest = "";
                        } else {
                            userInterest = userinterest[sexuality];
                        }
                        userAbout = base.getString("about");
                        userCity = base.getString("city");
                        userWork = base.getString("work");
                        int education = base.getInt("education");
                        String[] edcuation = getResources().getStringArray(R.array.edcuation);
                        if (education == -1) {
                            userEdu = "";
                        } else {
                            userEdu = edcuation[education];
                        }
                        int income = base.getInt("income");
                        String[] icome = getResources().getStringArray(R.array.icome);
                        if (income == -1) {
                            userIncome = "";
                        } else {
                            userIncome = icome[income];
                        }
                        // simpleId is optional in the response; the empty string is what
                        // setUserInfo and mValues[13] expect when it is absent.
                        if (base.has("simpleId")) {
                            userSimpleId = base.getString("simpleId");
                        } else {
                            userSimpleId = "";
                        }
                        userOnline = base.getBoolean("active");
                        userLevel = base.getInt("membership");
                        String lan = base.getString("language");
                        // The language code is looked up in a fixed list and the label at the same
                        // position in R.array.language is used; "en" is index 2, so las[2]. With
                        // an empty or unknown code userLanguage keeps its previous value, which is
                        // null on the first load.
                        if (!lan.equals("")) {
                            String[] ls = {"zh", "zh-TW", "en", "vi", "ja", "ko", "de", "es",
                                    "fr", "it", "nl", "pt", "ru"};

                            String[] las = getResources().getStringArray(R.array.language);
                            for (int i = 0; i < ls.length; i++) {
                                if (ls[i].equals(lan)) {
                                    userLanguage = las[i];
                                }
                            }
                        }
                        int marriages = base.getInt("relationship");
                        String[] marriage = getResources().getStringArray(R.array.marriages);
                        if (marriages == -1) {
                            userRelationship = "";
                        } else {
                            userRelationship = marriage[marriages];
                        }
                        // Encounter takes the online flag ("1"/"0") and the gender as strings. It
                        // is passed to UserPageNoteActivity as the "user" extra.
                        user = new Encounter(base.getString("id"), base.getString("name"), userOnline ? "1" : "0", base.getString("gender"), iconUrl, base.getString("age"), base.getString("country"), base.getString("city"));
                        mValues[0] = userAbout;
                        // Slot 1 is written only for MAN or WOMAN; any other gender leaves the
                        // slot's earlier value.
                        if (userGender == Contants.MAN) {
                            mValues[1] = getResources().getString(R.string.man);
                        }
                        if (userGender == Contants.WOMAN) {
                            mValues[1] = getResources().getString(R.string.woman);
                        }
                        mValues[2] = userAge;
                        mValues[3] = userLanguage;
                        mValues[4] = userWeight;
                        mValues[5] = userHeight;
                        mValues[6] = userInterest;
                        mValues[7] = userRelationship;
                        mValues[8] = userCountry;
                        mValues[9] = userCity;
                        mValues[10] = userEdu;
                        mValues[11] = userWork;
                        mValues[12] = userIncome;
                        mValues[13] = userSimpleId;

                        // The lists are cleared rather than replaced, since setOtherPage,
                        // setUserInfo and the viewer intent use these same list objects. Every
                        // photo goes to imageUrl, but only album "1" and "2" photos are candidates
                        // for the thumbnails.
                        JSONArray ablums = data.getJSONArray("photo");
                        photo = new ArrayList<Photo>();
                        imageUrl.clear();
                        littlePhotoUrl.clear();
                        for (int i = 0; i < ablums.length(); i++) {
                            JSONObject json = ablums.getJSONObject(i);
                            String ablumindex = json.getString("albumId");
                            String photoId = json.getString("id");
                            String description = "";
                            String url = json.getString("url");
                            imageUrl.add(url);
                            photo.add(new Photo(photoId, description, url, ablumindex));
                            if ((ablumindex.equals("1") || ablumindex.equals("2")) && littlePhotoUrl.size() <= 4) {
                                littlePhotoUrl.add(url);
                            }
                        }
                        // Shares the parsed photo list with other screens through Contants.
                        Contants.listPhoto = photo;

                        // Closes the progress indicator before the UI refresh is queued; the
                        // refresh then runs in handler on the main thread.
                        disShowProgress();
                        Message msg = new Message();
                        msg.what = LOAD_PHOTO_SUCCESS;
                        handler.sendMessage(msg);
                    } else if (status == 500) {
                        // Status 500 and any other non-1 status are handled the same way: the
                        // server's "info" text goes to BaseActivity's handler as code 1000.
                        UserPageActivity.super.handler.obtainMessage(1000, jsonObject.getString("info")).sendToTarget();
                        disShowProgress();
                    } else {
                        UserPageActivity.super.handler.obtainMessage(1000, jsonObject.getString("info")).sendToTarget();
                        disShowProgress();
                    }
                } catch (Exception e) {
                    disShowProgress();
                }
            }
        }.start();
    }

    /**
     * Posts the favorite request on a worker thread. Only status 1 produces feedback, a toast via
     * FAVROITE_SUCCESS; any other status, and any parse failure, ends with nothing shown. The
     * parameter hides the field of the same name.
     */
    public void addFavroitePeople(String userId) {
        final String path = Contants.SERVER + "favor/add?";
        final String requestData = "device=1&favorId=" + userId;
        new Thread() {
            @Override
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            handler.sendEmptyMessage(FAVROITE_SUCCESS);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Decides from stopType which request to send. When stopType is 0 it asks for confirmation and
     * then calls zuZhi with type 1; otherwise it calls zuZhi with type 0 at once, with no dialog.
     */
    public void zuZhiDialog(final String userId) {
        if (stopType == 0) {
            DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
            builder.setTitle(R.string.dialog_note);
            builder.setMessage(R.string.stop_note);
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
                            zuZhi(1, userId);
                        }
                    });

            builder.create().show();
        } else {
            zuZhi(0, userId);
        }

    }

    /**
     * Sends the type and target id to the user/stop endpoint on a worker thread. On status 1 it
     * flips stopType so the next more-dialog shows the opposite label, then sends 11; any other
     * status sends 12. A response that fails to parse shows nothing.
     */
    public void zuZhi(final int type, final String userId) {
        final String path = Contants.SERVER + "user/stop";
        final String requestData = "device=1&type=" + type + "&stopId=" + userId;
        new Thread() {
            @Override
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            // Toggled locally rather than re-read from the server; the value stays
                            // correct only while each accepted request matches the label that was
                            // shown.
                            if (stopType == 0) {
                                stopType = 1;
                            } else {
                                stopType = 0;
                            }
                            handler.sendEmptyMessage(11);
                            break;
                        default:
                            handler.sendEmptyMessage(12);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Opens the report screen for the given id; the report itself is handled there.
     */
    public void juBao(String userId) {
        Intent intent = new Intent(UserPageActivity.this, JuBaoActivity.class);
        intent.putExtra("id", userId);
        startActivity(intent);
    }

    /**
     * Bottom menu for another user's page: cancel, block or unblock, and report. The block label
     * is chosen from stopType when the menu is built, so it reflects the last load or the last
     * accepted toggle.
     */
    public void openMoreDialog(final String userId) {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        String stopOrNostop;
        if (stopType == 0) {
            stopOrNostop = getResources().getString(R.string.stop);
        } else {
            stopOrNostop = getResources().getString(R.string.unstop);
        }

        builder.setPositiveButton(stopOrNostop,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        zuZhiDialog(userId);
                    }
                });
        builder.setPositiveButtonTwo(R.string.report,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        juBao(userId);
                    }
                });
        builder.create().show();
    }

    /**
     * Album and camera both open PreviewActivity with mIndex "1", differing only in type 1 or 2;
     * both use request code 1002, whose return may reload the profile through handler.
     */
    private void openDialog() {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);

        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.registAlbum, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent selfPhoto1 = new Intent(UserPageActivity.this, PreviewActivity.class);
                selfPhoto1.putExtra("mIndex", "1");
                selfPhoto1.putExtra("type", 1);
                startActivityForResult(selfPhoto1, 1002);
            }
        });

        builder.setPositiveButtonTwo(R.string.registcamera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent selfPhoto2 = new Intent(UserPageActivity.this, PreviewActivity.class);
                selfPhoto2.putExtra("mIndex", "1");
                selfPhoto2.putExtra("type", 2);
                startActivityForResult(selfPhoto2, 1002);
            }
        });
        builder.create().show();
    }

    /**
     * Refreshes only the own photo list after the album screen returns: it always requests
     * Contants.userID, whatever page is shown. When Contants.ifUpdateInfo is 0 it rebuilds photo
     * and imageUrl; otherwise it only resets that flag to 0. It sends no refresh message, so no
     * views are redrawn here, and littlePhotoUrl is left unchanged.
     */
    void loadPhotoInfo() {
        final String path = Contants.SERVER + "user/profile?";
        final String requestData = "device=1&sid=" + Contants.userID;
        showProgress(R.string.loading);
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                    JSONDATA = jsonData;
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A nonzero flag skips the rebuild once and is cleared, so the next call
                        // rebuilds again.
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
                                // Rewrites every "_p" followed by digits to "_p180", e.g.
                                // "a_p640.jpg" becomes "a_p180.jpg"; the stored Photo entries also
                                // get the rewritten URL.
                                url = url.replaceAll("_p\\d+", "_p180");
                                imageUrl.add(url);
                                photo.add(new Photo(photoId, description, url, ablumindex));
                            }
                            Contants.listPhoto = photo;
                            disShowProgress();
                        } else {
                            Contants.ifUpdateInfo = 0;
                            disShowProgress();
                        }
                    } else if (status == 500) {
                        // Same error path as loadInfo: code 1000 with the server's "info" text
                        // goes to BaseActivity's handler.
                        UserPageActivity.super.handler.obtainMessage(1000, jsonObject.getString("info")).sendToTarget();
                        disShowProgress();
                    } else {
                        UserPageActivity.super.handler.obtainMessage(1000, jsonObject.getString("info")).sendToTarget();
                        disShowProgress();
                    }
                } catch (Exception e) {
                    disShowProgress();
                }
            }
        }.start();
    }

    /**
     * Maps each request code to its follow-up; resultCode is read only for 102. 1002 (photo
     * upload) posts handler code 1002, and 101 (own photo viewer) posts 1001. 102 (edit profile)
     * reloads when Contants.ifUpdateInfo is 1 or the edit screen answers RESULT_OK, and 103 (own
     * album) runs loadPhotoInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                // The reload is decided later in handler, where Contants.noteSelfPagePhoto gates
                // it.
                handler.sendEmptyMessage(1002);
                break;
            case 101:
                handler.sendEmptyMessage(1001);
                break;
            case 102:
                // Either signal is enough: the shared ifUpdateInfo flag or a RESULT_OK from the
                // edit screen.
                if (Contants.ifUpdateInfo == 1 || resultCode == RESULT_OK) {
                    loadInfo();
                }
                break;
            case 103:
                loadPhotoInfo();
                break;
        }
        // Called after the local handling so BaseActivity also receives each result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
