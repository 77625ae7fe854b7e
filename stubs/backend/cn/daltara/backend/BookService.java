// Stand-in for the company's back-end web services (not available here; see Backend.java).
package cn.daltara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the company's address-book services (organisation tree, staff search and counts, the user's
 * department, recording a call or message to a colleague) and for the car-service rescue tasks of a service person
 * (lists, detail, state steps, cash settlement), answering from "book" in backend-data.json. Calls and messages are
 * kept in "recentContacts", the rows that GetRecentContactV1 (LoginService) answers.
 */
public class BookService implements Backend.Service {
    static final int PAGE_SIZE = 15;
    static final String[] STATE_NAMES = {"", "已派单", "已出发", "到达现场", "完成救援", "已取消"};

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("GetNativeOrganizeListV1", r -> {
            JsonArray parts = new JsonArray();
            for (JsonObject part : rows(store, "departments", "ParentOID", r.param("parent_id", ""))) {
                JsonObject row = part.deepCopy();
                String oid = part.get("UCML_OrganizeOID").getAsString();
                row.addProperty("ParentOID1", rows(store, "departments", "ParentOID", oid).length == 0 ? "" : oid);
                parts.add(row);
            }
            return Reply.asmxString(parts.toString());
        });
        backend.route("GetNativeEmployeeTelCountV1", r -> Reply.asmxString(String.valueOf(staff(store, r).size())));
        backend.route("GetNativeEmployeeTel", r -> {
            JsonArray found = staff(store, r), page = new JsonArray();
            int from = (Integer.parseInt(r.param("pindex", "1")) - 1) * PAGE_SIZE;
            for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, found.size()); i++) {
                page.add(found.get(i));
            }
            return Reply.asmxString(page.toString());
        });
        backend.route("GetDepUserByIDV1", r -> {
            JsonObject[] me = rows(store, "staff", "UID", r.param("id", ""));
            return Reply.asmxString(me.length == 0 ? "" : me[0].get("OrgName").getAsString());
        });
        backend.route("WriteRecentContactV1", r -> {
            JsonObject row = null;
            for (JsonObject c : store.where("recentContacts", "UserID", r.param("userid", ""))) {
                if (c.get("Number").getAsString().equals(r.param("number", ""))) {
                    row = c;
                }
            }
            if (row == null) {
                row = store.add("recentContacts", new JsonObject());
                row.addProperty("ID", String.valueOf(store.nextId("recentContacts", "ID")));
                row.addProperty("Count", "0");
            }
            String[][] fields = {{"UserID", "userid"}, {"Name", "name"}, {"Number", "number"}, {"Department", "department"},
                    {"MobliePhone", "mobilephone"}, {"WorkPhone", "workphone"}, {"EMail", "email"}, {"Post", "post"}};
            for (String[] f : fields) {
                row.addProperty(f[0], r.param(f[1], ""));
            }
            int count = Integer.parseInt(row.get("Count").getAsString()) + Integer.parseInt(r.param("count", "1"));
            row.addProperty("Count", String.valueOf(count));
            return Reply.asmxBoolean(true);
        });

        backend.route("MyTask", r -> {
            JsonArray tasks = new JsonArray();
            boolean finished = "2".equals(r.param("id"));
            for (JsonObject task : rows(store, "rescueTasks", "ServicePersonnelId", r.param("ServicePersonnelId", ""))) {
                if (finished == task.get("TaskState").getAsInt() >= 4) {
                    tasks.add(task);
                }
            }
            return Reply.json(tasks);
        });
        backend.route("GetTaskDetail", r -> {
            JsonArray tasks = new JsonArray();
            for (JsonObject task : rows(store, "rescueTasks", "OrderNumber", r.param("OrderNumber", ""))) {
                tasks.add(task);
            }
            return Reply.json(tasks);
        });
        // a step moves a task on by one state (1 -> 2 -> 3 -> 4); the state it holds is answered "true" again
        backend.route("UpdateOrderState", r -> {
            JsonObject[] task = rows(store, "rescueTasks", "OrderNumber", r.param("OrderNumber", ""));
            JsonObject reply = new JsonObject();
            int state = task.length == 0 ? 0 : task[0].get("TaskState").getAsInt();
            int next = Integer.parseInt(r.param("TaskState", "0"));
            boolean ok = task.length > 0 && state < 5 && next <= 4 && (next == state || next == state + 1);
            if (ok) {
                task[0].addProperty("TaskState", String.valueOf(next));
                task[0].addProperty("TaskStateName", STATE_NAMES[next]);
            }
            reply.addProperty("key", String.valueOf(ok));
            reply.addProperty("pay", task.length == 0 ? "" : task[0].get("pay").getAsString());
            return Reply.json(reply);
        });
        backend.route("CashBalance", r -> {
            JsonObject[] task = rows(store, "rescueTasks", "OrderNumber", r.param("OrderNumber", ""));
            try {
                Double.parseDouble(r.param("FinalPrice", ""));
            } catch (NumberFormatException e) {
                return Reply.text("false");
            }
            if (task.length == 0 || !"未支付".equals(task[0].get("pay").getAsString())) {
                return Reply.text("false");
            }
            JsonObject settlement = new JsonObject();
            for (String field : new String[] {"OrderNumber", "FinalPrice", "Remarks"}) {
                settlement.addProperty(field, r.param(field, ""));
            }
            book(store).getAsJsonArray("settlements").add(settlement);
            task[0].addProperty("pay", "已支付");
            return Reply.text("true");
        });
    }

    static JsonObject book(Store store) {
        return store.object("book");
    }

    /** The rows of book's list whose field equals value. */
    static JsonObject[] rows(Store store, String list, String field, String value) {
        return Store.where(book(store).getAsJsonArray(list), field, value).toArray(new JsonObject[0]);
    }

    /** Staff of department organize_name (any when empty) whose name holds name (any when empty). */
    static JsonArray staff(Store store, Request r) {
        String org = r.param("organize_name", ""), name = r.param("name", "");
        JsonArray found = new JsonArray();
        for (JsonElement e : book(store).getAsJsonArray("staff")) {
            JsonObject person = e.getAsJsonObject();
            if ((org.isEmpty() || org.equals(person.get("OrgName").getAsString()))
                    && person.get("PersonName").getAsString().contains(name)) {
                found.add(person);
            }
        }
        return found;
    }
}
