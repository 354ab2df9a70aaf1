/*
 * Maps the numeric result codes of adding a smart device to constants: 0 is success and 30001 to
 * 30011 are specific failures. intValue gives the code back, and valueOfInt turns a code into its
 * constant.
 */
package com.taltavik.rvs.viewer.constant;

public enum AddSmtDeviceType {
    EN_CBCD_VIEWER_RESULT_CODE_OK(0),		// OK
    EN_CBCD_VIEWER_RESULT_CODE_ERR(30001),		// ERROR
    EN_CBCD_VIEWER_RESULT_CODE_INVALID_PARAM(30002),	// INVALID PARAM
    EN_CBCD_VIEWER_RESULT_CODE_UNKNOWN(30003),		// Unknown
    EN_CBCD_VIEWER_RESULT_CODE_UNSUPPORT(30004),	//不支持的设备
    EN_CBCD_VIEWER_RESULT_CODE_NO_FILE(30005),	//没有设备包文件
    EN_CBCD_VIEWER_RESULT_CODE_NO_DEV(30006),		//没有设备
    EN_CBCD_VIEWER_RESULT_CODE_NO_BLUE(30007), 	//蓝牙错误
    EN_CBCD_VIEWER_RESULT_CODE_DEVBUSS(30008), 	//设备忙
    EN_CBCD_VIEWER_RESULT_CODE_DEVFULL(30009),  //设备已满
    EN_CBCD_VIEWER_RESULT_CODE_DEVNOTEXIST(30010),//设备不存在
    EN_CBCD_VIEWER_RESULT_CODE_DEVEXIST(30011);   //设备已存在

    /**
     * The numeric code fixed for each constant in its declaration.
     */
    private int value;

    AddSmtDeviceType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Finds the constant through an explicit switch rather than a scan of values(). A listed code
     * such as 30009 gives EN_CBCD_VIEWER_RESULT_CODE_DEVFULL.
     */
    public static AddSmtDeviceType valueOfInt(int value) {
        switch(value) {
            case 0: return EN_CBCD_VIEWER_RESULT_CODE_OK;
            case 30001: return EN_CBCD_VIEWER_RESULT_CODE_ERR;
            case 30002: return EN_CBCD_VIEWER_RESULT_CODE_INVALID_PARAM;
            case 30003: return EN_CBCD_VIEWER_RESULT_CODE_UNKNOWN;
            case 30004: return EN_CBCD_VIEWER_RESULT_CODE_UNSUPPORT;
            case 30005: return EN_CBCD_VIEWER_RESULT_CODE_NO_FILE;
            case 30006: return EN_CBCD_VIEWER_RESULT_CODE_NO_DEV;
            case 30007: return EN_CBCD_VIEWER_RESULT_CODE_NO_BLUE;
            case 30008: return EN_CBCD_VIEWER_RESULT_CODE_DEVBUSS;
            case 30009: return EN_CBCD_VIEWER_RESULT_CODE_DEVFULL;
            case 30010: return EN_CBCD_VIEWER_RESULT_CODE_DEVNOTEXIST;
            case 30011: return EN_CBCD_VIEWER_RESULT_CODE_DEVEXIST;
        }

        // Any code outside the listed set, for example 30012 or -1, falls through to here and
        // becomes the OK constant, the same result as code 0.
        return EN_CBCD_VIEWER_RESULT_CODE_OK;
    }
}
