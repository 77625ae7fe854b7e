/*
 * Drives the claims screens and several standalone activities through the inherited host, checking
 * texts, row counts, saved files, database rows and activity results. Work on the app's own
 * threads is awaited with await, which idles in 0.1 s steps. text reads a TextView by id, rows
 * counts list rows without footers, and picture writes a small PNG for camera and gallery answers.
 * Tests that change back-end routes or sdcard folders restore or delete them in finally blocks or
 * at their end.
 */
package cn.daltara.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.daltara.db.DBHelper;
import cn.daltara.backend.Backend;
import cn.daltara.backend.Reply;
import cn.daltara.host.AppTest;
import cn.daltara.host.Host;
import android.content.ContentValues;
import cn.daltara.office.BrowserActivity;
import cn.daltara.office.ClaimsApplyDetailActivity;
import cn.daltara.office.ClaimsMyApplyActivity;
import cn.daltara.office.MainActivity;
import cn.daltara.office.R;
import cn.daltara.task.OftenTalkFragment;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import android.os.Environment;
import android.widget.GridView;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Claims (issue 9) and the screens nothing in the app starts (issue 13), driven as the start drives them. */
public class MiscTest extends AppTest {

    /** Lets the app run until the condition holds (work on the app's own threads), at most 10 s. */
    private void await(BooleanSupplier condition) {
        // Checks up to 100 times with 0.1 s of idle time between checks, so at most about 10 s of
        // app time, then asserts the condition one last time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.idle(0.1);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        // Reads from the front activity; a view with that id that is not a TextView throws
        // ClassCastException.
        return ((TextView) host.front().findViewById(id)).getText().toString();
    }

    private int rows(String list) {
        ListView lv = (ListView) view(list);
        // Footer views are subtracted so a load-more footer is not counted: 8 items plus one
        // footer give an adapter count of 9 and 8 rows.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void claimsMenuListPagesToTheLastApplicationAndItsDetailShows() {
        loginToMain("zhangsan", "123456");
        host.click("btn_work");
        host.row("mylistview", 0);
        host.click("my_claims_ly1");
        assertEquals(BrowserActivity.class, host.front().getClass());
        assertTrue(lastStarted().getStringExtra("url").endsWith("Servicelist.aspx?id=1001"));
        host.back();
        host.click("my_claims_ly2");
        assertEquals(ClaimsMyApplyActivity.class, host.front().getClass());
        assertEquals(8, rows("claims_applylist"));
        assertEquals("当前已显示8条/共10条", text(R.id.item_number));
        host.front().findViewById(R.id.load_more_btn).performClick(); // the list's footer
        await(() -> rows("claims_applylist") == 10);
        assertEquals("当前已显示10条/共10条", text(R.id.item_number));
        assertEquals(View.GONE, host.front().findViewById(R.id.load_more_btn).getVisibility());
        host.row("claims_applylist", 9);
        assertEquals(ClaimsApplyDetailActivity.class, host.front().getClass());
        assertEquals("苏A12345", text(R.id.apply_detail_carno));
        assertEquals("2024-03-01 09:10", text(R.id.apply_detail_applytime));
        assertEquals("刘经理有", text(R.id.apply_detail_Approvaname));
        assertEquals("800", text(R.id.apply_detail_cost));
        assertEquals("刹车片一套", text(R.id.apply_detail_support));
    }

