package com.callalin.nexonanalyticssdk;

import org.json.JSONException;
import org.json.JSONObject;

class NxUtils {

    /**
     * The text from beforeIdx to the end of sb is one stored log, a JSON object. Puts the event
     * time and the time-sync flag into it and returns sb.
     */
    static StringBuilder completeLog(StringBuilder sb, int beforeIdx, long time, int isSync) {
        try {
            JSONObject log = new JSONObject(sb.substring(beforeIdx));
            log.put("time", time);
            log.put("time_sync", isSync);
            sb.replace(beforeIdx, sb.length(), log.toString());

        } catch (JSONException e) {
            NxLogcat.e("completeLog : " + e.getMessage());
        }
        return sb;
    }
}
