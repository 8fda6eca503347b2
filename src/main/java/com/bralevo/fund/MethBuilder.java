/*
 * Builder type whose withBody takes body bytes and returns a builder for chaining.
 */
package com.bralevo.fund;

public interface MethBuilder 
{
    public MethBuilder withBody ( byte[] body );
}
