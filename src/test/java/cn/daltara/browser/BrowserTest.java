/*
 * Drives the browser screen and the photo, upload, viewer, scan and map screens that its pages
 * open. Links are followed as a tap would follow them, and the test checks the URLs loaded, the
 * files saved and the records kept in the back end's browser store. Before each test, storage is
 * marked mounted and its path is kept in root; test photos are written there and the camera
 * screens are expected to save there. open logs in once and starts BrowserActivity. until polls
 * with sleeps and settle calls, because status checks, encoding and scanning run off the main
 * thread. Tests that reroute a back-end call restore BrowserService in finally.
 */
package cn.daltara.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import cn.daltara.host.AppTest;
import cn.daltara.office.R;
import cn.daltara.util.CommonFunction;
import cn.daltara.util.SharedPreferencesUtils;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The back-office browser (issue 8): its pages' ywandroid links followed as a click on the page does. */
public class BrowserTest extends AppTest {
    /**
     * The check page for member 2001. Photos of this check are named and filed under 2001 and its
     * plate.
     */
    static final String CHECK = "http://web.carservice.example/hmservice/CarCheck/CheckItem.aspx?MemberID=2001";
    static final String TASKS = "http://web.carservice.example/hmservice/ServiceTask/TaskList.aspx";
    /**
     * External storage path, set before each test.
     */
    String root;
    @Before
    public void device() {
        // The state is set to mounted so the app finds external storage available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory().getPath();
    }

    /** Logs in and opens url in the browser screen, as a menu item does. */
    private WebView open(String url) {
        // Logs in only when no screen is up, so a second open in the same test reuses the session.
        if (host.front() == null) {
            loginToMain("zhangsan", "123456");
        }
        // Counting toasts first lets the wait end on either a page load or a new toast, as with a
        // page that does not exist.
        int toasts = ShadowToast.shownToastCount();
        host.start("BrowserActivity", Map.of("url", url));
        until(() -> shown() != null || ShadowToast.shownToastCount() > toasts); // the status check runs on a thread
        return web();
    }

    private WebView web() {
        return host.front().findViewById(R.id.wv);
    }

    private String shown() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The first link of the page in front (as the stand-in serves it) whose href starts with prefix. */
    private String href(String prefix) throws Exception {
        // Reads the links of the page in front; a missing link fails with the whole list in the
        // message.
        List<String> links = host.links();
        return links.stream().filter(l -> l.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("no link " + prefix + " in " + links));
    }

    /** Follows a link of the page, as a tap on it does. */
    private void follow(String prefix) throws Exception {
        host.link(href(prefix));
    }

