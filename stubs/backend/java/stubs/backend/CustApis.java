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
 * customer changes, the assistant's answers, the equipment query and the data queries; personal
 * customers, the company's own customer and contact forms (cust_company_items, cust_personal_items,
 * cust_contact_items), the pickers' item data and an address's position (from the streets of
 * cust_places). The customers and their jobs are the
 * stand-in's one lists (Backend.customers(), Backend.jobs()), which the job APIs read and add to as well.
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
        backend.register("/APPAPI/Cust/get_PersonalCustDetail.ashx", CustApis::personalDetail);
        backend.register("/APPAPI/Cust/upd_PersonalCustDetail.ashx", CustApis::updatePersonal);
        backend.register("/APPAPI/Cust/get_CompanyCustDetail2.ashx", (b, f) -> customDetail(b, f, "C"));
        backend.register("/APPAPI/Cust/upd_CompanyCustDetail2.ashx", (b, f) -> updateCustom(b, f, "C"));
        backend.register("/APPAPI/Cust/get_PersonalCustDetail2.ashx", (b, f) -> customDetail(b, f, "P"));
        backend.register("/APPAPI/Cust/upd_PersonalCustDetail2.ashx", (b, f) -> updateCustom(b, f, "P"));
        backend.register("/APPAPI/Cust/delete_CompanyCustContactData.ashx", CustApis::deleteContact);
        backend.register("/APPAPI/Pub/get_ItemData.ashx", CustApis::itemData);
        backend.register("GetLocation", CustApis::location);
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
        for (String f : new String[]{"fax", "taxid", "bill_address_is_company", "bill_address_road"}) data.addProperty(f, text(c, f));
        JsonArray types = new JsonArray();
        for (JsonObject t : chosen(backend, "[CustTypeName]", typesOf(backend, c))) {
            JsonObject type = new JsonObject();
            type.addProperty("type_id", text(t, "id"));
            type.addProperty("type_name", text(t, "text"));
            types.add(type);
        }
        data.add("cust_types", types);
        data.addProperty("comp_group_sn", groupOf(backend, c));
        data.addProperty("comp_group_name", text(c, "cust_groupname"));
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /** The entries of a list of cust_item_lists whose ids are among the given ones (a JSON array, or one id). */
    private static List<JsonObject> chosen(Backend backend, String list, JsonElement ids) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject lists = backend.data().getAsJsonObject("cust_item_lists");
        if (ids == null || ids.isJsonNull() || lists == null || !lists.has(list)) return found;
        List<String> wanted = new ArrayList<>();
        if (ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) wanted.add(id.getAsString());
        } else {
            wanted.add(ids.getAsString());
        }
        for (JsonElement e : lists.getAsJsonArray(list)) {
            if (wanted.contains(text(e.getAsJsonObject(), "id"))) found.add(e.getAsJsonObject());
        }
        return found;
    }

    /** A customer's type ids: the ones kept, else those of the [CustTypeName] entries its type names name. */
    private static JsonElement typesOf(Backend backend, JsonObject c) {
        if (c.has("cust_type_id")) return c.get("cust_type_id");
        JsonArray ids = new JsonArray();
        JsonObject lists = backend.data().getAsJsonObject("cust_item_lists");
        if (lists == null || !lists.has("[CustTypeName]")) return ids;
        List<String> names = Arrays.asList(text(c, "cust_typenames").split(","));
        for (JsonElement e : lists.getAsJsonArray("[CustTypeName]")) {
            if (names.contains(text(e.getAsJsonObject(), "text"))) ids.add(text(e.getAsJsonObject(), "id"));
        }
        return ids;
    }

    /** A customer's group id: the one kept, else the id of the [CustGroupName] entry named as its group. */
    private static String groupOf(Backend backend, JsonObject c) {
        if (c.has("comp_group_sn")) return text(c, "comp_group_sn");
        JsonObject lists = backend.data().getAsJsonObject("cust_item_lists");
        if (lists == null || !lists.has("[CustGroupName]")) return "";
        for (JsonElement e : lists.getAsJsonArray("[CustGroupName]")) {
            if (text(e.getAsJsonObject(), "text").equals(text(c, "cust_groupname"))) return text(e.getAsJsonObject(), "id");
        }
        return "";
    }

    /** Keeps the types (cust_type_id) and the group (comp_group_sn) sent, with the names the list shows. */
    private static void keepTypesAndGroup(Backend backend, JsonObject c, JsonObject sent) {
        if (sent.has("cust_type_id")) {
            c.add("cust_type_id", sent.get("cust_type_id").deepCopy());
            List<String> names = new ArrayList<>();
            for (JsonObject t : chosen(backend, "[CustTypeName]", sent.get("cust_type_id"))) names.add(text(t, "text"));
            c.addProperty("cust_typenames", String.join(",", names));
        }
        if (sent.has("comp_group_sn")) {
            c.addProperty("comp_group_sn", text(sent, "comp_group_sn"));
            List<JsonObject> group = chosen(backend, "[CustGroupName]", sent.get("comp_group_sn"));
            c.addProperty("cust_groupname", group.isEmpty() ? "" : text(group.get(0), "text"));
        }
    }

    /** A code no customer has: the prefix and one more than the highest number after it. */
    private static String nextCode(Backend backend, String prefix) {
        int highest = 0;
        for (JsonElement e : customers(backend)) {
            String code = text(e.getAsJsonObject(), "cust_code");
            if (code.startsWith(prefix) && code.substring(prefix.length()).matches("\\d+")) {
                highest = Math.max(highest, Integer.parseInt(code.substring(prefix.length())));
            }
        }
        return String.format(prefix + "%03d", highest + 1);
    }

    /** One more than the highest contact code of all customers. */
    private static String nextContactCode(Backend backend) {
        int highest = 0;
        for (JsonElement e : customers(backend)) {
            JsonArray contacts = e.getAsJsonObject().getAsJsonArray("contacts");
            if (contacts == null) continue;
            for (JsonElement k : contacts) {
                String code = text(k.getAsJsonObject(), "contact_code");
                if (code.matches("\\d+")) highest = Math.max(highest, Integer.parseInt(code));
            }
        }
        return String.valueOf(highest + 1);
    }

    /** The position of an address: the first street of cust_places the address names, or null. */
    private static JsonObject place(Backend backend, String address) {
        JsonArray places = backend.data().getAsJsonArray("cust_places");
        if (places == null || address.trim().isEmpty()) return null;
        for (JsonElement e : places) {
            if (address.toLowerCase().contains(text(e.getAsJsonObject(), "street").toLowerCase())) return e.getAsJsonObject();
        }
        return null;
    }

    /** GetLocation: the position of the address asked for. */
    private static JsonObject location(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        String address = form.getOrDefault("address", "");
        JsonObject p = place(backend, address);
        if (p == null) return Backend.fail("L01", "The address cannot be found");
        JsonObject reply = Backend.ok();
        reply.addProperty("job_location", address);
        reply.addProperty("job_location_lat", text(p, "loc_lat"));
        reply.addProperty("job_location_long", text(p, "loc_lng"));
        return reply;
    }

    /** The address's position, where the app sent none (empty or 0). */
    private static void keepPosition(Backend backend, JsonObject c, String lat, String lng) {
        JsonObject p = null;
        if (lat.isEmpty() || lng.isEmpty() || (Double.parseDouble(lat) == 0 && Double.parseDouble(lng) == 0)) {
            p = place(backend, text(c, "address"));
        }
        c.addProperty("loc_lat", p != null ? text(p, "loc_lat") : lat.isEmpty() ? "0" : lat);
        c.addProperty("loc_lng", p != null ? text(p, "loc_lng") : lng.isEmpty() ? "0" : lng);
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
            c.addProperty("cust_code", nextCode(backend, "C"));
            c.addProperty("cust_kind", "C");
            c.addProperty("cust_create_dttm", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            c.add("tags", new JsonArray());
            JsonArray contacts = new JsonArray();
            if (sent.has("contacts") && sent.get("contacts").isJsonArray()) contacts = sent.getAsJsonArray("contacts");
            int next = Integer.parseInt(nextContactCode(backend));
            for (JsonElement k : contacts) k.getAsJsonObject().addProperty("contact_code", String.valueOf(next++));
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
        keepPosition(backend, c, text(sent, "address_lat"), text(sent, "address_lng"));
        c.addProperty("enabled", text(sent, "enabled"));
        c.addProperty("memo", text(sent, "memo"));
        for (String f : new String[]{"fax", "taxid", "bill_address_is_company", "bill_address_road"}) c.addProperty(f, text(sent, f));
        keepTypesAndGroup(backend, c, sent);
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
        reply.add("item_info", backend.data().getAsJsonArray("cust_contact_items").deepCopy());
        return reply;
    }

    /**
     * Adds a contact to a customer (contact_code empty or "0") or changes one, keeping every field
     * sent, and answers the kept contact; a contact without a name is refused.
     */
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
            contact = new JsonObject();
            contact.addProperty("contact_code", nextContactCode(backend));
            contacts.add(contact);
        }
        for (String f : sent.keySet()) {
            if (!f.equals("contact_code")) contact.add(f, sent.get(f).deepCopy());
        }
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "Contact " + text(contact, "name") + " saved");
        JsonArray kept = new JsonArray();
        kept.add(contact.deepCopy());
        reply.add("data", kept);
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

    /** A personal customer's fields, as kept. */
    private static JsonObject personalDetail(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject c = customer(backend, form.get("cust_code"));
        if (c == null || !text(c, "cust_kind").equals("P")) return Backend.fail("C01", "The customer does not exist");
        JsonObject data = new JsonObject();
        data.addProperty("cust_code", text(c, "cust_code"));
        data.addProperty("name", text(c, "cust_name"));
        data.addProperty("cust_id", text(c, "cust_id"));
        JsonArray types = new JsonArray();
        for (JsonObject t : chosen(backend, "[CustTypeName]", typesOf(backend, c))) {
            JsonObject type = new JsonObject();
            type.addProperty("type_id", text(t, "id"));
            type.addProperty("type_name", text(t, "text"));
            types.add(type);
        }
        data.add("cust_type", types);
        data.addProperty("enabled", c.has("enabled") ? text(c, "enabled") : "Y");
        data.addProperty("mobile_phone", text(c, "mobile_phone"));
        for (String f : new String[]{"phones", "addresses", "e_accounts"}) data.add(f, c.has(f) ? c.get(f).deepCopy() : new JsonArray());
        data.addProperty("memo", text(c, "memo"));
        JsonObject reply = Backend.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * Adds (cust_code "0", code P001...) or changes a personal customer from the data sent; a
     * customer without a name is refused. Its first address is the one the list and the map show.
     */
    private static JsonObject updatePersonal(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject sent = JsonParser.parseString(form.getOrDefault("data", "{}")).getAsJsonObject();
        if (text(sent, "name").trim().isEmpty()) return Backend.fail("C02", "The customer's name is required");
        String code = text(sent, "cust_code");
        JsonObject c;
        if (code.isEmpty() || code.equals("0")) {
            c = new JsonObject();
            c.addProperty("cust_code", nextCode(backend, "P"));
            c.addProperty("cust_kind", "P");
            c.addProperty("cust_create_dttm", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            c.add("tags", new JsonArray());
            c.add("contacts", new JsonArray());
            customers(backend).add(c);
        } else {
            c = customer(backend, code);
            if (c == null || !text(c, "cust_kind").equals("P")) return Backend.fail("C01", "The customer does not exist");
        }
        c.addProperty("cust_name", text(sent, "name"));
        c.addProperty("cust_id", text(sent, "cust_id"));
        c.addProperty("enabled", text(sent, "enabled"));
        c.addProperty("mobile_phone", text(sent, "mobile_phone"));
        c.addProperty("memo", text(sent, "memo"));
        for (String f : new String[]{"phones", "addresses", "e_accounts"}) {
            c.add(f, sent.has(f) && sent.get(f).isJsonArray() ? sent.get(f).deepCopy() : new JsonArray());
        }
        keepFirstPhoneAndAddress(backend, c);
        keepTypesAndGroup(backend, c, sent);
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "Customer " + text(c, "cust_name") + " saved");
        reply.addProperty("cust_code", text(c, "cust_code"));
        return reply;
    }

    /** A personal customer's first phone and first address (and its position), the ones the list and the map show. */
    private static void keepFirstPhoneAndAddress(Backend backend, JsonObject c) {
        JsonArray phones = c.getAsJsonArray("phones");
        c.addProperty("tel", phones.size() > 0 ? text(phones.get(0).getAsJsonObject(), "phone_number") : "");
        JsonArray addresses = c.getAsJsonArray("addresses");
        JsonObject first = addresses.size() > 0 ? addresses.get(0).getAsJsonObject() : new JsonObject();
        c.addProperty("address", text(first, "address_road"));
        keepPosition(backend, c, text(first, "address_lat"), text(first, "address_lng"));
    }

    /** The customer's list each many-row item of the personal form keeps (its value is an array). */
    private static String listKeptAs(String itemId) {
        switch (itemId) {
            case "tel": return "phones";
            case "address_road": return "addresses";
            default: return "e_accounts";
        }
    }

    /** The customer field each item of the company's own forms (cust_company_items, cust_personal_items) keeps. */
    private static String keptAs(String itemId) {
        switch (itemId) {
            case "name": return "cust_name";
            case "id": return "cust_id";
            case "address_road": return "address";
            case "location_lat": return "loc_lat";
            case "location_lng": return "loc_lng";
            case "isenable": return "enabled";
            default: return itemId;
        }
    }

    /**
     * The company's own form of a company customer (kind C, cust_company_items of the seed) or of
     * a personal one (kind P, cust_personal_items), each item holding the customer's kept value
     * (none for a new customer, code "0"), with the customer's position and its phones, addresses
     * and accounts (the personal form's lists).
     */
    private static JsonObject customDetail(Backend backend, Map<String, String> form, String kind) {
        if (backend.sessionOf(form) == null) return expired();
        String code = form.getOrDefault("cust_code", "0");
        JsonObject c = code.equals("0") ? new JsonObject() : customer(backend, code);
        if (c == null) return Backend.fail("C01", "The customer does not exist");
        JsonArray items = new JsonArray();
        for (JsonElement e : backend.data().getAsJsonArray(kind.equals("P") ? "cust_personal_items" : "cust_company_items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("item_value", text(c, keptAs(text(item, "item_id"))));
            items.add(item);
        }
        JsonObject reply = Backend.ok();
        reply.add("item_info", items);
        reply.addProperty("location_lat", text(c, "loc_lat"));
        reply.addProperty("location_lng", text(c, "loc_lng"));
        for (String f : new String[]{"phones", "addresses", "e_accounts"}) reply.add(f, c.has(f) ? c.get(f).deepCopy() : new JsonArray());
        return reply;
    }

    /**
     * Adds (cust_code "0") or changes a customer of the kind given (C company, P personal) from
     * the company's own form: each item's value (data, [{item_id, item_value}]) is kept as its
     * field, a personal form's phones, addresses and accounts (arrays) as its lists; a new
     * customer also gets the contacts sent (contact_data). A customer without a name is refused.
     */
    private static JsonObject updateCustom(Backend backend, Map<String, String> form, String kind) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject sent = new JsonObject();
        for (JsonElement e : JsonParser.parseString(form.getOrDefault("data", "[]")).getAsJsonArray()) {
            String itemId = text(e.getAsJsonObject(), "item_id");
            JsonElement value = e.getAsJsonObject().get("item_value");
            if (value != null && value.isJsonArray()) sent.add(listKeptAs(itemId), value.deepCopy());
            else sent.addProperty(keptAs(itemId), text(e.getAsJsonObject(), "item_value"));
        }
        if (text(sent, "cust_name").trim().isEmpty()) return Backend.fail("C02", "The customer's name is required");
        String code = form.getOrDefault("cust_code", "0");
        JsonObject c;
        if (code.isEmpty() || code.equals("0")) {
            c = new JsonObject();
            c.addProperty("cust_code", nextCode(backend, kind));
            c.addProperty("cust_kind", kind);
            c.addProperty("cust_create_dttm", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            c.add("tags", new JsonArray());
            String contactData = form.getOrDefault("contact_data", "");
            JsonArray contacts = contactData.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(contactData).getAsJsonArray();
            int next = Integer.parseInt(nextContactCode(backend));
            for (JsonElement k : contacts) k.getAsJsonObject().addProperty("contact_code", String.valueOf(next++));
            c.add("contacts", contacts);
            customers(backend).add(c);
        } else {
            c = customer(backend, code);
            if (c == null) return Backend.fail("C01", "The customer does not exist");
        }
        for (String f : sent.keySet()) {
            if (!f.equals("cust_code") && !f.equals("loc_lat") && !f.equals("loc_lng")) c.add(f, sent.get(f).deepCopy());
        }
        if (kind.equals("P")) keepFirstPhoneAndAddress(backend, c);
        else keepPosition(backend, c, text(sent, "loc_lat"), text(sent, "loc_lng"));
        JsonObject reply = Backend.ok();
        reply.addProperty("msg", "Customer " + text(c, "cust_name") + " saved");
        reply.addProperty("cust_code", text(c, "cust_code"));
        return reply;
    }

    /** Removes one contact of a customer; an unknown contact is refused. */
    private static JsonObject deleteContact(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject c = customer(backend, form.get("cust_code"));
        if (c == null) return Backend.fail("C01", "The customer does not exist");
        JsonArray contacts = c.getAsJsonArray("contacts");
        for (int i = 0; i < contacts.size(); i++) {
            if (text(contacts.get(i).getAsJsonObject(), "contact_code").equals(form.getOrDefault("contact_code", ""))) {
                JsonObject removed = contacts.remove(i).getAsJsonObject();
                JsonObject reply = Backend.ok();
                reply.addProperty("msg", "Contact " + text(removed, "name") + " deleted");
                return reply;
            }
        }
        return Backend.fail("C04", "The contact does not exist");
    }

    /** The choices of one kind (datatype, e.g. "PhoneType", from cust_item_data of the seed). */
    private static JsonObject itemData(Backend backend, Map<String, String> form) {
        if (backend.sessionOf(form) == null) return expired();
        JsonObject all = backend.data().getAsJsonObject("cust_item_data");
        JsonElement list = all == null ? null : all.get(form.getOrDefault("datatype", ""));
        if (list == null) return Backend.fail("I01", "There is no such list");
        JsonObject reply = Backend.ok();
        reply.add("data", list.deepCopy());
        return reply;
    }

    private static String afterLabel(String line) {
        int colon = line.indexOf(':');
        return (colon < 0 ? line.replaceFirst("^\\S+", "") : line.substring(colon + 1)).trim();
    }
}
