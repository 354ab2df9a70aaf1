// Stand-in for the Baidu auto-update SDK: a newer version on the update server (never produced,
// as the stand-in has no server).
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
