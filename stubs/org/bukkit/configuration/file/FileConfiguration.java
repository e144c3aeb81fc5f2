// Stand-in for the Bukkit API (stubs/, see README): values under dotted paths ("a.b.c") in nested maps,
// with an optional set of defaults that a missing path falls back to.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {
	protected Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;
	private final Options options = new Options();

	public class Options {
		boolean copyDefaults = false;

		/** When set, save writes the defaults that have no value of their own. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public Object get(String path) {
		Object v = find(root, path);
		if (v == null && defaults != null) v = defaults.get(path);
		return v;
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> map, String path) {
		Object cur = map;
		for (String part : path.split("\\.")) {
			if (!(cur instanceof Map)) return null;
			cur = ((Map<String, Object>) cur).get(part);
		}
		return cur;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] parts = path.split("\\.");
		Map<String, Object> cur = root;
		for (int i = 0; i < parts.length - 1; i++) {
			Object next = cur.get(parts[i]);
			if (!(next instanceof Map)) {
				next = new LinkedHashMap<String, Object>();
				cur.put(parts[i], next);
			}
			cur = (Map<String, Object>) next;
		}
		cur.put(parts[parts.length - 1], value);
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object v = get(path);
		return v == null ? def : v.toString();
	}

	public boolean getBoolean(String path) {
		Object v = get(path);
		return v instanceof Boolean && (Boolean) v;
	}

	/** The top-level values; nested ones are not listed. */
	public Map<String, Object> getValues(boolean deep) {
		return new LinkedHashMap<String, Object>(root);
	}

	/** The values to write: own values, plus the defaults when copyDefaults is set. */
	protected Map<String, Object> valuesToSave() {
		if (!options.copyDefaults || defaults == null) return root;
		Map<String, Object> merged = defaults.valuesToSave();
		return merge(new LinkedHashMap<String, Object>(merged), root);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
		for (Map.Entry<String, Object> e : over.entrySet()) {
			Object b = base.get(e.getKey());
			if (b instanceof Map && e.getValue() instanceof Map) {
				base.put(e.getKey(), merge(new LinkedHashMap<String, Object>((Map<String, Object>) b), (Map<String, Object>) e.getValue()));
			} else {
				base.put(e.getKey(), e.getValue());
			}
		}
		return base;
	}

	public abstract void save(File file) throws IOException;
}
