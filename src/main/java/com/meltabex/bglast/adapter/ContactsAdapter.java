/*
 * Lists phone contacts with their name, number and photo. Each row has a button that opens the
 * messaging app prefilled with that contact's number and an invite text.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.ContactsInfo;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    /**
     * Contacts to show. The adapter keeps the caller's list, so changes to it appear after the
     * next redraw.
     */
    private List<ContactsInfo> list;
    private Context context;

    public ContactsAdapter(List<ContactsInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view gets its holder built and stored in its tag, while a recycled view reuses its
        // holder. Both branches bind the same fields.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_contacts_invite_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nametv = (TextView) convertView.findViewById(R.id.contact_name);
            holder.numbertv = (TextView) convertView.findViewById(R.id.contact_number);
            holder.iconIv = (RoundedImageView) convertView.findViewById(R.id.contact_icon);
            holder.sendInvite = (Button) convertView.findViewById(R.id.bt_toinvite);
            // The listener captures this call's position, so it is set again on every bind.
            // Without that, a recycled row would invite the contact it first showed.
            holder.sendInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_VIEW with the MMS/SMS MIME type opens an SMS composer. "address"
                    // fills the recipient and "sms_body" fills the text.
                    Intent mintent = new Intent(Intent.ACTION_VIEW);
                    mintent.putExtra("address", list.get(position).getNumber());
                    mintent.setType("vnd.android-dir/mms-sms");
                    mintent.putExtra("sms_body", context.getResources().getString(R.string.invite_sms));
                    context.startActivity(mintent);

                }
            });
            holder.nametv.setText(list.get(position).getName());
            holder.numbertv.setText(list.get(position).getNumber());
            holder.iconIv.setImageBitmap(list.get(position).getContactPhoto());
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nametv.setText(list.get(position).getName());
            holder.numbertv.setText(list.get(position).getNumber());
            holder.iconIv.setImageBitmap(list.get(position).getContactPhoto());
            // The button is looked up again here even though the holder already keeps it from
            // inflation.
            holder.sendInvite = (Button) convertView.findViewById(R.id.bt_toinvite);
            holder.sendInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mintent = new Intent(Intent.ACTION_VIEW);
                    mintent.putExtra("address", list.get(position).getNumber());
                    mintent.setType("vnd.android-dir/mms-sms");
                    mintent.putExtra("sms_body", context.getResources().getString(R.string.invite_sms));
                    context.startActivity(mintent);

                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView nametv, numbertv;
        RoundedImageView iconIv;
        Button sendInvite;
    }
}
