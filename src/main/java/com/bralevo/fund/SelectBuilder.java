/*
 * Select configuration: each with* call returns the builder, and every select or cursorSelect
 * returns a HandleEnumeration, optionally taking a Predicate and, in one overload, a number of
 * ids.
 */
package com.bralevo.fund;

public interface SelectBuilder
{
    public SelectBuilder withSelectLevels ( int selectLevels );
    public SelectBuilder withSelectOptions( int selectOptions );
    public SelectBuilder withThisClassLockmode ( int thisClassLockmode );
    public SelectBuilder withInstanceLockmode( int instanceLockmode );
    public HandleEnumeration select( );
    public HandleEnumeration select( Predicate predicate );
    public HandleEnumeration cursorSelect( );
    public HandleEnumeration cursorSelect( Predicate predicate );
    public HandleEnumeration cursorSelect( Predicate predicate, int numberOfIDs );
}
