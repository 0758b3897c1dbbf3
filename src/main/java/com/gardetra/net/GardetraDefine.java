/*
 * Maps numeric request action codes to server endpoint paths and builds full request URLs by
 * prefixing a base address. getUrl(int) picks the path for a code and hands it to getUrl(String),
 * which chooses the formal or test base by the OFFICIAL flag. For example, login (1100) gives
 * "/coach/login", and with OFFICIAL true the result is FORMAL followed by "/coach/login". A code
 * with no case leaves the path empty, and the empty path makes the result null.
 */
package com.gardetra.net;

import android.text.TextUtils;

public class GardetraDefine {
	/**
	 * Read on every getUrl call, so changing it at run time switches the base only for URLs built
	 * afterwards.
	 */
	public static boolean OFFICIAL = true;
	/**
	 * Taken from the system property named here when it is set, else from the default; resolved
	 * once when the class loads.
	 */
	public static final String FORMAL = System.getProperty("gardetra.server", "http://203.0.113.10:8007");
	public static final String TEST = "http://192.168.1.64:8091/guangzhu/";
	public static final int coach_infos = 1909; // 获取教练信息
	/**
	 * The action codes must stay distinct, since each is a case label in getUrl(int) and duplicate
	 * labels do not compile.
	 */
	public static final int register = 1000;
	public static final int location = 1111;
	public static final int login = 1100;
	public static final int get_qr_code = 1115;
	public static final int perfect_data = 1200;
	public static final int venues_list = 1201;
	public static final int home_page_fragment = 1300;
	public static final int mine_collection_student = 1301;
	public static final int order_serch = 1501;
	public static final int schedule_today = 1401;
	public static final int schedule_student = 1402;
	public static final int coach_course_time = 4000; // 教练排课日历
	public static final int schedule_course = 1403;
	public static final int schedule_edit = 1404;
	public static final int collect_student = 1708;
	public static final int space_publish_diary = 1602;
	public static final int space_diary_list = 1603;
	public static final int student_info = 1705;
	public static final int student_affair = 1706;
	public static final int space_cancle_affairs = 1604;
	public static final int account_info = 1113;
	public static final int coach_weekincome = 5000;// 教练周课量统计
	public static final int space_evalucation = 1605;
	
	public static final int sys_notice = 3100;
	public static final int sys_coach_protocol = 3200;
	public static final int sys_about = 3300;
	
	public static final int change_password = 1110;
	public static final int click_student_affairs = 1809;
	public static final int order_serch_details = 1502;
	public static final int cancle_collect_student = 1709;
	public static final int coach_course_category = 1202; // 课程类别
	public static final int coach_performance = 1303; // 月绩效
	public static final int find_password = 1112;
	
	public static final int get_token = 2909;

	/**
	 * Returns null for a null or empty path rather than the bare base address.
	 */
	public static String getUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			return (OFFICIAL ? FORMAL : TEST) + url;
		}
		return null;
	}
	
	public static String getUrl(int action) {
		String url = "";
		switch (action) {
		case register:
			url = "/coach/add";
			break;
		case login:
			url = "/coach/login";
			break;
		case get_qr_code:
			url = "/recaptcha";
			break;
		case perfect_data:
			url = "/coach/update";
			break;
		case venues_list:
			url = "/coach/store";
			break;
		case home_page_fragment:
			url = "/coach/coursestat";
			break;
		case mine_collection_student:
			url = "/coach/member/favorite";
			break;
		case order_serch:
			url = "/coach/member/buy";
			break;
		case schedule_today:
			url = "/coach/schedule";
			break;
		case schedule_student:
			url = "/coach/member/list";
			break;
		case schedule_course:
			url = "/coach/expending";
			break;
		case schedule_edit:
			url = "/coach/schedulemodify";
			break;
		case space_publish_diary:
			url = "/coach/dynamicinfo/append";
			break;
		case collect_student:
			url = "/coach/favorite/append";
			break;
		case student_info:
			url = "/coach/member/memberinfo";
			break;
		case student_affair:
			url = "/coach/member/dynamiclist";
			break;
		case space_diary_list:
			url = "/coach/dynamicinfo/list";
			break;
		case space_cancle_affairs:
			url = "/coach/dynamicinfo/remove";
			break;
		case location:
			url = "/coach/locate";
			break;
		// student_info and account_info share this path, so both codes yield the same URL.
		case account_info:
			url = "/coach/member/memberinfo";
			break;
		case space_evalucation:
			url = "/coach/dynamicinfo/reply";
			break;
		case coach_infos:
			url = "/coach/infos"; // 获取教练信息
			break;
		case sys_notice:
			url = "/notice/sys_coach_notice";
			break;
		case sys_coach_protocol:
			url = "/notice/sys_coach_protocol";
			break;
		case sys_about:
			url = "/notice/sys_coach_about";
			break;
		case change_password:
			url = "/coach/updatepass";
			break;
		case coach_course_time:
			url = "/coach/expendingdate"; // 教练排课日历
			break;
		case coach_weekincome:
			url = "/coach/weekincome"; // 课程量统计
			break;
		case click_student_affairs:
			url = "/quickappraise/dynamicinfo";
			break;
		case order_serch_details:
			url = "/coach/member/buyinfo";
			break;
		case cancle_collect_student:
			url = "/coach/favorite/remove";
			break;
		case coach_course_category:
			url = "/coach/coursetype"; // 课程类别
			break;
		case coach_performance:
			url = "/coach/performance"; // 月绩效
			break;
		case find_password:
			url = "/coach/recovery";
			break;
		case get_token:
			url = "/oauth/token";
			break;
		// Unknown codes leave url empty, so the call below returns null.
		default:
			break;
		}
		return getUrl(url);
	}
}
