package cn.daltara.attend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import cn.daltara.backend.AttendService;
import cn.daltara.backend.Backend;
import cn.daltara.backend.Reply;
import cn.daltara.host.AppTest;
import cn.daltara.office.R;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.widget.LoadListView;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Attendance (issue 6) and channel patrol check-in (issue 7), driven from the app's start. */
public class AttendTest extends AppTest {
    static final String ZHANGSAN = "6f1c2a4e-0b7d-4c1e-9a53-2d8e7f1a1001";

    private JsonObject att() {
        return host.backend.store.object("attendance");
    }

    private JsonArray kept(String key) {
        return att().getAsJsonArray(key);
    }

    /** The screen shows text (the app's worker threads may answer a little later). */
    private void shows(String text) {
        for (int i = 0; i < 30 && !host.list().contains(text); i++) {
            host.settle();
        }
        assertTrue(text + " in\n" + host.list() + host.events(), host.list().contains(text));
    }

    private void toast(String text) {
        List<String> events = new ArrayList<>(host.events());
        for (int i = 0; i < 30 && !events.contains("toast: " + text); i++) {
            host.settle();
            events.addAll(host.events());
        }
        assertTrue(text + " in " + events, events.contains("toast: " + text));
    }

    /** Logs in (zhangsan's device already activated) and waits for the main screen. */
    private void main(String user, String password) {
        JsonObject device = new JsonObject();
        device.addProperty("uid", ZHANGSAN);
        device.addProperty("deviceKey", "");
        device.addProperty("active", "1");
        host.backend.store.object("home").getAsJsonArray("devices").add(device);
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // GPS: allowed in the settings
        login(user, password);
        for (int i = 0; i < 20 && front().equals("LoginActivity"); i++) {
            host.settle();
        }
    }

    /** Opens a program from the home grid or the work tab, after the log-in. */
    private void open(String user, String password, String tab, String list, int row) {
        main(user, password);
        host.click(tab);
        host.row(list, row);
    }

    /** The user scrolls a list to its end and lets go. */
    private void scrollToEnd(LoadListView list) {
        list.setSelection(list.getCount() - 2); // the last shop: the loading footer can't be selected
        host.idle(1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.settle();
    }

    /** A GPS fix, given until the screen shows the distance from it to (toLat, toLng). */
    private void fix(String distanceView, double lat, double lng, double toLat, double toLng) {
        String want = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(toLat, toLng)) + "m";
        for (int i = 0; i == 0 || i < 10 && !want.equals(((TextView) view(distanceView)).getText().toString()); i++) {
            host.gps(lat, lng);
            host.idle(1);
        }
        assertEquals(want, ((TextView) view(distanceView)).getText().toString());
    }

    /** GPS fixes until the back end holds n uploaded locations. */
    private void fixes(double lat, double lng, int n) {
        for (int i = 0; i < 10 && kept("locations").size() < n; i++) {
            host.gps(lat, lng);
            host.idle(1);
        }
        assertEquals(n, kept("locations").size());
    }

    @Test
    public void signInAtTheChosenStationThenSignOutAtAnotherChosenOne() {
        open("zhangsan", "123456", "btn_frontpage", "front_gridview", 0); // 考勤签到: no station set for him
        assertEquals("CheckInActivity", front());
        shows("请选择您的考勤地点");
        host.dialog("positive");
        host.click("stay_shop_btn");
        shows("0: 滨海总部驻点 | 滨海路1号");
        host.row("stationlistview", 0);
        host.dialog("positive");
        assertEquals("CheckInActivity", front());
        assertEquals("滨海总部驻点", SharedPreferencesUtils.getString(host.app, "station", ""));
        shows("考勤位置:滨海路1号");
        fix("distance", 1.2903, 103.8520, 1.2903, 103.8520);
        host.click("sign_in");
        shows("确认签到吗？");
        host.dialog("positive");
        shows("已签到 08:2"); // the stand-in's clock runs on from 08:20
        JsonObject in = kept("signs").get(0).getAsJsonObject();
        assertEquals("0 0000 滨海总部驻点 103.852", in.get("Type") + " " + in.get("status").getAsString() + " "
                + in.get("PartnerName").getAsString() + " " + in.get("LongitudeStore"));

        att().addProperty("clock", "2026-12-17 17:40:00");
        host.click("auto_sign");
        host.click("self_check_station");
        host.click("stay_shop_btn");
        host.row("stationlistview", 1);
        host.dialog("positive");
        if (!front().equals("CheckInActivity")) {
            host.back(); // the settings screen the choice was made from
        }
        shows("考勤位置:东海岸路88号");
        fix("distance", 1.3502, 103.9400, 1.3500, 103.9400); // a step off: the screen still shows 0m from the first one
        host.click("sign_out");
        host.dialog("positive");
        shows("已签退 17:4");
        JsonObject out = kept("signs").get(1).getAsJsonObject();
        assertEquals("1 0000 东岸驻点 103.94", out.get("Type") + " " + out.get("status").getAsString() + " "
                + out.get("PartnerName").getAsString() + " " + out.get("LongitudeStore"));
    }

