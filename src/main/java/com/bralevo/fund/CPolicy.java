package com.bralevo.fund;

/**
 * Abstract with no members; subclasses carry the whole behavior.
 */
public abstract class CPolicy {

}
