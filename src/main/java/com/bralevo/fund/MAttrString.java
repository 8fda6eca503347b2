/*
 * Represents a character-string attribute and builds query predicates on it. Each comparison wraps
 * its argument in an XAttrTemp and pairs it with an operator code in an MPredTerm; sessionize
 * later turns that value into a query buffer. Values are read and written through the Handle, with
 * the session policy converting to and from ASCII or Object form.
 */
package com.bralevo.fund;

/**
 * Implementation of AttrString API.
 */
class MAttrString extends MAttr implements AttrString {

	/**
	 * Constructor.
	 */
	public MAttrString(Session s, String name) {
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
		// The operator codes are eq 0, ne 1, lt 2, le 3, gt 4, ge 5, matches 6 and notMatches 7.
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
		return BufDesc.newStringForQuery(s, (String) o.o);
	}

	public String getAscii(Handle h) {
		// Reads through a new 8-bit string attribute with the same name, so the value is fetched
		// in 8-bit form before the policy converts it.
		AttrString8Bit temp = h.session().newAttrString8Bit(a_name);
		String value = (String) h.get((MAttrString8Bit) temp);
		return h.session().policy().convertStringToAscii(value);
	}

	public void putAscii(Handle h, String value) {
		// Storing is delegated to the 8-bit attribute's putAscii, which converts the value first.
		AttrString8Bit temp = h.session().newAttrString8Bit(a_name);
		((MAttrString8Bit) temp).putAscii((MHandle) h, value);
	}

	public Object getObject(Handle h) {
		String value = (String) h.get(this);
		return h.session().policy().convertStringToObject(value);
	}

	public void putObject(Handle h, Object o) {
		String value = (String) h.session().policy().convertObjectToString(o);
		h.put(this, value);
	}

	public BufDesc substitute(Session s, String value) {
		return BufDesc.newStringForQuery((Capi)s, value);
	}
 
}
