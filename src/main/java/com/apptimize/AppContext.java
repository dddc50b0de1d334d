/*
 * Holds one instance of each SDK service. The scheduler, error reporter, configuration and session
 * info are made once and never replaced. State, user identity and controller are volatile, so a
 * value set on one thread is seen by the others.
 */
package com.apptimize;

/* The SDK runtime: its thread and clock, error reporter, configuration, state, user identity and controller */
public class AppContext {
    static int flowCounter;

    private final TaskScheduler scheduler = new TaskScheduler();
    private final ErrorReporter errorReporter = new ErrorReporter();
    private final ProbeSettings configuration = new ProbeSettings();
    private final SessionInfo sessionInfo = new SessionInfo();
    /**
     * Starts as a fresh LifecycleState, so getState returns one before any setState; userIdentity
     * and controller stay null until set.
     */
    private volatile LifecycleState state = new LifecycleState();
    private volatile UserIdentity userIdentity;
    private volatile ExperimentController controller;

    /**
     * getScheduler, getThreadHandler and serialExecutor all return this one TaskScheduler, so work
     * sent through any of them lands in the same place.
     */
    TaskScheduler getScheduler() {
        return scheduler;
    }

    TaskScheduler getThreadHandler() {
        return scheduler;
    }

    TaskScheduler serialExecutor() {
        return scheduler;
    }

    ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    ProbeSettings getConfiguration() {
        return configuration;
    }

    SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    LifecycleState getState() {
        return state;
    }

    void setState(LifecycleState state) {
        this.state = state;
    }

    UserIdentity getUserIdentity() {
        return userIdentity;
    }

    void setUserIdentity(UserIdentity userIdentity) {
        this.userIdentity = userIdentity;
    }

    ExperimentController getExperimentManager() {
        return controller;
    }

    void setController(ExperimentController controller) {
        this.controller = controller;
    }
}
