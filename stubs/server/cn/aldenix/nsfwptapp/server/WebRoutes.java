package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Backend stand-in: the web endpoints (browse counts of pushed messages, real-name verify and
 * submit) and the test pages the web screen opens. State: data/web.json ("browse" counts per
 * message id, "realNameRegistry" the names and id cards known to belong together).
 */
class WebRoutes {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    static void register(final BackendServer s) {
        s.route("/api/message/browse", call -> {
            String msgId = call.param("msgId");
            if (msgId == null || msgId.isEmpty()) {
                throw new BackendServer.ApiError(400, "缺少消息编号");
            }
            JsonObject browse = s.data("web").getAsJsonObject("browse");
            int count = browse.has(msgId) ? browse.get(msgId).getAsInt() + 1 : 1;
            browse.addProperty(msgId, count);
            return count;
        });

        s.route("/api/user/realname/verify", call -> {
            String name = trim(call.param("name"));
            String idCard = trim(call.param("idCard")).toUpperCase();
            if (name.isEmpty() || idCard.isEmpty()) {
                throw new BackendServer.ApiError(400, "姓名和身份证号不能为空");
            }
            boolean match = false;
            for (JsonElement e : s.data("web").getAsJsonArray("realNameRegistry")) {
                JsonObject person = e.getAsJsonObject();
                match |= name.equals(person.get("name").getAsString()) && idCard.equals(person.get("idCard").getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("resultState", match);
            return answer;
        });

        s.route("/api/user/realname/submit", call -> {
            JsonObject user = call.user();
            String name = trim(call.param("name"));
            String idCard = trim(call.param("idCard")).toUpperCase();
            if (name.length() < 2) {
                throw new BackendServer.ApiError(400, "请输入真实姓名");
            }
            if (!validIdCard(idCard)) {
                throw new BackendServer.ApiError(400, "身份证号码格式不正确");
            }
            user.addProperty("realName", name);
            user.addProperty("idCard", idCard);
            user.addProperty("authStatus", true);
            return user.get("authStatus");
        });

        s.page("/views/webtest.html", page("网页测试", "webtest2.html"));
        s.page("/views/webtest2.html", page("第二页", "webtest.html"));
    }

    /** 18 characters: 17 digits and the GB 11643 check character (digit or X). */
    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** A page with buttons that call the app's bridge (window.sqt); it lists what the app answers. */
    private static String page(String title, String next) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><a href=\"" + next + "\">下一页</a><br>"
                + "<button onclick=\"sqt.requestScan(1)\">扫一扫</button>"
                + "<button onclick=\"sqt.choosePicture('pic1',false,true)\">上传图片</button>"
                + "<input type=\"file\">"
                + "<button onclick=\"sqt.checkRealName()\">实名认证</button>"
                + "<button onclick=\"sqt.autoLogin()\">自动登录</button>"
                + "<button onclick=\"sqt.checkUserAuth(location.href)\">校验实名</button>"
                + "<button onclick=\"sqt.showHeader()\">显示标题栏</button>"
                + "<pre id=\"log\"></pre><script>"
                + "['sqtScanResult','uploadPicProgressCallback','uploadPicCallback','sqtisrealname','authCallback',"
                + "'autoLoginCallback','sqtOpenWXPayResult'].forEach(function(n){window[n]=function(){"
                + "document.getElementById('log').textContent+=n+' '+[].join.call(arguments,' ')+'\\n';};});"
                + "if(window.sqt){sqt.onReady();}</script></body></html>";
    }
}
