/*
 * Shows a centred popup for choosing a target language to translate one piece of text, then either
 * asks the server for the translation or offers to buy gold. initPopuwindow must run first: it
 * stores the text, note id, friend id and comment index, shows the popup and makes this object the
 * click listener for all fourteen language entries. A click in onClick picks a language code,
 * closes the popup and checks the user's gold, role and level. transMsg then posts the text on a
 * background thread and reports back through the Handler given to the constructor, while
 * showPayGold offers a way to the gold purchase screen.
 */
package com.meltabex.bglast.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.GoldActivity;
import com.meltabex.bglast.widget.DiySystemDialog;

import org.json.JSONObject;

public class CommentTransPopu implements View.OnClickListener {
    private Context context;
    public PopupWindow popupWindow;
    private TextView TvZhinengFee, language1, language2, language3, language4, language5, language6, language7,
            language8, language9, language10, language11, language12, language13, language14;
    /**
     * Target language code sent as the tl parameter; null means no translation is requested, and a
     * click on an unknown view id leaves the previous value in place.
     */
    private String newsLanguage = "";
    private Handler handler;
    private String tsContext, noteId, friendid;
    /**
     * Index of the comment being translated, passed back to the handler as a string so the
     * receiver can find which item to update.
     */
    private int commentI;

    public CommentTransPopu(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;

    }

