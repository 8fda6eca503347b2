package com.bralevo.trans;

import com.bralevo.fund.Handle;

/**
 * Abstract Jod that keeps its hash code as a persistent attribute.
 */
public abstract class CapableWithHash extends Jod {
    /**
     * The cached hash code.
     */
    private int _vj_hashCode;

    /**
     * Create a new CapableWithHash.
     */
    public CapableWithHash()
    {
        super();
        // New objects take the identity hash once, so it stays stable after it is stored and read
        // back.
        _vj_hashCode = super.hashCode();
    }

    /**
     * Create a new CapableWithHash.
     */
    public CapableWithHash(Handle ch)
    {
        // Objects made from a handle leave the hash at zero until unpickling or an update fills it
        // in.
        super(ch);
    }

    /**
     * Obtain the <tt>_vj_hashcode</tt> for this instance.
     * This implementation forces an "update" when the value is zero and
     * this instance is not up to date.
     *
     * @return  zero or the <tt>_vj_hashcode</tt> value
     */
    public int hashCode()
    {
        // Zero means not loaded yet, so the stored value is fetched; a stored hash of zero
        // triggers an update each time until the object is up to date.
        if (_vj_hashCode == 0 && !_vj_isUptodate) {
            _vj_update();
        }
        return _vj_hashCode;
    }

    /**
     * Pickle this Jod given its pickler.
     * This is called by (sub)pickler for sub types.
     * This instance is expanded for this Jod only.
     *
     * @param   pj  pickler for this Jod
     * @param   ch  the handle in which to pickle in
     */
    protected final void _vj_pickle_com_bralevo_trans_CapableWithHash(
        CapableWithHash_Pickler_Vj pj, Handle ch)
    {
        ch.put(pj._vj_hashCode, _vj_hashCode);
    }

    /**
     * Unpickle this Jod given its pickler.
     * This is called by (sub)pickler for sub types.
     * This instance is updated for this Jod only.
     *
     * @param   pj  pickler for this Jod
     * @param   ch  the handle in which to unpickle from
     */
    protected final void _vj_unpickle_com_bralevo_trans_CapableWithHash(
        CapableWithHash_Pickler_Vj pj, Handle ch)
    {
        _vj_hashCode = ch.get(pj._vj_hashCode);
    }

    /**
     * Set the <tt>_vj_hashCode</tt>.
     *
     * @param   hc  the new <tt>_vj_hashCode</tt>
     */
    public void _vj_set_hashcode(int hc)
    {
        _vj_hashCode = hc;
    }
}
