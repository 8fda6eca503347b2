package com.bralevo.trans;

/**
 * This interface is used internally for copying objects before pickling
 * and after unpickling.
 */
public interface Replacement {
    
    /**
     * Both methods receive the SCO being copied and the session doing the pickling.
     */
    public void copyPrePickle(Object sco, TransSession session);
    public void copyPostUnpickle(Object sco, TransSession session);

}
