/*
 * Lets a user enter a latitude and a longitude, post them to the server, and keep them in
 * preferences once the server reports success; it also stores an OPENLAT on/off flag. sendLbs does
 * the POST on a worker thread. The main-thread handler then saves the submitted pair on message 1
 * or shows a failure toast on message 2. The switch can only be turned on while both fields are
 * non-empty, and otherwise it returns to the stored value.
 */
package com.meltabex.bglast.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;

import org.json.JSONObject;

public class PromoterActivity extends BaseActivity {
    private TextView title;
    private Button back;
    private EditText edLat;
    private EditText edLon;
    private SwitchButton openLat;
    private Button btSendLat;
    /**
     * Message 1 carries the String[]{lat, lon} that was actually sent, so text edited after
     * submitting is not what gets saved.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //更新信息
                    Contants.setPreferencesKV("USERLAT", ((String[]) msg.obj)[0]);
                    Contants.setPreferencesKV("USERLON", ((String[]) msg.obj)[1]);
                    toast("提交成功");
                    break;
                case 2:
                    toast("提交失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter);
        back = (Button) findViewById(R.id.bt_back_mean);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.tv_back_title);
        title.setText("推广员专区");
        edLat = (EditText) findViewById(R.id.ed_lat);
        // Fields are prefilled with the last pair the server accepted, and stay empty when none is
        // stored.
        if (!"".equals(Contants.getPerferencesKV("USERLAT", ""))) {
            edLat.setText(Contants.getPerferencesKV("USERLAT", ""));
        }
        edLon = (EditText) findViewById(R.id.ed_lon);
        if (!"".equals(Contants.getPerferencesKV("USERLON", ""))) {
            edLon.setText(Contants.getPerferencesKV("USERLON", ""));
        }
        btSendLat = (Button) findViewById(R.id.send_lat);
        btSendLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交lat与lon
                if (edLat.getText().toString() != null && !"".equals(edLat.getText().toString())
                        && edLon.getText().toString() != null && !"".equals(edLon.getText().toString())) {
                    sendLbs();
                } else {
                    toast("请输入正确的经纬度");
                }
            }
        });
        openLat = (SwitchButton) findViewById(R.id.cb_openLat);
        // The stored default "true" makes the switch start on when the flag has never been saved.
        openLat.setChecked(Contants.getPerferencesKV("OPENLAT", "true").equals("true"));
        openLat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //检查输入是否合法
                    if (edLat.getText().toString() != null && !"".equals(edLat.getText().toString())
                            && edLon.getText().toString() != null && !"".equals(edLon.getText().toString())) {
                        Contants.setPreferencesKV("OPENLAT", "true");
                    } else {
                        toast("请输入正确的经纬度");
                        // Resetting the switch fires this listener again when the state changes;
                        // with a stored "false" it lands in the else branch and writes "false"
                        // again.
                        openLat.setChecked(Contants.getPerferencesKV("OPENLAT", "true").equals("true"));
                    }
                } else {
                    Contants.setPreferencesKV("OPENLAT", "false");
                }
            }
        });
    }

    private void sendLbs() {
        String path = Contants.SERVER + "lbs/add?";
        final String lat = edLat.getText().toString();
        final String lon = edLon.getText().toString();
        // lat and lng are put into the form body unencoded, with device=1.
        String requestData = "device=1&lat=" + lat + "&lng=" + lon;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject response = new JSONObject(responseData);
                    int status = response.getInt("status");
                    // Only status 1 counts as success; any other status, or any exception such as
                    // a reply that is not JSON, sends message 2.
                    switch (status) {
                        case 1:
                            handler.obtainMessage(1, new String[]{lat, lon}).sendToTarget();
                            break;
                        default:
                            //上传失败
                            handler.sendEmptyMessage(2);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }
}
