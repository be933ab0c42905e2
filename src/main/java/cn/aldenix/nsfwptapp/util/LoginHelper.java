package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.text.TextUtils;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.UserAuth;
import cn.aldenix.nsfwptapp.model.UserInfoModel;
import cn.aldenix.nsfwptapp.ui.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs the user in (by password or by the stored token), keeps the session in AppContext, and
 * binds or unbinds a QQ / WeChat account on the backend.
 */
public class LoginHelper {
    private final Context context;

    private LoginHelper(Context context) {
        this.context = context;
    }

    public static LoginHelper getInstance(Context context) {
        return new LoginHelper(context);
    }

    /**
     * @param token the session token when isTokenLogin, else the password
     * @return false (nothing sent) when userName or token is empty
     */
    public static boolean login(final Context context, final String userName, String token, boolean isTokenLogin,
                                final boolean showLoading, final ApiCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(token)) {
            return false;
        }
        Map<String, String> params = new HashMap<>();
        params.put("cellphone", userName);
        params.put(isTokenLogin ? "token" : "password", token);
        String url = isTokenLogin ? ServerUrls.getInstance().tokenLoginUrl() : ServerUrls.getInstance().loginUrl();
        final BaseActivity activity = showLoading ? (BaseActivity) context : null;
        HttpRequest.request(context, url, params, new TaskCallback<ResultT<JsonObject>>() {
            private boolean noAnswer;

            @Override
            public void onStart() {
                if (activity != null) {
                    activity.showLoading();
                }
                callback.onStart();
            }

            @Override
            public void onSuccess(ResultT<JsonObject> result) {
                saveSession(result.getResultData());
                callback.onSuccess();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                callback.onError(strMsg);
            }

            @Override
            public void onFailure(int errno, String strMsg) {
                noAnswer = true;
            }

            @Override
            public void onFinish() {
                if (activity != null) {
                    activity.dismissLoading();
                }
                callback.onFinish();
                if (noAnswer) {
                    callback.onRetry();
                }
            }
        });
        return true;
    }

    /** The answer is a UserInfoModel; the nickname, which the model lacks, is read from "user". */
    private static void saveSession(JsonObject data) {
        UserInfoModel model = new Gson().fromJson(data, UserInfoModel.class);
        AppContext ac = AppContext.getInstance();
        ac.setProperty("user.token", model.getUserCenter().getAccessToken());
        ac.setProperty("user.cellphone", model.getUser().getPhone());
        ac.setProperty("user.nickname", data.getAsJsonObject("user").get("nickname").getAsString());
        ac.setProperty("user.avatar", model.getUser().getAvatar());
        UserAuth auth = model.getUserAuth();
        ac.saveUserAuthStatus(auth.isAuthStatus());
        if (auth.isAuthStatus()) {
            ac.setProperty("user_auth_name", auth.getRealName());
            ac.setProperty("user_auth_idcard", auth.getIdCard());
        } else {
            ac.removeProperty("user_auth_name", "user_auth_idcard");
        }
        List<String> bound = Arrays.asList(model.getOpenStatus());
        ac.saveAuthState_QQ(bound.contains("qq"));
        ac.saveAuthState_WX(bound.contains("wechat"));
    }

    /** Binds (openid given) or unbinds the user's account on platform "qq" or "wechat". */
    public void bindThirdAccount(String platformName, String openid, boolean bind, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", platformName);
        params.put("openid", openid);
        params.put("bind", bind ? "Y" : "N");
        HttpRequest.request(context, ServerUrls.getInstance().bindThirdAccountUrl(), params, new TaskCallback<ResultT<JsonElement>>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(ResultT<JsonElement> result) {
                callback.onSuccess();
            }

            @Override
            public void onResult(boolean success, int code, String msg) {
                callback.onError(msg);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /** Hooks of a login or bind call, all on the main thread; override the ones needed. */
    public static class ApiCallback {
        protected void onStart() {
        }

        protected void onFinish() {
        }

        /** The backend did not answer. */
        protected void onRetry() {
        }

        protected void onSuccess() {
        }

        /** The backend said no, with its message. */
        public void onError(String msg) {
        }
    }
}
