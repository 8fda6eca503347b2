/*
 * Represents a string attribute handled in 8-bit form. It uses the same comparison predicates and
 * operator codes as MAttrString, but sessionize packs query values with newString8BitForQuery. Its
 * ASCII and Object conversions use the policy's 8-bit variants.
 */
package com.bralevo.fund;

/**
 * Implementation of AttrString8Bit API.
 */
class MAttrString8Bit extends MAttr implements AttrString8Bit {

	/**
	 * Constructor.
	 */
	public MAttrString8Bit(Session s, String name) {
		super(s, name);
		ac_type = 129;
	}

	/**
	 * Repfactor for this attribute type.
	 */
	int theRepfactor() {
		return -1;
	}

	/**
	 * Provide type domain name for this attribute.
	 */
	String theDomain() {
		return "char";
	}

	public Predicate eq(String s) {
		return new MPredTerm(this, 0, new XAttrTemp(this, s));
	}

	public Predicate ne(String s) {
		return new MPredTerm(this, 1, new XAttrTemp(this, s));
	}

	public Predicate ge(String s) {
		return new MPredTerm(this, 5, new XAttrTemp(this, s));
	}

	public Predicate gt(String s) {
		return new MPredTerm(this, 4, new XAttrTemp(this, s));
	}

	public Predicate le(String s) {
		return new MPredTerm(this, 3, new XAttrTemp(this, s));
	}

	public Predicate lt(String s) {
		return new MPredTerm(this, 2, new XAttrTemp(this, s));
	}

	public Predicate matches(String regex) {
		return new MPredTerm(this, 6, new XAttrTemp(this, regex));
	}

	public Predicate notMatches(String regex) {
		return new MPredTerm(this, 7, new XAttrTemp(this, regex));
	}

	/**
	 * Convert XAttrTemp to BufDesc in context of session s.
	 */
	BufDesc sessionize(MSession s, XAttrTemp o) {
		// o.o must hold a String, or the cast fails.
		return BufDesc.newString8BitForQuery(s, (String) o.o);
	}

	public String getAscii(Handle h) {
		String value = (String) h.get(this);
		return h.session().policy().convertStringToAscii(value);
	}

	public void putAscii(Handle h, String value) {
		// The policy converts ASCII text to an 8-bit string before it is stored;
		// MAttrString.putAscii also reaches this path.
		String value2 = (String) h.session().policy().convertAsciiTo8BitString(value);
		h.put(this, value2);
	}

	public Object getObject(Handle h) {
		String value = (String) h.get(this);
		return h.session().policy().convertString8BitToObject(value);
	}

	public void putObject(Handle h, Object o) {
		String value = (String) h.session().policy().convertObjectToString8Bit(o);
		h.put(this, value);
	}
}
