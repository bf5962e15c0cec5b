package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's customer, equipment and query APIs: the customer list (keyword, order,
 * distance from a coordinate), a customer's detail, contacts and job history, the tags, the
 * customer changes, the assistant's answers, the equipment query and the data queries. The
 * customers and their jobs are the stand-in's one lists (Backend.customers(), Backend.jobs()), which
 * the job APIs read and add to as well.
 */
final class CustApis {
    private CustApis() {
    }

    static void register(Backend backend) {
        backend.register("GetCustList", CustApis::custList);
        backend.register("QryJobsListByCust", CustApis::jobsByCust);
        backend.register("GetTagsList", CustApis::tagsList);
        backend.register("/APPAPI/Cust/getMaintainCustAuth.ashx", CustApis::maintainAuth);
        backend.register("/APPAPI/Cust/get_CompanyCustDetail.ashx", CustApis::companyDetail);
        backend.register("/APPAPI/Cust/upd_CompanyCustCompData.ashx", CustApis::updateCompany);
        backend.register("/APPAPI/Cust/get_CompanyCustContactData.ashx", CustApis::contacts);
        backend.register("/APPAPI/Cust/upd_CompanyCustContactData.ashx", CustApis::updateContact);
        backend.register("/APPAPI/Cust/askChatgpt.ashx", CustApis::askAssistant);
        backend.register("/APPAPI/Pub/get_ItemList.ashx", CustApis::itemList);
    }

    private static JsonObject expired() {
        return Backend.fail("T01", "The login has expired");
    }

