// Stand-in for the hospital web service: the doctor and appointment area (care team, a doctor's clinics and free time,
// booking, rescheduling, cancelling and removing appointments, video-consult details, appointment payment), and the
// places search the GOOGLE_PLACES_URL setting points at (Google Places style autocomplete and details over the Location table)
// and the booking vendor the QIKWELL_* settings point at (its registration, web widget and appointment list; raw JSON and pages).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;
import stubserver.Store.Table;

final class ApiDoctors {
    static final String SLOT_TAKEN = "1771", CALL_HOSPITAL = "1773";
    private static final String DB_TIME = "yyyy-MM-dd HH:mm:ss";

    private ApiDoctors() {
    }

    static Reply rest(Store s, Req r, String key) throws Exception {
        if (key.startsWith("DELETE appointment/#/remove")) return remove(s, r);
        if (key.matches("(GET|POST) qikwell/widget/.+")) return widget(s, r);
        switch (key) {
            case "LEGACY addToCareTeam":
                return addToCareTeam(s, r);
            case "LEGACY deleteFromPersonCareTeam":
                return deleteFromCareTeam(s, r);
            case "LEGACY getcareTeamWithTimeStamp":
                return careTeam(s, r);
            case "GET user/#/locations":
                return locations(s, r.segs.get(1));
            case "GET user/#/account":
                return account(s, r.segs.get(1));
            case "GET user/#/available_time":
                return availableTime(s, r);
            case "POST person/appointment":
                return book(s, r);
            case "GET person/#/appointment":
                return appointments(s, r);
            case "DELETE person/appointment/#":
                return cancel(s, r);
            case "GET doctor/meeting_details":
                return meeting(s, r);
            case "POST generate_hash":
                return paymentHash(s, r);
            case "POST qikwell/reguser":
                return vendorUser(s, r);
            case "POST qikwell/getappts":
                return vendorAppointments(s, r.q("userid"));
            case "GET vendor/vendorData/QIKWL":
                return vendorDoctor(s, r.q("userId"), r.q("locationId"));
            case "PUT vendor/vendorData/QIKWL/patient/#":
                JsonObject v = r.body.deepCopy();
                v.addProperty("patientId", r.segs.get(4));
                s.records("vendorData").add(v);
                return env(Api.SUCCESS, "");
            case "GET places/maps/api/place/autocomplete/json":
                // Only input is read here, and the Places autocomplete parameters key, location,
                // radius, types, components and sessiontoken are ignored. Results are therefore
                // never biased or restricted, and no request is refused for a missing or bad key,
                // unlike the real service, which answers REQUEST_DENIED.
                return placeSearch(s, r.q("input"));
            case "GET places/maps/api/place/details/json":
                // Only placeid is read, and fields, language and key are ignored, so the full
                // result built in placeDetails always comes back; the real details call limits its
                // result to the fields asked for.
                return placeDetails(s, r.q("placeid"));
            default:
                return null;
        }
    }

    private static Reply env(String code, Object reply) {
        return Reply.envelope(code, reply);
    }

    private static String now() {
        return new SimpleDateFormat(DB_TIME, Locale.US).format(new Date());
    }

    private static String[] doctorBy(Store s, String column, String value) {
        List<String[]> rows = s.table("Doctor").where(column, value);
        return rows.isEmpty() || value.isEmpty() ? null : rows.get(0);
    }

    /** A person of the store (a user or a family member); the care team calls send the user's id under personId. */
    private static boolean knownPerson(Store s, long personId) {
        if (s.userByPerson(personId) != null) return true;
        synchronized (s.users) {
            for (Store.User u : s.users)
                if (u.userId == personId) return true;
        }
        synchronized (s.records("family")) {
            for (JsonObject m : s.records("family"))
                if (Api.str(m, "personId").equals(String.valueOf(personId))) return true;
        }
        return false;
    }

    private static long personOf(Req r) {
        String p = r.b("personId");
        return p.matches("\\d+") ? Long.parseLong(p) : r.user == null ? 0 : r.user.personId;
    }

