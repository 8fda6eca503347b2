/*
 * Reads the sfj stream line by line and turns each class block into generated view and replacement
 * sources. An LGG line opens a new block: any pending writer is first written out, then a CPP or
 * ST writer is created. CLASS, SUPER and ATTR lines feed the current writer, and lines starting
 * with # are skipped. After the end of input, the last pending block is written.
 */
package com.bralevo.jfv;

import java.io.IOException;

/**
 * This class controls the parsing of the input stream which is run out to handle
 * the generation of the individual classes
 */

class JavaGenerator
{
  Sfj2JavaArgsHandler handler;

  JavaGenerator (Sfj2JavaArgsHandler arg)
  {
    handler = arg;
  }

  void go()
  {
    String lineStr = null;
    ClassWriter clsw = null;

    while ((lineStr = extractLine()) != null)
    {
      lineStr = lineStr.trim();
      // test for #comments and skip
      if (lineStr.startsWith ("#"))
      {
        continue;
      } else if (lineStr.startsWith ("LGG")) {
        // writeOut returns the name of an existing file when clobber is off. That class is skipped
        // with a note, and processing continues with the next block.
        if (clsw != null)
        {
          String errStr = null;
          if ((errStr = clsw.writeOut()) != null)
          {
            MsgHandler.noteln ("File " + errStr + " already exists - skipping this class");
          } 
        }
        // Dropping the three-letter tag leaves the language, so "LGG CPP" yields CPP, which is
        // matched regardless of case.
        String lggStr = lineStr.substring (3);
        lggStr = lggStr.trim();
        if (lggStr.equalsIgnoreCase ("CPP"))
        {
          clsw = new CPPClassWriter (handler.writeDir, handler.clobber);
        } else if (lggStr.equalsIgnoreCase ("ST")) {
          clsw = new STClassWriter (handler.writeDir, handler.clobber);
        }
      } else if (lineStr.startsWith ("CLASS")) {
        clsw.absorbClass (lineStr);
      } else if (lineStr.startsWith ("SUPER")) {
        clsw.absorbSuper (lineStr);
      } else if (lineStr.startsWith ("ATTR")) {
        clsw.absorbAttr (lineStr);
      }
    }
    if (clsw != null)
    {
      String errStr = null;
      if ((errStr = clsw.writeOut()) != null)
      {
        MsgHandler.noteln ("File " + errStr + " already exists - skipping this class");
      } 
    }
  }

  String extractLine()
  {
    String returnStr = null;
    try
    {
      // Returns null at the end of the stream, which ends the loop in go. A read error is reported
      // and exits with status 1.
      returnStr = handler.sfjBuffReader.readLine();
    } catch (IOException e) {
      if (handler.sfjFileName != null)
      {
        MsgHandler.handleException (e, "When reading: " + handler.sfjFileName);
      } else {
        MsgHandler.handleException (e, "When reading: <stdin>");
      }
      System.exit (1);
    }
    return returnStr;
  }

}
