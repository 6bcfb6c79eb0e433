/*
 * Backs a list of encounters the user has liked. Each row shows an avatar picked by gender, with a
 * placeholder fallback, plus an online or offline badge, name and age, a self-description and a
 * formatted time. Row buttons open a chat, or a bottom dialog that offers chat or removal. The
 * chat target is handed over through static Contants fields, and chat is skipped for the silent
 * user role. Removal posts to the server on a worker thread and, on status 1, reports the removed
 * bindId to the owning handler; that handler also gets a message when updateUI receives an empty
 * list.
 */
package com.meltabex.bglast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EncounterILikeAdapter extends BaseAdapter {
    /**
     * The adapter's own list: the constructor and updateUI copy entries into it, so changes to a
     * caller's list appear only after updateUI.
     */
    private List<Encounter> encounters = new ArrayList<Encounter>();
    private Context context;
    private LayoutInflater inflater;
    private DisplayMetrics dm;
    /**
     * The owner's handler: it gets an empty message with what -3 when updateUI is given no rows,
     * and what 1 with the bindId as obj after a successful removal.
     */
    private Handler handler;
    /**
     * Row index that the popup's gift and delete actions read when clicked.
     */
    private int notePosition;

    private View popuView;
    /**
     * One popup and its two buttons, built once in the constructor and shared by every row;
     * getView reassigns the buttons' listeners on each call.
     */
    private PopupWindow pop;
    private TextView gift, delete;

    /**
     * Replaces the rows wholesale and redraws; list must not be null. The -3 message goes out
     * after notifyDataSetChanged, so the owner sees the empty list already applied: updateUI with
     * an empty list leaves getCount at 0 and then sends -3.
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
     * context must be an Activity, since it is cast to read the default display metrics into dm;
     * the popup is inflated once here rather than per row.
     */
    public EncounterILikeAdapter(Context context, List<Encounter> list, Handler handler) {
        super();
        encounters.addAll(list);
        this.context = context;
        this.handler = handler;
        inflater = LayoutInflater.from(context);

        /** 弹出更多界面 */
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Inflated with no parent, so it takes no layout params from a container; the popup wraps
        // its content.
        popuView = inflater.inflate(R.layout.encounter_more_popu, null);
        gift = (TextView) popuView.findViewById(R.id.encounter_gift);
        delete = (TextView) popuView.findViewById(R.id.encounter_delete);

        pop = new PopupWindow(popuView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // The background drawable lets outside touches dismiss the popup, which older platform
        // versions need; setFocusable(true) overrides the false passed to the constructor.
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
     * Ids are plain positions, so they shift when rows are removed or the list is replaced.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row; getView keeps it in
     * the row's tag.
     */
    public static class ViewHolder {
        public ImageView iLikeIcon, isOnline, isUnOnline, iLikeIm, iLikeMore;
        public TextView iLikeMsg, iLikeNote, iLikeTime;

        public ViewHolder(View v) {
            iLikeIcon = (ImageView) v.findViewById(R.id.ilike_head);

            isOnline = (ImageView) v.findViewById(R.id.ilike_head_isonline);
            isUnOnline = (ImageView) v.findViewById(R.id.ilike_head_isunonline);
            iLikeMsg = (TextView) v.findViewById(R.id.ilike_msg);
            iLikeNote = (TextView) v.findViewById(R.id.ilike_note);
            iLikeTime = (TextView) v.findViewById(R.id.ilike_time);
            iLikeIm = (ImageView) v.findViewById(R.id.ilike_im);
            iLikeMore = (ImageView) v.findViewById(R.id.ilike_more);
        }
    }

    /**
     * Reuses convertView when the list recycles a row, and rebinds every field and listener
     * because a recycled row still shows the previous encounter's data.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Encounter encounter = encounters.get(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.encounter_ilike_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String iconUrl = encounter.getIconUrl();
        // Typed as Object so the ternary below can return either a stored placeholder URI or the
        // string. A null or blank URL, such as "  ", which trims to "", falls back to the gender
        // placeholder; null is checked first, so trim is never called on it.
        Object url = iconUrl;
        // Only gender "1" gets the man default image and placeholder; any other value, null
        // included, gets the women ones.
        if ("1".equals(encounter.getGender())) {
            Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(
                    (null == url || iconUrl.trim().equals("")) ? Contants.pagemanUri : url, viewHolder.iLikeIcon,
                    ScaleType.FIT_XY, ScaleType.FIT_XY);
        } else {
            Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(
                    (null == url || iconUrl.trim().equals("")) ? Contants.pagewomenUri : url, viewHolder.iLikeIcon,
                    ScaleType.FIT_XY, ScaleType.FIT_XY);
        }

        // Only the exact string "true" counts as online; the hidden badge is INVISIBLE, not GONE,
        // so both badges keep their layout space.
        if ("true".equals(encounter.getActive())) {
            viewHolder.isOnline.setVisibility(View.VISIBLE);
            viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.isUnOnline.setVisibility(View.VISIBLE);
            viewHolder.isOnline.setVisibility(View.INVISIBLE);
        }

        // Shown as, for example, "Ann, 24"; a null name or age prints as "null".
        viewHolder.iLikeMsg.setText(encounter.getName() + ", " + encounter.getAge());
        viewHolder.iLikeNote.setText(encounter.getAboutmyself());

        // Time must be a decimal long string; a null or non-numeric value makes Long.parseLong
        // throw NumberFormatException out of getView.
        Long timesamp = Long.parseLong(encounter.getTime());
        viewHolder.iLikeTime.setText(TimeUtil.getEncounterTime(timesamp));

        // For the silent role the click does nothing. Otherwise the chat partner is passed through
        // the static Contants fields rather than intent extras, so they are written before
        // startActivity; the ID becomes a string by concatenation with "".
        viewHolder.iLikeIm.setOnClickListener(new OnClickListener() {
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

        // Builds a fresh bottom dialog on each click, with cancel, chat and remove buttons.
        viewHolder.iLikeMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                //更多对话框
                BottomDialog.Builder builder = new BottomDialog.Builder(context);
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.pageim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, so a silent user sees it close with no
                        // chat opened.
                        if (Contants.userRole == Contants.SILENT) {
                            return;
                        }
                        Intent intent = new Intent(context, ChatActivity.class);

                        Contants.friendName = encounter.getName();
                        Contants.friendId = "" + encounter.getID();
                        Contants.friendIcon = encounter.getIconUrl();

                        context.startActivity(intent);
                    }
                });
                builder.setPositiveButtonTwo(R.string.imdelete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Looks the row up by the position captured at bind time, reading it when
                        // the button is pressed, so if the list was replaced in between it acts on
                        // whatever row now sits at that index.
                        deleteInterestPeople(encounters.get(position).getID(), encounters.get(position).getBindId());
                    }
                });
                builder.create().show();
            }
        });

        /** 赠送礼物 */
        gift.setOnClickListener(new OnClickListener() {
            // Sends the ID of the row at notePosition as the "ID" extra to GiftActivity, then
            // closes the popup.
            public void onClick(View v) {
                Intent intent = new Intent(context, GiftActivity.class);
                intent.putExtra("ID", encounters.get(notePosition).getID());
                context.startActivity(intent);
                pop.dismiss();
            }
        });

        /** 删除喜欢对话框 */
        delete.setOnClickListener(new OnClickListener() {
            // Asks for confirmation before removal; the popup is dismissed right after the dialog
            // is shown, and only the positive button calls deleteInterestPeople for the row at
            // notePosition.
            public void onClick(View v) {
                DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
                builder.setTitle(R.string.dialog_note);
                builder.setMessage(R.string.clean_like);
                builder.setIsCancle(false);
                builder.setOnKeyCancle(false);

                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteInterestPeople(encounters.get(notePosition).getID(), encounters.get(notePosition)
                                .getBindId());
                    }
                });
                builder.create().show();
                pop.dismiss();
            }
        });

        return convertView;
    }

    /**
     * Sends the removal as a POST on a new thread, since network calls are not allowed on the main
     * thread. For likeId "7" and bindId "12" the body is "likeId=7&bindId=12". Only a JSON reply
     * whose status is 1 produces a message; any other status, or an exception while reading the
     * reply, sends nothing.
     */
    public void deleteInterestPeople(final String likeId, final String bindId) {
        // The path ends in "?", while the parameters travel in the POST body built below.
        final String path = Contants.SERVER + "encounter/remove?";
        final String requestData = "likeId=" + likeId + "&bindId=" + bindId;
        new Thread() {
            public void run() {
                String jsonData = HttpUtil.visitHttpByPost(path, requestData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int status = jsonObject.getInt("status");

                    switch (status) {
                    case 1:
                        // The what 1 message with bindId as obj tells the owner which binding was
                        // removed; the Handler delivers it on its own Looper's thread, so the
                        // receiver may update views there.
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
