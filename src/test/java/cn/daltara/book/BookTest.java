/*
 * Drives the logged-in app through its address-book screens and its rescue-task screens against
 * the test back end. It checks what the lists show, the last intent started, and what the back
 * end's store and the shared preferences hold afterwards. Each test begins with addressBook or
 * myTasks, which log in and open the tab under test. Three tests route a back-end call to a
 * failing reply, then re-register BookService in a finally block so the rest of the test gets the
 * normal routes back. refreshAndTap keeps a reply pending by holding the store's monitor on a
 * second thread while the screen is tapped.
 */
package cn.daltara.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import cn.daltara.backend.BookService;
import cn.daltara.backend.Reply;
import cn.daltara.backend.Store;
import cn.daltara.db.DBHelper;
import cn.daltara.host.AppTest;
import cn.daltara.host.Host;
import cn.daltara.util.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import org.junit.Test;

/** Address book (issue 10) and rescue tasks (issue 11), from the log-in on. */
public class BookTest extends AppTest {

    /**
     * Logs in and taps btn_list; every address-book test expects the address-book tab to be in
     * front after this.
     */
    private void addressBook() {
        login("zhangsan", "123456");
        host.click("btn_list");
    }

    private AdapterView<?> list(String id) {
        // The cast fails with a ClassCastException if the id names a view that is not an
        // AdapterView.
        return (AdapterView<?>) view(id);
    }

    /** The rows the list shows (as far as it was told of its data), without a pull list's header and footer. */
    private int rows(String id) {
        ListView list = (ListView) list(id);
        // Example: a page of 15 members with one header and one footer gives getCount() 17, and 17
        // - 1 - 1 = 15.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(String listId, int index) {
        // The index goes to Host.row unchanged, so unlike rows() it does not skip a header row.
        return Host.row(list(listId), index);
    }

    private JsonObject recentContact(String number) {
        // Reads the recentContacts record whose Number field matches, which the call and message
        // paths are expected to update.
        return host.backend.store.find("recentContacts", "Number", number);
    }

    private JsonObject task(String order) {
        // Searches the rescueTasks array of the store's book object by OrderNumber. The tests also
        // write TaskState onto the returned object to change what a later refresh returns.
        return Store.find(host.backend.store.object("book").getAsJsonArray("rescueTasks"), "OrderNumber", order);
    }

