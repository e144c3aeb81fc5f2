package lu.zentabex.logex.enums;

/**
 * Boolean entries carry their default in the constant itself; only String entries use
 * defaultString.
 */
public enum EntryType {
	/**Boolean entry and the default value should be true*/Boolean_true,
	/**Boolean entry and the default value should be false*/Boolean_false,
	/**string type entry*/String}
