// Stand-in for the hospital web service: the endpoints the app calls (start-up, data sync, search, sign-up, log-in, OTP),
// answered from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;
import stubserver.Store.Table;
import stubserver.Store.User;

final class Api {
    // the app's codes (src/main/res/values/strings.xml and XtrErrorHelper)
    static final String SUCCESS = "1200", WITH_RESPONSE = "1201", ADDED = "1202", DUPLICATE = "1205";
    static final String INVALID_DATA = "1400", NOT_AUTHORISED = "1401", NO_METHOD = "1404", SERVER_ERROR = "1500";
    static final String NO_ACCOUNT = "1702", USER_EXISTS = "1718", BAD_LOGIN = "1719", NO_PATIENT = "1763";
    static final String OTP_MISMATCH = "1720", SESSION_TIMED_OUT = "1209";

    private Api() {
    }

    static Reply handle(Store s, Req r) throws Exception {
        // The stub ends the session on demand whenever a test sets expireNextRequest, whatever the
        // token's age, and answers with the timed-out code. The flag clears after one use, and
        // log-in requests pass through so the app can sign in again.
        if (s.expireNextRequest && (r.rest || r.legacy) && !r.path.endsWith("/user/login")) {
            s.expireNextRequest = false;
            if (r.token != null) s.tokens.remove(r.token.trim());
            return env(SESSION_TIMED_OUT, "");
        }
        if (r.legacy) return legacy(s, r);
        if (r.rest) return rest(s, r);
        if (r.path.startsWith("/files/")) return file(r.path.substring("/files/".length()));
        if (r.path.equals("/payu")) return payment(s, r);
        return Reply.text(404, "text/plain", "not found");
    }

    private static Reply env(String code, Object reply) {
        return Reply.envelope(code, reply);
    }

    // ------------------------------------------------------------------ REST: XtrWS/services/...

    private static Reply rest(Store s, Req r) throws Exception {
        StringBuilder route = new StringBuilder(r.method);
        for (int i = 0; i < r.segs.size(); i++)
            route.append(i == 0 ? " " : "/").append(r.segs.get(i).matches("\\d+") ? "#" : r.segs.get(i));
        String key = route.toString();
        if (r.method.equals("GET") && key.startsWith("GET document/#/")) return bytes(s.files.get("document/" + r.segs.get(1)));
        if (key.matches("GET (user|patient)/#/photo")) return photo(s, r);
        if (key.matches("PUT (user|patient)/#/photo")) {
            s.files.put(r.segs.get(0) + "/" + r.segs.get(1) + "/photo", r.fileBytes);
            return env(SUCCESS, "");
        }
        switch (key) {
            case "GET app_update_details":
                return updateDetails(s, r);
            case "GET location/search":
                return search(s, r);
            case "GET account":
                return accounts(s, r);
            case "POST user/login":
                return login(s, r);
            case "POST user/logout":
                if (r.token != null) s.tokens.remove(r.token.trim());
                return env(SUCCESS, "");
            case "POST user/signup":
                return signup(s, r);
            case "POST user/password_link":
                return passwordLink(s, r);
            case "PUT user/reset_password":
                return resetPassword(s, r);
            case "POST generate_otp":
            case "POST patient/generate_otp":
                return generateOtp(s, r);
            case "POST authorise/verify_otp":
            case "POST verify_otp":
                return verifyOtp(s, r);
            case "POST regenerate_otp":
            case "POST patient/regenerate_otp":
                return regenerateOtp(s, r);
            case "POST push_device":
                return pushDevice(s, r);
            case "GET patient/registration_info":
                return registrationInfo(s, r.q("encounterId"));
            case "POST patient/register":
                return registerPatient(s, r);
            case "GET person/#/basic_details":
                User u = s.userByPerson(Long.parseLong(r.segs.get(1)));
                return u == null ? env(NO_PATIENT, "") : env(WITH_RESPONSE, member(s, u));
            case "GET person/#/family":
            case "POST person/#/family":
            case "POST person/#/family_by_mrn":
                return family(s, r);
            case "PUT patient/profile":
                return profile(s, r);
            case "GET doctor/profile":
                return doctorProfile(s, r);
            case "GET account/news_updates":
                return news(s, r);
            default:
                return more(s, r, key);
        }
    }

    /** The job areas' endpoints (classes stubserver.Api<Area> with static Reply rest(Store, Req, String key), null when not theirs). */
    static final String[] AREAS = {"ApiHome", "ApiDoctors", "ApiRecords", "ApiProfile", "ApiBilling"};