    private void assertStarted(String action, String data) {
        // Only the action and the data string are compared, so the intent's extras and component
        // go unchecked.
        Intent intent = lastStarted();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    // ---- issue 10: address book ----

    @Test
    public void departmentTreeDrillsDownAndPagesItsMembers() {
        addressBook();
        // The whole-organisation tree is expected to show four top-level rows.
        host.click("rl_all_part");
        assertEquals(4, rows("lv_sun_company"));
        // Drilling into row 2 shows that department's single sub-department in the same list and
        // fills lv_person_result with a first page of 15 members.
        host.row("lv_sun_company", 2);
        assertEquals("信息技术部", text("tv_suncompany_title"));
        assertEquals("软件开发组", Host.texts(row("lv_sun_company", 0)));
        assertEquals(15, rows("lv_person_result"));
        // the footer row loads the next page into the member list
        AdapterView<?> members = list("lv_person_result");
        // The footer sits at the adapter's last position, so getCount() - 1 finds it whatever the
        // page size.
        host.rowClick("lv_person_result", members.getAdapter().getCount() - 1, "加载更多");
        // idle lets the page request finish; the second page adds two members, giving 15 + 2 = 17.
        host.idle(3);
        assertEquals(17, rows("lv_person_result"));
        // Tapping the sub-department opens a separate search-result screen that lists its one
        // member.
        host.row("lv_sun_company", 0);
        assertEquals("cn.daltara.task.SearchResultActivity", host.front().getClass().getName());
        assertEquals("软件开发组", text("search_result_title"));
        assertEquals(1, rows("lv_result"));
        assertTrue(Host.texts(row("lv_result", 1)).contains("孙七"));
    }

    @Test
    public void myDepartmentRowButtonLoadsMore() {
        addressBook();
        assertEquals("信息技术部", text("tv_now_part"));
        host.click("rl_now_part");
        assertEquals("信息技术部", text("self_part_title"));
        assertEquals(15, rows("lv_result"));
        // With GetNativeEmployeeTel answering 500, the next load-more fails and shows the network
        // toast. The finally block restores the route even if that assertion throws.
        host.backend.route("GetNativeEmployeeTel", r -> Reply.text("down").status(500));
        try {
            host.rowClick("lv_result", 1, "btn_load_more");
            host.idle(3);
            assertTrue(host.events().contains("toast: 当前网络不稳定，获取数据失败，请稍后再试"));
        } finally {
            new BookService().register(host.backend);
        }
        host.rowClick("lv_result", 1, "btn_load_more"); // the page that failed, asked again
        host.idle(3);
        assertEquals(17, rows("lv_result"));
        // The result is discarded. The contains check after the next tap reads events() again.
        host.events();
        host.rowClick("lv_result", 1, "btn_load_more");
        // All 17 members are loaded by now, so another tap is expected to report that everything
        // is loaded and add no rows.
        assertTrue(host.events().contains("toast: 已全部加载"));
    }

    @Test
    public void searchPagesAndKeepsItsHistory() {
        addressBook();
        host.click("et_input_linear");
        // Typing searches at once; the first page holds 15 matches.
        host.type("et_input", "张");
        assertEquals(15, rows("lv_company"));
        // The same failure as in the department test, here for the search's load-more button on
        // row 0.
        host.backend.route("GetNativeEmployeeTel", r -> Reply.text("down").status(500));
        try {
            host.rowClick("lv_company", 0, "btn_load_more");
            assertTrue(host.events().contains("toast: 当前网络不稳定，获取数据失败，请稍后再试"));
        } finally {
            new BookService().register(host.backend);
        }
        // The retried tap loads the second page: 15 + 2 = 17.
        host.rowClick("lv_company", 0, "btn_load_more");
        assertEquals(17, rows("lv_company"));
        // A query with no matches leaves auto_listview showing only the typed text.
        host.type("et_input", "没有这个人");
        assertEquals("没有这个人", Host.texts(view("auto_listview")));
        // Leaving and reopening the search box shows the history list with two rows, one per query
        // typed.
        host.click("back_contract");
        host.click("et_input_linear");
        assertEquals(2, rows("auto_listview"));
        // Picking row 1, the older query, puts it back in the box and reruns that search from its
        // first page of 15.
        host.row("auto_listview", 1);
        assertEquals("张", text("et_input"));
        assertEquals(View.VISIBLE, view("lv_company").getVisibility());
        assertEquals(15, rows("lv_company"));
    }

    @Test
    public void callFromTheCardIsRecordedAndDialled() {
        addressBook();
        host.click("et_input_linear");
        host.type("et_input", "王");
        host.rowClick("lv_company", 0, "btn_search_item_head");
        assertEquals("王五", text("tv_person_name"));
        // The count is read first so that every later check is relative to what the seeded store
        // starts with.
        int count = recentContact("8003").get("Count").getAsInt();
        host.click("iv_call_phone");
        // The mobile icon dials the mobile number straight away with ACTION_CALL.
        assertStarted(Intent.ACTION_CALL, "tel:13800000003");
        JsonObject recent = recentContact("8003");
        assertEquals(count + 1, recent.get("Count").getAsInt());
        assertEquals("6f1c2a4e-0b7d-4c1e-9a53-2d8e7f1a1001", recent.get("UserID").getAsString());
        assertEquals("0571-88000003;400-800-1234", recent.get("WorkPhone").getAsString());
        // selectIsExist gives the local database's count for the number. After one call it should
        // match the back end's new count.
        assertEquals(count + 1, DBHelper.getDBHelperInstance(host.app).selectIsExist("8003"));
        // two work numbers: the chooser; a 400 number is dialled whole
        host.click("iv_call_telephone");
        assertEquals(2, rows("call_list"));
        host.row("call_list", 1);
        assertStarted(Intent.ACTION_CALL, "tel:400-800-1234");
        // the same record again within a minute is answered from the HTTP cache: only the local count moves
        assertEquals(count + 2, DBHelper.getDBHelperInstance(host.app).selectIsExist("8003"));
        // back (chooser, card, search) on the tab the often-talked list holds him; its swipe menu sends a message
        host.back();
        host.back();
        host.back();
        // Row texts are joined with " | ", and the first field is taken as the name.
        assertEquals("王五", Host.texts(row("lv_always_talk", 0)).split(" \\| ")[0].trim());
        // The swipe opens the row's menu. Its SMS button is the third contact with this number, so
        // the local count is expected at count + 3.
        host.swipe("lv_always_talk", 0);
        host.rowClick("lv_always_talk", 0, "短信");
        assertStarted(Intent.ACTION_SENDTO, "smsto:13800000003");
        assertEquals(count + 3, DBHelper.getDBHelperInstance(host.app).selectIsExist("8003"));
    }

    @Test
    public void phoneContactsListTheDevicesContactsWhenAskedAgainAfterADenial() {
        // The device's contacts are seeded before the screen reads them.
        host.contact("老周", "13512345678");
        host.contact("小林", "18600001111");
        addressBook();
        host.click("rl_phone_person");
        // Denying the permission leaves the main screen in front; asking again and granting it
        // opens the contacts screen.
        host.permissions(false);
        assertEquals("cn.daltara.office.MainActivity", host.front().getClass().getName());
        host.click("rl_phone_person");
        host.permissions(true);
        assertEquals("cn.daltara.contract.ContractActivity", host.front().getClass().getName());
        assertEquals(2, rows("contract_list"));
        String shown = host.list();
        assertTrue(shown, shown.contains("老周 | 13512345678") && shown.contains("小林 | 18600001111"));
        host.back();
        host.contact("老王", "13900001111"); // the stored names and the device's are merged by name
        host.click("rl_phone_person");
        // Reopening picks up the contact added in the meantime: 2 + 1 = 3 rows.
        assertEquals(3, rows("contract_list"));
    }

    @Test
    public void failedDepartmentRequestsLeaveTheTreeUsable() {
        addressBook();
        host.click("rl_all_part");
        // Both the sub-department request and the member request fail, so the tap is expected to
        // toast and leave the four top-level rows in place.
        host.backend.route("GetNativeOrganizeListV1", r -> Reply.text("down").status(500));
        host.backend.route("GetNativeEmployeeTel", r -> Reply.text("down").status(500));
        try {
            host.row("lv_sun_company", 2);
            assertTrue(host.events().contains("toast: 未获取数据，请检查网络"));
            assertEquals(4, rows("lv_sun_company"));
            // Restoring the routes inside the try lets the same row open normally on a second tap.
            new BookService().register(host.backend);
            host.row("lv_sun_company", 2);
            assertEquals(15, rows("lv_person_result"));
            // Only the member route fails again, so the footer tap keeps the member count at 15
            // and the page stays unloaded.
            host.backend.route("GetNativeEmployeeTel", r -> Reply.text("down").status(500));
            AdapterView<?> members = list("lv_person_result");
            host.rowClick("lv_person_result", members.getAdapter().getCount() - 1, "加载更多");
            host.idle(3);
            assertEquals(15, rows("lv_person_result"));
        } finally {
            new BookService().register(host.backend);
        }
        AdapterView<?> members = list("lv_person_result");
        host.rowClick("lv_person_result", members.getAdapter().getCount() - 1, "加载更多"); // the page that failed
        host.idle(3);
        assertEquals(17, rows("lv_person_result"));
    }

    // ---- issue 11: rescue tasks ----

    private void myTasks() {
        // Logs in, opens the work tab and taps the first program row whose text contains the
        // rescue-task label. If no row matches, nothing is tapped and the assertion on the front
        // activity fails.
        login("zhangsan", "123456");
        host.click("btn_work");
        AdapterView<?> programs = list("mylistview");
        for (int i = 0; i < programs.getAdapter().getCount(); i++) {
            if (Host.texts(row("mylistview", i)).contains("救援任务")) {
                host.row("mylistview", i);
                break;
            }
        }
        assertEquals("cn.daltara.rescue.MyTaskActivity", host.front().getClass().getName());
    }

    @Test
    public void ongoingTasksListedAndLocationScheduledAllDay() {
        myTasks();
        // Two tasks are ongoing, and row 1 is the dispatched one.
        assertEquals(2, rows("on_going_list"));
        assertTrue(Host.texts(row("on_going_list", 1)).contains("已派单"));
        // islocate is stored as a string; compare the "1" expected once no task is ongoing.
        assertEquals("5", SharedPreferencesUtils.getString(host.app, "islocate", ""));
        host.click("已完成");
        assertEquals(2, rows("finish_list"));
    }

    @Test
    public void stepsAreStoredAndTheFinishedTaskMovesToFinished() {
        myTasks();
        host.row("on_going_list", 1);
        assertEquals("已派单", text("task_detail_state"));
        // Each step button writes TaskState to the store. Confirming departure gives "2", and
        // completing the rescue gives "4".
        host.click("确认出发");
        assertEquals("2", task("RT20240601001").get("TaskState").getAsString());
        host.click("到达现场");
        host.click("完成救援");
        assertEquals("4", task("RT20240601001").get("TaskState").getAsString());
        // Once the task is finished, the step-button bar is hidden.
        assertEquals(View.GONE, host.front().findViewById(cn.daltara.office.R.id.update_btn_ly).getVisibility());
        assertEquals("1", SharedPreferencesUtils.getString(host.app, "islocate", ""));
        // Back lands on the finished tab with the task moved over: finished goes from 2 to 3 rows,
        // ongoing from 2 to 1.
        host.back();
        assertTrue(((android.widget.CheckedTextView) view("已完成")).isChecked());
        assertEquals(3, rows("finish_list"));
        host.click("进行中");
        assertEquals(1, rows("on_going_list"));
    }

    @Test
    public void cashSettlementIsStored() {
        myTasks();
        host.row("on_going_list", 1);
        host.click("task_detail_cash_pay");
        // Confirming with an empty amount is refused with a toast before any settlement is stored.
        host.click("pop_pay_confirm_btn");
        assertTrue(host.events().contains("toast: 请输入结算金额"));
        host.type("pop_pay_money", "150");
        host.type("pop_pay_mark", "搭电");
        host.click("pop_pay_confirm_btn");
        assertTrue(host.events().contains("toast: 支付成功"));
        // After payment the cash button is no longer shown on the detail screen.
        assertFalse(host.front().findViewById(cn.daltara.office.R.id.task_detail_cash_pay).isShown());
        // The first stored settlement carries the order number, and the amount as the string
        // typed. The task's pay field is updated as well.
        JsonObject settlement = host.backend.store.object("book").getAsJsonArray("settlements").get(0).getAsJsonObject();
        assertEquals("RT20240601001", settlement.get("OrderNumber").getAsString());
        assertEquals("150", settlement.get("FinalPrice").getAsString());
        assertEquals("已支付", task("RT20240601001").get("pay").getAsString());
    }

    /** Pulls a task list to refresh; before the reply (the back end held until the screen has closed) cancels the loading dialog and taps row 1. */
    private void refreshAndTap(String listId) throws InterruptedException {
        ListView list = (ListView) view(listId);
        android.app.Activity screen = host.front();
        // The helper thread holds the store's monitor for at most 400 × 50 ms = 20 s and lets go
        // early once the screen is destroyed. Any code that synchronizes on the store waits that
        // long.
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        new Thread(() -> {
            synchronized (host.backend.store) {
                held.countDown();
                for (int i = 0; i < 400 && !screen.isDestroyed(); i++) {
                    java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
                }
            }
        }).start();
        // Waiting on the latch makes sure the monitor is held before the refresh starts; otherwise
        // the refresh could be answered first.
        held.await();
        ((android.view.ViewGroup) Host.row(list, 0)).getChildAt(0).performClick(); // the header row
        // The newest window is taken as the loading dialog. A down event followed by an up event
        // makes one back press, which cancels it.
        View dialog = host.windows().get(host.windows().size() - 1);
        dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // Row 1 is tapped through performItemClick while the refresh is still pending. settle then
        // runs whatever work is queued.
        list.performItemClick(Host.row(list, 1), 1, 0);
        host.settle();
    }

    @Test
    public void aTaskTappedWhileItsListRefreshesOpens() throws Exception {
        myTasks();
        host.click("已完成");
        // On the finished tab, the tapped row opens the detail of a completed task.
        refreshAndTap("finish_list");
        assertEquals("完成救援", text("task_detail_state"));
        host.back();
        host.click("进行中");
        task("RT20240601001").addProperty("TaskState", "5"); // both cancelled meanwhile
        task("RT20240601002").addProperty("TaskState", "5");
        // The held refresh answers with both tasks cancelled, and the tapped row still opens,
        // showing the cancelled state.
        refreshAndTap("on_going_list");
        assertEquals("已取消", text("task_detail_state"));
        // the late reply, none ongoing, still sets the daytime location schedule
        assertEquals("1", SharedPreferencesUtils.getString(host.app, "islocate", ""));
    }

    @Test
    public void theTaskMapFollowsTheFixesAgainAfterTheAppComesBack() throws Exception {
        myTasks();
        host.row("on_going_list", 1);
        // The app is left and resumed before a fix arrives. Find-me must then move the map camera
        // to within 0.01 degrees of that fix.
        host.leave(0.05);
        host.gps(30.35, 120.25);
        host.click("task_detail_find_me");
        com.amap.api.maps2d.model.LatLng me = ((com.amap.api.maps2d.MapView) view("task_mapview")).getMap().getCameraPosition().target;
        assertEquals(30.35, me.latitude, 0.01);
    }

    @Test
    public void navigationOffersTheMapDownloadAndTheCustomerIsCalled() {
        myTasks();
        host.row("on_going_list", 2);
        // Calling the customer uses ACTION_DIAL, unlike the address book's direct ACTION_CALL.
        host.click("task_detail_call_customer");
        assertStarted(Intent.ACTION_DIAL, "tel:13900002222");
        host.click("task_detail_gps_leader");
        // The navigation screen shows the task's address as its destination.
        assertEquals("杭州市上城区解放路18号", text("tv_terminus"));
        host.click("tv_guide");
        // Opening the guide and submitting is expected to start an ACTION_VIEW intent for a
        // map-app download page.
        host.click("tv_submit");
        assertStarted(Intent.ACTION_VIEW, "http://map.baidu.com/zt/client/index/");
    }

    @Test
    public void noTasksShowsTheNoDataView() {
        // rescueTasks is emptied before the login, so the very first list load returns no tasks.
        host.backend.store.object("book").add("rescueTasks", new com.google.gson.JsonArray());
        myTasks();
        assertTrue(view("on_going_no_data").isShown());
        assertEquals("1", SharedPreferencesUtils.getString(host.app, "islocate", ""));
    }
}
