/*
 * Shows a static guidance page. onCreate sets the back-bar title and makes the back button finish
 * the activity. It then joins a title, two groups of bulleted string resources and a bold
 * subheading into one HTML string and renders it into the text view. Nothing is loaded or changed
 * after creation, and the resume and pause overrides only call through to the superclass.
 */
package com.meltabex.bglast.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.R;

public class JyaqActivity extends BaseActivity {
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jyaq);
    	textView=(TextView) findViewById(R.id.jyaq_text);
    	((TextView)findViewById(R.id.tv_back_title)).setText(R.string.setjiaoyou);
        // The back button only closes this screen, returning to whichever activity lies beneath it
        // in the task.
        findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JyaqActivity.this.finish();
			}
		});
        // Each bullet line is a div holding non-breaking spaces and a "▪" marker before its
        // resource text. The first group uses jyaq_context1 to 4, then comes the bold jyaq_title1
        // heading, then jyaq_context6 to 10; jyaq_context5 is not part of this text.
        String text =	"<div style='font-size:16px'><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.jyaq_title)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context1)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context2)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context3)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context4)+"</label></div>"
    	+"<div><label><b>"+getResources().getString(R.string.jyaq_title1)+"</b></label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context6)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context7)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context8)+"</label></div>"
    	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context9)+"</label></div>"
      	+"<div style='padding-left: 30px;text-indent: 0'><label>"+"&nbsp;&nbsp;▪"+getResources().getString(R.string.jyaq_context10)+"</label></div>";
    	// Html.fromHtml turns the markup into a styled Spanned, so the bold heading and the
    	// entities appear as formatting rather than as literal tags.
    	textView.setText(Html.fromHtml(text));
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
