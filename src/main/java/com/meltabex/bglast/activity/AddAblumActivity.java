/*
 * Lets a signed-in user name and create a new album. The create button is enabled only while the
 * name field has text; tapping it trims the name, rejects an empty result with a toast, and
 * otherwise POSTs it to user/album/add on a worker thread. On success the new album's id, name and
 * userId become the activity result with code 200, and mHander shows a success toast and closes
 * the screen. Any other status, or a JSON error, shows a failure toast and leaves the screen open
 * for another try. Without Contants.userID nothing is set up and onStart redirects to
 * SplashActivity.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Ablum;
import com.meltabex.bglast.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建相册界面
 *
 */
public class AddAblumActivity extends BaseActivity {

    public EditText mEdit;
    private List<Ablum> ablum = new ArrayList<Ablum>();
    private Button btCreateAblum;
    /**
     * Created on the first valid create tap and stopped in onDestroy if it exists.
     */
    public RequestQueue mQueue;
    /**
     * Trimmed name from the last create tap.
     */
    public String mAblumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ablum);
        if (null != Contants.userID) {

            mEdit = (EditText) findViewById(R.id.et_ablum_name);

            ((TextView) findViewById(R.id.tv_back_title)).setText(R.string.createalbum);
            findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
            btCreateAblum = (Button) findViewById(R.id.btn_create_album);
            btCreateAblum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCreateAlbum();
                }
            });
            mEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field itself rather than s; a name of only spaces still enables
                    // the button, which is why onCreateAlbum trims and checks again.
                    if (mEdit.getText().length() > 0) {
                        btCreateAblum.setEnabled(true);
                        btCreateAblum.setBackgroundResource(R.drawable.alter_button_selector);
                    } else {
                        btCreateAblum.setEnabled(false);
                        btCreateAblum.setBackgroundResource(R.drawable.regist_default_button);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null == Contants.userID) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * 创建新相册
     */
    protected void onCreateAlbum() {
        mAblumName = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mAblumName)) {
            Toast.makeText(AddAblumActivity.this, R.string.ablumnameerror, Toast.LENGTH_SHORT).show();
        } else {

            if (null == mQueue)
                mQueue = Volley.newRequestQueue(this);
            // Fills the shared Contants.context with this activity only when nothing has set it
            // yet; an existing value is kept.
            if (null == Contants.context) {
                Contants.context = this;
            }
            showProgress(R.string.loading);
            final String path = Contants.SERVER + "user/album/add";
            // The name is URI-encoded so characters such as & or spaces cannot break the form
            // body; for example "A & B" is sent as A%20%26%20B.
            final String requestData = "device=" + 1 + "&name=" + Uri.encode(mAblumName);
            new Thread() {
                @Override
                public void run() {
                    try {
                        String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                        JSONObject jsonObject = new JSONObject(jsonData);
                        int status = jsonObject.getInt("status");
                        switch (status) {
                            case 1:
                                // 成功的处理方式
                                JSONObject album = jsonObject.getJSONObject("album");
                                String id = album.getString("id");
                                String name = album.getString("name");
                                String userId = album.getString("userId");
                                Intent in = new Intent();
                                in.putExtra("SUCCESS", 1);
                                in.putExtra("id", id);
                                in.putExtra("name", name);
                                in.putExtra("userId", userId);
                                // setResult runs before message 100 leads to finish, so the caller
                                // receives code 200 with these extras; SUCCESS is 1 on this path.
                                setResult(200, in);
                                mHander.sendEmptyMessage(100);
                                disShowProgress();
                                break;
                            default:
                                // 失败的处理方式
                                mHander.sendEmptyMessage(101);
                                disShowProgress();
                                break;
                        }
                    } catch (JSONException e) {
                        mHander.sendEmptyMessage(101);
                        disShowProgress();
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the activity, the UI thread, which lets the worker thread post its outcome here.
     */
    public Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:
                    Toast.makeText(AddAblumActivity.this, R.string.infosuccess, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 101:
                    Toast.makeText(AddAblumActivity.this, R.string.infofailure, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only after a valid create tap, hence the null check.
        if (mQueue != null)
            mQueue.stop();
        super.onDestroy();
    }

}
