/*
 * Wraps the backend's real-name calls in two listener styles: verifyAuth asks whether a name and
 * id card match and reports only failures, while submitAuth records them for the user and saves
 * them locally before reporting success. Both send the same two-field form built by params and run
 * through HttpRequest with the given context as tag, so cancelling that context's requests
 * silences their listeners.
 */
package cn.aldenix.nsfwptapp.util;

import android.content.Context;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.VerifyResult;

/** Real-name authentication on the backend: verify a name and id card, or submit them for the user. */
public class AuthManager {
    private static final AuthManager INSTANCE = new AuthManager();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * verifyAuth passes the person's name here and submitAuth passes nsr, both under the same name
     * key.
     */
    private static Map<String, String> params(String name, String idCard) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idCard", idCard);
        return params;
    }

    /** Asks whether name and id card belong together; a negative verdict or an error reaches onFail. */
    public void verifyAuth(Context context, String name, String idCard, final boolean showLoading,
                           final AuthListener listener) {
        HttpRequest.request(context, ServerUrls.getInstance().realNameVerifyUrl(), params(name, idCard),
                new TaskCallback<ResultT<VerifyResult>>() {
                    @Override
                    public void onStart() {
                        // With showLoading false neither onStart nor onFinish reaches the
                        // listener, so only onFail can.
                        if (showLoading)
                            listener.onStart();
                    }

                    @Override
                    public void onSuccess(ResultT<VerifyResult> result) {
                        // A passing verdict calls nothing on the listener; callers learn of
                        // success only by the absence of onFail.
                        if (!result.getResultData().isResultState())
                            listener.onFail("实名信息校验未通过");
                    }

                    @Override
                    public void onResult(boolean success, int code, String msg) {
                        // HttpRequest calls onResult only on failure, after onError or onFailure,
                        // with the server's message or its network-error text.
                        if (!success)
                            listener.onFail(msg);
                    }

                    @Override
                    public void onFinish() {
                        if (showLoading)
                            listener.onFinish();
                    }
                });
    }

    /** Submits the logged-in user's real name; on success they are stored, verified, before onSuccess. */
    public void submitAuth(Context context, final String nsr, final String idCard, final AuthStateCallbacks callbacks) {
        HttpRequest.request(context, ServerUrls.getInstance().realNameSubmitUrl(), params(nsr, idCard),
                new TaskCallback<ResultT<JsonElement>>() {
                    @Override
                    public void onStart() {
                        callbacks.onStart();
                    }

                    @Override
                    public void onSuccess(ResultT<JsonElement> result) {
                        // The name, id card and verified flag are stored before
                        // callbacks.onSuccess, so code run from that callback already sees the
                        // user as authenticated.
                        AppContext app = AppContext.getInstance();
                        app.setProperty("user_auth_name", nsr);
                        app.setProperty("user_auth_idcard", idCard);
                        app.saveUserAuthStatus(true);
                        callbacks.onSuccess();
                    }

                    @Override
                    public void onResult(boolean success, int code, String msg) {
                        if (!success)
                            callbacks.onFail(msg);
                    }

                    @Override
                    public void onFinish() {
                        // Unlike verifyAuth, onStart and onFinish are always forwarded here, with
                        // onFinish coming after onSuccess or onFail.
                        callbacks.onFinish();
                    }
                });
    }

    public interface AuthListener {
        void onStart();

        void onFinish();

        void onFail(String failInfo);
    }

    public interface AuthStateCallbacks {
        void onStart();

        void onFinish();

        void onSuccess();

        void onFail(String errorString);
    }
}
