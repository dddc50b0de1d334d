/*
 * Bundles what the hooking code needs: the class loader, reporter, runtime, controller, activity
 * host and image loader, plus whether enabling must be explicit. Construction builds a
 * HookListener from the activity host, image loader and reporter, then registers the finished
 * object with the given RegistryHost.
 */
package com.apptimize;

/* What the hooking host needs to hook the app's views; built when method hooks are supported */
class ViewHookRegistry {
    final ClassLoader classLoader;
    final EventReporter eventReporter;
    final AppContext runtime;
    final ExperimentController controller;
    final ActivityHost activityHost;
    final ViewUtils imageLoader;
    final boolean explicitEnablingRequired;
    final HookListener hooks;

    ViewHookRegistry(ClassLoader classLoader, RegistryHost host, EventReporter eventReporter, AppContext runtime,
                     ExperimentController controller, ActivityHost activityHost, ViewUtils imageLoader,
                     boolean explicitEnablingRequired) {
        this.classLoader = classLoader;
        this.eventReporter = eventReporter;
        this.runtime = runtime;
        this.controller = controller;
        this.activityHost = activityHost;
        this.imageLoader = imageLoader;
        this.explicitEnablingRequired = explicitEnablingRequired;
        this.hooks = new HookListener(activityHost, imageLoader, eventReporter);
        // Registration comes last, so the host never receives an object whose fields, hooks
        // included, are still unset.
        host.register(this);
    }
}
