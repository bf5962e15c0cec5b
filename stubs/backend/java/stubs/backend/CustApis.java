package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's customer, equipment and query APIs: the customer list (keyword, order,
 * distance from a coordinate), a customer's detail, contacts and job history, the tags, the
 * customer changes, the assistant's answers, the equipment query and the data queries.
 */
final class CustApis {
    private CustApis() {
    }

    static void register(Backend backend) {
        backend.register("GetCustList", CustApis::custList);
    }

    private static JsonObject expired() {
        return Backend.fail("T01", "The login has expired");
    }

    private static JsonArray customers(Backend backend) {
        return backend.data().getAsJsonArray("cust_customers");
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The customers whose code, id, name, address or tags hold every keyword (comma separated). */
    private static JsonObject custList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        String keyword = form.getOrDefault("keyword", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : customers(backend)) {
            JsonObject c = e.getAsJsonObject();
            boolean match = true;
            for (String word : keyword.split(",")) {
                if (word.trim().isEmpty()) continue;
                String all = (text(c, "cust_code") + " " + text(c, "cust_id") + " " + text(c, "cust_name") + " "
                        + text(c, "address") + " " + c.get("tags")).toLowerCase();
                match &= all.contains(word.trim().toLowerCase());
            }
            if (match) found.add(c);
        }
        JsonArray data = new JsonArray();
        for (JsonObject c : found) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"cust_code", "cust_id", "cust_name", "cust_typenames", "cust_groupname",
                    "cust_salsenames", "cust_create_dttm"}) {
                item.addProperty(f, text(c, f));
            }
            data.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        reply.addProperty("qry_msg", "");
        return reply;
    }
}
