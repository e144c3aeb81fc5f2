package lu.zentabex.logex.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lu.zentabex.logex.enums.EntryType;

/**
 * Marks a field as configuration entry.
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationEntry {
	/**
	 * @return Configuration path of this field
	 */
	String path();
	
	/**
	 * @return The default string if this is a String defined configuration field
	 */
	String defaultString() default "";
	
	/**
	 * @return The type of this configuration entry
	 */
	EntryType entryType();
}
