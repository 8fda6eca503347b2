package com.bralevo.internal.nlicense;

import com.bralevo.fund.VException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a Bralevo License Component.
 *  
 */
public class Component extends DetailHolder {
    
    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every Component through
     * getDate.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * This sentinel maps to Date(Long.MAX_VALUE), which isExpiresNever compares against.
     */
    private static final String expiresNever = "00/00/0000";
    
    /**
     * xml element name used to represent this component's architecture
     */
    private static final String ARCH = "arch";
    
    /**
     * xml element name used to represent this component's security key
     */
    private static final String COMPONENT_KEY = "component-key";
    
    /**
     * xml element name used to represent this component's name
     */
    private static final String COMPONENT_NAME = "component-name";
    
    /**
     * xml element name used to represent this component's usage
     */
    private static final String COMPONENT_USAGE = "component-usage";

    /**
     * xml element name used to represent this component's version
     */
    private static final String COMPONENT_VERSION = "component-version";

    /**
     * xml element name used to represent this component's contact email
     */
    private static final String CONTACT_EMAIL = "contact-email";

    /**
     * xml element name used to represent the name of the contact for this component
     */
    private static final String CONTACT_NAME = "contact-name";

    /**
     * xml element name used to represent the CPUs available to this component
     */
    private static final String CPU = "cpu";

    /**
     * xml element name used to represent the number of CPU cores
     */
    private static final String CPU_CORE = "cpu-core";

    /**
     * xml element name used to represent the customer that this component
     * has been issued to
     */
    private static final String CUSTOMER = "customer";

    /**
     * element name used to represent the expiry date of this component
     */
    private static final String EXPIREY_DATE = "expiry-date";

    /**
     * xml element name used to represent the id of the host to which this
     * component is issued on
     */
    private static final String HOST_ID = "hostid";

    /**
     * xml element name used to represent the Ipv4 address this component is
     * issued on
     */
    private static final String IPV4 = "ipv4";

    /**
     * xml element name used to represent the Ipv6 address this component is
     * issued on
     */
    private static final String IPV6 = "ipv6";

    /**
     * xml element name used to represent the creation date of the
     * key of this component
     */
    private static final String KEY_DATE = "key-date";

    /**
     * xml element name used to represent this components licence type
     */
    private static final String LICENSE_TYPE = "license-type";

    /**
     * xml element name used to represent the OS type 
     */
    private static final String OS_TYPE = "ostype";

    /**
     * xml element name used to represent the product name of this component
     */
    private static final String PRODUCT_NAME = "product-name";

    /**
     * xml element name used to represent whether this component uses
     * virtualisation
     */
    private static final String VIRTUALIZATION = "virtualization";
    
    private String hostname = "";
    
