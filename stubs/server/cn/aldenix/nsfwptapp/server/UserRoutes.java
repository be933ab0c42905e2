package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.aldenix.nsfwptapp.server.BackendServer.ApiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Backend stand-in: the user endpoints. Users live in data/users.json: password, the token of the
 * last login, profile, real-name data, the bound QQ / WeChat openids (empty = not bound), their
 * collected pages and the accounts they follow (attention) or that follow them (fans). Tool clicks
 * are appended to "toolClicks". Avatars are files under data/user/, served at /img/user/.
 */
class UserRoutes {

    static void register(final BackendServer s) {
        final JsonObject state = s.data("users");
        final JsonArray users = state.getAsJsonArray("users");
        registerFiles(s, users);

        // password login: a new token per login, answered as UserInfoModel
        s.route("/api/user/login", call -> {
            JsonObject user = BackendServer.find(users, "cellphone", required(call, "cellphone", "手机号"));
            String password = required(call, "password", "密码");
            if (user == null || !password.equals(str(user, "password"))) {
                throw new ApiError(1, "用户名或密码错误");
            }
            user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return userInfo(s, user);
        });

        // login again with the token of the last login
        s.route("/api/user/tokenLogin", call -> {
            JsonObject user = BackendServer.find(users, "cellphone", required(call, "cellphone", "手机号"));
            String token = required(call, "token", "令牌");
            if (user == null || !token.equals(str(user, "token"))) {
                throw new ApiError(2, "登录已失效，请重新登录");
            }
            return userInfo(s, user);
        });

        // bind (bind=Y, openid) or unbind (bind=N) the user's QQ / WeChat account
        s.route("/api/user/bindThird", call -> {
            JsonObject user = call.user();
            String field = openidField(required(call, "platform", "平台"));
            String platformName = "qqOpenid".equals(field) ? "QQ" : "微信";
            if ("Y".equals(call.param("bind"))) {
                String openid = required(call, "openid", "openid");
                JsonObject owner = BackendServer.find(users, field, openid);
                if (owner != null && owner != user) {
                    throw new ApiError(3, "该" + platformName + "已绑定其他账号");
                }
                user.addProperty(field, openid);
            } else if ("N".equals(call.param("bind"))) {
                if (str(user, field).isEmpty()) {
                    throw new ApiError(3, "未绑定" + platformName);
                }
                user.addProperty(field, "");
            } else {
                throw new ApiError(1, "参数错误：bind");
            }
            return bound(user);
        });

        // change the password after checking the old one
        s.route("/api/user/changePassword", call -> {
            JsonObject user = call.user();
            String oldPassword = required(call, "oldPassword", "原密码");
            String newPassword = required(call, "newPassword", "新密码");
            if (!oldPassword.equals(str(user, "password"))) {
                throw new ApiError(1, "原密码错误");
            }
            if (newPassword.length() < 6) {
                throw new ApiError(1, "新密码至少6位");
            }
            user.addProperty("password", newPassword);
            return null;
        });

        // the user's collected pages [{title, url}]
        s.route("/api/user/collections", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : call.user().getAsJsonArray("collections")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("url", s.baseUrl() + str(item, "url"));
                list.add(item);
            }
            return list;
        });

        // {collectionNum, attentionNum, fansNum}
        s.route("/api/user/counts", call -> {
            JsonObject user = call.user();
            JsonObject counts = new JsonObject();
            counts.addProperty("collectionNum", user.getAsJsonArray("collections").size());
            counts.addProperty("attentionNum", user.getAsJsonArray("attention").size());
            counts.addProperty("fansNum", user.getAsJsonArray("fans").size());
            return counts;
        });

        // records a tool click; answers how often that tool was clicked {toolId, clicks}
        s.route("/api/tool/click", call -> {
            JsonObject click = new JsonObject();
            for (String name : new String[]{"type", "toolId", "versionCode", "taxpayerNumber", "taxofficeCode"}) {
                click.addProperty(name, call.param(name) == null ? "" : call.param(name));
            }
            String toolId = required(call, "toolId", "toolId");
            try {
                click.addProperty("cellphone", str(call.user(), "cellphone"));
            } catch (ApiError notLoggedIn) {
                click.addProperty("cellphone", "");
            }
            JsonArray clicks = state.getAsJsonArray("toolClicks");
            clicks.add(click);
            int count = 0;
            for (JsonElement e : clicks) {
                if (toolId.equals(str(e.getAsJsonObject(), "toolId"))) {
                    count++;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("toolId", toolId);
            result.addProperty("clicks", count);
            return result;
        });

        s.page("/views/attention.html", page("我的关注", "您关注的账号"));
        s.page("/views/fans.html", page("我的粉丝", "关注您的账号"));
        s.page("/views/feedback.html", page("意见反馈", "请留下您的意见和建议"));
        s.page("/views/user-agreement.html", page("用户使用协议与隐私政策", "税企通用户使用协议与隐私政策"));
        s.page("/views/forward.html", page("税企通", "正在跳转..."));
        s.page("/views/download.html", page("下载税企通", "税企通Android版下载"));
    }

    /** The login answer, shaped as UserInfoModel; openStatus lists the bound platforms. */
    private static JsonObject userInfo(BackendServer s, JsonObject user) {
        JsonObject center = new JsonObject();
        center.addProperty("accessToken", str(user, "token"));

        JsonObject profile = new JsonObject();
        profile.addProperty("jid", str(user, "cellphone"));
        profile.addProperty("phone", str(user, "cellphone"));
        profile.addProperty("nickname", str(user, "nickname"));
        profile.addProperty("realName", str(user, "realName"));
        String avatar = str(user, "avatar");
        profile.addProperty("avatar", avatar.isEmpty() ? "" : s.baseUrl() + "/img/user/" + avatar);

        JsonObject auth = new JsonObject();
        auth.addProperty("realName", str(user, "realName"));
        auth.addProperty("idCard", str(user, "idCard"));
        auth.addProperty("authStatus", user.has("authStatus") && user.get("authStatus").getAsBoolean());

        JsonObject info = new JsonObject();
        info.add("userCenter", center);
        info.add("user", profile);
        info.add("userAuth", auth);
        info.add("openStatus", bound(user));
        return info;
    }

    /** ["qq", "wechat"]: the platforms with an openid. */
    private static JsonArray bound(JsonObject user) {
        JsonArray platforms = new JsonArray();
        if (!str(user, "qqOpenid").isEmpty()) {
            platforms.add("qq");
        }
        if (!str(user, "wxOpenid").isEmpty()) {
            platforms.add("wechat");
        }
        return platforms;
    }

    private static String openidField(String platform) throws ApiError {
        if ("qq".equals(platform)) {
            return "qqOpenid";
        }
        if ("wechat".equals(platform)) {
            return "wxOpenid";
        }
        throw new ApiError(1, "不支持的平台：" + platform);
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static String required(BackendServer.Call call, String name, String label) throws ApiError {
        String value = call.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(1, "请输入" + label);
        }
        return value.trim();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** Serves the avatars at /img/user/NAME and a page for every collected item. */
    private static void registerFiles(BackendServer s, JsonArray users) {
        Set<String> paths = new HashSet<>();
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            String avatar = str(user, "avatar");
            if (!avatar.isEmpty() && paths.add("/img/user/" + avatar)) {
                s.bytes("/img/user/" + avatar, "image/png", read("/data/user/" + avatar));
            }
            for (JsonElement c : user.getAsJsonArray("collections")) {
                JsonObject item = c.getAsJsonObject();
                if (paths.add(str(item, "url"))) {
                    s.page(str(item, "url"), page(str(item, "title"), str(item, "title")));
                }
            }
        }
    }

    private static byte[] read(String resource) {
        try (InputStream in = UserRoutes.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("no file " + resource);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
