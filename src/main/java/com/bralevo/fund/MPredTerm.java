package com.bralevo.fund;

import java.util.Hashtable;

//**********************************************************************

/*
** A predicate term is a term containing an attr, a relation, and either
** a bufdesc or an attr template of data that is turned into a bufdesc
** once a session is known.
** See: Predicate for comments.
*/

class MPredTerm extends MPredicate {

/**
 * Exactly one of bufdesc and temp is set at construction. The other is null until sessionize fills
 * bufdesc.
 */
MAttr attr;
int relop;
BufDesc bufdesc;
XAttrTemp temp;

int flags;

//**********************************************************************

MPredTerm (Attr a, int r, BufDesc b) {

attr = (MAttr) a;
relop = r;
bufdesc = b;
temp = null;
flags = 0;

}

//**********************************************************************

MPredTerm (Attr a, int r, XAttrTemp t) {

attr = (MAttr) a;
relop = r;
bufdesc = null;
temp = t;
flags = 0;

}

//**********************************************************************

public Object clone () {

MPredTerm z = null;
try {
	// super.clone copies fields shallowly. attr and bufdesc are then copied again, while temp
	// stays shared with the original.
	z = (MPredTerm) super.clone ();
	if (z.attr    != null) z.attr    = (MAttr) attr.clone ();
	if (z.bufdesc != null) z.bufdesc = (BufDesc) bufdesc.clone ();
} catch (CloneNotSupportedException x) {
	// vthrowBomb always throws, so null is never returned from this path.
	MPolicyDefault.spurious ().vthrowBomb ("CloneNotSupportedException");
}

return (z);
}

//**********************************************************************

/**
If no bufdesc has been given yet, builds it from the attr template
within the given session.
*/

void sessionize (MSession s) {

// bufdesc is built only once. A later call with another session keeps the first result.
if (bufdesc == null) {
	bufdesc = temp.attr.sessionize (s, temp);
}

}

//**********************************************************************

public Predicate and (Predicate x) {

// and(null) returns this term unchanged.
if (x == null)
	return (this);
else	return (new MPredBlock (0, this, x));

}

//**********************************************************************

public Predicate or (Predicate x) {

// or(null) returns null, not this term.
if (x == null)
	return (null);
else	return (new MPredBlock (1, this, x));

}

//**********************************************************************

public Predicate not () {

return (new MPredBlock (2, this));
}

//**********************************************************************
// Records the path policy in the flags of this term.
//**********************************************************************

public Predicate withPathPolicy (int pathPolicy) {

// Replaces all flags instead of adding to them. It changes this term in place, so every block
// holding it sees the new value.
flags = pathPolicy;
return (this);
}

//**********************************************************************

MPredBlock getPredBlock () {

// A new one-member AND block is made on every call.
return (new MPredBlock (0, this));
}

//**********************************************************************

public String toString (Hashtable ht) {

// relop is printed as its numeric code.
return ("{ " + attr.toString (ht) + " (" + relop + ") }");
}

//**********************************************************************
}
