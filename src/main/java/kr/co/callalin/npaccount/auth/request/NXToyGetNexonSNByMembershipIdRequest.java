/*
 * Builds the request for /auth/getNexonSNByMembershipId. Its message body carries the login type,
 * the provider member id and two provider tokens. The answer is read into
 * NXToyGetNexonSNByMembershipIdResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

/**
 * Nexon SN linked to a provider's member id. Sent before login, so the answer is plain.
 */
public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByMembershipIdRequest(int loginType, String id, String fbBizToken, String naverAccessToken) {
        super("/auth/getNexonSNByMembershipId", NXToyGetNexonSNByMembershipIdResult.class);
        // Assigned after super, so it overrides any decrypt type the base constructor set.
        decryptType = NXToyCryptoType.NONE;

        // Every key is put even when its value is null, since HashMap accepts null values.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("loginType", loginType);
        body.put("id", id);
        body.put("fbBizToken", fbBizToken);
        body.put("naverAccessToken", naverAccessToken);
        setMessageBody(body);
    }
}
