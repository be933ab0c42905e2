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
    private static final String CHECK_CODES = "10X98765432";

    static void register(final BackendServer s) {
        s.route("/api/message/browse", call -> {
            String msgId = call.param("msgId");
            if (msgId == null || msgId.isEmpty()) {
                throw new BackendServer.ApiError(400, "缺少消息编号");
            }
            JsonObject browse = s.data("web").getAsJsonObject("browse");
            int count = browse.has(msgId) ? browse.get(msgId).getAsInt() + 1 : 1;
            browse.addProperty(msgId, count);
            JsonObject answer = new JsonObject();
            answer.addProperty("msgId", msgId);
            answer.addProperty("browseNumber", count);
            return answer;
        });

        s.route("/api/user/realname/verify", call -> {
            String name = call.param("name");
            String idCard = call.param("idCard");
            if (isEmpty(name) || isEmpty(idCard)) {
                throw new BackendServer.ApiError(400, "姓名和身份证号不能为空");
            }
            boolean match = false;
            for (JsonElement e : s.data("web").getAsJsonArray("realNameRegistry")) {
                JsonObject person = e.getAsJsonObject();
                match |= name.trim().equals(person.get("name").getAsString())
                        && idCard.trim().equalsIgnoreCase(person.get("idCard").getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("resultState", match);
            return answer;
        });

        s.route("/api/user/realname/submit", call -> {
            JsonObject user = call.user();
            String name = call.param("name") == null ? "" : call.param("name").trim();
            String idCard = call.param("idCard") == null ? "" : call.param("idCard").trim().toUpperCase();
            if (name.length() < 2) {
                throw new BackendServer.ApiError(400, "请输入真实姓名");
            }
            if (!validIdCard(idCard)) {
                throw new BackendServer.ApiError(400, "身份证号码格式不正确");
            }
            user.addProperty("realName", name);
            user.addProperty("idCard", idCard);
            user.addProperty("authStatus", true);
            JsonObject answer = new JsonObject();
            answer.addProperty("realName", name);
            answer.addProperty("authStatus", true);
            return answer;
        });

        s.page("/views/webtest.html", page("网页测试", "webtest2.html"));
        s.page("/views/webtest2.html", page("第二页", "webtest.html"));
    }

    /** 18 characters: 17 digits and the GB 11643 check character (digit or X). */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A page with buttons that call the app's bridge (window.sqt) and show what the app answers. */
    private static String page(String title, String next) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><a id=\"next\" href=\"" + next + "\">下一页</a><br>"
                + "<button onclick=\"sqt.requestScan(1)\">扫一扫</button>"
                + "<button onclick=\"sqt.choosePicture('pic1',false,true)\">上传图片</button>"
                + "<input type=\"file\" id=\"file\">"
                + "<button onclick=\"sqt.checkRealName()\">实名认证</button>"
                + "<button onclick=\"sqt.autoLogin()\">自动登录</button>"
                + "<button onclick=\"sqt.checkUserAuth(location.href)\">校验实名</button>"
                + "<button onclick=\"sqt.showHeader()\">显示标题栏</button>"
                + "<pre id=\"log\"></pre><script>"
                + "function log(){document.getElementById('log').textContent+="
                + "Array.prototype.join.call(arguments,' ')+'\\n';}"
                + "function sqtScanResult(t){log('scan',t);}"
                + "function uploadPicProgressCallback(id,p){log('progress',id,p);}"
                + "function uploadPicCallback(id,data,url){log('picture',id,url);}"
                + "function sqtisrealname(b){log('realname',b);}"
                + "function authCallback(s,m){log('auth',s,m);}"
                + "function autoLoginCallback(ok,m){log('login',ok,m);}"
                + "function sqtOpenWXPayResult(r){log('pay',r);}"
                + "if(window.sqt){sqt.onReady();}"
                + "</script></body></html>";
    }
}
