/*
 * Static helpers for sensor data. They convert between hex strings and bytes, build a sensor id
 * string from the first eight bytes of an array, map a type code to a label and icon on given
 * views, and sort type codes into the out, in and smart placements of SmartConstants. The type
 * arrays repeat the numeric values of the SmartConstants codes. The static lists are rebuilt by
 * the calls that use them.
 */
package com.torralia.viewer.smart.constants;

import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.viewer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartUtils {
    private static List<Integer> outList;
    private static List<Integer> inList;
    private static List<Integer> smartList;
    /**
     * Codes grouped for getSmartType: out holds the door, smoke, gas, body, glass-break and
     * infrared codes; in holds 5 and 6; smart holds the device codes.
     */
    private static Integer[] outArry = {11, 12, 13, 17, 30, 33};
    private static Integer[] inArry = {5, 6};
    private static Integer[] smartArry = {10, 14, 15, 16, 18, 19, 20, 21, 22, 23, 34, 35, 42};
    /**
     * Public, replaced by each setBeeData call, and null until the first call.
     */
    public static List<Integer> beeList;

    /**
     * 16进制转换成byte[]字节数组
     *
     * @param hex 十六进制字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexStringToBytes(String hex) {
        // Null or empty input yields null rather than an empty array.
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the table in charToByte.
        hex = hex.toUpperCase();
        // Two characters make one byte, and a trailing odd character is dropped: "ABC" gives one
        // byte, 0xAB.
        int length = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble is shifted left by four and ORed with the low nibble: "1A" gives 1
            // << 4 | 10 = 26.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 16进制字符转化成byte
     */
    private static byte charToByte(char c) {
        // The index in the digit table is the nibble value; indexOf returns -1 for any other
        // character.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 根据传感器类型设置显示内容
     */
    public static void setSmartName(TextView tv_type, ImageView iv_type, int type, boolean state) {
        // A matched code always sets the label; the icon is set only when iv_type is non-null, and
        // state chooses the _open drawable. Codes 14 and 21 use one icon for both states, codes
        // 22, 23, 30, 34, 35 and 42 set only the text, and any other code, such as 20, changes
        // neither view.
        if (type == 10) {
            tv_type.setText(R.string.smart10);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_remote_control_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_remote_control);
                }
            }
        } else if (type == 11) {
            tv_type.setText(R.string.smart11);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_magnetometer_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_magnetometer);
                }
            }
        } else if (type == 12) {
            tv_type.setText(R.string.smart12);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_smoke_alarm_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_smoke_alarm);
                }
            }
        } else if (type == 13) {
            tv_type.setText(R.string.smart13);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_gas_alarm_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_gas_alarm);

                }
            }
        } else if (type == 14) {
            tv_type.setText(R.string.smart14);
            if (iv_type != null) {
                iv_type.setImageResource(R.drawable.smart_light);
            }
        } else if (type == 15) {
            tv_type.setText(R.string.smart15);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_window_curtains_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_window_curtains);
                }
            }
        } else if (type == 16) {
            tv_type.setText(R.string.smart16);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_common_socket_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_common_socket);
                }
            }
        } else if (type == 17) {
            tv_type.setText(R.string.smart17);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_body_detect_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_body_detect);
                }
            }
        } else if (type == 18) {
            tv_type.setText(R.string.smart18);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_water_immersion_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_water_immersion);

                }
            }
        } else if (type == 19) {
            tv_type.setText(R.string.smart19);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_urgent_button_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_urgent_button);
                }
            }
        } else if (type == 21) {
            tv_type.setText(R.string.smart21);
            if (iv_type != null) {
                iv_type.setImageResource(R.drawable.smart_air_conditioner);
            }
        } else if (type == 22) {
            tv_type.setText(R.string.smart22);
        } else if (type == 23) {
            tv_type.setText(R.string.smart23);
        } else if (type == 30) {
            tv_type.setText(R.string.smart30);
        } else if (type == 34) {
            tv_type.setText(R.string.smart34);
        } else if (type == 35) {
            tv_type.setText(R.string.smart35);
        } else if (type == 42) {
            tv_type.setText(R.string.smart42);
        } else if (type == 5) {
            // Codes 5 and 6 are the in-placement detections and take their own strings.
            tv_type.setText(R.string.motion_detect);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_motion_detect_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_motion_detect);
                }
            }
        } else if (type == 6) {
            tv_type.setText(R.string.humanoid_detection);
            if (iv_type != null) {
                if (state) {
                    iv_type.setImageResource(R.drawable.smart_persion_detect_open);
                } else {
                    iv_type.setImageResource(R.drawable.smart_persion_detect);
                }
            }
        }
    }

    /**
     * 通过byte[]字节数组(前8字节)获取sensorId
     */
    public static String getSmartId(byte[] sensorId) {
        // Reads bytes 0 to 7 only, as two hex characters each, giving 16 characters; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        String mId = (toHexString(sensorId[0]) + toHexString(sensorId[1]) + toHexString(sensorId[2]) + toHexString(sensorId[3])
                + toHexString(sensorId[4]) + toHexString(sensorId[5]) + toHexString(sensorId[6]) + toHexString(sensorId[7]));

        return mId;
    }

    /**
     * 将一个字节转成两位十六进制字符串
     */
    public static String toHexString(byte b) {
        int x = b;
        // Java bytes are signed, so adding 256 maps -128..-1 to 128..255: (byte) 0xF0 is -16,
        // becomes 240 and prints "f0".
        if (x < 0) {
            x += 256;
        }
        // Integer.toHexString gives lowercase with no padding, so values below 16 get a leading
        // zero: 10 becomes "0a".
        if (x < 16) {
            String hexString = Integer.toHexString(x);
            hexString = "0" + hexString;
            return hexString;
        } else {
            return Integer.toHexString(x);
        }
    }

    /**
     * 根据type判断传感器所处位置(内布防、外布防或智能模式)
     */
    public static String getSmartType(int type) {
        // The arrays are wrapped again on every call, and contains compares the autoboxed type by
        // value. Out is checked before in, and any code in neither list returns SMART, whether or
        // not smartArry holds it.
        outList = Arrays.asList(outArry);
        inList = Arrays.asList(inArry);
        smartList = Arrays.asList(smartArry);
        if (outList.contains(type)) {
            return SmartConstants.OUT;
        } else if (inList.contains(type)) {
            return SmartConstants.IN;
        } else if (smartList.contains(type)) {
            return SmartConstants.SMART;
        } else {
            return SmartConstants.SMART;
        }
    }

    /**
     * Builds a new list of the codes offered as buzzer choices, stores it in beeList and returns
     * it. BEE is 5, the same value as EN_SMT_MOTION_DETECT, so a lookup by value cannot tell them
     * apart.
     */
    public static List<Integer> setBeeData() {
        beeList = new ArrayList<>();
        beeList.add(SmartConstants.EN_SMT_REMOTR_CTRLER);
        beeList.add(SmartConstants.EN_SMT_DOOR_SWITCH);
        beeList.add(SmartConstants.EN_SMT_SMOKE_TRANSDUCER);
        beeList.add(SmartConstants.EN_SMT_GAS_SENSOR);
        beeList.add(SmartConstants.EN_SMT_PIR);
        beeList.add(SmartConstants.EN_SMT_WAT);
        beeList.add(SmartConstants.EN_SMT_ERG);
        beeList.add(SmartConstants.EN_SMT_ERG);
        beeList.add(SmartConstants.BEE);
        return beeList;
    }
}