    private static Reply more(Store s, Req r, String key) throws Exception {
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("stubserver." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Reply reply = (Reply) c.getDeclaredMethod("rest", Store.class, Req.class, String.class).invoke(null, s, r, key);
            if (reply != null) return reply;
        }
        return env(NO_METHOD, "");
    }

    private static Reply updateDetails(Store s, Req r) {
        JsonObject o = new JsonObject();
        String type = s.updateType, latest = s.settings.get("latestVersion");
        boolean none = !"FORCE".equalsIgnoreCase(type) && !"NORMAL".equalsIgnoreCase(type);
        o.addProperty("versionInString", none && !r.q("clientVersionId").isEmpty() ? r.q("clientVersionId") : latest);
        o.addProperty("updateType", type);
        o.addProperty("featureListUrl", s.settings.get("featureListUrl"));
        return env(WITH_RESPONSE, o);
    }

    // ------------------------------------------------------------------ legacy: XtrWS/<Role>?[token=T&]<method>=<json>

    private static Reply legacy(Store s, Req r) {
        String call = r.call == null ? "" : r.call;
        long since = Store.parseTime(r.b("lastTimestamp"));
        if (call.equals("getTotalTableCount")) {
            JsonObject o = new JsonObject();
            o.addProperty("totalTableCount", changedTables(s, since).size());
            return env(WITH_RESPONSE, o);
        } else if (call.equals("getUpdatedTable")) {
            JsonArray a = new JsonArray();
            for (Table t : changedTables(s, since)) {
                JsonObject o = new JsonObject();
                o.addProperty("updateTableId", String.valueOf(syncedTables(s).indexOf(t) + 1));
                o.addProperty("tableName", t.name);
                o.addProperty("lastTimestamp", Store.formatTime(t.timestamp));
                o.addProperty("isDeleted", "0");
                o.addProperty("updateCount", String.valueOf(t.rows.size()));
                a.add(o);
            }
            return env(WITH_RESPONSE, a);
        } else if (call.equals("downloadData")) {
            // raw text, not the envelope: one row a line, fields joined by "|"
            Table t = s.table(r.b("tableName"));
            StringBuilder sb = new StringBuilder();
            if (t != null && !t.name.startsWith("~") && t.timestamp > since)
                for (String[] row : t.rows) sb.append(t.line(row)).append('\n');
            return Reply.text(200, "text/plain; charset=utf-8", sb.toString());
        } else if (call.equals("getDoctorInfo")) {
            String[] d = doctor(s, r.b("doctorId"), r.b("personId"));
            return d == null ? env(NO_ACCOUNT, "") : env(WITH_RESPONSE, doctorInfo(s, d));
        } else if (call.equals("getPatientRegistrationInfo")) {
            return registrationInfo(s, r.b("encounterId"));
        } else if (call.equals("getContactVerifiedStatus")) {
            String contact = r.b("contact");
            User u = s.user(contact);
            if (u == null) return env(NO_ACCOUNT, "");
            JsonObject o = new JsonObject();
            o.addProperty("isVarified", contact.equalsIgnoreCase(u.email) || contact.equalsIgnoreCase(u.userName) && u.email.isEmpty()
                    ? u.emailVerified : u.cellPhoneVerified);
            return env(WITH_RESPONSE, o);
        } else if (call.equals("addPushDeviceId")) {
            s.records("pushDevice").add(r.body);
            return env(SUCCESS, "");
        }
        try {
            return more(s, r, "LEGACY " + call);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Table> syncedTables(Store s) {
        List<Table> l = new ArrayList<Table>();
        for (Table t : s.tables.values())
            if (!t.name.startsWith("~")) l.add(t);
        return l;
    }

    private static List<Table> changedTables(Store s, long since) {
        List<Table> l = new ArrayList<Table>();
        for (Table t : syncedTables(s))
            if (t.timestamp > since) l.add(t);
        return l;
    }

    // ------------------------------------------------------------------ search: doctors, hospitals, other places

    private static Reply search(Store s, final Req r) {
        String type = r.q("searchType");
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (type.equals("DOCTOR")) {
            Table d = s.table("Doctor");
            for (String[] row : d.rows) {
                if (!d.get(row, "isDeleted").equals("0") || !d.get(row, "isDemo").equals("0")) continue;
                for (String[] loc : doctorLocations(s, d.get(row, "userId"))) {
                    JsonObject item = doctorItem(s, row, loc);
                    if (matches(r, item)) {
                        found.add(item);
                        break;
                    }
                }
            }
        } else if (type.equals("HOSPITAL")) {
            Table l = s.table("Location");
            for (String[] row : l.rows) {
                JsonObject item = hospitalItem(s, row);
                if (l.get(row, "isDeleted").equals("0") && matches(r, item)) found.add(item);
            }
        } else {
            Table p = s.table("~Place");
            for (String[] row : p.where("searchType", type)) {
                JsonObject item = json(p, row);
                item.addProperty("locationId", p.get(row, "id"));
                if (matches(r, item)) found.add(item);
            }
        }
        if (!r.q("latitude").isEmpty() && !r.q("longitude").isEmpty()) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
                }
            });
        }
        int size = r.q("pageSize").isEmpty() ? 15 : Integer.parseInt(r.q("pageSize"));
        int page = r.q("pageNo").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.q("pageNo")));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) a.add(found.get(i));
        return env(WITH_RESPONSE, a);
    }

    private static boolean matches(Req r, JsonObject item) {
        if (!r.q("latitude").isEmpty() && !r.q("longitude").isEmpty() && item.has("latitude")) {
            double km = distanceKm(Double.parseDouble(r.q("latitude")), Double.parseDouble(r.q("longitude")),
                    Double.parseDouble(str(item, "latitude")), Double.parseDouble(str(item, "longitude")));
            item.addProperty("distance", String.valueOf(Math.round(km * 10) / 10.0));
            if (!r.q("distance").isEmpty() && km > Double.parseDouble(r.q("distance"))) return false;
        }
        if (!r.q("city").isEmpty() && !r.q("city").equalsIgnoreCase(str(item, "city"))) return false;
        if (!r.q("cityId").isEmpty() && !r.q("cityId").equals(str(item, "city_id"))) return false;
        if (!r.q("locationId").isEmpty() && !r.q("locationId").equals(str(item, "locationId"))) return false;
        if (!r.q("specializationId").isEmpty() && !r.q("specializationId").equals(str(item, "specializationId"))) return false;
        if (!r.q("genderId").isEmpty() && !r.q("genderId").equals(str(item, "genderId"))) return false;
        return r.q("name").isEmpty() || str(item, "name").toLowerCase().contains(r.q("name").toLowerCase());
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static List<String[]> doctorLocations(Store s, String userId) {
        List<String[]> out = new ArrayList<String[]>();
        Table ul = s.table("UserLocation"), l = s.table("Location");
        for (String[] link : ul.where("user_id", userId))
            for (String[] loc : l.where("location_id", ul.get(link, "location_id")))
                if (l.get(loc, "isDeleted").equals("0")) out.add(loc);
        return out;
    }

    /** A doctor at one of its locations, keyed by the field names of the app's Doctor/SearchItem. */
    private static JsonObject doctorItem(Store s, String[] row, String[] loc) {
        Table d = s.table("Doctor"), l = s.table("Location");
        JsonObject o = json(d, row);
        for (String c : new String[]{"location_id", "location_name", "area", "city", "state", "country", "zipcode", "latitude", "longitude", "city_id"})
            o.addProperty(c, l.get(loc, c));
        o.addProperty("id", d.get(row, "doctorId"));
        o.addProperty("name", d.get(row, "fname") + " " + d.get(row, "lname"));
        o.addProperty("cellPhone", d.get(row, "cellphone"));
        o.addProperty("workPhone", d.get(row, "workphone"));
        o.addProperty("locationId", l.get(loc, "location_id"));
        o.addProperty("account_id", l.get(loc, "account_id"));
        String[] account = first(s.table("Account").where("account_id", l.get(loc, "account_id")));
        if (account != null) {
            o.addProperty("accountCode", s.table("Account").get(account, "code"));
            o.addProperty("accountName", s.table("Account").get(account, "account_name"));
        }
        String[] spec = first(s.table("DoctorSpecialization").where("specializationId", d.get(row, "specializationId")));
        if (spec != null) o.addProperty("specialization", s.table("DoctorSpecialization").get(spec, "specialization"));
        o.addProperty("isFromSelsadex", "true");
        return o;
    }

    /** A hospital location, keyed by the field names of the app's Hospital/SearchItem. */
    private static JsonObject hospitalItem(Store s, String[] loc) {
        Table l = s.table("Location"), a = s.table("Account");
        JsonObject o = json(l, loc);
        String[] account = first(a.where("account_id", l.get(loc, "account_id")));
        String name = account == null ? l.get(loc, "location_name") : a.get(account, "account_name");
        o.addProperty("id", l.get(loc, "location_id"));
        o.addProperty("name", name);
        o.addProperty("hospitalName", name);
        o.addProperty("hospitalLocationName", l.get(loc, "location_name"));
        o.addProperty("locationId", l.get(loc, "location_id"));
        o.addProperty("accountCode", account == null ? "" : a.get(account, "code"));
        o.addProperty("cellPhone", l.get(loc, "primary_number"));
        o.addProperty("workPhone", l.get(loc, "secondary_number"));
        o.addProperty("email", l.get(loc, "location_email"));
        return o;
    }

    private static String[] doctor(Store s, String doctorId, String personId) {
        Table d = s.table("Doctor");
        String[] row = doctorId.isEmpty() ? null : first(d.where("doctorId", doctorId));
        return row != null || personId.isEmpty() ? row : first(d.where("userId", personId));
    }

    /** The locations (with working hours) and contacts of a doctor, as getDoctorInfo and doctor/profile send them. */
    private static JsonObject doctorInfo(Store s, String[] row) {
        Table d = s.table("Doctor"), l = s.table("Location"), h = s.table("~DoctorHours");
        String userId = d.get(row, "userId");
        JsonArray locations = new JsonArray();
        for (String[] loc : doctorLocations(s, userId)) {
            JsonObject o = json(l, loc);
            o.addProperty("locationId", l.get(loc, "location_id"));
            o.addProperty("locationName", l.get(loc, "location_name"));
            o.addProperty("userId", userId);
            JsonArray hours = new JsonArray();
            for (String[] hr : h.where("userId", userId)) {
                if (!h.get(hr, "locationId").equals(l.get(loc, "location_id"))) continue;
                for (String day : h.get(hr, "weekdays").split(",")) {
                    JsonObject w = new JsonObject();
                    w.addProperty("weekday", day);
                    w.addProperty("userId", userId);
                    w.addProperty("locationId", l.get(loc, "location_id"));
                    w.addProperty("workingHoursTypeId", "1");
                    w.addProperty("isHoliday", false);
                    w.addProperty("fromTime", h.get(hr, "fromTime"));
                    w.addProperty("toTime", h.get(hr, "toTime"));
                    hours.add(w);
                }
            }
            o.add("userLocationWorkingHours", hours);
            locations.add(o);
        }
        JsonArray contacts = new JsonArray();
        contacts.add(contact(d.get(row, "cellphone"), "CP", "WP"));
        contacts.add(contact(d.get(row, "email"), "X_400", "NET"));
        JsonObject o = new JsonObject();
        o.add("locations", locations);
        o.add("contacts", contacts);
        return o;
    }

    private static Reply doctorProfile(Store s, Req r) {
        String[] row = doctor(s, r.q("doctorId"), r.q("personId"));
        if (row == null) return env(NO_ACCOUNT, "");
        List<String[]> locations = doctorLocations(s, s.table("Doctor").get(row, "userId"));
        JsonObject o = locations.isEmpty() ? json(s.table("Doctor"), row) : doctorItem(s, row, locations.get(0));
        JsonObject info = doctorInfo(s, row);
        o.add("locationList", info.get("locations"));
        o.add("contacts", info.get("contacts"));
        return env(WITH_RESPONSE, o);
    }

    /** Hospitals for GetPastHealthRecord's search: [{accountId, accountCode, accountName, doctorAccountCode}]. */
    private static Reply accounts(Store s, Req r) {
        Table a = s.table("Account");
        JsonArray out = new JsonArray();
        for (String[] row : a.rows) {
            if (!a.get(row, "isDeleted").equals("0")
                    || !a.get(row, "account_name").toLowerCase().contains(r.q("searchString").toLowerCase())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("accountId", a.get(row, "account_id"));
            o.addProperty("accountCode", a.get(row, "code"));
            o.addProperty("accountName", a.get(row, "account_name"));
            o.addProperty("doctorAccountCode", a.get(row, "code"));
            out.add(o);
        }
        return env(WITH_RESPONSE, out);
    }

    private static Reply news(Store s, Req r) {
        Table t = s.table("Recognition");
        long since = Store.parseTime(r.q("lastTimestamp"));
        JsonArray out = new JsonArray();
        for (String[] row : t.rows)
            if (Store.parseTime(t.get(row, "lastTimestamp")) > since) out.add(json(t, row));
        return env(WITH_RESPONSE, out);
    }

    // ------------------------------------------------------------------ users: sign-up, log-in, passwords, OTPs

    /** What login and signup answer; SessionManager needs token, userId, personId and isRegistrationPartial. */
    private static JsonObject session(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("userId", u.userId);
        o.addProperty("personId", u.personId);
        o.addProperty("patientId", u.patientId);
        o.addProperty("isRegistrationPartial", u.registrationPartial);
        o.addProperty("isCellPhoneVerified", u.cellPhoneVerified);
        o.addProperty("isEmailVerified", u.emailVerified);
        o.addProperty("isImported", false);
        o.addProperty("resetPassword", u.resetPassword);
        o.addProperty("fname", u.fname);
        o.addProperty("lname", u.lname);
        o.addProperty("personalCellPhone", u.phone);
        o.addProperty("personalEmail", u.email);
        return o;
    }

    private static Reply login(Store s, Req r) {
        User u = s.user(r.b("userName"));
        if (u == null || !u.password.equals(r.b("password"))) return env(BAD_LOGIN, new JsonObject());
        u.pushDevice = r.b("pushDeviceId");
        u.deviceId = r.b("deviceId");
        if (!u.cellPhoneVerified && !u.phone.isEmpty()) s.newOtp(u.phone, "ACT_MOB", u.personId);
        return env(SUCCESS, session(u, s.newToken(u)));
    }

    private static Reply signup(Store s, Req r) {
        String userName = r.b("userName"), password = r.b("password"), email = "", phone = "";
        JsonElement contacts = r.body.get("contacts");
        if (contacts != null && contacts.isJsonArray())
            for (JsonElement c : contacts.getAsJsonArray()) {
                if (!c.isJsonObject() || !c.getAsJsonObject().has("contact")) continue;
                String kind = str(c.getAsJsonObject(), "telecomEquipmentTypeMlovCode"), value = str(c.getAsJsonObject(), "contact");
                if (kind.equals("X_400")) email = value;
                else if (kind.equals("CP")) phone = value;
            }
        if (userName.isEmpty() || password.isEmpty()) return env(INVALID_DATA, "");
        if (s.user(userName) != null || (!email.isEmpty() && s.user(email) != null) || (!phone.isEmpty() && s.user(phone) != null))
            return env(USER_EXISTS, "");
        User u = new User();
        u.userId = s.newId();
        u.personId = s.newId();
        u.patientId = s.newId();
        u.userName = userName;
        u.password = password;
        u.email = email.isEmpty() && userName.contains("@") ? userName : email;
        u.phone = phone;
        Table reg = s.table("~Registration");
        String[] row = first(reg.where("encounterId", r.b("encounterId")));
        if (row != null) {
            u.fname = reg.get(row, "fname");
            u.lname = reg.get(row, "lname");
            u.genderId = reg.get(row, "genderId");
            u.dateOfBirth = reg.get(row, "dateOfBirth");
            u.registrationPartial = false;
            if (u.phone.isEmpty()) u.phone = reg.get(row, "phone");
        }
        s.users.add(u);
        if (!u.phone.isEmpty()) s.newOtp(u.phone, "ACT_MOB", u.personId);
        return env(ADDED, session(u, s.newToken(u)));
    }

    /** Mails a temporary password; the next log-in with it asks for a new one (resetPassword). */
    private static Reply passwordLink(Store s, Req r) {
        String email = r.b("email").trim();
        User u = r.b("userName").isEmpty() ? s.user(email) : s.user(r.b("userName"));
        if (u == null || email.isEmpty() || !email.equalsIgnoreCase(u.email)) return env(NOT_AUTHORISED, "");
        // No mail is sent. The temporary password is only added to the store's messages list,
        // where a test reads it, unlike a password-reset service that delivers it by mail.
        u.password = "T" + (100000 + new java.util.Random().nextInt(900000));
        u.resetPassword = true;
        s.messages.add(new Store.Message(u.email, "mail", "Your temporary password is " + u.password
                + " - log in with it and choose a new password."));
        return env(SUCCESS, "");
    }

    private static Reply resetPassword(Store s, Req r) {
        User u = r.user != null ? r.user : s.user(r.b("userName"));
        if (u == null) return env(NO_ACCOUNT, "");
        if (r.b("newPassword").isEmpty()) return env(INVALID_DATA, "");
        u.password = r.b("newPassword");
        u.resetPassword = false;
        return env(SUCCESS, "");
    }

    private static Reply pushDevice(Store s, Req r) {
        User u = r.user;
        if (u == null && r.b("userId").matches("\\d+")) {
            synchronized (s.users) {
                for (User x : s.users)
                    if (x.userId == Long.parseLong(r.b("userId"))) u = x;
            }
        }
        if (u == null) return env(NOT_AUTHORISED, "");
        u.pushDevice = r.b("pushDevice");
        u.deviceId = r.b("deviceId");
        return env(SUCCESS, "");
    }

    private static long personOf(Req r) {
        String p = r.p("personId");
        if (p.matches("\\d+") && Long.parseLong(p) > 0) return Long.parseLong(p);
        return r.user == null ? 0 : r.user.personId;
    }

    private static Reply generateOtp(Store s, Req r) {
        String contact = r.p("contact");
        if (contact.isEmpty()) return env(INVALID_DATA, "");
        s.newOtp(contact, r.p("stagingType"), personOf(r));
        return env(SUCCESS, "");
    }

    private static Reply regenerateOtp(Store s, Req r) {
        String staging = r.p("stagingType");
        long person = personOf(r);
        String contact = null;
        synchronized (s.otps) {
            for (Store.Otp o : s.otps)
                if (o.stagingType.equals(staging) && (person == 0 || o.personId == person)) contact = o.contact;
        }
        User u = r.user != null ? r.user : s.userByPerson(person);
        if (contact == null && u != null) contact = staging.equals("ACT_EMAIL") ? u.email : u.phone;
        if (contact == null || contact.isEmpty()) return env(INVALID_DATA, "");
        s.newOtp(contact, staging, person);
        return env(SUCCESS, "");
    }

    /** Checks the newest OTP made for this person (from the body or the token) and staging type. */
    private static Reply verifyOtp(Store s, Req r) throws Exception {
        String staging = r.p("stagingType");
        long person = personOf(r);
        Store.Otp otp = null;
        synchronized (s.otps) {
            for (Store.Otp o : s.otps)
                if (!o.used && (staging.isEmpty() || staging.equals(o.stagingType)) && (person == 0 || o.personId == person)) otp = o;
        }
        if (otp == null || !otp.code.equals(r.p("otp").trim())) return env(OTP_MISMATCH, "");
        otp.used = true;
        User u = s.userByPerson(otp.personId);
        if (u != null) {
            if (otp.contact.contains("@")) {
                u.email = otp.contact;
                u.emailVerified = true;
            } else if (staging.equals("ACT_MOB") || staging.equals("VERIFY_CONTACT")) {
                u.phone = otp.contact;
                u.cellPhoneVerified = true;
            }
        }
        if (staging.equals("IMPORT_REQ_SELF") || staging.equals("ACT_EX_MRN")) more(s, r, "VERIFIED " + staging);
        s.records("verifiedOtp").add(r.body);
        return env(SUCCESS, "");
    }

    private static Reply registrationInfo(Store s, String encounterId) {
        Table reg = s.table("~Registration");
        String[] row = first(reg.where("encounterId", encounterId));
        if (row == null) return env(NO_PATIENT, "");
        JsonObject o = json(reg, row);
        o.remove("email");
        o.remove("phone");
        JsonArray contacts = new JsonArray();
        contacts.add(contact(reg.get(row, "email"), "X_400", "NET"));
        contacts.add(contact(reg.get(row, "phone"), "CP", "PRN"));
        o.add("contacts", contacts);
        return env(WITH_RESPONSE, o);
    }

    /** Registers a patient with a hospital (BookAppointment's "register and book"): gives an MRN there. */
    private static Reply registerPatient(Store s, Req r) {
        Table a = s.table("Account");
        String[] account = first(a.where("account_id", r.b("accountId")));
        if (account == null) account = first(a.where("code", r.b("accountId")));
        if (account == null) return env(NO_ACCOUNT, "");
        String accountId = a.get(account, "account_id");
        synchronized (s.records("mrn")) {
            for (JsonObject m : s.records("mrn"))
                if (str(m, "patientId").equals(r.b("patientId")) && str(m, "accountId").equals(accountId)) return env(SUCCESS, m);
        }
        JsonObject m = r.body.deepCopy();
        m.addProperty("accountId", accountId);
        m.addProperty("accountCode", a.get(account, "code"));
        m.addProperty("mrn", a.get(account, "code") + "-" + s.newId());
        s.records("mrn").add(m);
        return env(ADDED, m);
    }

    /** The Member fields the app reads from basic_details. */
    private static JsonObject member(Store s, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("personId", u.personId);
        o.addProperty("patientId", u.patientId);
        String[][] fields = {{"fname", u.fname}, {"mname", u.mname}, {"lname", u.lname}, {"genderId", u.genderId},
                {"dateOfBirth", u.dateOfBirth}, {"email", u.email}, {"cellPhoneNo", u.phone}, {"bloodGroupId", u.bloodGroupId},
                {"maritalStatusId", u.maritalStatusId}, {"area", u.area}};
        for (String[] f : fields)
            if (f[1] != null && !f[1].isEmpty()) o.addProperty(f[0], f[1]);
        return names(s, o);
    }

    /** Adds the names the app reads beside the member's Mlov ids: relation, gender, marital status. */
    private static JsonObject names(Store s, JsonObject o) {
        Table mlov = s.table("Mlov");
        for (String[] f : new String[][]{{"relationshipId", "relation"}, {"genderId", "gender"}, {"maritalStatusId", "maritalStatus"}})
            for (String[] row : mlov.where("mlov_id", str(o, f[0]))) o.addProperty(f[1], mlov.get(row, "value"));
        return o;
    }

    /** The logged-in person (relationshipId 0) and the family members added under them. */
    private static Reply family(Store s, Req r) {
        String owner = r.segs.get(1);
        User u = s.userByPerson(Long.parseLong(owner));
        if (u == null) return env(NO_PATIENT, "");
        List<JsonObject> family = s.records("family");
        if (r.method.equals("GET")) {
            JsonArray a = new JsonArray();
            a.add(member(s, u));
            synchronized (family) {
                for (JsonObject m : family)
                    if (str(m, "ownerPersonId").equals(owner)) a.add(names(s, m));
            }
            return env(WITH_RESPONSE, a);
        }
        JsonObject m;
        if (r.segs.get(2).equals("family_by_mrn")) {
            Table reg = s.table("~Registration");
            String[] row = null;
            for (String[] x : reg.where("mrn", r.b("mrn")))
                if (reg.get(x, "accountCode").equals(r.b("accountCode"))) row = x;
            if (row == null) return env(NO_PATIENT, "");
            m = json(reg, row);
            m.addProperty("cellPhoneNo", reg.get(row, "phone"));
            m.remove("phone");
        } else {
            m = r.body.deepCopy();
            if (str(m, "fname").isEmpty()) return env(INVALID_DATA, "");
        }
        if (!r.b("relationshipId").isEmpty()) m.addProperty("relationshipId", r.b("relationshipId"));
        m.addProperty("ownerPersonId", owner);
        m.addProperty("personId", s.newId());
        m.addProperty("patientId", s.newId());
        family.add(names(s, m));
        return env(ADDED, m);
    }

    private static Reply profile(Store s, Req r) {
        long person = personOf(r);
        User u = person == 0 ? r.user : s.userByPerson(person);
        if (u == null) return memberProfile(s, r, person);
        String[][] fields = {{"fname", null}, {"mname", null}, {"lname", null}, {"genderId", null}, {"dateOfBirth", null},
                {"maritalStatusId", null}, {"bloodGroup", null}, {"area", null}};
        for (String[] f : fields) f[1] = r.b(f[0]);
        if (!fields[0][1].isEmpty()) u.fname = fields[0][1];
        u.mname = fields[1][1];
        if (!fields[2][1].isEmpty()) u.lname = fields[2][1];
        if (!fields[3][1].isEmpty()) u.genderId = fields[3][1];
        if (!fields[4][1].isEmpty()) u.dateOfBirth = fields[4][1];
        if (!fields[5][1].isEmpty()) u.maritalStatusId = fields[5][1];
        if (!fields[6][1].isEmpty()) u.bloodGroupId = fields[6][1];
        if (!fields[7][1].isEmpty()) u.area = fields[7][1];
        JsonElement contacts = r.body.get("contacts");
        if (contacts != null && contacts.isJsonArray())
            for (JsonElement c : contacts.getAsJsonArray()) {
                if (!c.isJsonObject()) continue;
                String kind = str(c.getAsJsonObject(), "telecomEquipmentTypeMlovCode"), value = str(c.getAsJsonObject(), "contact");
                if (value.isEmpty()) continue;
                if (kind.equals("X_400") && !value.equalsIgnoreCase(u.email)) {
                    u.email = value;
                    u.emailVerified = false;
                } else if (kind.equals("CP") && !value.equals(u.phone)) {
                    u.phone = value;
                    u.cellPhoneVerified = false;
                }
            }
        u.registrationPartial = u.fname.isEmpty() || u.dateOfBirth.isEmpty() || u.genderId.isEmpty();
        s.records("profile").add(r.body);
        return env(SUCCESS, member(s, u));
    }

    /** PUT patient/profile for a family member without an account: updates that member's entry under the user. */
    private static Reply memberProfile(Store s, Req r, long person) {
        List<JsonObject> family = s.records("family");
        synchronized (family) {
            for (JsonObject m : family) {
                if (r.user == null || !str(m, "personId").equals(String.valueOf(person))
                        || !str(m, "ownerPersonId").equals(String.valueOf(r.user.personId))) continue;
                for (String f : new String[]{"fname", "lname", "genderId", "dateOfBirth", "maritalStatusId", "area"})
                    if (!r.b(f).isEmpty()) m.addProperty(f, r.b(f));
                m.addProperty("mname", r.b("mname"));
                if (!r.b("bloodGroup").isEmpty()) m.addProperty("bloodGroupId", r.b("bloodGroup"));
                return env(SUCCESS, names(s, m));
            }
        }
        return env(NO_PATIENT, "");
    }

    /**
     * The payment gateway page (PAYU_URL) is billing: it shows the order unpaid and leads back to the failure URL,
     * unless a test marked the transaction paid (Store.paidTransactions).
     */
    private static Reply payment(Store s, Req r) throws Exception {
        JsonObject form = new JsonObject();
        for (String pair : r.rawBody.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.addProperty(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String txn = str(form, "txnid");
        s.records("payment").add(form);
        boolean paid = s.paidTransactions.contains(txn);
        String back = paid ? str(form, "surl") + "?status=success&txnid=" + txn + "&mihpayid=" + txn
                : str(form, "furl") + "?status=failure&txnid=" + txn;
        // The stub shows no payment form and takes no payment details. It only tells whether a
        // test marked the transaction paid, and leaves the user to follow the link to surl or
        // furl. A real payment gateway collects the payment and sends the browser on to those URLs
        // itself.
        return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>" + (paid ? "Payment received" : "Payment not made")
                + "</h1><p>Order " + txn + ", amount " + str(form, "amount") + "</p><a href=\"" + back + "\">Continue</a></body></html>");
    }

    // ------------------------------------------------------------------ images and files

    private static Reply photo(Store s, Req r) throws Exception {
        byte[] stored = s.files.get(r.segs.get(0) + "/" + r.segs.get(1) + "/photo");
        if (stored != null) return bytes(stored);
        String name = null;
        if (r.segs.get(0).equals("user")) {
            String[] d = first(s.table("Doctor").where("userId", r.segs.get(1)));
            if (d != null) name = s.table("Doctor").get(d, "fname") + " " + s.table("Doctor").get(d, "lname");
        } else {
            synchronized (s.users) {
                for (User u : s.users)
                    if (String.valueOf(u.patientId).equals(r.segs.get(1))) name = u.fname + " " + u.lname;
            }
        }
        return name == null ? Reply.text(404, "text/plain", "no photo") : new Reply(200, "image/png", picture(initials(name), 96, 96));
    }

    /** Files the reference data links to (/files/<name>): pictures, PDFs and pages made from the name. */
    private static Reply file(String name) throws Exception {
        // The stub reads no stored file. It builds the content from the name alone, so any name
        // with a known ending answers 200, where a file server gives 404 for a file it does not
        // hold.
        String title = name.replaceAll("\\.[a-z0-9]+$", "").replace('-', ' ');
        if (name.endsWith(".png") || name.endsWith(".jpg")) return new Reply(200, "image/png", picture(title, 480, 270));
        if (name.endsWith(".pdf")) return new Reply(200, "application/pdf", pdf(title));
        // The stub answers a .mp4 name with PNG picture bytes labelled video/mp4, while a file
        // server would send the video's own bytes.
        if (name.endsWith(".mp4")) return new Reply(200, "video/mp4", picture(title, 480, 270));
        if (name.endsWith(".html"))
            return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>" + title + "</h1></body></html>");
        return Reply.text(404, "text/plain", "not found");
    }

    private static Reply bytes(byte[] b) {
        return b == null ? Reply.text(404, "text/plain", "not found") : new Reply(200, "application/octet-stream", b);
    }

    private static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (String w : name.trim().split("\\s+"))
            if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0)));
        return sb.toString();
    }

    private static byte[] picture(String text, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((text.hashCode() & 0xff) / 255f, 0.45f, 0.75f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(14, h / 8)));
        g.drawString(text, 8, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 60 760 Td (" + text.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject contact(String value, String equipment, String use) {
        JsonObject c = new JsonObject();
        c.addProperty("isPrimary", true);
        c.addProperty("contact", value);
        c.addProperty("telecomEquipmentTypeMlovCode", equipment);
        c.addProperty("telecomUseCodeMlovCode", use);
        return c;
    }

    /** A table row as JSON keyed by its columns, leaving out empty values. */
    static JsonObject json(Table t, String[] row) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < t.cols.length && i < row.length; i++)
            if (!row[i].isEmpty()) o.addProperty(t.cols[i], row[i]);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String[] first(List<String[]> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
