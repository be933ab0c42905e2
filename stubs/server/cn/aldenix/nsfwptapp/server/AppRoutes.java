package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Backend stand-in: the newest version against the caller's, the splash advert, the download page
 * and the advert image. State: data/app.json ("version"; "advert" image under data/app/ and time in
 * seconds, an empty image meaning none).
 */
class AppRoutes {
    static void register(final BackendServer s) throws IOException {
        JsonObject app = s.data("app");
        s.route("/api/app/version", call -> {
            JsonObject latest = app.getAsJsonObject("version");
            JsonObject answer = new JsonObject();
            answer.addProperty("versionName", latest.get("versionName").getAsString());
            answer.addProperty("downloadUrl", s.baseUrl() + latest.get("downloadPage").getAsString());
            try {
                answer.addProperty("hasNew", latest.get("versionCode").getAsInt() > Integer.parseInt(call.param("versionCode")));
            } catch (NumberFormatException e) {
                throw new BackendServer.ApiError(400, "缺少版本号");
            }
            return answer;
        });
        s.route("/api/app/advert", call -> {
            JsonObject advert = app.getAsJsonObject("advert");
            String image = advert.get("image").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("imageUrl", image.isEmpty() ? "" : s.baseUrl() + "/img/app/" + image);
            answer.addProperty("time", advert.get("time").getAsString());
            return answer;
        });
        s.page(app.getAsJsonObject("version").get("downloadPage").getAsString(),
                "<html><head><meta charset=\"utf-8\"><title>税企通下载</title></head><body><h1>税企通 Android 版</h1></body></html>");
        String image = app.getAsJsonObject("advert").get("image").getAsString();
        if (!image.isEmpty()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = AppRoutes.class.getResourceAsStream("/data/app/" + image)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            s.bytes("/img/app/" + image, "image/png", out.toByteArray());
        }
    }
}
