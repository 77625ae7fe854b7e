package cn.daltara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Stand-in for the company's attendance services (Sign.asmx sign-in/out, notes, channel patrol sign-ins, job notes,
 * chunked patrol photos, the patrol history page; stations and partner shops; uploaded locations), answering from
 * and keeping in "attendance" of backend-data.json:
 * clock (the server's time at start, "" = real time), users[] (uid, userID, Status, startTime, offTime, fixed station
 * IDs), stations[], partners[] (with the userIDs they serve), and what the app sends: signs, notes, channelSigns,
 * jobNotes, uploads (chunks), photos (reassembled, also written as files), locations.
 */
public final class AttendService implements Backend.Service {
    static final int PAGE = 5;
    private static final String NOT_SIGNED = "1900-01-01 00:00:00";
    private String clockSeen;
    private long clockAt;
    private Path photoDir;

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("GETInfoV1", r -> info(store, r));
        backend.route("SignAction3", r -> sign(store, r));
        backend.route("SignNote", r -> note(store, r));
        backend.route("GetTabServiceStationV1", r -> {
            r.checkAppkey(r.param("userID", ""));
            JsonArray rows = new JsonArray();
            Store.where(list(store, "stations"), "userID", r.param("userID", "")).forEach(rows::add);
            return Reply.asmxString(rows.toString());
        });
        backend.route("GetTabPartnerV1", r -> {
            r.checkAppkey(r.param("userID", ""));
            JsonArray all = partners(store, r.param("userID", ""), r.param("PartnerName", ""));
            JsonArray page = new JsonArray();
            int from = (Integer.parseInt(r.param("pageIndex", "1")) - 1) * PAGE;
            for (int i = from; i < Math.min(from + PAGE, all.size()); i++) {
                page.add(all.get(i));
            }
            return Reply.asmxString(page.toString());
        });
        backend.route("GetTabPartnerChannelV1", r -> {
            r.checkAppkey(r.param("userID", ""));
            JsonArray rows = partners(store, r.param("userID", ""), "");
            return Reply.asmxString(rows.size() == 0 ? "" : rows.toString());
        });
        backend.route("SignOnChannelManagerV1", r -> channelSign(store, r));
        backend.route("AddPatrolStoreContentV2", r -> {
            r.checkAppkey(r.param("UCMLUserOID", ""));
            JsonObject row = new JsonObject();
            row.addProperty("uid", r.param("UCMLUserOID", ""));
            row.addProperty("PartnerName", r.param("PartnerName", ""));
            row.addProperty("Outline", r.param("Outline", ""));
            row.addProperty("time", now(store));
            list(store, "jobNotes").add(row);
            return Reply.asmxString(String.valueOf(r.param("Outline", "").length() > 0));
        });
        backend.route("PatrolUploadImage", r -> chunk(store, r));
        backend.route("patrolsignrecords.aspx", r -> history(store, r));
        backend.route("AdduserlocationinfoFive", r -> {
            r.checkAppkey(r.param("userID", ""), r.param("longitude", ""), r.param("latitude", ""));
            JsonObject row = new JsonObject();
            for (String f : new String[] {"userID", "userName", "longitude", "latitude", "locationTime", "memo",
                    "basicmsg", "type", "distance"}) {
                row.addProperty(f, r.param(f, ""));
            }
            list(store, "locations").add(row);
            return Reply.asmxBoolean(true);
        });
        backend.route("AdduserlocationinfoJson", r -> {
            JsonArray rows = JsonParser.parseString(r.param("json", "[]")).getAsJsonArray();
            for (JsonElement e : rows) {
                r.checkAppkey(e.getAsJsonObject().get("userID").getAsString());
                list(store, "locations").add(e);
            }
            return Reply.asmxBoolean(true);
        });
    }

    private static JsonArray list(Store store, String key) {
        JsonObject a = store.object("attendance");
        if (!a.has(key)) {
            a.add(key, new JsonArray());
        }
        return a.getAsJsonArray(key);
    }

    /** The server's time: attendance.clock advancing from when it was (re)set, or the real time. */
    private String now(Store store) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject a = store.object("attendance");
        String clock = a.has("clock") ? a.get("clock").getAsString() : "";
        if (clock.isEmpty()) {
            return f.format(new Date());
        }
        if (!clock.equals(clockSeen)) {
            clockSeen = clock;
            clockAt = System.currentTimeMillis();
        }
        return f.format(new Date(f.parse(clock).getTime() + System.currentTimeMillis() - clockAt));
    }

    /** GETInfoV1: the user's attendance settings, today's sign times and the server time (JSON UserInfo). */
    private Reply info(Store store, Request r) throws Exception {
        String uid = r.param("uid", "");
        r.checkAppkey(uid);
        JsonObject u = Store.find(list(store, "users"), "uid", uid);
        String now = now(store), day = now.substring(0, 11);
        JsonObject info = new JsonObject();
        info.addProperty("servertime", now);
        if (u == null) {
            info.addProperty("Status", "0004");
            return Reply.asmxString(info.toString());
        }
        String[] lng = {"", "", "", ""};// comma lists: Longitude, Latitude, workAddress, distance
        for (JsonElement id : u.getAsJsonArray("fixed")) {
            JsonObject s = Store.find(list(store, "stations"), "ID", id.getAsString());
            String[] latlng = s.get("station_latlng").getAsString().split(",");
            String[] v = {latlng[0], latlng[1], s.get("ADDR").getAsString(), s.get("distance").getAsString()};
            for (int i = 0; i < v.length; i++) {
                lng[i] += (lng[i].isEmpty() ? "" : ",") + v[i];
            }
        }
        String morning = NOT_SIGNED, dusk = NOT_SIGNED;
        for (JsonElement e : list(store, "signs")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("uid").getAsString().equals(uid) && s.get("ServiceTime").getAsString().startsWith(day)) {
                if (s.get("Type").getAsInt() == 0 && morning.equals(NOT_SIGNED)) {
                    morning = s.get("ServiceTime").getAsString();
                } else if (s.get("Type").getAsInt() == 1) {
                    dusk = s.get("ServiceTime").getAsString();
                }
            }
        }
        info.addProperty("startTime", day + u.get("startTime").getAsString() + ":00");
        info.addProperty("offTime", day + u.get("offTime").getAsString() + ":00");
        info.addProperty("workAddress", lng[2]);
        info.addProperty("Status", u.get("Status").getAsString());
        info.addProperty("Longitude", lng[0]);
        info.addProperty("Latitude", lng[1]);
        info.addProperty("morningSign", morning);
        info.addProperty("duskSign", dusk);
        info.addProperty("distance", lng[3]);
        info.addProperty("PartnerName", "");
        info.addProperty("PartnerID", "");
        return Reply.asmxString(info.toString());
    }

    /** SignAction3: keeps the sign; late sign-in / early sign-out answer 0007 (a reason is asked for). */
    private Reply sign(Store store, Request r) throws Exception {
        JsonObject msg = JsonParser.parseString(r.param("tmp", "")).getAsJsonObject();
        String uid = msg.get("uid").getAsString();
        r.checkAppkey(uid);
        JsonObject u = Store.find(list(store, "users"), "uid", uid);
        String now = now(store), hm = now.substring(11, 16);
        int type = msg.get("Type").getAsInt();
        JsonObject reply = new JsonObject();
        if (u == null) {
            reply.addProperty("status", "0004");
            reply.addProperty("noticeWord", "未配置考勤信息");
        } else {
            boolean abnormal = type == 0 ? hm.compareTo(u.get("startTime").getAsString()) > 0
                    : hm.compareTo(u.get("offTime").getAsString()) < 0;
            JsonObject s = msg.deepCopy();
            s.addProperty("SignID", String.valueOf(Store.nextId(list(store, "signs"), "SignID")));
            s.addProperty("ServiceTime", now);
            s.addProperty("status", abnormal ? "0007" : "0000");
            list(store, "signs").add(s);
            reply.addProperty("status", s.get("status").getAsString());
            reply.addProperty("SignID", s.get("SignID").getAsString());
            reply.addProperty("noticeWord", (type == 0 ? "签到" : "签退") + (abnormal ? (type == 0 ? "，已迟到，请填写理由" : "，属早退，请填写理由") : "成功"));
        }
        reply.addProperty("ServiceTime", now);
        if (!reply.has("SignID")) {
            reply.addProperty("SignID", "");
        }
        return Reply.asmxString(reply.toString());
    }

    /** SignNote: the reason for a sign, kept against its SignId; answers a quoted code. */
    private Reply note(Store store, Request r) throws Exception {
        String tmp = r.param("tmp", "");
        r.checkAppkey(tmp);
        JsonObject n = JsonParser.parseString(tmp).getAsJsonObject();
        JsonObject sign = Store.find(list(store, "signs"), "SignID", n.get("SignId").getAsString());
        if (sign == null) {
            return Reply.asmxString("\"0001\"");
        }
        JsonObject row = new JsonObject();
        row.addProperty("SignId", n.get("SignId").getAsString());
        row.addProperty("note", URLDecoder.decode(n.get("note").getAsString(), "UTF-8"));
        list(store, "notes").add(row);
        sign.addProperty("Note", row.get("note").getAsString());
        return Reply.asmxString("\"0000\"");
    }

    /** SignOnChannelManagerV1: keeps a patrol sign; the same sign twice in a row at one shop answers 0001. */
    private Reply channelSign(Store store, Request r) throws Exception {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(r.param("tmp", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.asmxString("{\"status\":\"0002\"}");
        }
        String uid = msg.get("uid").getAsString();
        r.checkAppkey(uid);
        JsonObject last = null;
        for (JsonElement e : list(store, "channelSigns")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                last = e.getAsJsonObject();
            }
        }
        if (last != null && last.get("Partner_ID").getAsString().equals(msg.get("Partner_ID").getAsString())
                && last.get("Type").getAsInt() == msg.get("Type").getAsInt()) {
            return Reply.asmxString("{\"status\":\"0001\"}");
        }
        msg.addProperty("SignTime", now(store));
        list(store, "channelSigns").add(msg);
        return Reply.asmxString("{\"status\":\"0000\"}");
    }

    /** PatrolUploadImage: one Base64 chunk; when all chunks of (uid, Order) are in, the photo is decoded and kept. */
    private Reply chunk(Store store, Request r) throws Exception {
        String b64 = r.chunk(store.object("attendance"), r.param("uid", "") + "|" + r.param("Order", ""));
        if (b64 == null || b64.isEmpty()) {
            return Reply.asmxString(String.valueOf(b64 == null));
        }
        byte[] bytes = Base64.getMimeDecoder().decode(b64);
        if (photoDir == null) {
            photoDir = Files.createTempDirectory("attend-photos");
        }
        String time = now(store);
        Path file = photoDir.resolve(r.param("uid", "") + "-" + time.replaceAll("\\D", "") + "-" + r.param("Order", "") + ".jpg");
        Files.write(file, bytes);
        JsonObject photo = new JsonObject();
        photo.addProperty("uid", r.param("uid", ""));
        photo.addProperty("Order", r.param("Order", ""));
        photo.addProperty("time", time);
        photo.addProperty("size", bytes.length);
        photo.addProperty("file", file.toString());
        list(store, "photos").add(photo);
        return Reply.asmxString("true");
    }

    /** The patrol history page: the channel sign-ins of the user named by cdata (DES "uid|...|android"). */
    private Reply history(Store store, Request r) throws Exception {
        String uid = BrowserService.cdata(r.param("cdata", "")).split("\\|")[0];
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>巡店记录</title></head><body><h3>巡店记录</h3><table>");
        for (JsonElement e : list(store, "channelSigns")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("uid").getAsString().equals(uid)) {
                html.append("<tr><td>").append(s.get("SignTime").getAsString()).append("</td><td>")
                        .append(Reply.escape(s.get("Partner_Name").getAsString())).append("</td><td>")
                        .append(s.get("Type").getAsInt() == 0 ? "到店" : "离店").append("</td></tr>");
            }
        }
        return Reply.html(html.append("</table></body></html>").toString());
    }

    /** The user's partner shops whose name contains name. */
    private static JsonArray partners(Store store, String userID, String name) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(store, "partners")) {
            JsonObject p = e.getAsJsonObject();
            if (p.getAsJsonArray("userIDs").contains(new com.google.gson.JsonPrimitive(userID))
                    && p.get("PARTNER_NAME").getAsString().contains(name)) {
                JsonObject row = p.deepCopy();
                row.remove("userIDs");
                rows.add(row);
            }
        }
        return rows;
    }
}