    // ------------------------------------------------------------------ care team (PatientApp legacy calls)

    private static Reply addToCareTeam(Store s, Req r) {
        long person = personOf(r);
        String[] d = doctorBy(s, "doctorId", r.b("doctorId"));
        if (d == null || !knownPerson(s, person)) return env(Api.INVALID_DATA, "");
        List<JsonObject> team = s.records("careTeam");
        synchronized (team) {
            for (JsonObject c : team)
                if (Api.str(c, "personId").equals(String.valueOf(person)) && Api.str(c, "doctorId").equals(r.b("doctorId"))
                        && !c.get("isDeleted").getAsBoolean()) return env(Api.DUPLICATE, "");
        }
        Table t = s.table("Doctor");
        JsonObject c = new JsonObject();
        c.addProperty("personCareTeamId", s.newId());
        c.addProperty("personId", person);
        String[][] fields = {{"doctorId", "doctorId"}, {"fname", "fname"}, {"lname", "lname"}, {"userId", "userId"},
                {"doctorSpecializationId", "specializationId"}, {"genderId", "genderId"}, {"cellphone", "cellphone"}, {"email", "email"}};
        for (String[] f : fields) c.addProperty(f[0], t.get(d, f[1]));
        List<String[]> spec = s.table("DoctorSpecialization").where("specializationId", t.get(d, "specializationId"));
        if (!spec.isEmpty()) c.addProperty("doctorSpecialization", s.table("DoctorSpecialization").get(spec.get(0), "specialization"));
        c.addProperty("isFromSelsadex", true);
        c.addProperty("hasPhoto", true);
        c.addProperty("isDeleted", false);
        c.addProperty("lastTimestamp", now());
        team.add(c);
        JsonObject o = new JsonObject();
        o.add("personCareTeamId", c.get("personCareTeamId"));
        return env(Api.ADDED, o);
    }

    private static Reply deleteFromCareTeam(Store s, Req r) {
        synchronized (s.records("careTeam")) {
            for (JsonObject c : s.records("careTeam"))
                if (Api.str(c, "personCareTeamId").equals(r.b("personCareTeamId")) && !c.get("isDeleted").getAsBoolean()) {
                    c.addProperty("isDeleted", true);
                    c.addProperty("lastTimestamp", now());
                    return env(Api.SUCCESS, "");
                }
        }
        return env(Api.INVALID_DATA, "");
    }

    /** The person's care-team entries changed since lastTimestamp, removed ones included (flagged isDeleted). */
    private static Reply careTeam(Store s, Req r) {
        long since = Store.parseTime(r.b("lastTimestamp"));
        String person = String.valueOf(personOf(r));
        JsonArray a = new JsonArray();
        synchronized (s.records("careTeam")) {
            for (JsonObject c : s.records("careTeam"))
                if (Api.str(c, "personId").equals(person) && Store.parseTime(Api.str(c, "lastTimestamp")) >= since) a.add(c);
        }
        return env(Api.WITH_RESPONSE, a);
    }

    // ------------------------------------------------------------------ a doctor's clinics, account and free time

    private static Reply locations(Store s, String userId) {
        Table ul = s.table("UserLocation"), l = s.table("Location");
        JsonArray a = new JsonArray();
        for (String[] link : ul.where("user_id", userId))
            for (String[] loc : l.where("location_id", ul.get(link, "location_id"))) {
                if (!l.get(loc, "isDeleted").equals("0") || !ul.get(link, "isDeleted").equals("0")) continue;
                JsonObject o = Api.json(l, loc);
                o.addProperty("locationId", l.get(loc, "location_id"));
                o.addProperty("locationName", l.get(loc, "location_name"));
                a.add(o);
            }
        return env(Api.WITH_RESPONSE, a);
    }

