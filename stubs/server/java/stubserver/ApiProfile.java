// Stand-in for the hospital web service: the profile area's endpoints (linked hospital MRNs, importing past records,
// lifestyle answers, sharing health data with a doctor), answered from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;
import stubserver.Store.Table;

final class ApiProfile {
    static final String MOBILE_MISMATCH = "1743", ALREADY_LINKED = "1744";

    private ApiProfile() {
    }

    static Reply rest(Store s, Req r, String key) {
        switch (key) {
            case "GET patient/#/identifier":
                return Reply.envelope(Api.WITH_RESPONSE, identifiers(s, r.segs.get(1), Store.parseTime(r.q("lastTimestamp"))));
            case "GET patient/#/mhx_question_response":
            case "PUT patient/#/mhx_question_response":
            case "DELETE patient/#/mhx_question_response":
                return lifestyle(s, r);
            case "POST patient/import_request":
                return importRequest(s, r);
            case "GET patient/#/import_info":
                return importInfo(s, r.segs.get(1));
            case "POST patient/import_profile":
                return importProfile(s, r);
            case "POST patient/share_data":
                return share(s, r);
            case "GET patient/share_data/#":
                return shared(s, r.segs.get(2));
            case "VERIFIED IMPORT_REQ_SELF":
            case "VERIFIED ACT_EX_MRN":
                return linkPending(s, r);
            default:
                return null;
        }
    }

    private static JsonObject link(String patientId, String accountCode, String mrn) {
        JsonObject m = new JsonObject();
        m.addProperty("patientId", patientId);
        m.addProperty("accountCode", accountCode);
        m.addProperty("mrn", mrn);
        return m;
    }

    /**
     * Links a hospital MRN to a patient (POST patient/import_request): the hospital must know the MRN; a family member is
     * linked at once, the user's own record only after the OTP sent to the phone the hospital holds, which must be theirs.
     */
    private static Reply importRequest(Store s, Req r) {
        String patientId = r.b("fromPatientId"), accountCode = r.b("accountCode"), mrn = r.b("mrn");
        if (r.user == null) return Reply.envelope(Api.NOT_AUTHORISED, "");
        Table reg = s.table("~Registration");
        String[] row = null;
        for (String[] x : reg.where("mrn", mrn))
            if (reg.get(x, "accountCode").equals(accountCode)) row = x;
        if (row == null) return Reply.envelope(Api.NO_PATIENT, "");
        for (JsonElement e : identifiers(s, patientId))
            if (Api.str(e.getAsJsonObject(), "assigningAuthority").equals(accountCode)) return Reply.envelope(ALREADY_LINKED, "");
        JsonObject m = link(patientId, accountCode, mrn);
        if (!Boolean.parseBoolean(r.b("isSelf"))) {
            imported(s, m);
            return Reply.envelope(Api.SUCCESS, "");
        }
        if (!reg.get(row, "phone").equals(r.user.phone)) return Reply.envelope(MOBILE_MISMATCH, "");
        m.addProperty("personId", r.user.personId);
        s.records("importRequest").add(m);
        s.newOtp(r.user.phone, "IMPORT_REQ_SELF", r.user.personId);
        return Reply.envelope(Api.SUCCESS, "");
    }

    /** What a hospital's QR code (its encounter id) names: the patient, the MRN and the hospital. */
    private static Reply importInfo(Store s, String encounterId) {
        Table reg = s.table("~Registration"), a = s.table("Account");
        for (String[] row : reg.where("encounterId", encounterId)) {
            JsonObject o = Api.json(reg, row);
            o.remove("email");
            o.remove("phone");
            for (String[] acc : a.where("code", reg.get(row, "accountCode"))) o.addProperty("accountName", a.get(acc, "account_name"));
            return Reply.envelope(Api.WITH_RESPONSE, o);
        }
        return Reply.envelope(Api.NO_PATIENT, "");
    }

    /** Import by a scanned MRN (POST patient/import_profile): an OTP goes to the phone the hospital holds; answers that number. */
    private static Reply importProfile(Store s, Req r) {
        if (r.user == null) return Reply.envelope(Api.NOT_AUTHORISED, "");
        Table reg = s.table("~Registration");
        for (String[] row : reg.where("mrn", r.b("mrn"))) {
            if (!reg.get(row, "accountCode").equals(r.b("doctorAccountCode"))) continue;
            JsonObject m = link(r.b("fromPatientId"), r.b("doctorAccountCode"), r.b("mrn"));
            m.addProperty("personId", r.user.personId);
            s.records("importRequest").add(m);
            s.newOtp(reg.get(row, "phone"), "ACT_EX_MRN", r.user.personId);
            JsonObject o = new JsonObject();
            o.addProperty("cellPhoneNo", reg.get(row, "phone"));
            return Reply.envelope(Api.WITH_RESPONSE, o);
        }
        return Reply.envelope(Api.NO_PATIENT, "");
    }

    /** After the OTP of an own-record import was verified: links the requested MRN and imports its records. */
    private static Reply linkPending(Store s, Req r) {
        List<JsonObject> pending = s.records("importRequest");
        synchronized (pending) {
            for (Iterator<JsonObject> i = pending.iterator(); i.hasNext(); ) {
                JsonObject m = i.next();
                if (Api.str(m, "mrn").equals(r.b("mrn")) && Api.str(m, "accountCode").equals(r.p("accountCode").isEmpty() ? r.b("doctorAccountCode") : r.b("accountCode"))
                        && r.user != null && Api.str(m, "personId").equals(String.valueOf(r.user.personId))) {
                    i.remove();
                    m.remove("personId");
                    imported(s, m);
                }
            }
        }
        return Reply.envelope(Api.SUCCESS, "");
    }

