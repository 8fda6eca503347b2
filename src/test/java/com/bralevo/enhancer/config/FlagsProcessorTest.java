/*
 * Checks that FlagsProcessor copies recognised flags into an EnhanceFlags holder, keeps the words
 * after them as args, and collects each parse error in order in its errors vector.
 */
package com.bralevo.enhancer.config;

import com.bralevo.enhancer.EnhanceFlags;
import org.junit.Test;

import static org.junit.Assert.*;

public class FlagsProcessorTest {

    /**
     * As the tests bear out, flags built with true as third argument take a value: -config
     * consumes c.jvi, and a bare -out reports a missing parameter.
     */
    private static Flag[] flags() {
        return new Flag[]{
                new Flag("config", false, true),
                new Flag("out", true, true),
                new Flag("force", true, false),
                new Flag("verbose", true, false),
        };
    }

    @Test
    public void fillsTheHolderAndLeavesTheRestAsArgs() {
        FlagsProcessor fp = new FlagsProcessor(flags());
        EnhanceFlags ef = new EnhanceFlags();
        // -verbose has no field in the holder: it is accepted and ignored
        fp.process(new String[]{"-config", "c.jvi", "-force", "-verbose", "A.class", "-out"}, ef);
        // Parsing stops at the first word that is not a flag, A.class, so the later -out is kept
        // as an argument and f_out stays null.
        assertEquals(0, fp.errors.size());
        assertEquals("c.jvi", ef.f_config);
        assertTrue(ef.f_force);
        assertNull(ef.f_out);
        assertArrayEquals(new String[]{"A.class", "-out"}, ef.args);
    }

    @Test
    public void reportsUnknownFlagMissingArgumentAndMissingParameter() {
        FlagsProcessor fp = new FlagsProcessor(flags());
        fp.process(new String[]{"-bogus", "-out"}, new EnhanceFlags());
        // The errors come in order: the unknown -bogus, the -out with no value after it, then a
        // MissingArgumentException reported last.
        assertEquals(3, fp.errors.size());
        assertTrue(fp.errors.elementAt(0) instanceof UnknownArgumentException);
        assertTrue(fp.errors.elementAt(1) instanceof MissingParameterException);
        assertTrue(fp.errors.elementAt(2) instanceof MissingArgumentException);
    }
}
