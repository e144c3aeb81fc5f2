// Stand-in for the Bukkit API (stubs/, see README): a plugin's plugin.yml, read through SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name, main, version;
	private final Set<String> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> y = (Map<String, Object>) new Yaml().load(in);
		// A missing name, main or version becomes the string "null" here, where Bukkit throws
		// InvalidDescriptionException.
		name = String.valueOf(y.get("name"));
		main = String.valueOf(y.get("main"));
		version = String.valueOf(y.get("version"));
		Map<String, Object> c = (Map<String, Object>) y.get("commands");
		commands = c == null ? Collections.<String>emptySet() : c.keySet();
	}

	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
		commands = Collections.emptySet();
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	/** The command names the plugin declares. */
	public Set<String> getCommands() {
		return commands;
	}
}
