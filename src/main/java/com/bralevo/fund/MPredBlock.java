/*
 * Builds AND, OR and NOT trees of predicates, where each block holds nested blocks and terms in
 * two lists chosen by append. The or and and methods flatten a chain of the same operator into one
 * block by cloning this block and adding the new predicate, and otherwise wrap both in a new
 * block, so the receiver is not changed. sessionize walks the whole tree once a session is known,
 * letting each term build its buffer descriptor, and toString prints the tree recursively.
 */
package com.bralevo.fund;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//**********************************************************************

/*
** A predicate block is a block containing a set of terms along with a
** boolean operator (0 AND, 1 OR, 2 NOT). We can append terms to an existing
** block. See Predicate for comments.
*/

class MPredBlock extends MPredicate {

/**
 * A value outside 0 to 2 prints as "?" in toString.
 */
int conj;
/**
 * Nested blocks and terms are kept apart, so toString lists all blocks before any terms, whatever
 * order they were appended in.
 */
Vector predBlocks;
Vector predTerms;

//**********************************************************************

void append (Predicate p) {

// A predicate that is neither a block nor a term aborts through vthrowBomb.
if (p instanceof MPredBlock)		predBlocks.addElement (p);
else
if (p instanceof MPredTerm)		predTerms.addElement (p);
else
	MPolicyDefault.spurious ().vthrowBomb ();

}

public Object clone () {

// Children are cloned recursively so that appending to the copy in or and and leaves this block's
// lists untouched.
MPredBlock z = new MPredBlock (conj);
z.predBlocks = new Vector ();
for (Enumeration i = this.predBlocks.elements (); i.hasMoreElements ();) {
	MPredBlock t = (MPredBlock) i.nextElement ();
	z.predBlocks.addElement (t.clone ());
}
z.predTerms = new Vector ();
for (Enumeration j = this.predTerms.elements (); j.hasMoreElements ();) {
	MPredTerm t = (MPredTerm) j.nextElement ();
	z.predTerms.addElement (t.clone ());
};

return (z);
}

//**********************************************************************

MPredBlock (int conj) {

this.conj = conj;
predBlocks = new Vector ();
predTerms = new Vector ();

}

//**********************************************************************

MPredBlock (int conj, Predicate x) {

this (conj);
this.append (x);

}

//**********************************************************************

MPredBlock (int conj, Predicate x, Predicate y) {

this (conj);
this.append (x);
this.append (y);

}

//**********************************************************************

public Predicate or (Predicate x) {

if (this.conj == 1) {
	MPredBlock z = (MPredBlock) this.clone ();
	// x itself is appended, not a copy. Example: (a OR b).or(c) gives one OR block with three
	// children, while (a AND b).or(c) gives OR{AND{a, b}, c}.
	z.append (x);
	return (z);
} else	return (new MPredBlock (1, this, x));

}

//**********************************************************************

public Predicate and (Predicate x) {

if (this.conj == 0) {
	MPredBlock z = (MPredBlock) this.clone ();
	z.append (x);
	return (z);
} else	return (new MPredBlock (0, this, x));

}

//**********************************************************************

public Predicate not () {

// The NOT block holds this block as its only child.
return (new MPredBlock (2, this));
}

//**********************************************************************
// The path policy is ignored for a predicate block.
//**********************************************************************

public Predicate withPathPolicy (int flag) {

return (this);
}

//**********************************************************************

MPredBlock getPredBlock () {

return (this);
}

//**********************************************************************

MPredBlock sessionize (MSession s) {

// Works in place and returns this, visiting nested blocks before terms.
for (Enumeration i = predBlocks.elements (); i.hasMoreElements ();) {
	MPredBlock e = (MPredBlock) i.nextElement ();
	e.sessionize (s);
}

for (Enumeration j = predTerms.elements (); j.hasMoreElements ();) {
	MPredTerm f = (MPredTerm) j.nextElement ();
	f.sessionize (s);
}

return (this);
}

//**********************************************************************

public String toString (Hashtable ht) {

// A block already present in ht prints only the short placeholder instead of its children.
if (ht.containsKey (this))
	return ("{MPredBlock}");
else {

	StringBuffer z = new StringBuffer (
	"{ MPredBlock " + (
		(conj == 0)?"AND":
		(conj == 1)?"OR" :
		(conj == 2)?"NOT":"?"
		));

	for (Enumeration i = predBlocks.elements (); i.hasMoreElements ();) {
		MPredBlock e = (MPredBlock) i.nextElement ();
		z.append (" ");
		z.append (e.toString (ht));
	}

	for (Enumeration j = predTerms.elements (); j.hasMoreElements ();) {
		MPredTerm f = (MPredTerm) j.nextElement ();
		z.append (" ");
		z.append (f.toString (ht));
	};

	z.append ("}");
	return (z.toString ());
}

}

//**********************************************************************
}
