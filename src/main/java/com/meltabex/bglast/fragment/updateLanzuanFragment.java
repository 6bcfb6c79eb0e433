/*
 * Offers four subscription lengths (12, 6, 3 or 1 month) for the Contants.DIAMOND plan type and
 * passes the chosen one to the hosting UpdateVipActivity. onCreateView binds the four option rows,
 * their check images and labels, and the upgrade button, and all five share this fragment as click
 * listener. onClick stores the choice in instance fields (plan code 0 to 3 with price, product id,
 * length, sign and type) and repaints the rows so that one is highlighted. The upgrade button then
 * sends the stored plan to one of two activity dialogs selected by Contants.IS_GOOGLE_PLAY, and
 * ignores taps until a row has been chosen.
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

public class updateLanzuanFragment extends BaseFragment implements View.OnClickListener {
    //蓝钻的四个年限按钮
    private LinearLayout update_blue_select_12;
    private LinearLayout update_blue_select_6;
    private LinearLayout update_blue_select_3;
    private LinearLayout update_blue_select_1;
    //蓝钻的四个对号按钮
    private ImageView update_blue_img_12;
    private ImageView update_blue_img_6;
    private ImageView update_blue_img_3;
    private ImageView update_blue_img_1;
    //蓝钻的四个年限的文本
    private TextView update_blue_tv_12;
    private TextView update_blue_tv_6;
    private TextView update_blue_tv_3;
    private TextView update_blue_tv_1;
    //升级蓝钻的按钮
    private Button updateLanzuan;
    /**
     * Static, so instances of this class share the last chosen product id; unlike the two longer
     * options in the crown fragment, every option here sets a non-empty id.
     */
    static String purchaseId = "";

    //选中的套餐编号，100 表示未选择
    private int code = 100;
    /**
     * The defaults are never sent: code stays 100 until a row is tapped, and each row tap
     * overwrites all four of these fields.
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
        View view = inflater.inflate(R.layout.fragment_update_lanzuan, null);
        lsysLanguage=getResources().getString(R.string.language_id);

        //获取蓝钻年限按钮
        update_blue_select_12=(LinearLayout)view.findViewById(R.id.update_blue_select_12);
        update_blue_select_6=(LinearLayout)view.findViewById(R.id.update_blue_select_6);
        update_blue_select_3=(LinearLayout)view.findViewById(R.id.update_blue_select_3);
        update_blue_select_1=(LinearLayout)view.findViewById(R.id.update_blue_select_1);

        //获取蓝钻四个对号按钮
        update_blue_img_12=(ImageView)view.findViewById(R.id.update_blue_img_12);
        update_blue_img_6=(ImageView)view.findViewById(R.id.update_blue_img_6);
        update_blue_img_3=(ImageView)view.findViewById(R.id.update_blue_img_3);
        update_blue_img_1=(ImageView)view.findViewById(R.id.update_blue_img_1);

        //获取升级按钮
        updateLanzuan=(Button)view.findViewById(R.id.bt_update_lanzuan);

        //获取四个年限的文本
        update_blue_tv_12=(TextView)view.findViewById(R.id.update_blue_tv_12);
        update_blue_tv_6=(TextView)view.findViewById(R.id.update_blue_tv_6);
        update_blue_tv_3=(TextView)view.findViewById(R.id.update_blue_tv_3);
        update_blue_tv_1=(TextView)view.findViewById(R.id.update_blue_tv_1);

        // One listener serves all four rows and the button; onClick switches on the clicked view's
        // id.
        update_blue_select_12.setOnClickListener(this);
        update_blue_select_6.setOnClickListener(this);
        update_blue_select_3.setOnClickListener(this);
        update_blue_select_1.setOnClickListener(this);
        updateLanzuan.setOnClickListener(this);

        // No row is hidden here, unlike the IS_ONLY_GOOGLE_PAY check in the crown fragment, so all
        // four options stay visible whatever the build flags.
        return view;
    }

    @Override
    public void onClick(View view) {
        // In every row branch, one check image gets update_select and three get update_no_select,
        // and one label gets #f4a703 and three get #5e5d5d, so the previous highlight is always
        // cleared.
        switch (view.getId()) {
            case R.id.update_blue_select_12:
                update_blue_img_12.setBackgroundResource(R.drawable.update_select);
                update_blue_img_6.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_3.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_1.setBackgroundResource(R.drawable.update_no_select);

                update_blue_tv_12.setTextColor(Color.parseColor("#f4a703"));
                update_blue_tv_6.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_3.setTextColor(Color.parseColor( "#5e5d5d"));
                update_blue_tv_1.setTextColor(Color.parseColor("#5e5d5d"));

                // 12-month option: code 0, price 150, sign 2, length 12, and mType is
                // Contants.DIAMOND converted to a String.
                purchaseId = "com.papadating.upgrade.150";
                mMoney="150";
                code=0;
                sign="2";
                mLong="12";
                mType=Contants.DIAMOND+"";
                break;
            case R.id.update_blue_select_6:
                update_blue_img_1.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_3.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_6.setBackgroundResource(R.drawable.update_select);
                update_blue_img_12.setBackgroundResource(R.drawable.update_no_select);

                update_blue_tv_1.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_3.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_6.setTextColor(Color.parseColor("#f4a703"));
                update_blue_tv_12.setTextColor(Color.parseColor("#5e5d5d"));

                // 6-month option: code 1, price 90, length 6.
                purchaseId = "com.papadating.upgrade.90";
                mMoney="90";
                code=1;
                sign="2";
                mLong="6";
                mType=Contants.DIAMOND+"";
                break;
            case R.id.update_blue_select_3:
                update_blue_img_1.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_3.setBackgroundResource(R.drawable.update_select);
                update_blue_img_6.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_12.setBackgroundResource(R.drawable.update_no_select);
                update_blue_tv_1.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_3.setTextColor(Color.parseColor("#f4a703"));
                update_blue_tv_6.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_12.setTextColor(Color.parseColor("#5e5d5d"));

                // 3-month option: code 2, price 50, length 3. This matches the field defaults, but
                // it only takes effect once this row is tapped.
                purchaseId = "com.papadating.upgrade.50";
                code=2;
                sign="2";
                mMoney="50";
                mLong="3";
                mType=Contants.DIAMOND+"";
                break;
            case R.id.update_blue_select_1:
                update_blue_img_1.setBackgroundResource(R.drawable.update_select);
                update_blue_img_3.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_6.setBackgroundResource(R.drawable.update_no_select);
                update_blue_img_12.setBackgroundResource(R.drawable.update_no_select);
                update_blue_tv_1.setTextColor(Color.parseColor("#f4a703"));
                update_blue_tv_3.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_6.setTextColor(Color.parseColor("#5e5d5d"));
                update_blue_tv_12.setTextColor(Color.parseColor("#5e5d5d"));

                // 1-month option: code 3, price 20, length 1; codes 0 to 3 stay clear of the 4 to
                // 7 used by updateHuangguanFragment.
                purchaseId = "com.papadating.upgrade.20";
                code=3;
                sign="2";
                mMoney="20";
                mLong="1";
                mType=Contants.DIAMOND+"";
                break;
            case R.id.bt_update_lanzuan:
                // 100 means nothing is selected yet, so the button does nothing until a row is
                // tapped. Example: tap the 6-month row, then the button, and the activity receives
                // price 90, its product id, sign 2, length 6, the diamond type and code 1.
                if(code!=100){
                    // The cast requires the host to be an UpdateVipActivity. This class has no
                    // OnlyPaypal field, so the dialog is chosen by IS_GOOGLE_PLAY alone, and both
                    // branches pass the same six arguments.
                    UpdateVipActivity updateActivity = (UpdateVipActivity)getActivity();
                    //判断是否可以使用谷歌支付
                    if(Contants.IS_GOOGLE_PLAY){
                        //可以使用谷歌支付
                        updateActivity.showGoBuyUpdateDialog(mMoney,purchaseId,sign,mLong,mType,code);
                    }
                    else {
                        //使用paypal
                        updateActivity.showUpdateDialog(mMoney,purchaseId,sign,mLong,mType,code);
                    }
                }
                break;
        }
    }
}
