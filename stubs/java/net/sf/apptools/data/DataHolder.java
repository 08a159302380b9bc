// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.data;

public interface DataHolder {
	DataDescriptor[] getDescriptors();
	Object getData(String key);
	void setData(String key, Object value);
}
