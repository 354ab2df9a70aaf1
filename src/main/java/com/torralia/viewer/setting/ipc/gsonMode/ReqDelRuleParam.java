package com.torralia.viewer.setting.ipc.gsonMode;

/**
 * "ivsDeleteRuleReq" envelope. It has the same shape as ReqRuleParam, including the inherited
 * nested Param that carries the index of the rule to delete.
 */
public class ReqDelRuleParam extends ReqRuleParam {
}
