// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.data;

import java.util.HashMap;
import java.util.Map;

public class DefaultDataHolder implements DataHolder {
	private final DataDescriptor[] descriptors;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public DefaultDataHolder(DataDescriptor[] descriptors) {
		this.descriptors = descriptors;
	}

	public DataDescriptor[] getDescriptors() {
		return descriptors;
	}

	public Object getData(String key) {
		return values.get(key);
	}

	public void setData(String key, Object value) {
		values.put(key, value);
	}
}
