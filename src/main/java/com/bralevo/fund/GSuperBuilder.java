/*
 * Stores a single name string supplied at construction.
 */
package com.bralevo.fund;

class GSuperBuilder extends Root implements SuperBuilder {
    String sb_name;

    public GSuperBuilder(String name) {
	sb_name = name;
    }
}
