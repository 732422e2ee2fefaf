/*
 * Keeps the process-wide application context and consent flags in one lazily created instance; the
 * fields are public and assigned directly, and the getters only read them.
 */
package briroro;

import android.content.Context;

/**
 * The application context and the consent settings (GDPR, COPPA) the publisher gave.
 */
public final class ContextHolder {

    public static ContextHolder instance;

    public Context context;
    public boolean coppa;
    public boolean gdprApplicable;
    public boolean consent;
    public String consentString;

    public static synchronized ContextHolder getInstance() {
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    /**
     * Null until something assigns context, which is why BrowserLauncher and DataStore check it.
     */
    public Context getContext() {
        return context;
    }

    public boolean hasConsent() {
        return consent;
    }

    public String getConsentString() {
        return consentString;
    }

    public boolean isGdprApplicable() {
        return gdprApplicable;
    }
}
