/*
 * Holds the app's shared configuration as static fields: service endpoint URLs, fixed identifiers,
 * local storage folders, a location interval, keys and a cache flag. Endpoints are either RootUrl
 * plus a path or full literals on several other hosts. The final String fields built only from
 * literals are compile-time constants, which Java copies into every class that reads them, so a
 * change here takes effect only after those classes are recompiled. Many URLs end in '?' or
 * 'name=' and expect the caller to append the query, while three contain one %s for String.format.
 */
package cn.daltara.util;

import android.os.Environment;

public class Config {
	/**
	 * Only fields written as RootUrl + path are derived from this; literal URLs on the same host
	 * do not follow a change here.
	 */
	public static final String RootUrl = "http://web.carservice.example/hmservice";
	
	/**
	 * Ends in '?', so callers append their own key=value query pairs straight onto it; the same
	 * holds for the other fields ending in '?'.
	 */
	public static final String UPDATE_CHECKURL = "http://web.office.example/oaservice/service/application.asmx/checkUpdate2V1?";
	public static final String UploadUrl = "http://file.upload.example/UploadService.asmx/UploadImage";
	public static final String RUploadUrl = "http://file.upload.example/UploadService.asmx/RUploadImage";
	
	public static final String SEND_JOB_PIC = "http://web.office.example/UploadFileService/UploadService.asmx/PatrolUploadImage";
	public static final String CheckInUrl = "http://web.office.example/oaservice/";
	/**
	 * Despite the name, this is a page URL built on RootUrl, not text to display.
	 */
	public static final String AboutUsText = RootUrl+"/About.aspx";
	/**
	 * Ends in 'userName=', so the caller appends only the user name value, and any further
	 * parameter needs its own '&name=value'; fields ending in TaskID=, username= or id= work the
	 * same way.
	 */
	public static final String AddUserMobileUserInfo = RootUrl + "/v3/MobileService.asmx/AddUserMobileUseInfoTwoV1?userName=";
	/**
	 * ClaimsImgUrl, claimsImageUpload and claimsVideoUpload share one host with an explicit port,
	 * separate from RootUrl and the other upload host.
	 */
	public static final String ClaimsImgUrl = "http://file.office.example:9090/web/uploadServlet";
	/**
	 * Base on the upload file host with a trailing slash, so a relative path appended here should
	 * not start with '/'.
	 */
	public static final String PhtotUrl = "http://file.upload.example/";
	public static final String ClaimsDetailInfoUrl = RootUrl + "/v3/Mobileservice.asmx/GetMemberInfoByTaskID?TaskID=";
	/**
	 * Unlike locationsUploadUrl on the next line, this one ends in '?' and takes its parameters in
	 * the query string.
	 */
	public static final String locationUploadUrl = RootUrl + "/v3/MobileService.asmx/AdduserlocationinfoFive?";
	public static final String locationsUploadUrl = RootUrl + "/v3/MobileService.asmx/AdduserlocationinfoJson";
	public static final String claimsImageUpload = "http://file.office.example:9090/web/imageUpload";
	public static final String claimsVideoUpload = "http://file.office.example:9090/web/videoUpload";
	public static final String claimsImageNameUpload = RootUrl + "/v3/MobileService.asmx/AddServiceImageTabUploadFile?";
	public static final String claimsVideoNameUpload = RootUrl+ "/v3/MobileService.asmx/AddServiceVideoTabUploadFileV1?";
	public static final String claimsImgItemsUrl = RootUrl + "/v3/MobileService.asmx/GteTaskPhotoItem?";
	public static final String claimsAllApplyUrl = RootUrl + "/v3/MobileService.asmx/GetAllApplyTaskListByApplyID?";
	public static final String claimsDetailApplyUrl = RootUrl + "/v3/MobileService.asmx/GetApplyInfoByApplyIDV1?";
	public static final String CooperateStation = RootUrl + "/v3/MobileService.asmx/GetTabPartnerV1?";
	public static final String imgsUrl = RootUrl + "/v3/MobileService.asmx/GetSlides";
	public static final String TheStation = RootUrl + "/v3/MobileService.asmx/GetTabServiceStationV1?";
	/**
	 * Ends in '/', so an icon file name is appended directly to form the full image URL.
	 */
	public static final String iconUrl = RootUrl + "/Images/micon/";
	public static final String updateCid = RootUrl + "/v3/mobileservice.asmx/AddMobileMapInfoTwoV1?userName=";
	public static final String submitClaimsApplyUrl = RootUrl + "/v3/Mobileservice.asmx/AddTaskApply?";
	public static final String getMyClaimsInfoUrl = RootUrl + "/v3/Mobileservice.asmx/GetTaskListBykeyword?";
	public static final String SuggestionFeedBack = RootUrl + "/v3/MobileService.asmx/AddFeedbackV1?";
	public static final String LocationFeedback = RootUrl + "/v3/MobileService.asmx/UpdateInstructionData";
	
