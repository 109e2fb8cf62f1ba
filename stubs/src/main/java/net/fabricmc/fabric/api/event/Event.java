// Stand-in for Fabric API's class of this name: keeps the listeners; the host runner calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public abstract class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, in registration order. */
    public List<T> listeners() {
        return listeners;
    }
}
