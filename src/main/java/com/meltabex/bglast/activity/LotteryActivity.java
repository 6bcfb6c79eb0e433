/*
 * Presents a lucky-draw screen whose draw button is sized and placed in proportion to the screen
 * width so it lines up over a tall background image. Tapping the button starts a background thread
 * that posts a fixed request to the server, reads the "prize" field from the JSON reply and passes
 * it to a main-thread Handler as a what=0 message. The Handler then opens a dialog with that text.
 * Parse failures reach the same dialog, carrying an error string instead.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends BaseActivity {
	private Button backmean;
	private TextView title;
    private ImageView lotteryImageBg;
    private ImageView lotteryBtn;
    private RelativeLayout rlLotteryBtn;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        backmean = (Button) findViewById(R.id.bt_back_mean);
        backmean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LotteryActivity.this.finish();
			}
		});
        title = (TextView) findViewById(R.id.tv_back_title);
        title.setText("幸运抽奖");
        lotteryImageBg = (ImageView) findViewById(R.id.lottery_bg);
        lotteryBtn = (ImageView) findViewById(R.id.lottery_btn);
        rlLotteryBtn = (RelativeLayout) findViewById(R.id.rl_lottery_btn);

        // Of these metrics only the pixel width feeds the layout below, and every size is derived
        // from it.
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

        // The background height is fixed at 2.4 times the screen width, so 1080 px wide gives 2592
        // px and the image keeps one aspect ratio on every screen.
        Double lotteryImageBgHeight = width * 2.4;
        ViewGroup.LayoutParams para = lotteryImageBg.getLayoutParams();
        para.height = lotteryImageBgHeight.intValue();
        lotteryImageBg.setLayoutParams(para);

        // For a 1080 px width, the button width is 1080*0.53-27 = 545.4 and the height is
        // 1080*0.13-6.5 = 133.9, truncated by intValue to 545 and 133. The top margin is
        // 2592*884/2460 = 931 after integer division, about 36% of the background's height.
        Double rlLotteryBtnWidth = width * 0.53 - 27;
        Double rlLotteryBtnHeight = width * 0.13 - 6.5;
        // integer arithmetic on the truncated background height
        Double rlLotteryBtnTop = (double) (lotteryImageBgHeight.intValue() * 884 / 2460);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(rlLotteryBtnWidth.intValue(), rlLotteryBtnHeight.intValue());
        // The button is centered horizontally, and the top margin alone sets its vertical
        // position.
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.setMargins(0, rlLotteryBtnTop.intValue(), 0, 0);
        lotteryBtn.setLayoutParams(param);

        lotteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLottery();
            }
        });
	}

    /**
     * The request runs on a new thread because Android rejects network work on the main thread.
     * Results come back only through handler, since the dialog must be built on the main thread.
     */
    private void sendLottery(){
        final String path = Contants.SERVER+"activity/upgrade?";
        new Thread(){
            @Override
            public void run() {
                // The request body is a form-encoded string with a fixed device value and a fixed
                // reg value, so no per-user data is sent.
                String data = "device="+"1"+"&reg="+"LQlYlmPdFyIljOlCtJRKIg==";
                String n = HttpUtil.visitHttpByPost(path, data);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(n);
                    if (jsonObject == null || "".equals(jsonObject)) {
                        return;
                    }else {
                        // A missing "prize" key throws JSONException, which is logged and reported
                        // in a dialog.
                        String prize = jsonObject.getString("prize");
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = prize;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This reuses message code 0, so the user sees the error text in the same
                    // dialog a prize would appear in.
                    handler.obtainMessage(0, getString(R.string.adderror)).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The Handler is created when the activity is constructed on the main thread, so this
     * no-argument Handler binds to the main looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // For code 0, msg.obj is a String in both senders here: either the prize or
                    // the error text.
                    String prize = msg.obj.toString();
                    DialogShow(prize);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds a dialog showing the given text. Both the cancel and OK buttons only dismiss it, so
     * neither choice leads to further action.
     */
    public void DialogShow(String message){
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(LotteryActivity.this);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(message);
        builder.setNegativeButton((R.string.alert_dialog_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton((R.string.alert_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
