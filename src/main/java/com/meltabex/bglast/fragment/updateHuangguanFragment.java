/*
 * Lets the user pick one of four subscription lengths (12, 6, 3 or 1 month) for the Contants.CROWN
 * plan type and hands the chosen plan to the hosting UpdateVipActivity. onCreateView binds the
 * option rows, their check images and labels, and the buy button, and registers this fragment as
 * the click listener for all five. onClick keeps the selection in instance fields: tapping a row
 * highlights it, dims the other three, and overwrites price, product id, length, sign, type and
 * plan code together. A later tap on the buy button forwards those fields to one of two activity
 * dialogs chosen by build flags in Contants; before any row is tapped the button does nothing.
 */
package com.meltabex.bglast.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.BaseFragment;
import com.meltabex.bglast.activity.UpdateVipActivity;

public class updateHuangguanFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout update_huang_select_12;
    private LinearLayout update_huang_select_6;
    private LinearLayout update_huang_select_3;
    private LinearLayout update_huang_select_1;
    private ImageView update_huang_img_12;
    private ImageView update_huang_img_6;
    private ImageView update_huang_img_3;
    private ImageView update_huang_img_1;
    private TextView update_huang_tv_12;
    private TextView update_huang_tv_6;
    private TextView update_huang_tv_3;
    private TextView update_huang_tv_1;
    private Button updateHuangguan;
    /**
     * Static, so every instance of this class shares the last chosen product id; the 12- and
     * 6-month options clear it to an empty string, while the 3- and 1-month options set one.
     */
    static String purchaseId = "";
    /**
     * Every option resets this to false, so as written the buy button's dispatch depends only on
     * Contants.IS_GOOGLE_PLAY.
     */
    private boolean OnlyPaypal = false;

    //选中的套餐编号，100 表示未选择
    private int code = 100;
    /**
     * These defaults never reach the activity: the buy button needs code != 100, only a row tap
     * changes code, and each row tap overwrites all four of these fields.
     */
    protected String mType = "1"; //充值类型
    protected String mLong = "3"; //充值默认勾选的月份
    public String mMoney = "50";//默认充值金额
    public String sign = "1";

    private String lsysLanguage;//	语言版本号
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.fragment_update_huangguan, null);
        lsysLanguage=getResources().getString(R.string.language_id);
        // 黄冠
        update_huang_select_12=(LinearLayout)view.findViewById(R.id.update_huang_select_12);
        update_huang_select_6=(LinearLayout)view.findViewById(R.id.update_huang_select_6);
        update_huang_select_3=(LinearLayout)view.findViewById(R.id.update_huang_select_3);
        update_huang_select_1=(LinearLayout)view.findViewById(R.id.update_huang_select_1);

        update_huang_img_12=(ImageView)view.findViewById(R.id.update_huang_img_12);
        update_huang_img_6=(ImageView)view.findViewById(R.id.update_huang_img_6);
        update_huang_img_3=(ImageView)view.findViewById(R.id.update_huang_img_3);
        update_huang_img_1=(ImageView)view.findViewById(R.id.update_huang_img_1);

        update_huang_tv_12=(TextView)view.findViewById(R.id.update_huang_tv_12);
        update_huang_tv_6=(TextView)view.findViewById(R.id.update_huang_tv_6);
        update_huang_tv_3=(TextView)view.findViewById(R.id.update_huang_tv_3);
        update_huang_tv_1=(TextView)view.findViewById(R.id.update_huang_tv_1);

        updateHuangguan=(Button)view.findViewById(R.id.bt_update_huangguan);

        // All four rows and the button share this single listener, and onClick tells them apart by
        // view id.
        update_huang_select_12.setOnClickListener(this);
        update_huang_select_6.setOnClickListener(this);
        update_huang_select_3.setOnClickListener(this);
        update_huang_select_1.setOnClickListener(this);
        updateHuangguan.setOnClickListener(this);

        // With this flag set, the 12- and 6-month rows are hidden, leaving only the two options
        // that carry a product id; the hidden rows keep their listeners but cannot be tapped while
        // GONE.
        if (Contants.IS_ONLY_GOOGLE_PAY) {
            update_huang_select_6.setVisibility(View.GONE);
            update_huang_select_12.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each row branch sets its own check image to update_select and the other three to
        // update_no_select, and its own label to #f4a703 and the rest to #5e5d5d, so exactly one
        // option looks selected whatever was chosen before.
        switch (view.getId()) {
            case R.id.update_huang_select_12:
                update_huang_img_12.setBackgroundResource(R.drawable.update_select);
                update_huang_img_6.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_3.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_1.setBackgroundResource(R.drawable.update_no_select);
                update_huang_tv_12.setTextColor(Color.parseColor("#f4a703"));
                update_huang_tv_6.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_3.setTextColor(Color.parseColor( "#5e5d5d"));
                update_huang_tv_1.setTextColor(Color.parseColor("#5e5d5d"));

                // 12-month option: code 4, price 749, sign 2, no product id; mType is
                // Contants.CROWN turned into a String by concatenation with the empty string.
                purchaseId = "";
                mMoney="749";
                OnlyPaypal = false;
                code=4;
                sign="2";
                mLong="12";
                mType=Contants.CROWN+"";
                break;
            case R.id.update_huang_select_6:
                update_huang_img_1.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_3.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_6.setBackgroundResource(R.drawable.update_select);
                update_huang_img_12.setBackgroundResource(R.drawable.update_no_select);
                update_huang_tv_1.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_3.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_6.setTextColor(Color.parseColor("#f4a703"));
                update_huang_tv_12.setTextColor(Color.parseColor("#5e5d5d"));

                // 6-month option: code 5, price 449, and again an empty product id.
                purchaseId = "";
                mMoney="449";
                OnlyPaypal = false;
                code=5;
                sign="2";
                mLong="6";
                mType=Contants.CROWN+"";
                break;
            case R.id.update_huang_select_3:
                update_huang_img_1.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_3.setBackgroundResource(R.drawable.update_select);
                update_huang_img_6.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_12.setBackgroundResource(R.drawable.update_no_select);
                update_huang_tv_1.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_3.setTextColor(Color.parseColor("#f4a703"));
                update_huang_tv_6.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_12.setTextColor(Color.parseColor("#5e5d5d"));

                // 3-month option: code 6, price 249; this and the 1-month option are the only ones
                // here that set a product id.
                purchaseId = "com.papadating.upgrade.svip.249";
                mMoney="249";
                OnlyPaypal = false;
                code=6;
                sign="2";
                mLong="3";
                mType=Contants.CROWN+"";
                break;
            case R.id.update_huang_select_1:
                update_huang_img_1.setBackgroundResource(R.drawable.update_select);
                update_huang_img_3.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_6.setBackgroundResource(R.drawable.update_no_select);
                update_huang_img_12.setBackgroundResource(R.drawable.update_no_select);
                update_huang_tv_1.setTextColor(Color.parseColor("#f4a703"));
                update_huang_tv_3.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_6.setTextColor(Color.parseColor("#5e5d5d"));
                update_huang_tv_12.setTextColor(Color.parseColor("#5e5d5d"));

                // 1-month option: code 7, price 99. Codes 4 to 7 in this class do not overlap the
                // 0 to 3 assigned in updateLanzuanFragment.
                purchaseId = "com.papadating.upgrade.svip.99";
                mMoney="99";
                OnlyPaypal = false;
                code=7;
                sign="2";
                mLong="1";
                mType=Contants.CROWN+"";
                break;
            case R.id.bt_update_huangguan:
                // 100 is the unselected sentinel, so a tap before any row choice is ignored.
                // Example: tap the 3-month row, then the button, and the activity receives price
                // 249, its product id, sign 2, length 3, the crown type and code 6.
                if(code!=100){
                    // The host must be an UpdateVipActivity; the cast throws ClassCastException
                    // otherwise.
                    UpdateVipActivity updateActivity = (UpdateVipActivity)getActivity();
                    // Both dialog calls take the same six arguments in the same order; only which
                    // activity method runs differs.
                    if(Contants.IS_GOOGLE_PLAY && !OnlyPaypal) {
                        //可以使用谷歌支付
                        updateActivity.showGoBuyUpdateDialog(mMoney,purchaseId,sign,mLong,mType,code);
                    }
                    else {
                        //使用PayPal支付
                        updateActivity.showUpdateDialog(mMoney,purchaseId,sign,mLong,mType,code);
                    }
                }
                break;
        }
    }
}
