// Stand-in for the hospital web service: the billing area (hospital bills, in-patient advance payments and their
// transactions), lab orders and health packages with address lookups and attachments, and hospital feedback.
// Billing answers unpaid: a deposit counts only once a test has put its transaction in Store.paidTransactions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;
import stubserver.Store.Table;

final class ApiBilling {
    /** The app's "No billing records found." */
    static final String NO_BILL = "1766";

    private ApiBilling() {
    }

    static Reply rest(Store s, Req r, String key) {
        List<String> g = r.segs;
        if (g.size() == 3 && key.startsWith("GET patient/") && g.get(2).equals("bill")) return bill(s, r, g.get(1));
        if (g.size() == 3 && key.startsWith("GET transaction/") && g.get(2).equals("details")) return transaction(s, g.get(1));
        if (g.size() == 3 && key.startsWith("GET test_package/") && g.get(2).equals("service_features")) return features(s, g.get(1));
        switch (key) {
            case "GET patient/ip_advance_payment":
                String[] row = billRow(s, r.q("mrn"), r.q("accountCode"));
                if (r.user == null) return env(Api.NOT_AUTHORISED, "");
                if (row == null) return env(NO_BILL, "");
                JsonObject o = new JsonObject();
                o.addProperty("accountCode", r.q("accountCode"));
                o.addProperty("mrn", r.q("mrn"));
                o.addProperty("currentIPNumber", s.table("~Bill").get(row, "ipNumber"));
                return env(Api.WITH_RESPONSE, o);
            case "POST patient/ip_advance_payment":
                return r.b("transactionNumber").isEmpty() ? startPayment(s, r) : paymentStatus(s, r);
            case "GET account/praxified_labs/cities":
                return labCities(s, Store.parseTime(r.q("lastTimestamp")));
            case "GET test_package/search":
                return packages(s, r);
            case "GET city":
            case "GET state":
            case "GET zipcode":
                return lookup(s, r, g.get(0));
            case "GET master_address":
                return masterAddress(s, r.q("zipcodeId"));
            case "POST order/lab_package":
                return labOrder(s, r);
            case "POST document/objectAttachment":
                return attachment(s, r);
            case "POST patient/feedback":
                return feedback(s, r);
            default:
                return null;
        }
    }

    private static Reply env(String code, Object reply) {
        return Reply.envelope(code, reply);
    }

    // ------------------------------------------------------------------ bills and advance payments

    private static String[] billRow(Store s, String mrn, String accountCode) {
        Table b = s.table("~Bill");
        for (String[] row : b.where("mrn", mrn))
            if (b.get(row, "accountCode").equals(accountCode)) return row;
        return null;
    }