	//照片检查项与照片回看
	public static final String GetAllPictureMsg = RootUrl + "/v3/MobileService.asmx/GetPhotoCheckItemV1?";
	public static final String GetReLookPictureMsg = RootUrl + "/v3/MobileService.asmx/GetPhotoServiceV1?";
	
	/**
	 * RootUrl with a trailing slash, a base onto which relative paths are appended.
	 */
	public static final String dialogUrl = RootUrl + "/";
	public static final String GetDialogAdress = RootUrl + "/v3/MobileService.asmx/GetTabPartnerChannelV1";
	
	//定位时间
	public static final String isLocation = "http://web.office.example/oaservice/service/sign.asmx/locationV1?";
	
	//签到
	public static final String CheckInID = "1807";
	public static final String ClaimManagerID = "1806";
	public static final String ChannalCheckInID = "1811";
	public static final String RescueTaskId = "1821";
	/**
	 * The login and sign endpoints live on the office host, not under RootUrl, so they are edited
	 * independently of it.
	 */
	public static final String LoginUrl = "http://web.office.example/oaservice/Service/UserServices.asmx/userLoginV1?";
	public static final String GetCheckMsg = "http://web.office.example/oaservice/Service/Sign.asmx/GETInfoV1?";
	public static final String QuickCheckMsg = "http://web.office.example/oaservice/Service/Sign.asmx/SignSpeed";
	public static final String TraveCheckMsg = "http://web.office.example/oaservice/Service/Sign.asmx/SignAction3";
	public static final String TraveActivation = "http://web.office.example/oaservice/Service/Sign.asmx/GetDeviceInfoV1?";
	public static final String GetOAUserID = "http://web.office.example/oaservice/Service/Sign.asmx/GETUIDV1?";
	public static final String TraveNote = "http://web.office.example/oaservice/Service/Sign.asmx/SignNote?";
	public static final String DelActivation = "http://web.office.example/oaservice/Service/Sign.asmx/earsedeviceKeyV1?";
	public static final String GetOftenTalk = "http://web.office.example/oaservice/service/UserServices.asmx/GetRecentContactV1?";
	public static final String StoreOftenTalk = "http://web.office.example/oaservice/service/UserServices.asmx/WriteRecentContactV1?";
	public static final String GetFullNameUrl = "http://web.office.example/oaservice/service/serviceinfo.asmx/GetFullNameV1?username=";
	public static final String PartnerName = "http://web.office.example/oaservice//service/ServiceInfoV2.asmx/GetDepUserByIDV1?";
	public static final String SendAddress = "http://web.office.example/oaservice/service/UserServices.asmx/PushMsg";
	
	//渠道签到、渠道历史
	public static final String ChannalCheckIn = "http://web.office.example/oaservice/service/Sign.asmx/SignOnChannelManagerV1";
	public static final String GetChannalHistory = "http://web.office.example/oaservice/service/Sign.asmx/GetChannelManagerSignHistoryTodayV1?";
	
	//定位传输文件路径
	public static final String UploadExceptionFileNetPath = "";
	public static final String BackUrl = "http://app.example/back";
	/**
	 * Contains one %s and is used through String.format, e.g. String.format(CheckItemUrl, "42")
	 * ends in MemberID=42; CheckListUrl and SumUrl work the same way with employeeID and id.
	 */
	public static final String CheckItemUrl = "http://web.carservice.example/hmservice/CarCheck/CheckItem.aspx?MemberID=%s";
	public static final String CheckListUrl = "http://web.carservice.example/hmservice/CheckList.aspx?employeeID=%s";
	public static final String ServiceUploadUrl = "http://file.upload.example/UploadService.asmx/ServiceUploadImage";
	public static final String ServiceTaskUpload = "http://file.upload.example/UploadService.asmx/UploadServiceTaskImg";
	
	public static final String CenterChange = "http://web.office.example/cu.html?";
	
	//获取显示图片
	public static final String GetImgsUrl = "http://web.carservice.example/hmservice/v2/ServiceInfo.asmx/GetTABAuthorityPageV2?";
	
	//网络文件查看
	public static final String getAuthenticatioURl = "http://web.carservice.example/hmservice/v3/MobileService.asmx/GetTabUploadFileV1?";
	
	//视频与图片的本地保存目录
	public static final String videoSaveUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/TestVideo/";
	/**
	 * Like videoSaveUrl, computed by calling Environment once when Config is first loaded, so it
	 * is not a compile-time constant and does not follow a later change of storage; both end in
	 * '/' so a file name can be appended directly.
	 */
	public static final String imageSaveUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/TestImage/";
	
	//待处理定位时间间隔
	public static int locationScanSpan = 30 * 1000;
	
	//拨号链接
	public static final String TelListUrl = RootUrl + "/tellist.aspx";
	
	public static final String SumUrl = RootUrl + "/sum/default.aspx?id=%s";
	
	//我的服务
	public static final String MyServicesURL = RootUrl + "/MaintenancePlan/Servicelist.aspx?id=";
	
		/**
		 * Mutable global flag that stays false until some code sets it; being static, its value is
		 * shared across the process and lost when the process ends.
		 */
		public static boolean isLruCache = false;
	
