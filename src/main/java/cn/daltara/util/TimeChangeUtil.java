/*
 * Reads hours and minutes from timestamp strings at fixed character positions, parses 'H:M' pairs,
 * formats hours, minutes and seconds as two-digit text, and formats the current time.
 */
package cn.daltara.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeChangeUtil {

	public TimeChangeUtil() {
	}
	
   public static int getChangeHour(String time){
	    int hourSecond = 0;
	    int hourFirst = 0;
	    // In a yyyy-MM-dd HH:mm layout, indexes 11 and 12 are the hour digits, e.g. "17" gives 7 +
	    // 1*10 = 17; a non-digit there throws NumberFormatException.
	    hourSecond = Integer.parseInt(time.substring(11, 12));
	    hourFirst = Integer.parseInt(time.substring(12, 13));
	   
	    if(hourSecond != 0) hourFirst  += hourSecond * 10;
	    return hourFirst;
   }
   
   public static int getChangeMinites(String time){
	   int minutesSecond = 0;
	   int minutesFirst = 0;
	   minutesSecond = Integer.parseInt(time.substring(14,15));
	   minutesFirst = Integer.parseInt(time.substring(15,16));
	   if(minutesSecond != 0) minutesFirst += minutesSecond*10;
	   return minutesFirst;
   }

   /**
    * 异常间隔截取
    * @param locationTime
    * @return
    */
   public static int[] getLocationTime(String locationTime){
	   
	   String[] time_array = locationTime.split(":");
	   
	   // "8:30" gives {8, 30}; input without ':' throws ArrayIndexOutOfBoundsException.
	   return new int[]{Integer.parseInt(time_array[0]),Integer.parseInt(time_array[1])};
   }
   /**
    * 获取签到时间
    * @param time
    * @return
    */
   public static String getCheckTime(String time){
	   // Takes characters 11 to 15, the HH:mm part of a yyyy-MM-dd HH:mm string.
	   return time.substring(11, 16);
   }
   
   public static String changeHours(int hours,int minutes){
	   String time = "";
	   // Pads single digits with a zero, e.g. (7, 5) gives "07:05" and (12, 30) gives "12:30".
	   if(hours < 10){
		   time += "0" + hours;
	   }else{
		   time += hours;
	   }
	   if(minutes < 10){
		   time += ":0" + minutes;
	   }else{
		   time += ":" + minutes;
	   }
	   return time;
   }
   
   public static String changeSeconds(int seconds){
	   String time = "";
	   if(seconds < 10){
		   time += "0" + seconds;
	   }else{
		   time += seconds;
	   }
	   return time;
   }
   
   public static String getTime(){
	   SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	   return sDateFormat.format(new   Date());
   }

}
