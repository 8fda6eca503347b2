package com.bralevo.jfv;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.StringSubstitution;
import org.apache.oro.text.regex.Util;

/**
 * This class provides regular expression substitution and substring
 * search over Strings.
 */
class StringUtils
{
  /**
   * The matcher and compiler are shared statics, so calls to substitute are not meant to run
   * concurrently.
   */
  static PatternMatcher matcher = new Perl5Matcher ();
  static PatternCompiler compiler = new Perl5Compiler ();
  /**
   * Use the ORO regex library to process the substitution.
   */
  static String substitute (String regExpStr, String substStr, String originalStr) {
    String newStr = null;
    Pattern pattern = null;
    // A limit of -1 replaces every match, and a StringSubstitution takes the text literally.
    int limit = -1;
    try {
      pattern = compiler.compile (regExpStr);
    }catch (MalformedPatternException e) {
      MsgHandler.handleException (e, "Mapping: substitue "+regExpStr);
      // A malformed pattern ends the program instead of returning.
      System.exit (1);
    }
    newStr = Util.substitute (matcher, pattern, new StringSubstitution (substStr),
                                  originalStr, limit);
    return newStr;
  }
  /**
   * Return true if patn occurs as a plain substring of str.
   */
  static boolean contains (String str, String patn) {
    // The loop runs length(str) - length(patn) + 1 times, for example 4 for "abcde" and "ab", and
    // does not run at all when patn is longer. An empty patn matches at index 0.
    for (int i=0; i < str.length () - patn.length () + 1; i++)
      if (str.regionMatches (i, patn, 0, patn.length ()))
	return true;
    return false;
  }
}
