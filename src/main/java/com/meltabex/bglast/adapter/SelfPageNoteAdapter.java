/*
 * Shows a list of the user's own notes (posts) and handles every action a row offers. getView
 * binds each note's time, text, translation, photos, type label, praise and comment counters, the
 * praiser names and the comment lines, and attaches the click handlers. Server calls (delete note,
 * load comments, add praise then reload praisers, delete comment) run on new threads and report
 * through the shared Handler: message 1 after praises or comments change, 2 with the deleted
 * note's id, and -3 when updateData receives an empty list. The context is cast to Activity,
 * FragmentActivity and SelfPageActivity, so it must be a SelfPageActivity.
 */
package com.meltabex.bglast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.activity.CommentActivity;
import com.meltabex.bglast.activity.JuBaoActivity;
import com.meltabex.bglast.activity.SelfPageActivity;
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

public class SelfPageNoteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Note> notes;
	private Handler handler;
	/**
	 * Scratch field reused for each note's content and translation during binding, so it only
	 * holds the last span built.
	 */
	private SpannableString spannableString;
	private TransPopu transPopu;
	private CommentTransPopu commentTransPopu;
	/**
	 * Share text and image chosen by the share menu item; both are written just before
	 * addSsoShouquan reads them.
	 */
	private String Sharecontext = "";
	private String ShareImageUrl = "";
	/**
	 * Links a long press and a click on the comment text: the text's long-press handler sets 2,
	 * and each comment span's click then does nothing but reset it to 0. The value 1 blocks the
	 * long-press handler, but no shown code assigns it.
	 */
	private int clickOrLongClick = 0;

	/**
	 * Copies the caller's notes into a list owned by the adapter, so later changes to the caller's
	 * list show only after updateData. getFileText runs once here, before getView calls
	 * getExpressionString. Both translation popups share the handler passed in.
	 */
	public SelfPageNoteAdapter(Context context, List<Note> notes,
			Handler handler) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.notes = new ArrayList<Note>();
		this.notes.addAll(notes);
		this.handler = handler;
		FaceConversionUtil.getInstace().getFileText(context, 1);
		transPopu = new TransPopu(context, handler);
		commentTransPopu = new CommentTransPopu(context, handler);
	}

	/**
	 * Replaces the contents of the adapter's own list rather than keeping the caller's list, then
	 * redraws. Message -3 is sent after the redraw, and only when the new list is empty.
	 */
	public void updateData(List<Note> notes) {
		this.notes.clear();
		this.notes.addAll(notes);
		notifyDataSetChanged();
		if (notes.size() == 0) {
			handler.sendEmptyMessage(-3);
		}

	}

	@Override
	public int getCount() {
		return notes.size();
	}

	/**
	 * Returns null for every position, so callers look notes up in the list by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycles rows through a ViewHolder stored as the view's tag. A row can carry state from an
	 * earlier note, so each visibility branch below sets every view it touches.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_self_page_note_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Note note = notes.get(position);
		final Encounter user = note.getUser();

		// The time field must be a numeric string, the timestamp TimeUtil formats. Text that is
		// not a number makes parseLong throw NumberFormatException out of getView.
		Long timesamp = Long.parseLong(note.getTime());
		holder.noteUserTime.setText(TimeUtil.getEncounterTime(timesamp));

		if (!StringUtil.isNull(note.getContent())) {
			spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, note.getContent());
			holder.noteMsgContext.setText(spannableString);
			holder.noteMsgContext.setVisibility(View.VISIBLE);
		} else {
			holder.noteMsgContext.setVisibility(View.GONE);
		}

		if (!StringUtil.isNull(note.getTrans())) {
			spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, note.getTrans());
			holder.noteTransContext.setText(spannableString);
			holder.noteTransContext.setVisibility(View.VISIBLE);
		} else {
			holder.noteTransContext.setVisibility(View.GONE);
		}

		// More than one photo uses the grid, exactly one uses the single image, and none hides
		// both. The branch for each case hides the other view so a recycled row shows only one.
		if (note.getPhotos().size() > 1) {
			// 多张图片
			holder.noteMsgImg.setVisibility(View.GONE);
			holder.notePhtots.setVisibility(View.VISIBLE);
			holder.notePhtots.setAdapter(new NotePhotosAdapter(context, note
					.getPhotos()));
		} else if (note.getPhotos().size() == 1) {
			holder.notePhtots.setVisibility(View.GONE);
			holder.noteMsgImg.setVisibility(View.VISIBLE);
			// The single photo is aligned to the start of the view, with the default drawable
			// shown until it loads.
			Contants.imageLoader.defaultImage(R.drawable.new_default)
					.loadImage(note.getPhotos().get(0), holder.noteMsgImg,
							ScaleType.FIT_START, ScaleType.FIT_START);
		} else {
			holder.noteMsgImg.setVisibility(View.GONE);
			holder.notePhtots.setVisibility(View.GONE);
		}

		// Type "1" and "2" select their labels; any other value, null included, gets the photo
		// label.
		if ("1".equals(note.getType())) {
			holder.noteMsgType.setText(R.string.newsfeed_say);
		} else if ("2".equals(note.getType())) {
			holder.noteMsgType.setText(R.string.newsfeed_icon);
		} else {
			holder.noteMsgType.setText(R.string.newsfeed_photo);
		}

		// Final copy of the holder so the anonymous listeners below can reach the same row's
		// views.
		final ViewHolder holder2 = holder;
		// The more button opens a popup menu. Chat, share, report and delete are wired in it each
		// time it opens, from the note bound when getView ran.
		holder.noteJuBao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用于PopupWindow的View
				View contentView = LayoutInflater.from(context).inflate(
						R.layout.note_jubao_pop, null);
				// 创建PopupWindow对象，其中：
				// 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
				// 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
				final PopupWindow pw = new PopupWindow(contentView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// 设置PopupWindow的背景
				pw.setBackgroundDrawable(new ColorDrawable(0));
				// 设置PopupWindow是否能响应外部点击事件
				pw.setOutsideTouchable(false);

				pw.setAnimationStyle(R.style.PopupAnimation);

				WindowManager manager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				int width = manager.getDefaultDisplay().getWidth();
				int xPos = width / 2 - holder2.noteJuBao.getWidth() / 2;

				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				Rect vRect = new Rect(location[0], location[1], location[0]
						+ v.getWidth(), location[1] + v.getHeight());

				int vHeight = v.getMeasuredHeight();// 获取view的高度
				int screenHeight = dm.heightPixels;// 屏幕的高度

				// When less than four view heights remain between the button's top and the bottom
				// of the screen, the menu opens above the button with the down-pointing
				// background. Otherwise it drops down below. For example, with the button 50 px
				// high and its top 150 px from the bottom edge, 150 < 200, so the menu opens
				// above.
				if (screenHeight - location[1] < vHeight * 4) {
					contentView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.jubao_bg_down));// 样式颜色

					// The upward shift is a quarter of the button's right screen edge. A button
					// spanning x 900 to 960 gives a shift of 240 px.
					pw.showAtLocation(v, Gravity.NO_GRAVITY,
							location[0],
							location[1] - vRect.right / 4);
				} else {
					contentView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.jubao_bg));// 样式颜色
					pw.showAsDropDown(v);
				}

				final LinearLayout note_chat = (LinearLayout) contentView
						.findViewById(R.id.tv_note_chat);
				// Chat and report are hidden on the user's own notes, and delete is shown only on
				// them. Each item dismisses the popup after acting; chat does nothing while the
				// user is silenced.
				if (note.getUser().getID().equals(Contants.userID)) {
					note_chat.setVisibility(View.GONE);
				} else {
					note_chat.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Contants.userRole != Contants.SILENT) {// 判断是否禁言
								Intent intent = new Intent(context,
										ChatActivity.class);
								// The chat partner is passed through the static Contants fields,
								// not intent extras, so these must be set before the activity
								// starts.
								Contants.friendName = user.getName();
								Contants.friendId = user.getID() + "";
								Contants.friendIcon = user.getIconUrl();
								context.startActivity(intent);
								pw.dismiss();
							}
						}
					});
				}

				final LinearLayout note_share = (LinearLayout) contentView
						.findViewById(R.id.tv_note_share);
				note_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty note is shared with the default message text. Only the first
						// photo is shared.
						if (!StringUtil.isNull(note.getContent())) {
							Sharecontext = note.getContent();
						} else {
							Sharecontext = context.getResources().getString(
									R.string.share_message);
						}
						// Cleared first so a photo from a note shared earlier is not reused for a
						// note without photos.
						ShareImageUrl = "";
						if (note.getPhotos().size() >= 1) {
							ShareImageUrl = note.getPhotos().get(0);
						}
						addSsoShouquan();
						pw.dismiss();
					}

				});

				final LinearLayout note_jubao = (LinearLayout) contentView
						.findViewById(R.id.tv_note_jubao);
				if (note.getUser().getID().equals(Contants.userID)) {
					note_jubao.setVisibility(View.GONE);
				} else {
					note_jubao.setVisibility(View.VISIBLE);
					note_jubao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									JuBaoActivity.class);
							intent.putExtra("id", user.getID());
							context.startActivity(intent);
							pw.dismiss();
						}
					});
				}

				final LinearLayout note_delete = (LinearLayout) contentView
						.findViewById(R.id.tv_note_delete);
				if (note.getUser().getID().equals(Contants.userID)) {
					note_delete.setVisibility(View.VISIBLE);
					note_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting goes through a confirmation dialog; the request is sent
							// only from its positive button.
							deleteNoteDialog(note.getId());
							pw.dismiss();
						}
					});
				} else {
					note_delete.setVisibility(View.GONE);
				}
			}
		});

		holder.notePraise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the note's praise list is empty at click time. The button is
				// disabled and switched to the praised drawable before the server replies, and the
				// praise list is filled later by queryPraiseUser.
				if (note.getPraises().size() <= 0) {// 如果没有点过赞
					addPraise(note, note.getUser().getID(), note.getId());
					holder2.notePraise.setClickable(false);
					holder2.notePraise.setBackgroundResource(R.drawable.note_praiselater);

					// 给点赞按钮添加动画效果
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.dianzan_anim);
					holder2.notePraise.startAnimation(animation);
				}
			}
		});

		holder.notePraiselater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// INVISIBLE rather than GONE keeps the counter's space in the row when the count is "0".
		if (!note.getTotal().equals("0")) {
			holder.noteCommentTotal.setVisibility(View.VISIBLE);
			holder.noteCommentTotal.setText("" + note.getTotal());
			holder.noteCommentTotal.setTextSize(12);
		} else {
			holder.noteCommentTotal.setVisibility(View.INVISIBLE);
		}

		// When the total is "0" or empty, the counter is hidden. Otherwise a loaded praise list
		// decides: its size is shown with the praised icon. With no praisers loaded, the server
		// total is shown with the plain icon; a total of "5" and an empty list shows "5".
		if (note.getPraisetotal().equals("0")
				|| note.getPraisetotal().equals("")) {
			holder.notePraise.setBackgroundResource(R.drawable.note_praise);
			holder.notePraiseTotal.setVisibility(View.INVISIBLE);
		} else {
			if (note.getPraises().size() > 0) {
				holder.notePraiseTotal.setVisibility(View.VISIBLE);
				holder.notePraiseTotal.setText("" + note.getPraises().size());
				holder.notePraiseTotal.setTextSize(12);
				holder.notePraise.setBackgroundResource(R.drawable.note_praiselater);
			} else {
				holder.notePraiseTotal.setVisibility(View.VISIBLE);
				holder.notePraiseTotal.setText("" + note.getPraisetotal());
				holder.notePraiseTotal.setTextSize(12);
				holder.notePraise.setBackgroundResource(R.drawable.note_praise);
			}
		}

		holder.noteComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commenting needs a positive level or one of the two listed roles; others get a
				// toast and the upgrade screen. A silenced user gets no response at all.
				if (Contants.userLevel > 0
						|| Contants.userRole == Contants.PROMOTER
						|| Contants.userRole == Contants.FEMALEFREE) {

					if (Contants.userRole != Contants.SILENT) {// 判断是否禁言
						String replyId = note.getUser().getID();
						String dynamicId = note.getId();

						Intent intent = new Intent(context,
								CommentActivity.class);
						// Type "0" marks a comment on the note itself, while the comment text's
						// click sends type "1" for a reply. Position and source travel as strings,
						// and request code 4 matches the "commentFrom" value.
						String type = "0";
						intent.putExtra("type", type);
						intent.putExtra("name", note.getUser().getName());
						intent.putExtra("replyId", replyId);
						intent.putExtra("dynamicId", dynamicId);

						String position1 = "" + position;
						intent.putExtra("position", position1);

						int IsSelfPageNote = 4;
						intent.putExtra("commentFrom", "" + IsSelfPageNote);

						((SelfPageActivity) context).startActivityForResult(
								intent, IsSelfPageNote);

						// When the note has no comments loaded yet, they are fetched in parallel
						// with opening the comment screen.
						if (note.getComments().size() <= 0) {
							requestItemComment(position, note.getId());
						}
					}

				} else {
					// 出现引导
					Toast.makeText(context, R.string.updatemoreerror,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, UpdateVipActivity.class);
					context.startActivity(intent);
				}
			}
		});

		holder.noteTranslation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Translation works on the original content only; a note without content shows a
				// toast instead.
				if (!StringUtil.isNull(note.getContent())) {
					transPopu.initPopuwindow(note.getContent(), note.getId(),
							user.getID());
				} else {
					Toast.makeText(context, R.string.no_trans_context,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The single photo opens the viewer with a one-item list at page 0. It uses request code
		// 101 and the note flag 3, both shared with the grid below.
		holder.noteMsgImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewImageActivity.class);
				List<String> images = new ArrayList<String>();
				images.add(note.getPhotos().get(0));
				intent.putStringArrayListExtra("images", (ArrayList<String>) images);
				intent.putExtra("page", 0);
				intent.putExtra("note", 3);
				((FragmentActivity) context).startActivityForResult(intent, 101);
			}
		});

		// The position parameter here is the tapped photo's index and hides the row position. It
		// becomes the starting page over the full photo list.
		holder.notePhtots.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, ViewImageActivity.class);
						List<String> images = new ArrayList<String>();
						for (String photUrl : note.getPhotos()) {
							images.add(photUrl);
						}
						intent.putStringArrayListExtra("images", (ArrayList<String>) images);
						intent.putExtra("page", position);
						intent.putExtra("note", 3);
						((FragmentActivity) context).startActivityForResult(intent, 101);
					}
				});

		// 展示点赞用户列表
		showPraises(note.getPraises(), holder.notePrasieblueNameLl);

		// Comment lines are rebuilt only when the note has comments; otherwise the container is
		// hidden, so a recycled row shows none.
		if (note.getComments().size() > 0) {
			holder.noteCommentMsg.setVisibility(View.VISIBLE);
			String dynamicId = note.getId();
			showComments(note.getComments(), holder.noteCommentMsg, position,
					dynamicId, note.getUser().getID());
		} else {
			holder.noteCommentMsg.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Posts the note id to the remove endpoint on a new thread. Status 1 sends message 2 with the
	 * id as obj. The adapter's list is not changed here. Other statuses, an unreadable reply and
	 * any exception are ignored without a message.
	 */
	public void deleteNote(final String bindId) {
		final String path = Contants.SERVER + "dynamic/remove?";
		final String requestData = "dynamicId=" + bindId;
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
					}
				} catch (Exception e) {

				}
			}

		}.start();
	}

	// 查询动态下的所有评论
	private void requestItemComment(final int position, final String dynamicId) {
		// Posts device=1 and the note id, then turns each entry of "data" into a CommentBean with
		// an empty translation. Each field is read with getString, so a missing key throws
		// JSONException and ends the loop. Comments already posted stay added.
		final String path = Contants.SERVER + "comment/query?";
		final String requestData = "device=1&" + "dynamicId=" + dynamicId;
		new Thread() {
			public void run() {
				String response = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject commentObject = jsonArray
									.getJSONObject(i);

							String id = commentObject.getString("id");
							String words = commentObject.getString("words");
							String posterId = commentObject
									.getString("posterId");
							String posterSimpleId = commentObject
									.getString("posterSimpleId");
							String posterName = commentObject
									.getString("posterName");
							String posterIcon = commentObject
									.getString("posterIcon");

							String replyId = commentObject
									.getString("replyId");
							String replySimpleId = commentObject
									.getString("replySimpleId");
							String replyName = commentObject
									.getString("replyName");
							String replyIcon = commentObject
									.getString("replyIcon");

							String time = commentObject.getString("time");

							String trans = "";
							final CommentBean comment = new CommentBean(id, words,
									posterId, posterSimpleId, posterName,
									posterIcon, replyId, replySimpleId,
									replyName, replyIcon, time, trans);

							// Each comment is appended, on the main thread, to the note with this
							// id, whatever its position is by then. Message 1 is sent once per
							// comment, not once per batch, and an empty data array sends nothing.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Every note in the list with this id receives the comment;
									// notes are matched by id, not by their row position.
									for (Note note : notes) {
										if (note.getId().equals(dynamicId)) {
											note.getComments().add(comment);
										}
									}
								}
							});
							handler.sendEmptyMessage(1);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	// 点赞
	private void addPraise(final Note note, final String fid, final String did) {
		// fid is the note owner's id and did the note id. On status 1 the praiser list is reloaded
		// from this background thread through queryPraiseUser, which starts another thread.
		// Failures send nothing, so the button stays in its disabled, praised state.
		final String path = Contants.SERVER + "praise/add?";
		final String requestData = "device=1&" + "fid=" + fid + "&did=" + did;
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						queryPraiseUser(note, did);
						break;
					}
				} catch (Exception e) {

				}
			}

		}.start();
	}

	/**
	 * Appends each returned praiser to the note's praise list without clearing it first. The list
	 * was empty when the praise click ran. The total becomes the number returned, so three users
	 * give "3". Message 1 is sent once after the loop. Errors are dropped.
	 */
	private void queryPraiseUser(final Note note, final String did) {
		final String path = Contants.SERVER + "praise/query?";
		final String requestData = "device=1&" + "did=" + did;
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray praiseUserArray = jsonObject
								.getJSONArray("data");
						for (int i = 0; i < praiseUserArray.length(); i++) {
							JSONObject priseUser = praiseUserArray
									.getJSONObject(i);
							String praiseUserName = priseUser
									.getString("alias");
							String praiseUserId = priseUser.getString("id");
							String praiseUerIcon = priseUser.getString("icon");
							PraisesBean prasies = new PraisesBean(
									praiseUserName, praiseUserId, praiseUerIcon);

							note.getPraises().add(prasies);
						}
						note.setPraisetotal(praiseUserArray.length() + "");

						handler.sendEmptyMessage(1);
						break;
					}
				} catch (Exception e) {

				}
			}

		}.start();
	}

	/**
	 * Builds one comment line as poster name, the reply word, the reply target name, " : ", the
	 * words, any translation and a one-character icon, with a span over each part. Each range
	 * start is the sum of the earlier lengths. For example, poster "Ann" (3), " reply " (7), "Bo"
	 * (2) and "hi" (2) with no translation give 0-3, 3-10, 10-12, words at 15-17 after the
	 * 3-character separator, and the icon at 17-18.
	 */
	private SpannableStringBuilder addClickablePart(final CommentBean comment,
			final int position, final String dynamicId, final int i) {
		SpannableString spanStr = new SpannableString("");
		ClickableSpan clickableSpan1;
		ClickableSpan clickableSpan2;
		ClickableSpan clickableSpan3;

		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);

		String poseterName = comment.getPosterName();
		int poseterNameLength = poseterName.length();
		int ReplyNameLength = comment.getReplyName().length();
		int wordsLength = comment.getWords().length();

		ssb.append(poseterName);
		// 添加点击事件
		clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, UserPageActivity.class);
				Contants.friendId = comment.getPosterId();
				Contants.friendName = comment.getPosterName();
				Contants.friendIcon = comment.getPosterIcon();
				intent.putExtra("userId", Contants.friendId);
				((SelfPageActivity) context).startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(
						R.color.note_praiseblue_name));
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		ssb.setSpan(clickableSpan1, 0, poseterNameLength, 0);

		String reply = " " + context.getResources().getString(R.string.reply)
				+ " ";
		ssb.append(reply);
		// 添加点击事件
		clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xFF5E5D5D);
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		ssb.setSpan(clickableSpan2, poseterNameLength, poseterNameLength
				+ reply.length(), 0);

		ssb.append(comment.getReplyName());
		// 添加点击事件
		clickableSpan3 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, UserPageActivity.class);
				Contants.friendId = comment.getReplyId();
				Contants.friendName = comment.getReplyName();
				Contants.friendIcon = comment.getReplyIcon();
				intent.putExtra("userId", Contants.friendId);
				((SelfPageActivity) context).startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(
						R.color.note_praiseblue_name));
				ds.setUnderlineText(false); // 去掉下划线
			}
		};
		ssb.setSpan(clickableSpan3, poseterNameLength + reply.length(),
				poseterNameLength + reply.length() + ReplyNameLength, 0);

		// 表情包数据展示
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, comment.getWords());

		ssb.append(" : ");
		ssb.append(spannableString);

		// The words span is replaced with a new one for the comment text. Tapping it on the user's
		// own comment offers deletion; on someone else's it opens the comment screen as a type "1"
		// reply to the poster.
		clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				if (comment.getPosterId().equals(Contants.userID)) {
					// 弹出删除评论的弹窗
					if (clickOrLongClick != 2) {
						clickOrLongClick = 0;
						ShowPickDialog(comment.getId(), dynamicId, i, position);
					} else {
						clickOrLongClick = 0;
					}
				} else {
					if (clickOrLongClick != 2) {
						clickOrLongClick = 0;
						// 弹出回复评论的弹窗
						String replyId = comment.getPosterId();

						Intent intent = new Intent(context,
								CommentActivity.class);
						String type = "1";
						intent.putExtra("type", type);
						intent.putExtra("name", comment.getPosterName());
						intent.putExtra("replyId", replyId);
						intent.putExtra("dynamicId", dynamicId);

						String position1 = "" + position;
						intent.putExtra("position", position1);

						int IsSelfPageNote = 4;
						intent.putExtra("commentFrom", "" + IsSelfPageNote);

						((SelfPageActivity) context).startActivityForResult(
								intent, IsSelfPageNote);
					} else {
						clickOrLongClick = 0;
					}
				}

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(context.getResources().getColor(R.color.login_regist));
				ds.setUnderlineText(false); // 去掉下划线
			}
		};

		// The words range counts the 3 characters of " : " and the length of the raw words, not
		// the converted expression text.
		ssb.setSpan(clickableSpan1, poseterNameLength + reply.length() + 3
				+ ReplyNameLength, poseterNameLength + reply.length() + 3
				+ ReplyNameLength + wordsLength, 0);

		// A null translation is set to "" here, so the getTrans().length() calls in the offsets
		// below add 0 instead of throwing.
		if (comment.getTrans() == null || comment.getTrans().equals("")) {
			comment.setTrans("");
		} else {
			ssb.append(comment.getTrans());
			// The translation span only colours the appended translation text, and its click does
			// nothing.
			clickableSpan3 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(
							R.color.note_praiseblue_name));
					ds.setUnderlineText(false); // 去掉下划线
				}
			};
			ssb.setSpan(clickableSpan3, poseterNameLength + reply.length() + 3
					+ ReplyNameLength + wordsLength, poseterNameLength
					+ reply.length() + 3 + ReplyNameLength + wordsLength
					+ comment.getTrans().length(), 0);
		}

		// The "p" is a placeholder character that the ImageSpan draws as the translate icon. The
		// click span below covers the same single character.
		ssb.append("p");
		ImageSpan span = new ImageSpan(context, R.drawable.comment_translation);
		ssb.setSpan(span, poseterNameLength + reply.length() + 3
				+ ReplyNameLength + wordsLength + comment.getTrans().length(),
				poseterNameLength + reply.length() + 3 + ReplyNameLength
						+ wordsLength + comment.getTrans().length() + 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// Tapping the icon opens the comment translation popup with the words, note id, current
		// user id and the comment's index. It is skipped once after a long press.
		clickableSpan3 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (clickOrLongClick != 2) {
					clickOrLongClick = 0;
					commentTransPopu.initPopuwindow(comment.getWords(),
							dynamicId, Contants.userID, i);
				} else {
					clickOrLongClick = 0;
				}
			}
		};

		ssb.setSpan(clickableSpan3, poseterNameLength + reply.length() + 3
				+ ReplyNameLength + wordsLength + comment.getTrans().length(),
				poseterNameLength + reply.length() + 3 + ReplyNameLength
						+ wordsLength + comment.getTrans().length() + 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	// 删除note对话框
	private void deleteNoteDialog(final String noteId) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.deletenote);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.imdelete,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteNote(noteId);
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Bottom sheet to confirm deleting a comment. The index and position are only passed on;
	 * deleteComment matches the comment by id.
	 */
	private void ShowPickDialog(final String commentId, final String dynamicId,
			final int i, final int position) {
		BottomDialog.Builder builder = new BottomDialog.Builder(context);

		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.imdelete,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteComment(commentId, dynamicId, i, position);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 删除评论
	 */
	private void deleteComment(final String commentId, final String dynamicId,
			final int i, final int position) {
		final String path = Contants.SERVER + "comment/remove?";
		final String requestData = "device=1&" + "commentId=" + commentId
				+ "&dynamicId=" + dynamicId;
		new Thread() {
			public void run() {
				String responsedata = HttpUtil
						.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(responsedata);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						// The comment is removed by its id on the main thread, since the index i
						// may belong to another comment when the reply arrives.
						handler.post(new Runnable() {
							public void run() {
								for (Note note : notes) {
									for (CommentBean comment : note.getComments()) {
										if (comment.getId().equals(commentId)) {
											note.getComments().remove(comment);
											// The break comes right after remove, so the for-each
											// does not step over the changed list, which would
											// throw ConcurrentModificationException. Other notes
											// are still searched.
											break;
										}
									}
								}
								// Message 1 goes out from the posted runnable, after the removal
								// has run on the main thread.
								handler.sendEmptyMessage(1);
							}
						});
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}.start();

	}

	// 显示点赞信息
	public void showPraises(List<PraisesBean> praises,
			MyLinerlayout layoutPraises) {
		// Hides the strip when nobody has praised. Otherwise its old views are removed first,
		// since the row may be recycled, and one item is added per praiser.
		if (praises.size() <= 0) {
			layoutPraises.setVisibility(View.GONE);
		} else {
			layoutPraises.setVisibility(View.VISIBLE);
			layoutPraises.removeAllViews();

			for (int i = 0; i < praises.size(); i++) {
				System.out.println(praises.get(i).getName());
				final String praiseName = praises.get(i).getName().toString();
				final String praiseId = praises.get(i).getId();
				final String praiseIcon = praises.get(i).getIcon();

				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.note_praises_item, null);
				// Only the first item shows the icon, the last shows the end marker, and every
				// name but the last gets the "、" separator. Three praisers A, B and C read icon A、
				// B、 C then the marker.
				if (i == 0) {
					((ImageView) layout
							.findViewById(R.id.note_praises_item_image))
							.setVisibility(View.VISIBLE);
				} else {
					((ImageView) layout
							.findViewById(R.id.note_praises_item_image))
							.setVisibility(View.GONE);
				}
				TextView tv = (TextView) layout
						.findViewById(R.id.note_praises_item_name);
				if (i >= praises.size() - 1) {
					tv.setText(praiseName);
				} else {
					tv.setText(praiseName + "、");
				}

				// Tapping a name opens that praiser's page, with the Contants friend fields set
				// first.
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								UserPageActivity.class);
						Contants.friendId = praiseId;
						Contants.friendName = praiseName;
						Contants.friendIcon = praiseIcon;
						intent.putExtra("userId", Contants.friendId);
						((SelfPageActivity) context).startActivity(intent);
					}
				});

				if (i == praises.size() - 1) {
					((TextView) layout.findViewById(R.id.note_praises_item_end))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) layout.findViewById(R.id.note_praises_item_end))
							.setVisibility(View.GONE);
				}
				layoutPraises.addView(layout);
			}
		}
	}

	/**
	 * Rebuilds the comment lines for one note. A null container is skipped, and views are removed
	 * first because the row may be recycled.
	 */
	public void showComments(List<CommentBean> comments,
			LinearLayout mLayoutComment, final int position,
			final String dynamicId, final String userID) {

		if (mLayoutComment != null) {
			mLayoutComment.removeAllViews();
			if (comments.size() <= 0) {
				mLayoutComment.setVisibility(View.GONE);
			} else {

				mLayoutComment.setVisibility(View.VISIBLE);
				for (int i = 0; i < comments.size(); i++) {

					final CommentBean comment = comments.get(i);
					final int commentI = i;
					LinearLayout layout = (LinearLayout) LayoutInflater.from(
							context).inflate(R.layout.note_comment_item, null);
					TextView comment_nickname_one = (TextView) layout
							.findViewById(R.id.comment_nicknameOne);
					// LinkMovementMethod is what makes the ClickableSpans inside the text respond
					// to taps.
					comment_nickname_one.setMovementMethod(LinkMovementMethod
							.getInstance());

					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("这里是回复");
						}
					});

					// A long press on the row area lets the note's owner delete any comment.
					// Posters use a click on their own comment's text instead.
					layout.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (Contants.userID.equals(userID)) {
								// 弹出删除评论的弹窗
								ShowPickDialog(comment.getId(), dynamicId,
										commentI, position);
							} else {
								System.out.println("长按了条评论");
							}
							return true;
						}
					});

					comment_nickname_one
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// The flag is set to 2 before the dialog opens, so the span
									// click that follows this long press is ignored once.
									if (Contants.userID.equals(userID)) {
										if (clickOrLongClick != 1) {
											clickOrLongClick = 2;
											// 弹出删除评论的弹窗
											ShowPickDialog(comment.getId(),
													dynamicId, commentI,
													position);
										}
									} else {
										System.out.println("长按了条评论");
									}
									return true;
								}
							});

					// Each line's spans come from addClickablePart, with the loop index passed as
					// the comment's index.
					comment_nickname_one.setText(
							addClickablePart(comment, position, dynamicId, i),
							BufferType.SPANNABLE);
					mLayoutComment.addView(layout);
				}
			}

		}

	}

	/**
	 * 处理分享
	 */
	private void addSsoShouquan() {
		// 定义分享的类型
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.QZONE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.FACEBOOK };
		// The note's first photo is used when one was set, otherwise the app logo drawable.
		UMImage umImage;
		if (!StringUtil.isNull(ShareImageUrl)) {
			umImage = new UMImage(((SelfPageActivity) context), ShareImageUrl);
		} else {
			umImage = new UMImage(((SelfPageActivity) context),
					R.drawable.about_logo);
		}

		// Opens the share panel with four share targets, the saved text, a fixed title and a
		// target URL carrying the user's simple id. The result, error and cancel callbacks do
		// nothing.
		new ShareAction(((SelfPageActivity) context))
				.setDisplayList(displaylist)
				.withText(Sharecontext)
				.withTitle(
						context.getResources().getString(R.string.share_title))
				.withTargetUrl(
						"http://www.sharelink.example/?sid="
								+ Contants.userSimpleId).withMedia(umImage)
				.setListenerList(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SHARE_MEDIA platform, Throwable t) {
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				}).open();
	}

	/**
	 * Holds one row's views so each lookup runs once per inflated row.
	 */
	public class ViewHolder {
		public TextView noteUserAddress;
		public EditText noteMsgInput;
		public ImageView noteUserHead;
		public TextView noteUserName;
		public ImageView noteUserIsOnline;
		public ImageView noteUserIsUnOnline;
		public TextView noteUserTime;
		public ImageView noteMsgImg;
		public ImageView noteJuBao;
		public TextView noteMsgContext;
		public TextView noteTransContext;
		public TextView noteMsgType;
		public ImageView notePraise;
		public ImageView notePraiselater;
		public TextView notePraiseTotal;
		public ImageView noteComment;
		public TextView noteCommentTotal;
		public ImageView noteTranslation;
		public LinearLayout noteChat;
		public LinearLayout noteTranslate;
		public LinearLayout noteShare;
		public MyGridView notePhtots;

		public TextView notePraisebule;
		public LinearLayout noteCommentMsg;
		public MyLinerlayout notePrasieblueNameLl;

		/**
		 * Looks up each view the adapter uses once, by its id in the row layout. getView reads
		 * them back through the view's tag.
		 */
		public ViewHolder(View v) {
			noteMsgImg = (ImageView) v.findViewById(R.id.note_msg_img);
			noteJuBao = (ImageView) v.findViewById(R.id.note_jubao);
			noteUserTime = (TextView) v.findViewById(R.id.note_user_time);
			noteMsgContext = (TextView) v.findViewById(R.id.note_msg_context);
			noteTransContext = (TextView) v
					.findViewById(R.id.note_trans_context);
			noteMsgType = (TextView) v.findViewById(R.id.note_msg_type);
			notePraise = (ImageView) v.findViewById(R.id.note_praise);
			notePraiselater = (ImageView) v.findViewById(R.id.note_praiselater);
			notePraiseTotal = (TextView) v.findViewById(R.id.note_praise_total);
			noteComment = (ImageView) v.findViewById(R.id.note_comment);
			noteCommentTotal = (TextView) v
					.findViewById(R.id.note_comment_total);
			noteTranslation = (ImageView) v.findViewById(R.id.note_translation);
			notePraisebule = (TextView) v
					.findViewById(R.id.note_praiseblue_name);
			notePrasieblueNameLl = (MyLinerlayout) v
					.findViewById(R.id.note_prasieblue_name_ll);
			noteCommentMsg = (LinearLayout) v.findViewById(R.id.note_comment_msg);
			noteChat = (LinearLayout) v.findViewById(R.id.note_chat);
			noteTranslate = (LinearLayout) v.findViewById(R.id.note_translate);
			noteShare = (LinearLayout) v.findViewById(R.id.note_share);
			notePhtots = (MyGridView) v.findViewById(R.id.note_msg_imgs);
		}
	}

}
