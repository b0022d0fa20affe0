// Stand-in for the controls framework's per-thread stack of active container-context scopes.
package org.apache.beehive.controls.api.context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class ControlThreadContext {
    /** One begun scope of a container context on this thread, with the resources acquired in it. */
    static final class Scope {
        final ControlContainerContext context;
        final List<ResourceContext> acquired = new ArrayList<>();

        Scope(ControlContainerContext context) { this.context = context; }
    }

    private static final ThreadLocal<ArrayDeque<Scope>> scopes = ThreadLocal.withInitial(ArrayDeque::new);

    /** The innermost container context bound to the calling thread, or null. */
    public static ControlContainerContext getContext() {
        Scope s = scopes.get().peek();
        return s == null ? null : s.context;
    }

    static void push(ControlContainerContext c) {
        scopes.get().push(new Scope(c));
    }

    /** Ends the innermost scope, which must be c's. */
    static Scope pop(ControlContainerContext c) {
        if (getContext() != c)
            throw new IllegalStateException("Container context scope ended out of order");
        return scopes.get().pop();
    }

    /** The innermost scope of c on this thread, or null. */
    static Scope find(ControlContainerContext c) {
        for (Scope s : scopes.get())
            if (s.context == c) return s;
        return null;
    }
}
