/*
 * Numeric result codes found in server JSON replies, from 1000 for success up to 1050, each
 * annotated with its meaning. Codes 1001 to 1011 cover general outcomes such as failed operations,
 * invalid credentials or expired and reused URLs. From 1020 onward they concern user names, cid
 * lookup, sign-in and binding, where 1040 means the cid is already bound and a forced rebind must
 * go through another URL.
 */
package com.torralia.viewer.http;

public class JsonReturnCode {
    public static final int code_succ           = 1000;  //操作成功
    public static final int code_invaid         = 1001 ;  //无效操作
    public static final int code_fail           = 1002;  //操作失败
    public static final int not_login           = 1003;  //用户未登录
    public static final int nothing             = 1004;  //没有查找到符合条件的结果
    public static final int account_nothing     = 1005;  //用户的凭证无效
    public static final int account_exist       = 1006;  //用户名已存在
    public static final int url_expired         = 1007;  //操作的URL时效已过
    public static final int url_userd           = 1008;  //操作的URL已被使用过
    public static final int ts_nochange         = 1009;  //请求的时间戳未改变并返回无内容
    public static final int delete_userd        = 1010;  //无法删除正在使用中的凭证
    public static final int not_authority       = 1011;  //无权执行此操作
    public static final int not_username        = 1020;  //未设置登录用户名
    public static final int not_cidinfo         = 1021;  //未查找到相关的CID信息
    public static final int singlecidinfo       = 1027;  //此用户下只有一个CID信息
    public static final int  already_signed    = 1030;    //已签到
    public static final int cid_bind_need_force = 1040;//已被绑定，要重新绑定，调用另外一个URL
    public static final int cid_bind_failed     = 1041;//绑定失败
    public static final int cid_has_bind        = 1042;//当前用户已绑定当前CID
    public static final int cid_num_invalid     = 1050;//传入的CID数组下标无效
}
