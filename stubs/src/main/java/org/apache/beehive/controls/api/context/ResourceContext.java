// Stand-in for the controls framework's resource context: acquire/release events around a scope of calls.
package org.apache.beehive.controls.api.context;

public interface ResourceContext {
    void addResourceEventsListener(ResourceEvents listener);

    /** Ends the acquisition: fires onRelease if resources are held, so the next call acquires again. */
    void release();

    interface ResourceEvents {
        void onAcquire();

        void onRelease();
    }
}
