package com.bralevo.internal.nlicense;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains details of the licence found on the host.
 *
 */
public class License extends DetailHolder {

    /**
     * name of the component element
     */
    private static final String COMPONENT = "component";

    /**
     * Node name representing the licence id.
     */
    private static final String LICENSE_ID = "license-id";

    /**
     * List of Component objects associated with the Licence.
     */
    private List components = new ArrayList();

    /**
     * Returns a {@link License} objects representing the licence for this Bralevo
     * installation.
     * 
     * @param aHostname the host the connection is being created to.
     * @return an object representing the parsed licence.
     * @throws a VException with error code 7185, if there's an exception
     * 		   retrieving and parsing the licence.
     */
    public static License getLicense(String aHostname) {
        
        return CNLicense.getLicense(aHostname);
    }
    
    /**
     * Elements named "component" become Component objects. Every other element goes into details.
     */
    License(String aHostname, Node doc) {

        NodeList nodeList = doc.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().equals(COMPONENT)) {
                    components.add(new Component(aHostname, node));
                } else {
                    handleElementNode(node);
                }
            }
        }
    }

    /**
     * @param aComponentName the name which specifies the Component within
     * 		  the licence required to be looked up.
     * @return The Bralevo Component, or null if not found
     */
    public Component getComponent(String aComponentName) {

        Iterator itr = components.iterator();
        while (itr.hasNext()) {
            Component component = (Component) itr.next();
            // Returns the first match in document order. Components without a name match only "".
            if (component.getName().equals(aComponentName)) {
                return component;
            }
        }
        return null;
    }

    /**
     * @return A Collection of Component's
     */
    public List getComponents() {
        
        // Read-only view over the live list.
        return Collections.unmodifiableList(components);
    }

    /**
     * @return the ID of this licence.
     */
    public String getID() {
        return (String) details.get(LICENSE_ID);
    }
}
