package kr.co.callalin.android.sns.daum;

/**
 * Daum login entry: NPDaumLoginWebDialog posts its result (1 or -1 and the redirect Uri) to
 * mDaumOAuthLoginHandler, which a game sets before showing the dialog.
 */
public class NPDaum {
    public static NPDaumOAuthLoginHandler mDaumOAuthLoginHandler;
}
