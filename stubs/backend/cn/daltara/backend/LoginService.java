package cn.daltara.backend;

import cn.daltara.util.Key;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the company's user services (login, OA user id, recent contacts, push/device registration,
 * full names, program icons), answering from "users" and "recentContacts" in backend-data.json.
 * users[]: ID, LoginName, Password, Name, UserNO, UID (the OA GUID) and roleBody (the user's menu of programs).
 */
public final class LoginService implements Backend.Service {
    /** The DES key the app uses for the login request and reply. */
    static final String DES_KEY = "12345678";
    static final String NO_UID = "00000000-0000-0000-0000-000000000000";

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("userLoginV1", r -> login(store, r));
        backend.route("GETUIDV1", r -> {
            JsonObject user = store.find("users", "ID", r.param("id", ""));
            return Reply.asmxString("\"" + (user == null ? NO_UID : user.get("UID").getAsString()) + "\"");
        });
        backend.route("GetRecentContactV1", r -> {
            r.checkAppkey(r.param("GUID", ""));
            JsonArray rows = new JsonArray();
            store.where("recentContacts", "UserID", r.param("GUID", "")).forEach(rows::add);
            return Reply.asmxString(rows.toString());
        });
        backend.route("AddMobileMapInfoTwoV1", r -> keep(store, "mobileMap", r, "userName", "cid", "appVersion", "IMEI"));
        backend.route("AddUserMobileUseInfoTwoV1", r -> keep(store, "mobileUseInfo", r, "userName", "userID", "appVersion"));
        Backend.Route fullName = r -> {
            JsonObject user = store.find("users", "LoginName", r.param("username", ""));
            return Reply.asmxString(user == null ? "" : user.get("Name").getAsString());
        };
        backend.route("GetFullNameV1", fullName);
        backend.route("GetFullName", fullName);
        // program icons: http://<host>/hmservice/Images/micon/<imgurl>, one route per icon name in the menus
        for (JsonElement u : store.list("users")) {
            for (JsonElement item : u.getAsJsonObject().getAsJsonArray("roleBody")) {
                String imgurl = item.getAsJsonObject().get("imgurl").getAsString();
                backend.routeSuffix("/images/micon/" + imgurl, r -> Reply.picture("png", 48, 48,
                        Color.HSBtoRGB((imgurl.hashCode() & 0xff) / 255f, 0.6f, 0.85f)));
            }
        }
    }

    /** userLoginV1: user name and password come DES-encrypted (Base64); the reply is Base64 of DES-encrypted JSON. */
    static Reply login(Store store, Request r) throws Exception {
        String name = decrypt(r.param("userName", ""));
        String pwd = decrypt(r.param("userPwd", ""));
        JsonObject reply = new JsonObject();
        JsonObject user = store.find("users", "LoginName", name);
        String appkey = r.param("appkey"); // the older login screen (LoginTestActivity) sends none
        if (appkey != null && !Key.getAppKey(name, pwd, r.param("version", ""), r.param("versionIOS", "")).equals(appkey)) {
            reply.addProperty("flag", "0");
            reply.addProperty("errorMessage", "非法请求");
        } else if (user == null || !user.get("Password").getAsString().equals(pwd)) {
            reply.addProperty("flag", "0");
            reply.addProperty("errorMessage", "用户名或密码错误");
        } else {
            JsonObject body = new JsonObject();
            for (String field : new String[] {"ID", "LoginName", "Name", "UserNO"}) {
                body.add(field, user.get(field));
            }
            JsonArray dataBody = new JsonArray();
            dataBody.add(body);
            reply.addProperty("flag", "1");
            reply.addProperty("errorMessage", "");
            reply.add("dataBody", dataBody);
            reply.add("roleBody", user.get("roleBody"));
        }
        return Reply.asmxString(encrypt(reply.toString()));
    }

    /** Keeps the request's fields as a row of list key; answers "1". */
    private static Reply keep(Store store, String key, Request r, String... fields) {
        JsonObject row = new JsonObject();
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = r.param(fields[i], "");
            row.addProperty(fields[i], values[i]);
        }
        r.checkAppkey(values);
        store.add(key, row);
        return Reply.asmxString("1");
    }

    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, DES_KEY).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String base64) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, DES_KEY).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** DES/ECB with PKCS5 padding under key, as the app's DESUtils. */
    static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
