/*
 * Wraps a name-to-value table of attributes that code in this package fills; getAttribute returns
 * null for a name that is not present.
 */
package elrivik.io.xml;

import java.util.HashMap;

public final class AttributeMap {
    public String getAttribute(String name) {
        return attributes.get(name);
    }


    final HashMap<String, String> attributes = new HashMap<String, String>();
}
