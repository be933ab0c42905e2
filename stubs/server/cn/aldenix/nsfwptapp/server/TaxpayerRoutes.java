package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.aldenix.nsfwptapp.server.BackendServer.ApiError;

import java.util.Map;

/**
 * Backend stand-in: the taxpayer endpoints. data/taxpayers.json holds the tax registry and each user's
 * taxpayers by cellphone: a registry number with the user's bound flag bdbz and any fields that are out
 * of date until synced.
 */
class TaxpayerRoutes {
    private static final String UNKNOWN = "未查询到该纳税人信息";

    static void register(final BackendServer s) {
        final JsonObject state = s.data("taxpayers");
        for (Map.Entry<String, JsonElement> user : state.getAsJsonObject("userTaxpayers").entrySet()) {
            for (JsonElement mine : user.getValue().getAsJsonArray()) {
                copy(registered(state, str(mine.getAsJsonObject(), "taxpayerNumber")), mine.getAsJsonObject(), false);
            }
        }

        // the user's taxpayers, bound or not, as TaxpayerListModel
        s.route("/api/taxpayer/list", call -> {
            JsonObject result = new JsonObject();
            result.add("taxpayerList", taxpayersOf(state, call).deepCopy());
            return result;
        });

        // bdbz=Y binds, bdbz=N unbinds the user's taxpayer with that djxh and roleCode
        s.route("/api/taxpayer/bdbz", call -> {
            String bdbz = call.param("bdbz");
            JsonObject taxpayer = BackendServer.find(taxpayersOf(state, call), "djxh", call.param("djxh"));
            if (taxpayer == null || !str(taxpayer, "roleCode").equals(call.param("roleCode"))) {
                throw new ApiError(1, UNKNOWN);
            }
            if (!"Y".equals(bdbz) && !"N".equals(bdbz)) {
                throw new ApiError(1, "绑定标志只能是Y或N");
            }
            taxpayer.addProperty("bdbz", bdbz);
            return null;
        });

        // action=add: a registry taxpayer joins the user's list, not bound; update: the user's copy is synced
        s.route("/api/taxpayer/manage", call -> {
            String number = String.valueOf(call.param("taxpayerNumber")).trim();
            JsonArray mine = taxpayersOf(state, call);
            JsonObject known = registered(state, number);
            JsonObject taxpayer = known == null ? null : BackendServer.find(mine, "taxpayerNumber", str(known, "taxpayerNumber"));
            if ("add".equals(call.param("action")) && known != null && taxpayer == null) {
                taxpayer = new JsonObject();
                taxpayer.addProperty("bdbz", "N");
                mine.add(taxpayer);
            } else if (!"update".equals(call.param("action")) || taxpayer == null) {
                throw new ApiError(1, known == null ? UNKNOWN : taxpayer == null ? "该企业不在您的企业列表中" : "该企业已在您的企业列表中");
            }
            copy(known, taxpayer, true);
            return null;
        });
    }

    private static void copy(JsonObject from, JsonObject to, boolean overwrite) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            if (overwrite || !to.has(field.getKey())) {
                to.add(field.getKey(), field.getValue().deepCopy());
            }
        }
    }

    /** The taxpayers of the calling user; a user without any gets an empty list. */
    private static JsonArray taxpayersOf(JsonObject state, BackendServer.Call call) throws ApiError {
        String cellphone = str(call.user(), "cellphone");
        JsonObject byUser = state.getAsJsonObject("userTaxpayers");
        if (!byUser.has(cellphone)) {
            byUser.add(cellphone, new JsonArray());
        }
        return byUser.getAsJsonArray(cellphone);
    }

    /** The registry entry with that taxpayer number or credit code, or null. */
    private static JsonObject registered(JsonObject state, String number) {
        JsonArray registry = state.getAsJsonArray("registry");
        JsonObject known = BackendServer.find(registry, "taxpayerNumber", number);
        return known != null ? known : BackendServer.find(registry, "shxydm", number);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