    @Test
    public void partnerShopsArePagedAndSearchedAndTheChosenOneIsUsed() {
        kept("partners").get(5).getAsJsonObject().addProperty("PARTNER_NAME", "明通\"汽修\"");
        open("zhangsan", "123456", "btn_frontpage", "front_gridview", 0);
        host.dialog("positive");
        host.click("cooperate_shop_btn");
        LoadListView shops = (LoadListView) view("listview");
        shows("4: 顺风车行");
        scrollToEnd(shops);
        shows("5: 明通\"汽修\"");
        scrollToEnd(shops);
        toast("无更多搜索结果。");
        host.type("search_edit", "汽修");
        assertEquals(3, ((LoadListView) view("listview")).getAdapter().getCount() - 1);
        host.row("listview", 2);
        shows("确定选择明通\"汽修\"为考勤地点？");
        host.dialog("positive");
        assertEquals("CheckInActivity", front());
        shows("考勤位置:兀兰路9号");
        fix("distance", 1.4360, 103.7870, 1.4360, 103.7870);
        host.click("sign_in");
        shows("确认签到吗？");
        host.dialog("positive");
        JsonObject in = kept("signs").get(0).getAsJsonObject();
        assertEquals("明通\"汽修\" 16 0", in.get("PartnerName").getAsString() + " " + in.get("PartnerID").getAsString() + " " + in.get("Distance"));
    }

    @Test
    public void aLateAnswerForEarlierSearchTextIsNotShown() {
        open("zhangsan", "123456", "btn_frontpage", "front_gridview", 0);
        host.dialog("positive");
        host.click("cooperate_shop_btn");
        Map<String, Backend.Route> routes = ReflectionHelpers.getField(host.backend, "byName");
        Backend.Route partners = routes.get("gettabpartnerv1");
        host.backend.route("GetTabPartnerV1", r -> {
            if ("汽".equals(r.param("PartnerName", ""))) {
                host.backend.store.wait(1500); // this answer comes after the next one
            }
            return partners.handle(r);
        });
        try {
            EditText search = (EditText) view("search_edit");
            search.setText("汽"); // two characters typed quickly
            search.setText("汽修");
            host.idle(2);
        } finally {
            host.backend.route("GetTabPartnerV1", partners);
        }
        assertEquals(3, ((LoadListView) view("listview")).getAdapter().getCount() - 1);
    }

    @Test
    public void outOfRadiusIsRefusedAndALateSignInAsksForTheReason() {
        open("lisi", "abc123", "btn_work", "mylistview", 0); // two stations at the same place
        shows("0: 中心大厦A座");
        shows("1: 中心大厦B座");
        host.row("channal_address_list", 1);
        host.dialog("positive");
        shows("考勤位置:中心大厦B座");
        fix("distance", 1.2900, 103.8500, 1.2800, 103.8500); // about 1.1 km off
        host.click("sign_in");
        shows("非规定时间内签到，确认签到吗？");
        host.dialog("positive");
        toast("不在区域，无法考勤");
        assertEquals(0, kept("signs").size());

        fix("distance", 1.2801, 103.8501, 1.2800, 103.8500);
        host.click("sign_in");
        host.dialog("positive");
        assertEquals("ReasonActivity", front());
        shows("缺勤理由");
        host.click("commitReason");
        toast("理由不能为空");
        host.type("detailReason", "路上堵车");
        host.click("commitReason");
        toast("上传数据成功");
        shows("已签到 08:2"); // lisi starts at 08:00
        JsonObject sign = kept("signs").get(0).getAsJsonObject();
        assertEquals("0007 路上堵车", sign.get("status").getAsString() + " " + sign.get("Note").getAsString());
        assertEquals("1", kept("notes").get(0).getAsJsonObject().get("SignId").getAsString());
    }

    @Test
    public void settingsThatCannotBeReadCloseTheScreen() {
        host.backend.route("GETInfoV1", r -> Reply.text("down").status(500));
        try {
            open("lisi", "abc123", "btn_work", "mylistview", 0);
            shows("获取数据有误，请稍后重试");
            host.dialog("positive");
            assertEquals("MainActivity", front());
        } finally {
            new AttendService().register(host.backend);
        }
    }

