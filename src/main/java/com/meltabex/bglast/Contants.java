package com.meltabex.bglast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.meltabex.bglast.bean.FaceMall;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.bean.RealGift;
import com.meltabex.bglast.util.GlideLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide constants and the state of the current session: server addresses, role and level
 * codes, prices, local paths, the logged-in user, the chat partner, counters and flags, plus
 * the preference helpers over the shared preferences of Contants.context.
 */
public class Contants {

    /*
     * Server addresses. All of them derive from the one setting "bglast.server" (base URL
     * without a trailing slash), read once when this class loads.
     */
    private static final String BASE = System.getProperty("bglast.server", "http://127.0.0.1:8080");
    public static final String SERVER = BASE + "/api/";
    public static final String SERVER_LOGIN = BASE + "/login/";
    public static final String SERVER_PHTOT = BASE + "/upload/";
    public static final String SERVER_CHAT = BASE.replaceFirst("^http", "ws") + "/chat";
    public static final String SERVER_SPECIAL = BASE + "/special/";
    public static final String SERVER_FACEMALL_IMG = BASE + "/facemall/";
    public static final String SERVER_PAYPAL = BASE + "/paypal";
    // Update package offered when upgradeV is 1 or 3
    public static String url = BASE + "/download/bglast.apk";
    public static int upgradeV;
    // Set from the registration check reply (video_url)
    public static String VIDEO_UPLOAD;

    /*
     * Role codes (userRole) and level codes (userLevel, membership), genders (userGender)
     */
    public static final int SILENT = 1;
    public static final int PROMOTER = 2;
    public static final int FEMALEFREE = 3;
    public static final int DIAMOND = 1;
    public static final int CROWN = 2;
    public static final int MAN = 1;
    public static final int WOMAN = 2;

    /*
     * Prices in gold: machine and human translation per character, a place on the wall
     */
    public static int price_google = 1;
    public static int price_human = 2;
    public static float price_spot = 10f;

    /*
     * Build and install switches
     */
    public static boolean IS_GOOGLE_PLAY = true;
    public static boolean GOOGLE_BTN = true;
    public static boolean IS_ONLY_GOOGLE_PAY = true;
    public static boolean REALGIFT_BUTTON = true;
    public static boolean QQINSTALLED;
    public static boolean WEIXININSTALLED;
    public static String AppsFlyerMediaSource = "organic";
    public static String sysLanguage = Locale.getDefault().getLanguage();
    public static String versionOld;
    public static String apkName;
    public static String IMEI;

    /*
     * Local paths. The relative ones are joined to the external storage directory by their
     * callers: FACE_PATH and FACE_RECEIVE_PATH are followed by the user id.
     */
    public static final String FACE_PATH = "Pkdating/face/";
    public static final String FACE_RECEIVE_PATH = "Pkdating/facereceive/";
    public static final String ADVANCED_GIFT_PATH = "Pkdating/advancedgift";
    public static final String SAVEPATH = "/PkdatingPhoto/";
    public static final String UPLOAD_IMAGE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Pkdating/upload/";
    public static String filePaht;
    public static String fileReceivePath;
    public static List<File> dirFiles = new ArrayList<File>();

    /*
     * Default pictures as android.resource Uris
     */
    public static final Uri pagemanUri = Uri.parse("android.resource://com.meltabex.bglast/drawable/pageman");
    public static final Uri pagewomenUri = Uri.parse("android.resource://com.meltabex.bglast/drawable/pagewomen");
    public static final Uri imageErrorUri = Uri.parse("android.resource://com.meltabex.bglast/drawable/error");
    public static final GlideLoader imageLoader = new GlideLoader();

    /*
     * Ids that tag the result of a photo pick (ActivityTakePhoto)
     */
    public static final String ID_TAKE_PHOTO_USER_CENTER = "ID_TAKE_PHOTO_USER_CENTER";
    public static final String EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER = "EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER";

    /*
     * Preference keys of the counts already shown to the user
     */
    public static final String VISITORNUM = "VISITORNUM";
    public static final String ABOUTMENUM = "ABOUTMENUM";
    public static final String MATCHNUM = "MATCHNUM";
    public static final String GIFTNUM = "GIFTNUM";

    public static Context context;
    public static Activity welactivity;
    public static Activity registActivity;
    public static Activity registAuthActivity;
    public static Activity registPhoneActivity;
    public static Activity registPhoneChooseActivity;
    public static Activity commonProblemActivity;

    /*
     * The logged-in user
     */
    public static String userID;
    public static String userSimpleId;
    public static String userName;
    public static String userIcon;
    public static int userGender;
    public static int userLevel;
    public static int userRole;
    public static float userGold;
    public static int userAmount;
    public static boolean userActive = true;
    public static String userLat;
    public static String userLon;
    public static String token;
    public static int iconTag;
    public static boolean isBindPromoter;
    public static boolean isVideoCertification;
    public static Map<String, String> mapRegist = new HashMap<String, String>();

    /*
     * The user shown or chatted with
     */
    public static String friendId;
    public static String friendName;
    public static String friendIcon;
    public static String friendAge;
    public static String friendCountry;
    public static int friendGender;
    public static int friendLevel;
    public static boolean friendOnline;

    /*
     * Chat, messages and the websocket
     */
    public static List<MessageInfo> msgInfoList = new ArrayList<MessageInfo>();
    public static String loopMsgSendId;
    public static String msgName;
    public static String msgText;
    public static int msgSum;
    public static String mark;
    public static int init;
    public static int ltime;
    public static int ChatListShow;
    public static int HaveChat;
    public static boolean isFinish;
    public static boolean isNormalOpen;
    public static boolean isNormalColse;
    public static boolean websovketisConnection;
    public static boolean websovketIsLoginConnection;
    public static long websocketFristTime;
    public static long websocketSecondTime;
    public static String noteLanguage;
    public static String sourceLanguage = "";
    public static String sendLanguage;
    public static int noteReTs;
    public static int tsTimes;
    public static int noteChat;
    public static int amountLessThanHundredNote;
    public static ImageView imgView;

    /*
     * Stickers and gifts
     */
    public static List<FaceMall> faceMalls = new ArrayList<FaceMall>();
    public static List<Bitmap> faceButtons = new ArrayList<Bitmap>();
    public static int noteFaceCount;
    public static int noteFaceSize;
    public static int noteEditFaceSize;
    public static int noteFaceBuy;
    public static String sendGiftID;
    public static RealGift realGift;
    public static boolean GIFACTIVITY_IS_SHOW;

    /*
     * Counts of visitors, notices, matches and gifts
     */
    public static int visitorNum;
    public static int aboutMeNum;
    public static int matchNum;
    public static int passiveNum;
    public static int giftNum;

    /*
     * Screen state
     */
    public static List<Photo> listPhoto;
    public static List<Photo> photoList;
    public static int noteSelfPagePhoto;
    public static int notePosition;
    public static int ifUpdateInfo;
    public static int isLongClick;
    public static String INFO;
    public static String money;
    public static int SING;
    public static boolean exit;
    public static boolean isMain;
    public static boolean isOpen;
    public static boolean LanguageChange;

    private static final String PREFERENCES_NAME = "USER_DATA";

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getPerferencesKV(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static void setPreferencesKV(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * Stores every entry of the map, e.g. the user id, name, account and password after login.
     */
    public static void setPreferencesKV(Map<String, String> cookie) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, String> entry : cookie.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static int getIntPerferKV(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static void setIntPerferKV(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }
}
