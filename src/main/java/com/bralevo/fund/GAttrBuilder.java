/*
 * Captures an existing attribute's name, domain, repfactor and auxinfo, and collects index and
 * class flags in a bit mask through chained calls. It orders builders by name so that attribute
 * arrays can be sorted.
 */
package com.bralevo.fund;

class GAttrBuilder extends Root implements AttrBuilder, Comparable {
	//------------------------------------------------------------------------
	// State
	private MAttr	ab_attr;
	private String	ab_name;
    private String  ab_domain;
    private int     ab_repfactor;
	private int		ab_status;
    private String  ab_auxinfo;
    
	//------------------------------------------------------------------------
	// AttrBuilder interface
    public 
	GAttrBuilder(Attr a) {
       ab_attr = (MAttr)a;
       ab_name = ab_attr.theName();
       ab_domain = ab_attr.theDomain();
       ab_repfactor = ab_attr.theRepfactor();
       ab_auxinfo = ab_attr.theAuxinfo();
       ab_status = 0;
	}
    
	public AttrBuilder 
	withBTreeIndex() {
		ab_status |= 0x10;
		return(this);
	}
    
	public AttrBuilder 
	withHashIndex() {
		ab_status |= 0x20;
		return(this);
	}
    
	public AttrBuilder 
	withClassAttr() {
		ab_status |= 1;
		return(this);
	}
    
	/**
	 * Ordering is plain String.compareTo on names, so "Zeta" sorts before "alpha"; any other type
	 * of object throws ClassCastException.
	 */
	public int
	compareTo(Object o) 
	throws ClassCastException{
        if (!(o instanceof GAttrBuilder))
			throw new ClassCastException(
                "An Attribute object expected." );
        String anotherAttr = ((GAttrBuilder)o).ab_name;
		return(ab_name.compareTo(anotherAttr));
	}
}