    @Test
    public void channelSignInThenSignOutWithNoteAndPhoto() throws Exception {
        open("zhangsan", "123456", "btn_work", "mylistview", 2); // 巡店签到
        assertEquals("ChannalCheckInActivity", front());
        host.click("channal_edit");
        shows("5: 明通汽修");
        host.row("channal_address_list", 0);
        host.dialog("positive");
        fix("channal_distance", 1.3040, 103.8320, 1.3040, 103.8320);
        host.click("channal_sign_in_btn");
        host.dialog("positive");
        toast("签到成功");
        JsonObject in = kept("channelSigns").get(0).getAsJsonObject();
        assertEquals("0 11 顺达汽修", in.get("Type") + " " + in.get("Partner_ID") + " " + in.get("Partner_Name").getAsString());

        host.click("channal_sign_out_btn");
        host.dialog("positive");
        toast("信息未填写完毕，请添加");
        assertEquals(1, kept("channelSigns").size());

        File dir = new File(Environment.getExternalStorageDirectory(), "daltara/channalpic");
        ((GridView) view("channal_pic_grid")).getChildAt(0).findViewById(R.id.channal_pic).performClick();
        host.settle();
        assertEquals("no file before the camera writes one", 0, dir.list().length);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        File picture = File.createTempFile("shop", ".jpg");
        ImageIO.write(image, "jpg", picture);
        host.camera(picture);
        assertEquals(1, dir.list().length);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = 4;
        byte[] sent = Base64.getMimeDecoder().decode(CommonFunction.bitmapToBase64(
                BitmapFactory.decodeFile(new File(dir, dir.list()[0]).getPath(), opt)));
        host.type("channal_job_detail", "检查了展台");
        host.click("channal_sign_out_btn");
        host.dialog("positive");
        host.idle(2);
        toast("签退成功");
        assertEquals("检查了展台 顺达汽修", kept("jobNotes").get(0).getAsJsonObject().get("Outline").getAsString() + " "
                + kept("jobNotes").get(0).getAsJsonObject().get("PartnerName").getAsString());
        assertArrayEquals(sent, Files.readAllBytes(Paths.get(kept("photos").get(0).getAsJsonObject().get("file").getAsString())));
        assertEquals(1, kept("channelSigns").get(1).getAsJsonObject().get("Type").getAsInt());
        assertEquals(0, dir.list().length);

        host.click("channal_record");
        assertEquals("BrowserActivity", front());
        String url = ((android.webkit.WebView) view("wv")).getUrl();
        assertTrue(url, url.contains("patrolsignrecords.aspx?cdata="));
        try (InputStream page = new URL(url).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("顺达汽修</td><td>到店") && html.contains("顺达汽修</td><td>离店"));
        }
    }

    /** The user takes a picture with the grid's add cell (the last one). */
    private void photo(File picture) throws Exception {
        GridView grid = (GridView) view("channal_pic_grid");
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.channal_pic).performClick();
        host.settle();
        host.camera(picture);
        Thread.sleep(1100); // the next picture gets another second in its name
    }

    @Test
    public void channelSignOutIsSentOnceEveryPhotoIsIn() throws Exception {
        open("zhangsan", "123456", "btn_work", "mylistview", 2);
        host.click("channal_edit");
        host.row("channal_address_list", 0);
        host.dialog("positive");
        fix("channal_distance", 1.3040, 103.8320, 1.3040, 103.8320);
        File picture = File.createTempFile("shop", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        photo(picture);
        photo(picture);
        Map<String, Backend.Route> routes = ReflectionHelpers.getField(host.backend, "byName");
        Backend.Route upload = routes.get("patroluploadimage");
        int[] signsWhenTheFirstCame = {-1};
        host.backend.route("PatrolUploadImage", r -> {
            if ("0".equals(r.param("Order", ""))) { // the first picture comes last
                host.backend.store.wait(1500); // the back end answers the other picture meanwhile
                signsWhenTheFirstCame[0] = kept("channelSigns").size();
            }
            return upload.handle(r);
        });
        try {
            host.type("channal_job_detail", "检查了展台");
            host.click("channal_sign_out_btn");
            host.dialog("positive");
            toast("签退成功");
        } finally {
            host.backend.route("PatrolUploadImage", upload);
        }
        assertEquals(0, signsWhenTheFirstCame[0]);
        assertEquals(2, kept("photos").size());
        host.type("channal_job_detail", "又检查了一遍"); // a note alone, without pictures
        host.click("channal_sign_out_btn");
        host.dialog("positive");
        toast("签退失败，同家店不能连续签到");
    }

    @Test
    public void backgroundLocationIsUploadedWhilePushedOnAndStopsWhenPushedOff() {
        main("zhangsan", "123456");
        host.push("L00007$5$0:00$23:59$3");
        fixes(1.3040, 103.8320, 1);
        JsonObject fix = kept("locations").get(0).getAsJsonObject();
        assertEquals("1001 L00007 5 1.304", fix.get("userID").getAsString() + " " + fix.get("memo").getAsString() + " "
                + fix.get("type").getAsString() + " " + fix.get("latitude").getAsString());
        host.push("L00008$2");
        fixes(1.3050, 103.8320, 2);
        assertTrue(kept("locations").toString(), kept("locations").toString().contains("\"memo\":\"L00008\",\"basicmsg\":\"|service_is_on"));
        assertTrue(host.events().contains("service stopped: cn.daltara.office.service.OnceLocationService"));
        host.push("L00009$0");
        assertTrue(host.events().contains("service stopped: cn.daltara.office.service.LocationService"));
    }
}
