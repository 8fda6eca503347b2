package com.bralevo.fund;

/**
  Predicates combine with and/or/not into predicate trees
  used by select queries.
**/

public interface Predicate extends Cloneable{

    /**
     * Every combinator returns a Predicate, so trees are built by chaining.
     */
    Predicate and( Predicate pred );

    Predicate or( Predicate pred );

    Predicate not();

    Predicate withPathPolicy( int pathPolicyCode );
}
