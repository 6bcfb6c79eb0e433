package com.meltabex.bglast.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.R;

/**
 * 隐私政策
 * 
 */
public class YszcActivity extends BaseActivity{

	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yszc);
		textView = (TextView) findViewById(R.id.yszc_text);
		((TextView) findViewById(R.id.tv_back_title)).setText(R.string.setyinsi);
		findViewById(R.id.bt_back_mean).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YszcActivity.this.finish();
					}
				});
		// The page is assembled as HTML from string resources. Resource text is inserted without
		// escaping, so any tags or ampersands in a translation are parsed as markup. Html.fromHtml
		// ignores most CSS such as padding-left and font-size, so the visible indent comes from
		// the &nbsp; runs. Each section is a bold title div followed by an indented body div.
		// Section 4 instead lists four bulleted items, a through d.
		String str = "<div style='font-size:16px'><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.yszc_title)
				+"</label></div>"
				+ "<div><label><b>"+getResources().getString(R.string.yszc_title1)+"</b></label></div>"
				+ "<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context1)+"</label></div>"
				+ "<div><label><b>"+getResources().getString(R.string.yszc_title2)+"</b></label></div>"
				+"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context2)+"</label></div>"
				+"<div><label><b>"+getResources().getString(R.string.yszc_title3)+"</b></label></div>"
				+"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context3)+"</label></div>"
				+"<div><label><b>"+getResources().getString(R.string.yszc_title4)+"</b></label></div>"
				+"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪"+getResources().getString(R.string.yszc_context4_a)+"</label></div>"
				+"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪"+getResources().getString(R.string.yszc_context4_b)+"</label></div>"
				+"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪"+getResources().getString(R.string.yszc_context4_c)+"</label></div>"
				+"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪"+getResources().getString(R.string.yszc_context4_d)+"</label></div>"
				+"<div><label><b>"+getResources().getString(R.string.yszc_title5)+"</b></label></div>"
				+"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context5)+"</label></div>"
				+"<div><label><b>"+getResources().getString(R.string.yszc_title6)+"</b></label></div>"
				+"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context6)+"</label></div>"
				+"<div><label><b>"+getResources().getString(R.string.yszc_title7)+"</b></label></div>"
				+"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context7)+"</label></div>"
				+"<div><label><b>"+getResources().getString(R.string.yszc_title8)+"</b></label></div>"
				+"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context8)+"</label></div>"
				;
		// The single-argument fromHtml form is used, so block spacing follows its default handling
		// of div elements.
		textView.setText(Html.fromHtml(str));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
