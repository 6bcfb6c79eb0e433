// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK, a share service no registry
// serves): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, FACEBOOK
}
