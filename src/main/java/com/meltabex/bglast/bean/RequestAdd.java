/*
 * Gathers the server request paths as string constants, one per feature such as login,
 * registration, friends, chat, gifts, albums, comments, dynamics, encounters, favorites, visitors,
 * payments and reports. Each value is a relative path with no leading slash, and the class does no
 * joining or checking of its own. ENCOUNTER_MATCH, ENCOUNTER_PASSIVE and ENCOUNTER_INITIATIVE all
 * hold the same string, "encounter", so comparing these constants cannot tell them apart. ALIPAY
 * and WECHATPAY are the only values that end in a slash.
 */
package com.meltabex.bglast.bean;

/**
 * Holds only public static final String fields set from literals, so each is a compile-time
 * constant. Java copies such constants into every class that reads them, and a changed value
 * reaches that class only after it is recompiled. The class declares no constructor, so the
 * default public one exists, but an instance carries no state. Javadoc numbers are not a unique
 * index: IM_FRESH and SEND_MESSAGE are both marked "/4". VERIFICATION_CODE_IMAGE and
 * REG_VERIFICATION_CODE_IMAGE have the same Javadoc text but different paths, "img" and "reg/img".
 */
public class RequestAdd {
	/**
	 * 登录接口
	 */
	public static final String LOGIN = "login/user";
	/**
	 * 注册
	 */
	public static final String REGIST = "open/register";
	/**
	 * 获取所有用户
	 */
	public static final String ONLINE = "all/recommend";
	/**
	 * 查询用户
	 */
	public static final String USER_STRING = "all/search";
	/**
	 * 性质切换与自动搜索
	 */
	public static final String STLEALTH = "status";
	/**
	 * 查询好友列表
	 */
	public static final String LOAD_FRIEND = "friend";
	/**
	 * 用户登录权限
	 */
	public static final String LOGIN_AUTH = "login/auth";
	/**
	 * 添加好友
	 */
	public static final String ADD_FRIEND = "friend_add";
	/**
	 * 0 删除好友
	 */
	public static final String DELETE_FRIEND = "break";
	/**
	 * /1 修改信息
	 */
	public static final String ALERT_INFO = "update/profile";
	/**
	 * /2 修改密码
	 */
	public static final String ALERT_PWD = "update/pass";
	/**
	 * /3 表情商城
	 */
	public static final String FACEMALL = "sticker/query";
	/**
	 * /4 消息盒查询
	 */
	public static final String IM_FRESH = "poll";
	/**
	 * /4 消息盒发送
	 */
	public static final String SEND_MESSAGE = "send";
	/**
	 * /5 聊天记录
	 */
	public static final String CHAT_HISTORY = "chat/history";
	/**
	 * /6 礼物送出
	 */
	public static final String SEND_GIFT = "gift/buy";
	/**
	 * 7礼物收到
	 */
	public static final String RECIVE_GIFT = "gift/box";
	/**
	 * 8朋友信息查询
	 */
	public static final String FRIEND_INFO = "user/profile";
	/**
	 * 9发送图片
	 */
	public static final String SEND_IMAGE = "album/upload";
	/**
	 * 10发送表情
	 */
	public static final String FACEMALL_IAMG_BUY = "sticker/buy";
	/**
	 * 11翻译聊天
	 */
	public static final String TRANS_MESSAGE = "translate";
	/**
	 * 12翻译文字
	 */
	public static final String TRANS_TEXT = "trans/auto";
	/**
	 * 13获取好友自拍
	 */
	public static final String FRIEND_PHOTO = "album/get";
	/**
	 * 14单独相册
	 */
	public static final String SINGLE_ABLUM = "friend_photos";
	/**
	 * 15检查版本
	 */
	public static final String VERSION = "version_check";
	/**
	 * 16忘记密码
	 */
	public static final String FIND_PWD = "forgot/mail";
	/**
	 * 17发送评论
	 */
	public static final String ADD_COMMENT = "comment/add";
	/**
	 * 18查询评论
	 */
	public static final String QUERY_COMMENT = "comment/query";
	/**
	 * 19删除评论
	 */
	public static final String REMOVE_COMMENT = "comment/remove";
	/**
	 * 20二期评论点赞
	 */
	public static final String QUERY_PRAISE = "praise/query";
	/**
	 * 21二期评论赞添加
	 */
	public static final String ADD_PRAISE = "praise/add";

	/**
	 * 22 二期查询收到的礼物
	 */
	public static final String QUERY_GIFT = "virtual/query";

