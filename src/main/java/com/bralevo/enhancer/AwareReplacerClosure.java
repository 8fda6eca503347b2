/*
 * Declares an empty package-private class with no members.
 */
package com.bralevo.enhancer;

class AwareReplacerClosure {}
