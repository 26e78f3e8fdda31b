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
    private static final String[][] KINDS = {{"diagnosis", "patientDiagnosisId"}, {"allergies", "patientAllergyId"},
            {"medication", "patientMedicationId"}, {"labtest", "patientLabtestId"}, {"labtestResult", "patientLabtestResultId"},
            {"labtest_report", "patientLabtestReportId"}, {"radiology", "patientRadiologyId"},
            {"radiology_report", "patientRadiologyReportId"}, {"radiology_text_report", "patientRadiologyTextReportId"},
            {"document", "fileId"}, {"visit_history", "encounterId"}, {"object_attachment", "objectAttachmentId"},
            {"vitals", "patientVitalId"}};
    /** Multipart uploads: the app's action, then the kind the file's record is kept under. */
    private static final String[][] UPLOADS = {{"labtestReport", "labtest_report"}, {"radiology_report", "radiology_report"}, {"file", "document"},
            {"object_attachment", "object_attachment"}};
    /** The code lists the search and the stored records take their names from: list, table, key column. */
    private static final String[][] CODES = {{"diagnosis", "~Diagnosis", "codeId"}, {"medication", "~Drug", "drugId"},
            {"allergies", "~Drug", "drugId"}, {"lab_tests", "~LabTest", "codeId"}, {"labtest", "~LabTest", "codeId"},
            {"radiology", "~Radiology", "codeId"}};

    private ApiRecords() {
    }

    static Reply rest(Store s, Req r, String key) {
        if (key.matches("GET \\w+/search")) return search(s, r, r.segs.get(0));
        if (key.equals("GET labtest/#/subtests")) return subtests(s, r.segs.get(1));
        if (key.equals("PUT patient/labResult")) return labResults(s, r.body);
        for (String[] u : UPLOADS)
            if (key.equals("POST patient/#/" + u[0])) return upload(s, u[1], pkOf(u[1]), r.segs.get(1), r);
        if (key.matches("PUT patient/#/vitals(/#)?")) return vitals(s, r.segs.get(1), r.body);
        if (key.equals("PUT patient/file/#")) return save(s, "document", "fileId", null, r.segs.get(2), r.body);
        if (key.equals("DELETE file/#")) return delete(s, "document", "fileId", r.segs.get(1));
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

    /** Adds each record the body holds (a new id) or, with an id, updates the stored one; answers the ids as the app reads them. */
    private static Reply save(Store s, String kind, String pk, String patientId, String id, JsonObject body) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (String array : new String[]{"patientAllergies", "patientMedicationList"})
            if (body.has(array) && body.get(array).isJsonArray())
                for (JsonElement e : body.remove(array).getAsJsonArray()) {
                    JsonObject item = body.deepCopy();
                    for (java.util.Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) item.add(f.getKey(), f.getValue());
                    items.add(item);
                }
        if (items.isEmpty()) items.add(body);
        JsonArray saved = new JsonArray();
        for (JsonObject item : items) {
            String itemId = id != null ? id : Api.str(item, pk).matches("[1-9]\\d*") ? Api.str(item, pk) : null;
            JsonObject o = keep(s, kind, pk, patientId, itemId, item);
            if (o == null) return env(Api.INVALID_DATA, "");
            saved.add(o);
        }
        JsonObject reply = new JsonObject();
        if (kind.equals("allergies")) {
            JsonArray ids = new JsonArray();
            for (JsonElement o : saved) ids.add(o.getAsJsonObject().get(pk));
            reply.add("patientAllergyIds", ids);
        } else if (kind.equals("medication")) {
            reply.add("patientMedications", saved);
        } else {
            reply.add(pk, saved.get(0).getAsJsonObject().get(pk));
        }
        return env(id == null ? Api.ADDED : Api.SUCCESS, reply);
    }

    /** Stores the item as a new record (id null) or over the stored one with that id; null when there is none. */
    private static JsonObject keep(Store s, String kind, String pk, String patientId, String id, JsonObject item) {
        JsonObject o = id == null ? null : find(s, kind, pk, id);
        if (id != null && o == null) return null;
        if (o == null) {
            o = new JsonObject();
            o.addProperty(pk, s.newId());
            s.records(kind).add(o);
        }
        for (java.util.Map.Entry<String, JsonElement> e : item.entrySet())
            if (!e.getKey().equals(pk)) o.add(e.getKey(), e.getValue());
        stamp(o, patientId);
        describe(s, kind, o);
        return o;
    }

    /** A JSON array sent as an array or as its text. */
    private static JsonArray array(JsonElement e) {
        return e.isJsonArray() ? e.getAsJsonArray() : com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    /** A new file record from the multipart text parts; the file is kept for GET document/<id>/<type>. */
    private static Reply upload(Store s, String kind, String pk, String patientId, Req r) {
        if (r.fileBytes == null) return env(Api.INVALID_DATA, "");
        JsonObject o = r.body.deepCopy();
        o.remove("fileData");
        o.addProperty(pk, s.newId());
        o.addProperty("fileLength", r.fileBytes.length);
        o.addProperty("filePath", "document/" + o.get(pk).getAsString());
        stamp(o, patientId);
        s.records(kind).add(o);
        s.files.put("document/" + o.get(pk).getAsString(), r.fileBytes);
        JsonObject reply = new JsonObject();
        reply.add(pk, o.get(pk));
        return env(Api.ADDED, reply);
    }

    /** The lab test's sub-tests (PatientLabtestResult fields). */
    private static Reply subtests(Store s, String codeId) {
        Table t = s.table("~SubTest");
        JsonArray a = new JsonArray();
        for (String[] row : t.where("codeId", codeId)) a.add(Api.json(t, row));
        return env(Api.WITH_RESPONSE, a);
    }

    /** PUT patient/labResult {patientLabtestId, patientLabtestResults:[...]}: keeps each value, answers the ids by testId. */
    private static Reply labResults(Store s, JsonObject body) {
        JsonObject labtest = find(s, "labtest", "patientLabtestId", Api.str(body, "patientLabtestId"));
        if (labtest == null || !body.has("patientLabtestResults")) return env(Api.INVALID_DATA, "");
        JsonArray ids = new JsonArray();
        for (JsonElement e : array(body.get("patientLabtestResults"))) {
            JsonObject item = e.getAsJsonObject();
            String value = Api.str(item, "observedValue");
            item.addProperty(Api.str(item, "observedValueType").matches("|NUM") ? "observedValueNumber" : "observedValueText", value);
            item.addProperty("patientLabtestId", Api.str(labtest, "patientLabtestId"));
            String id = Api.str(item, "patientLabtestResultId");
            JsonObject o = keep(s, "labtestResult", "patientLabtestResultId", Api.str(labtest, "patientId"), id.matches("[1-9]\\d*") ? id : null, item);
            if (o == null) return env(Api.INVALID_DATA, "");
            JsonObject pair = new JsonObject();
            pair.add("patientLabtestResultId", o.get("patientLabtestResultId"));
            pair.add("testId", o.get("testId"));
            ids.add(pair);
        }
        JsonObject reply = new JsonObject();
        reply.add("labtestResults", ids);
        return env(Api.SUCCESS, reply);
    }

    /** PUT patient/<pid>/vitals {onDate, groupId, groupComment, patientVitals:[...]}: one record a reading (new, or by patientVitalId). */
    private static Reply vitals(Store s, String patientId, JsonObject body) {
        if (!body.has("patientVitals")) return env(Api.INVALID_DATA, "");
        Table phr = s.table("PHRVital");
        JsonArray ids = new JsonArray();
        for (JsonElement e : array(body.get("patientVitals"))) {
            JsonObject v = e.getAsJsonObject();
            v.addProperty("groupId", Api.str(body, "groupId"));
            v.addProperty("comment", Api.str(body, "groupComment"));
            v.addProperty("updatedDate", Api.str(body, "onDate"));
            for (String[] row : phr.where("vital_id", Api.str(v, "vitalId"))) v.addProperty("vitalCode", phr.get(row, "vital_code"));
            String id = Api.str(v, "patientVitalId");
            JsonObject o = keep(s, "vitals", "patientVitalId", patientId, id.matches("[1-9]\\d*") ? id : null, v);
            if (o == null) return env(Api.INVALID_DATA, "");
            JsonObject pair = new JsonObject();
            pair.add("vitalId", o.get("vitalId"));
            pair.add("patientVitalId", o.get("patientVitalId"));
            ids.add(pair);
        }
        JsonObject reply = new JsonObject();
        reply.add("patientVitals", ids);
        return env(Api.SUCCESS, reply);
    }

    private static void stamp(JsonObject o, String patientId) {
        if (patientId != null) o.addProperty("patientId", patientId);
        o.addProperty("isDeleted", false);
        o.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
    }

    /** Copies the names of the record's code (its code list's key) from the server's code list, keeping what the app sent. */
    private static void describe(Store s, String kind, JsonObject o) {
        for (String[] c : CODES) {
            if (!c[0].equals(kind)) continue;
            Table t = s.table(c[1]);
            for (String[] row : t.where(c[2], Api.str(o, c[2])))
                for (int i = 0; i < t.cols.length && i < row.length; i++)
                    if (!o.has(t.cols[i])) o.addProperty(t.cols[i], row[i]);
        }
        if (kind.equals("radiology") && !o.has("radiologyName")) o.add("radiologyName", o.get("description"));
    }

    private static Reply delete(Store s, String kind, String pk, String id) {
        JsonObject o = find(s, kind, pk, id);
        if (o == null) return env(Api.INVALID_DATA, "");
        o.addProperty("isDeleted", true);
        o.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
        return env(Api.SUCCESS, "");
    }

    /** GET <list>/search?searchQuery=&pageNo=&pageSize=: the server's code list by name, one page, under the key the app reads. */
    private static Reply search(Store s, Req r, String list) {
        String[] code = null;
        for (int i = CODES.length - 1; i >= 0; i--)
            if (CODES[i][0].equals(list)) code = CODES[i];
        if (code == null) return null;
        Table t = s.table(code[1]);
        String q = r.q("searchQuery").toLowerCase();
        int size = r.q("pageSize").matches("\\d+") ? Integer.parseInt(r.q("pageSize")) : 20;
        int page = r.q("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("pageNo"))) : 1;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (String[] row : t.rows)
            for (int i = 0; i < t.cols.length && i < row.length; i++)
                if (!t.cols[i].equals(code[2]) && row[i].toLowerCase().contains(q)) {
                    found.add(Api.json(t, row));
                    break;
                }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) a.add(found.get(i));
        if (list.equals("radiology")) return env(Api.WITH_RESPONSE, a);
        JsonObject o = new JsonObject();
        o.add(list.equals("medication") ? "doctorFavDrugs" : "docFavCodes", a);
        return env(Api.WITH_RESPONSE, o);
    }
}
