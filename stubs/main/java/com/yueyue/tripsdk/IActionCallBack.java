// Stand-in for the host platform's SDK (com.yueyue.tripsdk), which can't be had: the callback the host calls.
package com.yueyue.tripsdk;

import org.json.JSONObject;

public interface IActionCallBack {
    void onActionCallBack(JSONObject obj);
}
