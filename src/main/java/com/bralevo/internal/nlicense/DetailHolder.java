package com.bralevo.internal.nlicense;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public abstract class DetailHolder {

    /**
     * Map containing the details for this object.
     */
    protected Map details = new HashMap();

    /**
     * Strategy method for handling a node which has a node type
     * of element. Stores the trimmed text of its first child under
     * the node name.
     * 
     * @param node the node to be handled.
     */
    protected void handleElementNode(Node node) {

        // If the same element name appears more than once, the later value replaces the earlier
        // one.
        String key = node.getNodeName().trim();
        Node firstChild = node.getFirstChild();
        String value = null;
        if (firstChild != null) {
            // Only a zero-length first child is stored as null. Whitespace-only text trims to "".
            value = firstChild.getNodeValue().equals("") ? null : 
                firstChild.getNodeValue().trim();
        }
        details.put(key, value);
    }

    /**
     * @return An unmodifiable Map of details representing this object.
     */
    public Map getDetails () {
        
        // This is a read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(details);
    }
}
