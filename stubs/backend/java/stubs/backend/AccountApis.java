/*
 * Answers the account requests by name through handlers registered on Backend. Each handler reads
 * the request's form fields and builds a JSON reply from Backend.ok, or from Backend.fail with a
 * code and a message. The handlers share the data that backend.data() and the session calls hold:
 * a login opens a session that logout closes and the push-id handler writes into, and a trial
 * account appends a company that later lookups can find.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The backend stand-in's account APIs: version check, server of a company, login, logout, trial
 * account, forgotten password and the device's push id.
 */
final class AccountApis {
    private AccountApis() {
    }

    static void register(Backend backend) {
        backend.register("VersionCheckTask", AccountApis::versionCheck);
        backend.register("GetServer", AccountApis::getServer);
        backend.register("LoginTask", AccountApis::login);
        backend.register("LogoutTask", AccountApis::logout);
        backend.register("GetTrialAccountTask", AccountApis::trialAccount);
        backend.register("tc_Forget", AccountApis::forget);
        backend.register("AppPushIDTask", AccountApis::pushId);
    }

    private static JsonObject versionCheck(Backend backend, Map<String, String> form) {
        JsonObject reply = Backend.ok();
        for (Map.Entry<String, com.google.gson.JsonElement> field : backend.data().getAsJsonObject("app_version").entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        return reply;
    }

    /** The server a company's data lives on, by name (msg). */
    private static JsonObject getServer(Backend backend, Map<String, String> form) {
        JsonObject company = backend.company(form.get("root_id"));
        if (company == null) return Backend.fail("S01", "Unknown company ID");
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", company.get("server").getAsString());
        return reply;
    }

    private static JsonObject login(Backend backend, Map<String, String> form) {
        JsonObject company = backend.company(form.get("rootid"));
        JsonObject user = Backend.user(company, form.get("userid"));
        if (user == null) return Backend.fail("L01", "The company ID or user ID is not registered");
        if (!user.get("password").getAsString().equals(form.get("password"))) {
            return Backend.fail("L02", "The password is wrong");
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("token", backend.openSession(company, user));
        reply.addProperty("user_name", user.get("user_name").getAsString());
        reply.addProperty("dept_id", user.get("dept_id").getAsString());
        reply.addProperty("dept_name", user.get("dept_name").getAsString());
        reply.addProperty("can_attach_file", user.get("can_attach_file").getAsString());
        // The app reads these three as JSON text.
        reply.addProperty("permission", user.getAsJsonObject("permission").toString());
        reply.addProperty("user_info", user.getAsJsonObject("user_info").toString());
        reply.addProperty("app_fun", user.getAsJsonArray("app_fun").toString());
        return reply;
    }

    private static JsonObject logout(Backend backend, Map<String, String> form) {
        if (backend.session(form.get("token")) == null) return Backend.fail("T01", "The login has expired");
        backend.closeSession(form.get("token"));
        return Backend.ok();
    }

    /** Makes a new trial company with one user for the industry asked for. */
    private static JsonObject trialAccount(Backend backend, Map<String, String> form) {
        String industry = form.get("industry");
        boolean known = false;
        for (com.google.gson.JsonElement i : backend.data().getAsJsonArray("trial_industries")) {
            known |= i.getAsString().equals(industry);
        }
        if (!known) return Backend.fail("T02", "No trial account for this industry");
        JsonArray companies = backend.data().getAsJsonArray("companies");
        String rootId = "TRIAL" + (companies.size() + 1);
        JsonObject template = Backend.user(companies.get(0).getAsJsonObject(), "alice");
        JsonObject user = template.deepCopy();
        user.addProperty("user_id", "trial");
        user.addProperty("password", "trial" + (companies.size() + 1));
        user.addProperty("user_name", "Trial user");
        JsonObject company = new JsonObject();
        company.addProperty("root_id", rootId);
        company.addProperty("server", "AP01");
        company.addProperty("name", "Trial " + industry);
        JsonArray users = new JsonArray();
        users.add(user);
        company.add("users", users);
        companies.add(company);
        JsonObject reply = Backend.ok();
        reply.addProperty("root_id", rootId);
        reply.addProperty("user_id", "trial");
        reply.addProperty("user_sc", user.get("password").getAsString());
        reply.addProperty("info_msg", "Trial account " + rootId + " is ready for 30 days.");
        return reply;
    }

    /** Sends the password reset mail to the user's address (kept in the user's record). */
    private static JsonObject forget(Backend backend, Map<String, String> form) {
        JsonObject user = Backend.user(backend.company(form.get("rootid")), form.get("userid"));
        if (user == null) return Backend.fail("F01", "The company ID or user ID is not registered");
        String email = user.get("email").getAsString();
        user.addProperty("reset_mail_sent", true);
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "A password reset mail was sent to " + email.charAt(0) + "***" + email.substring(email.indexOf('@')));
        return reply;
    }

    private static JsonObject pushId(Backend backend, Map<String, String> form) {
        JsonObject session = backend.session(form.get("token"));
        if (session == null) return Backend.fail("T01", "The login has expired");
        session.getAsJsonObject("user").addProperty("push_id", form.get("pushtoken"));
        return Backend.ok();
    }
}
