package com.callalin.platform.auth.model;

/**
 * What a provider's sign-in gives back: the login type, the provider's member id and, for
 * Facebook and Naver, the token that goes with it.
 */
public class NXPProviderAuthenticationInfo {

    private final int loginType;
    private final String id;
    private final String fbBizToken;
    private final String naverAccessToken;

    public NXPProviderAuthenticationInfo(int loginType, String id, String fbBizToken, String naverAccessToken) {
        this.loginType = loginType;
        this.id = id;
        this.fbBizToken = fbBizToken;
        this.naverAccessToken = naverAccessToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getId() {
        return id;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    public String getNaverAccessToken() {
        return naverAccessToken;
    }
}
