// Stand-in for the hospital web service: the profile area's endpoints (linked hospital MRNs, importing past records,
// lifestyle answers, sharing health data with a doctor), answered from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

final class ApiProfile {
    private ApiProfile() {
    }

    static Reply rest(Store s, Req r, String key) {
        switch (key) {
            case "GET patient/#/identifier":
                return Reply.envelope(Api.WITH_RESPONSE, identifiers(s, r.segs.get(1)));
            case "GET patient/#/mhx_question_response":
            case "PUT patient/#/mhx_question_response":
            case "DELETE patient/#/mhx_question_response":
                return lifestyle(s, r);
            default:
                return null;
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

    /** The hospital MRNs linked to a patient: registered or imported ones, and a family member added by MRN. */
    static JsonArray identifiers(Store s, String patientId) {
        JsonArray out = new JsonArray();
        for (String kind : new String[]{"mrn", "family"})
            synchronized (s.records(kind)) {
                for (JsonObject m : s.records(kind))
                    if (Api.str(m, "patientId").equals(patientId) && !Api.str(m, "mrn").isEmpty()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("patientId", patientId);
                        o.addProperty("identifierValue", Api.str(m, "mrn"));
                        o.addProperty("assigningAuthority", Api.str(m, "accountCode"));
                        o.addProperty("lastTimestamp", Store.formatTime(System.currentTimeMillis()));
                        out.add(o);
                    }
            }
        return out;
    }
}
