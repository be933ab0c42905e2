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
    /** The caller; its requests are tagged with it. */
    private final Context context;

    private LoginHelper(Context context) {
        this.context = context;
    }

    /** A helper for calls made on behalf of {@code context}. */
    public static LoginHelper getInstance(Context context) {
        return new LoginHelper(context);
    }

    /**
     * Logs in and, on success, stores the session (token, cellphone, nickname, avatar, real-name
     * data, QQ / WeChat bind states) in AppContext.
     *
     * @param userName    the cellphone number
     * @param token       the session token when isTokenLogin, else the password
     * @param isTokenLogin true: log in again with a token the backend issued; false: password login
     * @param showLoading true: show the loading dialog of {@code context} (a BaseActivity) meanwhile
     * @param callback    the backend said no: onError(its message); no answer: onRetry() after
     *                    onFinish(); success: onSuccess() after the session is stored
     * @return true when a request was sent; false when userName or token is empty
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
        HttpRequest.request(context, url, params, new TaskCallback<ResultT<JsonObject>>() {
            private boolean noAnswer;

            @Override
            public void onStart() {
                if (showLoading && context instanceof BaseActivity) {
                    ((BaseActivity) context).showLoading();
                }
                callback.onStart();
            }

            @Override
            public void onSuccess(ResultT<JsonObject> result) {
                saveSession(userName, result.getResultData());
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
                if (showLoading && context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissLoading();
                }
                callback.onFinish();
                // The attempt is over before another one starts.
                if (noAnswer) {
                    callback.onRetry();
                }
            }
        });
        return true;
    }

    /**
     * The answer is a UserInfoModel; the nickname, which the model has no field for, is read from
     * its "user" object. openStatus lists the bound third-party platforms ("qq", "wechat").
     */
    private static void saveSession(String cellphone, JsonObject data) {
        UserInfoModel model = new Gson().fromJson(data, UserInfoModel.class);
        AppContext ac = AppContext.getInstance();
        UserInfoModel.UserModel user = model.getUser();
        JsonObject userJson = data.has("user") ? data.getAsJsonObject("user") : new JsonObject();
        JsonElement nickname = userJson.get("nickname");

        setOrRemove(ac, "user.token", model.getUserCenter() == null ? null : model.getUserCenter().getAccessToken());
        setOrRemove(ac, "user.cellphone", user == null || TextUtils.isEmpty(user.getPhone()) ? cellphone : user.getPhone());
        setOrRemove(ac, "user.nickname", nickname == null || nickname.isJsonNull() ? null : nickname.getAsString());
        setOrRemove(ac, "user.avatar", user == null ? null : user.getAvatar());

        UserAuth auth = model.getUserAuth();
        boolean verified = auth != null && auth.isAuthStatus();
        setOrRemove(ac, "user_auth_name", verified ? auth.getRealName() : null);
        setOrRemove(ac, "user_auth_idcard", verified ? auth.getIdCard() : null);
        ac.saveUserAuthStatus(verified);

        List<String> bound = model.getOpenStatus() == null
                ? Arrays.<String>asList() : Arrays.asList(model.getOpenStatus());
        ac.saveAuthState_QQ(bound.contains("qq"));
        ac.saveAuthState_WX(bound.contains("wechat"));
    }

    private static void setOrRemove(AppContext ac, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            ac.removeProperty(key);
        } else {
            ac.setProperty(key, value);
        }
    }

    /**
     * Binds (openid given) or unbinds the logged-in user's account on a platform.
     *
     * @param platformName "qq" or "wechat"
     * @param openid       the platform's openid; null when unbinding
     * @param callback     onSuccess when the backend accepted; otherwise onError(message)
     */
    public void bindThirdAccount(String platformName, String openid, boolean bind, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", platformName);
        if (openid != null) {
            params.put("openid", openid);
        }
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
            public void onError(int errorNo, String strMsg) {
                callback.onError(strMsg);
            }

            @Override
            public void onFailure(int errno, String strMsg) {
                callback.onError("网络异常，请稍后重试");
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Hooks of a login or bind call, all on the main thread; override the ones needed.
     */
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
