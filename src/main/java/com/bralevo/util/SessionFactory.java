/*
 * One method yields a FundSession; implementations decide how it is obtained.
 */
package com.bralevo.util;

import com.bralevo.fund.FundSession;

public interface SessionFactory {

    FundSession create();
}
