/*
 * Static helpers: a thread-policy installer, a seven-person sample list, and index-matched title
 * and subtitle arrays.
 */
package cn.daltara.task;

import android.os.StrictMode;

import java.util.ArrayList;

public class Tools {
	public static ArrayList<Person> personList;

	/**
	 * Installs a thread policy that enables every detection and logs violations.
	 */
	public static void closeStrictMode() {
		// 运行在一个StrictMode模式
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build());
	}

	/**
	 * Each call replaces the static personList. Work numbers run "0000" to "0006".
	 */
	public static ArrayList<Person> getList() {
		personList = new ArrayList<Person>();
		for (int i = 0; i < 7; i++) {
			Person person = new Person();
			person.setPersonName("测试员" + i);
			person.setCON_EMAIL_ADDR("user@mail.example");
			person.setWorkNumber("000" + i);
			person.setMobilePhone("10000000000");
			person.setWORK_PH_NUM("0000-00000000");
			person.setOrgName("财务室");
			person.setPostName("首席会计");
			person.setHidden(0);
			personList.add(person);
		}
		return personList;
	}

	/**
	 * BIG_TITLES and SMALL_TITLES both have seven entries, and each subtitle matches the title at
	 * the same index.
	 */
	public static String[] BIG_TITLES = { "公告", "日志", "签到", "审批", "任务", "客户",
			"客户合作" };

	public static String[] SMALL_TITLES = { "企业重要消息", "工作汇报，周报，日报", "每日准时签到，我们一起加分",
			"请假，加班，各类审批", "分配任务，逐一跟踪", "管理客户信息，掌握最新动态", "方案，拜访，各类信息管理" };

	public static int[] IMAGES = new int[]{};
}
