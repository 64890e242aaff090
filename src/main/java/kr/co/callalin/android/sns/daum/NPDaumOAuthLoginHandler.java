/*
 * Delivers Daum login results on this handler's thread: handleMessage passes msg.what as the
 * result code and msg.obj as the redirect Uri to run.
 */
package kr.co.callalin.android.sns.daum;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public abstract class NPDaumOAuthLoginHandler extends Handler {
    public abstract void run(int result, Uri msg);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        run(msg.what, (Uri) msg.obj);
    }


}
