package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's signing (approval flow) APIs: the documents waiting for the user, a
 * document's detail, approving, rejecting, revoking, withdrawing, adding signers to a step or
 * forwarding it, copies sent to the user and their replies, batch approval and delegates. The
 * documents, flows and delegates are kept in the data seeded from seed-sign.json and change as
 * the app acts.
 */
final class SigningApis {
    private SigningApis() {
    }

    static void register(Backend backend) {
        backend.register("GetDocList", SigningApis::docList);
        backend.register("GetDocDetail", SigningApis::docDetail);
        backend.register("SubmitDoc", SigningApis::submitDoc);
        backend.register("RejectDoc", SigningApis::rejectDoc);
        backend.register("tc_AllowReturnSignature", SigningApis::allowReturnSignature);
        backend.register("tc_AddSignTask", SigningApis::addSign);
        backend.register("GetBPMUserList", SigningApis::bpmUserList);
        backend.register("CancelDoc", SigningApis::cancelDoc);
        backend.register("RevokeDoc", SigningApis::revokeDoc);
        backend.register("WithdrawDoc", SigningApis::withdrawDoc);
        backend.register("ReplyCC", SigningApis::replyCc);
        backend.register("CcDoc", SigningApis::ccDoc);
        backend.register("tc_BatchSubmitDoc", SigningApis::batchSubmit);
        backend.register("tc_BatchReplyAddSignCC", SigningApis::batchReplyCc);
        backend.register("GetDelegaterList", SigningApis::delegaterList);
        backend.register("SetDelegate", SigningApis::setDelegate);
        backend.register("tc_GetMyDelegateSetList", SigningApis::delegateSetList);
        backend.register("tc_GetInfoForAddDelegate", SigningApis::infoForAddDelegate);
        backend.register("tc_AddDelegateSet", SigningApis::addDelegateSet);
        backend.register("tc_DelDelegateSet", SigningApis::delDelegateSet);
        backend.register("tc_GetAllFlowFormList", SigningApis::allFlowFormList);
    }

    //region data helpers
    private static JsonObject expired() {
        return Backend.fail("T01", "The login has expired");
    }

    private static JsonObject userOf(JsonObject session) {
        return session.getAsJsonObject("user");
    }

    private static String snOf(JsonObject user) {
        return user.getAsJsonObject("user_info").get("user_sn").getAsString();
    }

    private static JsonObject userBySn(JsonObject session, String sn) {
        for (JsonElement u : session.getAsJsonObject("company").getAsJsonArray("users")) {
            if (snOf(u.getAsJsonObject()).equals(sn)) return u.getAsJsonObject();
        }
        return null;
    }

    private static String nameOf(JsonObject session, String sn) {
        JsonObject user = userBySn(session, sn);
        return user == null ? "" : user.get("user_name").getAsString();
    }

    private static JsonArray docs(Backend backend) {
        return backend.data().getAsJsonArray("sign_docs");
    }

