package com.torralia.viewer.setting.ipc.gsonMode;

/**
 * One smart-detection (IVS) rule as the camera sends and takes it. type is "0" for a line and
 * "1" for a zone; index "-1" means the camera has not stored the rule yet. The points x1..x5,
 * y1..y5 are on the camera's 0..10000 scale. Every value is a raw string, null until set.
 */
public class ParamBean {

    private String index;
    private String type;
    private String enable;
    private String direct;
    private String point;
    private String x1;
    private String y1;
    private String x2;
    private String y2;
    private String x3;
    private String y3;
    private String x4;
    private String y4;
    private String x5;
    private String y5;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getX1() {
        return x1;
    }

    public void setX1(String x1) {
        this.x1 = x1;
    }

    public String getY1() {
        return y1;
    }

    public void setY1(String y1) {
        this.y1 = y1;
    }

    public String getX2() {
        return x2;
    }

    public void setX2(String x2) {
        this.x2 = x2;
    }

    public String getY2() {
        return y2;
    }

    public void setY2(String y2) {
        this.y2 = y2;
    }

    public String getX3() {
        return x3;
    }

    public void setX3(String x3) {
        this.x3 = x3;
    }

    public String getY3() {
        return y3;
    }

    public void setY3(String y3) {
        this.y3 = y3;
    }

    public String getX4() {
        return x4;
    }

    public void setX4(String x4) {
        this.x4 = x4;
    }

    public String getY4() {
        return y4;
    }

    public void setY4(String y4) {
        this.y4 = y4;
    }

    public void setX5(String x5) {
        this.x5 = x5;
    }

    public void setY5(String y5) {
        this.y5 = y5;
    }
}
