package com.callalin.core.requestpostman.constants;

/**
 * Login types and their integer values. An integer that matches none of them converts to
 * LoginTypeUnknown, which no switch lists.
 */
public enum NXToyLoginType {
    LoginTypeUnknown(-1),
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeFaceBook(3),
    LoginTypeGoogle(4),
    LoginTypeTwitter(5),
    LoginTypeNaver(6),
    LoginTypeNaverChannel(7),
    LoginTypeEmail(8),
    LoginTypeNXNet(9),
    LoginTypeGameCenter(10),
    LoginTypeDaumChannel(11),
    LoginTypeVKontakte(12),
    LoginTypeKakao(13),
    LoginTypeMapleId(14),
    LoginTypePlayPark(15);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int loginType) {
        for (NXToyLoginType type : values()) {
            if (type.value == loginType) {
                return type;
            }
        }
        return LoginTypeUnknown;
    }
}
