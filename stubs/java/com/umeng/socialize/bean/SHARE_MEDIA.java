// Stand-in for the Umeng share SDK 6.x's bean.SHARE_MEDIA (not served by any registry): only the
// platforms this app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    SINA
}
