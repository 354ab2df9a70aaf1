/*
 * Response shape for the coupon list call: a code string and a list of Status entries. Each entry
 * holds status, name, card number, deadline, creation time and thumbnail path, all as strings.
 */
package com.torralia.viewer.cloud.api.bean;

import java.util.ArrayList;

public class ResponseCardlistBean {
    public String code;
    public ArrayList<Status> desc;
    /**
     * Status is a non-static inner class, so each instance is tied to an enclosing
     * ResponseCardlistBean and needs one to be created.
     */
    public class Status{
        public String status;
        public String name; // 卡名
        public String card_no;  // 卡号
        public String deadline_time; // 过期时间
        public String create_time; // 激活时间
        public String thumbnail; // 图标路径

        @Override
        public String toString() {
            return "Status{" +
                    "status='" + status + '\'' +
                    ", name='" + name + '\'' +
                    ", card_no='" + card_no + '\'' +
                    ", deadline_time='" + deadline_time + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // The list is printed under the label data although the field is desc; a null list prints
        // as null.
        return "ResponseCardlistBean{" +
                "code='" + code + '\'' +
                ", data=" + desc +
                '}';
    }
}
