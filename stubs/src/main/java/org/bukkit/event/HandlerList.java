// Stand-in for the Bukkit API: an event's handler list; the stand-in PluginManager keeps the handlers.
package org.bukkit.event;

public class HandlerList {
}