	public static final long fiveDaySeconds = 5184000L; 
	
	//一些涉及到加密的密码
	public static final String DESKey = "DES_KEY_PLACEHOLDER"; 
	public static final String sKey = "S_KEY_PLACEHOLDER";
	/**
	 * Already in name=value form, so it can be appended to a query string as it stands, after '?'
	 * or '&'.
	 */
	public static final String mKey ="authno=AUTH_NO_PLACEHOLDER";
	
	//人员查询链接
	public static String SEARCH_PERSON = "http://web.office.example/oaservice//service/ServiceInfoV2.asmx/GetNativeEmployeeTel?";
	//人员查询总名单
	public static String SEARCH_PERSON_NUMBER = "http://web.office.example/oaservice//service/ServiceInfoV2.asmx/GetNativeEmployeeTelCountV1?";
	//部门名称
	public static String SEARCH_PART_LIST = "http://web.office.example/oaservice//service/ServiceInfoV2.asmx/GetNativeOrganizeListV1?parent_id=0005A41F-0000-0000-0000-0000FDA5314A";
	//部门子节点
	public static String SEARCH_SUN_PART_LIST = "http://web.office.example/oaservice//service/ServiceInfoV2.asmx/GetNativeOrganizeListV1?parent_id=";
	//搜索常用应用
	public static String ALWAYS_USE_PROGRAMS = "http://web.carservice.example/hmservice/v3/MobileService.asmx/GetCommonApplicationV1";
	//添加常用应用
	public static String ADD_APPS = "http://web.carservice.example/hmservice/v3/MobileService.asmx/AddCommonApplicationV1";
	//删除常用应用
	public static String DEL_APPS = "http://web.carservice.example/hmservice/v3/MobileService.asmx/DeleteCommonApplicationV1";
	/**
	 * This and the other non-final String endpoints in this block are not compile-time constants,
	 * so they are read at run time rather than inlined, and any code may reassign them for every
	 * later caller.
	 */
	public static String SEND_CHECK_HISTORY = "http://web.office.example/oaservice/service/UserServices.asmx/UploadFile";
	//修改常用应用链接
	public static String UPDATE_ORDER = "http://web.carservice.example/hmservice/v3/MobileService.asmx/UpdateCommonApplicationV1";
	//提醒消息数目
	public static String GET_SIGN_NUM = "http://web.office.example/oaservice/service/newslistservice.asmx/haveNewsV1";
	//审批提醒消息数目
	public static String GET_APPROVE_NUM = "http://web.office.example/oaservice/service/checkout.asmx/havenewcheckoutV1";
	//进店提醒设置
	public static String ADD_NOTIFY_SETTING = "http://web.office.example/oaservice/service/CheckOut.asmx/AddUCMLSignSettingV1";
	//获取进店提醒设置
	public static String GET_NOTIFY_SETTING = "http://web.office.example/oaservice/service/CheckOut.asmx/GetUCMLSignSettingV1";
	//巡店工作内容提交
	public static String SEND_JOB_DETAIL = "http://web.office.example/oaservice//Service/CheckOut.asmx/AddPatrolStoreContentV2";
	//巡店历史
	public static String CHANNAL_HISTORY_LIST = "http://web.office.example/oaservice//FunctionModel/PatrolSign/patrolsignrecords.aspx";
	
	//设置界面链接
	public static String UPDATE_WORKSTATE = "http://172.16.10.24/OfficeService/v3/MobileService.asmx/UpdateWorkingStatus";
	/**
	 * GET_WORKSTATE and UPDATE_WORKSTATE use a fixed numeric host rather than the named hosts used
	 * elsewhere, so they must be edited separately from RootUrl.
	 */
	public static String GET_WORKSTATE = "http://172.16.10.24/OfficeService/v3/MobileService.asmx/GetWorkingStatus";
	public static String GET_PERSON_DETAIL ="http://web.office.example/oaservice//Service/ServiceInfoV2.asmx/GetEmployeeInformation";
	
	//手势秘钥
	public static Key key = new Key();
	
	/**
	 * These five carservice endpoints spell out RootUrl's host and path instead of concatenating
	 * it, so editing RootUrl alone leaves them on the old address.
	 */
	public static String CHECK_PICNUM = "http://web.carservice.example/hmservice/v3/MobileService.asmx/GetTaskPicNew";
	public static String MY_TASK = "http://web.carservice.example/hmservice/v3/carservice.asmx/MyTask";
	public static String TASK_DETAIL = "http://web.carservice.example/hmservice/v3/carservice.asmx/GetTaskDetail";
	public static String RESUCE_UPDATE_ORDER = "http://web.carservice.example/hmservice/v3/carservice.asmx/UpdateOrderState";
	public static String CASH_PAY = "http://web.carservice.example/hmservice/v3/carservice.asmx/CashBalance";
	
	
	/**
	 * No-argument constructor with an empty body; every field is static, so an instance carries
	 * nothing.
	 */
	public Config() {
	}
}
