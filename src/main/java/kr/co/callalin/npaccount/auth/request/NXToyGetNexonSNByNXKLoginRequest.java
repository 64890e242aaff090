package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * Nexon SN of a Nexon ID and password. Sent before login, so the answer is plain, not under a
 * session's key.
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByNXKLoginRequest(String id, String pw) {
        super("/auth/getNexonSNByNXKLogin", NXToyNexonSNResult.class);
        decryptType = NXToyCryptoType.NONE;

        Map<String, Object> body = new HashMap<String, Object>();
        body.put("id", id);
        body.put("pw", pw);
        setMessageBody(body);
    }
}
