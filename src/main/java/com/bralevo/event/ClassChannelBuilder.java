package com.bralevo.event;

import java.util.Properties;
import java.util.Vector;

/**
 * This class is used as part of the ClassChannelBuilder functionality.  It
 * allows the client to set up a class based channel
 * by setting the class name parameters and the event parameters describing
 * the functionality for the channel.
 */
public class ClassChannelBuilder extends ChannelBuilder {
    
    private Vector classNames;


    /**
     * Constructs a ClassChannelBuilder object with no classes and the 
     * default class event types (creates, deletes and modifies).
     */
    public ClassChannelBuilder() {
	init();
    }


    /**
     * Constructs a ClassChannelBuilder object with the specified class
     * and the default class event types (creates, deletes and modifies).
     *
     * @param class_name - The single class of this this class-based channel
     */
    public ClassChannelBuilder(String class_name) {
	init();
	// This constructor adds the name directly, without the duplicate check that addClassName does.
	classNames.addElement(class_name);
    }


    /**
     * Constructs a ClassChannelBuilder object with the specified class(s)
     * and the default class event types (creates, deletes and modifies).  
     *
     * @param  class_names - A String array with the values of the class names
     */
    public ClassChannelBuilder(String[] class_names) {
	init();
	for (int i=0; i<class_names.length; i++) {
	    addClassName(class_names[i]);
	}
    }


    /**
     * Add a class name to the ClassChannelBuilder.  A class name that is
     * already present is not added again.
     *
     * @param class_name - A string with the name of the class 
     */
    public void addClassName(String class_name) {
	// Duplicates are found with equals, so the same name is never stored twice.
	if (!classNames.contains(class_name)) {
	    classNames.addElement(class_name);
	}	
    }


    /* 
     * Returns the Properties object for this channel, filled with the
     * event ranges and class names.
     */

    public Properties getProperties() {
	String eventPropString = eventDefiner.getStringValues();
	// Both entries are rebuilt on every call, so the values reflect the current state of the
	// builder.
	cbProperties.put("events",eventPropString);
	cbProperties.put("classes",getStringValue(classNames));
	return cbProperties;
    }

    /**
     * Get the class names for which the channel is defined.
     *
     * @return The return value is an array strings with the class
     * names specified.
     */
    public String[] getClassNames() {
	int arrSize = classNames.size();
	String[] rarray = new String[arrSize];
	for (int i=0; i<arrSize;i++) {
	    rarray[i] = (String) classNames.elementAt(i);
	}
	return rarray;
    }


    /**
     * Remove a class name from the ClassChannelBuilder.  If a class 
     * name is not found, then no exception is thrown.
     *
     * @param class_name - A String with the name of the class to be removed
     * from the list of classes for this channel
     */
    public void removeClassName(String class_name) {
	classNames.removeElement(class_name);
    }


    /**
     * Set the class names to be used in conjunction with this
     * channel.  This method sets all class names for the channel.
     * Overwrites the results of previous calls to addClassName()
     * and removeClassName().
     *
     * @param class_names A String array with the values of the class names.
     */
    public void setClassNames(String[] class_names) {
	// Duplicates within class_names are still dropped, because each name goes through
	// addClassName.
	classNames.removeAllElements();
	for (int i=0; i<class_names.length; i++) {
	    addClassName(class_names[i]);
	}
    }

    private void init() {
	classNames  = new Vector();
	cbProperties = new Properties();
	eventDefiner = new EventDefiner("classbased");
	// default class event types: create through modify
	eventDefiner.addEventRange(-536870910,-536870908);
    }

    private String getStringValue(Vector v) {
	String rString = "";
	for (int i=0; i<v.size();i++) {
	    if (rString.length() == 0) {
		// Every name is followed by ";", so {"A","B"} gives "A;B;" and no names give "".
		rString = (String) v.elementAt(i) + ";";
	    } else {
		rString += (String) v.elementAt(i) + ";";
	    }
	}
	return rString;
    }

}
