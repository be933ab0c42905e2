package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.aldenix.nsfwptapp.server.BackendServer.ApiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Backend stand-in: the tax-bank loan endpoints. Banks (per city code) and the users' loan orders
 * live in data/loans.json; applying adds an order ("已申请"), cancelling turns it into "已取消".
 * Bank images are files under data/loan/, served at /img/loan/.
 */
class LoanRoutes {

    /** Orders per page of the loan list. */
    static final int PAGE_SIZE = 10;

    static final String APPLIED = "已申请";
    static final String CANCELLED = "已取消";

    static void register(final BackendServer s) {
        final JsonObject state = s.data("loans");
        registerImages(s, state);

        // banks of a city, as TaxLoanBankListResult {data:[...]}
        s.route("/api/loan/banks", call -> {
            String cityCode = required(call, "cityCode", "城市代码");
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("banks")) {
                JsonObject bank = e.getAsJsonObject();
                if (cityCode.equals(str(bank, "cityCode"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("code", str(bank, "code"));
                    row.addProperty("name", str(bank, "bankname"));
                    row.addProperty("cknh", str(bank, "cknh"));
                    row.addProperty("dkfs", str(bank, "dkfs"));
                    row.addProperty("sxjezg", str(bank, "zgsxje"));
                    row.addProperty("qx", str(bank, "qx"));
                    row.addProperty("icon", imageUrl(s, str(bank, "iconurl")));
                    row.addProperty("imgBack", imageUrl(s, str(bank, "bgurl")));
                    list.add(row);
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", list);
            return result;
        });

        // one bank's product in full, as TaxLoanBankDetailInfo
        s.route("/api/loan/bank", call -> {
            JsonObject detail = bank(state, required(call, "id", "产品编号")).deepCopy();
            detail.addProperty("iconurl", imageUrl(s, str(detail, "iconurl")));
            detail.addProperty("bgurl", imageUrl(s, str(detail, "bgurl")));
            return detail;
        });

        // a new application of the user, answered with its number {bh}
        s.route("/api/loan/order/add", call -> {
            JsonObject user = call.user();
            String nsrsbh = required(call, "nsrsbh", "纳税人识别号");
            String nsrmc = required(call, "nsrmc", "企业名称");
            String role = call.param("sqrjs");
            if (role == null || role.trim().isEmpty() || "4".equals(role.trim())) {
                throw new ApiError(403, "您没有此企业申请权限");
            }
            JsonObject bank = bank(state, required(call, "bankid", "产品编号"));
            long rzje = number(required(call, "rzje", "融资金额"), "融资金额");
            long maxAmount = Long.parseLong(str(bank, "zgsxje"));
            if (rzje <= 0 || rzje > maxAmount) {
                throw new ApiError(400, "融资金额须在1元至" + maxAmount + "元之间");
            }
            long dkqx = number(required(call, "dkqx", "贷款期限"), "贷款期限");
            long maxTerm = Long.parseLong(str(bank, "qx").replace("个月", ""));
            if (dkqx < 1 || dkqx > maxTerm) {
                throw new ApiError(400, "贷款期限须在1至" + maxTerm + "个月之间");
            }
            String qwdzrq = required(call, "qwdzrq", "期望到账日期");
            checkNotBeforeToday(qwdzrq);
            String jkyt = required(call, "jkyt", "借款用途");
            String lxdh = required(call, "lxdh", "联系电话");
            String rzlx = call.param("rzlx");

            int seq = state.get("orderSeq").getAsInt() + 1;
            state.addProperty("orderSeq", seq);
            Date now = new Date();
            JsonObject order = new JsonObject();
            order.addProperty("bh", "SYHD" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", seq));
            order.addProperty("owner", str(user, "cellphone"));
            order.addProperty("bankid", str(bank, "code"));
            order.addProperty("nsrsbh", nsrsbh);
            order.addProperty("nsrmc", nsrmc);
            order.addProperty("sqrjs", role.trim());
            order.addProperty("rzlx", rzlx == null || rzlx.trim().isEmpty() ? str(bank, "dkfs") : rzlx.trim());
            order.addProperty("rzje", String.valueOf(rzje));
            order.addProperty("dkqx", String.valueOf(dkqx));
            order.addProperty("qwdzrq", qwdzrq);
            order.addProperty("jkyt", jkyt);
            order.addProperty("lxdh", lxdh);
            order.addProperty("sqsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("action", APPLIED);
            state.getAsJsonArray("orders").add(order);

            JsonObject result = new JsonObject();
            result.addProperty("bh", str(order, "bh"));
            return result;
        });

        // one page (1-based) of the user's orders, newest first
        s.route("/api/loan/orders", call -> {
            String owner = str(call.user(), "cellphone");
            String pageText = call.param("page");
            long page = pageText == null || pageText.trim().isEmpty() ? 1 : number(pageText, "页码");
            if (page < 1) {
                throw new ApiError(400, "页码须从1开始");
            }
            JsonArray orders = state.getAsJsonArray("orders");
            JsonArray result = new JsonArray();
            long first = (page - 1) * PAGE_SIZE;
            long index = 0;
            for (int i = orders.size() - 1; i >= 0 && result.size() < PAGE_SIZE; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (owner.equals(str(order, "owner")) && index++ >= first) {
                    result.add(order);
                }
            }
            return result;
        });

        // one order of the user
        s.route("/api/loan/order", call -> order(state, call));

        // an operation on one order of the user: action 2 cancels it while it is still applied for
        s.route("/api/loan/order/operate", call -> {
            JsonObject order = order(state, call);
            String action = required(call, "action", "操作类型");
            if (!"2".equals(action)) {
                throw new ApiError(400, "不支持的操作：" + action);
            }
            if (!APPLIED.equals(str(order, "action"))) {
                throw new ApiError(409, "该申请当前状态为" + str(order, "action") + "，不能取消");
            }
            order.addProperty("action", CANCELLED);
            return null;
        });
    }

    /** The calling user's order named by the "bh" parameter. */
    private static JsonObject order(JsonObject state, BackendServer.Call call) throws ApiError {
        String owner = str(call.user(), "cellphone");
        JsonObject order = BackendServer.find(state.getAsJsonArray("orders"), "bh", required(call, "bh", "审批单号"));
        if (order == null || !owner.equals(str(order, "owner"))) {
            throw new ApiError(404, "未找到该贷款申请");
        }
        return order;
    }

    private static JsonObject bank(JsonObject state, String code) throws ApiError {
        JsonObject bank = BackendServer.find(state.getAsJsonArray("banks"), "code", code);
        if (bank == null) {
            throw new ApiError(404, "未找到该贷款产品");
        }
        return bank;
    }

    private static String required(BackendServer.Call call, String name, String label) throws ApiError {
        String value = call.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(400, "请填写" + label);
        }
        return value.trim();
    }

    private static long number(String value, String label) throws ApiError {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, label + "须为整数");
        }
    }

    /** The app sends the date as yyyy年MM月dd日; it may be today or later. */
    private static void checkNotBeforeToday(String date) throws ApiError {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        format.setLenient(false);
        try {
            Date day = format.parse(date);
            if (day.before(format.parse(format.format(new Date())))) {
                throw new ApiError(400, "期望到账日期不能早于今天");
            }
        } catch (ParseException e) {
            throw new ApiError(400, "期望到账日期格式有误");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String imageUrl(BackendServer s, String file) {
        return file == null || file.isEmpty() ? "" : s.baseUrl() + "/img/loan/" + file;
    }

    /** Serves every bank image named in the data at /img/loan/NAME. */
    private static void registerImages(BackendServer s, JsonObject state) {
        Set<String> files = new LinkedHashSet<>();
        for (JsonElement e : state.getAsJsonArray("banks")) {
            files.add(str(e.getAsJsonObject(), "iconurl"));
            files.add(str(e.getAsJsonObject(), "bgurl"));
        }
        for (String file : files) {
            if (file == null || file.isEmpty()) {
                continue;
            }
            try (InputStream in = LoanRoutes.class.getResourceAsStream("/data/loan/" + file)) {
                if (in == null) {
                    throw new IllegalStateException("no image data/loan/" + file);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                s.bytes("/img/loan/" + file, "image/png", out.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
