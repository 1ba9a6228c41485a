/*
 * Callback pair through which an API call reports either a parsed JSON object or a failure
 * message.
 */
package com.ralvevio.kannadasong.api;

import org.json.JSONObject;

public interface OnApiResponseListener {

    void onSuccess(JSONObject jsonObject);

    void onFailed(String message);

}
