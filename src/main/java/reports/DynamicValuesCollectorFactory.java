/*
 * Holds the settings for a DynamicValuesCollector and builds a new one with them on each make
 * call, so every collector starts with its own fresh totals and maps.
 */
package reports;

public class DynamicValuesCollectorFactory implements CollectorFactory {
	private String key;
	private String name;
	private String[] helpers;
	private int type;

	public DynamicValuesCollectorFactory(String key, String name, int type) {
		this(key, name, type, null);
	}

	public DynamicValuesCollectorFactory(String key, String name, int type, String[] helpers) {
		this.key = key;
		this.name = name;
		this.type = type;
		this.helpers = helpers;
	}

	public Collector make() { return new DynamicValuesCollector(key, name, type, helpers); }
}