    /** Keeps the link and copies the hospital's past records for that MRN into the patient's records. */
    private static void imported(Store s, JsonObject link) {
        s.records("mrn").add(link);
        Table past = s.table("~PastRecord");
        for (String[] row : past.rows) {
            if (!past.get(row, "accountCode").equals(Api.str(link, "accountCode")) || !past.get(row, "mrn").equals(Api.str(link, "mrn")))
                continue;
            JsonObject o = JsonParser.parseString(past.get(row, "record")).getAsJsonObject();
            o.addProperty(past.get(row, "idField"), s.newId());
            o.addProperty("patientId", Api.str(link, "patientId"));
            o.addProperty("isDeleted", false);
            o.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
            s.records(past.get(row, "kind")).add(o);
        }
    }

    /** A patient's lifestyle answers (one per question, keyed by parentTemplateCategoryOptionId): list, replace, delete. */
    private static Reply lifestyle(Store s, Req r) {
        String patientId = r.segs.get(1);
        List<JsonObject> answers = s.records("mhx");
        JsonArray out = new JsonArray();
        synchronized (answers) {
            if (r.method.equals("DELETE")) {
                Matcher m = Pattern.compile("templateCategoryOptionId=(\\d+)").matcher(r.logLine);
                while (m.find())
                    for (Iterator<JsonObject> i = answers.iterator(); i.hasNext(); ) {
                        JsonObject a = i.next();
                        if (Api.str(a, "patientId").equals(patientId) && Api.str(a, "templateCategoryOptionId").equals(m.group(1))) i.remove();
                    }
                return Reply.envelope(Api.SUCCESS, "");
            }
            if (r.method.equals("PUT")) {
                JsonElement sent = r.body.get("mhxQuestionResponses");
                if (sent == null || !sent.isJsonArray()) return Reply.envelope(Api.INVALID_DATA, "");
                for (JsonElement e : sent.getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    for (Iterator<JsonObject> i = answers.iterator(); i.hasNext(); ) {
                        JsonObject old = i.next();
                        if (Api.str(old, "patientId").equals(patientId)
                                && Api.str(old, "parentTemplateCategoryOptionId").equals(Api.str(a, "parentTemplateCategoryOptionId"))) i.remove();
                    }
                    a.addProperty("patientId", patientId);
                    a.addProperty("mhxQuesResponseId", s.newId());
                    a.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
                    answers.add(a);
                    out.add(a);
                }
                return Reply.envelope(Api.ADDED, out);
            }
            for (JsonObject a : answers)
                if (Api.str(a, "patientId").equals(patientId)) out.add(a);
        }
        return Reply.envelope(Api.WITH_RESPONSE, out);
    }

    /** The templates a share log can carry, as GET patient/share_data/<id> answers them. */
    private static final String[] TEMPLATES = {"VIT", "MED", "LTRS", "PMH", "ALL", "CLPDF"};

    /** A patient shares chosen records with a doctor (doctorId) or an e-mail address; the server keeps the share log. */
    private static Reply share(Store s, Req r) {
        if (r.b("doctorId").isEmpty() && r.b("email").isEmpty()) return Reply.envelope(Api.INVALID_DATA, "");
        JsonObject log = r.body.deepCopy();
        log.addProperty("shareLogId", s.newId());
        log.addProperty("sharedOn", Store.formatTime(System.currentTimeMillis()));
        s.records("share").add(log);
        if (!r.b("email").isEmpty()) s.messages.add(new Store.Message(r.b("email"), "mail", "Health data was shared with you."));
        JsonObject o = new JsonObject();
        o.add("shareLogId", log.get("shareLogId"));
        return Reply.envelope(Api.SUCCESS, o);
    }

    /** A share log's data: one {"<template>": "<records as JSON text>"} per template it holds. */
    private static Reply shared(Store s, String shareLogId) {
        synchronized (s.records("share")) {
            for (JsonObject log : s.records("share")) {
                if (!Api.str(log, "shareLogId").equals(shareLogId)) continue;
                JsonArray out = new JsonArray();
                for (String t : TEMPLATES)
                    if (log.has(t)) {
                        JsonObject o = new JsonObject();
                        o.addProperty(t, log.get(t).toString());
                        out.add(o);
                    }
                return Reply.envelope(Api.WITH_RESPONSE, out);
            }
        }
        return Reply.envelope(Api.INVALID_DATA, "");
    }

    /** The hospital MRNs linked to a patient: registered or imported ones, and a family member added by MRN. */
    static JsonArray identifiers(Store s, String patientId) {
        return identifiers(s, patientId, -1);
    }

    /** Those not yet sent or sent after since; a link is stamped when it is first sent. */
    static JsonArray identifiers(Store s, String patientId, long since) {
        JsonArray out = new JsonArray();
        for (String kind : new String[]{"mrn", "family"})
            synchronized (s.records(kind)) {
                for (JsonObject m : s.records(kind))
                    if (Api.str(m, "patientId").equals(patientId) && !Api.str(m, "mrn").isEmpty()) {
                        if (m.has("sentAt") && Store.parseTime(Api.str(m, "sentAt")) <= since) continue;
                        if (since >= 0 && !m.has("sentAt")) m.addProperty("sentAt", Store.formatTime(System.currentTimeMillis()));
                        JsonObject o = new JsonObject();
                        o.addProperty("patientId", patientId);
                        o.addProperty("identifierValue", Api.str(m, "mrn"));
                        o.addProperty("assigningAuthority", Api.str(m, "accountCode"));
                        o.addProperty("lastTimestamp", m.has("sentAt") ? Api.str(m, "sentAt") : Store.formatTime(System.currentTimeMillis()));
                        out.add(o);
                    }
            }
        return out;
    }
}
