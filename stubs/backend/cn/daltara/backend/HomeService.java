package cn.daltara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the services behind the main screen and the settings (programs of a user, slides and their news
 * pages, frequent programs, badge counts, device activation with its SMS gateway, quick and scan sign, app
 * version and its package, work state, sign reminder settings, suggestions, sign-history file, location push),
 * answering from "users" (each user's roleBody menu) and "home" in backend-data.json and keeping what the app sends there.
 */
public final class HomeService implements Backend.Service {

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        JsonObject seed = store.object("home");
        backend.route("GetTABAuthorityPageV2", r -> programs(store, r));
        backend.route("GetSlides", r -> Reply.asmxString(home(store).getAsJsonArray("slides").toString()));
        for (JsonElement e : seed.getAsJsonArray("slides")) {
            String picture = e.getAsJsonObject().get("PictureUrl").getAsString();
            backend.routeSuffix(picture.substring(picture.indexOf("/Images/")).toLowerCase(), r -> Reply.picture("png", 320, 150,
                    Color.getHSBColor((picture.hashCode() & 0xff) / 255f, 0.5f, 0.9f).getRGB()));
        }
        backend.route("NewsDetail.aspx", r -> {
            JsonObject news = Store.find(home(store).getAsJsonArray("news"), "id", r.param("id", ""));
            return news == null ? Reply.text("no such news").status(404) : Reply.html("<html><head><title>"
                    + news.get("title").getAsString() + "</title></head><body><h3>" + news.get("title").getAsString()
                    + "</h3><p>" + news.get("text").getAsString() + "</p></body></html>");
        });
        backend.route("GetCommonApplicationV1", r -> {
            String user = r.param("userid", "");
            r.checkAppkey(user);
            List<JsonObject> rows = common(home(store), user);
            rows.sort((a, b) -> a.get("OrderNum").getAsInt() - b.get("OrderNum").getAsInt());
            JsonArray apps = new JsonArray();
            for (JsonObject row : rows) {
                JsonObject app = new JsonObject();
                app.add("PageTag", row.get("PageTag"));
                app.add("OrderNum", row.get("OrderNum"));
                apps.add(app);
            }
            return Reply.asmxString(apps.toString());
        });
        backend.route("AddCommonApplicationV1", r -> {
            String user = r.param("userid", ""), tag = r.param("pagetag", "");
            r.checkAppkey(user, tag);
            if (commonRow(home(store), user, tag) == null) {
                int order = 0;
                for (JsonObject row : common(home(store), user)) {
                    order = Math.max(order, row.get("OrderNum").getAsInt());
                }
                JsonObject row = new JsonObject();
                row.addProperty("userid", user);
                row.addProperty("PageTag", tag);
                row.addProperty("OrderNum", order + 1);
                home(store).getAsJsonArray("common").add(row);
            }
            return Reply.asmxBoolean(true);
        });
        backend.route("DeleteCommonApplicationV1", r -> {
            String user = r.param("userid", ""), tag = r.param("pagetag", "");
            r.checkAppkey(user, tag);
            return Reply.asmxBoolean(home(store).getAsJsonArray("common").remove(commonRow(home(store), user, tag)));
        });
        backend.route("UpdateCommonApplicationV1", r -> {
            String user = r.param("userid", ""), order = r.param("pagetag", "");
            r.checkAppkey(user, order);
            for (String pair : order.split("\\$")) {
                JsonObject row = commonRow(home(store), user, pair.split("\\|")[0]);
                if (row != null) {
                    row.addProperty("OrderNum", Integer.parseInt(pair.split("\\|")[1]));
                }
            }
            return Reply.asmxBoolean(true);
        });
        backend.route("haveNewsV1", r -> badge(home(store), r, "sign"));
        backend.route("havenewcheckoutV1", r -> badge(home(store), r, "approve"));
        backend.route("GetDeviceInfoV1", r -> {
            r.checkAppkey(r.param("uid", ""));
            JsonObject device = device(home(store), r.param("uid", ""));
            return Reply.xml("<ArrayOfString xmlns=\"http://tempuri.org/\">"
                    + "<string>" + device.get("uid").getAsString() + "</string><string>" + device.get("deviceKey").getAsString()
                    + "</string><string>" + home(store).get("smsGateway").getAsString() + "</string><string>" + device.get("active").getAsString()
                    + "</string></ArrayOfString>");
        });
        backend.route("earsedeviceKeyV1", r -> {
            r.checkAppkey(r.param("uid", ""));
            JsonObject device = device(home(store), r.param("uid", ""));
            device.addProperty("deviceKey", "");
            device.addProperty("active", "0");
            return Reply.asmxString("1");
        });
        // the SMS gateway: an activation text "KQJH$" + DES(userId$userName$IMEI$yyyyMMddHHmm) sent to home.smsGateway
        backend.route("ReceiveSms", r -> activate(store, home(store), r.param("from", ""), r.param("to", ""), r.param("text", "")));
        backend.route("SignSpeed", r -> {
            String uid = r.param("id", "");
            r.checkAppkey(uid);
            JsonObject device = device(home(store), uid);
            boolean known = device.get("deviceKey").getAsString().length() > 0
                    && device.get("deviceKey").getAsString().equals(r.param("DeviceKey", ""));
            JsonObject sign = keep(r, "id", "DeviceKey", "Longitude", "Latitude", "CID", "IMEI", "num", "address");
            sign.addProperty("signed", known);
            home(store).getAsJsonArray("quickSigns").add(sign);
            return Reply.asmxString(known ? "1|0000" : "0|0001");
        });
        backend.route("Scanning_Sign", r -> {
            JsonObject scan = keep(r, "data", "oid");
            boolean ok = r.param("data", "").length() > 0 && store.find("users", "UID", r.param("oid", "")) != null;
            scan.addProperty("accepted", ok);
            home(store).getAsJsonArray("scanSigns").add(scan);
            return Reply.asmxBoolean(ok);
        });
        backend.route("checkUpdate2V1", r -> {
            r.checkAppkey(r.param("OA_ID", ""), r.param("SystemType", ""), r.param("Version", ""));
            JsonArray versions = new JsonArray();
            versions.add(home(store).get("version"));
            return Reply.asmxString(versions.toString());
        });
        for (String file : seed.getAsJsonObject("packages").keySet()) {
            backend.routeSuffix("/download/" + file.toLowerCase(), r -> Reply.bytes("application/vnd.android.package-archive",
                    home(store).getAsJsonObject("packages").get(file).getAsString().getBytes(StandardCharsets.UTF_8)));
        }
        backend.route("GetWorkingStatus", r -> {
            r.checkAppkey(r.param("UserID", ""));
            JsonObject state = Store.find(home(store).getAsJsonArray("workStates"), "UserID", r.param("UserID", ""));
            return Reply.text(state == null ? "0" : state.get("UserStatus").getAsString());
        });
        backend.route("UpdateWorkingStatus", r -> {
            r.checkAppkey(r.param("UserID", ""), r.param("UserStatus", ""));
            JsonObject state = Store.find(home(store).getAsJsonArray("workStates"), "UserID", r.param("UserID", ""));
            if (state == null) {
                home(store).getAsJsonArray("workStates").add(state = new JsonObject());
            }
            state.addProperty("UserID", r.param("UserID", ""));
            state.addProperty("UserStatus", r.param("UserStatus", ""));
            return Reply.asmxBoolean(true);
        });
        String[] notify = {"SignInTime", "SignOutTime", "SignInRemandTime", "SignoutRemandTime", "SignInStatus", "SignOutStatus", "WeekendStatus"};
        backend.route("GetUCMLSignSettingV1", r -> {
            r.checkAppkey(r.param("userID", ""));
            JsonObject row = Store.find(home(store).getAsJsonArray("notifySettings"), "userID", r.param("userID", ""));
            JsonArray rows = new JsonArray();
            rows.add(row != null ? row : home(store).get("notifyDefault"));
            return Reply.asmxString(rows.toString());
        });
        backend.route("AddUCMLSignSettingV1", r -> {
            String[] values = new String[notify.length + 1];
            values[0] = r.param("userID", "");
            for (int i = 0; i < notify.length; i++) {
                values[i + 1] = r.param(notify[i], "");
            }
            r.checkAppkey(values);
            JsonArray rows = home(store).getAsJsonArray("notifySettings");
            rows.remove(Store.find(rows, "userID", values[0]));
            JsonObject row = keep(r, "userID");
            for (String field : notify) {
                row.addProperty(field, r.param(field, ""));
            }
            rows.add(row);
            return Reply.asmxBoolean(true);
        });
        backend.route("AddFeedbackV1", r -> {
            r.checkAppkey(r.param("userID", ""));
            home(store).getAsJsonArray("suggestions").add(keep(r, "userID", "name", "content", "contact"));
            return Reply.asmxBoolean(r.param("content", "").length() > 0);
        });
        backend.route("UploadFile", r -> {
            home(store).getAsJsonArray("checkHistory").add(keep(r, "FileName", "FileByte"));
            return Reply.asmxBoolean(r.param("FileByte", "").length() > 0);
        });
        backend.route("PushMsg", r -> {
            home(store).getAsJsonArray("pushedLocations").add(keep(r, "msg"));
            return Reply.asmxBoolean(true);
        });
    }

    /** The kept data (read per request: the store may be reset). */
    private static JsonObject home(Store store) {
        return store.object("home");
    }

    /** GetTABAuthorityPageV2: the user's menu; an unknown user gets flag -1 (the app logs out). */
    private static Reply programs(Store store, Request r) {
        r.checkAppkey(r.param("userID", ""), r.param("version", ""), r.param("versionIOS", ""));
        JsonObject user = store.find("users", "ID", r.param("userID", ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("flag", user == null ? "-1" : "1");
        reply.addProperty("errorMessage", user == null ? "账号已停用，请重新登录" : "");
        reply.addProperty("roleBody", user == null ? "[]" : user.get("roleBody").toString());
        return Reply.asmxString(reply.toString());
    }

    /** A badge count (plain integer text): the user's unread items of that kind. */
    private static Reply badge(JsonObject home, Request r, String kind) {
        r.checkAppkey(r.param("id", ""));
        int count = 0;
        for (JsonElement e : home.getAsJsonArray("unread")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("userid").getAsString().equals(r.param("id", "")) && row.get("kind").getAsString().equals(kind)) {
                count++;
            }
        }
        return Reply.text(String.valueOf(count));
    }

    /** The SMS gateway's activation: a well-formed text from the user's phone gives the device a new key. */
    private static Reply activate(Store store, JsonObject home, String from, String to, String text) throws Exception {
        if (!to.equals(home.get("smsGateway").getAsString()) || !text.startsWith("KQJH$")) {
            return Reply.asmxBoolean(false);
        }
        String[] fields = LoginService.decrypt(text.substring(5)).split("\\$");
        JsonObject user = store.find("users", "ID", fields[0]);
        if (user == null || !user.get("LoginName").getAsString().equals(fields[1])) {
            return Reply.asmxBoolean(false);
        }
        JsonObject device = device(home, user.get("UID").getAsString());
        String phone = user.has("Phone") ? user.get("Phone").getAsString() : "";
        boolean right = from.length() == 0 || from.equals(phone);
        device.addProperty("deviceKey", LoginService.encrypt(right ? fields[2] + "$" + fields[3] : "NOT_USER_PHONE"));
        device.addProperty("active", "0");
        return Reply.asmxBoolean(right);
    }

    private static JsonObject device(JsonObject home, String uid) {
        JsonObject device = Store.find(home.getAsJsonArray("devices"), "uid", uid);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("uid", uid);
            device.addProperty("deviceKey", "");
            device.addProperty("active", "0");
            home.getAsJsonArray("devices").add(device);
        }
        return device;
    }

    private static List<JsonObject> common(JsonObject home, String user) {
        return Store.where(home.getAsJsonArray("common"), "userid", user);
    }

    private static JsonObject commonRow(JsonObject home, String user, String tag) {
        for (JsonObject row : common(home, user)) {
            if (row.get("PageTag").getAsString().equals(tag)) {
                return row;
            }
        }
        return null;
    }

    /** A row of the request's fields and the time it came. */
    private static JsonObject keep(Request r, String... fields) {
        JsonObject row = new JsonObject();
        for (String field : fields) {
            row.addProperty(field, r.param(field, ""));
        }
        row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return row;
    }
}
