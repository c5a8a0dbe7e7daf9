package reports;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Makes collectors that count the distinct values of a key, leaving out the excluded
    values and, unless countEmpty is set, blank ones. */
public class UniqueValuesCollectorFactory implements CollectorFactory {
	private String key;
	private String name;
	private boolean countEmpty;
	private List excludes = null;

	public UniqueValuesCollectorFactory(String key, String name, boolean countEmpty) {
		this.key = key;
		this.name = name;
		this.countEmpty = countEmpty;
	}

	public void setExcludes(List excludes) {
		this.excludes = excludes;
	}

	public Collector make() {
		return new Collector() {
			private Set values = new HashSet();

			public String getName() { return name; }

			public void add(Map m) {
				String v = (String) m.get(key);
				if (!countEmpty && !Utils.hasValue(v)) return;
				if (excludes != null && excludes.contains(v)) return;
				values.add(v);
			}

			public void reset() { values.clear(); }

			public double getNumericResult() { return values.size(); }

			public Object getResult() { return null; }
		};
	}
}