    private static String[] slotRow(Store s, String userId) {
        List<String[]> rows = s.table("~DoctorSlot").where("userId", userId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Reply account(Store s, String userId) {
        String[] d = doctorBy(s, "userId", userId);
        if (d == null) return env(Api.NO_ACCOUNT, "");
        String accountId = s.table("Doctor").get(d, "account_id");
        List<String[]> a = s.table("Account").where("account_id", accountId);
        JsonObject o = new JsonObject();
        o.addProperty("accountId", Integer.parseInt(accountId));
        o.addProperty("defaultApptDuration", duration(s, userId));
        o.addProperty("code", a.isEmpty() ? "" : s.table("Account").get(a.get(0), "code"));
        o.addProperty("accountName", a.isEmpty() ? "" : s.table("Account").get(a.get(0), "account_name"));
        return env(Api.WITH_RESPONSE, o);
    }

    private static int duration(Store s, String userId) {
        String[] row = slotRow(s, userId);
        return row == null ? 15 : Integer.parseInt(s.table("~DoctorSlot").get(row, "apptDuration"));
    }

    private static long at(Date day, String time) throws Exception {
        Calendar c = Calendar.getInstance(), t = Calendar.getInstance();
        c.setTime(day);
        t.setTime(new SimpleDateFormat("hh:mm a", Locale.US).parse(time));
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Booked (not cancelled or removed) start times of the doctor at the location, here or through the vendor's widget. */
    private static List<Long> booked(Store s, String doctorId, String locationId, String except) {
        List<Long> out = new ArrayList<Long>();
        List<JsonObject> all = new ArrayList<JsonObject>(s.records("appointment"));
        all.addAll(s.records("vendorAppointment"));
        for (JsonObject a : all)
            if (Api.str(a, "doctorId").equals(doctorId) && Api.str(a, "locationId").equals(locationId)
                    && !a.get("isCancelled").getAsBoolean() && !a.get("isDeleted").getAsBoolean()
                    && (except.isEmpty() || !Api.str(a, "appoimentId").equals(except)))
                out.add(Store.parseTime(Api.str(a, "appointmentDate")));
        return out;
    }

    /** The free slot starts of a day: the working hours at the location, past and booked slots left out. */
    private static List<Long> freeSlots(Store s, String userId, String locationId, Date day, String except) throws Exception {
        String[] d = doctorBy(s, "userId", userId);
        List<Long> free = new ArrayList<Long>();
        if (d == null) return free;
        Table h = s.table("~DoctorHours");
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        long step = duration(s, userId) * 60000L, now = System.currentTimeMillis();
        List<Long> taken = booked(s, s.table("Doctor").get(d, "doctorId"), locationId, except);
        for (String[] hr : h.where("userId", userId)) {
            if (!h.get(hr, "locationId").equals(locationId)
                    || !("," + h.get(hr, "weekdays") + ",").contains("," + c.get(Calendar.DAY_OF_WEEK) + ",")) continue;
            for (long t = at(day, h.get(hr, "fromTime")), end = at(day, h.get(hr, "toTime")); t + step <= end; t += step)
                if (t > now && !taken.contains(t)) free.add(t);
        }
        return free;
    }

    /** [{startTime, endTime}]: runs of consecutive free slots of the day, in the wire time format. */
    private static Reply availableTime(Store s, Req r) throws Exception {
        Date day = new Date(Store.parseTime(r.q("dateTime")));
        String userId = r.segs.get(1);
        long step = duration(s, userId) * 60000L;
        JsonArray a = new JsonArray();
        long start = -1, last = -1;
        for (long t : freeSlots(s, userId, r.q("locationId"), day, "")) {
            if (start >= 0 && t != last + step) {
                a.add(range(start, last + step));
                start = -1;
            }
            if (start < 0) start = t;
            last = t;
        }
        if (start >= 0) a.add(range(start, last + step));
        return env(Api.WITH_RESPONSE, a);
    }

    private static JsonObject range(long from, long to) {
        JsonObject o = new JsonObject();
        o.addProperty("startTime", Store.formatTime(from));
        o.addProperty("endTime", Store.formatTime(to));
        return o;
    }

    // ------------------------------------------------------------------ appointments

    private static JsonObject appointment(Store s, String id) {
        synchronized (s.records("appointment")) {
            for (JsonObject a : s.records("appointment"))
                if (Api.str(a, "appoimentId").equals(id)) return a;
        }
        return null;
    }

    /** Books a free slot, or moves an appointment (appointmentId) to one; a slot no longer free answers 1771. */
    private static Reply book(Store s, Req r) throws Exception {
        long person = personOf(r), when = Store.parseTime(r.b("appointmentDate"));
        JsonObject old = r.b("appointmentId").isEmpty() ? null : appointment(s, r.b("appointmentId"));
        if (!r.b("appointmentId").isEmpty() && (old == null || !Api.str(old, "personId").equals(String.valueOf(person))))
            return env(Api.INVALID_DATA, "");
        String doctorId = old != null ? Api.str(old, "doctorId") : r.b("doctorId");
        String locationId = old != null ? Api.str(old, "locationId") : r.b("locationId");
        String[] d = doctorBy(s, "doctorId", doctorId);
        if (d == null || when == 0 || !knownPerson(s, person)) return env(Api.INVALID_DATA, "");
        Table t = s.table("Doctor");
        String userId = t.get(d, "userId");
        if (!freeSlots(s, userId, locationId, new Date(when), old == null ? "" : Api.str(old, "appoimentId")).contains(when))
            return env(SLOT_TAKEN, "");
        JsonObject a = old != null ? old : new JsonObject();
        if (old == null) {
            a.addProperty("appoimentId", s.newId());
            a.addProperty("personId", person);
            a.addProperty("doctorId", doctorId);
            a.addProperty("doctorName", t.get(d, "fname") + " " + t.get(d, "lname"));
            a.addProperty("locationId", locationId);
            List<String[]> loc = s.table("Location").where("location_id", locationId);
            a.addProperty("locationName", loc.isEmpty() ? "" : s.table("Location").get(loc.get(0), "location_name"));
            a.addProperty("chiefComplaint", r.b("chiefComplaint"));
            a.addProperty("accountName", r.b("accountCode"));
            a.addProperty("exMrn", r.b("exMrn"));
            a.addProperty("visitTypeId", r.b("visitTypeId").isEmpty() ? "0" : r.b("visitTypeId"));
            a.addProperty("reasonForVisit", r.b("reasonForVisitCode"));
            Table m = s.table("Mlov");
            for (String[] row : m.where("code", r.b("reasonForVisitCode")))
                if (m.get(row, "mlov_type_id").equals("16")) a.addProperty("reasonForVisitId", m.get(row, "mlov_id"));
            a.addProperty("isCancelled", false);
            a.addProperty("isDeleted", false);
            String[] slot = slotRow(s, userId);
            String fee = slot == null ? "0" : s.table("~DoctorSlot").get(slot, "prepayFee");
            if (!fee.isEmpty() && !fee.equals("0")) {
                a.addProperty("referenceId", s.newId());
                a.addProperty("fee", fee);
            }
            for (String[] row : m.where("code", "EVISIT"))
                if (m.get(row, "mlov_id").equals(Api.str(a, "visitTypeId"))) a.addProperty("meeting", "9" + a.get("appoimentId").getAsString() + "7");
            s.records("appointment").add(a);
        }
        a.addProperty("appointmentDate", new SimpleDateFormat(DB_TIME, Locale.US).format(new Date(when)));
        a.addProperty("lastTimestamp", now());
        JsonObject o = new JsonObject();
        o.add("appointmentId", a.get("appoimentId"));
        if (a.has("referenceId")) o.add("referenceId", a.get("referenceId"));
        return env(old == null ? Api.ADDED : Api.SUCCESS, o);
    }

    /** The person's appointments changed since lastTimestamp, keyed by the app's PatientAppointment fields. */
    private static Reply appointments(Store s, Req r) {
        long since = Store.parseTime(r.q("lastTimestamp"));
        String person = r.segs.get(1);
        JsonArray out = new JsonArray();
        synchronized (s.records("appointment")) {
            for (JsonObject a : s.records("appointment"))
                if (Api.str(a, "personId").equals(person) && Store.parseTime(Api.str(a, "lastTimestamp")) >= since) out.add(a);
        }
        return env(Api.WITH_RESPONSE, out);
    }

    /** Cancels an upcoming appointment; within the hour before it the hospital must be called (1773). */
    private static Reply cancel(Store s, Req r) {
        JsonObject a = appointment(s, r.segs.get(2));
        if (a == null || a.get("isCancelled").getAsBoolean()) return env(Api.INVALID_DATA, "");
        if (Store.parseTime(Api.str(a, "appointmentDate")) - System.currentTimeMillis() <= 3600000L) return env(CALL_HOSPITAL, "");
        a.addProperty("isCancelled", true);
        a.addProperty("lastTimestamp", now());
        return env(Api.SUCCESS, "");
    }

    /** Removes a past or cancelled appointment from the person's records. */
    private static Reply remove(Store s, Req r) {
        JsonObject a = appointment(s, r.segs.get(1));
        if (a == null || !a.get("isCancelled").getAsBoolean() && Store.parseTime(Api.str(a, "appointmentDate")) > System.currentTimeMillis())
            return env(Api.INVALID_DATA, "");
        a.addProperty("isDeleted", true);
        a.addProperty("lastTimestamp", now());
        return env(Api.SUCCESS, "");
    }

    /** The video consult of an e-visit appointment: {meeting}. */
    private static Reply meeting(Store s, Req r) {
        JsonObject a = appointment(s, r.q("appointmentId"));
        if (a == null || !a.has("meeting") || a.get("isCancelled").getAsBoolean()) return env(Api.INVALID_DATA, "");
        JsonObject o = new JsonObject();
        o.add("meeting", a.get("meeting"));
        return env(Api.WITH_RESPONSE, o);
    }

    /** A payment order for an appointment that asked for prepayment (udf2 = its referenceId), posted to PAYU_URL. */
    private static Reply paymentHash(Store s, Req r) {
        JsonObject a = null;
        synchronized (s.records("appointment")) {
            for (JsonObject x : s.records("appointment"))
                if (Api.str(x, "referenceId").equals(r.b("udf2"))) a = x;
        }
        if (a == null) return env(Api.INVALID_DATA, "");
        JsonObject o = new JsonObject();
        String txn = "TXN" + s.newId();
        String[][] fields = {{"txnid", txn}, {"key", "standin"}, {"amount", Api.str(a, "fee")}, {"productinfo", r.b("productinfo")},
                {"firstname", r.b("firstname")}, {"email", r.b("email")}, {"phone", r.b("phone")}, {"udf1", r.b("udf1")},
                {"udf2", r.b("udf2")}, {"udf3", r.b("udf3")}, {"surl", r.b("udf3") + "success"}, {"furl", r.b("udf3") + "failure"}};
        for (String[] f : fields) o.addProperty(f[0], f[1]);
        o.addProperty("hash", Integer.toHexString((txn + Api.str(a, "fee")).hashCode()));
        s.records("transaction").add(o);
        return env(Api.WITH_RESPONSE, o);
    }

    // ------------------------------------------------------------------ places search (GOOGLE_PLACES_URL)

    /** {predictions: [{description, place_id}]}: the clinics' addresses containing the input. */
    private static Reply placeSearch(Store s, String input) {
        Table l = s.table("Location");
        JsonArray predictions = new JsonArray();
        for (String[] row : l.rows) {
            String description = l.get(row, "area") + ", " + l.get(row, "city") + ", " + l.get(row, "state") + ", " + l.get(row, "country");
            // Matching is a case-insensitive substring test against each clinic's own address, so
            // only Location rows can come back. An empty or blank input matches every row and gets
            // OK, whereas the real autocomplete predicts from all known places and rejects a
            // missing input with INVALID_REQUEST.
            if (!l.get(row, "isDeleted").equals("0") || !description.toLowerCase().contains(input.trim().toLowerCase())) continue;
            JsonObject p = new JsonObject();
            p.addProperty("description", description);
            // Place ids are LOC followed by the row's location_id, readable and meaningful only to
            // placeDetails here, unlike the opaque ids of the real service. Each prediction
            // carries only description and place_id, without the terms, types, matched_substrings
            // and structured_formatting the real API adds.
            p.addProperty("place_id", "LOC" + l.get(row, "location_id"));
            predictions.add(p);
        }
        JsonObject o = new JsonObject();
        // Only OK and ZERO_RESULTS are ever returned here, never the real service's failure
        // statuses such as INVALID_REQUEST, OVER_QUERY_LIMIT or REQUEST_DENIED.
        o.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        o.add("predictions", predictions);
        return Reply.text(200, "application/json; charset=utf-8", o.toString());
    }

    /** {status, result: {geometry.location, formatted_address, address_components}} of a place from the search. */
    private static Reply placeDetails(Store s, String placeId) {
        Table l = s.table("Location");
        // Any id is accepted as long as removing LOC leaves an existing location_id, so LOC12 and
        // a bare 12 both find row 12, whereas the real service checks its own place ids.
        List<String[]> rows = l.where("location_id", placeId.replace("LOC", ""));
        JsonObject o = new JsonObject();
        // Only OK and NOT_FOUND are produced here; the real details call can also answer
        // INVALID_REQUEST, REQUEST_DENIED and other failure statuses.
        o.addProperty("status", rows.isEmpty() ? "NOT_FOUND" : "OK");
        if (!rows.isEmpty()) {
            String[] row = rows.get(0);
            JsonObject location = new JsonObject(), geometry = new JsonObject(), result = new JsonObject();
            location.addProperty("lat", Double.parseDouble(l.get(row, "latitude")));
            location.addProperty("lng", Double.parseDouble(l.get(row, "longitude")));
            geometry.add("location", location);
            result.add("geometry", geometry);
            result.addProperty("formatted_address", l.get(row, "street") + ", " + l.get(row, "area") + ", " + l.get(row, "city") + " "
                    + l.get(row, "zipcode") + ", " + l.get(row, "state") + ", " + l.get(row, "country"));
            JsonArray parts = new JsonArray();
            // Only these four components are built, each with long_name and a single type. The
            // real API also gives short_name and fuller type lists, and separate components for
            // street number, route and postal code, which here appear only inside
            // formatted_address.
            String[][] kinds = {{"area", "sublocality_level_1"}, {"city", "locality"}, {"state", "administrative_area_level_1"}, {"country", "country"}};
            for (String[] k : kinds) {
                JsonObject c = new JsonObject();
                c.addProperty("long_name", l.get(row, k[0]));
                JsonArray types = new JsonArray();
                types.add(k[1]);
                c.add("types", types);
                parts.add(c);
            }
            result.add("address_components", parts);
            o.add("result", result);
        }
        return Reply.text(200, "application/json; charset=utf-8", o.toString());
    }

    // ------------------------------------------------------------------ booking vendor (QIKWELL_* settings)

    private static Reply raw(JsonObject o) {
        return Reply.text(200, "application/json; charset=utf-8", o.toString());
    }

    /** reguser?name=&mobile=&email=: {userid}. */
    private static Reply vendorUser(Store s, Req r) {
        JsonObject o = new JsonObject();
        if (r.q("name").trim().isEmpty()) {
            o.addProperty("error", "name required");
            return raw(o);
        }
        JsonObject u = new JsonObject();
        u.addProperty("userid", "QW" + s.newId());
        for (String k : new String[]{"name", "mobile", "email"}) u.addProperty(k, r.q(k).trim());
        s.records("vendorUser").add(u);
        o.add("userid", u.get("userid"));
        return raw(o);
    }

    /** The vendor's ids of a doctor at a clinic: {accountUserVendorDataId, locationVendorDataId}. */
    private static Reply vendorDoctor(Store s, String userId, String locationId) {
        for (String[] link : s.table("UserLocation").where("user_id", userId))
            if (s.table("UserLocation").get(link, "location_id").equals(locationId)) {
                JsonObject o = new JsonObject();
                o.addProperty("accountUserVendorDataId", "dr-" + userId);
                o.addProperty("locationVendorDataId", "cl-" + locationId);
                return env(Api.WITH_RESPONSE, o);
            }
        return env(Api.NO_ACCOUNT, "");
    }

    /** The widget: a doctor's page (dr-<userId>?clinic_going=cl-<locationId>) offers its free slots; book/yes books one. */
    private static Reply widget(Store s, Req r) throws Exception {
        String page = r.segs.get(2), userId = page.replace("dr-", ""), locationId = r.q("clinic_going").replace("cl-", "");
        StringBuilder html = new StringBuilder("<html><body>");
        if (page.equals("book")) {
            userId = r.q("doctor").replace("dr-", "");
            locationId = r.q("clinic").replace("cl-", "");
            long when = Long.parseLong(r.q("slot"));
            String[] d = doctorBy(s, "userId", userId);
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(when);
            if (d == null || !freeSlots(s, userId, locationId, day.getTime(), "").contains(when))
                return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>This slot is no longer available</h1></body></html>");
            JsonObject a = new JsonObject();
            a.addProperty("userid", r.q("userid"));
            a.addProperty("doctorId", s.table("Doctor").get(d, "doctorId"));
            a.addProperty("doctor", "Dr. " + s.table("Doctor").get(d, "fname") + " " + s.table("Doctor").get(d, "lname"));
            a.addProperty("locationId", locationId);
            a.addProperty("appointmentDate", new SimpleDateFormat(DB_TIME, Locale.US).format(new Date(when)));
            a.addProperty("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(when)));
            a.addProperty("time", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(when)));
            a.addProperty("procedure", "Consultation");
            a.addProperty("patient_name", r.q("patient_name"));
            a.addProperty("patient_email", r.q("patient_email"));
            a.addProperty("isCancelled", false);
            a.addProperty("isDeleted", false);
            s.records("vendorAppointment").add(a);
            return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>Appointment booked</h1><p>" + Api.str(a, "doctor") + ", "
                    + Api.str(a, "date") + " " + Api.str(a, "time") + "</p></body></html>");
        }
        if (page.equals("chain")) {
            Table ul = s.table("UserLocation");
            for (String[] link : ul.rows) {
                String[] d = doctorBy(s, "userId", ul.get(link, "user_id"));
                if (d != null) html.append("<p><a href=\"").append(StandInServer.baseUrl()).append("XtrWS/services/qikwell/widget/dr-")
                        .append(ul.get(link, "user_id")).append("?clinic_going=cl-").append(ul.get(link, "location_id")).append("&userid=")
                        .append(r.q("userid")).append("\">Dr. ").append(s.table("Doctor").get(d, "fname")).append(' ')
                        .append(s.table("Doctor").get(d, "lname")).append("</a></p>");
            }
            return Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
        }
        String base = StandInServer.baseUrl() + "XtrWS/services/qikwell/widget/book/yes?userid=" + r.q("userid") + "&doctor=dr-" + userId
                + "&clinic=cl-" + locationId + "&patient_name=" + java.net.URLEncoder.encode(r.q("patient_name"), "UTF-8")
                + "&patient_email=" + java.net.URLEncoder.encode(r.q("patient_email"), "UTF-8") + "&slot=";
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1))
            for (long t : freeSlots(s, userId, locationId, day.getTime(), ""))
                html.append("<p><a href=\"").append(base).append(t).append("\">").append(Store.formatTime(t)).append("</a></p>");
        return Reply.text(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /** getappts?userid=: {num, appointments: [{doctor, date, time, procedure, patient_email, patient_name}]}. */
    private static Reply vendorAppointments(Store s, String userId) {
        JsonArray list = new JsonArray();
        synchronized (s.records("vendorAppointment")) {
            for (JsonObject a : s.records("vendorAppointment"))
                if (Api.str(a, "userid").equals(userId) && !a.get("isCancelled").getAsBoolean()) list.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("num", list.size());
        o.add("appointments", list);
        return raw(o);
    }
}
