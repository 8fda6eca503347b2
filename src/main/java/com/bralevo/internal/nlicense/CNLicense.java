package com.bralevo.internal.nlicense;

import com.bralevo.fund.VException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is responsible for looking up the licence using
 * JNI functions and returning a licence object.
 * 
 */
public final class CNLicense {

    private static final int VERR = 7185;
    private static final String VERR_MSG = "Error in license file";

    /**
     * Loads the correct Bralevo library and initialises the internal Bralevo structure.
     */
    static {
        // Any value other than "1p", in any case, loads the default library.
        String libMode = System.getProperty("bralevo.native.library","2p");
        if(libMode.equalsIgnoreCase("1p"))
            System.loadLibrary("jvi80");
        else
            System.loadLibrary("jvi80fe");
        // Runs once per class load, so initBralevo always precedes getJNILicense.
        initBralevo();
    }

    /**
     * Initialises internal Bralevo structure.
     * Must be called before any call to {@link #getJNILicense(String)}.
     */
    static native void initBralevo();

    /**
     * Obtains the licence using the installed licence file. Returns the information
     * as an XML String, which is not parsed into an actual licence object.
     * 
     * @param aHostname the host the connection is being created to.
     * @return an XML structured String representing a licence.
     */
    static native String getJNILicense(String aHostname);

    /**
     * Returns a {@link License} objects representing the licence for this Bralevo
     * installation. {@link #initBralevo()} should be called before this.
     * 
     * @param aHostname the host the connection is being created to.
     * @return an object representing the parsed licence.
     * @throws a VException with error code 7185, if there's an exception
     * 		   retrieving and parsing the licence.
     */
    static License getLicense(String aHostname) {
        try {
            // A null return from the native call fails at trim and is reported as the license
            // error below.
            String license = getJNILicense(aHostname).trim();
            return getLicense(aHostname, license);
        } catch (NullPointerException e) {
            // Any NullPointerException thrown during parsing is also reported as the generic
            // license error, not only a null native result.
            throw new VException(VERR, VERR_MSG);
        }
    }
    
    /**
     * Returns a {@link License} objects representing the licence for this Bralevo
     * installation. 
     * 
     * @param aHostname the host the connection is being created to.
     * @param aLicense An XML String representation of a Bralevo License.
     * @return an object representing the parsed licence, or null if the
     * 		   document does not have exactly one top level node.
     * @throws a VException with error code 7185, if there's an exception
     * 		   parsing the licence.
     */
    static License getLicense(String aHostname, String aLicense) {
        Document doc = parseXML(aLicense);
        
        License license = null;
        // A document with a single root element always passes this check. A comment or processing
        // instruction beside the root adds a child, and then null is returned.
        if (doc.getChildNodes().getLength() == 1) {
            license = new License(aHostname, doc.getFirstChild());
        }
        
        return license;
    }
    
    private static Document parseXML(String aLicense) {
        
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Together with the lines around it, this keeps the parser from fetching external
            // content while reading the license string.
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(aLicense)));
        } catch (ParserConfigurationException e) {
            throw new VException(VERR, VERR_MSG);
        } catch (SAXException e) {
            throw new VException(VERR, VERR_MSG);
        } catch (IOException e) {
            throw new VException(VERR, VERR_MSG);
        }
    }    
}
