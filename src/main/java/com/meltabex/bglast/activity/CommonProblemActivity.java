/*
 * Shows four fixed question-and-answer pairs as one formatted text and a button that opens
 * FeedbackActivity. It stores itself in Contants.commonProblemActivity so FeedbackActivity can
 * close it after feedback is sent.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

/**
 * Static page of common questions and answers (faq_* strings), reached from AboutActivity. Its
 * button opens FeedbackActivity, which closes this page through Contants.commonProblemActivity
 * once the feedback is sent.
 */
public class CommonProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        Contants.commonProblemActivity = this;
        ((TextView) findViewById(R.id.tv_back_title)).setText(R.string.faq_title);
        findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonProblemActivity.this.finish();
            }
        });
        // Each row pairs a question string with its answer string; adding a row adds one more
        // paragraph to the page.
        int[][] items = {{R.string.faq_question1, R.string.faq_answer1}, {R.string.faq_question2, R.string.faq_answer2},
                {R.string.faq_question3, R.string.faq_answer3}, {R.string.faq_question4, R.string.faq_answer4}};
        StringBuilder text = new StringBuilder();
        for (int[] item : items) {
            // Each pair becomes "<p><b>question</b><br>answer</p>", so Html.fromHtml renders the
            // question in bold with its answer below; any markup inside the strings is interpreted
            // too.
            text.append("<p><b>").append(getResources().getString(item[0])).append("</b><br>")
                    .append(getResources().getString(item[1])).append("</p>");
        }
        ((TextView) findViewById(R.id.common_problem_text)).setText(Html.fromHtml(text.toString()));
        findViewById(R.id.bt_common_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CommonProblemActivity.this, FeedbackActivity.class));
            }
        });
    }
}
