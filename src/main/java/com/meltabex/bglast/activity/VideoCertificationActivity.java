/*
 * Runs the video step of sign-up: the user records a fixed six-second clip, the clip is compressed
 * on the device, the compressed file is uploaded, and on upload success the stored registration
 * fields are posted to finish sign-up. recordVideo hands the recorder this class's name, and
 * onNewIntent then receives the clip path and screenshot, updates the preview and compresses the
 * clip into recordLocalVideoPath, which the start button uploads. The callbacks share state
 * through videoUri, recordLocalVideoPath and webVideoUrl, and read or fill the static Contants
 * fields. The network calls run on background threads, and error statuses go to mhandler, which
 * shows a toast and dismisses the progress view.
 */
package com.meltabex.bglast.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.UploadUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCertificationActivity extends BaseActivity {

    /**
     * Uploads the compressed clip when tapped; onNewIntent sets its clickability and background by
     * whether a screenshot came back.
     */
    private Button btStartCertification;
    private TextView tvVideoStart;
    private ImageView ivVideoPlay;
    private TextView tvVideoRetake;
    private ImageView ivVideoPreview;
    /**
     * Path of the recorded clip from the "video_uri" extra. Until a recording returns it is null,
     * and a tap on the preview then starts recording instead of playback.
     */
    private String videoUri;
    /**
     * Output path of the compression in recordLocalVideo. The start button uploads only when
     * StringUtil.isNull reports it non-empty.
     */
    private String recordLocalVideoPath;
    /**
     * Set from the upload response's url field. saveVideoUrl sends it to the server only after
     * registration succeeds.
     */
    private String webVideoUrl = ""; // 录制后压缩视频服务端的视频路径


    /**
     * Wires the back bar, the upload button, the round preview and the retake label. All other
     * state arrives later through onNewIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_certification);
        initBack();
        btStartCertification = (Button) findViewById(R.id.bt_start_certification);
        btStartCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a compressed file exists, so taps before any recording are
                // ignored.
                if (!StringUtil.isNull(recordLocalVideoPath)) {
                    sendVideo(recordLocalVideoPath);
                }
            }
        });
        tvVideoStart = findViewById(R.id.tv_video_start);
        ivVideoPlay = findViewById(R.id.iv_video_play);
        tvVideoRetake = findViewById(R.id.tv_video_retake);
        ivVideoPreview = findViewById(R.id.iv_video_preview);
        // CircleCrop renders the placeholder as a circle, the same way the screenshot is shown
        // later.
        Glide.with(this).load(R.drawable.video_default_bg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivVideoPreview);
        ivVideoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a recording, the preview opens the player on the raw clip path. Without
                // one, it goes through the permission check to start recording.
                if (!StringUtil.isNull(videoUri)) {
                    startActivity(new Intent(VideoCertificationActivity.this, VideoPlayerActivity.class).putExtra("path", videoUri));
                } else {
                    getPermissions();
                }
            }
        });
        tvVideoRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake always starts a new recording, which replaces videoUri and the compressed
                // path when onNewIntent runs again.
                getPermissions();
            }
        });
    }

    /**
     * Receives the recorder's result. The "video_uri" and "video_screenshot" extras decide whether
     * the screen shows a finished clip or returns to its initial state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        videoUri = intent.getStringExtra("video_uri");
        String videoScreenshot = intent.getStringExtra("video_screenshot");
        Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
        // A screenshot path counts as a usable recording. The play icon and the retake label
        // appear, the start prompt hides, and the upload button becomes clickable with the active
        // background.
        if (!StringUtil.isNull(videoScreenshot)) {
            Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivVideoPreview);
            ivVideoPlay.setVisibility(View.VISIBLE);
            tvVideoStart.setVisibility(View.GONE);
            tvVideoRetake.setVisibility(View.VISIBLE);
            btStartCertification.setClickable(true);
            btStartCertification.setBackgroundResource(R.drawable.alter_button_selector);
        } else {
            // With no screenshot the screen resets: default image, start prompt shown, and the
            // upload button unclickable with the default background.
            Glide.with(this).load(R.drawable.video_default_bg).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivVideoPreview);
            ivVideoPlay.setVisibility(View.GONE);
            tvVideoStart.setVisibility(View.VISIBLE);
            tvVideoRetake.setVisibility(View.GONE);
            btStartCertification.setClickable(false);
            btStartCertification.setBackgroundResource(R.drawable.regist_default_button);
        }
        // Compression runs on the calling thread, and its result is read straight from
        // startCompress. recordLocalVideoPath is therefore set before this method returns, on both
        // branches.
        recordLocalVideo(videoUri);
        Log.e("AS", "onNewIntent: " + videoUri);
    }

    /**
     * 初始化返回键功能
     */
    private void initBack() {
        // The back button behaves like the system back key, and the title is set to the video
        // certification string.
        findViewById(R.id.bt_back_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv = (TextView) findViewById(R.id.iv_back_title);
        tv.setText(getResources().getString(R.string.regist_video_certification));

    }

    /**
     * Request code that onRequestPermissionsResult matches to continue to recording after the user
     * answers.
     */
    private final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码

    /**
     * On API 23 and up, storage, microphone and camera must all be granted at runtime. If any one
     * is missing, all three are requested together, and recording resumes from
     * onRequestPermissionsResult. Below 23, the permissions are granted at install time, so
     * recording starts at once.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            //校验是否已具有存储、录音和相机权限
            if (ContextCompat.checkSelfPermission(VideoCertificationActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(VideoCertificationActivity.this,
                            Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(VideoCertificationActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    ) {
                recordVideo();
            } else {

                ActivityCompat.requestPermissions(VideoCertificationActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                        }, GET_PERMISSION_REQUEST);
            }
        } else {
            recordVideo();
        }
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        int width = 360;    //拍摄宽度
        int height = 480;   //拍摄高度
        // 6 * 1000 = 6000 ms. The minimum and maximum are both set to this value below, so every
        // clip is exactly six seconds.
        int time = 6 * 1000;    //拍摄时间，毫秒
        // Records 360x480 at up to 20 frames per second and 600000 bits per second, full screen.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true) // 是否全屏
                .smallVideoWidth(width) // 设置拍摄视频宽度
                .smallVideoHeight(height) // 设置拍摄视频高度
                .recordTimeMax(time) // 设置最大录制时间
                .recordTimeMin(time) // 设置最小录制时间
                .maxFrameRate(20)
                .videoBitrate(600000)
                .captureThumbnailsTime(1)
                .build();
        // The class name tells the recorder which activity to return its result to, which arrives
        // here through onNewIntent.
        MediaRecorderActivity.goSmallVideoRecorder(this, VideoCertificationActivity.class.getName(), config);
    }

    /**
     * 视频压缩
     * @param videoPath
     */
    private void recordLocalVideo(String videoPath) {
        // Re-encodes the recorded clip with H.264 in AutoVBRMode at 15 frames per second and a
        // scale factor of 6.0f, and takes a thumbnail at the same capture time as the recorder.
        LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
        final LocalMediaConfig config = buidler
                .setVideoPath(videoPath)
                .captureThumbnailsTime(1)
                .doH264Compress(new AutoVBRMode())//压缩模式
                .setFramerate(15)
                .setScale(6.0f)
                .build();
        // The compressed file's path is read from the returned bean. No callback is involved.
        OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
        Log.e("AS", "recordLocalVideo: " + onlyCompressOverBean.getVideoPath());
        recordLocalVideoPath =  onlyCompressOverBean.getVideoPath();
    }

    /**
     * 视频上传
     */
    private void sendVideo(String path) {
        // The progress view shown here is dismissed on each failure path inside onUploadDone. On
        // success it stays up through registration until analysisResult or mhandler dismisses it.
        showProgress(R.string.loading);
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The listener is set on the shared UploadUtil instance before uploadFile is called, so
        // that instance reports this upload's completion here. The size callbacks are left empty.
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void initUpload(int fileSize) {
               // 文件的大小
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                // 上传的大小
            }

            @Override
            public void onUploadDone(int responseCode, String message) {
                Log.e("AS", "onUploadDone: " + responseCode + "\nmessage:" + message);
                try {
                    // Only a JSON body with status 1 moves on. It stores the url field and starts
                    // registration. A missing status, any other value or a body that is not JSON
                    // only dismisses the progress view.
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 1) {
                            webVideoUrl = jsonObject.getString("url");
                            setRegeister();
                        } else {
                            disShowProgress();
                        }
                    } else {
                        disShowProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    disShowProgress();
                }
            }
        });
        // Sends the file under the form name "AndroidVideo" to Contants.VIDEO_UPLOAD. The last
        // argument is passed as null.
        uploadUtil.uploadFile(path, "AndroidVideo", Contants.VIDEO_UPLOAD, null);

    }

    /**
     * 上传认证成功后把服务器返回视频地址告知服务端
     * @param webUrl 视频地址
     */
    private void saveVideoUrl(String webUrl) {
        // Posts device=1 and the uploaded video URL to the user/video endpoint once the account
        // exists.
        String path = Contants.SERVER + "user/video?";
        final String request = "device=1&url=" + webUrl;

        // The POST and the JSON parse run on a new thread. A failure in either is only logged,
        // followed by a call to disShowProgress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = HttpUtil.visitHttpByPost(path, request);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The status is compared as the string "1" here, while the upload and
                    // registration responses read it with getInt.
                    boolean success = "1".equals(jsonObject.getString("status"));
                    if (success) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    disShowProgress();
                }
            }
        }).start();
    }

    /**
     * Counts how many of the three requested permissions were refused. grantResults follows the
     * order of the request array: storage, audio, camera. For example, [GRANTED, DENIED, GRANTED]
     * gives size 1, so a toast points to the settings screen. Only size 0 starts recording. An
     * empty result array, as when the dialog is dismissed, does nothing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GET_PERMISSION_REQUEST:
                int size = 0;
                if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if (!writeGranted) {
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }

                //相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!cameraPermissionGranted) {
                    size++;
                }
                if (size == 0) {
                    recordVideo();
                } else {
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sent as fid in the registration request. It starts empty and is filled from
     * Contants.AppsFlyerMediaSource on first use.
     */
    String QuDaoName = "";

    /**
     * 设置注册
     */
    public void setRegeister() {

        // Builds the reg/finish request from the fields collected in Contants.mapRegist by earlier
        // screens, then posts it. The fid and the version fall back to the media source and "1.0"
        // when empty.
        if ("".equals(QuDaoName) || null == QuDaoName) {
            QuDaoName = Contants.AppsFlyerMediaSource;
        }
        if (Contants.versionOld == null || "".equals(Contants.versionOld)) {
            Contants.versionOld = "1.0";
        }

        String request;
        String path = Contants.SERVER_LOGIN + "reg/finish?";
        String countryCode1 = "";
        String phone1= "";
        String code1 = "";
        String birth1 = "";
        String gender1 = "";
        String email1 = "";
        String alias1 = "";
        String auth1 = "";
        String pwd1 = "";
        String oid1 = "";
        // Each field is URL-encoded as UTF-8, so characters such as & or = cannot split the form
        // body. UTF-8 is always supported by Java, so the catch branch is not reached for the
        // charset. A missing alias stays an empty string.
        try {

            countryCode1 = URLEncoder.encode(	Contants.mapRegist.get("countryCode"),"UTF-8");;
            phone1 =  URLEncoder.encode(	Contants.mapRegist.get("phone"),"UTF-8");;
            code1= URLEncoder.encode(	Contants.mapRegist.get("code"),"UTF-8");;
            birth1=	URLEncoder.encode(	Contants.mapRegist.get("birth"),"UTF-8");;
            gender1= URLEncoder.encode(	Contants.mapRegist.get("gender"),"UTF-8");
            email1= URLEncoder.encode(	Contants.mapRegist.get("email"),"UTF-8");
            if (Contants.mapRegist.get("alias") != null) {
                alias1 = URLEncoder.encode(Contants.mapRegist.get("alias"), "UTF-8");
            }
            auth1=	URLEncoder.encode(	Contants.mapRegist.get("auth"),"UTF-8");
            pwd1= URLEncoder.encode(	Contants.mapRegist.get("pwd"),"UTF-8");;
            // For auth "wx" the value sent as oid is taken from the oid2 entry. Every other auth
            // value uses the oid entry.
            if (auth1.equals("wx")){
                oid1=	URLEncoder.encode(	Contants.mapRegist.get("oid2"),"UTF-8");
                  URLEncoder.encode(	Contants.mapRegist.get("oid"),"UTF-8");
            }else{
                oid1=	URLEncoder.encode(	Contants.mapRegist.get("oid"),"UTF-8");
            }

        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }


        // Both branches build the same parameter string. The wx difference has already been
        // applied to oid1.
        if (auth1.equals("wx")){
            //微信使用oid2作为oid
            request = "device=1&version=" + Contants.versionOld + "&countryCode=" + countryCode1
                    + "&phone=" + phone1  + "&code=" + code1 + "&birth=" + birth1
                    + "&gender=" + gender1+ "&email=" + email1
                    + "&alias=" + alias1 + "&auth=" + auth1 + "&pwd=" + pwd1 + "&oid=" + oid1 + "&fid=" + QuDaoName;

        }else{
            //其他渠道只需要传oid
            request = "device=1&version=" + Contants.versionOld + "&countryCode=" + countryCode1
                    + "&phone=" + phone1  + "&code=" + code1 + "&birth=" + birth1
                    + "&gender=" + gender1+ "&email=" + email1
                    + "&alias=" + alias1 + "&auth=" + auth1 + "&pwd=" + pwd1 + "&oid=" + oid1 + "&fid=" + QuDaoName;
        }


        final String requestData = request;

        // The POST runs off the main thread. analysisResult runs on this same thread, and any
        // exception from the request or the parse only dismisses the progress view.
        new Thread() {
            @Override
            public void run() {

                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    analysisResult(jsonObject);
                } catch (Exception e) {
                    disShowProgress();
                }


            }
        }.start();
    }

    /**
     * Created during activity construction, so it handles messages on the main thread. Each status
     * code from analysisResult maps to its own toast, though codes 3 and 8 share errorregist6.
     * Every case, including unknown codes, dismisses the progress view.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    toast(R.string.errorregist55);
                    disShowProgress();
                    break;
                case 3:

                    toast(R.string.errorregist6);
                    disShowProgress();
                    break;
                case 4:
                    toast(R.string.errorregist7);
                    disShowProgress();
                    break;

                case 5:
                    toast(R.string.errorregist8);
                    disShowProgress();
                    break;

                case 6:
                    toast(R.string.errorregist9);
                    disShowProgress();
                    break;
                case 7:
                    toast(R.string.errorregist10);
                    disShowProgress();
                    break;
                case 8:
                    toast(R.string.errorregist6);
                    disShowProgress();
                    break;
                case 500:
                    // Status 500 shows the server error text, resolved through Contants.context
                    // instead of this activity's resources.
                    toast(Contants.context.getResources().getString(R.string.errorloginserver));
                    disShowProgress();
                    break;
                default:
                    disShowProgress();
                    break;
            }
        }
    };

    //返回结果解析
    private void analysisResult(JSONObject jsonObject) {

        // Called from the registration thread. Status 1 stores the new session in Contants
        // statics, and each error status is passed to mhandler as a message with the same what
        // value.
        try {
            int status = jsonObject.getInt("status");
            switch (status) {
                case 1:
                    Contants.token = jsonObject.getString("token");
                    // The token, the user object and the name, id, icon, membership, gender, role
                    // and icon_force fields are required here. A missing one throws JSONException,
                    // which only dismisses the progress view.
                    JSONObject userInfo = jsonObject.getJSONObject("user");
                    Contants.userName = userInfo.getString("name");
                    Contants.userID = userInfo.getString("id");
                    Contants.userIcon = ImageUtil.getImgBySize(userInfo.getString("icon"), 80);
                    Contants.userLevel = userInfo.getInt("membership");
                    // simpleId is optional. Without it, Contants.userSimpleId keeps its previous
                    // value.
                    boolean has = userInfo.has("simpleId");
                    if(has){
                        Contants.userSimpleId = userInfo.getString("simpleId");
                    }
                    Contants.userGender = userInfo.getInt("gender");

                    Contants.userRole = userInfo.getInt("role");
                    Contants.iconTag = jsonObject.getInt("icon_force");
                    // bind_status is optional. isBindPromoter becomes true only when it equals 1,
                    // and stays unchanged when the key is absent.
                    if(jsonObject.has("bind_status")) {
                        Contants.isBindPromoter = jsonObject.getInt("bind_status") == 1;
                    }
                    // A new float array is zero-filled, so userGold is always set to 0.0f here.
                    float[] f = new float[2];
                    Contants.userGold = f[0];
                    // Saves the user id and name, the registration email as the account and the
                    // password for later use. Ring and vibrate are then switched on and stealth
                    // off as first-run defaults.
                    Map<String, String> cookie = new HashMap<String, String>();
                    cookie.put("userId", Contants.userID);
                    cookie.put("userName", Contants.userName);
                    cookie.put("userAccount", Contants.mapRegist.get("email"));
                    cookie.put("password", Contants.mapRegist.get("pwd"));
                    Contants.setPreferencesKV(cookie);
                    Contants.setPreferencesKV("RING", "true");
                    Contants.setPreferencesKV("VIBRATE", "true");
                    Contants.setPreferencesKV("STEALTH", "false");
                    Map<String, Object> eventValue = new HashMap();
                    eventValue.put("userName", Contants.userName);

                    // Reports the finished registration with the user's name as the event value.
                    AppsFlyerLib.trackEvent(this, "af_complete_registration", eventValue);

                    // The uploaded video URL is saved only after the account is created, on its
                    // own thread.
                    saveVideoUrl(webVideoUrl);// 上传认证保存视频地址

                    Message msg = new Message();
                    msg.what = 200;
                    // The success message goes to handler rather than mhandler, whose switch has
                    // no 200 case and would only dismiss progress.
                    handler.sendMessage(msg);
                    disShowProgress();
                    break;
                case 2:
                    //错误提示
                    Message msg2 = new Message();
                    msg2.what = 2;
                    mhandler.sendMessage(msg2);
                    break;
                case 3:
                    //错误提示
                    Message msg3 = new Message();
                    msg3.what = 3;
                    mhandler.sendMessage(msg3);
                    break;
                case 4:
                    //错误提示
                    Message msg4 = new Message();
                    msg4.what = 4;
                    mhandler.sendMessage(msg4);
                    break;
                case 5:
                    //错误提示
                    Message msg5 = new Message();
                    msg5.what = 5;
                    mhandler.sendMessage(msg5);
                    ;
                    break;
                case 6:
                    //错误提示
                    Message msg6 = new Message();
                    msg6.what = 6;
                    mhandler.sendMessage(msg6);
                    break;

                case 7:
                    //错误提示
                    Message msg7 = new Message();
                    msg7.what = 7;
                    mhandler.sendMessage(msg7);
                    break;
                case 8:
                    //错误提示
                    Message msg8 = new Message();
                    msg8.what = 8;
                    mhandler.sendMessage(msg8);
                    break;

                case 500:
                    //错误提示
                    Message msg500 = new Message();
                    msg500.what = 500;
                    mhandler.sendMessage(msg500);
                    break;
                // An unrecognised status from the server only hides the progress view, with no
                // toast.
                default:
                    disShowProgress();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("解析失败");
            disShowProgress();
        }

    }

    /**
     * Opens SplashActivity, then finishes each earlier registration screen that Contants still
     * references, and finally this activity. This keeps back navigation from returning to the
     * sign-up flow. A null reference means that screen is already gone and is skipped.
     */
    @Override
    public void doSome() {
        super.doSome();
        disShowProgress();
        //之前的界面都销毁
        openActivity(VideoCertificationActivity.this, SplashActivity.class);
        if(Contants.welactivity!=null){
            Contants.welactivity.finish();
        }

        if(Contants.registAuthActivity!=null){
            Contants.registAuthActivity.finish();
        }
        if(Contants.registActivity!=null){
            Contants.registActivity.finish();
        }
        if(Contants.registPhoneActivity!=null){
            Contants.registPhoneActivity.finish();
        }
        if(Contants.registPhoneChooseActivity!=null){
            Contants.registPhoneChooseActivity.finish();
        }
        finish();
    }
}
