package com.callalin.core.preference;

/**
 * Settings shared by the whole library. The game sets them; the library only reads them.
 */
public class NXToyCommonPreferenceController {

    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    private String locale = "en_US";
    private boolean useTPA;

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    /** Locale code such as "en_US" or "ko_KR". */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean useTPA() {
        return useTPA;
    }

    public void setUseTPA(boolean useTPA) {
        this.useTPA = useTPA;
    }
}
