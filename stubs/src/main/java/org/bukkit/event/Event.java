// Stand-in for the Paper server API's Event: the base of every dispatched event.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