    /**
     * Each call inflates a new layout and replaces popupWindow, so the field always refers to the
     * popup shown last.
     */
    public void initPopuwindow(String share, String noteid, String friendid,
                               int commentIndex) {
        this.commentI = commentIndex;
        this.noteId = noteid;
        this.tsContext = share;
        this.friendid = friendid;
        View view = LayoutInflater.from(context).inflate(R.layout.note_pup_item, null);
        // The popup is built around the mainlayout child, but setContentView below swaps in the
        // whole inflated view.
        popupWindow = new PopupWindow(view.findViewById(R.id.mainlayout),
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, is set so that touches outside and the
        // back key can dismiss a focusable PopupWindow.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The context is cast to Activity to reach its decor view, so it must be an Activity or
        // this throws ClassCastException.
        popupWindow.showAtLocation(((Activity) context).getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);
        String translationmsg11 = this.context.getResources().getString(
                R.string.automatic_trans);
        String translationmsg = this.context.getResources().getString(
                R.string.translationmsg);
        String price_google = Contants.price_google + "";
        String translationmsg2 = this.context.getResources().getString(
                R.string.translationmsg2);
        // The fee label reads as automatic_trans(translationmsg + price + translationmsg2), with
        // Contants.price_google inserted as the price.
        String zhineng = translationmsg11 + "(" + translationmsg + price_google
                + translationmsg2 + ")";
        TvZhinengFee = (TextView) view.findViewById(R.id.languageFee);
        TvZhinengFee.setText(zhineng);
        language1 = (TextView) view.findViewById(R.id.language1);
        language2 = (TextView) view.findViewById(R.id.language2);
        language3 = (TextView) view.findViewById(R.id.language3);
        language4 = (TextView) view.findViewById(R.id.language4);
        language5 = (TextView) view.findViewById(R.id.language5);
        language6 = (TextView) view.findViewById(R.id.language6);
        language7 = (TextView) view.findViewById(R.id.language7);
        language8 = (TextView) view.findViewById(R.id.language8);
        language9 = (TextView) view.findViewById(R.id.language9);
        language10 = (TextView) view.findViewById(R.id.language10);
        language11 = (TextView) view.findViewById(R.id.language11);
        language12 = (TextView) view.findViewById(R.id.language12);
        language13 = (TextView) view.findViewById(R.id.language13);
        language14 = (TextView) view.findViewById(R.id.language14);


        // All fourteen entries share onClick, which tells them apart by view id.
        language1.setOnClickListener(this);
        language2.setOnClickListener(this);
        language3.setOnClickListener(this);
        language4.setOnClickListener(this);
        language5.setOnClickListener(this);
        language6.setOnClickListener(this);
        language7.setOnClickListener(this);
        language8.setOnClickListener(this);
        language9.setOnClickListener(this);
        language10.setOnClickListener(this);
        language11.setOnClickListener(this);
        language12.setOnClickListener(this);
        language13.setOnClickListener(this);
        language14.setOnClickListener(this);

    }

    @Override
    public void onClick(View ctx) {
        // Entry one maps to null, which later skips both translation and the gold prompt; the
        // others map to language codes.
        switch (ctx.getId()) {
            case R.id.language1:
                newsLanguage = null;
                break;
            case R.id.language2:
                newsLanguage = "zh";
                break;
            case R.id.language3:
                newsLanguage = "zh-TW";
                break;
            case R.id.language4:
                newsLanguage = "en";
                break;
            case R.id.language5:
                newsLanguage = "ja";
                break;
            case R.id.language6:
                newsLanguage = "ko";
                break;
            case R.id.language7:
                newsLanguage = "de";
                break;
            case R.id.language8:
                newsLanguage = "es";
                break;
            case R.id.language9:
                newsLanguage = "fr";
                break;
            case R.id.language10:
                newsLanguage = "it";
                break;
            case R.id.language11:
                newsLanguage = "nl";
                break;
            case R.id.language12:
                newsLanguage = "pt";
                break;
            case R.id.language13:
                newsLanguage = "ru";
                break;
            case R.id.language14:
                newsLanguage = "vie";
                break;
        }
        // The popup is closed on every click, before the language and gold checks.
        popupWindow.dismiss();
        if (newsLanguage != null && !StringUtil.isNull(tsContext)) {
            // The cost check scales with text length: 250 characters give 250 * 0.01 = 2.5, so
            // userGold must be above 2.5 unless the user is a promoter or crown level.
            if (Contants.userGold > tsContext.length() * 0.01 || Contants.userRole == Contants.PROMOTER
                    || Contants.userLevel == Contants.CROWN) {
                transMsg();
            } else {
                showPayGold();
            }

        }
    }

    /**
     * Requests a translation of tsContext into newsLanguage and reports the outcome to the handler
     * from a worker thread.
     */
    public void transMsg() {
        String path = Contants.SERVER + "trans/auto?";
        // The text is URL-encoded so spaces, ampersands and non-ASCII characters survive the form
        // body.
        String requestData = "device=1&txt=" + Uri.encode(tsContext) + "&tl="
                + newsLanguage;
        // The network call runs off the calling thread; results reach the UI only through handler
        // messages.
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                String transString;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        // Status 1 carries the translated text in data.
                        case 1:
                            transString = jsonObject.getString("data");
                            Message msg = new Message();
                            // With a note id the message has what 5 and obj {noteId, translation,
                            // commentIndex}; without one a bare Message with what 0 and null obj
                            // is sent.
                            if (!StringUtil.isNull(noteId)) {
                                String ary[] = {noteId, transString,
                                        commentI + ""};
                                msg.obj = ary;
                                msg.what = 5;

                            }
                            handler.sendMessage(msg);

                            break;

                        // Any other status is reported as what 0, the same code used for failures.
                        default:
                            handler.sendEmptyMessage(0);
                            break;
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds a notice dialog showing the per-use translation price; both of its buttons only close
     * it.
     */
    public void sDialog() {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
        builder.setTitle(R.string.dialog_note);
        String price_google = Contants.price_google + "";
        String translationmsg = this.context.getResources().getString(
                R.string.translationmsg);
        String translationmsg2 = this.context.getResources().getString(
                R.string.translationmsg2);
        builder.setMessage(translationmsg + price_google + translationmsg2);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shown when the user lacks gold and is neither a promoter nor crown level.
     */
    private void showPayGold() {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.paygold);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling clears the shared Contants.sendLanguage along with closing
                        // the dialog.
                        Contants.sendLanguage = null;
                    }
                });
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming closes the popup too and opens GoldActivity with TYPE 1.
                        popupWindow.dismiss();
                        Intent intent = new Intent(context, GoldActivity.class);
                        intent.putExtra("TYPE", 1);
                        context.startActivity(intent);
                    }
                });
        builder.create().show();
    }
}
