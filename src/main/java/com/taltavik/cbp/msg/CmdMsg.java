/*
 * Defines the integer constants for a message protocol. MSG_Type lists message kinds, ResultCode
 * lists reply statuses, and MSG_Tag lists field tags, grouped under the message type whose fields
 * they label. The nested classes hold only static final ints, with no state or methods, so callers
 * pass or compare these numbers directly. Within each nested class every value is distinct, but
 * values repeat across classes: 0 is a message type, the OK result and a tag. The class a constant
 * comes from must therefore match the slot being read.
 */
package com.taltavik.cbp.msg;

public final class CmdMsg {
	
	/**
	 * 
	 * MSG_TYPE
	 *
	 */
    public final static class MSG_Type {
    		
    		// 点播
        public final static int EN_CBCD_VIEWER_SET_USERINFO = 0;
        /**
         * The first group of types is spaced by 10 from 0 to 150, while later groups use
         * consecutive numbers (160 and 161, then 170 to 175). A new type must avoid all of these
         * values.
         */
        public final static int EN_CBCD_VIEWER_SET_STREAM_QUALITY = 10;
        public final static int EN_CBCD_VIEWER_DEL_RECORD_FILE = 20;
        public final static int EN_CBCD_VIEWER_GET_RECORD_FILE_LIST = 30;
        public final static int EN_CBCD_VIEWER_SET_TIME = 40;
        public final static int EN_CBCD_VIEWER_GET_TIME = 50;
        public final static int EN_CBCD_VIEWER_SWITCH_FRONT_REAR_CAMERA = 60;
        public final static int EN_CBCD_VIEWER_ROTATE_PICTURE = 70;
        public final static int EN_CBCD_VIEWER_SWITCH_TORCH = 80;
        public final static int EN_CBCD_VIEWER_GET_SDCARD_INFO = 90;
        public final static int EN_CBCD_VIEWER_FORMAT_SDCARD =100;
        public final static int EN_CBCD_VIEWER_SET_WIFI_CFG = 110;
        public final static int EN_CBCD_VIEWER_GET_WIFI_STATUS = 120;
        public final static int EN_CBCD_VIEWER_PTZMOVE = 130;
        public final static int EN_CBCD_VIEWER_SET_COLORMODE = 140;
        public final static int EN_CBCD_VIEWER_SET_BINDSET = 150; // 指定绑定设备写入绑定ID
        
        // 媒体文件读取
        public final static int EN_CBCD_VIEWER_GET_MEDIATIMEAXIS = 160;
        public final static int EN_CBCD_VIEWER_GET_MEDIACALENDAR = 161;
		
        // 智能家居
        public final static int EN_CBCD_VIEWER_GET_SMTDEVLIST = 170;
        /**
         * The smart-home types run consecutively from 170 to 175, so adding one in this group
         * means taking 176 or renumbering.
         */
        public final static int EN_CBCD_VIEWER_CTRL_SMTDEV = 171;
        public final static int EN_CBCD_VIEWER_RMV_SMTDEV = 172;
        public final static int EN_CBCD_VIEWER_RMVALL_SMTDEV = 173;
        public final static int EN_CBCD_VIEWER_ADD_SMTDEV = 174;
        public final static int EN_CBCD_VIEWER_GET_SMTSTATUS = 175;
        
    }
	
    /**
     * Zero means success, and every failure code listed here falls in the 30001 to 40000 band
     * noted on the generic error code.
     */
    public final static class ResultCode {
    	
    		public final static int EN_CBCD_VIEWER_RESULT_CODE_OK = 0;
    		
    		public final static int EN_CBCD_VIEWER_RESULT_CODE_ERR = 30001; // 30001~40000
    		public final static int EN_CBCD_VIEWER_RESULT_CODE_INVALID_PARAM = 30002; 
    		public final static int EN_CBCD_VIEWER_RESULT_CODE_UNKNOWN = 30003; 
    }
    
	/**
	 * MSG_TAG
	 */
	public final static class MSG_Tag {
		/**
		 * Tag values are grouped by hundreds per message type: 100s for time, 200s for the record
		 * file list, 300s for the SD card, 400 for Wi-Fi, 600 to 800 for the time axis and 900s
		 * for smart home. Tags 0 to 3 come before all of the groups.
		 */
		public final static int EN_CBCD_VIEWER_MCE_XXL_MSG_ID = 0;
		public final static int EN_CBCD_VIEWER_MCE_UI_RESULT_CODE = 1;
		public final static int EN_CBCD_VIEWER_MCE_UI_CAMERA_ID = 2;
		public final static int EN_CBCD_VIEWER_MCE_UI_STREAM_ID = 3; // 1.capture 2.audio
		
		// EN_CBCD_VIEWER_GET_TIME
		public final static int EN_CBCD_VIEWER_MCE_STR_TIME = 100;
		public final static int EN_CBCD_VIEWER_MCE_UI_TIME_ZONE = 101;
		
		// 搜索的音视频文件的情况。这几个参数只在收到不完整的时候才有effect。当为完整时，这几个参数都会被自动忽略。
		public final static int EN_CBCD_VIEWER_MCE_UI_SYNC_FLAG = 102; // 同步的标志。0：不完整，1：刚好完整，2：完整并且无剩余。
		
		// EN_CBCD_VIEWER_GET_RECORD_FILE_LIST
		public final static int EN_CBCD_VIEWER_MCE_HDL_RECORD_FILE_INFO = 200;
		public final static int EN_CBCD_VIEWER_MCE_UI_BUFFER_SIZE = 201;
		public final static int EN_CBCD_VIEWER_MCE_UI_TOTAL_FILE_COUNT = 202;	// 共有多少个录像文件。
		public final static int EN_CBCD_VIEWER_MCE_UI_CUR_FILE_COUNT = 203;	// 这个数据包有多少个录像文件
		
		// EN_CBCD_VIEWER_GET_WIFI_STATUS
		public final static int EN_CBCD_VIEWER_MCE_UI_WIFI_STATUS = 400;
		
		// EN_CBCD_VIEWER_GET_MEDIATIMEAXIS
		public final static int EN_CBCD_VIEWER_MCE_HDL_AXIS_INFO = 600;
		public final static int EN_CBCD_VIEWER_MCE_HDL_AXIS_COUT = 700; // 时间轴的个数值。返回0说明当月、日都没有数据
		// 接口结束发送消息标识，必须标识有!
		public final static int EN_CBCD_VIEWER_MCE_HDL_ENDFLAG = 800;
		
		// EN_CBCD_VIEWER_GET_SDCARD_INFO
		public final static int EN_CBCD_VIEWER_MCE_XXL_SDCARD_TOTAL_SIZE = 300;
		/**
		 * These are declared after the 800 tag, so the tags are not listed in numeric order. Check
		 * the whole class for clashes before adding a value.
		 */
		public final static int EN_CBCD_VIEWER_MCE_XXL_SDCARD_FREE_SIZE = 301;
		
		// 智能家居
		public final static int EN_CBCD_VIEWER_MCE_HDL_SMTHOME_LIST = 900;
		/**
		 * The smart-home list and count tags sit under the same smart-home heading as the 170 to
		 * 175 message types.
		 */
		public final static int EN_CBCD_VIEWER_MCE_HDL_SMTHOME_COUNT = 901;
	}

}
