// Stand-in for the Umeng share SDK 6.x's UMShareAPI (not served by any registry): only the members
// this app calls. It is a sign-in service stand-in: no QQ/Weibo app is involved, every request
// succeeds with a profile whose uid is fixed per install and platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final String PREFS = "umeng_stub";
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    /** The one instance; it keeps no Context (each call brings its own). */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Asks the platform for the user's profile. onStart and then onComplete(platform, 0, data) run
     * on the main thread after this returns; data holds "uid", "name", "iconurl" and "gender".
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        String uid = uidFor(activity, platform);
        data.put("uid", uid);
        data.put("name", platform.name() + "用户" + uid.substring(0, 6));
        data.put("iconurl", "");
        data.put("gender", "男");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onComplete(platform, 0, data);
                }
            }
        });
    }

    /** No authorisation activity is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A random uid made once per platform and kept in the shared preferences "umeng_stub". */
    private static synchronized String uidFor(Context context, SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "uid_" + platform.name();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uid).apply();
        }
        return uid;
    }
}
