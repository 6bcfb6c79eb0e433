/*
 * Shows the user's favorited people, each row with an avatar, an online marker, name and age, an
 * about text and a relative time. The adapter keeps its own copy of the list; updateUI replaces it
 * and tells the owner's handler with code -3 when the new list is empty. The row's chat icon opens
 * ChatActivity unless the role is SILENT. The row's more icon asks for confirmation and then calls
 * deleteInterestPeople. That method posts the removal and, on status 1, sends message 1 with the
 * bindId to the same handler. A popup with gift and delete actions is built once in the
 * constructor, and those actions act on the entry at notePosition.
 */
package com.meltabex.bglast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.activity.GiftActivity;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.TimeUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The adapter holds a private copy, so later changes to the caller's list show only after
     * updateUI.
     */
    private List<Encounter> encounters = new ArrayList<>();
    private Context context;
    private Handler handler;
    private int notePosition;
    private PopupWindow pop;
    private View popuView;
    private DisplayMetrics dm;
    private TextView gift, delete;

    /**
     * The context is cast to Activity to read the display metrics, so passing any other Context
     * throws ClassCastException.
     */
    public FavoriteAdapter(Context context, List<Encounter> encounters, Handler handler) {
        this.encounters.addAll(encounters);
        this.context = context;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        popuView = inflater.inflate(R.layout.encounter_more_popu, null);
        gift = (TextView) popuView.findViewById(R.id.encounter_gift);
        delete = (TextView) popuView.findViewById(R.id.encounter_delete);
        // The popup and its two text views are created once and shared by all rows; getView
        // reassigns their click listeners each time a row is bound.
        pop = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    public void updateUI(List<Encounter> encounters) {
        this.encounters.clear();
        this.encounters.addAll(encounters);
        this.notifyDataSetChanged();
        // The size check runs after the list is replaced and the view is refreshed, so the
        // handler's -3 empty signal arrives with the list already cleared.
        if(encounters.size() == 0) {
            handler.sendEmptyMessage(-3);
        }
    }

    @Override
    public int getCount() {
        return encounters.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Encounter encounter = encounters.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.encounter_ilike_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String iconUrl = encounter.getIconUrl();
        Object iconUri;
        iconUri = iconUrl;
        // Gender "1" uses the pageman placeholder; any other value, including null, uses
        // pagewomen.
        if ("1".equals(encounter.getGender())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.pageman)
                    .error(R.drawable.pageman)
                    .dontAnimate();
            Glide.with(context)
                    .load(TextUtils.isEmpty(iconUrl) ? Contants.pagemanUri : iconUri)
                    .apply(options)
                    .into(viewHolder.iLikeIcon);
        } else {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.pagewomen)
                    .error(R.drawable.pagewomen)
                    .dontAnimate();
            Glide.with(context)
                    .load(TextUtils.isEmpty(iconUrl) ? Contants.pagewomenUri : iconUri)
                    .apply(options)
                    .into(viewHolder.iLikeIcon);
        }

        // Only the exact string "true" counts as online; anything else shows the offline marker.
        if ("true".equals(encounter.getActive())) {
            viewHolder.isOnline.setVisibility(View.VISIBLE);
            viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.isUnOnline.setVisibility(View.VISIBLE);
            viewHolder.isOnline.setVisibility(View.INVISIBLE);
        }
        viewHolder.iLikeMsg.setText(encounter.getName() + ", " + encounter.getAge());
        viewHolder.iLikeNote.setText(encounter.getAboutmyself());
        // The time must be a numeric string; null or non-numeric text makes parseLong throw
        // NumberFormatException out of getView.
        Long timesamp = Long.parseLong(encounter.getTime());
        viewHolder.iLikeTime.setText(TimeUtil.getEncounterTime(timesamp));

        viewHolder.iLikeIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A SILENT role cannot open chat. The partner is handed over through the static
                // Contants fields rather than intent extras, so those fields are set before the
                // activity starts.
                if (Contants.userRole != Contants.SILENT) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    Contants.friendName = encounter.getName();
                    Contants.friendId = "" + encounter.getID();
                    Contants.friendIcon = encounter.getIconUrl();
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.iLikeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
                    builder.setTitle(R.string.dialog_note);
                    builder.setMessage(R.string.delete_favorite);

                builder.setIsCancle(false);
                builder.setOnKeyCancle(false);
                    builder.setNegativeButton(R.string.alert_dialog_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The entry is looked up by position when OK is pressed, not when the
                            // row was bound.
                            deleteInterestPeople(encounters.get(position).getID(), encounters.get(position).getBindId());
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // The listeners on the shared popup views are overwritten on every getView, so the binding
        // made last is the one in effect.
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, GiftActivity.class);
                // Passes the favorite's ID to GiftActivity under the extra key ID.
                intent.putExtra("ID", encounters.get(notePosition).getID());
                context.startActivity(intent);
                pop.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
                builder.setTitle(R.string.dialog_note);
                builder.setMessage(R.string.delete_favorite);

                builder.setIsCancle(false);
                builder.setOnKeyCancle(false);
                builder.setNegativeButton(R.string.alert_dialog_cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteInterestPeople(encounters.get(notePosition).getID(), encounters.get(notePosition).getBindId());
                    }
                });
                builder.create().show();
                // The popup closes straight away while the confirmation dialog stays open.
                pop.dismiss();
            }
        });
        return convertView;
    }

    /**
     * Sends favorId and bindId as the POST body. Status 1 sends message 1 to the owner's handler
     * with bindId as obj. Any other status, an unparsable response or an exception sends nothing,
     * so the caller gets no signal on failure.
     */
    public void deleteInterestPeople(final String favorId, final String bindId) {
        final String path = Contants.SERVER + "favor/remove?";
        final String param = "favorId=" + favorId + "&bindId=" + bindId;
        Log.i("lyc", "path + requestData :" + path + param);
        new Thread() {
            @Override
            public void run() {
                String JsonString = HttpUtil.visitHttpByPost(path, param);
                try {
                    JSONObject object = new JSONObject(JsonString);
                    int status = object.getInt("status");
                    switch (status) {
                        case 1:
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

    /**
     * Caches the row's eight child views, looked up once per inflated row and reused through the
     * view tag.
     */
    public static class ViewHolder {
        public ImageView iLikeIcon;
        public ImageView isOnline;
        public ImageView isUnOnline;
        public TextView iLikeMsg;
        public TextView iLikeNote;
        public TextView iLikeTime;
        public ImageView iLikeIm;
        public ImageView iLikeMore;

        public ViewHolder(View view) {
            iLikeIcon = (ImageView) view.findViewById(R.id.ilike_head);
            isOnline = (ImageView) view.findViewById(R.id.ilike_head_isonline);
            isUnOnline = (ImageView) view.findViewById(R.id.ilike_head_isunonline);
            iLikeMsg = (TextView) view.findViewById(R.id.ilike_msg);
            iLikeNote = (TextView) view.findViewById(R.id.ilike_note);
            iLikeTime = (TextView) view.findViewById(R.id.ilike_time);
            iLikeIm = (ImageView) view.findViewById(R.id.ilike_im);
            iLikeMore = (ImageView) view.findViewById(R.id.ilike_more);
        }
    }
}
