/*
 * Builds and refreshes the two side panels of a sliding-menu screen: a left navigation menu and a
 * right messaging panel. getLeftView inflates the menu layout and caches its widgets in fields. It
 * fills in the name, gold, level, badge counts and avatar from static state in Contants, and wires
 * each entry to start an activity, most of them also logging an analytics event. getRightView
 * inflates the chat panel, binds the given adapter to its list, wires the message and notice tabs,
 * and sets the dots and counters. The update, show and gone methods only read the cached fields,
 * so each must run after the get*View call that assigns them. A Handler bound to the thread that
 * constructs this object receives a bitmap built on a worker thread and puts it on the menu
 * background.
 */
package com.meltabex.bglast.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.AboutSelfActivity;
import com.meltabex.bglast.activity.EncounterActivity;
import com.meltabex.bglast.activity.EncounterList;
import com.meltabex.bglast.activity.FaceMallActivity;
import com.meltabex.bglast.activity.FavoriteActivity;
import com.meltabex.bglast.activity.GoldActivity;
import com.meltabex.bglast.activity.InviteActivity;
import com.meltabex.bglast.activity.MainActivity;
import com.meltabex.bglast.activity.NoteActivity;
import com.meltabex.bglast.activity.ReciveGiftActivity;
import com.meltabex.bglast.activity.SetActivity;
import com.meltabex.bglast.activity.TypeActivity;
import com.meltabex.bglast.activity.UpdateVipActivity;
import com.meltabex.bglast.activity.UserPageActivity;
import com.meltabex.bglast.activity.VIPActivity;
import com.meltabex.bglast.activity.VisitorActivity;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.widget.SearchDialog;
import com.slidingmenu.lib.SlidingMenu;

public class ViewUtil {
	/**
	 * The two tab headers of the right panel; getRightView assigns them and its click handlers
	 * swap their backgrounds.
	 */
	private RelativeLayout rlRightMessage, rlRightNotice; // 左，右按钮
	private LinearLayout llRightNotice;// 右侧按钮栏的提示内容
	public RoundImageView image;
	public TextView userGold;

	public LinearLayout upgrade;
	public LinearLayout getGode;
	public RelativeLayout getTransPage;
	public LinearLayout stickerStore;
	public LinearLayout online;
	public RelativeLayout newsFeed;
	public RelativeLayout chat;
	public RelativeLayout visiter;
	public LinearLayout favorite;
	public RelativeLayout giftBox;
	public LinearLayout encounter;
	public RelativeLayout matchlist;
	public LinearLayout ilike;
	public RelativeLayout likeme;
	public LinearLayout setting;
	public RelativeLayout getVIP;
	public RelativeLayout rootLinearLayout;

	public ScrollView scrollView;
	public ImageView menuBackgroundImage;
	public View contentView;
	public TextView msgCount; // 消息数目
	public TextView aboutMeCount;// 我的消息数目
	public TextView visitorCount; // 访客数目
	public TextView matchCount;
	public TextView likemeCount; // 喜欢数目
	public TextView gifboxCount;
	public ImageView levelImage;
	public LinearLayout invite;

	/**
	 * The chat list of the right panel; the tab handlers show it or llRightNotice, never both.
	 */
	private ListView mListView;
	public ProgressBar progress;
	public ProgressBar tprogress;
	public LinearLayout noChat;
	public TextView seeUser;// 查看用户
	private ImageView mEd;

	private View mViewIm;
	private Button cancel;

	private TextView tvImGiftNum; //收到的礼物
	private TextView tvImDynamicNum; //动态

