// Stand-in for the back office behind the app's browser screens (the company's servers are not available here):
// the web pages that hold the app's http://ywandroid/... links (checks, service tasks, sums, the test page),
// the photo items per product type, the chunked photo uploads (reassembled and kept, served back as files),
// the photo list and count per check / task, the latest location of a service person, the member cards and,
// for the map's route, a straight-line stand-in of the AMap driving-route web service. Data: "browser" in
// backend-data.json.
package cn.daltara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import javax.crypto.Cipher;

public final class BrowserService implements Backend.Service {
    /** The keys the app encrypts cdata (uid|version|android) and the single sign-on ID with. */
    static final String[] DES_KEYS = {"YOUR_DES_KEY", "12345678"};

    @Override
    public void register(Backend backend) {
        Store s = backend.store;
        backend.routeSuffix("/CheckList.aspx", r -> page(s, r, "认证单列表", checkList(s)));
        backend.routeSuffix("/CarCheck/CheckItem.aspx", r -> page(s, r, "车辆认证", checkPage(s, r.param("MemberID", ""))));
        backend.routeSuffix("/ServiceTask/TaskList.aspx", r -> page(s, r, "服务任务", taskList(s)));
        backend.routeSuffix("/sum/default.aspx", r -> page(s, r, "业绩报表", sum(s)));
        backend.routeSuffix("/sum/detail.aspx", r -> page(s, r, "业绩明细", "<p>单点登录：" + Reply.escape(cdata(r.param("ID")))
                + ("1".equals(r.param("UserLoginState")) ? "（已登录）" : "") + "</p>"));
        backend.routeSuffix("/uce/test/detectiontest2.html", r -> page(s, r, "检测测试", "<p>车辆检测测试页</p>"));
        backend.route("GetPhotoCheckItemV1", r -> checkItems(s, r));
        backend.route("GetPhotoServiceV1", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject row : rows(s, "serviceItems")) {
                if (str(row, "PicType").equals(r.param("PicType", ""))
                        && (!"3".equals(str(row, "PicType")) || str(row, "productType").equals(r.param("productType", "")))) {
                    items.add(Store.pick(row, "ID", "PicName", "IsMust", "IsUniqueness"));
                }
            }
            return Reply.asmxString(items.toString());
        });
        backend.route("UploadImage", r -> upload(s, r, "CheckID", null));
        backend.route("RUploadImage", r -> upload(s, r, "TaskID", "3"));
        backend.route("UploadServiceTaskImg", r -> upload(s, r, "TaskID", "4"));
        backend.route("ServiceUploadImage", r -> upload(s, r, "TaskID", ""));
        backend.route("GetTaskPicNew", r -> {
            int n = 0;
            for (JsonObject u : rows(s, "uploads")) {
                n += str(u, "TaskID").equals(r.param("taskid", "")) && str(u, "PicType").equals(r.param("picType", "")) ? 1 : 0;
            }
            return Reply.text(String.valueOf(n));
        });
        backend.route("GetTabUploadFileV1", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject u : rows(s, "uploads")) {
                if (str(u, "CheckID").equals(r.param("CheckID", "")) && !str(u, "CheckID").isEmpty()) {
                    items.add(Store.pick(u, "File_name", "File_path", "ItemName"));
                }
            }
            return Reply.asmxString(items.toString());
        });
        backend.routeHost("file.photos.example", r -> {
            for (JsonObject u : rows(s, "uploads")) {
                if (r.path.replaceAll("/+", "/").equals("/" + str(u, "File_path") + "/" + str(u, "File_name"))) {
                    return Reply.bytes("image/jpeg", Base64.getMimeDecoder().decode(str(u, "data")));
                }
            }
            return Reply.text("not found").status(404);
        });
        backend.route("LatestLocation", r -> latest(s, r.param("userId", "")));
        backend.route("GetMemberCard", r -> memberCards(s, r));
        backend.routeSuffix("/v3/direction/driving", BrowserService::driving);
    }

    // ---- pages ----------------------------------------------------------------------------------------------

    /** A plain page; the visit and the user in its cdata are kept. A HEAD (the app's status check) gets no body. */
    static Reply page(Store s, Request r, String title, String body) {
        JsonObject visit = new JsonObject();
        visit.addProperty("method", r.method);
        visit.addProperty("path", r.path);
        visit.addProperty("cdata", cdata(r.param("cdata")));
        visit.addProperty("authno", r.param("authno", ""));
        list(s, "visits").add(visit);
        if ("HEAD".equals(r.method)) {
            return Reply.html("");
        }
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>当前用户：" + Reply.escape(str(visit, "cdata")) + "</p>" + body
                + "<p><a href=\"http://ywandroid/back\">返回</a></p></body></html>");
    }

    /** A value the app DES-encrypts (Base64, often not URL-encoded, so '+' arrives as ' '), decrypted; "" if none. */
    static String cdata(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        for (String key : DES_KEYS) {
            try {
                return new String(LoginService.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(value.replace(' ', '+'))), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // not this key
            }
        }
        return "?";
    }

    private static String a(String href, String text) {
        return "<li><a href=\"" + href + "\">" + Reply.escape(text) + "</a></li>";
    }

    private static String checkList(Store s) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject c : rows(s, "checks")) {
            b.append(a("http://web.carservice.example/hmservice/CarCheck/CheckItem.aspx?MemberID=" + str(c, "CheckID"),
                    str(c, "CheckID") + " " + str(c, "CarNO")));
        }
        return b.append("</ul>").toString();
    }

    private static String checkPage(Store s, String checkID) {
        JsonObject c = Store.find(list(s, "checks"), "CheckID", checkID);
        if (c == null) {
            return "<p>没有认证单 " + Reply.escape(checkID) + "</p>";
        }
        String id = str(c, "CheckID"), car = enc(str(c, "CarNO")), y = "http://ywandroid/";
        StringBuilder b = new StringBuilder("<p>认证单 " + id + " 车牌 " + Reply.escape(str(c, "CarNO")) + "</p><ul>");
        for (JsonObject i : rows(s, "checkItems")) {
            if (str(i, "productType").equals(str(c, "ProductType"))) {
                b.append(a(y + "photograph?itemid=" + str(i, "ID") + "&CheckID=" + id + "&ItemName=" + enc(str(i, "ItemName"))
                        + "&checkStep=" + str(i, "CheckStep") + "&CarNO=" + car + "&ProductType=" + str(c, "ProductType")
                        + "&brandID=" + str(c, "brandID") + "&Repair=" + str(c, "Repair"), "拍照：" + str(i, "ItemName")));
            }
        }
        b.append(a(y + "upload?CheckID=" + id + "&CarNO=" + car, "上传照片"))
                .append(a(y + "see?CheckID=" + id + "&CarNO=" + car, "查看本地照片"))
                .append(a(y + "LocalPicture?CheckID=" + id + "&CarNO=" + car, "本地图片"))
                .append(a(y + "photoviewer?CheckID=" + id, "已上传照片"))
                .append(a(y + "event?flag=1&CheckID=" + id + "&CarNO=" + car, "刷新拍照状态"))
                .append(a(y + "carnum", "扫描车牌"))
                .append(a(y + "GetUsedNoForAdd", "扫码添加旧件编号"))
                .append(a(y + "GetUsedNoForUpdate?usedOID=" + str(c, "usedOID"), "扫码更新旧件编号"))
                .append(a("tel:" + str(c, "tel"), "联系车主"));
        return b.append("</ul>").toString();
    }

    private static String taskList(Store s) {
        StringBuilder b = new StringBuilder();
        String y = "http://ywandroid/";
        for (JsonObject t : rows(s, "tasks")) {
            String id = str(t, "taskID"), car = enc(str(t, "CarNO")), type = str(t, "PicType");
            b.append("<h4>任务 ").append(id).append(' ').append(Reply.escape(str(t, "CarNO"))).append("</h4><ul>");
            for (JsonObject i : rows(s, "serviceItems")) {
                if (str(i, "PicType").equals(type)) {
                    String item = "picID=" + str(i, "ID") + "&picName=" + enc(str(i, "PicName")) + "&CarNO=" + car
                            + "&isUniqueness=" + str(i, "IsUniqueness") + "&taskID=" + id + "&PicType=" + type;
                    b.append(a(y + "ServicePictures?" + item + ("3".equals(type) ? "&ProductType=" + str(t, "ProductType") : ""),
                            "拍照：" + str(i, "PicName")))
                            .append(a(y + "viewphoto?" + item, "查看：" + str(i, "PicName")));
                }
            }
            String where = "?userLng=" + str(t, "shopLng") + "&userLat=" + str(t, "shopLat") + "&lng=" + str(t, "serverLng")
                    + "&lat=" + str(t, "serverLat") + "&addr=" + enc(str(t, "addr")) + "&userId=" + str(t, "serverId");
            b.append(a(y + "CheckServicePicture?taskID=" + id + "&CarNO=" + car + "&PicType=" + type, "查看任务照片"))
                    .append(a(y + "ServiceUpload?taskID=" + id + "&CarNO=" + car + "&PicType=" + type, "上传任务照片"))
                    .append(a(y + "event?flag=2&taskID=" + id + "&CarNO=" + car + "&PicType=" + type, "刷新拍照状态"))
                    .append(a(y + "TaskMapDisplay" + where, "服务人员位置"))
                    .append(a(y + "MapDisplay" + where, "路线"))
                    .append("</ul>");
        }
        return b.toString();
    }

    private static String sum(Store s) {
        TreeMap<String, float[]> days = new TreeMap<>();
        for (JsonObject m : rows(s, "memberCards")) {
            float[] d = days.computeIfAbsent(str(m, "InputTime").substring(0, 10), k -> new float[2]);
            d[0]++;
            d[1] += Float.parseFloat(str(m, "FinalPrice"));
        }
        StringBuilder b = new StringBuilder("<ul>");
        days.forEach((day, d) -> b.append("<li>").append(day).append(" 会员卡 ").append((int) d[0]).append(" 张，合计 ")
                .append(String.format(Locale.US, "%.2f", d[1])).append("</li>"));
        return b.append("</ul><ul>").append(a("tplogin://web.carservice.example/hmservice/sum/detail.aspx", "明细（单点登录）"))
                .append("</ul>").toString();
    }

    // ---- photo items ----------------------------------------------------------------------------------------

    /** Items of a product type grouped by check step (array of arrays); flat for the older client that sends no appkey. */
    private static Reply checkItems(Store s, Request r) {
        TreeMap<Integer, JsonArray> steps = new TreeMap<>();
        JsonArray flat = new JsonArray();
        for (JsonObject row : rows(s, "checkItems")) {
            if (str(row, "productType").equals(r.param("productType", ""))) {
                JsonObject item = Store.pick(row, "ID", "ItemName", "CheckStep", "IsKeyCheckItem");
                flat.add(item);
                steps.computeIfAbsent(row.get("CheckStep").getAsInt(), k -> new JsonArray()).add(item);
            }
        }
        if (r.param("appkey") == null) {
            return Reply.asmxString(flat.toString());
        }
        JsonArray groups = new JsonArray();
        steps.values().forEach(groups::add);
        return Reply.asmxString(groups.toString());
    }

    // ---- uploads --------------------------------------------------------------------------------------------

    /**
     * One chunk (ImgStr, Index of PageCount, TotalLength, Order, owner, ItemID, Name). When all chunks of a photo are in,
     * they are joined in Index order; the Base64 text of TotalLength characters is kept as the photo (a new upload of the
     * same name replaces it). picType: "3"/"4" by method, "" = the item's PicType, null = a check photo.
     */
    private static Reply upload(Store s, Request r, String owner, String picType) {
        String id = r.param(owner, ""), name = r.param("Name", ""), item = r.param("ItemID", "");
        String data = r.chunk(s.object("browser"), owner + "|" + id + "|" + name + "|" + picType);
        if (data == null || data.isEmpty()) {
            return Reply.asmxString("0");
        }
        JsonObject u = new JsonObject();
        u.addProperty(owner, id);
        u.addProperty("ItemID", item);
        u.addProperty("Order", r.param("Order", ""));
        u.addProperty("File_name", name);
        if (picType == null) {
            JsonObject ci = Store.find(list(s, "checkItems"), "ID", item);
            u.addProperty("File_path", "UploadFile/" + id);
            u.addProperty("ItemName", ci == null ? name : str(ci, "ItemName"));
        } else {
            JsonObject si = Store.find(list(s, "serviceItems"), "ID", item);
            u.addProperty("PicType", !picType.isEmpty() ? picType : si == null ? "" : str(si, "PicType"));
            u.addProperty("File_path", "ServiceFile/" + id + "/" + str(u, "PicType"));
        }
        u.addProperty("data", data);
        JsonArray uploads = list(s, "uploads");
        for (int i = uploads.size() - 1; i >= 0; i--) {
            JsonObject old = uploads.get(i).getAsJsonObject();
            if (str(old, owner).equals(id) && str(old, "File_path").equals(str(u, "File_path")) && str(old, "File_name").equals(name)) {
                uploads.remove(i);
            }
        }
        uploads.add(u);
        return Reply.asmxString("1");
    }

    // ---- location, member cards, route ----------------------------------------------------------------------

    /** The newest fix of the user: the locations the app uploaded (attendance) and the seed ones (browser). */
    private static Reply latest(Store s, String userId) {
        JsonObject best = null;
        List<JsonObject> all = new ArrayList<>(rows(s, "locations"));
        JsonObject attendance = s.object("attendance");
        if (attendance.has("locations")) {
            attendance.getAsJsonArray("locations").forEach(e -> all.add(e.getAsJsonObject()));
        }
        for (JsonObject l : all) {
            if (str(l, "userID").equals(userId) && (best == null || str(l, "locationTime").compareTo(str(best, "locationTime")) >= 0)) {
                best = l;
            }
        }
        if (best == null) {
            return Reply.text("not found").status(404);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Latitude", str(best, "latitude"));
        o.addProperty("Longitude", str(best, "longitude"));
        return Reply.json(o);
    }

    /** GetMemberCard?startTime=&endTime=&username=&checkNo=: the user's cards entered in [startTime, endTime] (days). */
    private static Reply memberCards(Store s, Request r) {
        String from = r.param("startTime", ""), to = r.param("endTime", "");
        StringBuilder b = new StringBuilder("<ArrayOfMemberCard xmlns=\"http://tempuri.org/\">");
        for (JsonObject m : rows(s, "memberCards")) {
            String day = str(m, "InputTime").substring(0, 10);
            if (str(m, "username").equals(r.param("username", "")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                b.append("<MemberCard>");
                for (String f : new String[] {"ID", "CardName", "SaleAgent", "PartnerName", "InputTime", "FinalPrice",
                        "ProductName", "CarBrand"}) {
                    b.append('<').append(f).append('>').append(Reply.escape(str(m, f))).append("</").append(f).append('>');
                }
                b.append("</MemberCard>");
            }
        }
        return Reply.xml(b.append("</ArrayOfMemberCard>").toString());
    }

    /**
     * AMap's driving-route web service (a cloud service, not rebuilt): one path straight from origin to destination
     * ("lng,lat"), its length on the sphere, at 30 km/h.
     */
    private static Reply driving(Request r) {
        // Unlike AMap's driving-route service, which needs a key, follows the roads and answers
        // status "0" with an error info for a bad key or bad coordinates, this stub ignores every
        // parameter except origin and destination and always answers status "1". An origin or
        // destination that is not two comma-separated numbers throws here instead, and the server
        // answers that with HTTP 500.
        String from = r.param("origin", ""), to = r.param("destination", "");
        String[] a = from.split(","), b = to.split(",");
        double lng1 = Math.toRadians(Double.parseDouble(a[0])), lat1 = Math.toRadians(Double.parseDouble(a[1]));
        double lng2 = Math.toRadians(Double.parseDouble(b[0])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        long distance = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))), duration = Math.round(distance / (30 / 3.6));
        JsonObject step = new JsonObject();
        step.addProperty("instruction", "沿直线行驶" + distance + "米到达目的地");
        step.addProperty("road", "");
        step.addProperty("distance", String.valueOf(distance));
        step.addProperty("duration", String.valueOf(duration));
        step.addProperty("polyline", from + ";" + to);
        JsonObject path = new JsonObject();
        path.addProperty("distance", String.valueOf(distance));
        path.addProperty("duration", String.valueOf(duration));
        path.addProperty("strategy", "距离最短");
        path.addProperty("tolls", "0");
        path.addProperty("toll_distance", "0");
        JsonArray steps = new JsonArray();
        steps.add(step);
        path.add("steps", steps);
        JsonArray paths = new JsonArray();
        paths.add(path);
        JsonObject route = new JsonObject();
        route.addProperty("origin", from);
        route.addProperty("destination", to);
        route.add("paths", paths);
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("info", "OK");
        o.addProperty("infocode", "10000");
        o.addProperty("count", "1");
        o.add("route", route);
        return Reply.json(o);
    }

    // ---- data helpers ---------------------------------------------------------------------------------------

    private static JsonArray list(Store s, String key) {
        JsonObject area = s.object("browser");
        if (!area.has(key)) {
            area.add(key, new JsonArray());
        }
        return area.getAsJsonArray(key);
    }

    private static List<JsonObject> rows(Store s, String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(s, key)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
