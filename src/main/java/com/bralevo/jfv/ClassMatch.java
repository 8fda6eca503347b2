package com.bralevo.jfv;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class houses the object which together with the regular expression evaluation
 * package can match specified class names to those passed in through the command line
 * Class instances are created with a list of class name patterns and a method
 * to check whether the names match any.
 */

class ClassMatch
{
  Hashtable classList;
  PatternCompiler compiler;
  PatternMatcher matcher;
  Vector patternVector;

  /**
   * An empty list leaves patternVector null, which makes classNameMatches accept every class name.
   */
  ClassMatch (Hashtable aList)
  {
    classList = aList;
    if (classList.isEmpty())
      return;
    compiler = new Perl5Compiler();
    matcher = new Perl5Matcher();
    patternVector = new Vector (classList.size());

    Pattern pattern = null;
    String argName = null;
    for (Enumeration cle = classList.elements(); cle.hasMoreElements(); )
    {
      argName = (String)cle.nextElement();
      try
      {
        // Each entry is compiled as a Perl5 regular expression; one bad pattern ends the whole
        // program with exit code 1.
        pattern = compiler.compile (argName);
        patternVector.addElement (pattern);
      } catch (MalformedPatternException e) {
        MsgHandler.noteln ("\n>> class option " + argName + " is a bad pattern");
        MsgHandler.noteln (e.getMessage());
        System.exit (1);
      }
    }
  }

  /**
   * Returns true when no patterns were given, or when the name fully matches any pattern, as the
   * Perl5Matcher matches call requires rather than a partial find.
   */
  boolean classNameMatches (String className)
  {
    if (patternVector == null)
      return true;
    Pattern pattern = null;
    for (Enumeration cle = patternVector.elements(); cle.hasMoreElements(); )
    {
      pattern = (Pattern)cle.nextElement();
      if (matcher.matches (className, pattern))
        return true;
    }
    return false;
  }

}
