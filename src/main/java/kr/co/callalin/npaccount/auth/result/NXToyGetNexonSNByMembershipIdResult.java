package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The SN comes as a string here; NPGetNexonSNDialog parses it. */
public class NXToyGetNexonSNByMembershipIdResult extends NXToyResult {

    public ResultSet result;

    public static class ResultSet {
        public String nexonSN;
        public String memSNUuid;
    }
}