	/**
	 * Each badge shows its counter only when the counter is positive; otherwise it is made
	 * INVISIBLE, so it keeps its layout space. For example, msgSum 3 shows "3", and msgSum 0 or a
	 * negative value hides the badge. aboutMeCount is not touched here. Call this only after
	 * getLeftView, because that method assigns these fields.
	 */
	public void updateMsgNum() {
		if (Contants.msgSum > 0) {
			// Appending an empty string passes text rather than a number; TextView.setText with an
			// int argument would look the value up as a string resource id.
			msgCount.setText(Contants.msgSum + "");
			msgCount.setVisibility(View.VISIBLE);
		} else {
			msgCount.setVisibility(View.INVISIBLE);
		}

		if (Contants.visitorNum > 0) {
			visitorCount.setText(Contants.visitorNum + "");
			visitorCount.setVisibility(View.VISIBLE);
		} else {
			visitorCount.setVisibility(View.INVISIBLE);
		}

		if (Contants.matchNum > 0) {
			matchCount.setText(Contants.matchNum + "");
			matchCount.setVisibility(View.VISIBLE);
		} else {
			matchCount.setVisibility(View.INVISIBLE);
		}

		if (Contants.passiveNum > 0) {
			likemeCount.setText(Contants.passiveNum + "");
			likemeCount.setVisibility(View.VISIBLE);
		} else {
			likemeCount.setVisibility(View.INVISIBLE);
		}

		if (Contants.giftNum > 0) {
			gifboxCount.setText(Contants.giftNum + "");
			gifboxCount.setVisibility(View.VISIBLE);
		} else {
			gifboxCount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Re-applies the avatar the same way getLeftView does. A null, empty or whitespace-only
	 * userIcon falls back to the gender's default URI, and the gender's drawable is used as the
	 * placeholder. Any gender value other than MAN takes the women defaults.
	 */
	public void updateHead() {
		if (Contants.userGender == Contants.MAN) {
			Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(
					Contants.userIcon == null
							|| Contants.userIcon.trim().equals("")
							? Contants.pagemanUri : Contants.userIcon, image,
					ScaleType.FIT_XY, ScaleType.FIT_XY);
		} else {
			Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(
					Contants.userIcon == null
							|| Contants.userIcon.trim().equals("")
							? Contants.pagewomenUri : Contants.userIcon,
					image, ScaleType.FIT_XY, ScaleType.FIT_XY);
		}
	}

	/**
	 * The int cast truncates any fraction, so a value of 12.7 shows as 12, followed by a space and
	 * the localized gold label.
	 */
	public void updateUserGold() {
		userGold.setText((int) Contants.userGold
				+ " "
				+ Contants.context
						.getResources().getString(R.string.gold));
	}

	/**
	 * Level 0 hides the badge, and levels 1 and 2 show one of two drawables. Any other value
	 * matches no case, so the badge keeps whatever visibility and background an earlier call gave
	 * it.
	 */
	public void updateLevelImage() {
		switch (Contants.userLevel) {
		case 0:
			levelImage.setVisibility(View.INVISIBLE);
			break;
		case 1:
			levelImage.setVisibility(View.VISIBLE);
			levelImage.setBackgroundResource(R.drawable.lanzuan);
			break;
		case 2:
			levelImage.setVisibility(View.VISIBLE);
			levelImage.setBackgroundResource(R.drawable.huangguan);
			break;
		}
	}

	/**
	 * Runs on the thread that created this object. A message with what 1 means setRootBackground's
	 * worker has stored burBitmap, and the handler applies it stretched to fill the menu
	 * background. Other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				menuBackgroundImage.setScaleType(ScaleType.FIT_XY);
				menuBackgroundImage.setImageBitmap(burBitmap);
				break;

			default:
				break;
			}

		}
	};


	/**
	 * Scrolls the menu back to the vertical offset saved in Contants.notePosition by getPosition.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			scrollView.scrollTo(0, Contants.notePosition);
		}
	};

	/**
	 * The scroll is posted rather than done inline, so it runs on a later turn of the handler's
	 * message loop instead of during the caller's current work.
	 */
	public void setPosition() {
		handler.post(runnable);
	}

	/**
	 * Stores the menu's current vertical scroll offset in shared static state so that a later
	 * setPosition can restore it, possibly on a different ViewUtil.
	 */
	public void getPosition() {
		Contants.notePosition = scrollView.getScrollY();
	}

	/**
	 * Each call inflates a fresh menu and overwrites every cached field, so the update methods
	 * afterwards act only on the newest view. The activity is used to start each screen and to log
	 * events, and slidingMenu is used only by the chat entry.
	 */
	public View getLeftView(final Activity activity, final SlidingMenu slidingMenu) {
		contentView = View.inflate(activity, R.layout.menu_frame, null);
		rootLinearLayout = (RelativeLayout) contentView
				.findViewById(R.id.menu_frame);
		menuBackgroundImage = (ImageView) contentView
				.findViewById(R.id.menu_background_image);
		scrollView = (ScrollView) contentView.findViewById(R.id.menu_scroll);

		TextView textView = (TextView) contentView
				.findViewById(R.id.tv_meun_username);
		userGold = (TextView) contentView
				.findViewById(R.id.tv_meun_usergold);
		RelativeLayout linear = (RelativeLayout) contentView
				.findViewById(R.id.ll_head_personal_page);

		upgrade = (LinearLayout) contentView.findViewById(R.id.menu_upgrade);
		getGode = (LinearLayout) contentView.findViewById(R.id.menu_getgold);
		getTransPage = (RelativeLayout) contentView.findViewById(R.id.menu_getTransPage);
		stickerStore = (LinearLayout) contentView.findViewById(R.id.menu_stickershop);
		online = (LinearLayout) contentView.findViewById(R.id.menu_online);
		newsFeed = (RelativeLayout) contentView.findViewById(R.id.menu_newsfeed);
		chat = (RelativeLayout) contentView.findViewById(R.id.menu_chat);
		visiter = (RelativeLayout) contentView.findViewById(R.id.menu_visiter);
		favorite = (LinearLayout) contentView.findViewById(R.id.menu_favorite);
		giftBox = (RelativeLayout) contentView.findViewById(R.id.menu_giftbox);
		encounter = (LinearLayout) contentView.findViewById(R.id.menu_encounter);
		matchlist = (RelativeLayout) contentView.findViewById(R.id.menu_matchlist);
		ilike = (LinearLayout) contentView.findViewById(R.id.menu_ilike);
		likeme = (RelativeLayout) contentView.findViewById(R.id.menu_likeme);
		setting = (LinearLayout) contentView.findViewById(R.id.menu_setting);
		getVIP = (RelativeLayout) contentView.findViewById(R.id.menu_getVIP);

		msgCount = (TextView) contentView.findViewById(R.id.menu_msgnum);
		aboutMeCount = (TextView) contentView.findViewById(R.id.menu_aboutmenum);
		visitorCount = (TextView) contentView.findViewById(R.id.menu_visiternum);
		matchCount = (TextView) contentView.findViewById(R.id.menu_matchlistnum);
		likemeCount = (TextView) contentView.findViewById(R.id.menu_likemenum);
		gifboxCount = (TextView) contentView.findViewById(R.id.menu_giftboxnum);
		levelImage = (ImageView) contentView
				.findViewById(R.id.tv_meun_levelimage);
		invite = (LinearLayout) contentView.findViewById(R.id.menu_invite);

		textView.setText(Contants.userName);

		// Sets the badges, gold label and level badge from the current shared counters before the
		// view is returned.
		updateMsgNum();
		updateUserGold();
		updateLevelImage();

		image = (RoundImageView) contentView
				.findViewById(R.id.iv_meun_head_img);

		// Same avatar choice as updateHead: a blank or null icon gives the gender's default URI,
		// with the gender's drawable as placeholder.
		String uri = Contants.userIcon;
		if (Contants.userGender == Contants.MAN) {
			Contants.imageLoader.defaultImage(R.drawable.pageman).loadImage(
					uri == null || uri.trim().equals("") ? Contants.pagemanUri
							: uri, image, ScaleType.FIT_XY, ScaleType.FIT_XY);
		} else {
			Contants.imageLoader.defaultImage(R.drawable.pagewomen).loadImage(
					uri == null || uri.trim().equals("") ? Contants.pagewomenUri
							: uri, image, ScaleType.FIT_XY, ScaleType.FIT_XY);
		}

		if (Contants.userIcon != null && !"".equals(Contants.userIcon)) {
			menuBackgroundImage.setVisibility(View.GONE);
		} else {
			menuBackgroundImage.setVisibility(View.GONE);
		}

		// The header opens the user's own profile, passing the same user ID under both the "ID"
		// and "userId" keys.
		linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserPageActivity.class);
				intent.putExtra("ID", Contants.userID);
				intent.putExtra("userId", Contants.userID);
				activity.startActivity(intent);
				AppEventsLogger.newLogger(activity).logEvent(
						"SelfPageActivity");
			}
		});
		upgrade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, UpdateVipActivity.class);
				activity.startActivity(intent);
				AppEventsLogger.newLogger(activity).logEvent(
						"upgradeActivity");
			}
		});

		getGode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, GoldActivity.class);
				// The TYPE extra differs per entry: 1 for GoldActivity here, 2 for TypeActivity
				// below.
				intent.putExtra("TYPE", 1);
				activity.startActivity(intent);
				AppEventsLogger.newLogger(activity).logEvent(
						"getGodeActivity");
			}
		});

		getTransPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, TypeActivity.class);
				intent.putExtra("TYPE", 2);
				activity.startActivity(intent);
				AppEventsLogger.newLogger(activity).logEvent(
						"getTransPageActivity");
			}
		});

		stickerStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent inFaceMall = new Intent(activity, FaceMallActivity.class);
				activity.startActivity(inFaceMall);
				AppEventsLogger.newLogger(activity).logEvent(
						"FaceMallActivity");
			}
		});

		online.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intentMain = new Intent(activity, MainActivity.class);
				activity.startActivity(intentMain);
				AppEventsLogger.newLogger(activity).logEvent(
						"onlineActivity");
			}
		});

		newsFeed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intentNote = new Intent(activity, NoteActivity.class);
				activity.startActivity(intentNote);
				AppEventsLogger.newLogger(activity).logEvent(
						"newsFeedActivity");
			}
		});

		// Instead of starting an activity, this entry opens the sliding menu's secondary menu,
		// with animation.
		chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				slidingMenu.showSecondaryMenu(true);
				AppEventsLogger.newLogger(activity).logEvent(
						"chat");
			}
		});

		visiter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The visitor counter is reset and saved before the screen opens. This handler
				// does not refresh the badge; it shows 0 the next time updateMsgNum runs.
				Contants.visitorNum = 0;
				Contants.setIntPerferKV(Contants.VISITORNUM,
						Contants.visitorNum);
				Intent intents = new Intent(activity, VisitorActivity.class);
				activity.startActivity(intents);
				AppEventsLogger.newLogger(activity).logEvent(
						"VisitorActivity");
			}
		});

		favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intents = new Intent(activity, FavoriteActivity.class);
				activity.startActivity(intents);
				AppEventsLogger.newLogger(activity).logEvent(
						"FavoriteActivity");
			}
		});

		// This is one of the few entries that logs no analytics event.
		invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, InviteActivity.class);
				activity.startActivity(intent);
			}
		});
		giftBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ReciveGiftActivity.class);
				activity.startActivity(intent);
				AppEventsLogger.newLogger(activity).logEvent(
						"giftBoxActivity");
			}
		});
		encounter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intents = new Intent(activity, EncounterActivity.class);
				activity.startActivity(intents);
				AppEventsLogger.newLogger(activity).logEvent(
						"encounterActivity");
			}
		});

		matchlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Access is refused only when all three hold: level 0 or below, role not PROMOTER,
				// and role not FEMALEFREE. Level 0 with role PROMOTER passes, level 1 with any
				// role passes, and level 0 with any other role gets a toast and the upgrade
				// screen.
				if (Contants.userLevel <= 0
						&& Contants.userRole != Contants.PROMOTER
						&& Contants.userRole != Contants.FEMALEFREE) {
					Toast.makeText(Contants.context,
							R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity,
							UpdateVipActivity.class);
					activity.startActivity(intent);
				} else {
					// The match counter is cleared in memory and saved before the list opens, so
					// the badge reads 0 on the next refresh.
					Contants.matchNum = 0;
					Contants.setIntPerferKV(Contants.MATCHNUM,
							Contants.matchNum);
					Intent intents = new Intent(activity, EncounterList.class);
					// The select extra chooses what EncounterList shows: 0 from ilike, 1 from
					// likeme and 2 from matchlist.
					intents.putExtra("select", 2);
					activity.startActivity(intents);
					AppEventsLogger.newLogger(activity).logEvent(
							"LikeActivity");
				}
			}
		});

		ilike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intents = new Intent(activity, EncounterList.class);
				intents.putExtra("select", 0);
				activity.startActivity(intents);
				AppEventsLogger.newLogger(activity).logEvent(
						"LikeActivity");
			}
		});

		likeme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same access rule as matchlist: a non-positive level blocks access unless the
				// role is PROMOTER or FEMALEFREE.
				if (Contants.userLevel <= 0
						&& Contants.userRole != Contants.PROMOTER
						&& Contants.userRole != Contants.FEMALEFREE) {
					Toast.makeText(Contants.context,
							R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity,
							UpdateVipActivity.class);
					activity.startActivity(intent);
				} else {
					// Only the in-memory counter is cleared here; unlike the visitor and match
					// entries, no setIntPerferKV call follows.
					Contants.passiveNum = 0;
					Intent intents = new Intent(activity, EncounterList.class);
					intents.putExtra("select", 1);
					activity.startActivity(intents);
					AppEventsLogger.newLogger(activity).logEvent(
							"LikeActivity");
				}
			}
		});
		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intents = new Intent(activity, SetActivity.class);
				// Tells SetActivity it was opened from the main menu, using the value "main".
				intents.putExtra("activity", "main");
				activity.startActivity(intents);
				AppEventsLogger.newLogger(activity).logEvent(
						"settingActivity");
			}
		});

		getVIP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intents = new Intent(activity, VIPActivity.class);
				activity.startActivity(intents);
				AppEventsLogger.newLogger(activity).logEvent(
						"VIPActivity");
			}
		});

		return contentView;
	}

	/**
	 * The context is used to build and start every intent from this panel, and imAdapter becomes
	 * the chat list's adapter. mViewIm must be assigned before updateRightView runs, so this
	 * method calls it only at the end.
	 */
	public View getRightView(final Context context, IMNewsAdapter imAdapter) {
		mViewIm = View.inflate(context, R.layout.act_right_im, null);

		mEd = (ImageView) mViewIm.findViewById(R.id.iv_title_edit);
		mEd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchDialog.class);
				context.startActivity(intent);
			}
		});

		rlRightMessage = (RelativeLayout) mViewIm
				.findViewById(R.id.rl_right_message);
		rlRightNotice = (RelativeLayout) mViewIm
				.findViewById(R.id.rl_right_notice);

		tvImGiftNum = (TextView) mViewIm.findViewById(R.id.tv_im_gift_new);// 收到的礼物数量
		tvImDynamicNum = (TextView) mViewIm
				.findViewById(R.id.tv_im_dynamic_new);// 动态

		cancel = (Button) mViewIm.findViewById(R.id.im_back_title);
		progress = (ProgressBar) mViewIm.findViewById(R.id.progressbar);
		tprogress = (ProgressBar) mViewIm.findViewById(R.id.titleprogressbar);
		noChat = (LinearLayout) mViewIm.findViewById(R.id.noChat);
		seeUser = (TextView) mViewIm.findViewById(R.id.tv_seeUser);
		// Underlines the link text that leads to MainActivity when there are no chats.
		seeUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		seeUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
			}
		});

		mListView = (ListView) mViewIm.findViewById(R.id.lv_im_contacts);
		mListView.setAdapter(imAdapter);
		llRightNotice = (LinearLayout) mViewIm.findViewById(R.id.ll_notice);

		// The message tab shows the chat list, hides the notice panel, and gives the left header
		// the selected drawable and the right header the plain color. The empty-chat hint then
		// appears only when Contants.HaveChat is 0.
		rlRightMessage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mListView.setVisibility(View.VISIBLE);
						llRightNotice.setVisibility(View.GONE);

						rlRightMessage.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.right_im_title_click_left_bg));
						rlRightNotice.setBackgroundColor(context
								.getResources().getColor(R.color.color_hei_8));
						if (Contants.HaveChat == 0) {
							showNoChatView();
						} else {
							goneNoChatView();
						}
					}
				});

		// The notice tab does the opposite: it hides the list, shows the notices, highlights the
		// right header and always hides the empty-chat hint.
		rlRightNotice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mListView.setVisibility(View.GONE);

						llRightNotice.setVisibility(View.VISIBLE);

						rlRightMessage.setBackgroundColor(context
								.getResources().getColor(R.color.color_hei_8));
						rlRightNotice.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.right_im_title_click_right_bg));
						goneNoChatView();
					}
				});

		// 礼物点击
		mViewIm.findViewById(R.id.rl_right_gift).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentG = new Intent(context,
								ReciveGiftActivity.class);
						context.startActivity(intentG);
					}
				});
		// 动态点击
		mViewIm.findViewById(R.id.rl_right_dynamic).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								AboutSelfActivity.class);
						context.startActivity(intent);
					}
				});
		// Sets the initial dots and counters; the tabs themselves keep their layout defaults until
		// the first click.
		updateRightView();
		return mViewIm;
	}

	/**
	 * The message dot follows msgSum. The notice dot shows when either gift or about-me items are
	 * pending, and each counter follows its own value. For example, giftNum 0 and aboutMeNum 2
	 * give a visible notice dot, a hidden gift counter and a dynamic counter of "2". The views are
	 * found by id on each call, and the method needs getRightView to have run first.
	 */
	public void updateRightView() {
		if (Contants.msgSum > 0) {
			mViewIm.findViewById(R.id.iv_right_message_spot).setVisibility(
					View.VISIBLE);
		} else {
			mViewIm.findViewById(R.id.iv_right_message_spot).setVisibility(
					View.INVISIBLE);
		}

		if (Contants.giftNum > 0 || Contants.aboutMeNum > 0) {
			mViewIm.findViewById(R.id.iv_right_notice_spot).setVisibility(
					View.VISIBLE);
		} else {
			mViewIm.findViewById(R.id.iv_right_notice_spot).setVisibility(
					View.INVISIBLE);
		}

		if (Contants.giftNum > 0) {
			tvImGiftNum.setVisibility(View.VISIBLE);
			tvImGiftNum.setText(Contants.giftNum + "");
		} else {
			tvImGiftNum.setVisibility(View.INVISIBLE);
		}

		if (Contants.aboutMeNum > 0) {
			tvImDynamicNum.setVisibility(View.VISIBLE);
			tvImDynamicNum.setText(Contants.aboutMeNum + "");
		} else {
			tvImDynamicNum.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The main progress bar is set to GONE and gives up its space, while the title bar's progress
	 * bar below is only made INVISIBLE and keeps its slot.
	 */
	public void goneProgressBar() {
		progress.setVisibility(View.GONE);
	}

	public void goneTitleProgressBar() {
		tprogress.setVisibility(View.INVISIBLE);
	}

	public void showTitleProgressBar() {
		tprogress.setVisibility(View.VISIBLE);
	}

	/**
	 * Both this and goneNoChatView are also called from the tab handlers, which is how a tab
	 * switch overrides any state set here.
	 */
	public void showNoChatView() {
		noChat.setVisibility(View.VISIBLE);
	}

	public void goneNoChatView() {
		noChat.setVisibility(View.GONE);
	}

	/**
	 * Written by the worker thread in setRootBackground and read by the handler once the what-1
	 * message arrives.
	 */
	private Bitmap burBitmap = null;

	/**
	 * Loads the bitmap on a new thread so the caller is not blocked. Once
	 * FastBlurUtil.GetUrlBitmap returns with a scale ratio of 2, it sends message code 1 to the
	 * handler, which applies the result to the menu background on the handler's thread.
	 */
	private void setRootBackground(final String muri) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int scaleRatio = 2;
				burBitmap = FastBlurUtil.GetUrlBitmap(muri, scaleRatio);

				// The what value 1 must match the case in the handler; any other code would be
				// ignored there.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
