// Stand-in for the hospital web service: the profile area's endpoints (linked hospital MRNs, importing past records,
// lifestyle answers, sharing health data with a doctor), answered from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;

final class ApiProfile {
    private ApiProfile() {
    }

    static Reply rest(Store s, Req r, String key) {
        switch (key) {
            case "GET patient/#/identifier":
                return Reply.envelope(Api.WITH_RESPONSE, identifiers(s, r.segs.get(1)));
            default:
                return null;
        }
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
