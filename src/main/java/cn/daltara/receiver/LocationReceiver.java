package cn.daltara.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.daltara.office.service.LocationService;
import cn.daltara.office.service.OnceLocationService;

import java.util.List;

public class LocationReceiver extends BroadcastReceiver{
	 @Override
	    public void onReceive(Context context, Intent intent) {
	        Intent intentLocation = new Intent(context,LocationService.class);
	        intentLocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        Intent intentOnceLocation = new Intent(context,OnceLocationService.class);
	        intentOnceLocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        if ("0".equals(intent.getStringExtra("islocate"))){
	        	intentLocation.putExtra("location_id",intent.getStringExtra("location_id"));
		        intentLocation.putExtra("islocate", intent.getStringExtra("islocate"));
		        context.startService(intentLocation);
	        }else if ("1".equals(intent.getStringExtra("islocate")) || "5".equals(intent.getStringExtra("islocate"))){
	        	Log.e("locate", intent.getStringExtra("islocate"));
	        	intentLocation.putExtra("locationStartHour", intent.getStringExtra("locationStartHour"));
	        	intentLocation.putExtra("locationStartMin", intent.getStringExtra("locationStartMin"));
	        	intentLocation.putExtra("locationEndHour", intent.getStringExtra("locationEndHour"));
	        	intentLocation.putExtra("locationEndMin", intent.getStringExtra("locationEndMin"));
		        intentLocation.putExtra("location_id",intent.getStringExtra("location_id"));
		        intentLocation.putExtra("islocate", intent.getStringExtra("islocate"));
		        intentLocation.putExtra("timeSize", intent.getStringExtra("timeSize"));
		        context.startService(intentLocation);
	        }else if ("2".equals(intent.getStringExtra("islocate"))){
	        	intentOnceLocation.putExtra("location_id",intent.getStringExtra("location_id"));
	        	intentOnceLocation.putExtra("islocate", intent.getStringExtra("islocate"));
	        	intentOnceLocation.putExtra("service_is_on",isServiceWork(context,"cn.daltara.office.service.LocationService"));
	        	context.startService(intentOnceLocation);
	        }else if ("3".equals(intent.getStringExtra("islocate"))){
	        	intentOnceLocation.putExtra("location_id",intent.getStringExtra("location_id"));
	        	intentOnceLocation.putExtra("islocate", intent.getStringExtra("islocate"));
	        	context.startService(intentOnceLocation);
	        } else {
	        	context.startService(intentLocation);
	        }
	    }

	    public boolean isServiceWork(Context mContext, String serviceName) {
	        boolean isWork = false;
	        ActivityManager myAM = (ActivityManager) mContext
	                .getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
	        if (myList.size() <= 0) {
	            return false;
	        }
	        for (int i = 0; i < myList.size(); i++) {
	            String mName = myList.get(i).service.getClassName();
	            if (mName.equals(serviceName)) {
	                isWork = true;
	                break;
	            }
	        }
	        return isWork;
	    }
}
