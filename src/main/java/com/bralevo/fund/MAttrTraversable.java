/*
 * Builds path attributes from an attribute that leads to other objects. pathTo clones the target
 * attribute and names the clone with this attribute's name and the target's, joined by a tab. It
 * also sets the 0x400 bit on the target's type code. Each typed pathTo method casts that result
 * back to the interface it was given.
 */
package com.bralevo.fund;

/**
 * Base class for traversable attribute object.
 */
abstract class MAttrTraversable extends MAttr implements AttrTraversable {

	/**
	 * Constructor.
	 */
	MAttrTraversable(Session s, String name) {
		super(s, name);
	}

	public Attr pathTo(Attr a) {
		MAttr q = (MAttr) (((MAttr) a).clone());
		// For example, this named "owner" and a named "age" give the name "owner\tage".
		q.a_name = theName() + "\t" + ((MAttr) a).theName();
		// ORs 0x400 onto the target's type code, so the target's own type bits stay set.
		q.ac_type = 0x400 | ((MAttr) a).theType();
		return (Attr) q;
	}

	public AttrBoolean pathToBoolean(AttrBoolean foo) {
		return (AttrBoolean) pathTo(foo);
	}

	public AttrByte pathToByte(AttrByte foo) {
		return (AttrByte) pathTo(foo);
	}

	public AttrByteArray pathToByteArray(AttrByteArray foo) {
		return (AttrByteArray) pathTo(foo);
	}

	public AttrDouble pathToDouble(AttrDouble foo) {
		return (AttrDouble) pathTo(foo);
	}

	public AttrFloat pathToFloat(AttrFloat foo) {
		return (AttrFloat) pathTo(foo);
	}

	public AttrHandle pathToHandle(AttrHandle foo) {
		return (AttrHandle) pathTo(foo);
	}

	public AttrHandleArray pathToHandleArray(AttrHandleArray foo) {
		return (AttrHandleArray) pathTo(foo);
	}

	public AttrLong pathToLong(AttrLong foo) {
		return (AttrLong) pathTo(foo);
	}

	public AttrInt pathToInt(AttrInt foo) {
		return (AttrInt) pathTo(foo);
	}

	public AttrShort pathToShort(AttrShort foo) {
		return (AttrShort) pathTo(foo);
	}

	public AttrString pathToString(AttrString foo) {
		return (AttrString) pathTo(foo);
	}

	public AttrString8Bit pathToString8Bit(AttrString8Bit foo) {
		return (AttrString8Bit) pathTo(foo);
	}

}
