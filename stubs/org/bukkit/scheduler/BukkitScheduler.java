// Stand-in for the Bukkit API (stubs/, see README): the server clock in ticks (20 a second). Repeating
// tasks run when the clock, moved on by the console's "tick", passes their time; one-off asynchronous
// tasks run at once on a thread of their own, and the console waits for them before its next line.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private long currentTick = 0;
	private final List<Task> tasks = new ArrayList<Task>();
	private final List<Thread> running = new ArrayList<Thread>();

	private static class Task {
		final Plugin plugin;
		final Runnable runnable;
		long due;
		final long period;

		Task(Plugin plugin, Runnable runnable, long due, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	public synchronized void runTaskAsynchronously(Plugin plugin, Runnable task) {
		Thread t = new Thread(task, plugin.getName() + " async task");
		running.add(t);
		t.start();
	}

	public synchronized void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, currentTick + delay, period));
	}

	public synchronized void cancelTasks(Plugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}

	/** Moves the clock on, running each repeating task as often as it falls due on the way. */
	public void advance(long ticks) {
		long target = currentTick + ticks;
		while (true) {
			Task next = null;
			synchronized (this) {
				for (Task t : tasks) {
					if (t.due <= target && (next == null || t.due < next.due)) next = t;
				}
				if (next == null) break;
				currentTick = next.due;
				next.due += Math.max(1, next.period);
			}
			next.runnable.run();
		}
		currentTick = target;
	}

	/** Waits until the one-off asynchronous tasks started so far have ended. */
	public void awaitAsyncTasks() throws InterruptedException {
		List<Thread> now;
		synchronized (this) {
			now = new ArrayList<Thread>(running);
			running.clear();
		}
		for (Thread t : now) t.join();
	}
}
