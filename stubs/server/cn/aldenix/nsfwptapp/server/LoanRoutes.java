package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.aldenix.nsfwptapp.server.BackendServer.ApiError;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Backend stand-in: the tax-bank loan endpoints. Banks (per city code) and the users' loan orders
 * live in data/loans.json; applying adds an order (已申请), cancelling makes it 已取消.
 * Bank images are files under data/loan/, served at /img/loan/.
 */
class LoanRoutes {
    private static final int PAGE_SIZE = 10;

    static void register(final BackendServer s) throws IOException {
        final JsonObject state = s.data("loans");
        final JsonArray banks = state.getAsJsonArray("banks");
        final JsonArray orders = state.getAsJsonArray("orders");
        Set<String> files = new HashSet<>();
        for (JsonElement e : banks) {
            for (String field : new String[] {"iconurl", "bgurl"}) {
                String file = str(e.getAsJsonObject(), field);
                if (files.add(file)) {
                    s.bytes("/img/loan/" + file, "image/png",
                            Files.readAllBytes(Paths.get(LoanRoutes.class.getResource("/data/loan/" + file).getPath())));
                }
            }
        }

        // banks of a city, as TaxLoanBankListResult {data:[...]}
        s.route("/api/loan/banks", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : banks) {
                JsonObject bank = e.getAsJsonObject();
                if (str(bank, "cityCode").equals(call.param("cityCode"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("code", str(bank, "code"));
                    row.addProperty("name", str(bank, "bankname"));
                    row.addProperty("cknh", str(bank, "cknh"));
                    row.addProperty("dkfs", str(bank, "dkfs"));
                    row.addProperty("sxjezg", str(bank, "zgsxje"));
                    row.addProperty("qx", str(bank, "qx"));
                    row.addProperty("icon", s.baseUrl() + "/img/loan/" + str(bank, "iconurl"));
                    row.addProperty("imgBack", s.baseUrl() + "/img/loan/" + str(bank, "bgurl"));
                    list.add(row);
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", list);
            return result;
        });

        // one bank's product in full, as TaxLoanBankDetailInfo
        s.route("/api/loan/bank", call -> {
            JsonObject detail = bank(banks, call.param("id")).deepCopy();
            detail.addProperty("iconurl", s.baseUrl() + "/img/loan/" + str(detail, "iconurl"));
            detail.addProperty("bgurl", s.baseUrl() + "/img/loan/" + str(detail, "bgurl"));
            return detail;
        });

        // a new application of the user, answered with its number {bh}
        s.route("/api/loan/order/add", call -> {
            JsonObject user = call.user();
            String role = call.param("sqrjs");
            if (role == null || role.isEmpty() || "4".equals(role)) {
                throw new ApiError(403, "您没有此企业申请权限");
            }
            JsonObject bank = bank(banks, call.param("bankid"));
            int seq = state.get("orderSeq").getAsInt() + 1;
            state.addProperty("orderSeq", seq);
            Date now = new Date();
            JsonObject order = new JsonObject();
            order.addProperty("bh", "SYHD" + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", seq));
            order.addProperty("owner", str(user, "cellphone"));
            order.addProperty("bankid", str(bank, "code"));
            order.addProperty("sqrjs", role);
            for (String name : new String[] {"nsrsbh", "nsrmc", "rzlx", "rzje", "dkqx", "qwdzrq", "jkyt", "lxdh"}) {
                String value = call.param(name);
                if (value == null || value.isEmpty()) {
                    throw new ApiError(400, "缺少" + name);
                }
                order.addProperty(name, value);
            }
            order.addProperty("sqsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            order.addProperty("action", "已申请");
            orders.add(order);
            JsonObject result = new JsonObject();
            result.addProperty("bh", str(order, "bh"));
            return result;
        });

        // one page (from 1) of the user's orders, newest first
        s.route("/api/loan/orders", call -> {
            String owner = str(call.user(), "cellphone");
            String page = call.param("page");
            int first = ((page == null ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE;
            JsonArray result = new JsonArray();
            int index = 0;
            for (int i = orders.size() - 1; i >= 0 && result.size() < PAGE_SIZE; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (owner.equals(str(order, "owner")) && index++ >= first) {
                    result.add(order);
                }
            }
            return result;
        });

        // one order of the user
        s.route("/api/loan/order", call -> order(orders, call));

        // action 2 cancels an order that is still applied for
        s.route("/api/loan/order/operate", call -> {
            JsonObject order = order(orders, call);
            if (!"2".equals(call.param("action"))) {
                throw new ApiError(400, "不支持的操作");
            }
            if (!"已申请".equals(str(order, "action"))) {
                throw new ApiError(409, "该申请当前状态为" + str(order, "action") + "，不能取消");
            }
            order.addProperty("action", "已取消");
            return null;
        });
    }

    /** The calling user's order named by the "bh" parameter. */
    private static JsonObject order(JsonArray orders, BackendServer.Call call) throws ApiError {
        JsonObject order = BackendServer.find(orders, "bh", call.param("bh"));
        if (order == null || !str(order, "owner").equals(str(call.user(), "cellphone"))) {
            throw new ApiError(404, "未找到该贷款申请");
        }
        return order;
    }

    private static JsonObject bank(JsonArray banks, String code) throws ApiError {
        JsonObject bank = BackendServer.find(banks, "code", code);
        if (bank == null) {
            throw new ApiError(404, "未找到该贷款产品");
        }
        return bank;
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }
}
