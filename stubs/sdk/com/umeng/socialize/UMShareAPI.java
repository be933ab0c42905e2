package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the U-Share SDK's OAuth entry point, acting as the QQ / WeChat sign-in service:
 * doOauthVerify authorizes the platform and reports an openid fixed for this install and platform;
 * deleteOauth removes the authorization. The listener is called at once, on the caller's thread.
 */
public class UMShareAPI {
    /** The action codes the SDK reports to the listener. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final String installId = UUID.randomUUID().toString().substring(0, 8);
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        authorized.add(platform);
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", platform.name().toLowerCase() + "-openid-" + installId);
        listener.onComplete(platform, ACTION_AUTHORIZE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        authorized.remove(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    /** The real SDK receives the platform app's answer here; this stand-in answers at once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
