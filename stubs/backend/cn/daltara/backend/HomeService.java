/*
 * Registers HTTP routes that answer from JSON arrays in the store's "home" object and the "users"
 * rows, replying with ASMX strings or booleans, XML, text, HTML pages or bytes. Most handlers
 * check the appkey against their parameters before reading or changing those arrays. Slide
 * pictures, seed pages and package downloads get their routes from the seed once, at registration,
 * while every handler reads home() again per request. A GET of a news item deletes the user's
 * unread row. A GET of approve.aspx by the pending approver marks the item approved. ReceiveSms
 * decrypts an activation text into the device key that SignSpeed later compares.
 */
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
 * version and its package, work state, sign reminder settings, suggestions, sign-history file, location push), the
 * back-office pages of news (read ones leave the 1812 badge) and approvals (approved ones leave the 1817 badge), the
 * pushed order page (cu.html), the sign-in help and About pages, answering from "users" (each user's roleBody menu)
 * and "home" in backend-data.json and keeping what the app sends there.
 */
public final class HomeService implements Backend.Service {
    /** Where the approval pages are (program 1817's list and the pages it links to). */
    private static final String APPLY = "http://oa.example/oaservice/functionmodel/processapply/";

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
            if (news != null && "GET".equals(r.method)) { // read: no longer counted by haveNewsV1
                home(store).getAsJsonArray("unread").remove(unread(home(store), userId(store, r), news.get("id").getAsString()));
            }
            return news == null ? Reply.text("no such news").status(404) : article(news);
        });
        backend.routeSuffix("/news/newslist.aspx", r -> {
            String user = userId(store, r);
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonElement e : home(store).getAsJsonArray("news")) {
                JsonObject news = e.getAsJsonObject();
                String id = news.get("id").getAsString();
                b.append("<li><a href=\"http://web.service.example/hmservice/news/NewsDetail.aspx?id=").append(id).append("\">")
                        .append(Reply.escape(news.get("title").getAsString())).append("</a>")
                        .append(unread(home(store), user, id) != null ? "（未读）" : "").append("</li>");
            }
            return BrowserService.page(store, r, "通知公告", b.append("</ul>").toString());
        });
        backend.routeSuffix("/processapply/list.aspx", r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject a : pending(store, userId(store, r))) {
                b.append("<li><a href=\"").append(APPLY).append("detail.aspx?id=").append(a.get("id").getAsString()).append("\">")
                        .append(Reply.escape(a.get("applicant").getAsString() + " " + a.get("title").getAsString())).append("</a></li>");
            }
            return BrowserService.page(store, r, "待我审批", b.append("</ul>").toString());
        });
        backend.routeSuffix("/processapply/detail.aspx", r -> approval(store, r, false));
        backend.routeSuffix("/processapply/approve.aspx", r -> approval(store, r, true));
        backend.routeSuffix("/cu.html", r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (String name : new String[] {"orderid", "type"}) {
                b.append("<li>").append(name).append("：").append(Reply.escape(r.param(name, ""))).append("</li>");
            }
            return BrowserService.page(store, r, "订单", b.append("</ul>").toString());
        });
        for (JsonElement e : seed.getAsJsonArray("pages")) {
            JsonObject page = e.getAsJsonObject();
            backend.routeSuffix(page.get("path").getAsString().toLowerCase(), r -> article(page));
        }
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
        backend.route("haveNewsV1", r -> {
            r.checkAppkey(r.param("id", ""));
            return Reply.text(String.valueOf(Store.where(home(store).getAsJsonArray("unread"), "userid", r.param("id", "")).size()));
        });
        backend.route("havenewcheckoutV1", r -> {
            r.checkAppkey(r.param("id", ""));
            return Reply.text(String.valueOf(pending(store, r.param("id", "")).size()));
        });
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

    /** A page of a title and a text (news, help, about). */
    private static Reply article(JsonObject page) {
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + Reply.escape(page.get("title").getAsString())
                + "</title></head><body><h3>" + Reply.escape(page.get("title").getAsString()) + "</h3><p>"
                + Reply.escape(page.get("text").getAsString()) + "</p></body></html>");
    }

    /** The ID of the user of the page's cdata (uid|version|android), "" for none. */
    private static String userId(Store store, Request r) {
        JsonObject user = store.find("users", "UID", BrowserService.cdata(r.param("cdata")).split("\\|")[0]);
        return user == null ? "" : user.get("ID").getAsString();
    }

    /** The user's unread row of a news item, or null. */
    private static JsonObject unread(JsonObject home, String user, String news) {
        return userRow(home.getAsJsonArray("unread"), user, "news", news);
    }

    /** The applications waiting for the user's approval (the 1817 badge). */
    private static List<JsonObject> pending(Store store, String user) {
        List<JsonObject> rows = Store.where(home(store).getAsJsonArray("approvals"), "approver", user);
        rows.removeIf(a -> !"待审批".equals(a.get("state").getAsString()));
        return rows;
    }

    /** An application's page; approve: the approver of a pending one approves it. Its approver sees a link that approves it. */
    private static Reply approval(Store store, Request r, boolean approve) {
        JsonObject a = Store.find(home(store).getAsJsonArray("approvals"), "id", r.param("id", ""));
        if (a == null) {
            return BrowserService.page(store, r, "审批", "<p>没有申请 " + Reply.escape(r.param("id", "")) + "</p>");
        }
        boolean mine = pending(store, userId(store, r)).contains(a);
        if (approve && mine && "GET".equals(r.method)) {
            a.addProperty("state", "已审批");
            a.addProperty("approvedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            mine = false;
        }
        return BrowserService.page(store, r, a.get("title").getAsString(), "<p>申请人：" + Reply.escape(a.get("applicant").getAsString())
                + "</p><p>" + Reply.escape(a.get("text").getAsString()) + "</p><p>状态：" + a.get("state").getAsString() + "</p>"
                + (mine ? "<ul><li><a href=\"" + APPLY + "approve.aspx?id="
                + a.get("id").getAsString() + "\">同意</a></li></ul>" : ""));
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
        return userRow(home.getAsJsonArray("common"), user, "PageTag", tag);
    }

    /** The user's row (by "userid") of list whose field equals value, or null. */
    private static JsonObject userRow(JsonArray list, String user, String field, String value) {
        for (JsonObject row : Store.where(list, "userid", user)) {
            if (row.get(field).getAsString().equals(value)) {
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
