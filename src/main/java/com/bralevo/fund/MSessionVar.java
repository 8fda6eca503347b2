/*
 * Base state for a database session. Both constructors leave an epoch marker at NEW. The
 * pseudo-constructor then reads settings from Properties, calls beginsession on the concrete
 * subclass through a Capi cast, and moves the epoch to BEGUN. Any runtime failure during that
 * sequence moves the epoch to ENDED instead. A scheme counter, bumped by incrementScheme, is only
 * accepted by isValidScheme while the epoch is BEGUN, and logging helpers write to standard error.
 */
package com.bralevo.fund;

import java.util.Properties;

abstract public class MSessionVar extends Root {

    protected String s_ltx = null;
    protected String s_dbname = null;
    protected String s_sessionName = null;
    protected int s_lockmode;
    protected int s_clslockmode;
    protected int s_sessionNumber;
    protected String s_userName = null;
    protected String s_userPassword = null;
    /**
     * Clone of the props passed to the pseudo-constructor, so later edits to the caller's object
     * do not reach it.
     */
    public Properties s_props = null;
    protected int s_options;
    /**
     * When null, error reporting falls back to MPolicyDefault.spurious().
     */
    protected Policy s_policy;

    final void incrementScheme( ) {
        ++ s_scheme;
    }

    public final int getScheme( ) {
        return s_scheme;
    }

    /**
     * True only for a positive sch equal to the current counter while the epoch is BEGUN. For
     * example, after two incrementScheme calls, 2 passes and 1 fails, and 2 also fails once the
     * epoch ends.
     */
    public final boolean isValidScheme( int sch ) {
        return sch > 0  &&  s_scheme == sch && isEpochBegun();
    }
        
    protected final boolean isEpochNew()   { return s_epoch == EPOCH_NEW; }
    protected final boolean isEpochBegun() { return s_epoch == EPOCH_BEGUN; }
    protected final boolean isEpochEnded() { return s_epoch == EPOCH_ENDED; }

    /**
     * EPOCH_BEGUN (1) is the only positive epoch constant, so this is true only between a
     * successful begin and an end or finalize.
     */
    public boolean isActive() { return s_epoch > 0; }
    /**
     * Succeeds only from NEW with a valid capability; otherwise error 9612 goes to the session
     * policy, or to the default one when none is set.
     */
    protected final void setEpochBegun( NewSessionCapability cap ) {
        if ( cap.isValid() && isEpochNew() ) {
            s_epoch = EPOCH_BEGUN;
        } else {
            (s_policy == null ? MPolicyDefault.spurious() : s_policy)
                .vthrow( 9612 );
        }
    }
    protected final void setEpochEnded() { s_epoch = EPOCH_ENDED; }

    final void disableEpoch() { setEpochEnded(); }

    /**
     * Marks the instance FORGERY (0) when collected, which also makes isActive false.
     */
    public void finalize() { s_epoch = EPOCH_FORGERY; }

    /** incremented by incrementScheme(); only the current scheme is valid **/
    private int s_scheme;
    /**
        what state the epoch holder is in
        (ended, ready-to-begin, begun)
        (FORGERY is used when there is no valid capability)
    **/
    private int s_epoch;
    /**
     * FORGERY is 0, so a zero epoch is never active.
     */
    protected static final int EPOCH_FORGERY = 0;
    protected static final int EPOCH_NEW = -1;
    protected static final int EPOCH_BEGUN = 1;
    protected static final int EPOCH_ENDED = -3;

    /**
        The constructor creates a MSessionVar with the intent that
        _pseudoConstructor() will be called later
        (It must be called on each new instance explicitly)
    **/
    MSessionVar() {
	// Starting at NEW lets a single later pseudo-construction begin the session.
	s_epoch = EPOCH_NEW;
	s_scheme = 0;
    }

    /**
     * Shared by every session. NewSessionCapability's constructor throws 9613 on a second
     * instance, so it is created under the class lock with a re-check inside.
     */
    private static NewSessionCapability sessionCapability = null;
    public void _pseudoConstructor( Properties props ) {
	if ( sessionCapability == null ) {
	    synchronized ( NewSessionCapability.class ) {
		if ( sessionCapability == null ) {
		    sessionCapability = new NewSessionCapability();
		}
	    }
	}
	doPsuedoConstruction( props, sessionCapability );
    }

    /**
     * The cast makes any Capability other than a NewSessionCapability fail with ClassCastException
     * here, before the epoch is touched.
     */
    public void _pseudoConstructor( Properties props, Capability cap ) {
	doPsuedoConstruction( props, (NewSessionCapability)cap );
    }

