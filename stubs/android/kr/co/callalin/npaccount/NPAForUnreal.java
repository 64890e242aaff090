package kr.co.callalin.npaccount;

import com.callalin.core.log.ToyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unreal engine's bridge: the engine is not part of this build. It logs each
 * message handed to the game and keeps it, in order, in {@link #messages}.
 */
public class NPAForUnreal {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void sendMessageToUnreal(String message) {
        ToyLog.d("NPAForUnreal : sendMessageToUnreal " + message);
        messages.add(message);
    }
}
