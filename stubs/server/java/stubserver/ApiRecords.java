// Stand-in for the hospital web service: a family member's health records (problems, allergies, medications, lab tests,
// radiology, documents, visit history, vitals) kept per patient in Store.records(kind), and the medical-term searches.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;
import stubserver.Store.Table;

final class ApiRecords {
    /** The app's action name, then the record's primary key field. */
    private static final String[][] KINDS = {{"diagnosis", "patientDiagnosisId"}};

    private ApiRecords() {
    }

    static Reply rest(Store s, Req r, String key) {
        if (key.matches("GET \\w+/search")) return search(s, r, r.segs.get(0));
        String kind = r.segs.size() > 2 ? r.segs.get(r.segs.get(1).matches("\\d+") ? 2 : 1) : "";
        String pk = pkOf(kind);
        if (pk == null || !r.segs.get(0).equals("patient")) return null;
        if (key.matches("GET patient/#/\\w+")) return list(s, kind, r.segs.get(1), Store.parseTime(r.q("lastTimestamp")));
        if (key.matches("PUT patient/#/\\w+(/#)?")) return save(s, kind, pk, r.segs.get(1), r.segs.size() > 3 ? r.segs.get(3) : null, r.body);
        if (key.matches("DELETE patient/\\w+/#")) return delete(s, kind, pk, r.segs.get(2));
        return null;
    }

    private static String pkOf(String kind) {
        for (String[] k : KINDS)
            if (k[0].equals(kind)) return k[1];
        return null;
    }

    private static Reply env(String code, Object reply) {
        return Reply.envelope(code, reply);
    }

    /** The patient's records changed since the client's last timestamp (deleted ones flagged isDeleted). */
    private static Reply list(Store s, String kind, String patientId, long since) {
        JsonArray a = new JsonArray();
        synchronized (s.records(kind)) {
            for (JsonObject o : s.records(kind))
                if (Api.str(o, "patientId").equals(patientId) && Store.parseTime(Api.str(o, "lastTimestamp")) >= since) a.add(o);
        }
        return env(Api.WITH_RESPONSE, a);
    }

    private static JsonObject find(Store s, String kind, String pk, String id) {
        synchronized (s.records(kind)) {
            for (JsonObject o : s.records(kind))
                if (Api.str(o, pk).equals(id)) return o;
        }
        return null;
    }

    /** Adds the record (a new id) or, with an id, updates the stored one; answers the id as the app reads it. */
    private static Reply save(Store s, String kind, String pk, String patientId, String id, JsonObject body) {
        JsonObject o = id == null ? null : find(s, kind, pk, id);
        if (id != null && o == null) return env(Api.INVALID_DATA, "");
        if (o == null) {
            o = new JsonObject();
            o.addProperty(pk, s.newId());
            s.records(kind).add(o);
        }
        for (java.util.Map.Entry<String, JsonElement> e : body.entrySet())
            if (!e.getKey().equals(pk)) o.add(e.getKey(), e.getValue());
        stamp(o, patientId);
        JsonObject reply = new JsonObject();
        if (kind.equals("diagnosis")) {
            describe(s, "~Diagnosis", o);
            reply.add(pk, o.get(pk));
        }
        return env(id == null ? Api.ADDED : Api.SUCCESS, reply);
    }

    private static void stamp(JsonObject o, String patientId) {
        o.addProperty("patientId", patientId);
        o.addProperty("isDeleted", false);
        o.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
    }

    /** Copies the names of the record's code (codeId) from the server's code list. */
    private static void describe(Store s, String table, JsonObject o) {
        Table t = s.table(table);
        for (String[] row : t.where("codeId", Api.str(o, "codeId")))
            for (int i = 0; i < t.cols.length && i < row.length; i++)
                if (!t.cols[i].equals("codeId")) o.addProperty(t.cols[i], row[i]);
    }

    private static Reply delete(Store s, String kind, String pk, String id) {
        JsonObject o = find(s, kind, pk, id);
        if (o == null) return env(Api.INVALID_DATA, "");
        o.addProperty("isDeleted", true);
        o.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
        return env(Api.SUCCESS, "");
    }

    /** GET <list>/search?searchQuery=&pageNo=&pageSize=: the server's code list by name, one page. */
    private static Reply search(Store s, Req r, String list) {
        String table = list.equals("diagnosis") ? "~Diagnosis" : null;
        if (table == null) return null;
        Table t = s.table(table);
        String q = r.q("searchQuery").toLowerCase();
        int size = r.q("pageSize").matches("\\d+") ? Integer.parseInt(r.q("pageSize")) : 20;
        int page = r.q("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("pageNo"))) : 1;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (String[] row : t.rows)
            if (t.line(row).toLowerCase().contains(q)) found.add(Api.json(t, row));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) a.add(found.get(i));
        JsonObject o = new JsonObject();
        o.add("docFavCodes", a);
        return env(Api.WITH_RESPONSE, o);
    }
}