    void doPsuedoConstruction( Properties props, NewSessionCapability cap ) {
        // Runs only from NEW. A call after a begun, ended or failed start ends the epoch and
        // reports 9601.
        if ( isEpochNew() ) {
            try {

                // A null props throws NullPointerException here, which the catch turns into an
                // ended epoch.
                s_props = (Properties) props.clone();
                s_dbname = props.getProperty("database");
                if ( s_dbname == null || s_dbname.length() == 0 )
             
                    MPolicyDefault.spurious().vthrow( 99999,
                                                      "property 'database' required" );
                if ( ! cap.isValid() ) {
                    MPolicyDefault.spurious().vthrow( 9612 );
                } else {
                    s_epoch = EPOCH_NEW;
                }

                s_ltx = props.getProperty("longTransaction", "");
                s_sessionName = props.getProperty("sessionName", "");
                s_options = 0;
                String opt = props.getProperty("options", "");
                // options must parse as a decimal int; a non-number throws NumberFormatException
                // and ends the epoch.
                if (opt != null && opt.length() > 0)
                    s_options = new Integer(opt).intValue();
                // Default lock mode when the property is absent or empty.
                s_lockmode = 3;

                String lm = props.getProperty("lockmode", "");
                if (lm != null && lm.length() > 0){
                    // Only 0 to 3 are accepted. For example, "2" sets lockmode 2, while "7" throws
                    // IllegalArgumentException and the catch ends the epoch.
                    if ( Integer.parseInt(lm) == 0 
                         || Integer.parseInt(lm) == 1 
                         || Integer.parseInt(lm) == 3 
                         || Integer.parseInt(lm) == 2) 
                        s_lockmode = new Integer(lm).intValue();
                    else
                        throw new IllegalArgumentException("Invalid option to lockmode property ");
                }

                s_userName = props.getProperty("userName");
                s_userPassword = props.getProperty("userPassword", "");
                // Class lock is 0 when lockmode is 0 and 5 for any other mode, so lockmode 3 gives
                // 5.
                s_clslockmode = (s_lockmode == 0) ? 0 : 5;
            
                ((Capi) this).beginsession(s_ltx,s_dbname,s_sessionName,s_options);
                setEpochBegun( cap );
            } catch (RuntimeException vex) {
                setEpochEnded();
                throw vex;
            }
        } else {
            setEpochEnded();
            (s_policy == null ? MPolicyDefault.spurious() : s_policy)
                .vthrow( 9601 );
        }
    }

    /**
        Constructor taking the session settings directly
    **/
    MSessionVar(
        NewSessionCapability cap,
        String ltx ,
        String dbname ,
        String sessionName,
        int options ,
        int lockmode )
    {
	// An invalid capability sets FORGERY, which no later begin accepts because both begin paths
	// require NEW.
	if ( cap.isValid() ) {
	    s_epoch = EPOCH_NEW;
	} else {
	    s_epoch = EPOCH_FORGERY;
	    MPolicyDefault.spurious().vthrow( 9612 );
	}
	s_scheme = 0;
	s_ltx = ltx;
	s_dbname = dbname;
	s_sessionName = sessionName;
	s_options = options;
	s_lockmode = lockmode;
	s_clslockmode = (s_lockmode == 0) ? 0 : 5;
    }

    public String getSessionName(){
        return s_sessionName;
    }
    
    //ABSTRACT METHOD:
    public abstract int  _getVerbosity();

    public void _debug( String message ) {
        // Prints only when verbosity is above zero.
        if( _getVerbosity() > 0 )
	    System.err.println("## VJ_Debug: "+message);
    }
    
    public void _debug( int level, String message ) {
        // Prints only when verbosity exceeds level: verbosity 2 prints level 1 messages but not
        // level 2 ones.
        if( _getVerbosity() > level )
	    System.err.println("## VJ_Debug: "+message);
    }
    
    public void _note( String message ) {
	System.err.println( "## VJ_Note: "+message );
    }

    // uses System.err.println
    public void _warn( String message ) {
	System.err.println( "VJ_WARNING: "+message );
    }

    // uses System.err.println
    public void _error( String message ) {
	System.err.println( "VJ_ERROR: "+message );
    }

    // Not supposed to return, i.e., kill the process:
    // uses System.err.println 
    public void _panic( String message ) {
	System.err.println( "VJ_PANIC: "+message );
	// Ends the JVM with status 1, so control does not return to the caller.
	System.exit(1);
    }

}
