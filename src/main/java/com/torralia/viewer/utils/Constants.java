/*
 * Shared string keys and numeric codes for intent extras, broadcasts, storage subpaths, barcode
 * fields, payment and cloud-service states, message codes and alarm types. Most are static final
 * compile-time constants. The server OS type codes are the exception: they are read from RvsOSType
 * when the class loads.
 */
package com.torralia.viewer.utils;

import com.taltavik.rvs.viewer.constant.RvsOSType;

public class Constants {
	public static final String DEFAULT_USER_NAME = "admin";
	public static final String INTENT_CID = "cid";
	public static final String INTENT_WIFI = "apwifi";
	public static final String INTENT_PASSWORD = "password";
	public static final String INTENT_SSID = "ssid";
	public static final String INTENT_USERNAME = "username";
	public static final String INTENT_CAMERA_NAME = "camera_name";
	public static final String INTENT_DEGREES = "degrees";
	public static final String INTENT_FISHEYEMODE = "fisheyeMode";
	public static final String INTENT_SETUPMODE = "setupMode";
	public static final String INTENT_ISMAINVIEW = "isFromMainAp";
	public static final String AP_MODE_SAVE = "ap_mode_save";
	public static final String AP_HAS_ONLINE = "AP_HAS_ONLINE";
	public static final String AP_CID_SAVE = "ap_cid_save";

	/**
	 * Ends with "/" so each path below joins without adding a separator, e.g. DIRNAME + "capture"
	 * gives "mgis/capture".
	 */
	public final static String DIRNAME = "mgis/";
	public final static String CAPTURE_IAMGE_PATH = DIRNAME + "capture";
	public final static String CAPTURE_TIMELINEIAMGE_PATH = DIRNAME + "timelinecapture";
    public final static String RECORD_VIDEO_PATH = DIRNAME + "recordVideo";
	public final static String LOCAL_ICON_PATH = DIRNAME + "icon";
	public final static String LOCAL_CID_ICON_PATH = DIRNAME + "cid_icon";
	public final static String LOCAL_ACCOUNT_ICON_PATH = DIRNAME + "account_icon";
	public final static String CRASH_LOG_PATH = DIRNAME + "Log_viewer";

	public final static String CUR_POSTION = "cur_postion";

	public final static String COM_OR_CN = "com_or_cn";
	public final static String _COM = "com";
	public final static String _CN = "cn";

	/**
	 * Not final, so these are set from the RvsOSType values during class initialization rather
	 * than inlined into callers at compile time.
	 */
	public static int SER_TYPE_WINDOWS = RvsOSType.WINDOWS.intValue();
	public static int SER_TYPE_IOS = RvsOSType.IOS.intValue();
	public static int SER_TYPE_MAC = RvsOSType.MAC.intValue();
	public static int SER_TYPE_ANDROID = RvsOSType.ANDROID.intValue();
	public static int SER_TYPE_IPC_LINUX = RvsOSType.IPC_LINUX.intValue();
	public static int SER_TYPE_ANDROID_TV = RvsOSType.ANDROID_TV.intValue();
	public static int SER_TYPE_UNKNOWN = RvsOSType.UNKNOWN.intValue();

	/**
	 * This is the platform's connectivity-change broadcast action string.
	 */
	public final static String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public final static String CONNECTIVITY_SESSION_STATE = "torralia.viewer.session_state";
	public final static String CONNECTIVITY_SER_ONLINE_STATE = "torralia.viewer.ser_online_state";
	public final static String JUMP_TO_MAIN_PAGE = "jump_to_main_page";

	public static final String LIST_KEY = "list_key";

	public static final String FILE_TIME = "filetime";
	public static final String VIDEO_DATE = "videodate";
	public static final String FILE_TYPE = "filetype";

	/* 推送用到的字段 */
	public static final String PUSH_CID_MSG = "push_cid_msg";
	public static final String PUSH_NAME = "push_name";
	public static final String PUSH_TYPE = "push_type";

	public static final String BARCODE_RESULT = "barcode_result";
	/**
	 * Every field prefix already ends in "=", so a barcode reads as key=value pairs separated by
	 * "&".
	 */
	public static final String BARCODE_SPLITER = "&";
	public static final String BARCODE_CID = "cid=";
	public static final String BARCODE_USER_NAME = "username=";
	public static final String BARCODE_PASSWORD = "password=";
	public static final String BARCODE_DEVICE_ID = "deviceid=";
	public static final String BARCODE_NAME = "name=";

	public final static int TIME_OUT = -3030;

