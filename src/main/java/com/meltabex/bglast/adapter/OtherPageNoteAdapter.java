/*
 * Renders another user's posts (Note objects) for a profile screen and wires each row's actions: a
 * popup menu for chat, sharing, reporting and deleting, plus liking, commenting, translating and
 * opening photos. getView binds one Note to a recycled row through ViewHolder, but the row header
 * (avatar, country, online marker) comes from the shared Contants friend fields, not from the
 * note. Network calls run on plain Threads through HttpUtil.visitHttpByPost, and results reach the
 * UI through the Handler passed to the constructor: message 1 after comments or likes change, and
 * message 2 carrying the post id after a post is removed. The hosting Context is cast to
 * OtherPageActivity for comment results, praiser clicks and sharing.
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
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.activity.CommentActivity;
import com.meltabex.bglast.activity.JuBaoActivity;
import com.meltabex.bglast.activity.OtherPageActivity;
import com.meltabex.bglast.activity.UpdateVipActivity;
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

/**
 * Keeps its own copy of the notes; getView's position indexes that copy, and because getItem
 * returns null, rows are reached only through getView.
 */
public class OtherPageNoteAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Owned by the adapter: filled by the constructor and updateData, changed in place by the
	 * comment and like callbacks, and searched by post id inside those callbacks.
	 */
	private List<Note> notes;
	/**
	 * Comes from the hosting screen. It receives message 1 to refresh the list and message 2 (obj
	 * = removed post id) after a post removal, and it runs the Runnables that edit comment lists.
	 */
	private Handler handler;
	private TransPopu transPopu;
	/**
	 * Created once in the constructor with the same handler as transPopu, so results from both
	 * translation popups arrive on one message queue.
	 */
	private CommentTransPopu commentTransPopu;
	private Dialog dialog;
	public PopupWindow popupWindow; 

	/**
	 * Sharecontext and ShareImageUrl are written by the share menu item just before addSsoShouquan
	 * reads them, so they only ever hold the most recently shared post.
	 */
	private String Sharecontext = "";//分享内容
	private String ShareImageUrl = "";//分享图片URL
		
    /**
     * Scratch value reused for each converted text in getView; nothing here is kept per row.
     */
    private SpannableString  spannableString; 
	public OtherPageNoteAdapter(Context context, List<Note> notes , Handler handler) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Copies into a new list, so later changes to the caller's list don't reach the adapter
		// until updateData is called.
		this.notes = new ArrayList<Note>();
		this.notes.addAll(notes);
		this.handler = handler;
		//加载表情列表图片
	  	FaceConversionUtil.getInstace().getFileText(context,1);
	  	
	  	// Both translation popups need the context and handler, so they are built here once rather
	  	// than per row.
	  	transPopu = new TransPopu(context,handler);
		commentTransPopu = new CommentTransPopu(context,handler);
	}
	
	/**
	 * 更新数据
	 * @param notes
	 */
	public void updateData(List<Note>  notes){
		// Clears and refills the same list instance rather than replacing it, so background
		// Runnables that loop over notes see the new contents.
		this.notes.clear();
		this.notes.addAll(notes);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id changes whenever posts before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag. Most view state below is set in both
		// branches of each condition because a reused row still shows the last post bound to it.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_note_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Note note = notes.get(position);
		final Encounter user = note.getUser();
		/*判断用户性别，进而匹配图像*/
		if("1".equals(Contants.friendGender)){
			// The avatar, country and online markers read the shared Contants friend fields, so
			// every row shows the same profile owner. A null or blank friendIcon falls back to the
			// gender's default image URI; gender "1" picks the pageman images, any other value the
			// pagewomen ones.
			Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(Contants.friendIcon != null && !Contants.friendIcon.trim().equals("") ? Contants.friendIcon :Contants.pagemanUri, holder.noteUserHead,ScaleType.FIT_XY ,ScaleType.FIT_XY);
		}else{
			Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(Contants.friendIcon != null && !Contants.friendIcon.trim().equals("") ? Contants.friendIcon :Contants.pagewomenUri, holder.noteUserHead,ScaleType.FIT_XY ,ScaleType.FIT_XY);
		}
		//获取时间戳 
		Long timesamp = Long.parseLong(note.getTime());
		holder.noteUserTime.setText(TimeUtil.getEncounterTime(timesamp));
		holder.noteUserAddress.setText(Contants.friendCountry);
		//文本
		if(!StringUtil.isNull(note.getContent())){
		  // FaceConversionUtil turns expression codes in the text into image spans; empty content
		  // hides the view instead of showing a blank line.
		  spannableString = FaceConversionUtil.getInstace().
		                    getExpressionString(context, note.getContent()); 
		  
		  holder.noteMsgContext.setText(spannableString);
		  holder.noteMsgContext.setVisibility(View.VISIBLE);
		}else{
		  holder.noteMsgContext.setVisibility(View.GONE);
		} 
			
		//翻译文本
		if(!StringUtil.isNull(note.getTrans())){
		  spannableString = FaceConversionUtil.getInstace().
		       getExpressionString(context, note.getTrans()); 
		   // The translation line follows the same rule as the content: shown with expression
		   // images when present, otherwise GONE.
		   holder.noteTransContext.setText(spannableString);
		   holder.noteTransContext.setVisibility(View.VISIBLE);
		}else{
		  holder.noteTransContext.setVisibility(View.GONE);
		} 		
		
		//添加九宫格照片	
		if(note.getPhotos().size() > 1){
			//设置九宫格照片可见
			holder.noteMsgImg.setVisibility(View.GONE);
			// More than one photo uses the grid with a fresh NotePhotosAdapter, exactly one uses
			// the single image view, and none hides both. For example, 3 photos show the grid and
			// 1 photo shows the single image.
			holder.notePhtots.setVisibility(View.VISIBLE);
			//添加九宫格内容
			holder.notePhtots.setAdapter(new NotePhotosAdapter(context, note.getPhotos()));
		}else if(note.getPhotos().size() == 1){
			//设置单张照片可见
			holder.notePhtots.setVisibility(View.GONE);
			holder.noteMsgImg.setVisibility(View.VISIBLE);
			//加载网络图片
			Contants.imageLoader.defaultImage(R.drawable.new_default).loadImage(
							note.getPhotos().get(0), holder.noteMsgImg,ScaleType.FIT_START,ScaleType.FIT_START);
		}else{
			holder.noteMsgImg.setVisibility(View.GONE);
			holder.notePhtots.setVisibility(View.GONE);
		}
		
		/*设置动态类型*/
		//判断是否为普通文本
		if ("1".equals(note.getType())) {
			// Type "1" hides the label, "2" shows the newsfeed_icon text and any other value shows
			// newsfeed_photo. In all three branches the name gets ",age" appended when the age is
			// not empty, so a name with age 25 becomes "name,25".
			holder.noteMsgType.setVisibility(View.GONE);
			//若用户年龄为空不显示年龄	
			if (!"".equals(user.getAge()) && user.getAge() != "" ) {
				holder.noteUserName.setText(user.getName() + "," + user.getAge());
			}else {
				holder.noteUserName.setText(user.getName());
			}
		}
		//判断是否为礼物
		else if ("2".equals(note.getType())) {
			holder.noteMsgType.setVisibility(View.VISIBLE);
			holder.noteMsgType.setText(R.string.newsfeed_icon);
			//若用户年龄为空不显示年龄	
			if (!"".equals(user.getAge()) && user.getAge() != "" ) {
				holder.noteUserName.setText(user.getName() + "," + user.getAge());
			}else {
				holder.noteUserName.setText(user.getName());
			}
		}else {
			holder.noteMsgType.setVisibility(View.VISIBLE);
			holder.noteMsgType.setText(R.string.newsfeed_photo);
			//若用户年龄为空不显示年龄	
			if (!"".equals(user.getAge()) && user.getAge() != "" ) {
				holder.noteUserName.setText(user.getName() + "," + user.getAge());
			}else {
				holder.noteUserName.setText(user.getName());
			}
		}
		
		//设置在线状态
		if(Contants.friendOnline){
			//在线
			holder.noteUserIsOnline.setVisibility(View.VISIBLE);
			// Exactly one of the two markers is visible; INVISIBLE rather than GONE keeps the
			// space, so the header layout doesn't shift between states.
			holder.noteUserIsUnOnline.setVisibility(View.INVISIBLE);
		}else {
			//离线
			holder.noteUserIsOnline.setVisibility(View.INVISIBLE);
			holder.noteUserIsUnOnline.setVisibility(View.VISIBLE);
		}
		
		//举报
		holder.noteJuBao.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				View menuView = LayoutInflater.from(context).inflate(R.layout.note_jubao_pop, null); // 加载菜单View
				// Built fresh on each tap with focusable set to true, so the popup takes input
				// while shown; its menu items are wired below, after it is placed.
				final PopupWindow pw = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
						true); // 创建PopupWindow实例
						pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						pw.setOutsideTouchable(false);
						pw.setAnimationStyle(R.style.PopupAnimation);
						
						//获取屏幕宽度
						WindowManager manager = (WindowManager) context
							      .getSystemService(Context.WINDOW_SERVICE);
						int i = manager.getDefaultDisplay().getWidth()/2-holder.noteJuBao.getWidth()/2;
						
						//实例化一个DisplayMetics对象，用于获取窗口属性    
						DisplayMetrics dm = new DisplayMetrics();  
						//取得窗口属性  
						((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
						int[] location = new int[2];
						// The tapped view's screen position decides whether the menu opens below
						// it or above it.
						v.getLocationOnScreen(location);
						
						Rect vRect = new Rect(
								location[0],
								location[1],
								location[0] + v.getWidth(),
								location[1] + v.getHeight());	
					
						//判断布局高度与屏幕高度的相对距离
						int vHeight = v.getMeasuredHeight();
						int screenHeight = dm.heightPixels;
						
						// When the space below the view is less than four view heights, the popup
						// opens above it at x = left edge and y = top - right/4. For example, with
						// the view at (600, 1800), size 48x48 and a 1920 px screen, 120 < 192, so
						// y = 1800 - 648/4 = 1638. Otherwise the popup drops down under the view.
						if(screenHeight - location[1] < vHeight*4){
							pw.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.jubao_bg_down));
							pw.showAtLocation(v,Gravity.NO_GRAVITY , location[0] , location[1]-vRect.right/4);//设置层叠
						}else{
							pw.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.jubao_bg));
							pw.showAsDropDown(v);
						}	
						
						//聊天
						LinearLayout note_chat = (LinearLayout) menuView.findViewById(R.id.tv_note_chat);
						note_chat.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//判断是否允许随便带新手
								if (Contants.userRole != Contants.SILENT) {
									Intent intent = new Intent(context,ChatActivity.class);
									context.startActivity(intent);
									pw.dismiss();
								}
							}
						});
				
						//分享
						LinearLayout note_share = (LinearLayout) menuView.findViewById(R.id.tv_note_share);
						note_share.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Shares the post text, or the share_message resource when the
								// post has no text.
								if (!StringUtil.isNull(note.getContent())) {
									Sharecontext = note.getContent();								
								} else {
									Sharecontext = context.getResources().getString(R.string.share_message);
								}
								
								// ShareImageUrl is emptied, then set when the note has a photo;
								// a note without one shares the logo.
								ShareImageUrl = "";
								// Only the first photo is shared; a post without photos leaves
								// ShareImageUrl empty so the logo is used.
								if(note.getPhotos().size() >= 1 ){
									ShareImageUrl = note.getPhotos().get(0);
								}
								// Sharecontext and ShareImageUrl must be set before this call,
								// because addSsoShouquan reads these fields rather than taking
								// parameters.
								addSsoShouquan();
								pw.dismiss();
							}
						});
				
						//举报
						LinearLayout note_jubao = (LinearLayout) menuView.findViewById(R.id.tv_note_jubao);
						//判断是不是自己的
						if (!note.getUser().getID().equals(Contants.userID)) {
							// Report is offered only for another user's post and delete only for
							// the current user's own post, so exactly one of the two items shows.
							note_jubao.setVisibility(View.VISIBLE);
							note_jubao.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,JuBaoActivity.class);
									// The report screen receives the post author's user id, not
									// the post id.
									intent.putExtra("id", note.getUser().getID());
									context.startActivity(intent);
									pw.dismiss();
								}
							});
						} else {
							note_jubao.setVisibility(View.GONE);
						}
				
						//删除
						LinearLayout note_delete = (LinearLayout) menuView.findViewById(R.id.tv_note_delete);
						//判断是不是自己的
						if (note.getUser().getID().equals(Contants.userID)) {
							note_delete.setVisibility(View.VISIBLE);
							note_delete.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									//请求网络删除该条记录
									deleteNote(note.getId());
									// deleteNote returns at once; the popup closes now, and the
									// list changes only when message 2 reaches the handler.
									pw.dismiss();
								}
							});
						} else {
							note_delete.setVisibility(View.GONE);
						}
			}
		});
		
		//赞
		holder.notePraise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否已经赞过
				if(note.getPraises().size()  <= 0){
					//请求网络点赞	
					addPraise(note,note.getUser().getID(),note.getId());
					//设置不可点击
					holder.notePraise.setClickable(false);
					// A like is sent only while the post's praise list is empty. The button is
					// disabled and switched to the liked image at once, before the server answers,
					// and stays disabled until the row is bound again, because setOnClickListener
					// makes the view clickable once more.
					holder.notePraise.setBackgroundResource(R.drawable.note_praiselater);
					Animation animation = AnimationUtils.loadAnimation(context, 
							R.anim.dianzan_anim);
					holder.notePraise.startAnimation(animation);
				}
			}
		});
		
		//已赞
		holder.notePraiselater.setOnClickListener(new OnClickListener() {
			
			// Taps on the liked marker are consumed and ignored.
			@Override
			public void onClick(View v) {
			}
		});
		 
		//评论总数
		if(!note.getTotal().equals("0")){
			// getTotal must not be null; "0" hides the count with INVISIBLE so the icons keep
			// their places.
			holder.noteCommentTotal.setVisibility(View.VISIBLE);
			holder.noteCommentTotal.setText(""+note.getTotal());
			holder.noteCommentTotal.setTextSize(12);
		}else{
			holder.noteCommentTotal.setVisibility(View.INVISIBLE);
		}
		//赞总数
		if(!note.getPraisetotal().equals("0")&&!note.getPraisetotal().equals("")){
			// When praisers are loaded, their count is shown instead of the server total. For
			// example, total "7" with 2 loaded praisers shows 2 and the liked icon, while total
			// "7" with none loaded shows 7 and the plain icon.
			if(note.getPraises().size() >  0){
				holder.notePraiseTotal.setVisibility(View.VISIBLE);
				holder.notePraiseTotal.setText(""+note.getPraises().size());
				holder.notePraiseTotal.setTextSize(12);
				holder.notePraise.setBackgroundResource(R.drawable.note_praiselater);
			}else{
				holder.notePraiseTotal.setVisibility(View.VISIBLE);
				holder.notePraiseTotal.setText(""+note.getPraisetotal());
				holder.notePraiseTotal.setTextSize(12);
				holder.notePraise.setBackgroundResource(R.drawable.note_praise);
			}
		}else{
			// A total of "0" or empty hides the count and resets the icon, which matters on
			// recycled rows.
			holder.notePraise.setBackgroundResource(R.drawable.note_praise);
			holder.notePraiseTotal.setVisibility(View.INVISIBLE);
		}
		
		//评论
		holder.noteComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
		    	//判断是否允许评论或者回复
				if (Contants.userLevel <= 0 && Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) {
					Toast.makeText(context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context ,UpdateVipActivity.class);
					context.startActivity(intent);
				}else {
					//判断是否允许随便带新手
					if (Contants.userRole != Contants.SILENT) {
						String replyId;	
						String dynamicId;
				    	// The comment screen opens only when the post author's gender text differs
				    	// from the current user's gender turned into a string. Type "0" marks a
				    	// new comment, position is sent as text, and the result comes back to
				    	// OtherPageActivity with request code 1, so the adapter must be hosted by
				    	// that activity.
				    	if (!note.getUser().getGender().equals("" + Contants.userGender)) {					    		
					        //获取朋友id
					    	replyId = note.getUser().getID();
						    //获取动态id
					    	dynamicId = note.getId();
							Intent intent = new Intent(context,CommentActivity.class);
							//为0时是评论，为1时是回复
							intent.putExtra("type", "0");
							//获取user的名字
							intent.putExtra("name", note.getUser().getName());
							intent.putExtra("replyId",replyId);		
							intent.putExtra("dynamicId",dynamicId);
							intent.putExtra("position", ""+position);//获取点击上次刷新的位置
							intent.putExtra("commentFrom", ""+1);	
						    ((OtherPageActivity) context).startActivityForResult(intent, 1);
				    	}
		    		
				    	// Comments are fetched whenever none are loaded, whether or not the
				    	// comment screen was opened.
				    	if (note.getComments().size() <= 0) {
							requestItemComment(position , note.getId());
				    	}
					}
				}
			}
		});
		
		//动态翻译
		holder.noteTranslation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Translation works on the post's original content; a post without text only shows
				// a toast.
				if (!StringUtil.isNull(note.getContent())) {
					transPopu.initPopuwindow(note.getContent(),note.getId(),note.getUser().getID());
				}else {
					Toast.makeText(context, R.string.no_trans_context, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		//单张图片事件监听
		holder.noteMsgImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the viewer on a one-item list starting at page 0.
				Intent intent = new Intent(context,ViewImageActivity.class);
				List<String> images = new ArrayList<String>();
				images.add(note.getPhotos().get(0));
				intent.putStringArrayListExtra("images", (ArrayList<String>) images);
				intent.putExtra("page", 0);
				intent.putExtra("note", 3);
				context.startActivity(intent);
			}
		});
		//九宫格事件监听
		holder.notePhtots.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// The grid's own position shadows getView's and selects the starting page over the
				// full photo list; for example, tapping the third cell opens page 2.
				Intent intent = new Intent(context,ViewImageActivity.class);
				List<String> images = new ArrayList<String>();
				for(String photUrl : note.getPhotos()){
					images.add(photUrl);
				}
				intent.putStringArrayListExtra("images", (ArrayList<String>) images);
				intent.putExtra("page", position);
				intent.putExtra("note", 3);
				context.startActivity(intent);
			}
		});
		
		//显示赞人员
	    showPraises(note.getPraises(),holder.notePrasieblueNameLl);
	    	
	    //添加历史评论
	    if (note.getComments().size() > 0) {
	    	// Comment views are rebuilt on every bind, so the list always matches
	    	// note.getComments().
	    	holder.noteCommentMsg.setVisibility(View.VISIBLE);
	    	final String dynamicId = note.getId();
	    	// The post author's id is passed so showComments can offer deletion only when the
	    	// current user owns the post.
	    	showComments(note.getComments(),holder.noteCommentMsg, position,dynamicId,note.getUser().getID());
	    }else {
			holder.noteCommentMsg.setVisibility(View.GONE);
	    }
	    
		return convertView;
	}
	
	/**
	 * 删除动态
	 * @param bindId
	 */
	public void deleteNote(final String bindId) {
		
		// Posts dynamicId to dynamic/remove on a new thread. Status 1 sends message 2 with the id
		// so the handler can drop the post; status 0, other statuses and any network or JSON
		// exception leave everything unchanged.
		final String path = Contants.SERVER + "dynamic/remove?";
		String requestData = "dynamicId=" + bindId;
		final String data = requestData;
		new  Thread(){
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, data);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");											
					switch (status) {
					case 0:
						break;
					case 1:
						//删除成功							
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
	
	/**
	 * 请求哪条动态的评论
	 * @param position
	 * @param dynamicId
	 */
	private void requestItemComment(final int position,final String dynamicId) {
		// Fetches all comments of one post. Each parsed comment is appended, by a Runnable posted
		// to the handler, to every note with that id, followed by message 1. Because the Runnable
		// is queued before the message, the list already holds the comment when message 1 is
		// handled, and 5 comments produce 5 refresh messages.
		final String path=Contants.SERVER+"comment/query?";
		final String requestData = "device=1"+
				"&dynamicId="+dynamicId;
		
		final String data = requestData;
		
		new Thread(){
			public void run() {

				String response = HttpUtil.visitHttpByPost(path, data);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						
						break;
					case 1:
						//成功获得评论
						JSONArray commentsArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < commentsArray.length(); i++) {
							JSONObject comment = commentsArray.getJSONObject(i);
							String id = comment.getString("id");
							String words = comment.getString("words");
							String posterId = comment.getString("posterId");
							String posterSimpleId = comment.getString("posterSimpleId");
							String posterName = comment.getString("posterName");
							String posterIcon = comment.getString("posterIcon");
							String replyId = comment.getString("replyId");
							String replySimpleId = comment.getString("replySimpleId");
							String replyName = comment.getString("replyName");
							String replyIcon = comment.getString("replyIcon");
							String time = comment.getString("time");
							// Fetched comments start without a translation; addClickablePart
							// treats "" as no translation.
							String trans = "";
							final CommentBean commentBean = new CommentBean(id, words,posterId,posterSimpleId, posterName, posterIcon, replyId, replySimpleId, replyName, replyIcon, time,trans);
							//在动态列表把评论内容更新
							handler.post(new Runnable() {
								@Override
								public void run() {
									for (Note note : notes) {
										if (note.getId().equals(dynamicId)) {
											note.getComments().add(commentBean);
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

			};
		}.start();
	}
	
	/**
	 * 添加赞
	 * @param note
	 * @param fid
	 * @param did
	 */
	private void addPraise(final Note note,final String fid,final String did){
		// fid is the post author's id and did the post id. Status 1 chains to queryPraiseUser on
		// the same worker thread; every failure ends silently.
		final String path = Contants.SERVER + "praise/add?";
		String requestData = "device=1" + "&fid=" + fid + "&did=" + did;
		final String data = requestData;	
		
		new Thread() {
			@Override
			public void run() {
				 String jsonData = HttpUtil.visitHttpByPost(path, data);
				 try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status  = jsonObject.getInt("status");
					switch (status) {
					case 0:
						break;
					case 1:
						//点赞成功							
						queryPraiseUser(note,did);
						break;
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}
	
	/**
	 * 查询点赞人
	 * @param note
	 * @param did
	 */
	private void queryPraiseUser(final Note note,final String did){
		// Appends every returned praiser to the note's existing praise list and sets the total to
		// the number returned, so 3 entries give "3". The list is changed on this worker thread
		// before message 1 is sent.
		final String path = Contants.SERVER + "praise/query?";
		String requestData = "device=1" + "&did=" + did;
		final String data = requestData;	
		
		new Thread() {
			@Override
			public void run() {
				 String jsonData = HttpUtil.visitHttpByPost(path,data);
				 try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status  = jsonObject.getInt("status");
					switch (status) {
					case 0:
						break;
					case 1:
						JSONArray praiseUserArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < praiseUserArray.length(); i++) {
							JSONObject priseUser = praiseUserArray.getJSONObject(i);
							String praiseUserName = priseUser.getString("alias");
							String praiseUserId = priseUser.getString("id");
							String praiseUerIcon = priseUser.getString("icon");
							PraisesBean prasies = new PraisesBean(praiseUserName,praiseUserId,praiseUerIcon);
							note.getPraises().add(prasies);
						}
					
						note.setPraisetotal(praiseUserArray.length()+"");
						//更新数据显示
				        handler.sendEmptyMessage(1);
						break;
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}
	
	/**
	 * 文本添加clickspan事件	
	 */
	private SpannableStringBuilder addClickablePart(final CommentBean comment, final int position, final String dynamicId, final int i) {  
    	// Builds "poster reply replyName : words[trans]" plus one icon character, and places each
    	// span by summed lengths. With a 3-character poster, a 4-character spaced reply word, a
    	// 5-character reply name and 10-character words, the spans are 0-3, 3-7 and 7-12, " : " is
    	// 12-15, the words are 15-25, and with no translation the icon sits at 25-26.
    	SpannableString spanStr = new SpannableString("");
    	SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
    	String poseterName = comment.getPosterName();
      	int poseterNameLength = poseterName.length();
      	int ReplyNameLength = comment.getReplyName().length();
      	int wordsLength = comment.getWords().length();
      	
  		/*评论用户名上色*/
    	ssb.append(poseterName);
    	// The name span only colors the text; its click does nothing.
    	ssb.setSpan(new ClickableSpan() { 
			@Override
			public void onClick(View widget) {
		
			}
		      
		      @Override  
		      public void updateDrawState(TextPaint ds) {  
		        super.updateDrawState(ds);  
		        ds.setColor(context.getResources().getColor(R.color.note_praiseblue_name));  
		        ds.setUnderlineText(false);  
		      }  
		    }, 0, poseterNameLength, 0);
    	
		/*回字上色*/
    	String reply = " "+context.getResources().getString(R.string.reply)+" ";
    	ssb.append(reply);
    	ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				
			}
    		    	
			@Override  
	    	public void updateDrawState(TextPaint ds) {  
			  super.updateDrawState(ds);  
			  // A fixed opaque grey for the reply word, rather than a color resource.
			  ds.setColor(0xFF5E5D5D);  
			  ds.setUnderlineText(false);  
	    	}
    	}, poseterNameLength, poseterNameLength+reply.length(), 0);
    	
    	/*回复者用户名上色*/
    	ssb.append(comment.getReplyName());
    	ssb.setSpan(new ClickableSpan() {
      			
					@Override
					public void onClick(View widget) {
							
					}

					@Override  
					public void updateDrawState(TextPaint ds) {  
					super.updateDrawState(ds);  
					ds.setColor(context.getResources().getColor(R.color.note_praiseblue_name));  
					ds.setUnderlineText(false);  
					}  
			   }, poseterNameLength+reply.length(),poseterNameLength+ReplyNameLength+reply.length(), 0);
   	
    	/*评论文本上色(设置表情emoji)*/
    	SpannableString spannableString = FaceConversionUtil.getInstace().
                getExpressionString(context, comment.getWords()); 
    	ssb.append(" : ");
    	ssb.append(spannableString);
		 	
	    // The offsets come from the raw comment words length, so the span matches only as long as
	    // the expression conversion keeps that length.
	    ssb.setSpan(new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						// Tapping one's own comment offers deletion; tapping anyone else's opens a
						// reply (type "1") to that poster, with the result returned to
						// OtherPageActivity under request code 1.
						if (comment.getPosterId().equals(Contants.userID)) {
							ShowPickDialog(comment.getId(),dynamicId,i,position);
						} else {
							String replyId;	
						    replyId = comment.getPosterId();					    	
							Intent intent = new Intent(context,CommentActivity.class);
							//为0时是评论，为1时是回复
							intent.putExtra("type", "1");
							//获取user的名字
							intent.putExtra("name", comment.getPosterName());
							intent.putExtra("replyId",replyId);		
							intent.putExtra("dynamicId",dynamicId);
							intent.putExtra("position", ""+position);//获取点击上次刷新的位置
							intent.putExtra("commentFrom", ""+1);
							((OtherPageActivity) context).startActivityForResult(intent, 1);
						}
					}
			          
			          @Override  
			          public void updateDrawState(TextPaint ds) {  
			            super.updateDrawState(ds);  
			            ds.setColor(context.getResources().getColor(R.color.login_regist));  
				        ds.setUnderlineText(false); 
			          }  
		    }, reply.length()+3+poseterNameLength+ReplyNameLength, reply.length()+3+poseterNameLength+ReplyNameLength+wordsLength, 0);
    	
	    /*翻译文本上色，添加翻译monkey*/
	    if (comment.getTrans()!=null && !comment.getTrans().equals("")) {
	    	// The translation is appended right after the words with no separator, and gets its
	    	// own colored span.
	    	ssb.append(comment.getTrans());
	    	ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
				}    	
				@Override  
			   	public void updateDrawState(TextPaint ds) {  
				 	super.updateDrawState(ds);  
				 	ds.setColor(context.getResources().getColor(R.color.note_praiseblue_name));  
				 	ds.setUnderlineText(false); 
			   	}
		   	}, reply.length()+3+poseterNameLength+ReplyNameLength+wordsLength, reply.length()+3+poseterNameLength+ReplyNameLength+wordsLength+comment.getTrans().length(), 0);
	    }else {
	    	// A null or empty translation is normalised to "" so the offset math below can call
	    	// getTrans().length().
	    	comment.setTrans("");
	    }	    
	   	// One placeholder character "p" is appended and covered by an ImageSpan, so the
	   	// translation icon draws in its place.
	   	ssb.append("p");
	    ImageSpan span = new ImageSpan(context,R.drawable.comment_translation); 
	    ssb.setSpan(span, reply.length()+3+poseterNameLength+ReplyNameLength+wordsLength+comment.getTrans().length(), reply.length()+4+poseterNameLength+ReplyNameLength+wordsLength+comment.getTrans().length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	    
	    ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The ClickableSpan on that same character opens the comment translation popup
				// with the comment's index i.
				commentTransPopu.initPopuwindow(comment.getWords(),dynamicId,Contants.userID,i);
			}    	
	   	}, reply.length()+3+poseterNameLength+ReplyNameLength+wordsLength+comment.getTrans().length(), reply.length()+4+poseterNameLength+ReplyNameLength+wordsLength+comment.getTrans().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    
    	return ssb;
   	}
    
    //弹出dialog确认是否删除
    private void ShowPickDialog(final String commentId,final String dynamicId,final int i, final int position) {  
        // Cancel only closes the dialog; confirm starts the server delete and closes it at once.
        BottomDialog.Builder builder = new BottomDialog.Builder(context);  
        builder.setNegativeButton(R.string.alert_dialog_cancel,  
                new DialogInterface.OnClickListener() {  
  
                    @Override  
                    public void onClick(DialogInterface dialog,  
                            int which) {  
                        dialog.dismiss();  
                    }  
                });  
  
        builder.setPositiveButton(R.string.imdelete,  
                new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog,  
                            int which) {  
                    	//删除当前评论
                    	deleteComment(commentId,dynamicId,i,position);
                        // The dialog closes without waiting for the server; the comment disappears
                        // only after a status 1 reply.
                        dialog.dismiss();
                    }  
                });  
        builder.create().show();  
    } 
    
    /**
     * On status 1, removes the comment with commentId on the main thread, then sends handler
     * message 1. It is found by its id, not by the indexes i and position the row was drawn with.
     */
    private void deleteComment(final String commentId,final String dynamicId,final int i,final int position) {
		
		final String path = Contants.SERVER + "comment/remove?";
		String requestData = "device=1"+ "&commentId=" + commentId + "&dynamicId=" + dynamicId;
		final String data = requestData;
		
		new Thread() {
			@Override
			public void run() {
				String responsedata = HttpUtil.visitHttpByPost(path, data);	
				try {
				JSONObject jsonObject = new JSONObject(responsedata);
				int status = jsonObject.getInt("status");
					switch (status) {	
					case 0:
						break;
					case 1:
						//删除成功
						handler.post(new Runnable() {
							@Override
							public void run() {
								for (Note note : notes) {
									for (CommentBean comment : note.getComments()) {
										if (comment.getId().equals(commentId)) {
											// Breaks right after removing, so the for-each
											// iterator is never advanced over a list it has just
											// changed; the outer loop still checks the remaining
											// notes.
											note.getComments().remove(comment);
											break;
										}
									}
								}
								// Sent inside the Runnable, so the refresh always follows the
								// removal.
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
	
  /**
   * 显示赞人员
   * @param praises
   * @param layoutPraises
   */
	public void showPraises(List<PraisesBean> praises,MyLinerlayout layoutPraises) {
		// An empty list hides the row; otherwise the children are cleared and rebuilt, so a
		// recycled row never keeps another post's praisers.
		if (praises.size() <= 0) {
			layoutPraises.setVisibility(View.GONE);
		}else {
			layoutPraises.setVisibility(View.VISIBLE);
			//清空原有图片
			layoutPraises.removeAllViews();
			//添加新但图片
			for (int i = 0; i < praises.size(); i++) {
				System.out.println(praises.get(i).getName());
				/*匹配用户的信息*/		
				final String  praiseName = praises.get(i).getName().toString();
				final String  praiseId = praises.get(i).getId();
				final String  praiseIcon = praises.get(i).getIcon();
						
				LinearLayout layout =  (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_praises_item, null);
				/*图标*/
				if (i == 0) {
					((ImageView)layout.findViewById(R.id.note_praises_item_image)).setVisibility(View.VISIBLE);
				}else {
					((ImageView)layout.findViewById(R.id.note_praises_item_image)).setVisibility(View.GONE);
				}
				
				/*名字*/
				TextView tv = (TextView) layout.findViewById(R.id.note_praises_item_name);
				// Every name except the last gets the "、" separator; the first item shows the icon
				// and the last shows the end marker. For example, three praisers render as "A、B、C"
				// with the icon before A.
				if (i >= praises.size()-1) {
					tv.setText(praiseName);
				}else {
					tv.setText(praiseName+"、");
				}

				tv.setOnClickListener(new OnClickListener() {
			
			
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,OtherPageActivity.class);
						// Writes the clicked praiser into the shared Contants friend fields before
						// starting a new OtherPageActivity; the context must be an
						// OtherPageActivity for the cast.
						Contants.friendId =  praiseId;
						Contants.friendName =  praiseName;
						Contants.friendIcon = praiseIcon;
						((OtherPageActivity)context).startActivity(intent);
					}
				});
				
				/*角标*/
				if (i == praises.size()-1) {
					((TextView)layout.findViewById(R.id.note_praises_item_end)).setVisibility(View.VISIBLE);
				}else {
					((TextView)layout.findViewById(R.id.note_praises_item_end)).setVisibility(View.GONE);
				}
				layoutPraises.addView(layout);
			}
		}
	}
	
	/**
	 * 显示评论
	 * @param comments
	 */
	public void showComments(List<CommentBean> comments,LinearLayout mLayoutComment ,final int position,final String dynamicId,final String userID) {
		// A null layout skips everything; otherwise old comment views are removed first so
		// rebinding never duplicates them.
		if (mLayoutComment != null) {
			//移除原有评论记录
			mLayoutComment.removeAllViews();
			//如果评论为空将评论区域设置为不可见
			if (comments.size() <= 0) {
				mLayoutComment.setVisibility(View.GONE);
			} else {
				mLayoutComment.setVisibility(View.VISIBLE);
			
				for (int i = 0; i < comments.size(); i++) {
					final CommentBean comment = comments.get(i);
					// A final copy of the index, so each listener captures its own comment
					// position.
					final int commentI = i;
			    	LinearLayout layout =  (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_comment_item, null);
			    	final TextView comment_nickname_one = (TextView) layout.findViewById(R.id.comment_nicknameOne);
					//当TextView有提供ClickableSpan才能产生超链接的效果，否则跟TextView是一样的
					comment_nickname_one.setMovementMethod(LinkMovementMethod.getInstance());	
		        	layout.setOnClickListener(new OnClickListener() {	    		
		                @Override
		                public void onClick(View arg0) {
		                	System.out.println("这里是回复");
		                }
		            });//评论监听
		        	
		        	layout.setOnLongClickListener(new OnLongClickListener() {						
						@Override
						public boolean onLongClick(View v) {
							// userID here is the post author, so only the owner of the post may
							// delete comments by long-pressing; returning true stops a click from
							// firing as well.
							if (Contants.userID.equals(userID)) {
		                	//弹出dialog选择是否删除评论
		                	ShowPickDialog(comment.getId(),dynamicId,commentI,position);
		                	}else {
		                		System.out.println("长按了条评论");
							}
							return true;
						}
					});
		        	
		        	comment_nickname_one.setOnLongClickListener(new OnLongClickListener() {						
						@Override
						public boolean onLongClick(View v) {
		                	if (Contants.userID.equals(userID)) {
		                	//弹出dialog选择是否删除评论
		                	ShowPickDialog(comment.getId(),dynamicId,commentI,position);
		                	}else {
		                		System.out.println("长按了条评论");
							}
							return true;
						}
					});
		        	
	    			// SPANNABLE keeps the spans attached to the TextView's text.
	    			comment_nickname_one.setText(addClickablePart(comment,position ,dynamicId,i), TextView.BufferType.SPANNABLE);
	    			mLayoutComment.addView(layout);
		    	}
			}
		}
	}
	
	//分享
	private void addSsoShouquan() {
				
		// Offers four share targets; whichever is picked gets the same text, title, link and
		// image.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.FACEBOOK };
		UMImage umImage;
		// Uses the photo URL when one was set, otherwise the bundled logo drawable.
		if (!StringUtil.isNull(ShareImageUrl)) {
			umImage = new UMImage((OtherPageActivity)context, ShareImageUrl);
		} else {
			umImage = new UMImage((OtherPageActivity)context,R.drawable.about_logo);
		}
		
		// The link carries Contants.userSimpleId, and the listener ignores success, error and
		// cancel alike.
		new ShareAction((OtherPageActivity)context).setDisplayList(displaylist)
				 .withText(Sharecontext)
				 .withTitle(context.getResources().getString(R.string.share_title))
				 .withTargetUrl("http://www.app.example/?sid=" + Contants.userSimpleId)
				 .withMedia(umImage)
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
	 * Holds one row's views, found once when the row is inflated and reused through the view tag
	 * on every later bind.
	 */
	public class ViewHolder {
		public ImageView noteUserHead;
		public ImageView noteUserIsOnline;
		public ImageView noteUserIsUnOnline;
		public ImageView noteMsgImg;
		public ImageView noteJuBao;
		public TextView noteUserName;
		public TextView noteUserAddress;
		public TextView noteUserTime;
		public TextView noteMsgContext;
		public TextView noteTransContext;
		public TextView noteMsgType;
		public ImageView notePraise;
		public ImageView notePraiselater;
		public TextView notePraiseTotal;
		public ImageView noteComment;
		public TextView noteCommentTotal;
		public EditText noteMsgInput;
		public ImageView noteTranslation;
		public LinearLayout noteCommentEnter;
		public TextView notePraisebule;
		public MyLinerlayout notePrasieblueNameLl;
		public LinearLayout noteCommentMsg;
		public LinearLayout noteChat;
		public LinearLayout noteTranslate;
		public LinearLayout noteShare;
		public MyGridView notePhtots;
			
		/**
		 * Looks up each view by id once; views that the layout lacks stay null.
		 */
		public ViewHolder(View v) {
			noteUserHead = (ImageView) v.findViewById(R.id.note_user_head);
			noteUserIsOnline = (ImageView) v.findViewById(R.id.note_user_head_isonline);
			noteUserIsUnOnline = (ImageView) v.findViewById(R.id.note_user_head_isunonline);
			noteMsgImg = (ImageView) v.findViewById(R.id.note_msg_img);
			noteJuBao = (ImageView) v.findViewById(R.id.note_jubao);
			noteUserName = (TextView) v.findViewById(R.id.note_user_name);
			noteUserAddress = (TextView) v.findViewById(R.id.note_user_address);
			noteUserTime = (TextView) v.findViewById(R.id.note_user_time);
			noteMsgContext = (TextView) v.findViewById(R.id.note_msg_context);
			noteTransContext = (TextView)v.findViewById(R.id.note_trans_context);
			noteMsgType = (TextView)v.findViewById(R.id.note_msg_type); 
			notePraise = (ImageView) v.findViewById(R.id.note_praise);
			notePraiselater = (ImageView) v.findViewById(R.id.note_praiselater);
			notePraiseTotal =  (TextView) v.findViewById(R.id.note_praise_total);
			noteComment = (ImageView) v.findViewById(R.id.note_comment);
			noteCommentTotal =  (TextView) v.findViewById(R.id.note_comment_total);
			noteTranslation = (ImageView) v.findViewById(R.id.note_translation);
			noteCommentEnter = (LinearLayout) v.findViewById(R.id.note_Comment_Enter);
			notePraisebule = (TextView) v.findViewById(R.id.note_praiseblue_name);
			notePrasieblueNameLl = (MyLinerlayout) v.findViewById(R.id.note_prasieblue_name_ll);
			noteCommentMsg = (LinearLayout) v.findViewById(R.id.note_comment_msg);
			noteChat = (LinearLayout) v.findViewById(R.id.note_chat);
			noteTranslate = (LinearLayout) v.findViewById(R.id.note_translate);
			noteShare = (LinearLayout) v.findViewById(R.id.note_share);
			notePhtots = (MyGridView) v.findViewById(R.id.note_msg_imgs);
		}
	}
}
