package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Backend stand-in: the app endpoints (newest version against the caller's, the splash advert),
 * the download page the version dialog opens and the advert image. State: data/app.json
 * ("version" the newest release, "advert" its image file under data/app/ and display time in
 * seconds; an empty image means no advert).
 */
class AppRoutes {
    static void register(final BackendServer s) {
        s.route("/api/app/version", call -> {
            int current;
            try {
                current = Integer.parseInt(call.param("versionCode").trim());
            } catch (NullPointerException | NumberFormatException e) {
                throw new BackendServer.ApiError(400, "缺少版本号");
            }
            JsonObject latest = s.data("app").getAsJsonObject("version");
            int latestCode = latest.get("versionCode").getAsInt();
            JsonObject answer = new JsonObject();
            answer.addProperty("versionCode", latestCode);
            answer.addProperty("versionName", latest.get("versionName").getAsString());
            answer.addProperty("downloadUrl", s.baseUrl() + latest.get("downloadPage").getAsString());
            answer.addProperty("hasNew", latestCode > current);
            return answer;
        });

        s.route("/api/app/advert", call -> {
            JsonObject advert = s.data("app").getAsJsonObject("advert");
            String image = advert.has("image") ? advert.get("image").getAsString() : "";
            JsonObject answer = new JsonObject();
            answer.addProperty("imageUrl", image.isEmpty() ? "" : s.baseUrl() + "/img/app/" + image);
            answer.addProperty("time", image.isEmpty() ? "" : advert.get("time").getAsString());
            return answer;
        });

        s.page(s.data("app").getAsJsonObject("version").get("downloadPage").getAsString(),
                "<html><head><meta charset=\"utf-8\"><title>税企通下载</title></head>"
                        + "<body><h1>税企通 Android 版</h1><p>下载最新版本</p></body></html>");

        String image = s.data("app").getAsJsonObject("advert").get("image").getAsString();
        if (!image.isEmpty()) {
            s.bytes("/img/app/" + image, "image/png", read("/data/app/" + image));
        }
    }

    private static byte[] read(String resource) {
        try (InputStream in = AppRoutes.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("no resource " + resource);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