    /** The bill of an MRN: the hospital's deposits plus the advance payments that were really paid. */
    private static Reply bill(Store s, Req r, String mrn) {
        if (r.user == null) return env(Api.NOT_AUTHORISED, "");
        String[] row = billRow(s, mrn, r.q("accountCode"));
        if (row == null) return env(NO_BILL, "");
        Table b = s.table("~Bill");
        long total = Long.parseLong(b.get(row, "totalAmount")), deposited = Long.parseLong(b.get(row, "depositedAmount"));
        synchronized (s.records("advancePayment")) {
            for (JsonObject p : s.records("advancePayment"))
                if (Api.str(p, "exMrn").equals(mrn) && Api.str(p, "accountCode").equals(r.q("accountCode"))
                        && s.paidTransactions.contains(Api.str(p, "txnid"))) deposited += Long.parseLong(Api.str(p, "amount"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalAmount", String.valueOf(total));
        o.addProperty("totalDepositedAmount", String.valueOf(deposited));
        o.addProperty("outstanding", String.valueOf(total - deposited));
        return env(Api.WITH_RESPONSE, o);
    }

    /** Opens an advance-payment transaction (INIT) and answers the gateway form fields for it. */
    private static Reply startPayment(Store s, Req r) {
        if (r.user == null) return env(Api.NOT_AUTHORISED, "");
        String[] row = billRow(s, r.b("exMrn"), r.b("accountCode"));
        if (row == null) return env(NO_BILL, "");
        if (!r.b("amount").matches("\\d+") || Long.parseLong(r.b("amount")) < 100
                || !r.b("ipNumber").equals(s.table("~Bill").get(row, "ipNumber"))) return env(Api.INVALID_DATA, "");
        JsonObject p = r.body.deepCopy();
        String txn = "IPA" + s.newId(), base = r.b("apiDomain").isEmpty() ? StandInServer.baseUrl() : r.b("apiDomain");
        p.addProperty("txnid", txn);
        p.addProperty("transactionStatus", "INIT");
        s.records("advancePayment").add(p);
        JsonObject o = new JsonObject();
        String[][] fields = {{"key", "standin"}, {"txnid", txn}, {"amount", r.b("amount")},
                {"productinfo", "In-patient advance " + r.b("ipNumber")}, {"firstname", r.user.fname}, {"email", r.user.email},
                {"phone", r.user.phone}, {"udf1", r.b("accountCode")}, {"surl", base + "files/payment-received.html"},
                {"furl", base + "files/payment-not-made.html"}, {"service_provider", "payu_paisa"}};
        for (String[] f : fields) o.addProperty(f[0], f[1]);
        o.addProperty("hash", Integer.toHexString((txn + r.b("amount")).hashCode()));
        return env(Api.WITH_RESPONSE, o);
    }

    /** The app's report of a transaction's outcome: kept beside it; only the gateway's record makes it paid. */
    private static Reply paymentStatus(Store s, Req r) {
        JsonObject p = advance(s, r.b("transactionNumber"));
        if (p == null) return env(Api.INVALID_DATA, "");
        p.addProperty("reportedStatus", r.b("transactionStatus"));
        p.addProperty("paymentGatewayTransactionId", r.b("paymentGatewayTransactionId"));
        return env(Api.SUCCESS, "");
    }

    private static JsonObject advance(Store s, String txn) {
        synchronized (s.records("advancePayment")) {
            for (JsonObject p : s.records("advancePayment"))
                if (Api.str(p, "txnid").equals(txn)) return p;
        }
        return null;
    }

    private static Reply transaction(Store s, String txn) {
        JsonObject p = advance(s, txn);
        if (p == null) return null;
        if (!s.paidTransactions.contains(txn)) return env(Api.INVALID_DATA, "");
        JsonObject o = new JsonObject();
        o.addProperty("transactionId", txn);
        o.addProperty("paymentGatewayTransactionId", "PG" + txn);
        o.addProperty("depositNumber", "DEP-" + txn.substring(3));
        o.addProperty("amount", Api.str(p, "amount"));
        return env(Api.WITH_RESPONSE, o);
    }

    // ------------------------------------------------------------------ health packages, addresses, lab orders

    /** The cities with order-taking laboratories (the synced LabOrderCity rows) changed since the client's timestamp. */
    private static Reply labCities(Store s, long since) {
        Table t = s.table("LabOrderCity");
        JsonArray a = new JsonArray();
        for (String[] row : t.rows)
            if (Store.parseTime(t.get(row, "lastTimestamp")) > since) a.add(Api.json(t, row));
        return env(Api.WITH_RESPONSE, a);
    }

    /** Packages of a city; each age bound given must equal the package's (0 = no bound). */
    private static Reply packages(Store s, Req r) {
        Table t = s.table("~TestPackage");
        String q = r.q("searchQuery").toLowerCase();
        int size = r.q("pageSize").matches("\\d+") ? Integer.parseInt(r.q("pageSize")) : 15;
        int page = r.q("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("pageNo"))) : 1, n = 0;
        JsonArray a = new JsonArray();
        for (String[] row : t.rows) {
            if (!r.q("cityId").isEmpty() && !r.q("cityId").equals(t.get(row, "cityId"))) continue;
            if (!r.q("fromAge").isEmpty() && !r.q("fromAge").equals(t.get(row, "fromAge"))) continue;
            if (!r.q("toAge").isEmpty() && !r.q("toAge").equals(t.get(row, "toAge"))) continue;
            if (!t.get(row, "packageName").toLowerCase().contains(q)) continue;
            if (n++ >= (page - 1) * size && a.size() < size) a.add(Api.json(t, row));
        }
        return env(Api.WITH_RESPONSE, a);
    }

    private static Reply features(Store s, String code) {
        Table p = s.table("~TestPackage"), f = s.table("~TestPackageFeature"), n = s.table("~TestPackageNote");
        if (p.where("code", code).isEmpty()) return env(Api.INVALID_DATA, "");
        JsonArray features = new JsonArray(), notes = new JsonArray();
        for (String[] row : f.where("code", code)) features.add(Api.json(f, row));
        for (String[] row : n.where("code", code)) notes.add(Api.json(n, row));
        JsonObject o = new JsonObject();
        o.add("serviceFeatures", features);
        o.add("serviceFeatureNotes", notes);
        return env(Api.WITH_RESPONSE, o);
    }

    /** City, state or zip code suggestions (~City, ~State, ~Zipcode) starting with the typed text. */
    private static Reply lookup(Store s, Req r, String kind) {
        Table t = s.table(kind.equals("city") ? "~City" : kind.equals("state") ? "~State" : "~Zipcode");
        String q = r.q("searchQuery").toLowerCase(), column = kind.equals("zipcode") ? "zipcode" : kind + "Name";
        int size = r.q("pageSize").matches("\\d+") ? Integer.parseInt(r.q("pageSize")) : 50;
        JsonArray a = new JsonArray();
        for (String[] row : t.rows)
            if (t.get(row, column).toLowerCase().startsWith(q) && a.size() < size) a.add(Api.json(t, row));
        return env(Api.WITH_RESPONSE, a);
    }

    private static Reply masterAddress(Store s, String zipcodeId) {
        Table z = s.table("~Zipcode"), c = s.table("~City"), st = s.table("~State");
        List<String[]> zip = z.where("zipcodeId", zipcodeId);
        if (zip.isEmpty()) return env(Api.INVALID_DATA, "");
        String[] city = c.where("cityId", z.get(zip.get(0), "cityId")).get(0);
        String[] state = st.where("stateId", c.get(city, "stateId")).get(0);
        JsonObject o = new JsonObject();
        o.addProperty("cityId", Integer.parseInt(c.get(city, "cityId")));
        o.addProperty("cityName", c.get(city, "cityName"));
        o.addProperty("stateId", Integer.parseInt(st.get(state, "stateId")));
        o.addProperty("stateName", st.get(state, "stateName"));
        return env(Api.WITH_RESPONSE, o);
    }

    /** The user's own patient or one of their family members. */
    private static boolean ownPatient(Store s, Req r, String patientId) {
        if (r.user == null) return false;
        if (String.valueOf(r.user.patientId).equals(patientId)) return true;
        synchronized (s.records("family")) {
            for (JsonObject m : s.records("family"))
                if (Api.str(m, "ownerPersonId").equals(String.valueOf(r.user.personId)) && Api.str(m, "patientId").equals(patientId))
                    return true;
        }
        return false;
    }

    /**
     * A lab order. A lab visit needs a known laboratory (or hospital location); a home visit may leave the lab to the
     * hospital (locationId 0) and needs a known zip code, its city and state, and the area.
     */
    private static Reply labOrder(Store s, Req r) {
        if (!ownPatient(s, r, r.b("patientId"))) return env(Api.NOT_AUTHORISED, "");
        String location = r.b("locationId");
        boolean known = !s.table("Location").where("location_id", location).isEmpty();
        for (String[] p : s.table("~Place").where("searchType", "LABORATORY")) known |= s.table("~Place").get(p, "id").equals(location);
        boolean home = r.b("requestType").equals("HOME_VISIT"), anyLab = location.isEmpty() || location.equals("0");
        if (!home && !r.b("requestType").equals("LAB_VISIT") || !known && !(home && anyLab)) return env(Api.INVALID_DATA, "");
        if (home) {
            Table z = s.table("~Zipcode"), c = s.table("~City");
            List<String[]> zip = z.where("zipcodeId", r.b("zipcodeId")), city = c.where("cityId", r.b("cityId"));
            if (zip.isEmpty() || city.isEmpty() || r.b("area").trim().isEmpty() || !z.get(zip.get(0), "cityId").equals(r.b("cityId"))
                    || !c.get(city.get(0), "stateId").equals(r.b("stateId"))) return env(Api.INVALID_DATA, "");
        }
        int pkg = r.b("testPackageId").matches("\\d+") ? Integer.parseInt(r.b("testPackageId")) : 0;
        if (pkg > 0 && s.table("~TestPackage").where("testPackageId", String.valueOf(pkg)).isEmpty()) return env(Api.INVALID_DATA, "");
        JsonObject order = r.body.deepCopy();
        order.addProperty("encounterId", s.newId());
        order.addProperty("orderStatus", "ORDERED");
        s.records("labOrder").add(order);
        JsonObject o = new JsonObject();
        o.add("encounterId", order.get("encounterId"));
        return env(Api.ADDED, o);
    }

    /** A file attached to a lab order (multipart "uploadedFile" with the attachment's fields). */
    private static Reply attachment(Store s, Req r) {
        JsonObject order = null;
        synchronized (s.records("labOrder")) {
            for (JsonObject o : s.records("labOrder"))
                if (Api.str(o, "encounterId").equals(r.b("encounterId"))) order = o;
        }
        if (order == null) return null;
        if (r.fileBytes == null || !ownPatient(s, r, Api.str(order, "patientId"))) return env(Api.INVALID_DATA, "");
        JsonObject a = r.body.deepCopy();
        a.addProperty("objectAttachmentId", s.newId());
        a.addProperty("uploadedName", r.fileName);
        s.files.put("objectAttachment/" + Api.str(a, "objectAttachmentId"), r.fileBytes);
        s.records("objectAttachment").add(a);
        JsonObject o = new JsonObject();
        o.add("objectAttachmentId", a.get("objectAttachmentId"));
        return env(Api.ADDED, o);
    }

    // ------------------------------------------------------------------ feedback

    /** Answers of the user (or a family member) about a hospital location, to the synced questions. */
    private static Reply feedback(Store s, Req r) {
        if (r.user == null) return env(Api.NOT_AUTHORISED, "");
        boolean person = r.b("personId").equals(String.valueOf(r.user.personId));
        synchronized (s.records("family")) {
            for (JsonObject m : s.records("family"))
                person |= Api.str(m, "ownerPersonId").equals(String.valueOf(r.user.personId)) && Api.str(m, "personId").equals(r.b("personId"));
        }
        if (!person) return env(Api.NOT_AUTHORISED, "");
        JsonElement answers = r.body.get("accountLocationFeedbackResponces");
        if (s.table("Location").where("location_id", r.b("locationId")).isEmpty() || answers == null || !answers.isJsonArray()
                || answers.getAsJsonArray().size() == 0) return env(Api.INVALID_DATA, "");
        for (JsonElement e : answers.getAsJsonArray())
            if (!e.isJsonObject() || s.table("Questions").where("questions_id", Api.str(e.getAsJsonObject(), "questionId")).isEmpty())
                return env(Api.INVALID_DATA, "");
        s.records("feedback").add(r.body.deepCopy());
        return env(Api.SUCCESS, "");
    }
}
