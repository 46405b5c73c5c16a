// Stand-in for the Paper server API's EventPriority: handler order, LOWEST runs first.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
