/*
 * Binds a list of social feed notes to the rows of a list view and wires up each row's actions.
 * getView fills a recycled row through a ViewHolder with the avatar, time, place, emoji-converted
 * text and translation, one image or a photo grid, a type label, online state, praiser names, and
 * comment lines built by addClickablePart. Clicks open profile, chat, report, comment, image and
 * share screens, and several of them write the friend fields in Contants before starting an
 * activity. Praise, comment loading and the two deletes each run an HTTP POST on a new thread and
 * report back through the shared Handler: what 1 after praises or comments change, and what 2,
 * carrying the note id, after a note is removed.
 */
package com.meltabex.bglast.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.activity.CommentActivity;
import com.meltabex.bglast.activity.JuBaoActivity;
import com.meltabex.bglast.activity.UpdateVipActivity;
import com.meltabex.bglast.activity.UserPageActivity;
import com.meltabex.bglast.activity.ViewImageActivity;
import com.meltabex.bglast.bean.CommentBean;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.Note;
import com.meltabex.bglast.bean.PraisesBean;
import com.meltabex.bglast.util.CommentTransPopu;
import com.meltabex.bglast.util.FaceConversionUtil;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.MyLinerlayout;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.TimeUtil;
import com.meltabex.bglast.util.TransPopu;
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.GlideRoundTransform;
import com.meltabex.bglast.widget.MyGridView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteAdapter extends BaseAdapter {
    /**
     * Scratch holder for the converted text of the row being bound. Each use in getView overwrites
     * it right before setText, and addClickablePart declares a local of the same name that hides
     * it.
     */
    private SpannableString spannableString;
    /**
     * Set by the share menu item just before addSsoShouquan runs, which then reads this text and
     * the image URL below. These two fields are how the click handler passes its data to the share
     * method.
     */
    private String Sharecontext = "";
    private String ShareImageUrl = "";
    private LayoutInflater inflater;
    private Context context;
    /**
     * Adapter-owned list that the constructor and updateData copy into, so later changes to the
     * caller's list don't show here until updateData is called. The main-thread runnables in
     * requestItemComment and deleteComment search this same list.
     */
    private List<Note> notes;
    /**
     * Supplied by the owner and also handed to both translation popups. Worker threads post
     * runnables to it and send it what 1 or what 2. Those runnables edit notes on the handler's
     * thread.
     */
    public Handler handler;
    /**
     * Built once in the constructor with the shared handler and reused for every row. transPopu
     * serves note text, and commentTransPopu serves the icon at the end of each comment line.
     */
    private TransPopu transPopu;
    private CommentTransPopu commentTransPopu;
    private Dialog dialog;
    public PopupWindow popupWindow;

    public NoteAdapter(Context context, List<Note> notes, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.notes = new ArrayList<Note>();
        this.notes.addAll(notes);
        this.handler = handler;
        // Runs once per adapter, ahead of every getExpressionString call made while rows are
        // bound.
        FaceConversionUtil.getInstace().getFileText(context, 1);
        transPopu = new TransPopu(context, handler);
        commentTransPopu = new CommentTransPopu(context, handler);
    }

    /**
     * The contents are replaced in place rather than assigning a new list. Background requests
     * find their note again by its id when the reply arrives.
     */
    public void updateData(List<Note> notes) {
        this.notes.clear();
        this.notes.addAll(notes);
        // The list view then calls getView again for the rows on screen, so each visible row is
        // rebound from the new contents.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The row position doubles as the id; note ids play no part here.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every branch below sets both the visibility and the content of each
     * view it touches. A branch that set only one of them would leave the previous note's state on
     * screen. Listeners are rebound on every call and capture this call's note, user and position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;// 使用ViewHolder方式装在数据
        RequestOptions options;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_note_item, null);
            viewHolder = new ViewHolder(view);// 进行ViewHolder的初始化
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // 显示用户头像
        final Note note = notes.get(position);
        final Encounter user = note.getUser();

        // Gender "1" picks the pageman placeholder and error image. Any other value picks
        // pagewomen and also caches the decoded resource on disk. In both branches an empty icon
        // URL loads Contants.pagemanUri instead.
        String iconUrl = user.getIconUrl();
        if ("1".equals(user.getGender())) {
            options = new RequestOptions()
                    .placeholder(R.drawable.pageman)
                    .error(R.drawable.pageman)
                    .dontAnimate();
            Glide.with(context).load(TextUtils.isEmpty(iconUrl) ? Contants.pagemanUri : iconUrl).apply(options).into(viewHolder.noteUserHead);
        } else {
            options = new RequestOptions()
                    .placeholder(R.drawable.pagewomen)
                    .error(R.drawable.pagewomen)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate();
            Glide.with(context).load(TextUtils.isEmpty(iconUrl) ? Contants.pagemanUri : iconUrl).apply(
                    options).into(viewHolder.noteUserHead);
        }

        // 显示时间
        Long timesamp = Long.parseLong(note.getTime());
        // The time is parsed as a long from the note's string just above, so a non-numeric or null
        // time throws out of getView before the rest of the row is bound.
        viewHolder.noteUserTime.setText(TimeUtil.getEncounterTime(timesamp));
        // 显示用户所在地点
        viewHolder.noteUserAddress.setText(user.getCountry());

        // 如果MsgText不为空，默认显示文字
        if (!StringUtil.isNull(note.getContent())) {
            // Emoji codes in the text are turned into image spans by the converter. When
            // StringUtil.isNull reports no content, the view is hidden with GONE so a recycled row
            // doesn't keep the last note's text.
            spannableString = FaceConversionUtil.getInstace().getExpressionString(context, note.getContent());
            viewHolder.noteMsgContext.setText(spannableString);
            viewHolder.noteMsgContext.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noteMsgContext.setVisibility(View.GONE);
        }
        // 显示翻译，有的微拍没有翻译呢
        if (!StringUtil.isNull(note.getTrans())) {
            // The stored translation gets the same handling, and rows without one hide the view
            // entirely.
            spannableString = FaceConversionUtil.getInstace().getExpressionString(context, note.getTrans());
            viewHolder.noteTransContext.setText(spannableString);
            viewHolder.noteTransContext.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noteTransContext.setVisibility(View.GONE);
        }
        // 显示多图或者单图
        if (note.getPhotos().size() > 1) {
            // With two or more photos, the grid gets a new NotePhotosAdapter on each bind and the
            // single-image view is hidden. Exactly one photo uses the rounded single image, and no
            // photos hides both.
            viewHolder.noteMsgImg.setVisibility(View.GONE);
            viewHolder.notePhtots.setVisibility(View.VISIBLE);
            viewHolder.notePhtots.setAdapter(new NotePhotosAdapter(context, note.getPhotos()));

        } else if (note.getPhotos().size() == 1) {
            viewHolder.notePhtots.setVisibility(View.GONE);
            viewHolder.noteMsgImg.setVisibility(View.VISIBLE);

            final ViewHolder holder = viewHolder;
            // The view ids note_msg_imgs and note_msg_img double as tag keys on the same
            // ImageView. The first records the note id, and the second records the photo URL last
            // delivered to this view.
            holder.noteMsgImg.setTag(R.id.note_msg_imgs, note.getId());
            final String NoteTag = (String) holder.noteMsgImg.getTag(R.id.note_msg_imgs);
            if (!TextUtils.equals(note.getId(), NoteTag)) {
                holder.noteMsgImg.setImageResource(R.drawable.new_default);
            } else {
                // A freshly inflated view has no URL tag yet, so the tag is seeded with this
                // note's photo and no reset follows.
                if ("".equals(holder.noteMsgImg.getTag(R.id.note_msg_img)) || holder.noteMsgImg.getTag(R.id.note_msg_img) == null) {
                    holder.noteMsgImg.setTag(R.id.note_msg_img, note.getPhotos().get(0));
                }

                String ImgTag = (String) holder.noteMsgImg.getTag(R.id.note_msg_img);
                // A recycled row whose tag still holds another note's URL is reset to new_default
                // at once, so the old picture isn't shown while the new one loads. Example: the
                // view last showed url-a and this note has url-b. The tags differ, the placeholder
                // goes in, and onResourceReady later records url-b.
                if (!TextUtils.equals(note.getPhotos().get(0), ImgTag)) {
                    holder.noteMsgImg.setImageResource(R.drawable.new_default);
                }
                // All decoded variants are cached on disk, and the corners are rounded by
                // GlideRoundTransform with 6 as its argument.
                options = new RequestOptions()
                        .placeholder(R.drawable.new_default)
                        .error(R.drawable.new_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .transform(new GlideRoundTransform(context, 6));
                // The image loads into a target bound to the ImageView, so a recycled row's earlier
                // request is cancelled. The URL tag is recorded only when a drawable is actually
                // handed over.
                Glide.with(context).load(note.getPhotos().get(0)).apply(options).into(new DrawableImageViewTarget(holder.noteMsgImg) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        holder.noteMsgImg.setTag(R.id.note_msg_img, note.getPhotos().get(0));
                        holder.noteMsgImg.setImageDrawable(resource);
                    }
                });
            }
        } else {
            // A note without photos hides both image views.
            viewHolder.noteMsgImg.setVisibility(View.GONE);
            viewHolder.notePhtots.setVisibility(View.GONE);
        }

        // 显示类型
        if ("1".equals(note.getType())) {
            // Type "1" hides the label, "2" shows newsfeed_icon, and any other value shows
            // newsfeed_photo. The name line gets the age appended after a comma when the age is
            // non-empty. For example, name Ann with age 25 shows "Ann,25", while an age of ""
            // shows just "Ann".
            viewHolder.noteMsgType.setVisibility(View.GONE);
            // 加一份年龄
            if (!"".equals(user.getAge()) && user.getAge() != "") {
                viewHolder.noteUserName.setText(user.getName() + "," + user.getAge());
            } else {
                viewHolder.noteUserName.setText(user.getName());
            }
        } else if ("2".equals(note.getType())) {
            viewHolder.noteMsgType.setVisibility(View.VISIBLE);
            viewHolder.noteMsgType.setText(R.string.newsfeed_icon);
            if (!"".equals(user.getAge()) && user.getAge() != "") {
                viewHolder.noteUserName.setText(user.getName() + "," + user.getAge());
            } else {
                viewHolder.noteUserName.setText(user.getName());
            }
        } else {
            viewHolder.noteMsgType.setVisibility(View.VISIBLE);
            viewHolder.noteMsgType.setText(R.string.newsfeed_photo);
            if (!"".equals(user.getAge()) && user.getAge() != "") {
                viewHolder.noteUserName.setText(user.getName() + "," + user.getAge());
            } else {
                viewHolder.noteUserName.setText(user.getName());
            }
        }
        if ("1".equals(note.getType())) {
            viewHolder.noteMsgType.setVisibility(View.GONE);
            // 加一份年龄
            if (!"".equals(user.getAge()) && user.getAge() != "") {
                viewHolder.noteUserName.setText(user.getName() + "," + user.getAge());
            } else {
                viewHolder.noteUserName.setText(user.getName());
            }
        } else if ("2".equals(note.getType())) {
            viewHolder.noteMsgType.setVisibility(View.VISIBLE);
            viewHolder.noteMsgType.setText(R.string.newsfeed_icon);
            if (!"".equals(user.getAge()) && user.getAge() != "") {
                viewHolder.noteUserName.setText(user.getName() + "," + user.getAge());
            } else {
                viewHolder.noteUserName.setText(user.getName());
            }
        } else {
            viewHolder.noteMsgType.setVisibility(View.VISIBLE);
            viewHolder.noteMsgType.setText(R.string.newsfeed_photo);
            if (!"".equals(user.getAge()) && user.getAge() != "") {
                viewHolder.noteUserName.setText(user.getName() + "," + user.getAge());
            } else {
                viewHolder.noteUserName.setText(user.getName());
            }
        }

        // active must be non-null. "1" shows the online icon, and any other value shows the
        // offline one. INVISIBLE rather than GONE keeps both icons' space reserved, so the layout
        // doesn't change between the two states.
        if (user.getActive().equals("1")) {
            viewHolder.noteUserIsOnline.setVisibility(View.VISIBLE);
            viewHolder.noteUserIsUnOnline.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.noteUserIsOnline.setVisibility(View.INVISIBLE);
            viewHolder.noteUserIsUnOnline.setVisibility(View.VISIBLE);
        }
        // Each profile launch in this adapter follows the same pattern: friendId, friendName and
        // friendIcon in Contants are written first, and the id is also sent as the userId extra.
        viewHolder.noteUserHead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserPageActivity.class);
                Contants.friendId = user.getID();
                Contants.friendName = user.getName();
                Contants.friendIcon = user.getIconUrl();
                intent.putExtra("userId", Contants.friendId);
                context.startActivity(intent);

            }
        });
        //举报
        final ViewHolder holder = viewHolder;
        // The menu popup is built afresh on each tap and shows up to four options. Each option is
        // hidden or wired depending on whether the note is the current user's and, for chat, on
        // the two genders. Every option that acts dismisses pw afterwards.
        viewHolder.noteJuBao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //使用LayoutInflater加载布局文件为一个View对象
                View menuView = LayoutInflater.from(context).inflate(
                        R.layout.note_jubao_pop, null);
                //初始化PopupWindow对象
                final PopupWindow pw = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, true);
                //设置PopupWindow背景为透明
                pw.setBackgroundDrawable(new ColorDrawable(0));
                //设置PopupWindow点到边界外能否消失
                pw.setOutsideTouchable(false);
                // The popup is focusable (the last constructor argument is true), has a
                // transparent background and uses the PopupAnimation style.
                pw.setAnimationStyle(R.style.PopupAnimation);
                // 创建WindowManager对象
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                final int i = manager.getDefaultDisplay().getWidth() / 2 - holder.noteJuBao.getWidth() / 2;
                // The screen height in pixels comes from the activity's display. The context must
                // be an Activity, or the cast below throws ClassCastException.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Rect vRect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                int vHeight = v.getMeasuredHeight();
                int screenHeight = dm.heightPixels;
                // When less than four button heights of screen remain below the button's top, the
                // menu opens above it with the jubao_bg_down background; otherwise it drops down
                // under the button. Example: on a 1920 px screen with the top at 1700 and a height
                // of 60, 220 < 240, so the menu goes above. It is then placed vRect.right / 4
                // pixels over the button's top, which is 260 px for a right edge at x 1040.
                if (screenHeight - location[1] < vHeight * 4) {
                    menuView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jubao_bg_down));
                    pw.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - vRect.right / 4);
                } else {
                    menuView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jubao_bg));
                    pw.showAsDropDown(v);
                }
                // Chat is offered only on someone else's note, and only when the author's gender
                // differs from the user's. The author's gender string is parsed as an int for the
                // comparison, so a non-numeric value throws here.
                LinearLayout note_chat = (LinearLayout) menuView.findViewById(R.id.tv_note_chat);
                //如果是自己的note就不需要显示这个选项   如果性别相同也不显示聊天
                if (!user.getID().equals(Contants.userID)) {
                    if ((Integer.parseInt(user.getGender()) == Contants.userGender)) {//同性别
                        note_chat.setVisibility(View.GONE);
                    } else {//异性
                        note_chat.setVisibility(View.VISIBLE);
                        note_chat.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Users whose role is SILENT get no response, and the popup stays
                                // open.
                                if (Contants.userRole != Contants.SILENT) {//不是禁言用户
                                    Intent intent = new Intent(context, ChatActivity.class);
                                    Contants.friendName = user.getName();
                                    Contants.friendId = "" + user.getID();
                                    Contants.friendIcon = user.getIconUrl();
                                    context.startActivity(intent);
                                    pw.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    note_chat.setVisibility(View.GONE);
                }
                // Share is shown for every note, including the user's own.
                LinearLayout note_share = (LinearLayout) menuView.findViewById(R.id.tv_note_share);
                note_share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isNull(note.getContent())) {
                            // The note text is shared as is, or the share_message string is used
                            // when the note has no text.
                            Sharecontext = note.getContent();
                        } else {
                            Sharecontext = context.getResources().getString(R.string.share_message);
                        }

                        // The image URL is reset first so an image from an earlier share never
                        // carries over to a note without photos; otherwise the first photo is
                        // used.
                        ShareImageUrl = "";
                        if (note.getPhotos().size() >= 1) {
                            ShareImageUrl = note.getPhotos().get(0);
                        }
                        addSsoShouquan();
                        pw.dismiss();
                    }
                });
                // Report is hidden on the user's own note. The extra "id" carries the author's
                // user id, not the note id.
                LinearLayout note_jubao = (LinearLayout) menuView.findViewById(R.id.tv_note_jubao);
                //如果是自己的note就不让举报
                if (note.getUser().getID().equals(Contants.userID)) {
                    note_jubao.setVisibility(View.GONE);
                } else {
                    note_jubao.setVisibility(View.VISIBLE);
                    note_jubao.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, JuBaoActivity.class);
                            intent.putExtra("id", user.getID());
                            context.startActivity(intent);
                            pw.dismiss();
                        }
                    });
                }
                // Delete appears only on the user's own note and goes through a confirmation
                // dialog before any request is sent.
                LinearLayout note_delete = (LinearLayout) menuView.findViewById(R.id.tv_note_delete);
                //如果是自己Note的话
                if (note.getUser().getID().equals(Contants.userID)) {
                    note_delete.setVisibility(View.VISIBLE);
                    note_delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteNoteDialog(note.getId());
                            pw.dismiss();
                        }
                    });
                } else {
                    note_delete.setVisibility(View.GONE);
                }
            }
        });
        //点赞
        viewHolder.notePraise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A praise is sent only when the note's praise list is empty; if it has entries,
                // the tap does nothing. After sending, the button switches to the praised
                // drawable, stops taking clicks and plays dianzan_anim, all before the server has
                // answered.
                if (note.getPraises().size() > 0) {

                } else {
                    addPraise(note, note.getUser().getID(), note.getId());
                    holder.notePraise.setClickable(false);
                    holder.notePraise.setBackgroundResource(R.drawable.note_praiselater);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.dianzan_anim);
                    holder.notePraise.startAnimation(animation);
                }
            }
        });
        viewHolder.notePraiselater.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        //如果评论数量为0，文字不显示
        if (!note.getTotal().equals("0")) {
            // getTotal must be non-null. A total of "0" hides the count but keeps its space.
            viewHolder.noteCommentTotal.setVisibility(View.VISIBLE);
            viewHolder.noteCommentTotal.setText("" + note.getTotal());
            viewHolder.noteCommentTotal.setTextSize(12);
        } else {
            viewHolder.noteCommentTotal.setVisibility(View.INVISIBLE);
        }
        //点赞的显示
        if (!note.getPraisetotal().equals("0") && !note.getPraisetotal().equals("")) {
            // When praiser names are already loaded, the count is the list size and the icon is
            // the praised variant; otherwise the server total is shown with the plain icon.
            // Example: praisetotal "3" with an empty list shows 3 and note_praise. Once
            // queryPraiseUser fills in three entries, the row shows 3 with note_praiselater. A
            // total of "0" or "" hides the count.
            if (note.getPraises().size() > 0) {
                viewHolder.notePraiseTotal.setVisibility(View.VISIBLE);
                viewHolder.notePraiseTotal.setText("" + note.getPraises().size());
                viewHolder.notePraiseTotal.setTextSize(12);
                viewHolder.notePraise.setBackgroundResource(R.drawable.note_praiselater);
            } else {
                viewHolder.notePraiseTotal.setVisibility(View.VISIBLE);
                viewHolder.notePraiseTotal.setText("" + note.getPraisetotal());
                viewHolder.notePraiseTotal.setTextSize(12);
                viewHolder.notePraise.setBackgroundResource(R.drawable.note_praise);
            }

        } else {
            viewHolder.notePraise.setBackgroundResource(R.drawable.note_praise);
            viewHolder.notePraiseTotal.setVisibility(View.INVISIBLE);
        }
        //打开评论页
        viewHolder.noteComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Users at level 0 or below get a toast and are sent to the VIP screen, unless
                // their role is PROMOTER or FEMALEFREE. SILENT users who pass that check get no
                // response.
                if (Contants.userLevel <= 0 && Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) {
                    Toast.makeText(context,R.string.updatemoreerror,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,UpdateVipActivity.class);
                    context.startActivity(intent);
                    return;
                }
                if (Contants.userRole != Contants.SILENT) {//不是禁言用户
                    final String replyId = note.getUser().getID();
                    final String dynamicId = note.getId();
                    // Opened for result with request code 1. Type "0" marks a comment on the note
                    // itself, whereas addClickablePart sends "1" for a reply to a commenter. The
                    // position travels as a string.
                    Intent intent = new Intent(context, CommentActivity.class);
                    String isComment = "0";
                    intent.putExtra("type", isComment);
                    intent.putExtra("name", note.getUser().getName());
                    intent.putExtra("replyId", replyId);
                    intent.putExtra("dynamicId", dynamicId);
                    intent.putExtra("position", position + "");
                    int IsNote = 1;
                    intent.putExtra("commentFrom", IsNote+"");
                    ((Activity) context).startActivityForResult(intent, 1);
                    // 如果没有评论
                    if (note.getComments().size() <= 0) {
                        // Comments are fetched only when none are loaded yet, so a note already
                        // showing comments isn't refetched on every tap.
                        requestItemComment(position, note.getId());
                    }
                }
            }
        });

        /***
         * 点击显示翻译
         */
        viewHolder.noteTranslation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup gets the original text, the note id and the author's id. A note
                // without text only shows a toast.
                if (!StringUtil.isNull(note.getContent())) {
                    transPopu.initPopuwindow(note.getContent(), note.getId(), user.getID());
                } else {
                    Toast.makeText(context, R.string.no_trans_context,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewHolder.noteMsgImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-item list, starting page 0, and note set to 3.
                Intent intent = new Intent(context, ViewImageActivity.class);
                List<String> images = new ArrayList<String>();
                images.add(note.getPhotos().get(0));
                intent.putStringArrayListExtra("images",
                        (ArrayList<String>) images);
                intent.putExtra("page", 0);
                intent.putExtra("note", 3);
                context.startActivity(intent);
            }
        });
        viewHolder.notePhtots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Here position is the tapped grid cell, which shadows the row position, so the
                // viewer opens on that photo within the full list.
                Intent intent = new Intent(context, ViewImageActivity.class);
                List<String> images = new ArrayList<String>();
                for (String photUrl : note.getPhotos()) {
                    images.add(photUrl);
                }
                intent.putStringArrayListExtra("images",
                        (ArrayList<String>) images);
                intent.putExtra("page", position);
                intent.putExtra("note", 3);
                context.startActivity(intent);
            }
        });

        //显示点赞人名
        showPraises(note.getPraises(), viewHolder.notePrasieblueNameLl);

        // 显示评论列表
        if (note.getComments().size() > 0) {
            // The note id and the author's id are passed into showComments, where the author's id
            // decides who may delete a comment by long press.
            viewHolder.noteCommentMsg.setVisibility(View.VISIBLE);
            final String dynamicId = note.getId();
            showComments(note.getComments(), viewHolder.noteCommentMsg, position, dynamicId, note.getUser().getID());
        } else {
            viewHolder.noteCommentMsg.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 给note点赞，成功后查询点赞用户列表
     */
    private void addPraise(final Note note, String fid, final String did) {
        // Posts the author's id as fid and the note id as did. Status 1 chains straight into
        // queryPraiseUser. Any other status, or any exception, is silently dropped, and the button
        // that getView already switched to the praised look stays that way.
        final String path = Contants.SERVER + "praise/add?";
        final String requestData = "device=1&fid=" + fid + "&did=" + did;
        // Each call starts its own thread. The body runs off the main thread and touches no views.
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            queryPraiseUser(note,did);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }

            ;
        }.start();
    }

    private void queryPraiseUser(final Note note, final String did) {
        // Fetches everyone who praised the note and appends one PraisesBean per entry, built from
        // alias, id and icon, to the note's existing praise list on this worker thread.
        // praisetotal then becomes the array length, and what 1 is sent. Example: a reply listing
        // two users adds two beans and sets praisetotal to "2".
        final String path = Contants.SERVER + "praise/query?";
        final String requestData = "device=1&did=" + did;
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            JSONArray praiseUserArray = jsonObject.getJSONArray("data");
                            for(int i=0;i<praiseUserArray.length();i++){
                                JSONObject priseUser = praiseUserArray.getJSONObject(i);
                                String praiseUserName = priseUser.getString("alias");
                                String praiseUserId = priseUser.getString("id");
                                String praiseUerIcon = priseUser.getString("icon");
                                PraisesBean prasies = new PraisesBean(praiseUserName,praiseUserId,praiseUerIcon);
                                note.getPraises().add(prasies);
                            }
                            note.setPraisetotal
                                    (praiseUserArray.length()+"");
                            handler.sendEmptyMessage(1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }

            ;
        }.start();
    }

    /**
     * Public, so the owner can delete by id directly; getView's delete option reaches it through
     * deleteNoteDialog. On status 1 it sends what 2 with the note id as obj and leaves notes
     * untouched, so removing the row is up to whoever handles the message.
     */
    public void deleteNote(String bindId) {
        final String path = Contants.SERVER + "dynamic/remove?";
        final String requestData = "device=1&dynamicId=" + bindId;
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = bindId;
                            handler.sendMessage(msg);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }

            ;
        }.start();
    }

    /**
     * 关注note的用户，请求该note评论列表
     *
     * @param position
     */
    private void requestItemComment(final int position, final String dynamicId) {
        // Loads every comment of the note and adds each one on the main thread through its own
        // posted runnable. Every listed field must be present: a missing one throws JSONException,
        // which ends the loop, keeps the comments already posted and skips what 1. trans starts
        // empty for each comment.
        final String path = Contants.SERVER + "comment/query?";
        final String requestData = "device=1&dynamicId=" + dynamicId;
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);
                JSONObject jsonObject;
                int status;
                try {
                    jsonObject = new JSONObject(jsonData);
                    status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            JSONArray comments = jsonObject
                                    .getJSONArray("data");
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject data = comments.getJSONObject(i);

                                String id = data.getString("id");
                                String words = data.getString("words");
                                String posterId = data.getString("posterId");
                                String posterSimpleId = data.getString("posterSimpleId");
                                String posterName = data.getString("posterName");
                                String posterIcon = data.getString("posterIcon");
                                String replyId = data.getString("replyId");
                                String replySimpleId = data.getString("replySimpleId");
                                String replyName = data.getString("replyName");
                                String replyIcon = data.getString("replyIcon");
                                String time = data.getString("time");
                                String trans = "";
                                final CommentBean comment =
                                        new CommentBean(id, words, posterId, posterSimpleId, posterName, posterIcon, replyId, replySimpleId, replyName, replyIcon, time, trans);
                                // Added on the main thread, to the note with this id, whatever its
                                // row is by then.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Note note : notes) {
                                            if (note.getId().equals(dynamicId)) {
                                                note.getComments().add(comment);
                                            }
                                        }
                                    }
                                });
                            }
                            // Sent after all the runnables were posted to the same handler, so it
                            // is handled after them and the refresh sees every comment from this
                            // reply.
                            handler.sendEmptyMessage(1);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * 添加评论，并在点击评论的时候响应点击事件
     *
     * @param comment
     */
    private SpannableStringBuilder addClickablePart(final CommentBean comment, final int position, final String dynamicId, final int i) {
        // Builds one comment line in this order: poster name, reply word, reply name, " : ",
        // words, translation, icon. Each span's range is the sum of the lengths of the parts
        // before it. Example with poster "Amy", a reply string of length 7, reply name "Bo", words
        // "hi" and no translation: poster 0–3, reply word 3–10, reply name 10–12, separator 12–15,
        // words 15–17, icon 17–18.
        SpannableString spanStr = new SpannableString("");
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);

        String poseterName = comment.getPosterName();
        int poseterNameLength = poseterName.length();
        // The reply name must be non-null. The words length is taken from the raw text, so the
        // words span assumes the emoji-converted text appended below keeps that length.
        int ReplyNameLength = comment.getReplyName().length();
        int wordsLength = comment.getWords().length();

        ssb.append(poseterName);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                //打开评论人主页
                Intent intent = new Intent(context,
                        UserPageActivity.class);
                Contants.friendId = comment.getPosterId();
                Contants.friendName = comment.getPosterName();
                Contants.friendIcon = comment.getPosterIcon();
                intent.putExtra("userId", Contants.friendId);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.note_praiseblue_name));
                ds.setUnderlineText(false);
            }
        }, 0, poseterNameLength, 0);

        // The reply word is padded with a space on each side. Its ClickableSpan does nothing on
        // tap and only sets a gray color without underline.
        String reply = " " + context.getResources().getString(R.string.reply) + " ";
        ssb.append(reply);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF5E5D5D);
                ds.setUnderlineText(false);
            }
        }, poseterNameLength, reply.length() + poseterNameLength, 0);

        ssb.append(comment.getReplyName());
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context,
                        UserPageActivity.class);
                Contants.friendId = comment.getReplyId();
                Contants.friendName = comment.getReplyName();
                Contants.friendIcon = comment.getReplyIcon();
                intent.putExtra("userId", Contants.friendId);
                ((Activity) context).startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.note_praiseblue_name));
                ds.setUnderlineText(false);
            }
        }, reply.length() + poseterNameLength, reply.length() + poseterNameLength + ReplyNameLength, 0);
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, comment.getWords());
        ssb.append(" : ");
        ssb.append(spannableString);
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                //自己的评论弹框删除，否则回复
                if (comment.getPosterId().equals(Contants.userID)) {
                    // Tapping your own comment offers delete. Tapping anyone else's opens
                    // CommentActivity as a reply to its poster, with type "1".
                    ShowPickDialog(comment.getId(), dynamicId, i, position);
                } else {// 响应点击事件的代码，评论人可以对评论进行回复
                    final String replyId = comment.getPosterId();
                    Intent intent = new Intent(context, CommentActivity.class);
                    String isReply = "1";
                    intent.putExtra("type", isReply);
                    intent.putExtra("name", comment.getPosterName());
                    intent.putExtra("replyId", replyId);
                    intent.putExtra("dynamicId", dynamicId);
                    intent.putExtra("position", position + "");
                    int IsNote = 1;
                    intent.putExtra("commentFrom", IsNote+"");
                    ((Activity) context).startActivityForResult(intent, 1);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.login_regist));
                ds.setUnderlineText(false);
            }
        }, reply.length() + 3 + poseterNameLength + ReplyNameLength, reply.length() + 3 + poseterNameLength + ReplyNameLength + wordsLength, 0);

        //如果有翻译Comment是可以展开的
        if (comment.getTrans() != null && !comment.getTrans().equals("")) {
            // A translation is appended directly after the words with no separator and drawn in
            // gray.
            ssb.append(comment.getTrans());
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#5e5d5d"));
                    ds.setUnderlineText(false);
                }
            }, reply.length() + 3 + poseterNameLength + ReplyNameLength + wordsLength, reply.length() + 3 + poseterNameLength + ReplyNameLength + wordsLength + comment.getTrans().length(), 0);

        } else {
            //如果comment.getTrans为null  就设置一个comment.getTrans为"";
            comment.setTrans("");
        }
        //把图片加在最后
        Drawable drawable = context.getResources().getDrawable(R.drawable.comment_translation);
        // The drawable gets fixed 45 by 45 pixel bounds, since an ImageSpan draws its drawable at
        // the bounds it is given.
        drawable.setBounds(0, 0, 45, 45);
        // The single "p" is a placeholder that the image span covers, so the icon takes up exactly
        // one character at the end of the line.
        ssb.append("p");
        ImageSpan span = new ImageSpan(drawable);
        // A null translation was replaced with "" on the bean above, so getTrans().length() here
        // gives 0 instead of throwing.
        ssb.setSpan(span, reply.length() + 3 + poseterNameLength + ReplyNameLength + wordsLength + comment.getTrans().length(),
                reply.length() + 4 + poseterNameLength + ReplyNameLength + wordsLength + comment.getTrans().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Tapping the icon opens the comment translation popup with the words, the note id, the
        // current user's id and the comment's index i.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                commentTransPopu.initPopuwindow(comment.getWords(), dynamicId, Contants.userID, i);
            }
        }, reply.length() + 3 + poseterNameLength + ReplyNameLength + wordsLength + comment.getTrans().length(),
                reply.length() + 4 + poseterNameLength + ReplyNameLength + wordsLength + comment.getTrans().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return ssb;
    }

    /**
     * An inner class, so each holder belongs to an adapter instance. It is built once per inflated
     * row and stored as the view's tag, so recycled rows reuse the lookups.
     */
    public class ViewHolder {
        public ImageView noteUserHead, noteUserIsOnline, noteUserIsUnOnline, noteMsgImg, noteJuBao;
        public TextView noteUserName, noteUserAddress, noteUserTime, noteMsgContext, noteTransContext, noteMsgType;
        public ImageView notePraise, notePraiselater;
        public TextView notePraiseTotal;
        public ImageView noteComment;
        public TextView noteCommentTotal;
        public ImageView noteTranslation;
        public EditText noteMsgInput;
        public LinearLayout noteCommentEnter;
        public MyLinerlayout notePrasieblueNameLl;
        public LinearLayout noteCommentMsg;
        public LinearLayout noteChat, noteTranslate, noteShare;
        public MyGridView notePhtots;

        public ViewHolder(View v) {
            noteUserHead = v.findViewById(R.id.note_user_head);
            noteUserIsOnline = v.findViewById(R.id.note_user_head_isonline);
            noteUserIsUnOnline = v.findViewById(R.id.note_user_head_isunonline);
            noteMsgImg = v.findViewById(R.id.note_msg_img);
            noteJuBao = v.findViewById(R.id.note_jubao);
            noteUserName = v.findViewById(R.id.note_user_name);
            noteUserAddress = v.findViewById(R.id.note_user_address);
            noteUserTime = v.findViewById(R.id.note_user_time);
            noteMsgContext = v.findViewById(R.id.note_msg_context);
            noteTransContext = v.findViewById(R.id.note_trans_context);
            noteMsgType = v.findViewById(R.id.note_msg_type);
            notePraise = v.findViewById(R.id.note_praise);
            notePraiselater = v.findViewById(R.id.note_praiselater);
            notePraiseTotal = v.findViewById(R.id.note_praise_total);
            noteComment = v.findViewById(R.id.note_comment);
            noteCommentTotal = v.findViewById(R.id.note_comment_total);
            noteTranslation = v.findViewById(R.id.note_translation);
            noteCommentEnter = v.findViewById(R.id.note_Comment_Enter);
            notePrasieblueNameLl = v.findViewById(R.id.note_prasieblue_name_ll);
            noteCommentMsg = v.findViewById(R.id.note_comment_msg);

            noteChat = v.findViewById(R.id.note_chat);
            noteTranslate = v.findViewById(R.id.note_translate);
            noteShare = v.findViewById(R.id.note_share);
            // The grid is looked up by note_msg_imgs, the same id that getView uses as a tag key
            // on the single image.
            notePhtots = v.findViewById(R.id.note_msg_imgs);
        }
    }

    /**
     * The note is deleted only through the positive button; cancel just closes the dialog.
     */
    private void deleteNoteDialog(final String noteId) {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.deletenote);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.imdelete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteNote(noteId);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The delete request is sent only from the positive button, and the indexes i and position are
     * passed along to deleteComment.
     */
    private void ShowPickDialog(final String commentId, final String dynamicId, final int i, final int position) {
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.imdelete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(commentId, dynamicId, i, position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On success the comment is removed on the main thread, found by commentId rather than by the
     * indexes i and position captured at render time, and what 1 is sent.
     */
    private void deleteComment(final String commentId, String dynamicId, final int i, final int position) {
        final String path = Contants.SERVER + "comment/remove?";
        // Both ids go in the form body. Any status other than 1 changes nothing locally.
        final String requestData = "device=1&commentId=" + commentId + "&dynamicId=" + dynamicId;
        new Thread() {
            public void run() {
                String responsedata = HttpUtil.visitHttpByPost(path, requestData);
                try {
                    JSONObject jsonObject = new JSONObject(responsedata);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 1:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (Note note : notes) {
                                        // Comments are matched by id across every note. The break
                                        // leaves the inner for-each right after the removal, so
                                        // that list is not iterated again after being changed,
                                        // which would throw ConcurrentModificationException. The
                                        // outer loop still checks the remaining notes.
                                        for (CommentBean comment : note.getComments()) {
                                            if (comment.getId().equals(commentId)) {
                                                note.getComments().remove(comment);
                                                break;
                                            }
                                        }
                                    }
                                    // Sent from inside the runnable, after the removal, so
                                    // whatever handles what 1 sees the shorter list.
                                    handler.sendEmptyMessage(1);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * Rebuilds the praiser strip from scratch on each bind, and removeAllViews drops the previous
     * row's names. Only the first name shows the icon, and every name except the last gets a "、"
     * after it. Example: A, B, C become icon A、 B、 C. An empty list hides the strip.
     */
    public void showPraises(final List<PraisesBean> praises, MyLinerlayout adapterPraises) {

        if (praises.size() <= 0) {
            adapterPraises.setVisibility(View.GONE);
        } else {
            adapterPraises.setVisibility(View.VISIBLE);
            adapterPraises.removeAllViews();
            for (int i = 0; i < praises.size(); i++) {
                System.out.println(praises.get(i).getName());
                final String praiseName = praises.get(i).getName().toString();
                final String praiseId = praises.get(i).getId();
                final String praiseIcon = praises.get(i).getIcon();

                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_praises_item, null);
                if (i == 0) {
                    ImageView iv = (ImageView) layout.findViewById(R.id.note_praises_item_image);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    ImageView iv = (ImageView) layout.findViewById(R.id.note_praises_item_image);
                    iv.setVisibility(View.GONE);
                }
                TextView tv = (TextView) layout.findViewById(R.id.note_praises_item_name);
                if (i >= praises.size() - 1) {
                    tv.setText(praiseName);
                } else {
                    tv.setText(praiseName + "、");
                }
                // Tapping a name opens that user's profile, and the context must be an Activity
                // for the cast.
                tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //打开点赞人主页
                        Intent intent = new Intent(context, UserPageActivity.class);
                        Contants.friendId = praiseId;
                        Contants.friendName = praiseName;
                        Contants.friendIcon = praiseIcon;
                        intent.putExtra("userId", Contants.friendId);
                        ((Activity) context).startActivity(intent);
                    }
                });
                //加到Layout中
                adapterPraises.addView(layout);
            }
        }
    }

    public void showComments(final List<CommentBean> commentBeans, LinearLayout mLayoutComment, final int position, final String dynamicId, final String userID) {
        if (mLayoutComment != null) {
            // Children are cleared before anything else so a recycled row never keeps another
            // note's comments. A null layout is skipped entirely.
            mLayoutComment.removeAllViews();
            if (commentBeans.size() <= 0) {
                mLayoutComment.setVisibility(View.GONE);
            } else {
                mLayoutComment.setVisibility(View.VISIBLE);
                for (int i = 0; i < commentBeans.size(); i++) {
                    final CommentBean comment = commentBeans.get(i);
                    // commentI is a final copy of the loop index for the long-press listeners to
                    // capture.
                    final int commentI = i;

                    LinearLayout layout = (LinearLayout) LayoutInflater.from(
                            context).inflate(R.layout.note_comment_item, null);
                    TextView comment_nickname_one = (TextView) layout.findViewById(R.id.comment_nicknameOne);
                    // Without this movement method, the ClickableSpans from addClickablePart would
                    // not react to taps.
                    comment_nickname_one.setMovementMethod(LinkMovementMethod.getInstance());

                    layout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            System.out.println("这里是回复");
                        }
                    });

                    // Long-press deletion, on the row or on its text, is offered only when the
                    // current user owns the note, whoever wrote the comment. A comment's own
                    // author deletes it by tapping its words instead. Returning true consumes the
                    // long press, so no click follows.
                    layout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (Contants.userID.equals(userID)) {
                                ShowPickDialog(comment.getId(), dynamicId, commentI, position);
                            } else {
                                System.out.println("长按了条评论");
                            }

                            return true;
                        }
                    });
                    comment_nickname_one.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (Contants.userID.equals(userID)) {
                                ShowPickDialog(comment.getId(), dynamicId, commentI, position);
                            } else {
                                System.out.println("长按了条评论");
                            }

                            return true;
                        }
                    });

                    // The comment index i passed here is also what the translation action uses to
                    // find the comment again.
                    comment_nickname_one.setText(addClickablePart(comment, position, dynamicId, i), BufferType.SPANNABLE);
                    mLayoutComment.addView(layout);
                }
            }
        }
    }

    /**
     * 分享动态
     */
    private void addSsoShouquan() {
        // Four share targets are offered on the share board.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.FACEBOOK};
        UMImage umImage;
        // The share uses the note's first photo when one was recorded, otherwise the bundled
        // about_logo. The context must be an Activity for these casts.
        if (!StringUtil.isNull(ShareImageUrl)) {
            umImage = new UMImage((Activity) context, ShareImageUrl);
        } else {
            umImage = new UMImage((Activity) context, R.drawable.about_logo);
        }
        // The target URL carries the current user's simple id as a query value. All three listener
        // callbacks are empty, so success, error and cancel are not reported back. open() shows
        // the share board.
        new ShareAction((Activity) context).setDisplayList(displaylist)
                .withText(Sharecontext)
                .withTitle(context.getResources().getString(R.string.share_title))
                .withTargetUrl("http://www.share.example/?sid=" + Contants.userSimpleId)
                .withMedia(umImage)
                .setListenerList(new UMShareListener() {

                                     @Override
                                     public void onCancel(SHARE_MEDIA platform) {

                                     }

                                     @Override
                                     public void onError(SHARE_MEDIA platform, Throwable t) {
                                     }

                                     @Override
                                     public void onResult(SHARE_MEDIA platform) {
                                     }
                                 }
                ).open();
    }
}
