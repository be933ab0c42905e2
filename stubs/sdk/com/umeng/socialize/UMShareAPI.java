package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the U-Share SDK's OAuth entry point, acting as the QQ / WeChat sign-in service:
 * doOauthVerify authorizes the platform and reports an openid that is fixed for the platform and
 * the device; deleteOauth removes the authorization. The state is kept for the process. The
 * listener is called at once (onStart, then onComplete), on the caller's thread.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;
    private final Set<SHARE_MEDIA> authorized = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        authorized.add(platform);
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", openid(platform));
        listener.onComplete(platform, UMAuthListener.ACTION_AUTHORIZE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        authorized.remove(platform);
        listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    /** The real SDK receives the platform app's answer here; this stand-in answers at once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** e.g. "qq-openid-1a2b3c4d": the platform name and a number derived from the device id. */
    private String openid(SHARE_MEDIA platform) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = platform.name() + "/" + (deviceId == null ? "" : deviceId);
        return platform.name().toLowerCase() + "-openid-" + Integer.toHexString(seed.hashCode());
    }
}
