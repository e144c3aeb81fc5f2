// Stand-in for the Bukkit API (stubs/, see README): marks a listener method that receives the event
// of its one parameter's class.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
	EventPriority priority() default EventPriority.NORMAL;

	/** A cancelled event does not reach this handler. */
	boolean ignoreCancelled() default false;
}
