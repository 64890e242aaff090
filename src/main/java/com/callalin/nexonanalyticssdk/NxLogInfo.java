package com.callalin.nexonanalyticssdk;

import java.util.HashSet;
import java.util.Set;

class NxLogInfo {

    private static final Set<String> funnelNames = new HashSet<>();

    /**
     * Records a funnel name as known. Returns true if it was not known before.
     */
    static synchronized boolean checkAndSetFunnelName(String funnelName) {
        return funnelNames.add(funnelName);
    }
}
