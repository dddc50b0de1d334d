/*
 * Builder-style option holder: each setter stores its value and returns this, so calls chain, and
 * the getters hand back what was stored. No value is checked, so a null log level or timeout is
 * kept as given.
 */
package com.apptimize;

/* The settings an app passes to Apptimize.setup */
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF
    }

    /**
     * INFO unless set; the levels run from VERBOSE to OFF in declaration order.
     */
    private LogLevel logLevel = LogLevel.INFO;
    /**
     * Null means no timeout was chosen; the boxed Long keeps that apart from zero.
     */
    private Long updateMetaDataTimeout;
    /**
     * Null unless set.
     */
    private String deviceName;
    /**
     * This flag and the next two default to false, while both third-party event flags default to
     * true.
     */
    private boolean developerModeDisabled;
    private boolean multiprocessModeEnabled;
    private boolean explicitEnablingRequired;
    private boolean thirdPartyEventExportingEnabled = true;
    private boolean thirdPartyEventImportingEnabled = true;

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public ApptimizeOptions setUpdateMetaDataTimeout(Long timeout) {
        this.updateMetaDataTimeout = timeout;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public ApptimizeOptions setDeveloperModeDisabled(boolean disabled) {
        this.developerModeDisabled = disabled;
        return this;
    }

    public boolean isMultiprocessModeEnabled() {
        return multiprocessModeEnabled;
    }

    public ApptimizeOptions setMultiprocessModeEnabled(boolean enabled) {
        this.multiprocessModeEnabled = enabled;
        return this;
    }

    public boolean isExplicitEnablingRequired() {
        return explicitEnablingRequired;
    }

    public ApptimizeOptions setExplicitEnablingRequired(boolean required) {
        this.explicitEnablingRequired = required;
        return this;
    }

    public boolean isThirdPartyEventExportingEnabled() {
        return thirdPartyEventExportingEnabled;
    }

    public ApptimizeOptions setThirdPartyEventExportingEnabled(boolean enabled) {
        this.thirdPartyEventExportingEnabled = enabled;
        return this;
    }

    public boolean isThirdPartyEventImportingEnabled() {
        return thirdPartyEventImportingEnabled;
    }

    public ApptimizeOptions setThirdPartyEventImportingEnabled(boolean enabled) {
        this.thirdPartyEventImportingEnabled = enabled;
        return this;
    }
}
