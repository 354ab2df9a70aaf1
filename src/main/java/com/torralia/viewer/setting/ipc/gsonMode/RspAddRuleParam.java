package com.torralia.viewer.setting.ipc.gsonMode;

/**
 * "ivsAddRuleRsp" reply. Its param is the stored rule, whose index is the one the camera gave it
 * ("-1" when it was not stored), so it has the same shape as AddRuleParam.
 */
public class RspAddRuleParam extends AddRuleParam {
}
