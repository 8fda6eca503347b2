/*
 * Memberless type; Session.newSuperBuilder returns one for a class name.
 */
package com.bralevo.fund;

public interface SuperBuilder 
{
}