    /** Lets the app work (threads encoding or searching too) until done() holds, at most 20 s. */
    private void until(java.util.function.BooleanSupplier done) {
        // At most 200 rounds of 100 ms, so about 20 s. The condition is checked before each sleep,
        // so there is no wait when it already holds. On timeout it returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            host.settle();
        }
    }

    /** The rows of a list, once the screen (scanning on a thread) has given it its adapter. */
    private int rows(String id) {
        // The adapter appears only once the screen's background scan is done. The count is the
        // adapter's, not the view's.
        until(() -> ((AdapterView<?>) view(id)).getAdapter() != null);
        return ((AdapterView<?>) view(id)).getAdapter().getCount();
    }

    private static File photo(String path, int color) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // A solid-colour 320 × 240 JPEG. Tests later check widths of 320 or 80 and the red channel
        // to tell files apart.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private List<JsonObject> kept(String key) {
        List<JsonObject> rows = new ArrayList<>();
        // Reads the named array of the store's browser object as it stands at the time of the
        // call.
        for (JsonElement e : host.backend.store.object("browser").getAsJsonArray(key)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private void checkPhotos() throws Exception {
        // One photo carries [must] in its name. The two are red and blue so that uploads can be
        // told apart by colour.
        photo(root + "/huaaocheck/2001-浙A12345/2001-101-车辆左前45度[must].jpg", Color.RED);
        photo(root + "/huaaocheck/2001-浙A12345/2001-103-发动机舱.jpg", Color.BLUE);
    }

    @Test
    public void browsesAPageWithUserDataAfterTheStatusCheckThroughTheProxy() throws Exception {
        open(CHECK);
        // The loaded URL has cdata appended to the page's query and authno at the end.
        assertTrue(shown(), shown().startsWith(CHECK + "&cdata=") && shown().endsWith("&authno=AUTH_NO_PLACEHOLDER"));
        List<JsonObject> visits = kept("visits");
        // The last visit recorded should be the HEAD status check. Its cdata joins uid,
        // CommonFunction.load and "android" with "|".
        JsonObject check = visits.get(visits.size() - 1);
        assertEquals("HEAD", check.get("method").getAsString());
        assertEquals(SharedPreferencesUtils.getString(host.app, "uid", "") + "|" + CommonFunction.load(host.app) + "|android",
                check.get("cdata").getAsString());

        // A tel: link asks for confirmation before ACTION_CALL is started.
        follow("tel:");
        assertEquals("您将拨打的电话：13900000001", text("dial_dialog_content"));
        host.click("dial_correct");
        assertEquals(Intent.ACTION_CALL, lastStarted().getAction());

        // The back link closes the browser screen.
        follow("http://ywandroid/back");
        assertTrue(host.front().getClass().getSimpleName(), !"BrowserActivity".equals(front()));

        // A page the back end does not have loads nothing and shows a busy toast that ends with
        // the status code.
        open("http://web.carservice.example/hmservice/NoSuchPage.aspx");
        assertNull(shown());
        assertTrue(host.events().contains("toast: 系统繁忙，请返回重试!404"));
    }

    private android.widget.ExpandableListAdapter items() {
        // Null until the camera screen has built its item list.
        return ((android.widget.ExpandableListView) host.front().findViewById(R.id.camera_choose_path)).getExpandableListAdapter();
    }

    /** Shoots the camera screen's current item with a picture and saves it; the saved file. */
    private File shoot(String saved) throws Exception {
        // Feeds the camera a yellow 320-wide photo, shoots and confirms the save, then waits until
        // the file has content and the save button is gone.
        host.camera(photo(root + "/DCIM/shot.jpg", Color.YELLOW));
        host.click("shut_take_camera");
        host.click("save_sure");
        File f = new File(saved);
        until(() -> f.length() > 0 && host.find("save_sure") == null);
        return f;
    }

    @Test
    public void takesCheckPhotosItemByItemAndReportsThemToThePage() throws Exception {
        open(CHECK);
        follow("http://ywandroid/photograph?itemid=101");
        host.permissions(true);
        until(() -> items() != null);
        assertEquals("车辆左前45度", text("now_camera_take"));
        // The item groups come in this order.
        assertEquals("[其它阶段, 必需拍照项, 第一阶段认证项]", List.of(items().getGroup(0), items().getGroup(1), items().getGroup(2)).toString());
        String dir = root + "/huaaocheck/2001-浙A12345/";
        Bitmap b = BitmapFactory.decodeFile(shoot(dir + "2001-101-车辆左前45度[must].jpg").getPath());
        assertEquals(80, b.getWidth()); // a quarter of the shot
        // nextStep moves to the following item, which is saved under its own id, 102.
        host.click("nextStep");
        assertEquals("行驶证", text("now_camera_take"));
        assertTrue(shoot(dir + "2001-102-行驶证[must].jpg").exists());
        host.click("capture_back");
        assertEquals("BrowserActivity", front());
        // Back reports to the page with a javascript URL naming the item last shot.
        assertEquals("javascript:SetMustPhotoStr('102','0')", shown());
    }

    @Test
    public void takesServicePhotosOfATasksTypeAndReportsThemToThePage() throws Exception {
        open(TASKS);
        // A picID link opens the camera on service items; the files go into one folder per task
        // and picture type.
        follow("http://ywandroid/ServicePictures?picID=31");
        host.permissions(true);
        until(() -> items() != null);
        assertEquals("复校项", items().getGroup(0));
        assertEquals(1, items().getChildrenCount(0));
        // The saved name joins the task id, the picture id and the item name.
        assertTrue(shoot(root + "/huaaoservice/3002-浙C11111/3/3002-31-复校照片.jpg").exists());
        host.click("capture_back");
        assertEquals("javascript:SetMustPhotoStr1('31')", shown());
    }

    @Test
    public void theItemTheCameraOpenedOnIsSavedUnderItsOwnId() throws Exception {
        JsonObject check = new JsonObject(); // a check whose ID is also a double-photo picture's ID
        for (String[] f : new String[][] {{"CheckID", "16"}, {"CarNO", "浙D16"}, {"ProductType", "1"}, {"brandID", "12"}, {"Repair", "0"}}) {
            check.addProperty(f[0], f[1]);
        }
        host.backend.store.object("browser").getAsJsonArray("checks").add(check);
        // The same check page, but for check 16, so the files go under the 16 folder.
        open(CHECK.replace("2001", "16"));
        follow("http://ywandroid/photograph?itemid=101");
        host.permissions(true);
        until(() -> items() != null);
        assertTrue(shoot(root + "/huaaocheck/16-浙D16/16-101-车辆左前45度[must].jpg").exists());
        host.click("capture_back");

        open(TASKS);
        follow("http://ywandroid/ServicePictures?picID=21"); // the camera is granted already
        until(() -> items() != null);
        // Moves on to item 22 before shooting.
        host.click("nextStep");
        File dir = new File(root + "/huaaoservice/3001-浙B54321/1/");
        assertTrue(shoot(dir + "/3001-22-里程表.jpg").exists());
        // Steps back to item 21 and saves again without feeding a new photo.
        host.click("beforeStep");
        assertEquals("车辆外观", text("now_camera_take"));
        host.click("shut_take_camera");
        host.click("save_sure");
        // Waits for the second file in the folder. The item-21 name then has a further part after
        // the item name.
        until(() -> dir.list().length == 2 && host.find("save_sure") == null);
        List<String> names = List.of(dir.list());
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("3001-21-车辆外观-")));
    }

    @Test
    public void aCheckPhotoIsSavedAndReportedWhenTheItemListCannotBeRead() throws Exception {
        // The item-list request gets a busy string. The camera works without the list, and the
        // photo is still saved and reported under item 101.
        host.backend.route("GetPhotoCheckItemV1", r -> cn.daltara.backend.Reply.asmxString("系统繁忙"));
        try {
            open(CHECK);
            follow("http://ywandroid/photograph?itemid=101");
            host.permissions(true);
            until(() -> host.windows().size() == 1); // the loading dialog goes
            assertTrue(shoot(root + "/huaaocheck/2001-浙A12345/2001-101-车辆左前45度[must].jpg").exists());
            host.click("capture_back");
            assertEquals("javascript:SetMustPhotoStr('101','0')", shown());
        } finally {
            new cn.daltara.backend.BrowserService().register(host.backend);
            com.lidroid.xutils.HttpUtils.sHttpCache.clear(); // the bad answer kept for a minute
        }
    }

    @Test
    public void uploadsCheckAndServicePhotosInChunksThatTheStandInReassembles() throws Exception {
        checkPhotos();
        open(CHECK);
        follow("http://ywandroid/upload");
        // The upload grid lists both local check photos.
        assertEquals(2, rows("upload_gridview"));
        assertEquals("本次认证共2张图片", text("gTxt"));
        host.click("btnUpload");
        // Waits until the back end holds both records.
        until(() -> kept("uploads").size() == 2);
        assertTrue(host.events().contains("toast: 2张图片上传成功"));
        List<JsonObject> up = kept("uploads");
        assertEquals(2, up.size());
        for (JsonObject u : up) {
            // The MIME decoder tolerates line breaks inside the Base64 data.
            byte[] jpeg = Base64.getMimeDecoder().decode(u.get("data").getAsString());
            Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(320, b.getWidth());
            // The uploaded name drops the item name but keeps [must]; the item name is sent
            // separately as ItemName.
            boolean front = u.get("File_name").getAsString().equals("2001-101[must].jpg");
            assertTrue(u.toString(), front || u.get("File_name").getAsString().equals("2001-103.jpg"));
            assertEquals(front ? "车辆左前45度" : "发动机舱", u.get("ItemName").getAsString());
            // The red channel reads 255 for the red photo and 0 for the blue one, with 8 allowed
            // for JPEG loss.
            assertEquals(front ? 0xff : 0, Color.red(b.getPixel(5, 5)), 8);
        }
        host.back();

        // A service photo with a suffix after the item name. Its uploaded name drops the item name
        // but keeps the suffix.
        photo(root + "/huaaoservice/3001-浙B54321/1/3001-21-车辆外观-20261217101010.jpg", Color.GREEN);
        open(TASKS);
        follow("http://ywandroid/ServiceUpload");
        host.click("btnUpload");
        // A successful upload returns to the browser.
        until(() -> "BrowserActivity".equals(front()));
        assertTrue(host.events().contains("toast: 1张图片上传成功"));
        assertEquals("BrowserActivity", front());
        JsonObject u = kept("uploads").get(2);
        // Record 2 is the third one, after the two check uploads.
        assertEquals("3001|1|3001-21-20261217101010.jpg", u.get("TaskID").getAsString() + "|" + u.get("PicType").getAsString()
                + "|" + u.get("File_name").getAsString());
    }

    @Test
    public void asksForAReuploadWhenTheServersCountDiffers() throws Exception {
        JsonObject other = new JsonObject(); // a photo of the task the server already holds from elsewhere
        other.addProperty("TaskID", "3001");
        other.addProperty("PicType", "1");
        other.addProperty("File_name", "3001-22.jpg");
        host.backend.store.object("browser").getAsJsonArray("uploads").add(other);
        photo(root + "/huaaoservice/3001-浙B54321/1/3001-21-车辆外观-20261217101010.jpg", Color.GREEN);
        open(TASKS);
        follow("http://ywandroid/ServiceUpload");
        host.click("btnUpload");
        // The back end now holds two photos of the task, and this upload added only one. The
        // screen stays open with the retry toast.
        until(() -> kept("uploads").size() == 2 && host.find("btnUpload") != null);
        assertTrue(host.events().contains("toast: 图片未完全上传，请重传"));
        assertEquals("ServiceImageUploadActivity", front());
    }

    @Test
    public void viewsTheLocalPhotosOfACheckAndOfATask() throws Exception {
        checkPhotos();
        photo(root + "/huaaoservice/3001-浙B54321/1/3001-21-车辆外观-20261217101010.jpg", Color.GREEN);
        photo(root + "/huaaoservice/3001-浙B54321/1/3001-22-里程表.jpg", Color.GRAY);
        open(CHECK);
        follow("http://ywandroid/see");
        // The viewer grid lists both check photos, and its count text matches.
        assertEquals(2, rows("see_gridview"));
        assertEquals("本次认证共2张图片", text("sTxt"));
        host.row("see_gridview", 0);
        assertEquals("iImageView", front());
        // Both check photos start with "2001-10", so either grid order passes.
        assertTrue(text("im_textview").startsWith("2001-10"));
        host.back();
        assertEquals("BrowserActivity", front());
        follow("http://ywandroid/LocalPicture");
        assertEquals("LocalPictureActivity", front());
        assertEquals(2, rows("see_gridview"));
        host.row("see_gridview", 1); // the picture opens in place of the grid
        host.back();
        assertEquals("BrowserActivity", front());

        open(TASKS);
        follow("http://ywandroid/CheckServicePicture");
        assertEquals(2, rows("see_gridview"));
        host.row("see_gridview", 0);
        assertTrue(text("im_textview").startsWith("3001-2"));
        host.back();
        assertEquals("BrowserActivity", front());
        // viewphoto lists only the files of picture 21. The title numbers each file from 1.
        follow("http://ywandroid/viewphoto?picID=21");
        assertEquals("ServiceIMageView", front());
        assertEquals(1, rows("lv_files"));
        host.row("lv_files", 0);
        assertEquals("1.3001-21-车辆外观-20261217101010.jpg", text("im_textview"));
        // The picked file is decoded into a bitmap on the screen.
        assertTrue(((ImageView) view("imageView")).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes as a phone does
    public void uploadScreensOpenAPictureInTheirPlaceAndReportAFileThatIsNotOne() throws Exception {
        checkPhotos();
        // A three-byte file named like a check photo cannot be decoded as an image.
        java.nio.file.Files.write(new File(root + "/huaaocheck/2001-浙A12345/2001-102-行驶证[must].jpg").toPath(), new byte[] {1, 2, 3});
        open(CHECK);
        follow("http://ywandroid/upload");
        // Opening the broken file's cell and going back must return to the browser.
        host.row("upload_gridview", 0);
        host.back();
        assertEquals("BrowserActivity", front());
        follow("http://ywandroid/upload");
        // Uploading with the undecodable file present ends with the retry toast.
        host.click("btnUpload");
        until(() -> host.find("btnUpload") != null);
        assertTrue(host.events().contains("toast: 图片未完全上传，请重传"));

        File junk = new File(root + "/huaaoservice/3001-浙B54321/1/3001-21-车辆外观-20261217101010.jpg");
        junk.getParentFile().mkdirs();
        // The same broken file, this time among the service photos.
        java.nio.file.Files.write(junk.toPath(), new byte[] {1, 2, 3});
        open(TASKS);
        follow("http://ywandroid/viewphoto?picID=21");
        assertEquals(1, rows("lv_files"));
        host.back();
        follow("http://ywandroid/ServiceUpload");
        host.row("upload_gridview", 0);
        host.back();
        assertEquals("BrowserActivity", front());
        follow("http://ywandroid/ServiceUpload");
        host.click("btnUpload");
        until(() -> host.find("btnUpload") != null);
        assertTrue(host.events().contains("toast: 图片未完全上传，请重传"));
    }

    @Test
    public void listsThePhotosUploadedForACheckWithThumbnails() throws Exception {
        checkPhotos();
        open(CHECK);
        follow("http://ywandroid/upload");
        host.click("btnUpload");
        until(() -> kept("uploads").size() == 2);
        host.back();
        follow("http://ywandroid/photoviewer");
        // Gives the list request time to answer before rows are counted.
        host.idle(1.5);
        assertEquals(2, rows("lv_files"));
        assertEquals("本次认证共上传2张图片", text("tv_files"));
        // The viewer's title is the first stored upload's item name, numbered 1.
        String first = kept("uploads").get(0).get("ItemName").getAsString();
        host.row("lv_files", 0);
        assertEquals("PhotoImageView", front());
        host.idle(1);
        assertEquals("1." + first, text("im_textview"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) view("imageView")).getDrawable()).getBitmap();
        // The picture is shown at the uploaded photo's full width.
        assertEquals(320, shown.getWidth());
    }

    @Test
    public void photoViewerShowsThatNoneWereUploadedAndOpensANameWithASpace() throws Exception {
        open(CHECK);
        follow("http://ywandroid/photoviewer");
        until(() -> host.windows().size() == 1); // the loading dialog goes
        assertEquals("本次认证共上传0张图片", text("tv_files"));
        host.back();
        JsonObject u = new JsonObject(); // a photo the server holds under a name with a space
        for (String[] f : new String[][] {{"CheckID", "2001"}, {"File_name", "2001-101 左前.jpg"}, {"File_path", "UploadFile/2001"},
                {"ItemName", "车辆左前45度"}}) {
            u.addProperty(f[0], f[1]);
        }
        // The record's data holds the Base64 JPEG returned when the viewer fetches this file.
        u.addProperty("data", Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(photo(root + "/p.jpg", Color.RED).toPath())));
        host.backend.store.object("browser").getAsJsonArray("uploads").add(u);
        follow("http://ywandroid/photoviewer");
        host.idle(1.5);
        assertEquals(1, rows("lv_files"));
        host.row("lv_files", 0);
        // Waits until the drawable is a bitmap 320 pixels wide.
        until(() -> ((ImageView) view("imageView")).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view("imageView")).getDrawable()).getBitmap().getWidth() == 320);
        assertEquals(320, ((BitmapDrawable) ((ImageView) view("imageView")).getDrawable()).getBitmap().getWidth());
    }

    private static File qr(File dir, String text) throws Exception {
        // Encodes the text as a 200 × 200 QR matrix in UTF-8 so that a non-ASCII plate keeps its
        // characters.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Paints each module black or white into a bitmap, saved as a lossless PNG for the camera.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = new File(dir, "qr.png");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void scansACodeIntoThePage() throws Exception {
        open(CHECK);
        follow("http://ywandroid/carnum");
        host.permissions(true);
        assertEquals("MyCaptureActivity", front());
        // The decoded text comes back to the page through a javascript call.
        host.camera(qr(new File(root), "浙A12345"));
        assertEquals("javascript:GetCarNum('浙A12345')", shown());
        follow("http://ywandroid/GetUsedNoForUpdate");
        host.camera(qr(new File(root), "OLD-9"));
        // This link also passes a stored number along with the scanned text.
        assertEquals("javascript:GetUsedNoForUpdate('5001','OLD-9')", shown());
    }

    private LatLng marker(String field) {
        // Reads a private Marker field of the front activity by reflection, so renaming that field
        // breaks the test.
        return ((Marker) ReflectionHelpers.getField(host.front(), field)).getPosition();
    }

    @Test
    public void showsTheRouteAndPollsTheServicePersonsLatestLocation() throws Exception {
        open(TASKS);
        follow("http://ywandroid/MapDisplay");
        assertEquals("ServiceCommonMap", front());
        // Waits for the route search to fill in its message.
        until(() -> text("route_msg").length() > 0);
        assertEquals("驾车5分钟(2.9公里)", text("route_msg"));
        assertEquals(30.2741, marker("shopMarker").latitude, 1e-6);
        assertEquals(120.13, marker("serverMarker").longitude, 1e-6);
        LatLngBounds shown = ((AMap) ReflectionHelpers.getField(host.front(), "aMap")).getProjection().getVisibleRegion().latLngBounds;
        // The visible region must contain both markers.
        assertTrue(shown.toString(), shown.contains(marker("shopMarker")) && shown.contains(marker("serverMarker")));
        host.click("route_btn");
        until(() -> host.windows().size() == 1); // the search's progress dialog
        host.back();

        follow("http://ywandroid/TaskMapDisplay");
        // The task map has no route button.
        assertNull(host.find("route_btn"));
        JsonObject fix = new JsonObject();
        fix.addProperty("userID", "1002");
        fix.addProperty("longitude", "120.1500");
        fix.addProperty("latitude", "30.2700");
        fix.addProperty("locationTime", "2026-12-17 09:00:00");
        // Replaces the locations array with a single new fix. The wait ends once the server marker
        // moves north past 30.265.
        host.backend.store.object("attendance").add("locations", new com.google.gson.JsonArray());
        host.backend.store.object("attendance").getAsJsonArray("locations").add(fix);
        until(() -> marker("serverMarker").latitude > 30.265);
        assertEquals(30.27, marker("serverMarker").latitude, 1e-6);
        assertEquals(120.15, marker("serverMarker").longitude, 1e-6);
    }

    @Test
    public void opensTheMemberSumCheckAndTestScreens() throws Exception {
        loginToMain("zhangsan", "123456");
        host.start("MemberActivity", Map.of("date", "2026-12-17"));
        // The member screen for that date lists one row.
        assertEquals(1, rows("list"));
        assertTrue(host.list().contains("金卡"));

        host.start("SumActivity", Map.of());
        // The sum page's URL carries the user id and authno.
        assertTrue(shown(), shown().contains("/sum/default.aspx?id=1001&authno="));
        // A tplogin: link opens the detail page with a login-state flag at the end.
        follow("tplogin:");
        assertTrue(shown(), shown().startsWith("http://web.carservice.example/hmservice/sum/detail.aspx?ID=")
                && shown().endsWith("&UserLoginState=1"));

        host.start("CheckActivity", Map.of());
        // The check list page's URL carries the employee id and authno.
        assertTrue(shown(), shown().contains("/CheckList.aspx?employeeID=1001&authno="));
        follow("http://web.carservice.example/hmservice/CarCheck/CheckItem.aspx");
        assertTrue(shown(), shown().startsWith(CHECK + "&authno="));

        host.start("ZyCarBowserActivity", Map.of());
        WebView zy = host.front().findViewById(R.id.zy_wv);
        String page = shadowOf(zy).getLastLoadedUrl();
        assertEquals("http://172.16.10.38/uce/test/detectiontest2.html", page);
        // Reads the loaded page and checks that its body contains the expected heading text.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("检测测试"));
        }
    }
}
