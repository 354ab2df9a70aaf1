/*
 * Scene modes (default, at home, leave, sleep) numbered 0 to 3, with conversion each way between a
 * mode and its integer.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * 情景模式类型
 */
public enum SceneType {

    DEFAULT_MODE(0),    // 默认
    ATHOME_MODE(1),// 在家
    LEAVE_MODE(2),// 离开
    SLEEP_MODE(3);// 睡眠

    private int value;

    SceneType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
    public static SceneType valueOfInt(int value) {
        // Starts from DEFAULT_MODE, so a value outside 0 to 3, such as 7, gives the default mode.
        SceneType eType = DEFAULT_MODE;
        switch (value) {
            case  0:
                eType = DEFAULT_MODE;
                break;
            case  1:
                eType = ATHOME_MODE;
                break;
            case  2:
                eType = LEAVE_MODE;
                break;
            case  3:
                eType = SLEEP_MODE;
                break;
        }

        return eType;
    }
}
