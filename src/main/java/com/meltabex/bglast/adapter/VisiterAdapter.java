/*
 * Feeds a list of visitor entries into a ListView row by row, showing each entry's avatar, online
 * badge, name and age, note and visit time, and wiring per-row buttons to open a chat or remove
 * the visitor. The adapter keeps its own copy of the entries, which updateUI replaces wholesale.
 * Removal runs an HTTP POST on a background thread and reports back only through the Handler
 * passed in: what=1 with the bindId on success, and what=-3 from updateUI when the new list is
 * empty. Chat is opened by writing the friend's name, id and icon into static Contants fields
 * before starting ChatActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.meltabex.bglast.widget.BottomDialog;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VisiterAdapter extends BaseAdapter {

	/**
	 * Adapter-owned list that the constructor and updateUI copy entries into, so later changes to
	 * the caller's list are not seen until updateUI is called again.
	 */
	private List<Encounter> encounters = new ArrayList<Encounter>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Receives this adapter's result codes; messages from deleteInterestPeople are sent from a
	 * worker thread and handled on the Handler's own thread.
	 */
	private Handler handler;

	/**
	 * One popup shared by all rows, built once in the constructor with gift and delete entries
	 * whose actions pick their entry through notePosition.
	 */
	private  PopupWindow pop;
	private View popuView;
	private TextView gift;
	private TextView delete;

	private int notePosition;
	private DisplayMetrics dm;

	public VisiterAdapter(Context context, List<Encounter> encounters,
			Handler handler) {
		this.encounters.addAll(encounters);
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);

		// The context must be an Activity, because it is cast to one just below to read the
		// display metrics; any other Context throws ClassCastException.
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
				dm);

		popuView = inflater.inflate(R.layout.encounter_more_popu, null);

		gift = (TextView) popuView.findViewById(R.id.encounter_gift);
		delete = (TextView) popuView.findViewById(R.id.encounter_delete);

		pop = new PopupWindow(popuView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		// A background drawable plus outside touch lets a tap outside the popup dismiss it, and
		// focusable lets it take key events.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	/**
	 * Replaces every entry and redraws the list first, then sends what=-3 only when the new list
	 * is empty; for example, an empty list gives zero rows followed by the -3 message.
	 */
	public void updateUI(List<Encounter> encounters) {
		this.encounters.clear();
		this.encounters.addAll(encounters);
		this.notifyDataSetChanged();

		if (encounters.size() == 0) {
			handler.sendEmptyMessage(-3);
		}
	}

	@Override
	public int getCount() {
		return encounters.size();
	}

	@Override
	public Object getItem(int position) {
		// Entries are not exposed through getItem, which returns null for any position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when entries before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Encounter encounter = encounters.get(position);
		ViewHolder viewHolder;
		// Reuses a recycled row and its cached ViewHolder when the ListView supplies one, and
		// inflates and tags a new row only otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.encounter_ilike_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Object iconObject = null;
		String iconUrl = encounter.getIconUrl();
		// Only gender "1" takes the pageman placeholder and Contants.pagemanUri fallback; any
		// other value, including null, takes the pagewomen branch.
		if ("1".equals(encounter.getGender())) {
			iconObject = iconUrl;
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.pageman)//加载中默认显示图片
					.error(R.drawable.pageman)//加载错误时显示的图片
					.dontAnimate();//去除加载时的过渡动画
			// An empty or null URL loads the fixed default URI instead, and a URL that fails to
			// load shows the placeholder drawable through error().
			Glide.with(context)
					.load(TextUtils.isEmpty(iconUrl)?Contants.pagemanUri:iconObject)
					.apply(options)
					.into(viewHolder.iLikeIcon);
		} else {
			iconObject = iconUrl;
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.pagewomen)//加载中默认显示图片
					.error(R.drawable.pagewomen)//加载错误时显示的图片
					.dontAnimate();//去除加载时的过渡动画
			Glide.with(context)
					.load(TextUtils.isEmpty(iconUrl)?Contants.pagewomenUri:iconObject)
					.apply(options)
					.into(viewHolder.iLikeIcon);
		}

		// Only the exact string "true" shows the online badge; INVISIBLE rather than GONE keeps
		// the hidden badge's space in the layout.
		if ("true".equals(encounter.getActive())) {
			viewHolder.isOnline.setVisibility(View.VISIBLE);
			viewHolder.isUnOnline.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.isUnOnline.setVisibility(View.VISIBLE);
			viewHolder.isOnline.setVisibility(View.INVISIBLE);
		}

		viewHolder.iLikeMsg.setText(encounter.getName() + ", "
				+ encounter.getAge());
		viewHolder.iLikeNote.setText(encounter.getAboutmyself());
		// The visit time must be a numeric string, because a null or non-numeric value throws
		// NumberFormatException here and stops this row from being drawn.
		Long timesamp = Long.parseLong(encounter.getTime());
		viewHolder.iLikeTime.setText(TimeUtil
				.getEncounterTime(timesamp));

		viewHolder.iLikeIm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Users with the SILENT role get no response; otherwise the friend fields are
				// written before startActivity, so they hold this visitor's details when
				// ChatActivity starts.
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
				BottomDialog.Builder builder = new BottomDialog.Builder(
						context);
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// The chat entry is offered only when the visitor's gender differs from
				// Contants.userGender; for example, visitor "1" with userGender 2 gets chat and
				// delete, while visitor "2" gets delete only. A gender that is not an integer
				// throws NumberFormatException.
				if (Integer.parseInt(encounter.getGender()) != Contants.userGender) {
					builder.setPositiveButton(R.string.pageim,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (Contants.userRole == Contants.SILENT) {
										return;
									}
									Intent intent = new Intent(context,
											ChatActivity.class);
									Contants.friendName = encounter.getName();
									Contants.friendId = ""
											+ encounter.getID();
									Contants.friendIcon = encounter.getIconUrl();
									context.startActivity(intent);
								}
							});
					builder.setPositiveButtonTwo(R.string.imdelete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// The entry is looked up again by position when the button is
									// pressed, so it uses whatever the list holds at that index at
									// that moment.
									deleteInterestPeople(
											encounters.get(position)
													.getBindId(), 
											encounters.get(position).getID() );
								}
							});
				} else {
					builder.setPositiveButtonTwo(R.string.imdelete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									deleteInterestPeople(
											encounters.get(position)
													.getBindId(), 
											encounters.get(position).getID() );
								}
							});
				}
				builder.create().show();
			}
		});

		// These listeners sit on the shared popup, so each getView call replaces the previous
		// ones; they choose the entry by notePosition rather than by this row's position.
		gift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						GiftActivity.class);
				intent.putExtra("ID",encounters.get(notePosition).getID());
				context.startActivity(intent);

				pop.dismiss();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
						context);
				builder.setTitle(R.string.dialog_note);
				builder.setMessage(R.string.delete_visiter);
				builder.setIsCancle(false);
				builder.setOnKeyCancle(false);
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								deleteInterestPeople(
										encounters.get(notePosition).getBindId(),
										encounters.get(notePosition).getID());
							}
						});
				builder.create().show();
				// The popup closes as soon as the confirmation dialog is shown, before the user
				// answers it.
				pop.dismiss();
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById; one is built per
	 * inflated row and stored as that row's tag.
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
			isUnOnline = (ImageView) view
					.findViewById(R.id.ilike_head_isunonline);
			iLikeMsg = (TextView) view.findViewById(R.id.ilike_msg);
			iLikeNote = (TextView) view.findViewById(R.id.ilike_note);
			iLikeTime = (TextView) view.findViewById(R.id.ilike_time);
			iLikeIm = (ImageView) view.findViewById(R.id.ilike_im);
			iLikeMore = (ImageView) view.findViewById(R.id.ilike_more);
		}
	}

	/**
	 * Sends bindId and visitorId as a form body to the server's visitor/remove path on a new
	 * thread, keeping the network call off the UI thread; for example, "42" and "7" give
	 * bindId=42&visitorId=7.
	 */
	public void deleteInterestPeople(final String bindId,final String visitorId) {
		final String path = Contants.SERVER + "visitor/remove?";
		final String requestData = "bindId=" + bindId + "&visitorId=" + visitorId;

		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path,
						requestData);

				try {
					// Only status 1 is acted on; any other status, a null response or a parse
					// error sends no message.
					JSONObject jsonObj = new JSONObject(jsonData);

					int status = jsonObj.getInt("status");

					switch (status) {
					case 1:
						// The success message carries what=1 and puts the bindId, not the
						// visitorId, in obj.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bindId;
						handler.sendMessage(msg);
						break;
					}
				} catch (Exception e) {}
			}
		}.start();
	}
}
