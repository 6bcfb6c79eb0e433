/*
 * Shows the chat contact list, where each row has a name, the last message time and text, an
 * unread count, an online marker and an avatar. A row can be deleted by swiping or by a long
 * press. getView binds each row from the adapter's own copy of the users and from UserDao.
 * Deleting goes through deleteFriend, which sends a request over the WebSocket on a background
 * thread and then posts to handler, which removes the user from memory and the database. Tapping a
 * row or an avatar stores the friend in Contants statics before a chat or profile screen opens.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.activity.UserPageActivity;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.TimeUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

public class IMNewsAdapter extends BaseAdapter {
	private List<User> list;
	private Context context;
	private float x;
	private float ux;
	private Button curDel_btn;
	/**
	 * Runs on the thread that built the adapter, so the list change and notifyDataSetChanged
	 * requested by deleteFriend happen there instead of on the worker thread. Message 1 removes
	 * only the first user with the given id, and the loop breaks right after remove so iteration
	 * does not continue over the changed list.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, R.string.photoerror, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 清除内存信息
				String id = (String) msg.obj;
				for (User user : list) {
					if (user.getId().equals(id)) {
						list.remove(user);
						break;
					}
				}
				notifyDataSetChanged();
				// 清除数据库信息
				UserDao dao = new UserDao(Contants.context);
				dao.deleteLeast(id);
				dao.delUserMessage(id);
				break;
			default:
				break;
			}
		};
	};
	
	public IMNewsAdapter(List<User> list,ListView lv,Context context){
		this.list=new ArrayList<User>();
		this.list.addAll(list);
		this.context=context;
	}
	public void updateUI(List<User> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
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
		HolderImView holder;
		if(convertView!=null){
			holder=(HolderImView) convertView.getTag();
		}else{
			convertView=View.inflate(context,R.layout.im_contants_adapter, null);
			holder=new HolderImView(convertView);
			convertView.setTag(holder);
		}
		holder.tv_nameage.setText(list.get(position).getName());
		UserDao dao=new UserDao(Contants.context);
		String msgSendId=list.get(position).getId();
		// The time and the message text each come first from the database, then from the User's
		// own field, and finally fall back to an empty string.
		String msgtime=dao.selectLastTime1(msgSendId);
		if(StringUtil.isNull(msgtime)){
			msgtime=list.get(position).getUpdateTime();
			if(StringUtil.isNull(msgtime)){
				msgtime="";
			}
		}
		
		// msgtime is a decimal timestamp here, or empty when neither source has one, which shows no
		// time.
		if(TextUtils.isEmpty(msgtime)){
			holder.tv_add.setText("");
		}else{
			Long timesamp=Long.parseLong(msgtime);
			holder.tv_add.setText(TimeUtil.getChatTime(timesamp));
		}
		String msgString=dao.selectLastMsg(msgSendId);
		if(StringUtil.isNull(msgString)){
			msgString=list.get(position).getLastContent();
			if(StringUtil.isNull(msgString)){
				msgString="";
			}
		}
			holder.tv_news.setText(msgString);
		// A count of 0 hides the badge; any other count is shown as its number.
		if(list.get(position).getMsgCount()==0){
			holder.tv_new_msg.setVisibility(View.INVISIBLE);;
		}else{
			holder.tv_new_msg.setText(""+list.get(position).getMsgCount());
			holder.tv_new_msg.setVisibility(View.VISIBLE);
		}
		// Only "0" shows the offline marker; null or any other value is shown as online here.
		if("0".equals(list.get(position).getOnline())){
			holder.onlineIcon.setVisibility(View.INVISIBLE);
			holder.onunlineIcon.setVisibility(View.VISIBLE);
		}else{
			holder.onlineIcon.setVisibility(View.VISIBLE);
			holder.onunlineIcon.setVisibility(View.INVISIBLE);
		}
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(null!=curDel_btn){
					curDel_btn.setVisibility(View.INVISIBLE);
					
				}
				deleteFriend(list.get(position).getId());
			}
		});
		final String imageUrl=list.get(position).getIcon();
		if("1".equals(list.get(position).getGender())){

			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.pageman);
			options.error(R.drawable.pageman);
			options.dontAnimate();
			Glide.with(context).load(TextUtils.isEmpty(imageUrl)? Contants.pagemanUri:imageUrl).apply(options).into(holder.onlineIconIv);
		}else{
			RequestOptions options = new RequestOptions();
			options.placeholder(R.drawable.pagewomen);
			options.error(R.drawable.pagewomen);
			options.dontAnimate();
			Glide.with(context).load(TextUtils.isEmpty(imageUrl)? Contants.pagewomenUri:imageUrl).apply(options).into(holder.onlineIconIv);
		}

		holder.onlineIconIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserPageActivity.class);
				// The friend's id, name and icon go into Contants statics before the profile
				// opens, and only the id is also passed as the "userId" extra.
				Contants.friendId = list.get(position).getId();
				Contants.friendName = list.get(position).getName();
				Contants.friendIcon = imageUrl;

				intent.putExtra("userId",Contants.friendId);

				context.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(Contants.userRole!=Contants.SILENT){//沉默人不能聊天
					User temp = list.get(position);
					Contants.friendId = temp.getId();
					Contants.friendName = temp.getName();
					Contants.friendIcon = temp.getIcon();
					// When noteChat is 1, a broadcast with action "action.change.chat" is sent
					// instead of starting ChatActivity.
					if(Contants.noteChat==1){
						Intent intent=new Intent();
						intent.setAction("action.change.chat");
						context.sendBroadcast(intent);
					}else{
						Intent intent = new Intent(context,ChatActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
				builder.setTitle(R.string.dialog_note);
				builder.setMessage(R.string.imdelete);
				
				builder.setNegativeButton(R.string.alert_dialog_cancel,
				        new android.content.DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				            }
				        });
				
				builder.setPositiveButton(R.string.alert_dialog_ok,
				        new android.content.DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                deleteFriend(list.get(position).getId());
				            }
				        });
				
				builder.create().show();
				// Returning true marks the long press as handled, so the dialog opens without the
				// row's click also firing.
				return true;
			}
		});
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HolderImView holder=(HolderImView) v.getTag();
				// A touch down while a delete button is showing only hides that button and
				// consumes the event, so the tap does not open a chat.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					x=event.getX();
					if(null!=curDel_btn&&curDel_btn.getVisibility()==View.VISIBLE){
						
						curDel_btn.setVisibility(View.GONE);
						return true;
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					ux=event.getX();
					// Horizontal travel of more than 20 pixels between down and up counts as a
					// swipe. A down at x 100 and an up at 130 differ by 30, which reveals this
					// row's delete button and records it in curDel_btn. An up at 110 differs by
					// 10, so the listener returns false and the normal click goes ahead.
					if(null!=holder.btn_delete&&Math.abs(x-ux)>20){
						
						holder.btn_delete.setVisibility(View.VISIBLE);
						curDel_btn=holder.btn_delete;
						return true;
					}
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					// Consuming every move event keeps the row's own touch handling from seeing
					// the drag.
					return true;
				}
				return false;
			}
		});
		return convertView;
	}
	/**
	 * Sends a JSON object with "address" set to the friend id and "opt" set to 5 over wsc from a
	 * new thread. It then posts message 1 with the id, so handler updates the list and the
	 * database.
	 */
	public void deleteFriend(final String friendId){
		new Thread(){
			public void run() {
				JsonObject json = new JsonObject();
				json.addProperty("address", friendId);//delete
				json.addProperty("opt", 5);
				wsc.sendTextMessage(json.toString());
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = friendId;
				handler.sendMessage(msg);
				
			};
		}.start();
		
	}
	public void removeAllUser() {
		list.removeAll(list);
	}
	/**
	 * Copies the NetUtil.wsc reference when the adapter is built, so a connection assigned to
	 * NetUtil.wsc later is not used here.
	 */
	WebSocketConnection wsc = NetUtil.wsc;
}
