/*
 * Serializable holder for login-page advertisement settings, all kept as raw strings exactly as
 * the server sends them. Flags are string codes ("1" means yes), times are date-time text and the
 * display duration is a count of seconds, so any parsing or comparison is left to whoever reads
 * the object.
 */
package com.torralia.viewer.entity;

import java.io.Serializable;

public class Publicity implements Serializable {
    /**
     * 是否在登录页面展示广告响应范本
     * {"isShow":"1"}
     * "1":展示
     * "其他":不展示
     */
    public String isShow;

    /**
     * 是否一直展示
     * "1":一直展示
     * "0":按照设置的时间展示
     */
    public String alwaysShow;

    /**
     * 上架时间
     * "2018-03-26 10:10:10"
     */
    public String releaseTime;

    /**
     * 展示时间
     * {"displayTime":"5"}
     * 单位：秒
     */
    public String displayTime;

    /**
     * 广告展示时间段
     * "2017-05-06 00:00:00"
     */
    public String startTime;

    /**
     * 广告展示时间段
     * "2017-05-06 23:50:00"
     */
    public String endTime;

    /**
     * 图片地址
     * {"imageUrl":"http://203.0.113.10:7070/images/ad.jpg"}
     */
    public String imageUrl;

    @Override
    public String toString() {
        // Prints all seven fields in declaration order, each quoted; a null field shows as the
        // text null inside the quotes.
        return "Publicity{" +
                "isShow='" + isShow + '\'' +
                ", alwaysShow='" + alwaysShow + '\'' +
                ", releaseTime='" + releaseTime + '\'' +
                ", displayTime='" + displayTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
