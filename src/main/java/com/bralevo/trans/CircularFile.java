package com.bralevo.trans;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Dumpable circular-buffer class that manages a ring buffer of a fixed length
 * of Strings in which you can "print" the text that you would like to keep
 * most recent versions of.  When you call println(), the currently buffered
 * text is pushed as one line into the ring buffer.  You need to call dump()
 * to send the text out to a temporary file or a PrintStream to view it.<P>
 * Text printed by a thread is prefixed with the thread's name at the start of
 * a line.  If another thread prints while the current owning thread has not
 * yet called println(), its text is enclosed in parentheses together with
 * its thread name.<P>
 * With a backlog of 0 or less nothing is buffered, so the class costs nearly
 * nothing when off.<P>
 * The following system property is read at construction:<br>
 * <ul>
 * <li>"BRALEVO_CIRCULARFILE_DEBUG" which if set to 0 or unset, then
 *          no modification to the current behavior of this class will ensue.
 *          If set to 1, an empty line is written to stdout each time the
 *          ring wraps around.
 *          If set to 2 then each individual line will be both echoed to stdout
 *          and buffered to the ring when println() is called.
 * </ul>
 */

class CircularFile extends PrintWriter {
  /**
   * Buffering is off when backLog is below 1; every method then returns at once and buf stays
   * null.
   */
  int backLog;
  /**
   * head is the oldest line and tail the next slot to write; head equals tail both when empty and
   * when full, which empty tells apart.
   */
  int head = 0, tail = 0;
  boolean empty = true;
  String[] buf;
  CharArrayWriter out;
  /**
   * Count of prints since the last println(); zero means the next print starts a line and gets the
   * thread prefix.
   */
  int bCursor = 0;
  /**
   * The thread owning the current line; other threads' text is put in parentheses until println()
   * clears it.
   */
  Thread tty = null;
  int iLoudly = 0;

  CircularFile (int msgsOfBacklog) {
    this(msgsOfBacklog, false);
  }

  CircularFile (int msgsOfBacklog, boolean infoCALS) {
    this(msgsOfBacklog, new CharArrayWriter(512), infoCALS);
  }

  CircularFile (int msgsOfBacklog, CharArrayWriter cw, boolean infoCALS) {
    super(cw, infoCALS);
    backLog = msgsOfBacklog;
    if (msgsOfBacklog > 0) {
      buf = new String[msgsOfBacklog];
      for (int i=0; i<msgsOfBacklog; i++) {
        buf[i] = null;
      }
      out = cw;
      out.reset();
      String BLOUDLY = System.getProperty("BRALEVO_CIRCULARFILE_DEBUG");
      if (BLOUDLY != null) {
        // A non-numeric value makes the constructor throw NumberFormatException.
        iLoudly = Integer.parseInt(BLOUDLY);
      }
    }
  }

  public synchronized void println () {
    if (backLog < 1)
      { return; }
    String aLine = new String(out.toString());
    out.reset();
    if (!empty) {
      // Once the ring is full, writing at tail overwrites the oldest line, so head moves on. With
      // backLog 3 after 3 lines head=tail=0; the 4th line sets head to 1.
      if ((head == tail) && (++head == backLog)) {
        head = 0;
      }
    }
    else {
      empty = false;
    }
    buf[tail] = aLine;
    if (iLoudly == 2) {
      System.out.println(aLine);
    }
    if (++tail == backLog) {
      tail = 0;
      if (iLoudly == 1) {
        System.out.println();
      }
    }
    // Ending the line frees it for any thread and makes the next print write a fresh prefix.
    tty = null;
    bCursor = 0;
  }

  public void print (boolean x) {
    if (backLog < 1)
      { return; }
    // Ownership is checked before taking the lock, so the first printing thread owns the line.
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (char x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (char[] x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (double x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (float x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (int x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
      }
    }
  public void print (long x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (Object x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  public void print (String x) {
    if (backLog < 1)
      { return; }
    boolean pFlag = checktty();
    synchronized (this) {
      if (bCursor++ == 0) {
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      if (!pFlag) {
        super.print("(");
        super.print(Thread.currentThread().toString());
        super.print(": ");
      }
      super.print(x);
      if (!pFlag)
        { super.print(")"); }
    }
  }
  /**
   * Unlike the other println overloads this one is not synchronized, so another thread may print
   * between print() and println().
   */
  public void println (boolean x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (char x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (char[] x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (double x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (float x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (int x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (long x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (Object x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }
  public synchronized void println (String x) {
    if (backLog < 1)
      { return; }
    print(x);
    println();
  }

  PrintStream preDump () {
    if (backLog < 1)
      { return null; }
    return preDump("CPW", ".txt");    // CircularPrintWriter
  }

  PrintStream preDump (String prefix, String srfx) {
    if (backLog < 1)
      { return null; }
    PrintStream strm = null;
    try {
      // Has no effect.
      new File("");
      File aFile = File.createTempFile(prefix, srfx);
      FileOutputStream aStream = new FileOutputStream(aFile);
      strm = new PrintStream(aStream);
    }
    catch (IOException ioe) { }
    catch (SecurityException se) { }
    return strm;
  }

  void postDump (PrintStream strm) {
    if ((backLog > 0) && (strm != null)) {
      strm.flush();
      strm.close();
      // Clears only the local parameter, not the caller's reference.
      strm = null;
    }
  }

  void dump (String prefix, String srfx) {
    if (backLog < 1)
      { return; }
    PrintStream strm = null;
    strm = preDump(prefix, srfx);
    if (strm == null) {
      return;   // circumstances are bad, but nothing to do about it.
    }
    dump(strm);
    postDump(strm);
  }

  void dump (PrintStream strm) {
    if ((backLog < 1) || (strm == null))
      { return; }
    boolean fTail = false;
    // Walks from head up to tail and wraps at backLog; null slots of a ring not yet filled are
    // skipped.
    for (int i = head; !fTail; ) {
      if (buf[i] != null) {
        strm.println(buf[i]);
      }
      if (++i == backLog) {
        i = 0;
      }
      // When the ring is full, head equals tail, so the first step must leave head before this
      // test can stop the loop.
      if (i == tail) {
        fTail = true;
      }
    }
  }

  synchronized boolean checktty () {
    Thread me = Thread.currentThread();
    if (tty == null) {
      tty = me;
      return true;
    }
    if (tty == me) {
      return true;
    }
    return false;
  }
}
