package cn.aldenix.nsfwptapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.aldenix.nsfwptapp.server.BackendServer.ApiError;

import java.util.Map;

/**
 * Backend stand-in: the taxpayer endpoints. data/taxpayers.json holds the tax registry ("registry", every
 * taxpayer the backend knows) and each user's taxpayers by cellphone ("userTaxpayers", copies of registry
 * entries with the user's bound flag bdbz, possibly out of date until synced).
 */
class TaxpayerRoutes {
    static final String UNKNOWN = "未查询到该纳税人信息";

    static void register(final BackendServer s) {
        final JsonObject state = s.data("taxpayers");

        // the user's taxpayers, bound or not, as TaxpayerListModel {taxpayerList:[...]}
        s.route("/api/taxpayer/list", call -> {
            JsonObject result = new JsonObject();
            result.add("taxpayerList", taxpayersOf(state, call).deepCopy());
            return result;
        });

        // bdbz=Y binds, bdbz=N unbinds the user's taxpayer with that djxh (and roleCode)
        s.route("/api/taxpayer/bdbz", call -> {
            String bdbz = call.param("bdbz");
            if (!"Y".equals(bdbz) && !"N".equals(bdbz)) {
                throw new ApiError(1, "绑定标志只能是Y或N");
            }
            JsonObject taxpayer = BackendServer.find(taxpayersOf(state, call), "djxh", call.param("djxh"));
            String roleCode = call.param("roleCode");
            if (taxpayer == null || (roleCode != null && !roleCode.equals(str(taxpayer, "roleCode")))) {
                throw new ApiError(1, UNKNOWN);
            }
            taxpayer.addProperty("bdbz", bdbz);
            return null;
        });

        // action=add: a registry taxpayer joins the user's list, not bound; action=update: the user's
        // copy is refreshed from the registry
        s.route("/api/taxpayer/manage", call -> {
            String number = call.param("taxpayerNumber") == null ? "" : call.param("taxpayerNumber").trim();
            if (number.isEmpty()) {
                throw new ApiError(1, "请输入纳税人识别号");
            }
            JsonArray mine = taxpayersOf(state, call);
            String action = call.param("action");
            if ("add".equals(action)) {
                JsonObject known = registered(state, number);
                if (known == null) {
                    throw new ApiError(1, UNKNOWN);
                }
                if (BackendServer.find(mine, "taxpayerNumber", str(known, "taxpayerNumber")) != null) {
                    throw new ApiError(1, "该企业已在您的企业列表中");
                }
                JsonObject taxpayer = known.deepCopy();
                taxpayer.addProperty("bdbz", "N");
                mine.add(taxpayer);
                return null;
            }
            if ("update".equals(action)) {
                JsonObject taxpayer = BackendServer.find(mine, "taxpayerNumber", number);
                if (taxpayer == null) {
                    throw new ApiError(1, "该企业不在您的企业列表中");
                }
                JsonObject known = registered(state, number);
                if (known == null) {
                    throw new ApiError(1, UNKNOWN);
                }
                for (Map.Entry<String, JsonElement> field : known.entrySet()) {
                    taxpayer.add(field.getKey(), field.getValue().deepCopy());
                }
                return null;
            }
            throw new ApiError(1, "不支持的操作：" + action);
        });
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