	public final static int PAY_SUCCESS = 1000;
	/**
	 * Derived from PAY_SUCCESS, so ORDER_FAIL is 1032 and QUERY_FAIL is 1031; changing PAY_SUCCESS
	 * shifts all of these codes.
	 */
	public final static int ORDER_FAIL = PAY_SUCCESS + 32;
	public final static int QUERY_FAIL = PAY_SUCCESS + 31;

	/**
	 * COMBO_GIF is 1001, and each plan id below builds on the previous one: 1064, then 1096, then
	 * 1128.
	 */
	public final static int COMBO_GIF = PAY_SUCCESS + 1;
	/* 7天录制套餐id */
	public final static int COMBO_7_DAYS = COMBO_GIF + 63;
	/* 15天录制套餐id */
	public final static int COMBO_15_DAYS = COMBO_7_DAYS + 32;
	/* 30天录制套餐id */
	public final static int COMBO_30_DAYS = COMBO_15_DAYS + 32;

	/**
	 * Cloud service states stored as plain ints, 0 to 2.
	 */
	public static final int CLOUDTYPE_NO_SERVICE = 0;
	public static final int CLOUDTYPE_IN_SERVICE = 1;
	public static final int CLOUDTYPE_IN_SAVE = 2;

	public static final int CHARGE_ID = 1;
	public static final long POID = 41;
	/**
	 * The product ids 1000, 1001 and 1004 are declared as int, while POID above is a long.
	 */
	public static final int POID_MONTHLY = 1000;
	public static final int POID_YEARLY = 1001;
	public static final int POID_POINTS = 1004;
	public static final int PAYTYPE_MONEY = 1;
	public static final int PAYTYPE_POINT = 3;

	public final static int TYPE_LINE = 0;
	public final static int TYPE_ZONE = 1;
	/* 多平台支付， PAYPAL是海外平台 ，google 是playstore平台， alipay 和weixin是国内平台 */
	public final static String PAYPLATFORM_FOREIGN = "paypal";
	public final static String PAYPLATFORM_PLAY = "google";
	public final static String PAYPLATFORM_DOMESTIC = "alipay";
	public final static String PAYPLATFORM_WEIXIN = "weixin";
	public final static String GIF_PATH = "gif_path";
	/**
	 * File extensions include the leading dot, so they can be appended directly to a base name.
	 */
	public final static String VIDEO_MP4 = ".mp4";
	public final static String IMG_JPG = ".jpg";
	public final static String VIDEO_TAB_TYPE = "video_type";
	/* 有关广播的参数 */
	public final static String CONNECTED = "connected";
	public final static String ONLINE = "online";
	public final static String DELAY_BROADCAST = "viewer_push_delay_time";

	/* 登录结果 */
	public static final String LOGIN_RESULT = "begin_login_result";

	/* 是否更新cid列表状态 */
	public final static String UPDATE_CID_CLOUD_STATUS = "UPDATE_CID_CLOUD_STATUS";

	String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
	public static final String SMART_DEVICE_FLAG = "show_smart_device_button_flag";
	public static final String ADD_SMART_EXIT_FLAG = "add_smart_exit_flag";
	public static final String WXPAY_STATUS = "torralia.viewer.wxpay.status";
	public static final String Push_Icon = "push_icon";
	/**
	 * Six consecutive message codes, 99001 to 99006, so a handler can tell each cloud query apart.
	 */
	public static final int MSG_QUERY_CLOUD_DAYS = 99001;
	public static final int MSG_QUERY_CLOUD_FILES_ALARM = 99002;
	public static final int MSG_QUERY_CLOUD_ICON = 99003;
	public static final int MSG_QUERY_CLOUD_FILES_DATE = 99004;
	public static final int MSG_QUERY_CLOUD_FILES_TIMELAPSE = 99005;
	public static final int MSG_QUERY_CLOUD_FILE_DEL = 99006;

	/**
	 * RENEW_FLAG and VIP_FLAG hold different values, so the two states can be told apart.
	 */
	public static final int CLOUD_RENEW_DAY = 2;
	public static final int RENEW_FLAG = 1;
	public static final int VIP_FLAG = 2;

	/* 监测报警类型 */
	public static final String TYPE_MOTION_DETECTION = "101";
	public static final String TYPE_MOTION_DOOR = "201";
	public static final String TYPE_MOTION_SMOKE = "202";
	public static final String TYPE_MOTION_GAS = "203";
	public static final String TYPE_MOTION_PIR = "204";
	public static final String TYPE_MOTION_IMMERSION = "205";
	public static final String TYPE_MOTION_EMERGENCY = "206";

	public static final String FAKE_CID = "xxxxxxxx";
}
