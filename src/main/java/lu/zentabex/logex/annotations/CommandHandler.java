package lu.zentabex.logex.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method as a command handler.
 * 
 * @param name Name of the command
 * @param argumentsLength The number of arguments that must be received to execute this command handler
 * @param permissionNode OPTIONAL! The permission node which is needed for this command handler
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandHandler {
	String name();
	int argumentsLength();
	/**
	 * The empty default stands for no permission node.
	 */
	String permissionNode() default "";
}
