// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.utils;

public class AppUtils {

	/** Whether this Java is at least the version given, such as 1.5 or 17. */
	public static boolean checkJavaVersion(String required) {
		return feature(System.getProperty("java.specification.version")) >= feature(required);
	}

	private static int feature(String version) {
		String[] parts = version.split("\\.");
		return Integer.parseInt(parts[0].equals("1") && parts.length > 1 ? parts[1] : parts[0]);
	}
}
