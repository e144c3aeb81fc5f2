// Stand-in for the Bukkit API (stubs/, see README): the loaded plugins, and the listeners they registered;
// an event goes to every handler whose parameter class it is an instance of, in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final List<Registration> handlers = new ArrayList<Registration>();

	private static class Registration {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventHandler info;

		Registration(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.info = method.getAnnotation(EventHandler.class);
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void addPlugin(Plugin p) {
		plugins.put(p.getName(), p);
	}

	/**
	 * Bukkit throws IllegalPluginAccessException for a plugin that is not enabled and also
	 * registers non-public declared handlers; this stub accepts any plugin and takes only public
	 * methods.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				handlers.add(new Registration(plugin, listener, m));
			}
		}
		handlers.sort(Comparator.comparing(r -> r.info.priority()));
	}

	/** Drops the listeners of a plugin that is disabled. */
	public void unregisterEvents(Plugin plugin) {
		handlers.removeIf(r -> r.plugin == plugin);
	}

	public void callEvent(Event event) {
		for (Registration r : new ArrayList<Registration>(handlers)) {
			if (!r.method.getParameterTypes()[0].isInstance(event)) continue;
			if (r.info.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
			try {
				r.method.invoke(r.listener, event);
			} catch (InvocationTargetException e) {
				System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + r.plugin.getName());
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
