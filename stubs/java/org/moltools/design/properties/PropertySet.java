// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.design.properties;

import java.util.HashMap;

/** Named properties of a sequence. */
public class PropertySet extends HashMap<String, Object> {
}
