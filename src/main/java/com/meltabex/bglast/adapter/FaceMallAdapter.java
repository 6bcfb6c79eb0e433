/*
 * Lists sticker packs for sale, one row each with a description, a price in gold, a preview image
 * and a button that either buys or shows that the pack is already owned. A tap on the button
 * either sends the user to the gold screen or asks for confirmation and then posts the purchase on
 * a background thread. The outcome comes back through the shared handler, which on success marks
 * the pack as permitted and starts getFaceDemo. getFaceDemo downloads every image of the pack and
 * reports to the same handler. The handler field is replaced on every getView call, so background
 * threads post to whichever instance is current when they send.
 */
package com.meltabex.bglast.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.GoldActivity;
import com.meltabex.bglast.bean.FaceMall;
import com.meltabex.bglast.util.CheckDirExist;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageLoaderUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceMallAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Filled by callers; getCount reads its size and the positions passed to the purchase flow
     * index into it, so it must not shrink while a purchase is in flight.
     */
    public List<FaceMall> faceMalls;
    public List<String> isDownloads = new ArrayList<>();
    public Handler handler;
    public Context context;


    public FaceMallAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        faceMalls = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return faceMalls.size();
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
        final FaceMall faceMall = faceMalls.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.facemall_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Message codes: 0 means the purchase failed, 1 means the purchase succeeded (obj holds
        // the row position), 2 means every image of a pack has been fetched, and 3 means at least
        // one image could not be fetched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(context, context.getResources().getString(R.string.buyFailed), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // The purchase thread boxes the row position into obj, and the cast
                        // unboxes it back to the index into faceMalls.
                        int position = (int) msg.obj;
                        // Storing the string "true" makes the next getView for this row render the
                        // owned state with a non-clickable button.
                        faceMalls.get(position).setPermission("true");
                        getFaceDemo(faceMalls.get(position).getName(), faceMalls.get(position).getCapacity());
                        break;
                    case 2:
                        holder.facepkgBuy.setText(R.string.downloadFaceDemo);
                        holder.facepkgBuy.setTextColor(Color.BLACK);
                        holder.facepkgBuy.setBackgroundResource(R.drawable.rang_buyed_shipe);
                        holder.facepkgBuy.setClickable(false);
                        notifyDataSetChanged();
                        //下载完表情成成功之后更新下载表情的文件目录
                        CheckDirExist.isDirExist(context, null);
                        Toast.makeText(context, context.getResources().getString(R.string.downloadComplete), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Any receiver registered for this action is told that a new pack is on
                        // disk.
                        intent.setAction("action.face.download");
                        context.sendBroadcast(intent);
                        break;
                    case 3:
                        Toast.makeText(context, context.getResources().getString(R.string.downloaderror), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        holder.facepkgName.setText(faceMall.getDes());
        holder.facepkgPrice.setText(faceMall.getPrice() + " Gold");
        holder.facepkgBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is short of gold is sent to the top-up dialog unless the role is
                // PROMOTER, which may always buy. For example, with userGold 5 and price 10 a
                // normal user gets showPayGold, while a promoter goes straight to showBuyDialog.
                if (Contants.userGold < faceMall.getPrice() && (Contants.userRole != Contants.PROMOTER)) {
                    showPayGold();
                } else {
                    showBuyDialog(faceMall.getId(), position);
                }
            }
        });

        // The literal comes first, so a null permission falls through to the buy or free branch
        // instead of throwing.
        if ("true".equals(faceMall.getPermission())) {
            holder.facepkgBuy.setText(R.string.downloadFaceDemo);
            holder.facepkgBuy.setTextColor(Color.BLACK);

            holder.facepkgBuy.setBackgroundResource(R.drawable.rang_buyed_shipe);
            holder.facepkgBuy.setClickable(false);
        } else {
            // A price of zero or less only changes the label to free; the click still goes through
            // the same confirmation and server purchase.
            if (faceMall.getPrice() > 0) {
                holder.facepkgBuy.setText(R.string.buy);
                holder.facepkgBuy.setTextColor(Color.WHITE);

                holder.facepkgBuy.setBackgroundResource(R.drawable.alter_button_selector);
                holder.facepkgBuy.setClickable(true);
            } else {
                holder.facepkgBuy.setText(R.string.free);
                holder.facepkgBuy.setTextColor(Color.WHITE);

                holder.facepkgBuy.setBackgroundResource(R.drawable.alter_button_selector);
                holder.facepkgBuy.setClickable(true);
            }
        }

        // The preview is always image 0 of the pack; for a pack named cats the URL is
        // SERVER_FACEMALL_IMG followed by cats/0.gif.
        String imgUrl = Contants.SERVER_FACEMALL_IMG + faceMall.getName() + "/0.gif";
        Object imgUri;
        imgUri = imgUrl;
        Log.i("lius", "imgUrl = " + imgUrl);
        Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri == null || imgUrl.trim().equals("") ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.error) : imgUri, holder.facepkgImg, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    /**
     * Posts device=1 and the sticker id. A status of 1 sends message 1 carrying the row position;
     * any other status, an unparsable or null response, or a missing status key sends message 0.
     */
    public void buyFaceDemo(final String id, final int position) {
        new Thread() {
            String path = Contants.SERVER + "sticker/buy";
            String param = "device=1&stickerId=" + id;

            @Override
            public void run() {
                String result = HttpUtil.visitHttpByPost(path, param);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    switch (status) {
                        case 1:
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = position;
                            handler.sendMessage(msg);
                            break;
                        default:
                            handler.sendEmptyMessage(0);
                            break;
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Shows a horizontal progress dialog, then fetches the pack's images on a background thread
     * and posts message 2 when every image arrived, message 3 otherwise.
     */
    public void getFaceDemo(final String name, final int capacity) {
        // The maximum is 100, so the value set inside the loop is a percentage of the images
        // fetched.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMax(100);
        dialog.setMessage(context.getResources().getString(R.string.download));
        dialog.show();
        new Thread() {
            int count;

            @Override
            public void run() {
                // The loop runs capacity + 1 times over indices 0 through capacity. Only the final
                // index passes 0 as the third argument; every earlier one passes 1. Each call adds
                // its return value to count.
                for (int i = 0; i <= capacity; i++) {
                    if (i != capacity) {
                        count += HttpUtil.visitHttpImageByGet(name, i, 1);
                    } else {
                        count += HttpUtil.visitHttpImageByGet(name, i, 0);
                    }
                    // Integer percentage after each image. For capacity 3 the steps are 1*100/4 =
                    // 25, then 50, 75 and 100.
                    dialog.setProgress((i + 1) * 100 / (capacity + 1));
                }
                // The dialog is dismissed before the result is posted, so the toast from the
                // handler appears after the progress bar closes.
                dialog.dismiss();
                // count holds how many of the capacity + 1 images were saved.
                handler.sendEmptyMessage(count == capacity + 1 ? 2 : 3);
            }
        }.start();
    }

    /**
     * Offers to open GoldActivity with TYPE 1 so the user can top up; cancel only closes the
     * dialog.
     */
    private void showPayGold() {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.paygold);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, GoldActivity.class);
                        intent.putExtra("TYPE", 1);
                        context.startActivity(intent);
                    }
                });

        builder.create().show();
    }

    /**
     * Confirms the purchase; only the OK button starts buyFaceDemo, with the pack id and row
     * position captured here.
     */
    private void showBuyDialog(final String id, final int position) {
        DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
        builder.setTitle(R.string.dialog_note);
        builder.setMessage(R.string.paypalinfo);
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        buyFaceDemo(id, position);
                    }
                });

        builder.create().show();
    }

    /**
     * Holds the four child views of a row, looked up once when the row is inflated and reused
     * through the view tag.
     */
    public static class ViewHolder {
        public ImageView facepkgImg;
        public TextView facepkgName;
        public TextView facepkgPrice;
        public Button facepkgBuy;

        public ViewHolder(View view) {
            facepkgImg = (ImageView) view.findViewById(R.id.facepkg_img);
            facepkgName = (TextView) view.findViewById(R.id.facepkg_name);
            facepkgPrice = (TextView) view.findViewById(R.id.facepkg_price);
            facepkgBuy = (Button) view.findViewById(R.id.facepkg_buy);
        }
    }
}
