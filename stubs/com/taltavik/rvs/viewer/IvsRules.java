// Stand-in for the cameras' smart-detection (IVS) firmware (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the smart-detection (IVS) part of the cameras' firmware: the Driveway camera has it
 * (the Shed, also YGT firmware, has not). Such a camera keeps its rules (lines and zones, each a
 * ParamBean's fields) in memory under the index it gives them, the lowest free one, and answers
 * ivsSupportReq, ivsGetRuleParamReq (every rule), ivsAddRuleReq (a rule with index "-1" is new,
 * another index replaces that rule) and ivsDeleteRuleReq ("success", or "fail" for no such rule).
 */
final class IvsRules implements Relay.Requests {
    private static final long IVS_CAMERA = 21000007L;
    /** Each camera's rules by index. */
    private final Map<Long, TreeMap<Integer, JSONObject>> rules = new HashMap<Long, TreeMap<Integer, JSONObject>>();

    @Override
    public synchronized Object answer(Relay.Camera camera, String msgname, JSONObject param) throws JSONException {
        boolean ivs = camera.cid == IVS_CAMERA;
        if ("ivsSupportReq".equals(msgname)) {
            return String.valueOf(ivs);
        }
        if (!ivs) {
            return null;
        }
        TreeMap<Integer, JSONObject> kept = rules.get(camera.cid);
        if (kept == null) {
            kept = new TreeMap<Integer, JSONObject>();
            rules.put(camera.cid, kept);
        }
        if ("ivsGetRuleParamReq".equals(msgname)) {
            return new JSONArray(kept.values());
        } else if ("ivsAddRuleReq".equals(msgname)) {
            int index = Integer.parseInt(param.optString("index", "-1"));
            if (index < 0) {
                for (index = 0; kept.containsKey(index); index++) {
                    // the lowest free index
                }
            }
            JSONObject rule = new JSONObject(param.toString()).put("index", String.valueOf(index));
            kept.put(index, rule);
            return rule;
        } else if ("ivsDeleteRuleReq".equals(msgname)) {
            return kept.remove(Integer.parseInt(param.optString("index", "-1"))) != null ? "success" : "fail";
        }
        return null;
    }
}