    /**
     * The hostname is kept for the licCheck call in isValid. Only direct element children are
     * stored in details.
     */
    Component(String aHostname, Node aNode) {
        hostname = aHostname;
        NodeList nodeList = aNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                handleElementNode(node);
            }
        }
    }

    /**
     * @return the architecture
     */
    public String getArch() {
        return (String) details.get(ARCH);
    }

    /**
     * @return the Email address of the Person to Contact at the client side 
     */
    public String getContactEmail() {
        return (String) details.get(CONTACT_EMAIL);
    }
    
    /**
     * @return the Name of the Person to Contact at the client side 
     */
    public String getContactName() {
        return (String) details.get(CONTACT_NAME);
    }

    /**
     * 
     * @return the number of CPUs allocated to this component. Returns null if the
     * value is null or an invalid number.
     */
    public Long getCPU() {
        String str = (String) details.get(CPU);
        // Both an absent element and an empty one give null. DetailHolder already stores empty
        // text as null.
        if(str == null  || "".equals(str)) {
            return null;
        }
        try {
            return new Long(str);
        } catch(NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * 
     * @return the number of CPUs cores allocated to this component, returns null
     * if the value is null or an invalid number.
     */
    public Long getCPUCore() {
        String str = (String) details.get(CPU_CORE);
        if(str == null  || "".equals(str)) {
            return null;
        }
        try {
            return new Long(str);
        } catch(NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * @return The customer that this component has been issued to.
     */
    public String getCustomer() {
        return (String) details.get(CUSTOMER);
    }
    
    /**
     * Returns null when the value is missing or unparseable. A parse failure is printed to stderr
     * rather than thrown.
     */
    private Date getDate(String key) {
        String str = (String) details.get(key);
        if (str != null && str.equals(expiresNever)) {
            // A fresh Date is returned on every call, so callers compare with equals rather than
            // ==.
            return new Date(Long.MAX_VALUE);
        } else if (str != null) {
            try {
                return dateFormat.parse(str);
            } catch (ParseException e) {
                System.err.println(e);
            }
        }
        return null;
    }
    
    /**
     * @return the expiry date of this entire component.
     */
    public Date getExpiryDate() {
        return getDate(EXPIREY_DATE);
    }

    /**
     * @return hostId for this component.
     */
    public String getHost() {
        return (String) details.get(HOST_ID);
    }

    private boolean isHostWildcard() {
        return "any".equalsIgnoreCase(getHost());
    }
    
    private InetAddress getInetAddress(String key) {
        String str = (String) details.get(key);
        if (str != null) {
            try {
                // getByName may do a DNS lookup for a hostname, so this call can block.
                return InetAddress.getByName(str);
            } catch (UnknownHostException e) {
                System.err.println(e);
            }
        }
        return null;
    }
    
    /**
     * @return the Ipv4 address specified for this component. Returns
     * null if invalid or not specified.
     */
    public InetAddress getIpv4() {
        return getInetAddress(IPV4);
    }

    /**
     * @return the Ipv6 address specified for this component. Returns
     * null if invalid or not specified.
     */
    public InetAddress getIpv6() {
        return getInetAddress(IPV6);
    }

    /**
     * @return a masked value in place of the security key for this component.
     */
    public String getKey() {
        // Always masked, so the stored component-key is never exposed through this getter.
        return "xxxxxxxxxxxxxxxxxxxxxxxx";
    }

    /**
     * @return returns the creation date of the key. Returns null
     * 		   if the date is not specified or in an invalid format.
     */
    public Date getKeyDate() {
        return getDate(KEY_DATE);
    }
    
    /**
     * @return this component's name.
     */
    public String getName() {
        String str = (String) details.get(COMPONENT_NAME);
        if(str == null) {
            System.err.println(
                    "component name isn't allowed to be null! "
                    + "Returning empty String for the moment");
            // Returning an empty string rather than null keeps getComponent and isValid free of
            // null checks.
            return "";
        }
        return str;
    }

    /**
     * @return the license owner OS
     */
    public String getOS() {
        return (String) details.get(OS_TYPE);
    }

    /**
     * @return this component's product name
     */
    public String getProduct() {
        return (String) details.get(PRODUCT_NAME);
    }

    /**
     * @return the license type
     */
    public String getType() {
        return (String) details.get(LICENSE_TYPE);
    }

    /**
     * @return the component use 
     */
    public String getUsage() {
        return (String) details.get(COMPONENT_USAGE);
    }

    /**
     * @return the version for this component.
     */
    public String getVersion() {
        return (String) details.get(COMPONENT_VERSION);
    }

    /**
     * @return whether this component uses virtualisation.
     *
     */
    public boolean getVirtualization() {
        // A host of "any", in any case, counts as virtualised whatever the virtualization element
        // says.
        if (isHostWildcard())
            return true;
        
        // Only "true", in any case, yields true. A missing element gives false.
        return new Boolean((String) details.get(VIRTUALIZATION)).booleanValue();
    }
    
    /**
     * @return true if the date returned by getExpiryDate() is the
     * 		   maximum possibly date. Otherwise returns false.
     */
    public boolean isExpiresNever() {
        if (new Date(Long.MAX_VALUE).equals(getExpiryDate())) {
            return true;
        }
        return false;
    }
    
    
    /**
     * @return true if this component is valid.
     */
    public boolean isValid() {   
        
        try {
            // Expects at least "major.minor", for example "8.0" gives 8 and 0. A missing version
            // throws NullPointerException, which is not caught here.
            String [] versions = getVersion().split("\\.");
            com.bralevo.license.License.licCheck(getName(), Integer.parseInt(versions[0]), 
                    Integer.parseInt(versions[1]), hostname);
            return true;
        } catch (VException e) {
            // Only errno 7181 is treated as an invalid component. Any other license error
            // propagates to the caller.
            if (e.getErrno()!=7181)
                throw e;
        } catch (NumberFormatException e) {
        } catch (ArrayIndexOutOfBoundsException e) {}
        
        return false;
    }
}
