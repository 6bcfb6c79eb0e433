/*
 * Lists thirteen languages, marks the app's current language with a check image, and switches the
 * app language when a row is tapped. A tap passes that row's language tag to selectLanguage, sets
 * Contants.LanguageChange, applies the language through setApplicationLanguage with
 * Contants.context, finishes this screen and opens a new one. The "note" extra from the caller
 * picks the new screen: 1 restarts WelcomeActivity, and any other value opens MainActivity.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.LanguageUtil;
import com.meltabex.bglast.util.StringUtil;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Restart target read from the "note" extra. It is 0 when the caller sent no extra, which
     * leads to MainActivity.
     */
    private int note;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        Intent intent = getIntent();
        note = intent.getIntExtra("note", 0);
        
        // 返回标题
        ((TextView) findViewById(R.id.tv_back_title)).setText(StringUtil.getString(this, R.string.infolanguage));
        // The back button only finishes this screen; the language, the flag and the restart steps
        // in onClick are all skipped.
        findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SetLanguageActivity.this.finish();
            }
        });
        // All thirteen rows share this activity as their listener, so onClick tells them apart by
        // view id.
        findViewById(R.id.ll_isTW).setOnClickListener(this);
        findViewById(R.id.ll_isCH).setOnClickListener(this);
        findViewById(R.id.ll_isEN).setOnClickListener(this);
        findViewById(R.id.ll_isVI).setOnClickListener(this);
        findViewById(R.id.ll_isES).setOnClickListener(this);
        findViewById(R.id.ll_isRU).setOnClickListener(this);
        findViewById(R.id.ll_isFR).setOnClickListener(this);
        findViewById(R.id.ll_isDE).setOnClickListener(this);
        findViewById(R.id.ll_isIT).setOnClickListener(this);
        findViewById(R.id.ll_isJA).setOnClickListener(this);
        findViewById(R.id.ll_isKO).setOnClickListener(this);
        findViewById(R.id.ll_isNL).setOnClickListener(this);
        findViewById(R.id.ll_isPT).setOnClickListener(this);

        // Shows the check mark for the tag returned by LanguageUtil.getAppLanguage. The branches
        // are tested in order and stop at the first match. A tag outside these thirteen, such as
        // "en-US", matches none, so no check image is changed here and each keeps its layout
        // visibility.
        if (LanguageUtil.getAppLanguage(this).equals("zh-CN") || LanguageUtil.getAppLanguage(this) == "zh-CN") {
            setVisiblityOrGone(R.id.iv_isCH);
        }else if (LanguageUtil.getAppLanguage(this).equals("zh-TW") || LanguageUtil.getAppLanguage(this) == "zh-TW") {
            setVisiblityOrGone(R.id.iv_isTW);
        }else if (LanguageUtil.getAppLanguage(this).equals("en") || LanguageUtil.getAppLanguage(this) == "en") {
            setVisiblityOrGone(R.id.iv_isEN);
        }else if (LanguageUtil.getAppLanguage(this).equals("vi") || LanguageUtil.getAppLanguage(this) == "vi") {
            setVisiblityOrGone(R.id.iv_isVI);
        }else if (LanguageUtil.getAppLanguage(this).equals("es") || LanguageUtil.getAppLanguage(this) == "es") {
            setVisiblityOrGone(R.id.iv_isES);
        }else if (LanguageUtil.getAppLanguage(this).equals("ru") || LanguageUtil.getAppLanguage(this) == "ru") {
            setVisiblityOrGone(R.id.iv_isRU);
        }else if (LanguageUtil.getAppLanguage(this).equals("fr") || LanguageUtil.getAppLanguage(this) == "fr") {
            setVisiblityOrGone(R.id.iv_isFR);
        }else if (LanguageUtil.getAppLanguage(this).equals("de") || LanguageUtil.getAppLanguage(this) == "de") {
            setVisiblityOrGone(R.id.iv_isDE);
        }else if (LanguageUtil.getAppLanguage(this).equals("it") || LanguageUtil.getAppLanguage(this) == "it") {
            setVisiblityOrGone(R.id.iv_isIT);
        }else if (LanguageUtil.getAppLanguage(this).equals("ja") || LanguageUtil.getAppLanguage(this) == "ja") {
            setVisiblityOrGone(R.id.iv_isJA);
        }else if (LanguageUtil.getAppLanguage(this).equals("ko") || LanguageUtil.getAppLanguage(this) == "ko") {
            setVisiblityOrGone(R.id.iv_isKO);
        }else if (LanguageUtil.getAppLanguage(this).equals("nl") || LanguageUtil.getAppLanguage(this) == "nl") {
            setVisiblityOrGone(R.id.iv_isNL);
        }else if (LanguageUtil.getAppLanguage(this).equals("pt") || LanguageUtil.getAppLanguage(this) == "pt") {
            setVisiblityOrGone(R.id.iv_isPT);
        }
    }

    /**
     * Hides all thirteen check images, then shows the image with the given id. When id is one of
     * these images, exactly one mark is visible afterwards.
     */
    private void setVisiblityOrGone(int id) {
        findViewById(R.id.iv_isCH).setVisibility(View.GONE);
        findViewById(R.id.iv_isTW).setVisibility(View.GONE);
        findViewById(R.id.iv_isEN).setVisibility(View.GONE);
        findViewById(R.id.iv_isVI).setVisibility(View.GONE);
        findViewById(R.id.iv_isES).setVisibility(View.GONE);
        findViewById(R.id.iv_isRU).setVisibility(View.GONE);
        findViewById(R.id.iv_isFR).setVisibility(View.GONE);
        findViewById(R.id.iv_isDE).setVisibility(View.GONE);
        findViewById(R.id.iv_isIT).setVisibility(View.GONE);
        findViewById(R.id.iv_isJA).setVisibility(View.GONE);
        findViewById(R.id.iv_isKO).setVisibility(View.GONE);
        findViewById(R.id.iv_isNL).setVisibility(View.GONE);
        findViewById(R.id.iv_isPT).setVisibility(View.GONE);
        findViewById(id).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row's id to its language tag. The default case selects nothing, but the
        // steps after the switch still run.
        switch (v.getId()) {
            case R.id.ll_isCH:
                selectLanguage("zh-CN");
                break;
            case R.id.ll_isTW:
                selectLanguage("zh-TW");
                break;
            case R.id.ll_isEN:
                selectLanguage("en");
                break;
            case R.id.ll_isVI:
                selectLanguage("vi");
                break;
            case R.id.ll_isES:
                selectLanguage("es");
                break;
            case R.id.ll_isRU:
                selectLanguage("ru");
                break;
            case R.id.ll_isFR:
                selectLanguage("fr");
                break;
            case R.id.ll_isDE:
                selectLanguage("de");
                break;
            case R.id.ll_isIT:
                selectLanguage("it");
                break;
            case R.id.ll_isJA:
                selectLanguage("ja");
                break;
            case R.id.ll_isKO:
                selectLanguage("ko");
                break;
            case R.id.ll_isNL:
                selectLanguage("nl");
                break;
            case R.id.ll_isPT:
                selectLanguage("pt");
                break;
            default:
                break;
        }
        
        // Sets the shared change flag first. The language is then applied through the stored
        // application context rather than this activity, because this activity finishes right
        // after.
        Contants.LanguageChange = true;
        setApplicationLanguage(Contants.context);
        this.finish();
        // With note 1, the WelcomeActivity held in Contants.welactivity is finished and a fresh
        // one is started, so that field must be set on this path. Any other value opens
        // MainActivity.
        if (note==1) {
            Contants.welactivity.finish();
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        
    }
}
