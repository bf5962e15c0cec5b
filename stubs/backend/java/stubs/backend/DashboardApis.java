package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The backend stand-in's APIs of the dashboard, the settings and the remaining nodes: the password
 * rules and change, the customer service accounts, the mileage forms the company offers.
 */
final class DashboardApis {
    private DashboardApis() {
    }

    static void register(Backend backend) {
        backend.register("PwRulesTask", DashboardApis::pwRules);
        backend.register("ChangePwTask", DashboardApis::changePw);
        backend.register("GetLineAccountList", DashboardApis::lineAccountList);
        backend.register("GetMilFormList", DashboardApis::milFormList);
    }

    private static JsonObject expired() {
        return Backend.fail("T01", "The login has expired");
    }

    /** The company's password rules: the rules shown to the user and whether the old one is needed. */
    private static JsonObject pwRules(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject rules = backend.data().getAsJsonObject("more_pw_rules");
        JsonObject flags = new JsonObject();
        flags.addProperty("can_change_without_old_upw", rules.get("can_change_without_old_upw").getAsString());
        JsonObject reply = Backend.ok();
        reply.add("rules_flag", flags);
        reply.add("rules_app", rules.getAsJsonArray("rules").deepCopy());
        reply.add("rules_server", rules.getAsJsonArray("rules").deepCopy());
        return reply;
    }

    /** Changes the session user's password when the old one matches and the new one keeps the rules. */
    private static JsonObject changePw(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject user = session.getAsJsonObject("user");
        JsonObject rules = backend.data().getAsJsonObject("more_pw_rules");
        String oldPw = form.getOrDefault("oldpw", "");
        String newPw = form.getOrDefault("newpw", "");
        boolean needOld = !"Y".equalsIgnoreCase(rules.get("can_change_without_old_upw").getAsString());
        if (needOld && !user.get("password").getAsString().equals(oldPw)) {
            return Backend.fail("P01", "The old password is wrong");
        }
        JsonArray broken = new JsonArray();
        for (JsonElement e : rules.getAsJsonArray("rules")) {
            JsonObject rule = e.getAsJsonObject();
            String code = rule.get("rules_code").getAsString();
            int value = Integer.parseInt(rule.getAsJsonArray("rules_value").get(0).getAsString());
            boolean kept = true;
            if (code.equals("min_length")) kept = newPw.length() >= value;
            if (code.equals("need_digit")) kept = newPw.chars().filter(Character::isDigit).count() >= value;
            if (!kept) broken.add(rule.deepCopy());
        }
        if (broken.size() > 0) {
            JsonObject reply = Backend.fail("P02", "The new password does not keep the rules: "
                    + broken.get(0).getAsJsonObject().get("rules_desc").getAsString());
            reply.add("err_rules", broken);
            return reply;
        }
        user.addProperty("password", newPw);
        return Backend.ok();
    }

    /** The company's customer service (LINE) accounts of the bind type asked for (all for ""). */
    private static JsonObject lineAccountList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        String bindType = form.getOrDefault("bind_type", "");
        JsonArray data = new JsonArray();
        for (JsonElement e : backend.data().getAsJsonArray("more_line_accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (bindType.isEmpty() || bindType.equals(account.get("bind_type").getAsString())) data.add(account.deepCopy());
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /** The mileage forms the company offers its users. */
    private static JsonObject milFormList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject reply = Backend.ok();
        reply.add("mil_forms", backend.data().getAsJsonArray("more_mil_forms").deepCopy());
        return reply;
    }
}
