/*
 * Holds an SN lookup's answer, with result preset to an empty ResultSet instead of null.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNexonSNResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public long nexonSN;
        public String nexonSNString;
        public String memSNUuid;
    }
}
