package com.taltavik.rvs.internal;

public class RvsLog {
    public static void w(Class<?> p0, String p1) {}
    public static void w(Class<?> p0, String p1, String p2) {}
    public static void i(Class<?> p0, String p1, String p2) {}
    public static void e(Class<?> p0, String p1, String p2) {}
    public static void d(Class<?> p0, String p1) {}
    public static void d(Class<?> p0, String p1, String p2) {}
}
