/*
 * Backs a chat list that shows only the newest messages of a conversation. The constructor and
 * updateUI both copy the given list and keep only its last page*20 entries, so page 1 shows the
 * latest 20 and each higher page reaches further back. getView picks a left or right item layout
 * from each message's form value, then fills in the text, a formatted time and the friend's icon
 * from the shared Contants fields. getCount reports the cached size field, so size has to be
 * refreshed whenever the window is replaced.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Msg;
import com.meltabex.bglast.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter {
    private Context context;
    private List<Msg> list;
    private int size;

    public MyAdapter(Context context, List<Msg> list, int page, Handler handler) {
        List<Msg> datas = new ArrayList<Msg>(list);

        // Example: 45 messages with page 2 give a window of 40, so subList(5, 45) keeps the 40
        // most recent; page 3 (60) keeps all 45. The subList is taken from the local copy, so the
        // caller's list is never touched.
        if (list.size() > page*20) {
            this.list = datas.subList(datas.size() - page*20, datas.size());
        } else {
            this.list = datas;
        }

        size = this.list.size();
        this.context = context;
    }
    /**
     * Applies the same windowing as the constructor, then resets size before notifying, so
     * getCount matches the new window when the list redraws.
     */
    public void updateUI(List<Msg>list1, int page, Handler handler) {
        List<Msg> datas = new ArrayList<Msg>(list1);

        if(list1.size()>page*20){
            this.list = datas.subList(datas.size() - page*20, datas.size());
        }else {
            this.list = datas;
        }
        size=list.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return size;

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HolderView holder = null;
        // Form 1 inflates the left-side item layout and form 0 the right-side one.
        int form = list.get(position).getForm();
        if (view == null || view.getTag(2130837969 + position) == null) {
            holder = new HolderView();
            if(form == 1) {
                view = View.inflate(context, R.layout.chat_item_left, null);
            } else if(form == 0) {
                view = View.inflate(context, R.layout.chat_item_right, null);
            }
            holder.tv_time = (TextView) view.findViewById(R.id.datetime);
            holder.tv_msg = (TextView) view.findViewById(R.id.right_context);
            holder.iv = (ImageView) view.findViewById(R.id.icon);
            view.setTag(Integer.valueOf(2130837969 + position));

        } else{
            holder = (HolderView) view.getTag(2130837969 + position);
        }

        String ms = list.get(position).getTime();
        String msgid = list.get(position).getMsgID();
        // When a message's time string equals its message id, the item's send-again control is
        // made visible.
        if (ms.equals(msgid)) {
            view.findViewById(R.id.tv_send_again).setVisibility(View.VISIBLE);
        }

        holder.tv_msg.setText(list.get(position).getContext());

        // The time string is parsed as a long before formatting, so it must hold only digits; any
        // other text throws NumberFormatException.
        Long t = Long.parseLong(list.get(position).getTime());
        String time = TimeUtil.getChatTime(t);

        holder.tv_time.setText(time);
        holder.tv_time.setVisibility(View.VISIBLE);

        String icon;
        // The avatar is loaded only once a friend icon has been set globally; a blank or
        // whitespace-only value falls back to Contants.pagemanUri, with the pageman drawable as
        // the default image.
        if (Contants.friendIcon != null) {
            icon = Contants.friendIcon;
            Contants.imageLoader.defaultImage(R.drawable.pageman).
                    loadImage(icon == null || icon.trim().equals("") ?Contants.pagemanUri : icon, holder.iv, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        }
        return view;
    }

    /**
     * Caches the child views of one chat item so they are looked up once per inflation rather than
     * on every bind.
     */
    static class HolderView {
        TextView tv_time;
        TextView tv_msg;
        ImageView iv;
        ProgressBar bar;
    }

}
