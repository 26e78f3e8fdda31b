// Stand-in for the hospital web service: what it holds (reference tables from hospital-data.txt, users, OTPs, messages, requests).
package stubserver;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Store {
    public static final String WIRE_TIME = "dd MMM, yyyy hh:mm:ss a";

    /** One table: column names and rows of text, as in the data file. */
    public static class Table {
        public final String name;
        public final String[] cols;
        public final List<String[]> rows = new ArrayList<String[]>();
        public long timestamp;

        Table(String name, String[] cols, long timestamp) {
            this.name = name;
            this.cols = cols;
            this.timestamp = timestamp;
        }

        public int col(String c) {
            for (int i = 0; i < cols.length; i++)
                if (cols[i].equals(c)) return i;
            return -1;
        }

        public String get(String[] row, String c) {
            int i = col(c);
            return i < 0 || i >= row.length ? "" : row[i];
        }

        public List<String[]> where(String c, String value) {
            List<String[]> out = new ArrayList<String[]>();
            for (String[] r : rows)
                if (get(r, c).equalsIgnoreCase(value)) out.add(r);
            return out;
        }

        /** The row as the sync sends it: fields joined by "|", in column order. */
        public String line(String[] row) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) sb.append('|');
                sb.append(i < row.length ? row[i] : "");
            }
            return sb.toString();
        }
    }

    public static class User {
        public long userId, personId, patientId;
        public String userName, password, fname = "", mname = "", lname = "", email = "", phone = "";
        public String genderId = "", dateOfBirth = "", maritalStatusId = "", bloodGroupId = "", area = "";
        public String pushDevice, deviceId;
        public boolean cellPhoneVerified, emailVerified, registrationPartial = true, resetPassword;
    }

    public static class Otp {
        public String contact, stagingType, code;
        public long personId;
        public boolean used;
    }

    /** An SMS or e-mail the server sent: to, subject/kind, text. */
    public static class Message {
        public final String to, kind, text;

        Message(String to, String kind, String text) {
            this.to = to;
            this.kind = kind;
            this.text = text;
        }
    }

    public final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    public final List<User> users = Collections.synchronizedList(new ArrayList<User>());
    public final Map<String, User> tokens = Collections.synchronizedMap(new LinkedHashMap<String, User>());
    public final List<Otp> otps = Collections.synchronizedList(new ArrayList<Otp>());
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    /** Every request received: "METHOD /path?query" followed by " " and the body text when there is one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** What the app sent, by kind (e.g. "mrn", "profile"), each as the JSON the server keeps. */
    public final Map<String, List<JsonObject>> records = new LinkedHashMap<String, List<JsonObject>>();
    /** Uploaded files and photos by key (e.g. "patient/301/photo"). */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** Payment transactions a test has declared paid (the gateway stand-in answers unpaid otherwise). */
    public final java.util.Set<String> paidTransactions = Collections.synchronizedSet(new java.util.HashSet<String>());
    public volatile String updateType = "NONE";
    /** A test switch: the next request (other than log-in) is answered "session timed out" (1209) and its token dropped. */
    public volatile boolean expireNextRequest;
    private final Random random = new Random();
    private long nextId = 1000;

    Store(String resource) {
        load(resource);
    }

    private void load(String resource) {
        long ts = 0;
        Table current = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8));
            String line;
            String pendingName = null;
            while ((line = in.readLine()) != null) {
                line = line.replace("https://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/", StandInServer.baseUrl());
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("@")) {
                    int sp = line.indexOf(' ');
                    settings.put(line.substring(1, sp), line.substring(sp + 1).trim());
                    if (line.startsWith("@timestamp")) ts = parseTime(settings.get("timestamp"));
                } else if (line.startsWith("[")) {
                    pendingName = line.substring(1, line.indexOf(']'));
                    current = null;
                } else if (pendingName != null) {
                    current = new Table(pendingName, line.split("\\|", -1), ts);
                    tables.put(pendingName, current);
                    pendingName = null;
                } else if (current != null) {
                    current.rows.add(line.split("\\|", -1));
                }
            }
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        Table u = tables.get("~User");
        for (String[] r : u.rows) {
            User user = new User();
            user.userId = Long.parseLong(u.get(r, "userId"));
            user.personId = Long.parseLong(u.get(r, "personId"));
            user.patientId = Long.parseLong(u.get(r, "patientId"));
            user.userName = u.get(r, "userName");
            user.password = u.get(r, "password");
            user.fname = u.get(r, "fname");
            user.lname = u.get(r, "lname");
            user.email = u.get(r, "email");
            user.phone = u.get(r, "phone");
            user.genderId = u.get(r, "genderId");
            user.dateOfBirth = u.get(r, "dateOfBirth");
            user.cellPhoneVerified = Boolean.parseBoolean(u.get(r, "cellPhoneVerified"));
            user.emailVerified = Boolean.parseBoolean(u.get(r, "emailVerified"));
            user.registrationPartial = Boolean.parseBoolean(u.get(r, "registrationPartial"));
            users.add(user);
        }
    }

    public synchronized List<JsonObject> records(String kind) {
        List<JsonObject> l = records.get(kind);
        if (l == null) records.put(kind, l = Collections.synchronizedList(new ArrayList<JsonObject>()));
        return l;
    }

    public Table table(String name) {
        return tables.get(name);
    }

    /** Marks a table changed now, so the next sync downloads it again. */
    public void touch(String name) {
        tables.get(name).timestamp = System.currentTimeMillis() / 1000 * 1000;
    }

    public synchronized long newId() {
        return ++nextId;
    }

    /** Finds a user by user name, e-mail or phone (case-insensitive). */
    public User user(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        synchronized (users) {
            for (User u : users)
                if (name.equalsIgnoreCase(u.userName) || name.equalsIgnoreCase(u.email) || name.equals(u.phone)) return u;
        }
        return null;
    }

    public User userByPerson(long personId) {
        synchronized (users) {
            for (User u : users)
                if (u.personId == personId) return u;
        }
        return null;
    }

    public String newToken(User u) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(t, u);
        return t;
    }

    /** Makes a 5-digit OTP for the contact and "sends" it by SMS (or mail for an e-mail address). */
    public Otp newOtp(String contact, String stagingType, long personId) {
        Otp o = new Otp();
        o.contact = contact;
        o.stagingType = stagingType;
        o.personId = personId;
        o.code = String.valueOf(10000 + random.nextInt(90000));
        otps.add(o);
        messages.add(new Message(contact, contact != null && contact.contains("@") ? "mail" : "sms",
                "Your verification code is " + o.code + ". - Do not share it with anyone."));
        return o;
    }

    /** The code of the newest OTP made for this contact, or null. */
    public String lastOtp(String contact) {
        synchronized (otps) {
            for (int i = otps.size() - 1; i >= 0; i--)
                if (otps.get(i).contact != null && otps.get(i).contact.equals(contact)) return otps.get(i).code;
        }
        return null;
    }

    /** The newest message sent to this address or number, or null. */
    public Message lastMessage(String to) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--)
                if (messages.get(i).to != null && messages.get(i).to.equalsIgnoreCase(to)) return messages.get(i);
        }
        return null;
    }

    /** The requests whose line contains the text, e.g. "POST /user/login". */
    public List<String> requests(String containing) {
        List<String> out = new ArrayList<String>();
        synchronized (requests) {
            for (String r : requests)
                if (r.contains(containing)) out.add(r);
        }
        return out;
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat(WIRE_TIME, Locale.US).format(new Date(millis));
    }

    /** Reads the client's timestamps ("dd MMM, yyyy hh:mm:ss a", periods stripped, or the DB forms); 0 if unreadable. */
    public static long parseTime(String s) {
        if (s == null) return 0;
        s = s.replace(".", "").trim();
        String[] forms = {WIRE_TIME, "dd MMM, yyyy HH:mm:ss", "yyyy MM dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};
        for (String f : forms) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s).getTime();
            } catch (Exception ignore) {
            }
        }
        return 0;
    }
}
