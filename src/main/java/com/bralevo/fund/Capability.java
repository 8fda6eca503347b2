package com.bralevo.fund;

/**
 * Marker interface; it declares no methods and only tags the types that implement it.
 */
public interface Capability {

}
