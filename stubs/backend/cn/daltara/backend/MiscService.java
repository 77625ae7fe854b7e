package cn.daltara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the claims services of the company's mobile service (the applications of an applicant, paged;
 * an application's detail; the claims task list, a task's member info, applying, photo items and uploaded
 * image names), the maintenance-plan service list page, and the pictures the in-app test screen loads.
 * Data: "claimsApplications" (id, ApplyID = applicant's user ID, TaskID, the list and detail fields),
 * "claimsTasks" (ID, userID, MemberName, MemberCard, CarNo, TaskTime, Phone, countVideo),
 * "claimsPhotoItems", "claimsImageNames", "testPictures" (path, width, height, color) in backend-data.json.
 */
public final class MiscService implements Backend.Service {
    private static final String[] DETAIL = {"Approvaname", "ApplyTime", "ApprovalState", "CarNo", "CustomerFeedback",
            "LiveFeedback", "checkSituation", "DisassembleSituation", "CheckResualt", "SupplyParts", "MaintainPlan",
            "Costbudget"};

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("GetAllApplyTaskListByApplyID", r -> {
            String applicant = r.param("ApplyID", "");
            r.checkAppkey(applicant);
            List<JsonObject> rows = store.where("claimsApplications", "ApplyID", applicant);
            rows.sort((a, b) -> b.get("ApplyTime").getAsString().compareTo(a.get("ApplyTime").getAsString()));
            return Reply.asmxString(page(rows, r, new String[] {"id", "MemberCard", "MemberName", "CarNo", "ApplyTime"}));
        });
        backend.route("GetApplyInfoByApplyIDV1", r -> {
            String id = r.param("ApplyID", "");
            r.checkAppkey(id);
            JsonArray result = new JsonArray();
            JsonObject row = store.find("claimsApplications", "id", id);
            if (row != null) {
                result.add(Store.pick(row, DETAIL));
            }
            return Reply.asmxString(result.toString());
        });
        backend.route("GetTaskListBykeyword", r -> {
            String user = r.param("userID", "");
            String keyword = r.param("keyword", "");
            r.checkAppkey(user);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject task : store.where("claimsTasks", "userID", user)) {
                for (String field : new String[] {"MemberName", "MemberCard", "CarNo"}) {
                    if (task.get(field).getAsString().contains(keyword)) {
                        rows.add(task);
                        break;
                    }
                }
            }
            return Reply.asmxString(page(rows, r, new String[] {"ID", "MemberName", "MemberCard", "CarNo", "TaskTime"}));
        });
        backend.route("GetMemberInfoByTaskID", r -> {
            String taskId = r.param("TaskID", "");
            r.checkAppkey(taskId);
            JsonObject task = store.find("claimsTasks", "ID", taskId);
            if (task == null) {
                return Reply.asmxString("");
            }
            JsonArray list = new JsonArray();
            list.add(Store.pick(task, new String[] {"MemberName", "MemberCard", "CarNo", "Phone"}));
            JsonObject info = new JsonObject();
            info.add("list", list);
            info.addProperty("countImage", String.valueOf(store.where("claimsImageNames", "TaskID", taskId).size()));
            info.add("countVideo", task.get("countVideo"));
            return Reply.asmxString(info.toString());
        });
        backend.route("AddTaskApply", r -> {
            String taskId = r.param("TaskID", "");
            String applicant = r.param("ApplyID", "");
            r.checkAppkey(taskId, applicant);
            JsonObject task = store.find("claimsTasks", "ID", taskId);
            if (task == null) {
                return Reply.asmxString("0");
            }
            JsonObject row = Store.pick(task, new String[] {"MemberName", "MemberCard"});
            row.addProperty("id", String.valueOf(store.nextId("claimsApplications", "id")));
            row.addProperty("ApplyID", applicant);
            row.addProperty("TaskID", taskId);
            row.addProperty("ApplyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            row.addProperty("ApprovalState", "待审批");
            row.addProperty("Approvaname", "");
            for (String field : new String[] {"CarNo", "CustomerFeedback", "LiveFeedback", "checkSituation",
                    "DisassembleSituation", "CheckResualt", "SupplyParts", "MaintainPlan", "Costbudget", "Remark"}) {
                row.addProperty(field, r.param(field, ""));
            }
            store.add("claimsApplications", row);
            return Reply.asmxString("1");
        });
        backend.route("AddServiceImageTabUploadFile", r -> {
            String[] values = {r.param("TaskID", ""), r.param("ItemID", ""), r.param("FileName", "")};
            r.checkAppkey(values);
            JsonObject row = new JsonObject();
            row.addProperty("TaskID", values[0]);
            row.addProperty("ItemID", values[1]);
            row.addProperty("FileName", values[2]);
            store.add("claimsImageNames", row);
            return Reply.asmxString("1");
        });
        backend.route("GteTaskPhotoItem", r -> {
            r.checkAppkey();
            return Reply.asmxString(store.list("claimsPhotoItems").toString());
        });
        backend.routeSuffix("/MaintenancePlan/Servicelist.aspx", r -> {
            StringBuilder html = new StringBuilder("<html><body><h3>我的服务</h3><ul>");
            for (JsonObject task : store.where("claimsTasks", "userID", r.param("id", ""))) {
                html.append("<li>").append(Reply.escape(task.get("TaskTime").getAsString() + " "
                        + task.get("MemberName").getAsString() + " " + task.get("CarNo").getAsString())).append("</li>");
            }
            return Reply.html(html.append("</ul></body></html>").toString());
        });
        for (JsonElement e : store.list("testPictures")) {
            JsonObject picture = e.getAsJsonObject();
            backend.routeSuffix(picture.get("path").getAsString(), r -> Reply.picture("jpeg", picture.get("width").getAsInt(),
                    picture.get("height").getAsInt(), Color.decode(picture.get("color").getAsString()).getRGB()));
        }
    }

    /** The page pageIndex (from 1) of pageSize rows as {"list": [fields of each row], "total": "count"}. */
    private static String page(List<JsonObject> rows, Request r, String[] fields) {
        int size = Integer.parseInt(r.param("pageSize", "10"));
        int from = (Integer.parseInt(r.param("pageIndex", "1")) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, rows.size()); i++) {
            list.add(Store.pick(rows.get(i), fields));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", String.valueOf(rows.size()));
        return page.toString();
    }
}
