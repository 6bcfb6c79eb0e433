/*
 * Shows the signed-in user's profile for editing and keeps it in step with the server. onCreate
 * stores the string array from the launching intent's "mValues" extra in a static field, looks up
 * and wires the rows, and initData paints the avatar and name from Contants and each array slot
 * into its text view. Tapping a row opens InfoActivity under request code 102, and on return
 * loadInfo refetches the profile on a worker thread, rewrites mValues and Contants, and repaints
 * through mHandler. Tapping the avatar row offers album or camera, asking for permission first;
 * the picked image comes back through EventBus or request code 2, is shrunk by pic and uploaded by
 * UploadHead. EventBus registration lasts from onStart to onDestroy.
 */
package com.meltabex.bglast.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.EventCenter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.UploadHead;
import com.meltabex.bglast.widget.BottomDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 编辑用户个人信息 界面
 *
 */
public class EditSelfMessageActivity extends BaseActivity implements
        View.OnClickListener{

    /**
     * Set to this activity in onCreate; toasts, dialog callbacks and the image loader use it as
     * their Context.
     */
    private Context context;
    private ImageView iv_self_page_edit_icon;
    /**
     * Name and id are filled from Contants; the rest, from about to income, show mValues slots 0
     * to 12 in the order they are declared here.
     */
    private TextView tv_self_page_edit_name, tv_self_page_edit_id,
            tv_self_page_edit_about, tv_self_page_edit_gender,
            tv_self_page_edit_age, tv_self_page_edit_language,
            tv_self_page_edit_weight, tv_self_page_edit_height,
            tv_self_page_edit_interest, tv_self_page_edit_felling,
            tv_self_page_edit_country, tv_self_page_edit_city,
            tv_self_page_edit_education, tv_self_page_edit_job,
            tv_self_page_edit_income;

    /**
     * Each row is given this activity as its click listener in initViewLayout. No row is declared
     * for name, id or gender, so those values can only be viewed on this screen.
     */
    private RelativeLayout rl_self_page_edit_icon, rl_self_page_edit_about,
            rl_self_page_edit_age, rl_self_page_edit_language,
            rl_self_page_edit_weight, rl_self_page_edit_height,
            rl_self_page_edit_interest, rl_self_page_edit_felling,
            rl_self_page_edit_country, rl_self_page_edit_city,
            rl_self_page_edit_education, rl_self_page_edit_job,
            rl_self_page_edit_income;

    public String iconFilePathString;
    /**
     * Output file for the system camera intent used on KITKAT and below; onActivityResult reads it
     * back under request code 2.
     */
    public File filename;
    /**
     * These codes are used only for runtime permission requests; doNext tells the camera request
     * from the album request by comparing against them.
     */
    public int REQUEST_CODE_TAKE_PHOTO = 222, REQUEST_CODE_CHOOSE_PHOTO = 333;
    /**
     * Static, so every instance shares it; onCreate replaces it with the intent's array and
     * loadInfo's worker thread overwrites slots before initData reads them again. Slots map to
     * about 0, gender 1, age 2, language 3, weight 4, height 5, interest 6, relationship 7,
     * country 8, city 9, education 10, job 11, income 12.
     */
    private static String[] mValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_self_message);

        context = this;
        findViewById(R.id.bt_back_regist).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.iv_back_title)).setText(R.string.imedit);
        iconFilePathString = Environment.getExternalStorageDirectory() + "/icon.jpg";
        filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
        // The launcher must supply this array with at least 13 entries; initData reads slots 0 to
        // 12 without checking the length.
        mValues = getIntent().getStringArrayExtra("mValues");
        // Both lookup methods have to run before initData, which writes into the views they
        // assign.
        initViewLayout();
        initView();
        initData();
    }

    private void initData() {
        // The gender drawable serves twice: as the loader's default image and, when there is no
        // icon URL, as the image itself.
        int gender = Contants.userGender == Contants.MAN ? R.drawable.pageman
                : R.drawable.pagewomen;
        // A null or blank Contants.userIcon is replaced by the local resource URI of the gender
        // drawable, so the loader always gets a source.
        Contants.imageLoader.defaultImage(gender).loadImage(
                (Contants.userIcon == null || Contants.userIcon.trim().equals("")) ? ImageLoaderUtil
                        .getLocalImageUri(context, gender) : Contants.userIcon,
                iv_self_page_edit_icon, ImageView.ScaleType.FIT_XY,
                ImageView.ScaleType.FIT_XY);

        tv_self_page_edit_name.setText(Contants.userName);
        tv_self_page_edit_id.setText(Contants.userSimpleId);

        // Slots 0 to 2 only overwrite the text when non-empty; an empty or null slot keeps
        // whatever the view already shows, including text from an earlier initData run after
        // mHandler triggers a repaint.
        if (mValues[0] != null && mValues[0].length() > 0) {
            tv_self_page_edit_about.setText(mValues[0]);
        }
        if (mValues[1] != null && mValues[1].length() > 0) {
            tv_self_page_edit_gender.setText(mValues[1]);
        }

        if (mValues[2] != null && mValues[2].length() > 0) {
            tv_self_page_edit_age.setText(mValues[2]);
        }
        // For slots 3 to 12, a non-empty value hides the matching iv_ view with INVISIBLE, which
        // keeps its space in the layout, and an empty value shows it again, so the view marks
        // which fields have no value.
        if (mValues[3] != null && mValues[3].length() > 0) {
            tv_self_page_edit_language.setText(mValues[3]);
            findViewById(R.id.iv_self_page_edit_language).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_language).setVisibility(View.VISIBLE);
        }
        if (mValues[4] != null && mValues[4].length() > 0) {
            tv_self_page_edit_weight.setText(mValues[4]);
            findViewById(R.id.iv_self_page_edit_weight).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_weight).setVisibility(View.VISIBLE);
        }
        if (mValues[5] != null && mValues[5].length() > 0) {
            tv_self_page_edit_height.setText(mValues[5]);
            findViewById(R.id.iv_self_page_edit_height).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_height).setVisibility(View.VISIBLE);
        }
        if (mValues[6] != null && mValues[6].length() > 0) {
            tv_self_page_edit_interest.setText(mValues[6]);
            findViewById(R.id.iv_self_page_edit_interest).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_interest).setVisibility(View.VISIBLE);
        }
        if (mValues[7] != null && mValues[7].length() > 0) {
            tv_self_page_edit_felling.setText(mValues[7]);
            findViewById(R.id.iv_self_page_edit_felling).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_felling).setVisibility(View.VISIBLE);
        }
        if (mValues[8] != null && mValues[8].length() > 0) {
            tv_self_page_edit_country.setText(mValues[8]);
            findViewById(R.id.iv_self_page_edit_country).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_country).setVisibility(View.VISIBLE);
        }
        if (mValues[9] != null && mValues[9].length() > 0) {
            tv_self_page_edit_city.setText(mValues[9]);
            findViewById(R.id.iv_self_page_edit_city).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_city).setVisibility(View.VISIBLE);
        }
        if (mValues[10] != null && mValues[10].length() > 0) {
            tv_self_page_edit_education.setText(mValues[10]);
            findViewById(R.id.iv_self_page_edit_education).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_education).setVisibility(View.VISIBLE);
        }
        if (mValues[11] != null && mValues[11].length() > 0) {
            tv_self_page_edit_job.setText(mValues[11]);
            findViewById(R.id.iv_self_page_edit_job).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_job).setVisibility(View.VISIBLE);
        }
        if (mValues[12] != null && mValues[12].length() > 0) {
            tv_self_page_edit_income.setText(mValues[12]);
            findViewById(R.id.iv_self_page_edit_income).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.iv_self_page_edit_income).setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Only looks views up; it must run before initData, but its order relative to
        // initViewLayout does not matter.
        iv_self_page_edit_icon = (ImageView) findViewById(R.id.iv_self_page_edit_icon);

        tv_self_page_edit_name = (TextView) findViewById(R.id.tv_self_page_edit_name);
        tv_self_page_edit_id = (TextView) findViewById(R.id.tv_self_page_edit_id);
        tv_self_page_edit_about = (TextView) findViewById(R.id.tv_self_page_edit_about);
        tv_self_page_edit_gender = (TextView) findViewById(R.id.tv_self_page_edit_gender);
        tv_self_page_edit_age = (TextView) findViewById(R.id.tv_self_page_edit_age);
        tv_self_page_edit_language = (TextView) findViewById(R.id.tv_self_page_edit_language);
        tv_self_page_edit_weight = (TextView) findViewById(R.id.tv_self_page_edit_weight);
        tv_self_page_edit_height = (TextView) findViewById(R.id.tv_self_page_edit_height);
        tv_self_page_edit_interest = (TextView) findViewById(R.id.tv_self_page_edit_interest);
        tv_self_page_edit_felling = (TextView) findViewById(R.id.tv_self_page_edit_felling);
        tv_self_page_edit_country = (TextView) findViewById(R.id.tv_self_page_edit_country);
        tv_self_page_edit_city = (TextView) findViewById(R.id.tv_self_page_edit_city);
        tv_self_page_edit_education = (TextView) findViewById(R.id.tv_self_page_edit_education);
        tv_self_page_edit_job = (TextView) findViewById(R.id.tv_self_page_edit_job);
        tv_self_page_edit_income = (TextView) findViewById(R.id.tv_self_page_edit_income);
    }

    /**
     * Runs first in onCreate; all thirteen rows route their clicks to onClick below.
     */
    private void initViewLayout() {
        rl_self_page_edit_icon = (RelativeLayout) findViewById(R.id.rl_self_page_edit_icon);
        rl_self_page_edit_about = (RelativeLayout) findViewById(R.id.rl_self_page_edit_about);
        rl_self_page_edit_age = (RelativeLayout) findViewById(R.id.rl_self_page_edit_age);
        rl_self_page_edit_language = (RelativeLayout) findViewById(R.id.rl_self_page_edit_language);
        rl_self_page_edit_weight = (RelativeLayout) findViewById(R.id.rl_self_page_edit_weight);
        rl_self_page_edit_height = (RelativeLayout) findViewById(R.id.rl_self_page_edit_height);
        rl_self_page_edit_interest = (RelativeLayout) findViewById(R.id.rl_self_page_edit_interest);
        rl_self_page_edit_felling = (RelativeLayout) findViewById(R.id.rl_self_page_edit_felling);
        rl_self_page_edit_country = (RelativeLayout) findViewById(R.id.rl_self_page_edit_country);
        rl_self_page_edit_city = (RelativeLayout) findViewById(R.id.rl_self_page_edit_city);
        rl_self_page_edit_education = (RelativeLayout) findViewById(R.id.rl_self_page_edit_education);
        rl_self_page_edit_job = (RelativeLayout) findViewById(R.id.rl_self_page_edit_job);
        rl_self_page_edit_income = (RelativeLayout) findViewById(R.id.rl_self_page_edit_income);
        rl_self_page_edit_icon.setOnClickListener(this);
        rl_self_page_edit_about.setOnClickListener(this);
        rl_self_page_edit_age.setOnClickListener(this);
        rl_self_page_edit_language.setOnClickListener(this);
        rl_self_page_edit_weight.setOnClickListener(this);
        rl_self_page_edit_height.setOnClickListener(this);
        rl_self_page_edit_interest.setOnClickListener(this);
        rl_self_page_edit_felling.setOnClickListener(this);
        rl_self_page_edit_country.setOnClickListener(this);
        rl_self_page_edit_city.setOnClickListener(this);
        rl_self_page_edit_education.setOnClickListener(this);
        rl_self_page_edit_job.setOnClickListener(this);
        rl_self_page_edit_income.setOnClickListener(this);
    }

    //处理点击事件
    @Override
    public void onClick(View v) {
        // item starts at 0, so the about row and any id not listed (the icon row included) leave
        // it at 0; the icon row is split off after the switch and never reaches InfoActivity.
        int item = 0;
        switch (v.getId()) {
            case R.id.rl_self_page_edit_about:
                item = 0;
                // Contants.INFO is set only for the about, city and job rows, from slots 0, 9 and
                // 11; for the other rows it keeps whatever value it was last given.
                Contants.INFO = mValues[0];
                break;
            case R.id.rl_self_page_edit_age:
                item = 2;
                break;
            case R.id.rl_self_page_edit_language:
                item = 3;
                break;
            case R.id.rl_self_page_edit_weight:
                item = 4;
                break;
            case R.id.rl_self_page_edit_height:
                item = 5;
                break;
            case R.id.rl_self_page_edit_interest:
                item = 6;
                break;
            case R.id.rl_self_page_edit_felling:
                item = 7;
                break;
            case R.id.rl_self_page_edit_country:
                item = 8;
                break;
            case R.id.rl_self_page_edit_city:
                Contants.INFO = mValues[9];
                item = 9;
                break;
            case R.id.rl_self_page_edit_education:
                item = 10;
                break;
            case R.id.rl_self_page_edit_job:
                Contants.INFO = mValues[11];
                item = 11;
                break;

            case R.id.rl_self_page_edit_income:
                item = 12;
                break;
        }

        // The icon row is tested again by id because the switch above has no case for it.
        if (v.getId() == R.id.rl_self_page_edit_icon) {
            ShowPickDialog();
        } else {
            // InfoActivity receives the slot index as "ITEM", and onActivityResult calls loadInfo
            // for request code 102 whatever the result code, so returning from any row refetches
            // the profile.
            Intent intent = new Intent(context, InfoActivity.class);
            intent.putExtra("ITEM", item);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * 选择图片
     */
    private void ShowPickDialog() {
        // Builds a sheet with three buttons: cancel, album, and camera.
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
                // The album path needs WRITE_EXTERNAL_STORAGE; when it is missing, the request
                // goes out with code 333, and doNext resumes the pick once the user answers.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EditSelfMessageActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_CHOOSE_PHOTO);
                } else {
                    // Type 0x112 is the album load per startActivityTakePhoto's doc; the screen id
                    // lets getUploadPic recognise the returning event.
                    startActivityTakePhoto(context, 0x112, Contants.EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER);

                }
            }
        });
        builder.setPositiveButtonTwo(R.string.registcamera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The camera path needs CAMERA permission; when missing, the request uses code 222
                // and doNext repeats the branch below on grant.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EditSelfMessageActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_TAKE_PHOTO);
                } else {
                    // On KITKAT and below the system camera writes straight into filename and the
                    // result arrives as request code 2; newer versions go through
                    // ActivityTakePhoto with 0x111 and come back via getUploadPic.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCame.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename)); // 指定图片输出地址
                        startActivityForResult(intentCame, 2); // 启动照相
                    }else{
                        startActivityTakePhoto(context, 0x111, Contants.EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER);//打开相机
                    }
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard matters because onStart runs every time the screen becomes visible, and
        // EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy keeps events flowing while this screen is stopped, such
        // as while ActivityTakePhoto's screen is in front.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Repeats the granted branches of the dialog once the user answers. An empty grantResults,
     * which an interrupted request produces, is handled as a denial.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    Intent intentCame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCame.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filename)); // 指定图片输出地址
                    startActivityForResult(intentCame,2); // 启动照相
                }else{
                    startActivityTakePhoto(this, 0x111, Contants.EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER);//打开相机
                }
            } else {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_LONG).show();
            }
        }else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityTakePhoto(this, 0x112, Contants.EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 根据类型启动从相册选择照片或者拍照
     * @param type 0x111 - 拍照
     *          0x112 - 从相册加载
     */
    public static void startActivityTakePhoto(@NonNull Context context, int type, String id) {
        // The id string travels with the request so that the subscriber can pick out events for
        // this screen among other screens' photo events.
        ActivityTakePhoto.start(context, type, id);
    }

    /**
     * MAIN thread mode lets pic show its toast and lets the upload start from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUploadPic(EventCenter<File> eventCenter) {
        // Events tagged with any other screen id are ignored; data's toString is taken as the
        // image file path.
        if (ActivityTakePhoto.isTakePhotoType(eventCenter, Contants.EDIT_SELF_PAGE_ID_TAKE_PHOTO_USER_CENTER)) {
            String path = pic(eventCenter.data.toString());
            // An empty path means pic could not decode or write the image, so nothing is uploaded.
            if (path.length() > 0) {
                updateUserPhoto(path);
            }
        }
    }

    //上传头像到服务器
    private void updateUserPhoto(String filePathString) {
        // Passes the handler field rather than mHandler, so this upload is not what triggers
        // mHandler's repaint.
        UploadHead.uploadIcon(this, handler, filePathString);
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler is tied to the
     * main looper and handleMessage may touch views. Message what 1 reruns initData to repaint
     * from the refreshed mValues and Contants; any other value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Downsamples the picked or captured image and re-encodes it as JPEG at quality 70 into a
     * fixed photo.jpg under Contants.UPLOAD_IMAGE_CACHE, overwriting the previous upload. Returns
     * that path, or an empty string when the file cannot be decoded (after a toast) or written.
     */
    public String pic(String picPath) {
        // The decode runs twice: first for the size only, then for the pixels at a reduced scale.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight. When the file cannot be read, outHeight is -1, so size below works out to -1
        // / 600 + 1 = 1 and the second decode returns null.
        Bitmap bm = BitmapFactory.decodeFile(picPath, opts);
        opts.inJustDecodeBounds = false;
        System.out.println("图片的宽度：" + opts.outHeight);
        int h = 600;
        // Only the height sets the scale; width is ignored. Examples: height 1800 gives 1800 / 600
        // + 1 = 4, height 600 gives 2, height 599 gives 1.
        int size = opts.outHeight / h + 1;

        opts.inSampleSize = size;
        bm = BitmapFactory.decodeFile(picPath, opts);
        // A null bitmap here means the file could not be decoded at the reduced size; the user
        // sees the nophoto toast and callers get "" and skip the upload.
        if (bm == null) {
            Toast.makeText(context, getResources().getString(R.string.nophoto), Toast.LENGTH_SHORT).show();
            return "";
        } else {
            bm.getWidth();
            bm.getHeight();
            String RootDir = Contants.UPLOAD_IMAGE_CACHE;
            File destDir = new File(RootDir);
            // The mkdirs result is not checked; if the folder still cannot be made, the
            // FileOutputStream below throws and the catch returns "".
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // UPLOAD_IMAGE_CACHE is joined to the file name with no separator, so it has to end
            // with one for photo.jpg to land inside it.
            File PicFile = new File(RootDir + "photo.jpg");
            if (!PicFile.exists())
                PicFile.getParentFile().mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(PicFile);
                // A false result from compress returns "" at once; the finally block still closes
                // the stream.
                if (bm.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                    out.flush();
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any write failure also empties the shared BitmapCache before giving up.
                BitmapCache.getInstance().clearCache();
                return "";
            } finally {
                // Runs on all three exits, success, compress failure and exception, so the stream
                // is closed each time it was opened.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String filePath = PicFile.getPath();
            System.out.println("filePath::" + filePath);
            return filePath;
        }
    }

    /**
     * Posts the form body device=1&sid=userID to SERVER + "user/profile?" and rebuilds mValues and
     * the profile fields in Contants from the "data.base" object of the reply. The progress
     * indicator is shown on the calling main thread before the worker starts, and every exit of
     * the worker calls disShowProgress.
     */
    void loadInfo() {
        final String path = Contants.SERVER + "user/profile" + "?";
        final String requestData = "device=1&sid=" + Contants.userID;
        showProgress(R.string.loading);
        // The network call and JSON parsing run on a plain thread; it writes the static mValues
        // and Contants fields directly and hands only the repaint to the main thread.
        new Thread() {
            public void run() {
                try {
                    String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // Only status 1 is treated as success; any other status, like any exception,
                    // just closes the progress indicator and leaves the screen unchanged.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject jsondata = data.getJSONObject("base");
                        jsondata.getString("id");
                        mValues[0] = jsondata.getString("name");
                        mValues[2] = jsondata.getString("age");
                        mValues[8] = jsondata.getString("country");
                        // Slot 1 is set only for MAN or WOMAN; any other gender value leaves the
                        // previous text in place.
                        Contants.userGender = jsondata.getInt("gender");
                        if (Contants.userGender == Contants.MAN) {
                            mValues[1] = getResources().getString(R.string.man);
                        }
                        if (Contants.userGender == Contants.WOMAN) {

                            mValues[1] = getResources().getString(R.string.woman);
                        }

                        // Height, weight, sexuality, education, income and relationship all follow
                        // one rule: the server sends an index into a string array, and -1 means
                        // unset and stores "". For example, height 3 stores the fourth entry of
                        // R.array.heigh. An index outside the array throws, the outer catch closes
                        // the progress indicator, and slots written before that point keep their
                        // new values.
                        int heigh = jsondata.getInt("height");
                        String[] strings = getResources()
                                .getStringArray(R.array.heigh);
                        if (heigh == -1) {
                            mValues[5] = "";
                        } else {
                            mValues[5] = strings[heigh];
                        }

                        // Contants.userIcon becomes the string ImageUtil.getImgBySize returns for
                        // the icon value and 80; initData loads from it on the next repaint.
                        Contants.userIcon = ImageUtil.getImgBySize(
                                jsondata.getString("icon"), 80);
                        int weigh = jsondata.getInt("weight");
                        String[] weights = getResources().getStringArray(
                                R.array.weight);
                        if (weigh == -1) {
                            mValues[4] = "";
                        } else {
                            mValues[4] = weights[weigh];

                        }
                        int interst = jsondata.getInt("sexuality");
                        String[] sexualities = getResources().getStringArray(
                                R.array.interest);

                        if (interst == -1) {
                            mValues[6] = "";
                        } else {
                            mValues[6] = sexualities[interst];
                        }

                        mValues[0] = jsondata.getString("about");
                        mValues[9] = jsondata.getString("city");
                        mValues[11] = jsondata.getString("work");

                        int edu = jsondata.getInt("education");
                        String[] eds = getResources().getStringArray(
                                R.array.edcuation);
                        if (edu == -1) {
                            mValues[10] = "";
                        } else {
                            mValues[10] = eds[edu];
                        }

                        int income = jsondata.getInt("income");
                        String[] sss = getResources().getStringArray(
                                R.array.icome);
                        if (income == -1) {
                            mValues[12] = "";
                        } else {
                            mValues[12] = sss[income];
                        }

                        // Only status 1 marks the user active; every other value clears the flag.
                        int sta = jsondata.getInt("status");
                        if (sta == 1) {
                            Contants.userActive = true;
                        } else {
                            Contants.userActive = false;
                        }
                        Contants.userLevel = jsondata.getInt("membership");

                        // The language code is looked up by position in lcodes and the name at the
                        // same position in R.array.language is stored, so "en" at index 2 stores
                        // languages[2]. That array needs its entries in the same order as lcodes;
                        // an empty or unknown code leaves slot 3 unchanged.
                        String language = jsondata.getString("language");
                        if (!"".equals(language)) {
                            String[] lcodes = {"zh", "zh-TW", "en", "vi", "ja",
                                    "ko", "de", "es", "fr", "it", "nl", "pt",
                                    "ru"};// 语言编码
                            String[] languages = getResources().getStringArray(
                                    R.array.language);
                            for (int i = 0; i < lcodes.length; i++) {
                                if (lcodes[i].equals(language)) {
                                    mValues[3] = languages[i];
                                }
                            }
                        }

                        // The relationship index fills slot 7 from R.array.marriages, with -1
                        // stored as "".
                        int marriage = jsondata.getInt("relationship");
                        String[] marriages = getResources().getStringArray(
                                R.array.marriages);
                        if (marriage == -1) {
                            mValues[7] = "";
                        } else {
                            mValues[7] = marriages[marriage];
                        }

                        // The screen is redrawn only when Contants.ifUpdateInfo is nonzero. The
                        // flag is cleared first, RESULT_OK tells the caller the profile changed,
                        // and initData runs on the main thread through mHandler, because this
                        // code runs on a worker thread and must not touch views.
                        if (Contants.ifUpdateInfo == 0) {
                            disShowProgress();
                        } else {
                            Contants.ifUpdateInfo = 0;
                            setResult(RESULT_OK);
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                            disShowProgress();
                        }
                    } else {
                        disShowProgress();
                    }

                } catch (Exception e) {
                    disShowProgress();
                }
            }
        }.start();
    }

    /**
     * Request code 102 reloads after InfoActivity returns, even on cancel. Request code 2 handles
     * the KITKAT-and-below camera and only acts on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 102:
                loadInfo();
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera was told to write to filename, so its path is read back from
                    // there instead of from the returned intent.
                    String path = pic(filename.getPath());
                    if (path.length() > 0) {
                        updateUserPhoto(path);
                    }
                }
                break;

            default:
                break;
        }
    }

}
