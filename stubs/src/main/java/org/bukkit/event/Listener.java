// Stand-in for the Paper server API's Listener: marks classes holding event handlers.
package org.bukkit.event;

public interface Listener {
}
