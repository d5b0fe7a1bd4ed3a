package com.priviren.call.speech.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one recognizer result, for example
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"打电话"}]},{"cw":[{"w":"给"}]}]} gives "打电话给".
 */
public class ResultFormatter {

    /**
     * Joins the first candidate word of each "ws" entry. Unreadable JSON gives "".
     */
    public static String format(String json) {
        StringBuffer buffer = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each entry is kept. An entry with an empty "cw"
                // array throws, so the whole result becomes "" rather than partial text.
                buffer.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            return "";
        }
        return buffer.toString();
    }
}
