/*
 * Builds service URLs for cloud video queries and payment calls. Each getInstance call picks the
 * foreign or domestic host set from UserHttpApi.isUsedCnUrl and rewrites the static roots, so the
 * URL methods use the region chosen by the latest getInstance call. Query URLs are MessageFormat
 * patterns under the aws root with the API version in the path; payment URLs are fixed paths under
 * the pay root taken from RetrofitService.
 */
package com.torralia.viewer.http;

import com.torralia.viewer.cloud.api.RetrofitService;

import java.text.MessageFormat;

public final class HttpRequestAddress {

    public static final String foreign_url = "https://wap.vendor.example/";
    public static final String domestic_url = "https://wap.vendor-cn.example/";
    static int user_url_type = 1;

    /**
     * Version segment placed in every aws query path, giving /query/2.1/ before the cid.
     */
    public static final String AWS_VERSION = "2.1";

    private static String USERSYSTEM_ROOT_URl;

    public static String AWS_ROOT_URl;
    public static String CLOUD_BUY_URL;
    public static final String CLOUD_APP_URL_PARAM = "anjia";

    public static String CLOUD_INTRODUCE;


    private static HttpRequestAddress instance;
    /**
     * Rebuilds the region-dependent URLs on every call, not just the first; the two branches
     * differ in host, in the device parameter (5 abroad, 0 domestic) and in the RetrofitService
     * base URL.
     */
    public static HttpRequestAddress getInstance() {
        if (null == instance){
            instance = new HttpRequestAddress();
        }

        if (!UserHttpApi.getInstance().isUsedCnUrl()) {
            AWS_ROOT_URl = foreign_url + "manager/aws";

            // Placeholders {0} to {3} are left for the caller to fill with session id, cid,
            // language and version.
            CLOUD_BUY_URL = foreign_url + "wap/mobile/anjia/?sessionid={0}&cid={1}&device=5&lang={2}&version={3}";
            CLOUD_INTRODUCE = foreign_url + "wap/mobile/service/introduce.html?sessionid={0}&device=5&lang={1}";

            USERSYSTEM_ROOT_URl = RetrofitService.BASEURL_COM + "/pay";
        } else {
            AWS_ROOT_URl = domestic_url + "manager/aws";

            CLOUD_BUY_URL = domestic_url + "wap/mobile/anjia/?sessionid={0}&cid={1}&device=0&lang={2}&version={3}";
            CLOUD_INTRODUCE = domestic_url + "wap/mobile/service/introduce.html?sessionid={0}&device=0&lang={1}";

            USERSYSTEM_ROOT_URl = RetrofitService.BASEURL_CN + "/pay";
        }

        return instance;

    }
    /**
     * 最近云视频列表查询
     * @param cid 设备CID
     */
    public String recentCloudVideoListQueryUrl(String cid){
        // For cid "abc" the result is AWS_ROOT_URl followed by "/query/2.1/abc/preview".
        String restUrl = AWS_ROOT_URl + "/query/" + AWS_VERSION + "/{0}/preview";
        return  MessageFormat.format(restUrl, cid);
    }
    /**
     * CID 已经使用的空间
     * @param cid 设备CID
     * @param hash  客户端hash
     */
    public String getCidUsedSpaceUrl(String cid, String hash){
        // The arguments are Strings, so MessageFormat inserts them as they are, with no number
        // formatting.
        String restUrl = AWS_ROOT_URl + "/query/" + AWS_VERSION + "/{0}/querySpace?hash={1}";
        return MessageFormat.format(restUrl, cid, hash);
    }

    /**
     * 查询月视频统计geturl
     * @param cid 设备CID
     * @param hash  客户端hash
     */
    public String queryMonthVideoStatisticUrl(String cid, String hash, String month){
        // month fills {2}; all three values go in verbatim, without URL encoding.
        String restUrl = AWS_ROOT_URl + "/query/" + AWS_VERSION + "/{0}/queryExists?hash={1}&month={2}";
        return MessageFormat.format(restUrl, cid, hash, month);
    }

    /**
     * 一天视频列表获取
     * @param cid 设备CID
     */
    public String getOneDayVideoListUrl(String cid){
        String restUrl = AWS_ROOT_URl + "/query/" + AWS_VERSION + "/{0}/queryList";
        return MessageFormat.format(restUrl, cid);
    }

    /**
     * aws extent 服务 根据事件ID获取不同清晰度的图片列表
     * @param hash client hash
     */
    public String queryEventPicUrl(String cid, String hash, String eid) {
        String restUrl = AWS_ROOT_URl + "/query/" + AWS_VERSION + "/{0}/queryEventPic?hash={1}&eid={2}";
        return MessageFormat.format(restUrl, cid, hash, eid);
    }

    /**
     * 生成订单
     */
    public String createSuborderUrl(){
        // Payment endpoints are plain suffixes on the pay root and take no arguments.
        return USERSYSTEM_ROOT_URl + "/suborder";
    }

    /**
     * 获取云端套餐组列表
     */
    public String getPackageTypesUrl() {
        return USERSYSTEM_ROOT_URl + "/getproinfo";
    }

    /**
     * 根据套餐组类型获取对应的套餐信息列表
     */
    public String getPackageInfoUrl() {
        return USERSYSTEM_ROOT_URl + "/getproobjs";
    }

    /**
     * 查询订单状态
     */
    public String getVerifyPaymentUrl() {
        return USERSYSTEM_ROOT_URl + "/paidorder";
    }

    public String payforpointUrl()
    {
        return USERSYSTEM_ROOT_URl + "/payforpoint";
    }
}
