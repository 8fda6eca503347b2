package com.bralevo.fund;

//**********************************************************************

abstract class MPredicate extends Root implements Predicate {

// Returns this predicate as a predicate block
abstract MPredBlock getPredBlock ();

}