    private static JsonArray customers(Backend backend) {
        return backend.customers();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * The customers whose code, id, name, address or tags hold every keyword (comma separated),
     * in the order asked (cust_name+, cust_id+, create_dttm-). With a coordinate (the map's box:
     * CT centre, UR and LL corners), only the customers inside the box, nearest the centre first,
     * with their addresses.
     */
    private static JsonObject custList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        String keyword = form.getOrDefault("keyword", "");
        String orderby = form.getOrDefault("orderby", "");
        double[] centre = point(form.get("coordinate"), "CT");
        double[] upperRight = point(form.get("coordinate"), "UR");
        double[] lowerLeft = point(form.get("coordinate"), "LL");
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
            if (match && upperRight != null && lowerLeft != null) {
                double lat = Double.parseDouble(text(c, "loc_lat"));
                double lng = Double.parseDouble(text(c, "loc_lng"));
                match = lat <= upperRight[0] && lat >= lowerLeft[0] && lng <= upperRight[1] && lng >= lowerLeft[1];
            }
            if (match) found.add(c);
        }
        if (centre != null) {
            found.sort(Comparator.comparingDouble(c -> distance(centre, c)));
        } else if (orderby.startsWith("cust_id")) {
            found.sort(Comparator.comparing(c -> text(c, "cust_id")));
        } else if (orderby.startsWith("create_dttm")) {
            found.sort(Comparator.comparing((JsonObject c) -> text(c, "cust_create_dttm")).reversed());
        } else {
            found.sort(Comparator.comparing(c -> text(c, "cust_name").toLowerCase()));
        }
        JsonArray data = new JsonArray();
        JsonArray addresses = new JsonArray();
        for (JsonObject c : found) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"cust_code", "cust_id", "cust_name", "cust_typenames", "cust_groupname",
                    "cust_salsenames", "cust_create_dttm"}) {
                item.addProperty(f, text(c, f));
            }
            data.add(item);
            JsonObject address = new JsonObject();
            address.addProperty("cust_code", text(c, "cust_code"));
            address.addProperty("type", "1");
            address.addProperty("location", text(c, "address"));
            address.addProperty("loc_lat", text(c, "loc_lat"));
            address.addProperty("loc_lng", text(c, "loc_lng"));
            addresses.add(address);
        }
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        reply.add("addresses", addresses);
        reply.addProperty("qry_msg", found.size() + " customers");
        return reply;
    }

    /** The latitude and longitude of one position ("CT", "UR"...) of the map's box, or null. */
    private static double[] point(String coordinate, String position) {
        if (coordinate == null || coordinate.trim().isEmpty()) return null;
        for (JsonElement e : JsonParser.parseString(coordinate).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (position.equals(text(p, "position"))) {
                return new double[]{Double.parseDouble(text(p, "loc_lat")), Double.parseDouble(text(p, "loc_lng"))};
            }
        }
        return null;
    }

    /** Metres between a point and a customer (haversine). */
    private static double distance(double[] from, JsonObject c) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(Double.parseDouble(text(c, "loc_lat")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(text(c, "loc_lng")) - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject customer(Backend backend, String code) {
        for (JsonElement e : customers(backend)) {
            if (text(e.getAsJsonObject(), "cust_code").equalsIgnoreCase(code == null ? "" : code)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A customer's jobs, newest first, within the dates, statuses (comma separated), tags, content
     * and assigned user asked for.
     */
    private static JsonObject jobsByCust(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject c = customer(backend, form.get("qry_cust_code"));
        if (c == null) return Backend.fail("J01", "The customer does not exist");
        String start = form.getOrDefault("qry_dttm_start", "");
        String end = form.getOrDefault("qry_dttm_end", "");
        String statuses = form.getOrDefault("qry_job_status", "");
        String tags = form.getOrDefault("job_tags", "");
        String content = form.getOrDefault("qry_job_content", "").toLowerCase();
        String user = form.getOrDefault("qry_assigned_user", "").toLowerCase();
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonElement e : backend.jobs()) {
            JsonObject j = e.getAsJsonObject();
            // A job's day: its start, or the day it was added when it has no schedule.
            String dttm = text(j, "job_dttm_start").isEmpty() ? text(j, "job_create_dttm") : text(j, "job_dttm_start");
            String date = dttm.substring(0, Math.min(10, dttm.length())).replace('/', '-');
            if (!text(j, "cust_code").equals(text(c, "cust_code"))) continue;
            if (!start.isEmpty() && date.compareTo(start.replace('/', '-')) < 0) continue;
            if (!end.isEmpty() && date.compareTo(end.replace('/', '-')) > 0) continue;
            if (!statuses.isEmpty() && !Arrays.asList(statuses.split(",")).contains(text(j, "job_status_code"))) continue;
            if (!tags.isEmpty() && !Arrays.asList(tags.split(",")).contains(text(j, "job_tags"))) continue;
            if (!content.isEmpty() && !text(j, "job_content").toLowerCase().contains(content)) continue;
            if (!user.isEmpty() && !text(j, "assigned_user_str").toLowerCase().contains(user)) continue;
            JsonObject job = new JsonObject();
            for (String key : new String[]{"job_sn", "job_id", "job_content", "job_status_code", "job_proc_status_desc", "job_tags",
                    "assigned_user_str", "priority"}) {
                if (j.has(key)) job.add(key, j.get(key).deepCopy());
            }
            job.addProperty("job_dttm", date);
            job.addProperty("cust_name", text(c, "cust_name"));
            job.add("job_forms", new JsonArray());
            job.add("job_flowforms", new JsonArray());
            jobs.add(job);
        }
        jobs.sort(Comparator.comparing((JsonObject j) -> text(j, "job_dttm")).reversed());
        JsonObject reply = Backend.ok();
        reply.add("jobs_info", Backend.array(jobs));
        reply.addProperty("qry_msg", jobs.size() + " jobs of " + text(c, "cust_name"));
        return reply;
    }

    private static JsonObject tagsList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject reply = Backend.ok();
        reply.add("data", backend.data().getAsJsonArray("cust_tags").deepCopy());
        return reply;
    }

    /** What the session's user may do with customers (cust_auth of the seed, by user id): nothing when absent. */
    private static JsonObject maintainAuth(Backend backend, Map<String, String> form) {
        JsonObject session = backend.sessionOf(form);
        if (session == null) return expired();
        JsonObject auth = backend.data().getAsJsonObject("cust_auth");
        JsonElement mine = auth == null ? null : auth.get(text(session.getAsJsonObject("user"), "user_id"));
        JsonObject reply = Backend.ok();
        reply.add("data", mine == null ? new JsonObject() : mine.deepCopy());
        reply.add("cust_default_value", new JsonArray());
        return reply;
    }

    /** A company customer's fixed fields, as the customer is kept. */
    private static JsonObject companyDetail(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject c = customer(backend, form.get("cust_code"));
        if (c == null) return Backend.fail("C01", "The customer does not exist");
        JsonObject data = new JsonObject();
        data.addProperty("cust_code", text(c, "cust_code"));
        data.addProperty("cust_id", text(c, "cust_id"));
        data.addProperty("name", text(c, "cust_name"));
        data.addProperty("tel", text(c, "tel"));
        data.addProperty("address_road", text(c, "address"));
        data.addProperty("address_lat", text(c, "loc_lat"));
        data.addProperty("address_lng", text(c, "loc_lng"));
        data.addProperty("enabled", c.has("enabled") ? text(c, "enabled") : "Y");
        data.addProperty("memo", text(c, "memo"));
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * Adds (cust_code "0") or changes a company customer from the data the app sent; a customer
     * without a name is refused. A new customer gets the next free code and the contacts sent.
     */
    private static JsonObject updateCompany(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject sent = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject();
        if (text(sent, "name").trim().isEmpty()) return Backend.fail("C02", "The customer's name is required");
        String code = text(sent, "cust_code");
        JsonObject c;
        if (code.isEmpty() || code.equals("0")) {
            c = new JsonObject();
            c.addProperty("cust_code", String.format("C%03d", customers(backend).size() + 1));
            c.addProperty("cust_kind", "C");
            c.addProperty("cust_create_dttm", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            c.add("tags", new JsonArray());
            JsonArray contacts = new JsonArray();
            if (sent.has("contacts") && sent.get("contacts").isJsonArray()) contacts = sent.getAsJsonArray("contacts");
            c.add("contacts", contacts);
            customers(backend).add(c);
        } else {
            c = customer(backend, code);
            if (c == null) return Backend.fail("C01", "The customer does not exist");
        }
        c.addProperty("cust_name", text(sent, "name"));
        c.addProperty("cust_id", text(sent, "cust_id"));
        c.addProperty("tel", text(sent, "tel"));
        c.addProperty("address", text(sent, "address_road"));
        c.addProperty("loc_lat", text(sent, "address_lat").isEmpty() ? "0" : text(sent, "address_lat"));
        c.addProperty("loc_lng", text(sent, "address_lng").isEmpty() ? "0" : text(sent, "address_lng"));
        c.addProperty("enabled", text(sent, "enabled"));
        c.addProperty("memo", text(sent, "memo"));
        if (sent.has("cust_type_id")) c.add("cust_type_id", sent.get("cust_type_id").deepCopy());
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "Customer " + text(c, "cust_name") + " saved");
        reply.addProperty("cust_code", text(c, "cust_code"));
        return reply;
    }

    /** A company customer's contacts (none for a customer not yet added, code "0"), on the fixed contact fields. */
    private static JsonObject contacts(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        String code = form.getOrDefault("cust_code", "0");
        JsonArray contacts = new JsonArray();
        if (!code.equals("0")) {
            JsonObject c = customer(backend, code);
            if (c == null) return Backend.fail("C01", "The customer does not exist");
            contacts = c.getAsJsonArray("contacts").deepCopy();
        }
        JsonObject reply = Backend.ok();
        reply.add("data", contacts);
        reply.add("item_info", new JsonArray());
        return reply;
    }

    /** Adds a contact to a customer (contact_code empty or "0") or changes one; a contact without a name is refused. */
    private static JsonObject updateContact(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject c = customer(backend, form.get("cust_code"));
        if (c == null) return Backend.fail("C01", "The customer does not exist");
        JsonObject sent = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject();
        if (text(sent, "name").trim().isEmpty()) return Backend.fail("C03", "The contact's name is required");
        JsonArray contacts = c.getAsJsonArray("contacts");
        String code = text(sent, "contact_code");
        JsonObject contact = null;
        for (JsonElement e : contacts) {
            if (!code.isEmpty() && text(e.getAsJsonObject(), "contact_code").equals(code)) contact = e.getAsJsonObject();
        }
        if (contact == null) {
            int next = 1;
            for (JsonElement e : customers(backend)) next += e.getAsJsonObject().getAsJsonArray("contacts").size();
            contact = new JsonObject();
            contact.addProperty("contact_code", String.valueOf(next));
            contacts.add(contact);
        }
        for (String f : new String[]{"name", "mobile_phone", "enabled"}) {
            if (sent.has(f)) contact.addProperty(f, text(sent, f));
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "Contact " + text(contact, "name") + " saved");
        return reply;
    }

    /**
     * The assistant's reading of a business card's text (content): the labelled lines (Mobile,
     * Tel, Fax, Tax ID), an e-mail address, an address line (Street, Road, Avenue), the first
     * other line as the company and the next as the person's name. No text, no answer.
     */
    private static JsonObject askAssistant(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty()) return Backend.fail("G01", "There is no text to read");
        JsonObject card = new JsonObject();
        List<String> others = new ArrayList<>();
        for (String line : content.split("\\r?\\n")) {
            String l = line.trim();
            String lower = l.toLowerCase();
            if (l.isEmpty()) continue;
            if (lower.startsWith("mobile")) card.addProperty("mobile_phone", afterLabel(l));
            else if (lower.startsWith("tel") || lower.startsWith("phone")) card.addProperty("tel", afterLabel(l));
            else if (lower.startsWith("fax")) card.addProperty("fax", afterLabel(l));
            else if (lower.startsWith("tax id")) card.addProperty("taxid", afterLabel(l));
            else if (l.contains("@")) card.addProperty("Email", l);
            else if (lower.matches(".*\\b(street|road|avenue)\\b.*")) card.addProperty("address_road", l);
            else others.add(l);
        }
        if (others.size() > 0) card.addProperty("company_name", others.get(0));
        if (others.size() > 1) card.addProperty("name", others.get(1));
        JsonObject reply = Backend.ok();
        reply.addProperty("data", card.toString());
        return reply;
    }

    /**
     * The choices of one list (type, e.g. "[CustTypeName]", from cust_item_lists of the seed)
     * whose text holds the query, one page of the size asked for, with the total found.
     */
    private static JsonObject itemList(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject lists = backend.data().getAsJsonObject("cust_item_lists");
        JsonElement list = lists == null ? null : lists.get(form.getOrDefault("type", ""));
        if (list == null) return Backend.fail("I01", "There is no such list");
        String query = form.getOrDefault("query", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            if (text(e.getAsJsonObject(), "text").toLowerCase().contains(query)) found.add(e.getAsJsonObject());
        }
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1").isEmpty() ? "1" : form.get("page")));
        int size = Integer.parseInt(form.getOrDefault("size", "").isEmpty() ? String.valueOf(Math.max(1, found.size())) : form.get("size"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) items.add(found.get(i).deepCopy());
        JsonObject reply = Backend.ok();
        reply.add("items", items);
        reply.addProperty("size", String.valueOf(items.size()));
        reply.addProperty("total_count", String.valueOf(found.size()));
        return reply;
    }

    private static String afterLabel(String line) {
        int colon = line.indexOf(':');
        return (colon < 0 ? line.replaceFirst("^\\S+", "") : line.substring(colon + 1)).trim();
    }
}
