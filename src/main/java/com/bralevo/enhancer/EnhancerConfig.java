package com.bralevo.enhancer;

/**
 * Implement this interface to specify a configuration for the Enhancer.
 */
public interface EnhancerConfig {

    /**
     * Persistent field (checkpointed) for classfiles.
     */
    static final int PERSISTENT_FIELD = 0;

    /**
     * Pure transient field (do not checkpointed or be involved in transaction)
     * for classfiles.
     */
    static final int PURE_TRANSIENT_FIELD = 1;

    /**
     * Derived transient (involved in transaction but not checkpointed;
     * transient field is rebuilt through calculate* method)
     * for classfiles.
     */
    static final int DERIVED_TRANSIENT_FIELD = 2;

    /**
     * Determine what category the given class falls into.
     */
    public char categoryOfClass(String class_name);

    /**
     * Determine if the field is persistent, derived transient, or pure transient.
     */
    public int categoryOfField(String class_name, String field_name,
               boolean is_java_transient);

    /**
     * Name of OID attribute to add to Always Persistent Capable classes.
     */
    public String oidAttrName(String class_name);

    /**
     * Check if the named field should be made private.
     */
    public boolean privatizeField(String class_name, String field_name);

    /**
     * Should transparently persistent SCOs track changes?
     */
    public boolean trackSCOs();
}