    @Test
    public void aFailedLaterPageKeepsTheRowsAndIsAskedAgainAndTheFooterOpensNothing() {
        loginToMain("zhangsan", "123456");
        host.start("ClaimsMyApplyActivity", Map.of());
        // The saved route is read from the back end's private byName map under the lower-case
        // name. route takes the mixed-case name, and the finally block puts the original back even
        // if the click throws.
        Map<String, Backend.Route> routes = ReflectionHelpers.getField(host.backend, "byName");
        Backend.Route pages = routes.get("getallapplytasklistbyapplyid");
        host.backend.route("GetAllApplyTaskListByApplyID", r -> Reply.text("down").status(500));
        try {
            host.rowClick("claims_applylist", 8, "load_more_btn");
        } finally {
            host.backend.route("GetAllApplyTaskListByApplyID", pages);
        }
        // After the 500 answer the 8 rows stay, and a second footer click loads all 10.
        assertEquals(8, rows("claims_applylist"));
        host.rowClick("claims_applylist", 8, "load_more_btn");
        assertEquals("当前已显示10条/共10条", text(R.id.item_number));
        ListView list = (ListView) view("claims_applylist");
        // Three scrolls of a list height each bring the footer, at position 10, into view.
        for (int i = 0; i < 3; i++) {
            list.scrollListBy(list.getHeight()); // scrolled to the end
        }
        View footer = Host.row(list, 10); // a tap on the footer beside its button
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A touch down and up 2 pixels inside the footer's top-left corner must leave
            // ClaimsMyApplyActivity in front.
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, footer.getLeft() + 2, footer.getTop() + 2, 0));
        }
        host.idle(1);
        assertEquals(ClaimsMyApplyActivity.class, host.front().getClass());
    }

    @Test
    public void applicantWithoutApplicationsSeesTheEmptyText() {
        // This user has no applications, so the empty text shows and there is no list view.
        loginToMain("lisi", "abc123");
        host.start("ClaimsMyApplyActivity", Map.of());
        assertNotNull(host.find("暂无申请记录"));
        assertEquals(null, host.find("claims_applylist"));
        // an application without approval shows "无"
        host.start("ClaimsApplyDetailActivity", Map.of("id", "2"));
        assertEquals("无", text(R.id.apply_detail_Approvaname));
    }

    @Test
    public void olderLoginScreenLogsInAndOpensTheMainScreen() {
        // Logs in from LoginTestActivity without the launcher. The stored user info then holds
        // 1001 at index 2 and an empty string at index 1.
        host.start("LoginTestActivity", Map.of());
        host.type("user_name", "zhangsan");
        host.type("user_pwd", "123456");
        host.click("btnLogin");
        await(() -> host.front() instanceof MainActivity);
        assertEquals("1001", DBHelper.getDBHelperInstance(host.app).queryAllInfo()[2]);
        assertEquals("", DBHelper.getDBHelperInstance(host.app).queryAllInfo()[1]); // no password kept
    }

    @Test
    public void testScreenLoadsThePictureStoresItAndFindsItAgain() {
        // The same button is pressed three times. The first press loads a picture 96 pixels wide,
        // the second leaves a drawable without a bitmap, and the third shows one 64 pixels high.
        // Afterwards the database helper finds row 1.
        Activity a = host.start("TestActivity", Map.of());
        host.click("button");
        await(() -> ((ImageView) view("imageView")).getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view("imageView")).getDrawable()).getBitmap();
        assertEquals(96, shown.getWidth());
        host.click("button");
        assertEquals(null, ((BitmapDrawable) ((ImageView) view("imageView")).getDrawable()).getBitmap());
        host.click("button");
        assertEquals(64, ((BitmapDrawable) ((ImageView) view("imageView")).getDrawable()).getBitmap().getHeight());
        assertNotNull(DBHelper.getDBHelperInstance(a).find(1));
    }

    @Test
    public void searchContactCancelCloses() {
        // After typing, cancel closes the screen; with no other activity started, host.front() is
        // null.
        host.start("SearchContactActivity", Map.of());
        host.type("etSearchKey", "张");
        host.click("tvCancelSearch");
        assertEquals(null, host.front());
    }

    @Test
    public void photographSavesTheShotUnderTheItemsNameAndAnswersOk() throws Exception {
        // The shot is saved as CheckID-itemid-ItemName[must].jpg in the CheckID-CarNO folder. Here
        // that is huaaocheck/12-A1/12-3-Front[must].jpg. The activity then finishes with
        // RESULT_OK, st 1 and the same itemid.
        Activity a = host.start("PhotographActivity",
                Map.of("itemid", "3", "CheckID", "12", "ItemName", "Front", "checkStep", "0", "CarNO", "A1"));
        assertNotNull(host.find("Front"));
        host.camera(picture());
        assertTrue(a.isFinishing());
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "huaaocheck/12-A1/12-3-Front[must].jpg");
        assertTrue(saved.length() > 0);
        Intent result = org.robolectric.Shadows.shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
        assertEquals("1", result.getStringExtra("st"));
        assertEquals("3", result.getStringExtra("itemid"));
    }

    @Test
    public void servicePicturesReadsItsExtrasAndAnswersThePicture() throws Exception {
        // The path follows taskID-CarNO/PicType/taskID-picID-picName.jpg, which here is
        // T9-B2/2/T9-16-Dash.jpg. The result carries st 2 and the picID.
        Activity a = host.start("ServicePicturesActivity", Map.of("picID", "16", "picName", "Dash", "CarNO", "B2",
                "isUniqueness", "1", "taskID", "T9", "PicType", "2"));
        assertNotNull(host.find("Dash"));
        host.camera(picture());
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "huaaoservice/T9-B2/2/T9-16-Dash.jpg").length() > 0);
        Intent result = org.robolectric.Shadows.shadowOf(a).getResultIntent();
        assertEquals("2", result.getStringExtra("st"));
        assertEquals("16", result.getStringExtra("picID"));
    }

    @Test
    public void oftenTalkFragmentListsMostCalledFirstAndOpensTheirChat() {
        // Two rows are inserted with call counts 2 and 5. Hosted in a bare FragmentActivity, the
        // fragment lists both with the 5-call row first. Clicking row 0 starts a chat whose
        // account is ha followed by that row's work number 8004.
        DBHelper db = DBHelper.getDBHelperInstance(host.app);
        for (String[] p : new String[][] {{"8003", "王五", "2"}, {"8004", "赵六", "5"}}) {
            ContentValues values = new ContentValues();
            values.put("WorkNumber", p[0]);
            values.put("PersonName", p[1]);
            values.put("callTimes", Integer.parseInt(p[2]));
            db.insertInfo2OftenTalk(values);
        }
        FragmentActivity holder = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OftenTalkFragment()).commitNow();
        ListView list = holder.findViewById(R.id.lv_always_talk);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("赵六"));
        list.performItemClick(null, 0, 0);
        assertEquals("ha8004", org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity()
                .getStringExtra("account"));
    }

    @Test
    public void olderCameraScreenListsTheFlatItemListAndPicksAnItem() {
        // For check 2001 and car A1, with window focus given, the screen loads a 4-item list and
        // names the current file. Picking row 2 names another file. The folders are deleted
        // deepest first, because File.delete fails on a folder that still has entries.
        Activity a = host.start("CameraActivity", Map.of("itemid", "101", "CheckID", "2001", "ItemName", "车辆左前45度",
                "checkStep", "0", "CarNO", "A1", "ProductType", "1", "brandID", "2", "Repair", "0"));
        a.onWindowFocusChanged(true); // the screen in front has the window's focus
        await(() -> ((ListView) view("photo_listview")).getCount() == 4);
        assertEquals("当前拍摄图片：车辆左前45度[must].jpg", text(R.id.now_take));
        host.row("photo_listview", 2);
        assertEquals("当前拍摄图片：发动机舱.jpg", text(R.id.now_take));
        for (String dir : new String[] {"/sdcard/huaaocheck/2001-A1", "/sdcard/huaaocheck", "/sdcard"}) {
            new File(dir).delete(); // the screen's fixed folder: removed when the test left it empty
        }
    }

    @Test
    public void olderCameraScreenKeepsEachTimedShotWhenItsItemListCannotBeRead() throws Exception {
        // The item-list route answers with a busy text, so the list gets an adapter with no rows.
        // After the camera answer, two timed clicks of shut_camera must leave two files in the
        // car's folder.
        host.backend.route("GetPhotoCheckItemV1", r -> cn.daltara.backend.Reply.asmxString("系统繁忙"));
        File dir = new File("/sdcard/huaaocheck/2002-A2");
        try {
            Activity a = host.start("CameraActivity", Map.of("itemid", "104", "CheckID", "2002", "ItemName", "其它",
                    "checkStep", "-1", "CarNO", "A2", "ProductType", "1", "brandID", "2", "Repair", "0"));
            a.onWindowFocusChanged(true);
            await(() -> ((ListView) view("photo_listview")).getAdapter() != null);
            assertEquals(0, rows("photo_listview"));
            host.camera(picture());
            for (int shot = 1; shot <= 2; shot++) {
                Thread.sleep(1100); // each shot in a second of its own
                host.click("shut_camera");
            }
            assertEquals(2, dir.list().length);
        } finally {
            // Re-registers BrowserService on the back end, then deletes the shot files before
            // their folders, deepest first.
            new cn.daltara.backend.BrowserService().register(host.backend);
            com.lidroid.xutils.HttpUtils.sHttpCache.clear(); // the bad answer kept for a minute
            for (File f : dir.listFiles()) {
                f.delete();
            }
            for (String d : new String[] {"/sdcard/huaaocheck/2002-A2", "/sdcard/huaaocheck", "/sdcard"}) {
                new File(d).delete(); // the screen's fixed folder: removed when the test left it empty
            }
        }
    }

    @Test
    public void picturesPickedInTheGridComeBackToThePicTypeScreen() throws Exception {
        // Two generated pictures go to the gallery. Once the picker's grid shows both, row 1, the
        // second picture, is picked and confirmed. The pic-type screen's list then holds only that
        // picture's absolute path.
        File second = picture();
        host.pictures(List.of(picture(), second));
        host.start("SelectPicTypeActivity", Map.of());
        host.click("select_pic_btn");
        await(() -> host.find("child_grid") != null && ((GridView) view("child_grid")).getCount() == 2);
        host.row("child_grid", 1);
        host.click("确定");
        ListView chosen = (ListView) view("select_pic_list");
        assertEquals(1, chosen.getCount());
        assertEquals(second.getAbsolutePath(), chosen.getAdapter().getItem(0));
    }

    @Test
    public void confirmingWithNoStorageToScanLeavesThePickerOpen() {
        // With external storage unmounted, the picker shows a toast, and confirming leaves
        // SelectImgActivity in front.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.start("SelectPicTypeActivity", Map.of());
        host.click("select_pic_btn");
        assertTrue(host.events().contains("toast: 暂无外部存储"));
        host.click("确定");
        assertEquals("SelectImgActivity", front());
    }

    private File picture() throws Exception {
        // Each call writes a new temporary 40 by 30 ARGB bitmap as a PNG and returns that file.
        File f = File.createTempFile("shot", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