	/**
	 * 二期查询收到的真实礼物
	 */
	public static final String QUERY_REALGIFT = "flower/query";
	/**
	 * 二期查询真实礼物的详情
	 */
	public static final String REAL_GIFT = "flower/detail";

	/**
	 * 上传icon
	 */
	public static final String SEND_ICON = "user/icon/add";
	/**
	 * 全球提醒
	 */
	public static final String GLOBAL_NOTICE = "global/notice";

	/**
	 * 该系统动态显示
	 */
	public static final String GLOBAL_DYNAMIC = "all/dynamic";
	/**
	 * 位置添加
	 */
	public static final String LBS_ADD = "lbs/add";
	/**
	 * 附近用户信息
	 */
	public static final String LBS_USER = "lbs/user";
	/**
	 * 朋友动态
	 */
	public static final String PERSON_DYNAMIC = "user/dynamic";
	/**
	 * 评论关于我
	 */
	public static final String ABOUT_ME = "dynamic/relation";
	/**
	 * 个人动态添加
	 */
	public static final String ADD_DYNAMIC = "user/dynamic/add";
	/**
	 * 删除动态
	 */
	public static final String DELETE_DYNAMIC = "dynamic/remove";
	/**
	 * 添加到收藏夹
	 */
	public static final String FAVORITE_ADD = "favor/add";
	/**
	 * 从收藏夹移除
	 */
	public static final String FAVORITE_REMOVE = "favor/remove";
	/**
	 * 查询收藏夹
	 */
	public static final String FAVORITE = "user/favor";
	/**
	 * 阻止用户
	 */
	public static final String ZUZHI = "user/stop";
	/**
	 * 删除照片
	 */
	public static final String DELETE_PHOTO = "user/photo/remove";
	/**
	 * 创建相册
	 */
	public static final String CREATE_ALBUM = "user/album/add";
	/**
	 * 删除相册
	 */
	public static final String DELETE_ALBUM = "user/album/remove";
	/**
	 * 上传照片
	 */
	public static final String UPLOAD_PHOTO = "user/photo/add";
	/**
	 * 用户视频
	 */
	public static final String USER_VIDEO = "user/video";
	/**
	 * 邂逅匹配
	 */
	public static final String ENCOUNTER_MATCH = "encounter";
	/**
	 * 被动邂逅
	 */
	public static final String ENCOUNTER_PASSIVE = "encounter";
	/**
	 * 主动邂逅
	 */
	public static final String ENCOUNTER_INITIATIVE = "encounter";
	/**
	 * 邂逅添加
	 */
	public static final String ENCOUNTER_ADD = "encounter/add";
	/**
	 * 邂逅移除
	 */
	public static final String ENCOUNTER_REMOVE = "encounter/remove";
	/**
	 * 360活动
	 */
	public static final String ACTIVITY360 = "360/upgrade";
	/**
	 * 抽奖活动
	 */
	public static final String LOTTERY = "activity/upgrade";
	/**
	 * 发送feedback
	 */
	public static final String FEEDBACK = "feedback/add";
	/**
	 * 查询礼物
	 */
	public static final String GIFT = "gold_gift";
	/**
	 * 领取金币
	 */
	public static final String GET_GOLD = "gold_check";
	/**
	 * WALL_QUERY
	 */
	public static final String WALL_QUERY = "all/wall";
	/**
	 * WALL_ADD
	 */
	public static final String WALL_ADD = "spot/add";
	/**
	 * 访问我的
	 */
	public static final String VISITER = "user/visitor";
	/**
	 * 删除访客
	 */
	public static final String VISITER_REMOVE = "visitor/remove";
	/**
	 * alipay
	 */
	public static final String ALIPAY = "alipay/sign/";
	/**
	 * wechatpay
	 */
	public static final String WECHATPAY = "wx/sign/";
	/**
	 * 注册验证码
	 */
	public static final String VERIFICATION_CODE_IMAGE = "img";
	/**
	 * 注册邮箱验证
	 */
	public static final String VERIFY_EMAIL = "reg/check/email";
	/**
	 * 手机验证
	 */
	public static final String VERIFY_PHONE = "reg/code/phone";
	/**
	 * 注册完成
	 */
	public static final String REGIST_FINISH = "reg/finish";
	/**
	 * 注册验证码
	 */
	public static final String REG_VERIFICATION_CODE_IMAGE = "reg/img";
	/**
	 * google pay 凭证
	 */
	public static final String GOOGLE_PAY_PURCHASE = "google/callBack";
	/**
	 * 举报
	 */
	public static final String JUBAO = "report";
}
