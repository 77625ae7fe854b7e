package cn.daltara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.daltara.db.DBHelper;
import cn.daltara.office.BrowserActivity;
import cn.daltara.office.LoginActivity;
import cn.daltara.rescue.MyTaskActivity;
import cn.daltara.util.SharedPreferencesUtils;
import cn.daltara.util.TimeChangeUtil;

/**
 * 推送接收器，用于接收透传消息
 */
public class PushDemoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        bundle.getInt("action");
        // 获取透传（payload）数据
        byte[] payload = bundle.getByteArray("payload");
        DBHelper dbHelper = DBHelper.getDBHelperInstance(context);
        String userInfo[] = dbHelper.queryAllInfo();
        if (payload != null) {
            String data = new String(payload);
            if (data != null && data.startsWith("http://")){
                SharedPreferencesUtils.saveString(context, "url", data);
                if (userInfo == null){
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(context, BrowserActivity.class);
                    intent1.putExtra("url",data);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                return;
            } else if (data != null && data.startsWith("t://")){
                SharedPreferencesUtils.saveString(context, "url", data.replace("t://","http://web.portal.example/cu.html?").replace("$", "&"));
                if (userInfo == null){
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }else {
                    Intent intent1 = new Intent(context, BrowserActivity.class);
                    intent1.putExtra("fromPushDemo",true);
                    intent1.putExtra("url", data.replace("t://",
                            "http://web.portal.example/cu.html?"
                        ).replace("$",
                            "&"));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                return;
            } else if (data != null && data.length() > 5) {
                String ASSIGN_CODE = data.substring(0, 5);
                if ("******".equals(data)){
                    Intent intent1= new Intent(context, LoginActivity.class);
                    SharedPreferencesUtils.saveBoolean(context, "goCheck", true);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    return;
                }else if ("0001#".equals(ASSIGN_CODE)){
                    return;
                }else if ("0002#".equals(ASSIGN_CODE)){
                    data = data.replace("0002#", "");
                    SharedPreferencesUtils.saveString(context, "url", data);
                    if (userInfo == null) {
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                        return;
                    }
                    Intent intent1 = new Intent(context, BrowserActivity.class);
                    String url = "http://web.service.example/hmservice/CarCheck/CheckItem.aspx?MemberID=%s".replace("%s", "") + data;
                    intent1.putExtra("url", url);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    return;
                } else if ("1000#".equals(ASSIGN_CODE)){
                    data = data.replace("1000#", "");
                    Intent intent1 = new Intent();
                    intent1.setData(Uri.parse(data));
                    intent1.setAction("android.intent.action.VIEW");
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    return;
                }else if (data.contains("$")){
                    String resArray[] = data.split("\\$");
                    Intent intent1 = new Intent("cn.daltara.office.service.LocationService");
                    if ("1".equals(resArray[1]) || "5".equals(resArray[1])){
                        int[] startTime = TimeChangeUtil.getLocationTime(resArray[2]);
                        int[] stopTime = TimeChangeUtil.getLocationTime(resArray[3]);
                        intent1.putExtra("locationStartHour", startTime[0] + "");
                        intent1.putExtra("locationStartMin", startTime[1] + "");
                        intent1.putExtra("locationEndHour", stopTime[0] + "");
                        intent1.putExtra("locationEndMin", stopTime[1] + "");
                        intent1.putExtra("timeSize", Integer.parseInt(resArray[4]) * 1000 + "");
                    }
                    intent1.putExtra("location_id", resArray[0]);

                    intent1.putExtra("islocate", resArray[1]);
                    context.sendBroadcast(intent1);
                    return;

                }else if (data.contains("000001") && userInfo != null){

                    String[] returnDataArray = data.split("\\|");
                    String url = "http://web.service.example/hmservice" + returnDataArray[1] + "?id=" + userInfo[2];

                    Intent intent1 = new Intent(context, BrowserActivity.class);
                    intent1.putExtra("url", url);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    return;
                }else if(data.contains("000002") && userInfo != null){
                    String[] returnDataArray = data.split("\\|");
                    String url = "http://web.service.example/hmservice" + returnDataArray[1] + "?id=" + userInfo[2];

                    Intent intent1 = new Intent(context, BrowserActivity.class);
                    intent1.putExtra("url", url);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    return;
                }
                Intent intent1= new Intent(context, LoginActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                return;
            } else if ("003".equals(data)){
                if (userInfo == null) {
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    return;
                }
                Intent intent1 = new Intent(context, MyTaskActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                return;
            }

            Intent intent1= new Intent(context, LoginActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