    private static JsonObject doc(Backend backend, String id) {
        for (JsonElement d : docs(backend)) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
        }
        return null;
    }

    /** A document by its id or by its flow document number (the copy screens send the latter). */
    private static JsonObject docByAnyId(Backend backend, String id) {
        JsonObject doc = doc(backend, id);
        if (doc != null) return doc;
        for (JsonElement d : docs(backend)) {
            if (d.getAsJsonObject().get("bpm_doc_id").getAsString().equals(id)) return d.getAsJsonObject();
        }
        return null;
    }

    /** The copies of a document sent to the user and not yet answered. */
    private static List<JsonObject> pendingCcs(JsonObject doc, String userSn) {
        List<JsonObject> ccs = new ArrayList<>();
        for (JsonElement c : doc.getAsJsonArray("cc")) {
            JsonObject cc = c.getAsJsonObject();
            if (cc.get("to_sn").getAsString().equals(userSn) && cc.get("reply").isJsonNull()) ccs.add(cc);
        }
        return ccs;
    }

    private static boolean flowform2(JsonObject doc) {
        return doc.has("flowform2") && doc.get("flowform2").getAsBoolean();
    }

    private static JsonObject form(Backend backend, String formId) {
        for (JsonElement f : backend.data().getAsJsonArray("sign_forms")) {
            if (f.getAsJsonObject().get("form_id").getAsString().equals(formId)) return f.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray nodes(Backend backend, JsonObject doc) {
        int flowId = form(backend, doc.get("form_id").getAsString()).get("bpm_flow_id").getAsInt();
        for (JsonElement f : backend.data().getAsJsonArray("sign_flows")) {
            if (f.getAsJsonObject().get("bpm_flow_id").getAsInt() == flowId) return f.getAsJsonObject().getAsJsonArray("nodes");
        }
        return new JsonArray();
    }

    private static JsonObject node(Backend backend, JsonObject doc, int index) {
        JsonArray nodes = nodes(backend, doc);
        return index >= 0 && index < nodes.size() ? nodes.get(index).getAsJsonObject() : null;
    }

    /**
     * Who acts on a node of a document: first the signers added to it (in turn), then the one it
     * was forwarded to; else its creator, a fixed user, or the one assigned by the signer before.
     */
    private static String approverOf(Backend backend, JsonObject doc, int index) {
        JsonObject node = node(backend, doc, index);
        if (node == null) return "";
        String key = node.get("bpm_node_id").getAsString();
        if (doc.has("added") && doc.getAsJsonObject("added").has(key) && doc.getAsJsonObject("added").getAsJsonArray(key).size() > 0) {
            return doc.getAsJsonObject("added").getAsJsonArray(key).get(0).getAsString();
        }
        if (doc.has("forward") && doc.getAsJsonObject("forward").has(key)) return doc.getAsJsonObject("forward").get(key).getAsString();
        String approver = node.get("approver").getAsString();
        if (approver.equals("creator")) return doc.get("creator_sn").getAsString();
        if (approver.equals("assign")) {
            JsonElement assigned = doc.getAsJsonObject("assign").get(node.get("bpm_node_id").getAsString());
            return assigned == null ? "" : assigned.getAsString();
        }
        return approver;
    }

    private static boolean running(JsonObject doc) {
        return doc.get("status").getAsString().equals("running");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The delegate of a user today for a form (null: for any form), or null; a setting listing no forms covers all. */
    private static JsonObject delegateOf(Backend backend, String userSn, String formId) {
        String today = today();
        for (JsonElement d : backend.data().getAsJsonArray("sign_delegates")) {
            JsonObject delegate = d.getAsJsonObject();
            JsonArray forms = delegate.getAsJsonArray("forms");
            if (delegate.get("user_sn").getAsString().equals(userSn)
                    && delegate.get("s_date").getAsString().compareTo(today) <= 0
                    && delegate.get("e_date").getAsString().compareTo(today) >= 0
                    && (formId == null || forms.size() == 0 || forms.contains(new com.google.gson.JsonPrimitive(formId)))) {
                return delegate;
            }
        }
        return null;
    }

    /** Whether the user may act on the document now, himself or for the given user he is the delegate of. */
    private static boolean actsOn(Backend backend, JsonObject doc, String userSn, String forSn) {
        if (!running(doc)) return false;
        String approver = approverOf(backend, doc, doc.get("node").getAsInt());
        if (forSn == null || forSn.isEmpty() || forSn.equals("-1")) return approver.equals(userSn);
        JsonObject delegate = delegateOf(backend, forSn, doc.get("form_id").getAsString());
        return approver.equals(forSn) && delegate != null && delegate.get("delegate_sn").getAsString().equals(userSn);
    }

    private static JsonObject pendingCc(JsonObject doc, String userSn) {
        for (JsonElement c : doc.getAsJsonArray("cc")) {
            JsonObject cc = c.getAsJsonObject();
            if (cc.get("to_sn").getAsString().equals(userSn) && cc.get("reply").isJsonNull()) return cc;
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int nextId(Backend backend) {
        int id = backend.data().get("sign_next_id").getAsInt();
        backend.data().addProperty("sign_next_id", id + 1);
        return id;
    }

    private static void addComment(JsonObject doc, String userSn, String comment, String type, int node) {
        JsonObject entry = new JsonObject();
        entry.addProperty("dttm", now());
        entry.addProperty("user_sn", userSn);
        entry.addProperty("comment", comment);
        entry.addProperty("type", type);
        entry.addProperty("node", node);
        doc.getAsJsonArray("comments").add(entry);
    }

    private static JsonObject addSignature(Backend backend, JsonObject doc, String userSn, String type, int node) {
        JsonObject signature = new JsonObject();
        signature.addProperty("bpm_signature_id", nextId(backend));
        signature.addProperty("user_sn", userSn);
        signature.addProperty("dttm", now());
        signature.addProperty("type", type);
        signature.addProperty("node", node);
        doc.getAsJsonArray("signatures").add(signature);
        return signature;
    }

    /** The document has changed since the app read it. */
    private static JsonObject stale(JsonObject doc, Map<String, String> form) {
        String version = form.get("latest_version");
        if (version != null && !version.isEmpty() && !version.equals("-1")
                && !version.equals(doc.get("latest_version").getAsString())) {
            return Backend.fail("B02", "The document was changed by someone else; reload it");
        }
        return null;
    }

    private static void changed(JsonObject doc) {
        doc.addProperty("latest_version", doc.get("latest_version").getAsInt() + 1);
        doc.addProperty("last_time", now());
    }
    //endregion

    //region list and detail
    private static JsonObject docList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        String type = form.getOrDefault("doc_type", "1");
        String from = form.getOrDefault("s_date", "");
        String to = form.getOrDefault("e_date", "");
        String creator = form.getOrDefault("doc_creator", "");
        String scope = form.getOrDefault("data_scope", "");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement d : docs(backend)) {
            JsonObject doc = d.getAsJsonObject();
            boolean wanted;
            switch (type) {
                case "2":
                    wanted = doc.get("creator_sn").getAsString().equals(me);
                    break;
                case "3": {
                    wanted = false;
                    for (JsonElement s : doc.getAsJsonArray("signatures")) {
                        JsonObject sig = s.getAsJsonObject();
                        wanted |= sig.get("user_sn").getAsString().equals(me) && sig.get("node").getAsInt() > 0;
                    }
                    break;
                }
                case "4":
                    wanted = pendingCc(doc, me) != null;
                    break;
                case "5":
                    // The documents of the batches the user sent, each with its result.
                    wanted = doc.has("batch") && doc.getAsJsonObject("batch").get("by").getAsString().equals(me);
                    break;
                default:
                    wanted = actsOn(backend, doc, me, null) || pendingCc(doc, me) != null;
                    break;
            }
            String created = doc.get("creation_dttm").getAsString().substring(0, 10);
            if (!from.isEmpty() && created.compareTo(from) < 0) wanted = false;
            if (!to.isEmpty() && created.compareTo(to) > 0) wanted = false;
            if (!creator.isEmpty() && !nameOf(session, doc.get("creator_sn").getAsString()).toLowerCase().contains(creator.toLowerCase())) wanted = false;
            if (scope.equals("2") && !doc.get("scope").getAsString().equals("2")) wanted = false;
            if (wanted) items.add(listItem(backend, session, doc));
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("is_bpm2_enable", backend.data().get("sign_bpm2_enable").getAsString());
        reply.add("data", Backend.array(items));
        JsonObject delegate = delegateOf(backend, me, null);
        reply.addProperty("my_delegate_user_sn", delegate == null ? -1 : delegate.get("delegate_sn").getAsInt());
        reply.addProperty("my_delegate_user_name", delegate == null ? "" : nameOf(session, delegate.get("delegate_sn").getAsString()));
        List<JsonObject> delegateFor = new ArrayList<>();
        List<String> delegators = new ArrayList<>();
        for (JsonElement d : backend.data().getAsJsonArray("sign_delegates")) {
            JsonObject set = d.getAsJsonObject();
            // A user may hand different forms to different delegates: each user he acts for is listed once.
            if (set.get("delegate_sn").getAsString().equals(me) && !delegators.contains(set.get("user_sn").getAsString())
                    && set.get("s_date").getAsString().compareTo(today()) <= 0 && set.get("e_date").getAsString().compareTo(today()) >= 0) {
                delegators.add(set.get("user_sn").getAsString());
                List<JsonObject> forDocs = new ArrayList<>();
                for (JsonElement doc : docs(backend)) {
                    if (actsOn(backend, doc.getAsJsonObject(), me, set.get("user_sn").getAsString())) {
                        forDocs.add(listItem(backend, session, doc.getAsJsonObject()));
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("user_sn", set.get("user_sn").getAsInt());
                item.addProperty("user_name", nameOf(session, set.get("user_sn").getAsString()));
                item.add("data", Backend.array(forDocs));
                delegateFor.add(item);
            }
        }
        reply.add("delegate_for", Backend.array(delegateFor));
        return reply;
    }

    private static JsonObject listItem(Backend backend, JsonObject session, JsonObject doc) {
        JsonObject item = new JsonObject();
        item.addProperty("id", doc.get("id").getAsString());
        item.addProperty("doc_title", doc.get("doc_title").getAsString());
        item.addProperty("creator", nameOf(session, doc.get("creator_sn").getAsString()));
        item.addProperty("creation_time", doc.get("creation_dttm").getAsString());
        item.addProperty("doc_status", statusText(backend, doc));
        item.addProperty("last_time", doc.get("last_time").getAsString());
        item.addProperty("latest_version", doc.get("latest_version").getAsInt());
        item.addProperty("can_batchsubmit", doc.get("can_batchsubmit").getAsBoolean() && running(doc));
        item.addProperty("batch_id", doc.has("batch") ? doc.getAsJsonObject("batch").get("batch_id").getAsString() : "");
        item.addProperty("batch_error_msg", doc.has("batch") ? doc.getAsJsonObject("batch").get("msg").getAsString() : "");
        JsonArray nodeDescs = new JsonArray();
        JsonArray nodes = nodes(backend, doc);
        for (int i = 1; i < nodes.size(); i++) {
            JsonObject desc = new JsonObject();
            desc.addProperty("node_name", nodes.get(i).getAsJsonObject().get("node_title").getAsString());
            desc.addProperty("responsible", running(doc) && i == doc.get("node").getAsInt() ? 1 : 3);
            desc.addProperty("sign_users", nameOf(session, approverOf(backend, doc, i)));
            nodeDescs.add(desc);
        }
        item.add("doc_node_descs", nodeDescs);
        return item;
    }

    private static String statusText(Backend backend, JsonObject doc) {
        switch (doc.get("status").getAsString()) {
            case "completed":
                return "Completed";
            case "rejected":
                return "Rejected";
            case "revoked":
                return "Revoked";
            case "cancelled":
                return "Cancelled";
            default:
                JsonObject node = node(backend, doc, doc.get("node").getAsInt());
                return node == null ? "" : "Waiting: " + node.get("node_title").getAsString();
        }
    }

    private static JsonObject docDetail(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = doc(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        String forSn = form.getOrDefault("delegate_for_user_sn", "");
        boolean acts = actsOn(backend, doc, me, forSn);
        int current = doc.get("node").getAsInt();
        JsonObject reply = Backend.ok();
        reply.addProperty("delegate_for_user_sn", acts && !forSn.isEmpty() && !forSn.equals("-1") ? forSn : "");
        reply.addProperty("delegate_for_user_name", acts && !forSn.isEmpty() && !forSn.equals("-1") ? nameOf(session, forSn) : "");
        reply.addProperty("can_submit", acts);
        reply.addProperty("can_reject", acts && current > 0);
        reply.addProperty("can_cancel", acts && current == 0);
        reply.addProperty("can_delete", false);
        reply.addProperty("can_cc", acts);
        JsonObject cc = pendingCc(doc, me);
        reply.addProperty("can_reply_cc", cc != null);
        JsonArray ccForRead = ccListForRead(backend, session, doc, me);
        reply.addProperty("can_read_reply_cc", ccForRead.size() > 0);
        reply.addProperty("is_completed", doc.get("status").getAsString().equals("completed"));
        JsonObject lastSignature = lastSignature(doc);
        // The last approver may take back a completed document.
        reply.addProperty("can_revoke", doc.get("status").getAsString().equals("completed") && lastSignature != null
                && lastSignature.get("node").getAsInt() > 0 && lastSignature.get("user_sn").getAsString().equals(me));
        reply.addProperty("can_revive", false);
        boolean withdraw = running(doc) && lastSignature != null && lastSignature.get("node").getAsInt() > 0
                && lastSignature.get("user_sn").getAsString().equals(me) && !acts;
        reply.addProperty("can_withdraw", withdraw);
        reply.addProperty("withdraw_bpm_signature_id", withdraw ? lastSignature.get("bpm_signature_id").getAsInt() : -1);
        reply.addProperty("reply_id", "");
        reply.addProperty("bpm_doc_id", doc.get("bpm_doc_id").getAsInt());
        reply.addProperty("doc_title", doc.get("doc_title").getAsString());
        reply.addProperty("creator", nameOf(session, doc.get("creator_sn").getAsString()));
        reply.addProperty("creation_dttm", doc.get("creation_dttm").getAsString());
        reply.addProperty("latest_version", doc.get("latest_version").getAsInt());
        JsonArray nodes = nodes(backend, doc);
        JsonArray comments = new JsonArray();
        for (JsonElement c : doc.getAsJsonArray("comments")) {
            JsonObject comment = c.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("dttm", comment.get("dttm").getAsString());
            JsonObject user = userBySn(session, comment.get("user_sn").getAsString());
            entry.addProperty("user_id", user == null ? "" : user.get("user_id").getAsString());
            entry.addProperty("user_name", nameOf(session, comment.get("user_sn").getAsString()));
            entry.addProperty("comment", comment.get("comment").getAsString());
            entry.addProperty("type", comment.get("type").getAsString());
            // A signer who changed the form's values: the query of the page that shows the changes.
            entry.addProperty("changed_log_view", comment.has("changed") ? "?id=" + doc.get("bpm_doc_id").getAsString() + "&bpm_signature_id=" + comment.get("changed").getAsString() : "");
            entry.addProperty("node_name", nodes.get(comment.get("node").getAsInt()).getAsJsonObject().get("node_title").getAsString());
            comments.add(entry);
        }
        reply.add("doc_comments", comments);
        JsonArray signatures = new JsonArray();
        for (JsonElement s : doc.getAsJsonArray("signatures")) {
            JsonObject signature = s.getAsJsonObject();
            if (!signature.get("type").getAsString().equals("submit") && !signature.get("type").getAsString().equals("agree")) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("bpm_signature_id", signature.get("bpm_signature_id").getAsInt());
            entry.addProperty("user", nameOf(session, signature.get("user_sn").getAsString()));
            entry.addProperty("dttm", signature.get("dttm").getAsString());
            entry.addProperty("type", signature.get("type").getAsString());
            entry.addProperty("completed_node_name", nodes.get(signature.get("node").getAsInt()).getAsJsonObject().get("node_title").getAsString());
            signatures.add(entry);
        }
        reply.add("signatures", signatures);
        JsonArray targets = new JsonArray();
        for (JsonElement u : session.getAsJsonObject("company").getAsJsonArray("users")) {
            if (snOf(u.getAsJsonObject()).equals(me)) continue;
            JsonObject target = new JsonObject();
            target.addProperty("bpm_user_id", snOf(u.getAsJsonObject()));
            target.addProperty("user", u.getAsJsonObject().get("user_name").getAsString());
            targets.add(target);
        }
        reply.add("can_cc_targets", targets);
        JsonArray ccForReply = new JsonArray();
        JsonArray ccForReplySign = new JsonArray();
        for (JsonObject pending : flowform2(doc) ? pendingCcs(doc, me) : new ArrayList<JsonObject>()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("bpm_doc_id", doc.get("bpm_doc_id").getAsInt());
            entry.addProperty("bpm_cc_id", pending.get("bpm_cc_id").getAsInt());
            entry.addProperty("from_user_id", pending.get("from_sn").getAsInt());
            entry.addProperty("from_user_name", nameOf(session, pending.get("from_sn").getAsString()));
            entry.addProperty("sender_comment", pending.get("comment").getAsString());
            entry.addProperty("to_user_id", me);
            entry.addProperty("to_user_name", nameOf(session, me));
            entry.addProperty("cc_dttm", pending.get("dttm").getAsString());
            entry.addProperty("from_node_name", nodes.get(doc.get("node").getAsInt()).getAsJsonObject().get("node_title").getAsString());
            entry.addProperty("type", "cc");
            entry.addProperty("required_to_complete_document", false);
            entry.addProperty("forward", false);
            ccForReplySign.add(entry);
        }
        for (JsonObject pending : flowform2(doc) ? new ArrayList<JsonObject>() : pendingCcs(doc, me)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("bpm_doc_id", doc.get("bpm_doc_id").getAsInt());
            entry.addProperty("bpm_cc_id", pending.get("bpm_cc_id").getAsInt());
            entry.addProperty("from_user_id", pending.get("from_sn").getAsString());
            entry.addProperty("from_user_name", nameOf(session, pending.get("from_sn").getAsString()));
            entry.addProperty("sender_comment", pending.get("comment").getAsString());
            entry.addProperty("to_user_id", me);
            entry.addProperty("to_user_name", nameOf(session, me));
            entry.addProperty("cc_dttm", pending.get("dttm").getAsString());
            ccForReply.add(entry);
        }
        reply.add("cc_list_for_reply", ccForReply);
        reply.add("cc_list_for_read", ccForRead);
        // The next node whose approver the signer chooses now.
        JsonArray required = new JsonArray();
        JsonObject next = node(backend, doc, current + 1);
        if (acts && next != null && next.get("approver").getAsString().equals("assign")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("bpm_node_id", next.get("bpm_node_id").getAsInt());
            entry.addProperty("node_title", next.get("node_title").getAsString());
            entry.addProperty("bpm_user_id", "");
            entry.addProperty("user", "");
            entry.addProperty("node_type", next.get("node_type").getAsString());
            entry.addProperty("target_id", next.get("target_id").getAsInt());
            entry.addProperty("responsible_node_id", node(backend, doc, current).get("bpm_node_id").getAsInt());
            entry.addProperty("responsible_task_sn", taskSn(backend, doc));
            required.add(entry);
        }
        reply.add("required_assign_nodes", required);
        reply.addProperty("required_assign_agent", required.size() > 0);
        reply.add("form_data", doc.getAsJsonArray("form_data"));
        JsonObject formInfo = form(backend, doc.get("form_id").getAsString()).deepCopy();
        formInfo.addProperty("fillable", acts ? "Y" : "N");
        reply.addProperty("form_info", formInfo.toString());
        reply.addProperty("job_sn", "");
        reply.addProperty("job_id", "");
        reply.addProperty("cust_code", "");
        reply.addProperty("relation_custcode", "");
        reply.addProperty("contract_code", "");
        reply.addProperty("can_export_pdf", false);
        reply.add("current_nodes", currentNodes(backend, session, doc));
        reply.add("sqlite_ver", new JsonArray());
        // An approver (not the applicant) may add signers to his step or forward it.
        reply.addProperty("can_additional_sign_inplace", acts && current > 0);
        reply.addProperty("can_additional_sign_forward", acts && current > 0);
        reply.addProperty("bpm_flow_id", form(backend, doc.get("form_id").getAsString()).get("bpm_flow_id").getAsInt());
        reply.addProperty("is_flowform2", flowform2(doc) ? "Y" : "N");
        reply.add("cc_list_for_reply_sign", ccForReplySign);
        JsonArray addNodes = new JsonArray();
        if (acts && current > 0) {
            JsonObject entry = new JsonObject();
            entry.addProperty("bpm_node_id", node(backend, doc, current).get("bpm_node_id").getAsInt());
            entry.addProperty("node_title", node(backend, doc, current).get("node_title").getAsString());
            entry.addProperty("can_forward", true);
            entry.addProperty("can_inplace", true);
            addNodes.add(entry);
        }
        reply.add("can_additional_sign_nodes", addNodes);
        return reply;
    }

    /** The task of a running document: its current node, as the approve and reject screens name it. */
    private static int taskSn(Backend backend, JsonObject doc) {
        return node(backend, doc, doc.get("node").getAsInt()).get("bpm_node_id").getAsInt();
    }

    /** The node a running document waits at, with the user who acts on it. */
    private static JsonArray currentNodes(Backend backend, JsonObject session, JsonObject doc) {
        JsonArray nodes = new JsonArray();
        if (!running(doc)) return nodes;
        JsonObject node = node(backend, doc, doc.get("node").getAsInt());
        JsonArray users = new JsonArray();
        JsonObject approver = userBySn(session, approverOf(backend, doc, doc.get("node").getAsInt()));
        if (approver != null) {
            JsonObject user = new JsonObject();
            user.addProperty("user_sn", snOf(approver));
            user.addProperty("user_id", approver.get("user_id").getAsString());
            user.addProperty("user_name", approver.get("user_name").getAsString());
            users.add(user);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("node_id", node.get("bpm_node_id").getAsString());
        entry.addProperty("node_name", node.get("node_title").getAsString());
        entry.addProperty("task_sn", taskSn(backend, doc));
        entry.add("node_users", users);
        nodes.add(entry);
        return nodes;
    }

    /** The copies of a document the user sent, each with its receiver's reply (none yet: empty). */
    private static JsonArray ccListForRead(Backend backend, JsonObject session, JsonObject doc, String me) {
        JsonArray list = new JsonArray();
        for (JsonElement c : doc.getAsJsonArray("cc")) {
            JsonObject cc = c.getAsJsonObject();
            if (!cc.get("from_sn").getAsString().equals(me)) continue;
            boolean replied = !cc.get("reply").isJsonNull();
            JsonObject entry = new JsonObject();
            entry.addProperty("bpm_doc_id", doc.get("bpm_doc_id").getAsInt());
            entry.addProperty("bpm_cc_id", cc.get("bpm_cc_id").getAsInt());
            entry.addProperty("type", "cc");
            entry.addProperty("from_node_name", node(backend, doc, doc.get("node").getAsInt()).get("node_title").getAsString());
            entry.addProperty("cc_dttm", cc.get("dttm").getAsString());
            entry.addProperty("sender_comment", cc.get("comment").getAsString());
            entry.addProperty("reply_user", nameOf(session, cc.get("to_sn").getAsString()));
            entry.addProperty("reply_dttm", replied && cc.has("reply_dttm") ? cc.get("reply_dttm").getAsString() : "");
            entry.addProperty("reply_comment", replied ? cc.get("reply").getAsString() : "");
            list.add(entry);
        }
        return list;
    }

    private static JsonObject lastSignature(JsonObject doc) {
        JsonArray signatures = doc.getAsJsonArray("signatures");
        return signatures.size() == 0 ? null : signatures.get(signatures.size() - 1).getAsJsonObject();
    }
    //endregion

    //region acting on a document
    private static JsonObject submitDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = docByAnyId(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        String forSn = form.getOrDefault("delegate_for_user_sn", "");
        if (!actsOn(backend, doc, me, forSn)) return Backend.fail("B03", "The document is not waiting for you");
        JsonObject stale = stale(doc, form);
        if (stale != null) return stale;
        return approve(backend, doc, me, form.getOrDefault("comment", ""), form.get("assign_data"), form.get("form_data"));
    }

    /** Signs the current node and moves the document to the next one (or completes it). */
    private static JsonObject approve(Backend backend, JsonObject doc, String me, String comment, String assignData, String formData) {
        int current = doc.get("node").getAsInt();
        String key = node(backend, doc, current).get("bpm_node_id").getAsString();
        if (doc.has("added") && doc.getAsJsonObject("added").has(key) && doc.getAsJsonObject("added").getAsJsonArray(key).size() > 0) {
            // An added signer has signed: the step goes on to the next added signer or back to its approver.
            doc.getAsJsonObject("added").getAsJsonArray(key).remove(0);
            addSignature(backend, doc, me, "agree", current);
            addComment(doc, me, comment, "agree", current);
            changed(doc);
            return Backend.ok();
        }
        JsonObject next = node(backend, doc, current + 1);
        if (assignData != null && !assignData.isEmpty()) {
            for (JsonElement a : JsonParser.parseString(assignData).getAsJsonArray()) {
                JsonObject assign = a.getAsJsonObject();
                doc.getAsJsonObject("assign").addProperty(assign.get("bpm_node_id").getAsString(), assign.get("bpm_agent_id").getAsString());
            }
        }
        if (next != null && next.get("approver").getAsString().equals("assign")
                && !doc.getAsJsonObject("assign").has(next.get("bpm_node_id").getAsString())) {
            return Backend.fail("B04", "Choose the approver of " + next.get("node_title").getAsString());
        }
        boolean changedValues = false;
        if (formData != null && !formData.isEmpty() && JsonParser.parseString(formData).isJsonArray()
                && JsonParser.parseString(formData).getAsJsonArray().size() > 0) {
            changedValues = changesValues(doc.getAsJsonArray("form_data"), JsonParser.parseString(formData).getAsJsonArray());
            doc.add("form_data", JsonParser.parseString(formData).getAsJsonArray());
        }
        JsonObject signature = addSignature(backend, doc, me, "agree", current);
        addComment(doc, me, comment, "agree", current);
        if (changedValues) {
            JsonArray comments = doc.getAsJsonArray("comments");
            comments.get(comments.size() - 1).getAsJsonObject().add("changed", signature.get("bpm_signature_id"));
        }
        if (next == null) {
            doc.addProperty("status", "completed");
        } else {
            doc.addProperty("node", current + 1);
        }
        changed(doc);
        return Backend.ok();
    }

    /** Whether the sent form data gives an item another value than the kept one. */
    private static boolean changesValues(JsonArray kept, JsonArray sent) {
        for (JsonElement s : sent) {
            JsonObject item = s.getAsJsonObject();
            boolean same = false;
            for (JsonElement k : kept) {
                same |= k.getAsJsonObject().get("item_id").equals(item.get("item_id"))
                        && k.getAsJsonObject().get("item_value").getAsString().equals(item.get("item_value").getAsString());
            }
            if (!same) return true;
        }
        return false;
    }

    private static JsonObject rejectDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = docByAnyId(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        if (!actsOn(backend, doc, me, form.getOrDefault("delegate_for_user_sn", ""))) return Backend.fail("B03", "The document is not waiting for you");
        JsonObject stale = stale(doc, form);
        if (stale != null) return stale;
        String comment = form.getOrDefault("comment", "");
        if (comment.trim().isEmpty()) return Backend.fail("B05", "A reason is required");
        // Back to the node of the chosen signature.
        int back = -1;
        for (JsonElement s : doc.getAsJsonArray("signatures")) {
            JsonObject signature = s.getAsJsonObject();
            if (signature.get("bpm_signature_id").getAsString().equals(form.get("bpm_signature_id"))) back = signature.get("node").getAsInt();
        }
        if (back < 0) return Backend.fail("B06", "Choose the step to return the document to");
        int current = doc.get("node").getAsInt();
        addComment(doc, me, comment, "reject", current);
        addSignature(backend, doc, me, "reject", current);
        doc.addProperty("node", back);
        changed(doc);
        return Backend.ok();
    }

    /** The signatures of the steps before the current one, each a step a reject may return the document to. */
    private static JsonObject allowReturnSignature(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = docByAnyId(backend, form.getOrDefault("id", ""));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        if (!actsOn(backend, doc, me, form.getOrDefault("delegate_for_user_sn", ""))) return Backend.fail("B03", "The document is not waiting for you");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement s : doc.getAsJsonArray("signatures")) {
            JsonObject signature = s.getAsJsonObject();
            String type = signature.get("type").getAsString();
            if (signature.get("node").getAsInt() >= doc.get("node").getAsInt() || !(type.equals("submit") || type.equals("agree"))) continue;
            JsonObject node = node(backend, doc, signature.get("node").getAsInt());
            JsonObject user = userBySn(session, signature.get("user_sn").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("signature_sn", signature.get("bpm_signature_id").getAsInt());
            item.addProperty("node_id", node.get("bpm_node_id").getAsString());
            item.addProperty("node_name", node.get("node_title").getAsString());
            item.addProperty("create_dttm", signature.get("dttm").getAsString());
            item.addProperty("user_sn", signature.get("user_sn").getAsInt());
            item.addProperty("user_id", user == null ? "" : user.get("user_id").getAsString());
            item.addProperty("user_name", user == null ? "" : user.get("user_name").getAsString());
            items.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", Backend.array(items));
        return reply;
    }

    /**
     * Adds signers to the current step (type 1: they sign in turn, then the step comes back) or
     * forwards it (type 2: the chosen user acts on it instead, with the form data sent).
     */
    private static JsonObject addSign(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = docByAnyId(backend, form.getOrDefault("id", ""));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        if (!actsOn(backend, doc, me, form.getOrDefault("delegate_for_user_sn", "")) || doc.get("node").getAsInt() == 0) {
            return Backend.fail("B03", "The document is not waiting for you");
        }
        JsonObject stale = stale(doc, form);
        if (stale != null) return stale;
        String key = node(backend, doc, doc.get("node").getAsInt()).get("bpm_node_id").getAsString();
        if (!key.equals(form.get("node_id"))) return Backend.fail("B18", "Choose the step");
        List<String> users = splitIds(form.getOrDefault("to_user", ""));
        if (users.isEmpty()) return Backend.fail("B11", "Choose the users");
        for (String sn : users) {
            if (userBySn(session, sn) == null) return Backend.fail("B12", "Unknown user " + sn);
        }
        if (form.getOrDefault("comment", "").trim().isEmpty()) return Backend.fail("B05", "A reason is required");
        String type = form.getOrDefault("type", "");
        if (type.equals("2")) {
            if (!doc.has("forward")) doc.add("forward", new JsonObject());
            doc.getAsJsonObject("forward").addProperty(key, users.get(0));
            String assignData = form.get("assign_data");
            if (assignData != null && !assignData.isEmpty() && JsonParser.parseString(assignData).isJsonArray()) {
                for (JsonElement e : JsonParser.parseString(assignData).getAsJsonArray()) {
                    JsonObject assign = e.getAsJsonObject();
                    doc.getAsJsonObject("assign").addProperty(assign.get("bpm_node_id").getAsString(), assign.get("bpm_agent_id").getAsString());
                }
            }
            String formData = form.get("form_data");
            if (formData != null && !formData.isEmpty() && JsonParser.parseString(formData).isJsonArray()
                    && JsonParser.parseString(formData).getAsJsonArray().size() > 0) {
                doc.add("form_data", JsonParser.parseString(formData).getAsJsonArray());
            }
        } else if (type.equals("1")) {
            if (!doc.has("added")) doc.add("added", new JsonObject());
            if (!doc.getAsJsonObject("added").has(key)) doc.getAsJsonObject("added").add(key, new JsonArray());
            for (String sn : users) doc.getAsJsonObject("added").getAsJsonArray(key).add(sn);
        } else {
            return Backend.fail("B19", "Unknown action " + type);
        }
        addComment(doc, me, form.get("comment"), type.equals("2") ? "forward" : "add_sign", doc.get("node").getAsInt());
        changed(doc);
        return Backend.ok();
    }

    private static JsonObject bpmUserList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String type = form.getOrDefault("node_type", "");
        String target = form.getOrDefault("target_id", "");
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement u : session.getAsJsonObject("company").getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (type.equals("department") && !target.isEmpty()
                    && !user.getAsJsonObject("user_info").get("dept_sn").getAsString().equals(target)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("bpm_user_id", snOf(user));
            item.addProperty("user", user.get("user_name").getAsString());
            users.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", Backend.array(users));
        return reply;
    }

    /** The applicant cancels a document back at the first step. */
    private static JsonObject cancelDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = doc(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        if (!actsOn(backend, doc, me, form.getOrDefault("delegate_for_user_sn", "")) || doc.get("node").getAsInt() != 0) {
            return Backend.fail("B07", "The document cannot be cancelled");
        }
        JsonObject stale = stale(doc, form);
        if (stale != null) return stale;
        doc.addProperty("status", "cancelled");
        addComment(doc, me, "Cancelled", "cancel", 0);
        changed(doc);
        return Backend.ok();
    }

    /** The last approver takes back a completed document. */
    private static JsonObject revokeDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = doc(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        JsonObject last = lastSignature(doc);
        if (!doc.get("status").getAsString().equals("completed") || last == null || last.get("node").getAsInt() == 0
                || !last.get("user_sn").getAsString().equals(me)) {
            return Backend.fail("B08", "The document cannot be revoked");
        }
        JsonObject stale = stale(doc, form);
        if (stale != null) return stale;
        String comment = form.getOrDefault("comment", "");
        if (comment.trim().isEmpty()) return Backend.fail("B05", "A reason is required");
        doc.addProperty("status", "revoked");
        addComment(doc, me, comment, "revoke", doc.get("node").getAsInt());
        changed(doc);
        return Backend.ok();
    }

    /** The last signer takes back his signature while the next step has not acted. */
    private static JsonObject withdrawDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = doc(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        JsonObject last = lastSignature(doc);
        if (!running(doc) || last == null || !last.get("user_sn").getAsString().equals(me) || last.get("node").getAsInt() == 0) {
            return Backend.fail("B09", "The document cannot be withdrawn");
        }
        String signatureId = form.get("bpm_signature_id");
        if (signatureId != null && !signatureId.isEmpty() && !signatureId.equals(last.get("bpm_signature_id").getAsString())) {
            return Backend.fail("B09", "The document cannot be withdrawn");
        }
        doc.getAsJsonArray("signatures").remove(doc.getAsJsonArray("signatures").size() - 1);
        if (last.get("node").getAsInt() == doc.get("node").getAsInt()) {
            // An added signer's signature (the step stayed): he signs the step first again.
            String key = node(backend, doc, last.get("node").getAsInt()).get("bpm_node_id").getAsString();
            JsonArray added = new JsonArray();
            added.add(me);
            added.addAll(doc.getAsJsonObject("added").getAsJsonArray(key));
            doc.getAsJsonObject("added").add(key, added);
        }
        doc.addProperty("node", last.get("node").getAsInt());
        addComment(doc, me, form.getOrDefault("comment", ""), "withdraw", last.get("node").getAsInt());
        changed(doc);
        return Backend.ok();
    }

    private static JsonObject replyCc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = docByAnyId(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        String comment = form.getOrDefault("comment", "");
        if (comment.trim().isEmpty()) return Backend.fail("B05", "A reply is required");
        return reply(doc, me, form.get("bpm_cc_id"), comment);
    }

    private static JsonObject reply(JsonObject doc, String me, String ccId, String comment) {
        for (JsonElement c : doc.getAsJsonArray("cc")) {
            JsonObject cc = c.getAsJsonObject();
            if (cc.get("bpm_cc_id").getAsString().equals(ccId) && cc.get("to_sn").getAsString().equals(me) && cc.get("reply").isJsonNull()) {
                cc.addProperty("reply", comment);
                cc.addProperty("reply_dttm", now());
                addComment(doc, me, comment, "cc_reply", doc.get("node").getAsInt());
                return Backend.ok();
            }
        }
        return Backend.fail("B10", "No copy waits for your reply");
    }

    private static JsonObject ccDoc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject doc = docByAnyId(backend, form.get("id"));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String me = snOf(userOf(session));
        String to = form.getOrDefault("cc_to_user", "");
        if (to.isEmpty()) return Backend.fail("B11", "Choose who gets the copy");
        for (String sn : to.split(",")) {
            if (userBySn(session, sn.trim()) == null) return Backend.fail("B12", "Unknown user " + sn);
            JsonObject cc = new JsonObject();
            cc.addProperty("bpm_cc_id", nextId(backend));
            cc.addProperty("from_sn", me);
            cc.addProperty("to_sn", sn.trim());
            cc.addProperty("comment", form.getOrDefault("comment", ""));
            cc.addProperty("dttm", now());
            cc.addProperty("reply_required", "Y".equalsIgnoreCase(form.get("cc_reply_required")));
            cc.add("reply", com.google.gson.JsonNull.INSTANCE);
            doc.getAsJsonArray("cc").add(cc);
        }
        return Backend.ok();
    }

    /**
     * Approves each listed document as one batch; the reply names the batch, and each document
     * keeps its result (an empty message when approved), which the batch list shows.
     */
    private static JsonObject batchSubmit(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        String forSn = form.getOrDefault("delegate_for_user_sn", "");
        String comment = form.getOrDefault("comment", "");
        JsonArray items = JsonParser.parseString(form.getOrDefault("data", "[]")).getAsJsonArray();
        if (items.size() == 0) return Backend.fail("B15", "Choose the documents to approve");
        String batchId = "B" + nextId(backend);
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject doc = doc(backend, item.get("id").getAsString());
            if (doc == null) continue;
            JsonObject result;
            if (!actsOn(backend, doc, me, forSn) || !doc.get("can_batchsubmit").getAsBoolean()) {
                result = Backend.fail("B03", "The document is not waiting for you");
            } else {
                Map<String, String> versionForm = new java.util.HashMap<>();
                if (item.has("latest_version")) versionForm.put("latest_version", item.get("latest_version").getAsString());
                result = stale(doc, versionForm);
                if (result == null) result = approve(backend, doc, me, comment, null, null);
            }
            JsonObject batch = new JsonObject();
            batch.addProperty("batch_id", batchId);
            batch.addProperty("by", me);
            batch.addProperty("msg", "0".equals(result.get("status").getAsString()) ? "" : result.get("msg").getAsString());
            doc.add("batch", batch);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("text", "batch_id");
        entry.addProperty("value", batchId);
        JsonArray data = new JsonArray();
        data.add(entry);
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /** Replies to several copies of a document at once, each with its own comment. */
    private static JsonObject batchReplyCc(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        JsonObject doc = docByAnyId(backend, form.getOrDefault("id", ""));
        if (doc == null) return Backend.fail("B01", "The document does not exist");
        String data = form.getOrDefault("data", "");
        JsonArray replies = JsonParser.parseString(data.isEmpty() ? "[]" : data).getAsJsonArray();
        if (replies.size() == 0) return Backend.fail("B10", "No copy waits for your reply");
        // Every reply is checked before any is kept.
        for (JsonElement e : replies) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("comment") || item.get("comment").getAsString().trim().isEmpty()) return Backend.fail("B05", "A reply is required");
            boolean waiting = false;
            for (JsonObject cc : pendingCcs(doc, me)) {
                waiting |= cc.get("bpm_cc_id").getAsString().equals(item.get("id").getAsString());
            }
            if (!waiting) return Backend.fail("B10", "No copy waits for your reply");
        }
        for (JsonElement e : replies) {
            JsonObject item = e.getAsJsonObject();
            reply(doc, me, item.get("id").getAsString(), item.get("comment").getAsString());
        }
        changed(doc);
        return Backend.ok();
    }
    //endregion

    //region delegates
    // A delegate setting: user_sn hands his approvals to delegate_sn from s_date to e_date
    // (yyyy-MM-dd), for the listed forms (none listed: all forms).
    private static JsonObject delegaterList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement u : session.getAsJsonObject("company").getAsJsonArray("users")) {
            if (snOf(u.getAsJsonObject()).equals(me)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("user_sn", snOf(u.getAsJsonObject()));
            item.addProperty("user", u.getAsJsonObject().get("user_name").getAsString());
            users.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", Backend.array(users));
        return reply;
    }

    /** Sets (or, with an empty or -1 user, clears) the user's delegate from today on. */
    private static JsonObject setDelegate(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        String delegate = form.getOrDefault("delegate_user_sn", "");
        JsonArray sets = backend.data().getAsJsonArray("sign_delegates");
        for (int i = sets.size() - 1; i >= 0; i--) {
            if (sets.get(i).getAsJsonObject().get("user_sn").getAsString().equals(me)) sets.remove(i);
        }
        if (!delegate.isEmpty() && !delegate.equals("-1")) {
            if (userBySn(session, delegate) == null) return Backend.fail("B12", "Unknown user " + delegate);
            sets.add(newSet(backend, me, delegate, today(), "9999-12-31", new JsonArray()));
        }
        return Backend.ok();
    }

    private static JsonObject newSet(Backend backend, String userSn, String delegateSn, String start, String end, JsonArray forms) {
        JsonObject set = new JsonObject();
        set.addProperty("id", nextId(backend));
        set.addProperty("user_sn", userSn);
        set.addProperty("delegate_sn", delegateSn);
        set.addProperty("s_date", start);
        set.addProperty("e_date", end);
        set.add("forms", forms);
        set.addProperty("enabled", true);
        return set;
    }

    /** A field the app may leave unset (sent empty or as null). */
    private static String given(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null || value.equals("null") ? "" : value;
    }

    private static List<String> splitIds(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }

    /** The user's delegate settings that overlap the asked period, filtered by delegate and form. */
    private static JsonObject delegateSetList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        String from = given(form, "start_date");
        String to = given(form, "end_date");
        List<String> delegates = splitIds(given(form, "user_sn"));
        List<String> formIds = splitIds(given(form, "form_id"));
        boolean enabledOnly = "Y".equalsIgnoreCase(form.getOrDefault("isEnable", ""));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement d : backend.data().getAsJsonArray("sign_delegates")) {
            JsonObject set = d.getAsJsonObject();
            if (!set.get("user_sn").getAsString().equals(me)) continue;
            if (!from.isEmpty() && set.get("e_date").getAsString().compareTo(from) < 0) continue;
            if (!to.isEmpty() && set.get("s_date").getAsString().compareTo(to) > 0) continue;
            if (!delegates.isEmpty() && !delegates.contains(set.get("delegate_sn").getAsString())) continue;
            if (enabledOnly && !set.get("enabled").getAsBoolean()) continue;
            if (!formIds.isEmpty() && set.getAsJsonArray("forms").size() > 0) {
                boolean any = false;
                for (JsonElement f : set.getAsJsonArray("forms")) any |= formIds.contains(f.getAsString());
                if (!any) continue;
            }
            items.add(delegateSetItem(backend, session, set));
        }
        JsonObject reply = Backend.ok();
        reply.add("data", Backend.array(items));
        return reply;
    }

    private static JsonObject delegateSetItem(Backend backend, JsonObject session, JsonObject set) {
        JsonObject delegate = userBySn(session, set.get("delegate_sn").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("delegate_sn", set.get("id").getAsString());
        item.addProperty("user_sn", set.get("delegate_sn").getAsInt());
        item.addProperty("user_id", delegate == null ? "" : delegate.get("user_id").getAsString());
        item.addProperty("user_name", delegate == null ? "" : delegate.get("user_name").getAsString());
        item.addProperty("start_date", set.get("s_date").getAsString());
        item.addProperty("end_date", set.get("e_date").getAsString());
        item.addProperty("is_enabled", set.get("enabled").getAsBoolean() ? "Y" : "N");
        JsonArray forms = new JsonArray();
        for (JsonElement f : set.getAsJsonArray("forms")) {
            JsonObject known = form(backend, f.getAsString());
            JsonObject entry = new JsonObject();
            entry.addProperty("form_id", f.getAsString());
            entry.addProperty("form_name", known == null ? "" : known.get("form_name").getAsString());
            forms.add(entry);
        }
        item.add("forms", forms);
        return item;
    }

    /** Who may be chosen as the delegate, the forms, and the user's delegate settings already made. */
    private static JsonObject infoForAddDelegate(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        JsonArray users = new JsonArray();
        for (JsonElement u : session.getAsJsonObject("company").getAsJsonArray("users")) {
            if (snOf(u.getAsJsonObject()).equals(me)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("user_sn", snOf(u.getAsJsonObject()));
            item.addProperty("user_name", u.getAsJsonObject().get("user_name").getAsString());
            users.add(item);
        }
        JsonArray forms = new JsonArray();
        for (JsonElement f : backend.data().getAsJsonArray("sign_forms")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("form_id", f.getAsJsonObject().get("form_id").getAsString());
            entry.addProperty("form_name", f.getAsJsonObject().get("form_name").getAsString());
            forms.add(entry);
        }
        JsonArray delegates = new JsonArray();
        for (JsonElement d : backend.data().getAsJsonArray("sign_delegates")) {
            JsonObject set = d.getAsJsonObject();
            if (!set.get("user_sn").getAsString().equals(me) || !set.get("enabled").getAsBoolean()) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("user_sn", set.get("delegate_sn").getAsInt());
            entry.addProperty("start_date", set.get("s_date").getAsString());
            entry.addProperty("end_date", set.get("e_date").getAsString());
            entry.add("forms", set.getAsJsonArray("forms").deepCopy());
            delegates.add(entry);
        }
        JsonObject reply = Backend.ok();
        reply.add("users", users);
        reply.add("forms", forms);
        reply.add("delegates", delegates);
        return reply;
    }

    /** Adds a delegate setting; a form may not be handed over twice for overlapping days. */
    private static JsonObject addDelegateSet(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        String delegate = form.getOrDefault("user_sn", "");
        String start = form.getOrDefault("start_date", "");
        String end = form.getOrDefault("end_date", "");
        if (delegate.equals(me) || userBySn(session, delegate) == null) return Backend.fail("B12", "Choose the delegate");
        if (start.isEmpty() || end.isEmpty() || start.compareTo(end) > 0 || start.compareTo(today()) < 0) {
            return Backend.fail("B13", "The period is not valid");
        }
        JsonArray forms = new JsonArray();
        if (!"Y".equalsIgnoreCase(form.getOrDefault("is_all_form", ""))) {
            for (String id : splitIds(form.getOrDefault("form_id", ""))) {
                if (form(backend, id) == null) return Backend.fail("B16", "Unknown form " + id);
                forms.add(id);
            }
            if (forms.size() == 0) return Backend.fail("B16", "Choose the forms");
        }
        for (JsonElement d : backend.data().getAsJsonArray("sign_delegates")) {
            JsonObject set = d.getAsJsonObject();
            if (!set.get("user_sn").getAsString().equals(me) || !set.get("enabled").getAsBoolean()) continue;
            if (set.get("e_date").getAsString().compareTo(start) < 0 || set.get("s_date").getAsString().compareTo(end) > 0) continue;
            boolean shared = forms.size() == 0 || set.getAsJsonArray("forms").size() == 0;
            for (JsonElement f : forms) shared |= set.getAsJsonArray("forms").contains(f);
            if (shared) return Backend.fail("B17", "A delegate is already set for these forms in this period");
        }
        backend.data().getAsJsonArray("sign_delegates").add(newSet(backend, me, delegate, start, end, forms));
        return Backend.ok();
    }

    private static JsonObject delDelegateSet(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        String me = snOf(userOf(session));
        JsonArray sets = backend.data().getAsJsonArray("sign_delegates");
        for (int i = 0; i < sets.size(); i++) {
            JsonObject set = sets.get(i).getAsJsonObject();
            if (set.get("id").getAsString().equals(form.get("delegate_sn")) && set.get("user_sn").getAsString().equals(me)) {
                sets.remove(i);
                return Backend.ok();
            }
        }
        return Backend.fail("B14", "The delegate setting does not exist");
    }

    private static JsonObject allFlowFormList(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        List<JsonObject> forms = new ArrayList<>();
        for (JsonElement f : backend.data().getAsJsonArray("sign_forms")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("form_id", f.getAsJsonObject().get("form_id").getAsString());
            entry.addProperty("form_name", f.getAsJsonObject().get("form_name").getAsString());
            entry.addProperty("form_type", "flow");
            entry.addProperty("form_category_name", "");
            entry.addProperty("isenable", "Y");
            forms.add(entry);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", Backend.array(forms));
        return reply;
    }
    //endregion
}
