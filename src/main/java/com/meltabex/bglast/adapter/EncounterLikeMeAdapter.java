/*
 * Backs a list of encounters who liked the user. Each row shows a gender-based avatar with a
 * placeholder fallback, an online badge, name and age, a self-description and a formatted time.
 * The chat button hands the partner to ChatActivity through static Contants fields unless the user
 * role is silent, and the more button opens GiftActivity for that row. Removal posts to the server
 * on a worker thread and reports the bindId to the owning handler on status 1; updateUI also tells
 * the handler when the list becomes empty.
 */
package com.meltabex.bglast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.activity.GiftActivity;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EncounterLikeMeAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows, filled by the constructor and replaced only through
     * updateUI.
     */
    private List<Encounter> encounters = new ArrayList<Encounter>();
    private LayoutInflater inflater;
    private Context context;
    private DisplayMetrics dm;
    /**
     * Receives what -3 for an empty update, and what 1 with the bindId after a successful removal.
     */
    private Handler handler;
    /**
     * Index that the popup's gift and delete actions read at click time.
     */
    private int notePosition;

    private View popuView;
    private PopupWindow pop;
    private TextView gift, delete;

    /**
     * Clears, refills and redraws before sending -3 for an empty list, so the owner sees the
     * cleared adapter; a null list fails at addAll.
     */
    public void updateUI(List<Encounter> list) {
        encounters.clear();
        encounters.addAll(list);
        notifyDataSetChanged();
        if (0 == list.size()) {
            handler.sendEmptyMessage(-3);
        }
    }

    /**
     * The cast requires an Activity context; the single popup is built here and shared across all
     * rows.
     */
    public EncounterLikeMeAdapter(Context context, List<Encounter> list, Handler handler) {
        super();
        encounters.addAll(list);
        this.context = context;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);

        /** 弹出更多界面 */
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        popuView = inflater.inflate(R.layout.encounter_more_popu, null);
        gift = (TextView) popuView.findViewById(R.id.encounter_gift);
        delete = (TextView) popuView.findViewById(R.id.encounter_delete);

        pop = new PopupWindow(popuView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // The background drawable enables outside-touch dismissal on older platform versions;
        // focusable is switched on after constructing with false.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    public int getCount() {
        return encounters.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Position doubles as the id, so ids shift when the list changes.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Caches one row's views and is stored in that row's tag.
     */
    public static class ViewHolder {
        public ImageView likeMeIcon, isOnline, isUnOnline, likeMeIm, likeMeMore;
        public TextView likeMeMsg, likeMeNote, likeMeTime;

        public ViewHolder(View v) {
            likeMeIcon = (ImageView) v.findViewById(R.id.likeme_head);

            isOnline = (ImageView) v.findViewById(R.id.likeme_head_isonline);
            isUnOnline = (ImageView) v.findViewById(R.id.likeme_head_isunonline);
            likeMeMsg = (TextView) v.findViewById(R.id.likeme_msg);
            likeMeNote = (TextView) v.findViewById(R.id.likeme_note);
            likeMeTime = (TextView) v.findViewById(R.id.likeme_time);
            likeMeIm = (ImageView) v.findViewById(R.id.likeme_im);
            likeMeMore = (ImageView) v.findViewById(R.id.likeme_more);
        }
    }

    /**
     * Every field and listener is rebound on each call because recycled rows still carry the
     * previous encounter.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Encounter encounter = encounters.get(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.encounter_likeme_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String iconUrl = encounter.getIconUrl();
        // Typed as Object so the ternary can return a placeholder URI or the string. Null or
        // blank-after-trim URLs use the gender placeholder, with gender "1" meaning man and
        // anything else women.
        Object url = iconUrl;
        if ("1".equals(encounter.getGender())) {
            Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(
                    (null == url || iconUrl.trim().equals("")) ? Contants.pagemanUri : url, viewHolder.likeMeIcon,
                    ScaleType.FIT_XY, ScaleType.FIT_XY);
        } else {
            Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(
                    (null == url || iconUrl.trim().equals("")) ? Contants.pagewomenUri : url, viewHolder.likeMeIcon,
                    ScaleType.FIT_XY, ScaleType.FIT_XY);
        }

        // Only the exact string "true" means online; INVISIBLE keeps the hidden badge's space.
        if ("true".equals(encounter.getActive())) {
            viewHolder.isOnline.setVisibility(View.VISIBLE);
            viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.isUnOnline.setVisibility(View.VISIBLE);
            viewHolder.isOnline.setVisibility(View.INVISIBLE);
        }

        viewHolder.likeMeMsg.setText(encounter.getName() + ", " + encounter.getAge());
        viewHolder.likeMeNote.setText(encounter.getAboutmyself());

        // A non-numeric or null time throws NumberFormatException from getView.
        Long timesamp = Long.parseLong(encounter.getTime());
        viewHolder.likeMeTime.setText(TimeUtil.getEncounterTime(timesamp));

        // Silent users get no chat; otherwise the partner goes through static Contants fields,
        // which are set before startActivity.
        viewHolder.likeMeIm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Contants.userRole != Contants.SILENT) {
                    Intent intent = new Intent(context, ChatActivity.class);

                    Contants.friendName = encounter.getName();
                    Contants.friendId = "" + encounter.getID();
                    Contants.friendIcon = encounter.getIconUrl();

                    context.startActivity(intent);
                }

            }
        });

        viewHolder.likeMeMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens gifts for this row's user.
                Intent intent = new Intent(context, GiftActivity.class);
                // Reads the row by the bound position at click time, so a replaced list yields
                // whatever row is now at that index.
                intent.putExtra("ID", encounters.get(position).getID());
                context.startActivity(intent);
            }
        });
        
        /** 赠送礼物 */
        gift.setOnClickListener(new OnClickListener() {
            // Passes the ID of the row at notePosition as the "ID" extra, then closes the popup.
            public void onClick(View v) {
                Intent intent = new Intent(context, GiftActivity.class);
                intent.putExtra("ID", encounters.get(notePosition).getID());
                context.startActivity(intent);
                pop.dismiss();
            }
        });

        /** 删除喜欢 */
        delete.setOnClickListener(new OnClickListener() {
            // Removes the row at notePosition immediately, with no confirmation dialog, then
            // closes the popup.
            public void onClick(View v) {
                deleteInterestPeople(encounters.get(notePosition).getID(), encounters.get(notePosition).getBindId());
                pop.dismiss();
            }
        });

        return convertView;
    }

    /**
     * Builds a body such as "likeId=7&bindId=12" and logs the full path and body at info level
     * before the call. The work runs on a new thread; only status 1 posts a message, while other
     * statuses or any exception while reading the reply send nothing.
     */
    public void deleteInterestPeople(final String likeId, final String bindId) {
        final String path = Contants.SERVER + "encounter/remove?";
        final String requestData = "likeId=" + likeId + "&bindId=" + bindId;
        Log.i("lyc", "path + requestData :" + (path + requestData));
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");

                    switch (status) {
                    case 1:
                        // bindId in obj identifies the removed binding; the Handler delivers the
                        // message on its Looper's thread.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = bindId;
                        handler.sendMessage(message);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }
}
