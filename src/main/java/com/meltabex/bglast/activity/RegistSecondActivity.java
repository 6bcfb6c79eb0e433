/*
 * Collects three profile fields on one form, checks them in a fixed order and stores them in the
 * shared registration map before moving on. The birthday arrives asynchronously from a date dialog
 * through doPositiveClick, which fills the field that the Next check reads.
 */
package com.meltabex.bglast.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.widget.TimeFragment;

/**
 * Second registration step, after the e-mail check: nickname, gender and birthday go into
 * Contants.mapRegist ("alias", "gender" "1" man / "2" woman, "birth" "Y-M-D"), then
 * RegistPhoneActivity opens with the registration style ("str": "strict" or "easy") it was given.
 */
public class RegistSecondActivity extends BaseActivity {
    private EditText alias;
    private RadioGroup gender;
    private TextView birthday;
    /**
     * Stays null until doPositiveClick runs; the Next check treats null or empty as no birthday
     * chosen.
     */
    private String bir;
    /**
     * Copied from the "str" extra and forwarded unchanged to the next screen; it is null when the
     * extra is missing.
     */
    private String style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_second);
        style = getIntent().getStringExtra("str");
        ((TextView) findViewById(R.id.iv_back_title)).setText(R.string.registwel);
        findViewById(R.id.bt_back_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        alias = (EditText) findViewById(R.id.et_regist_alias);
        gender = (RadioGroup) findViewById(R.id.rg_regist_gender);
        birthday = (TextView) findViewById(R.id.tv_regist_birthday);
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this activity lets the fragment call doPositiveClick here when the user
                // confirms.
                DialogFragment newFragment = TimeFragment.newInstance(
                        getResources().getString(R.string.registdate), RegistSecondActivity.this);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        });
        findViewById(R.id.btnrigst_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty.
                String name = alias.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.errorgistuseralias);
                    return;
                }
                // -1 is RadioGroup's value for no button checked.
                if (gender.getCheckedRadioButtonId() == -1) {
                    toast(R.string.errorgistusergender);
                    return;
                }
                // Only a date picked through the dialog sets bir, so text typed or shown in the
                // TextView does not count.
                if (TextUtils.isEmpty(bir)) {
                    toast(R.string.errorgistuserbirth);
                    return;
                }
                Contants.mapRegist.put("alias", name);
                // Any checked button other than rb_regist_man maps to WOMAN, and String.valueOf
                // turns the constant into the stored text.
                Contants.mapRegist.put("gender", String.valueOf(
                        gender.getCheckedRadioButtonId() == R.id.rb_regist_man ? Contants.MAN : Contants.WOMAN));
                Contants.mapRegist.put("birth", bir);
                // Pressing Next again overwrites the same three keys, so the map holds only the
                // latest values.
                openActivity(RegistSecondActivity.this, RegistPhoneActivity.class, style);
            }
        });
    }

    /**
     * TimeFragment's OK: shows the date as M-D-Y and keeps it as Y-M-D for the server.
     */
    @Override
    public void doPositiveClick(DatePicker date) {
        // DatePicker months are 0-based, hence +1: 5 March 2000 gives getMonth() 2, shown
        // "3-5-2000" and kept "2000-3-5", with no zero padding. Here the int sum runs before any
        // string, so no parentheses are needed; on the next line they are.
        birthday.setText(date.getMonth() + 1 + "-" + date.getDayOfMonth() + "-" + date.getYear());
        bir = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth();
    }
}
