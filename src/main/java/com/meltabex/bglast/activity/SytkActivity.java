/*
 * Shows the usage terms: a back bar that finishes the screen, and a TextView filled once in
 * onCreate. The text is HTML built from localized string resources and turned into styled text by
 * Html.fromHtml. The terms are built only at creation, so onResume and onPause leave the text as
 * it is.
 */
package com.meltabex.bglast.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.R;

/**
 * The terms are set once in onCreate, and nothing afterwards changes the text.
 */
public class SytkActivity extends BaseActivity {
    
    /**
     * Holds the rendered terms; it is assigned in onCreate before the HTML is set on it.
     */
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sytk);
        textView = (TextView) findViewById(R.id.sytk_text);

        ((TextView) findViewById(R.id.tv_back_title)).setText(R.string.setshiyong);
        findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the terms screen without any other action.
                SytkActivity.this.finish();
            }
        });
        // Sections 1 to 11 each get a bold title and a body indented by four &nbsp;. Section 6
        // adds sub-items a to c with a two-space lead. The resource strings go in unescaped, so
        // any <, > or & in a translation is read as markup.
        String html = "<div style=\'font-size:16px\'><label lang=\'terms_0\'>&nbsp;&nbsp;&nbsp;&nbsp;" +
                getResources().getString(R.string.sytk_title) + "</label></div>" +
                "<div><label><b>"+getResources().getString(R.string.sytk_title1)+

                "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;" +
                getResources().getString(R.string.sytk_context1) + "</label>" +
                "</div><div><label><b>"+getResources().getString(R.string.sytk_title2)+
                "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
                +getResources().getString(R.string.sytk_context2)+"</label></div>" +
                "<div><label><b>"+getResources().getString(R.string.sytk_title3)+"</b></label></div>" +
                "<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context3)+"</label></div>" +
                "<div><label><b>"+getResources().getString(R.string.sytk_title4)+"</b></label></div>" +
                "<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+
                getResources().getString(R.string.sytk_context4)+"</label></div><div><label><b>"+getResources().getString(R.string.sytk_title5)+"</b></label>" +
                "</div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context5)+"</label></div>" +
                "<div><label><b>"+getResources().getString(R.string.sytk_title6)+"</b></label></div>" +
                "<div style=\'padding-left: 30px\'>&nbsp;&nbsp;"+getResources().getString(R.string.sytk_title6_a)+"<label lang=\'terms_70\'></label>" +
                "</div><div style=\'padding-left: 30px;text-indent: 0\'><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context6_a)+"</label></div>" +
                "<div style=\'padding-left: 30px\'><label>&nbsp;&nbsp;"+getResources().getString(R.string.sytk_title6_b)+"</label></div>" +
                "<div style=\'padding-left: 30px;text-indent: 0\'><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context6_b)+"</label></div>" +
                "<div style=\'padding-left: 30px\'><label>&nbsp;&nbsp;"+getResources().getString(R.string.sytk_title6_c)+"</label></div>" +
                "<div style=\'padding-left: 30px;text-indent: 0\'>" +
                "<label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context6_c)+"</label></div><div>" +
                "<label><b>"+getResources().getString(R.string.sytk_title7)+"</b></label></div><div><label>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context7)+"</label></div><div><label>" +
                "<b>"+getResources().getString(R.string.sytk_title8)+"</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+
                getResources().getString(R.string.sytk_context8)+"</label></div><div><label><b>"+getResources().getString(R.string.sytk_title9)+"</b></label></div>" +
                "<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context9)+"</label></div><div><label>" +
                "<b>"+getResources().getString(R.string.sytk_title10)+"</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+
                getResources().getString(R.string.sytk_context10)+"</label></div>" +
                "<div><label><b>"+getResources().getString(R.string.sytk_title11)+"</b></label></div>" +
                "<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.sytk_context11)+"</label></div>";

        // Html.fromHtml turns the b tags into bold spans and the div tags into line breaks between
        // blocks, and the &nbsp; entities become non-breaking spaces. The CSS such as padding-left
        // and text-indent does not become layout here, so any visible indentation comes from those
        // &nbsp; runs.
        textView.setText(Html.fromHtml(html));
    }

    /**
     * Only defers to the superclass; the terms text is not rebuilt on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only defers to the superclass; nothing is saved or released on pause.
     */
    @Override
    public void onPause() {
        super.onPause();

    }


}
