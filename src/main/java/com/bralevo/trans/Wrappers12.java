/*
 * Declares an empty public class with no members of its own.
 */
package com.bralevo.trans;

public class Wrappers12 {

}
