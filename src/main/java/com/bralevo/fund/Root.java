/*
 * Empty package-private abstract base that only inherits from Constants.
 */
package com.bralevo.fund;

abstract class Root extends Constants 
{
}
