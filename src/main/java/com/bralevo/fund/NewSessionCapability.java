package com.bralevo.fund;

/**
    The capability needed to create a new session.
*/

public final class NewSessionCapability extends Root
    implements Capability
{
    /**
     * The count is process-wide: once one instance exists, every later constructor call throws
     * 9613.
     */
    static private int sf_count = 0;
    static final private int SF_MAGIC_VALID = 42;
    private int sf_magic;

    public NewSessionCapability() {
        if ( sf_count != 0 ) {
            /* Only one instance may ever be created. */
            throw new VException(9613);
        }

        sf_count = 1;
        sf_magic = SF_MAGIC_VALID;
    }

    /**
     * Only a fully constructed instance holds the magic value; a field left at its default of 0
     * fails.
     */
    public boolean isValid() {
        return ( sf_magic == SF_MAGIC_VALID );
    }
}
