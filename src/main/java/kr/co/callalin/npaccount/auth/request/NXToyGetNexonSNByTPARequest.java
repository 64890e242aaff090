package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * Nexon SN of the token and state that the TPA login page gave. Sent before login, so the answer
 * is plain.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByTPARequest(String token, String state) {
        super("/auth/getNexonSNByTPA", NXToyNexonSNResult.class);
        decryptType = NXToyCryptoType.NONE;

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("token", token);
        body.put("state", state);
        setMessageBody(body);
    }
}
