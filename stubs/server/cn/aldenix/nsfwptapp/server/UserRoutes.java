package cn.aldenix.nsfwptapp.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.aldenix.nsfwptapp.server.BackendServer.ApiError;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * Backend stand-in: the user endpoints. Users live in data/users.json (password, token of the last
 * login, profile, real-name data, QQ / WeChat openids, collections, attention, fans); tool clicks
 * are appended to "toolClicks". Avatars are files under data/user/, served at /img/user/.
 */
class UserRoutes {

    static void register(final BackendServer s) throws IOException {
        final JsonObject state = s.data("users");
        final JsonArray users = state.getAsJsonArray("users");
        for (JsonElement e : users) {
            String avatar = str(e.getAsJsonObject(), "avatar");
            s.bytes("/img/user/" + avatar, "image/png",
                    Files.readAllBytes(Paths.get(UserRoutes.class.getResource("/data/user/" + avatar).getPath())));
        }

        // password login: a new token per login
        s.route("/api/user/login", call -> {
            JsonObject user = BackendServer.find(users, "cellphone", call.param("cellphone"));
            if (user == null || !str(user, "password").equals(call.param("password"))) {
                throw new ApiError(1, "用户名或密码错误");
            }
            user.addProperty("token", UUID.randomUUID().toString());
            return userInfo(s, user);
        });

        // login again with the token of the last login
        s.route("/api/user/tokenLogin", call -> {
            JsonObject user = BackendServer.find(users, "cellphone", call.param("cellphone"));
            if (user == null || str(user, "token").isEmpty() || !str(user, "token").equals(call.param("token"))) {
                throw new ApiError(2, "登录已失效，请重新登录");
            }
            return userInfo(s, user);
        });

        // bind (bind=Y, openid) or unbind (bind=N) the user's QQ / WeChat account
        s.route("/api/user/bindThird", call -> {
            JsonObject user = call.user();
            String field = "qq".equals(call.param("platform")) ? "qqOpenid" : "wxOpenid";
            boolean bind = "Y".equals(call.param("bind"));
            user.addProperty(field, bind ? call.param("openid") : "");
            return bound(user);
        });

        s.route("/api/user/changePassword", call -> {
            JsonObject user = call.user();
            if (!str(user, "password").equals(call.param("oldPassword"))) {
                throw new ApiError(1, "原密码错误");
            }
            user.addProperty("password", call.param("newPassword"));
            return null;
        });

        // the user's collected pages [{title, url}]
        s.route("/api/user/collections", call -> {
            JsonArray list = call.user().getAsJsonArray("collections").deepCopy();
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("url", s.baseUrl() + str(e.getAsJsonObject(), "url"));
            }
            return list;
        });

        s.route("/api/user/counts", call -> {
            JsonObject user = call.user();
            JsonObject counts = new JsonObject();
            counts.addProperty("collectionNum", user.getAsJsonArray("collections").size());
            counts.addProperty("attentionNum", user.getAsJsonArray("attention").size());
            counts.addProperty("fansNum", user.getAsJsonArray("fans").size());
            return counts;
        });

        // records a tool click with the parameters it came with
        s.route("/api/tool/click", call -> {
            state.getAsJsonArray("toolClicks").add(new Gson().toJsonTree(call.params));
            return null;
        });

        s.page("/views/attention.html", page("我的关注"));
        s.page("/views/fans.html", page("我的粉丝"));
        s.page("/views/feedback.html", page("意见反馈"));
        s.page("/views/user-agreement.html", page("用户使用协议与隐私政策"));
        s.page("/views/forward.html", page("税企通"));
        s.page("/views/download.html", page("下载税企通"));
        s.page("/views/collection/", page("我的收藏"));
    }

    /** The login answer, shaped as UserInfoModel; openStatus lists the bound platforms. */
    private static JsonObject userInfo(BackendServer s, JsonObject user) {
        JsonObject info = new JsonObject();
        info.add("userCenter", new JsonObject());
        info.getAsJsonObject("userCenter").addProperty("accessToken", str(user, "token"));
        JsonObject profile = new JsonObject();
        profile.addProperty("phone", str(user, "cellphone"));
        profile.addProperty("nickname", str(user, "nickname"));
        profile.addProperty("avatar", s.baseUrl() + "/img/user/" + str(user, "avatar"));
        info.add("user", profile);
        JsonObject auth = new JsonObject();
        auth.addProperty("realName", str(user, "realName"));
        auth.addProperty("idCard", str(user, "idCard"));
        auth.addProperty("authStatus", user.has("authStatus") && user.get("authStatus").getAsBoolean());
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

    private static String page(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1></body></html>";
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }
}
