package me.garrevo.android.sdk.core;

/**
 * What the app asks of the SDK when it sets it up.
 */
public class GarrevoConfig {

    /**
     * Both default to false, so a config whose setters are never called turns off both activity
     * reports and exception reporting.
     */
    private boolean isEnableAutoActivityReports;
    private boolean isEnableExceptionReporting;

    public void setIsEnableAutoActivityReports(boolean isEnableAutoActivityReports) {
        this.isEnableAutoActivityReports = isEnableAutoActivityReports;
    }

    public boolean isEnableAutoActivityReports() {
        return isEnableAutoActivityReports;
    }

    public void setIsEnableExceptionReporting(boolean isEnableExceptionReporting) {
        this.isEnableExceptionReporting = isEnableExceptionReporting;
    }

    public boolean isEnableExceptionReporting() {
        return isEnableExceptionReporting;
    }
}
