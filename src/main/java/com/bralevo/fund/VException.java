package com.bralevo.fund;

import com.bralevo.odmg.ODMGRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
<BR>
<H4>Class Overview</H4>
<BR>

VException is the exception class used by ODMG-3.0 compliant software
to indicate errors that can be handled, and missing features.  This class is
a subclass of ODMGRuntimeException, which means that a method
throwing a VException need not declare this in the throws section of its method
signature.
<P>
VException takes an errno, which identifies the error.
<BR><BR>
<P>
<H4>Constructors</H4>
<BR>
<DL>
<DT>public VException( )</DT>
<DT>public VException( int errno )</DT>
<DT>public VException( int errno, Vector args )</DT>
<DT>public VException( int errno, String arg )</DT>
</DL>
<P>
<H4>Methods&nbsp;</H4>
<BR>
<DL>
<DT>public int getErrno( )</DT>
<DT>public Vector getArgs( )</DT>
<DT>public Handle[] getFailedHandles( )</DT>
</DL>
<P>
<H4>Protected Methods</H4>
<BR>
<DL>
<DT>protected VException append( int x )</DT>
<DT>protected VException append( double x )</DT>
<DT>protected VException append( String str )</DT>
<DT>protected VException append( VException x )</DT>
</DL>
<BR><BR>
<P>
<H4>Public Members</H4>
<BR>
<DL>
<DT>public int getErrno()</DT>
N.B. - it is possible for this to be zero if the exception was built
with the no-argument constructor.
</DL>
**/
public
class VException extends ODMGRuntimeException  implements Cloneable
{

    Vector args;

    int errnum;

    String kernel_error_string = null;
    // VException can store a string coming from the kernel

    Throwable chained_exception = null;
    // VException can store chained exceptions

    transient HandleVector failedHandles;

    public int getErrno()
		{ 
		return errnum;
		}


    public Vector getArgs()
		{
		return args;
		}

    /** Return objects that caused a commit failure. */
    public Handle[] getFailedHandles() { 
		if ( failedHandles == null ) return null;
		return failedHandles.asArray();
    }

    /** Return objects that caused a commit failure. */
    public Object[] getFailedObjects() { 
		if ( failedHandles == null ) return null;
		int len = failedHandles.size();
		Object[] objectArray = new Object[ len ];
		for ( int i=0;i < len; i++ )
			objectArray[ i ] = ((MHandle)failedHandles.handleAt(i)).handleToObject();
		return objectArray;
    } 

    // get list of persistent objects that fail the timestamp test
	public Object[] getTimestampFailedObjects() { 
		if ( failedHandles == null ) return null;
		
		// A null failedHandles returns null, and so does a list whose first handle is empty, which
		// means no object failed the timestamp check.
		if ( ((MHandle)failedHandles.handleAt(0)).isEmpty() ) return null;  // if the failed list starts with an empty handle, all TS's were correct
				
		ArrayList timestampFailedObjects = new ArrayList();
		// The loop stops only at an empty handle, so the list must hold one after the timestamp
		// failures; without it handleAt runs past the end.
		for ( int i=0; ( ! ((MHandle)failedHandles.handleAt(i)).isEmpty() ) ; i++ )
			timestampFailedObjects.add( ((MHandle)failedHandles.handleAt(i)).handleToObject() );
		return timestampFailedObjects.toArray();
    
    } 

    // get list of persistent objects that could not be found
    public Object[] getNotFoundObjects() { 
		if ( failedHandles == null ) return null;
	
		// The list is read as timestamp failures, an empty separator, the not-found objects, then
		// an empty terminator; len-1 and len-2 are read before the scan, so at least two handles
		// are needed.
		int len = failedHandles.size();
		int i = 0;
		ArrayList notFoundObjects = new ArrayList();
		
		// timestamp failures followed by two trailing empty handles: nothing to dig for
		if ( ! ((MHandle)failedHandles.handleAt(0)).isEmpty()
			&& ((MHandle)failedHandles.handleAt(len-1)).isEmpty()
			&& ((MHandle)failedHandles.handleAt(len-2)).isEmpty() ) return null;
		
		// skip the timestamp failures and the empty separator handle,
		// then collect the objects that follow
		while( ! ((MHandle)failedHandles.handleAt(i)).isEmpty() ) i++; 
		// Steps past the empty separator so the next loop starts at the first not-found object.
		i++;
		// Again relies on a trailing empty handle to stop; with none the index goes past the end
		// of the list.
		for(; ( ! ((MHandle)failedHandles.handleAt(i)).isEmpty() ) ; i++ )
					notFoundObjects.add( ((MHandle)failedHandles.handleAt(i)).handleToObject() );
		return notFoundObjects.toArray();
    
    } 

    public VException( )
		{
		args = new Vector(4, 4);
		errnum = 0;
		failedHandles = null;
		}

    public VException( String str )
		{
		super( str );
        args = new java.util.Vector(4, 4);
		errnum = 9605;
		append( str );
		failedHandles = null;
		}

/**  VException( int errno )
<P>
constructs a VException instance with error number errno, and no arguments.
**/
    public VException( int err ) {
        args = new java.util.Vector(4, 4);
		errnum = err;
		failedHandles = null;
		}


/**
  VException( int errno, String arg )
<P>
constructs a VException instance with errno, and the single argument arg
**/
    public VException( int err, String str )	{
		super( str );
		args = new java.util.Vector(4, 4);
		args.addElement(str);
		errnum = err;
		failedHandles = null;
		}


    VException( boolean called_from_5_2_wrappers, int e, String s, HandleVector f )  {
	errnum = e;
	args = new java.util.Vector(4, 4);
	append( s );
	failedHandles = f;
	    
	// Chooses the message text from the error reporting level of the current thread's session;
	// with no session the level defaults to 1.
	MSession this_session = FundSession.sessionOfCurrentThread();
	
	int error_reporting_level = 1;
	if (this_session != null){
		   error_reporting_level = this_session.getErrorReportingforODBMS();
	}
	if ( error_reporting_level != 0) {
			// Level 1 gives the short formatted message, level 2 the full one, and level 0 the
			// plain message text for errnum.
			boolean full_error_reporting = (error_reporting_level == 2); // 1 -> false, 
																		 // 2 -> true
			kernel_error_string = Capi.formaterrormessage( e, full_error_reporting  ) ;
			// format error message using C function formaterrormessage
			// from evjkernel;
		}
	else {
		// trim() is called on the result directly, so a null message here throws.
		kernel_error_string = Capi.geterrormessage( errnum ).trim();
	}
	}

    // Takes an already flattened error stack instead of looking up the
    // session of the current thread.
    VException( boolean called_from_5_2_wrappers, int e, String s,
		HandleVector f, String flattenedErrorStack ) {
		errnum = e;
		args = new java.util.Vector(4, 4);
		append( s );
		failedHandles = f;
		// Does not look up the session; the error stack text is stored as given, and null makes
		// getMessage look the text up again.
		kernel_error_string = flattenedErrorStack;
    }

    

/**  VException( int errno, Vector args )
<P>
constructs a VException instance with error number errno, and argument list
specified by the Vector args.
**/
    public VException( int err, Vector vec )	{
		// The caller's Vector is kept, not copied, so later append calls change it and a null vec
		// makes append throw.
		args = vec;
		errnum = err;
		failedHandles = null;
	}


/**  VException( int errno, HandleVector failed )
<P>constructs a VException with error number errno which contains the
handles of the objects that failed.
**/
    public VException( int err, HandleVector hvec )	{
        errnum = err;
		failedHandles = hvec;
		args 	    = new java.util.Vector(4, 4);
    }

    public VException( int err, String str,  HandleVector hvec )	{
		errnum = err;
		args = new java.util.Vector(4, 4);
		append( str );
		failedHandles = hvec;
	}

// protected methods to append stuff to args

    protected VException append( int x )
		{
		args.addElement(new Integer(x));
		return this;
		}

    protected VException append( double x )
		{
		args.addElement(new Double(x));
		return this;
		}

    protected VException append( String str )
		{
		// A null string is skipped, so args never gets a null from this method.
		if(str != null) 
			args.addElement(str);
        return this;
		}

    protected VException append( VException x )
		{
		// Appending itself would make getMessage recurse forever through the VException branch, so
		// this throws at once.
		if( x == this ) {
			throw new VException( 9605 )
			    .append( "VException cannot append itself" );
		}
		args.addElement( x ) ;
		return this;
		}

    public VException chainException( Throwable x )
	{
		chained_exception = x ;
		return this ;
	}
    
 
/**
Returns a string representation of the VException instance.
<P>
This implementation returns a string in the form:
<P>
{ VException(errno:message) : {arg} {arg} ... }
<P>
String and VException arguments are inserted directly or through
getMessage; all other arguments are converted with toString.
**/

	public String getMessage()
		{
		    // getMessage is called from toString and may be called while reporting another
		    // failure, so it must return text rather than throw.
		    try {
			String kernMessage = null;

			if ( kernel_error_string != null ) {
			    kernMessage = kernel_error_string ;
			}
			else {
			    // A failed lookup in the kernel leaves kernMessage null, and the text then comes
			    // from ErrorTable.
			    try {
				kernMessage = Capi.geterrormessage( errnum ).trim();
			    }
			    catch (RuntimeException rt) {
				// fall back to the local error table below
			    }
			}
			StringBuffer b;
			// An errnum not in ErrorTable yields a single space, e.g. "{ VException(0: ) }" for
			// the no-argument constructor.
			if ( kernMessage == null ) {
			    b = new StringBuffer("{ VException("
						 + errnum + ":"
						 + retrieveMsg(errnum)+ ")");
			}
			else {
			    b = new StringBuffer("{ VException("
						 + errnum + ":"
						 + kernMessage + ")");
			}

			// Each argument is wrapped in braces, e.g. args ["a", 3] gives " : {a} {3}"; nested
			// VExceptions add their own full message.
			if( (args != null) && (args.size() > 0) ) {
			    b.append(" :");
			    for(Enumeration i = args.elements(); i.hasMoreElements();) {
				Object j = i.nextElement();
				if( j == null )
				    b.append(" {NULL}");
				else if( j instanceof java.lang.String )
				    b.append(" {" + (String) j + "}");
				else if( j instanceof  VException ) {
				    b.append(" {" + ((VException)j).getMessage() + "}");

				}
				else
				    b.append(" {" + j.toString() + "}");
			    } // for
			} // if

			b.append(" }");

			return b.toString();
		    }
		    catch(RuntimeException e) { // building the message failed
			// If even this fallback fails, a fixed string with no errnum is returned.
			try {
			    return "VException(" + errnum + "...)";
			}
			catch ( RuntimeException e2 ) {
			    return "VException(TRIPLE_EXCEPTION)";
			}
		    }
		}

   
    public String toString() {
	// The stack trace of the chained exception comes first, then this exception's message.
	if(chained_exception != null) {
	    StringWriter sw = new StringWriter();
	    chained_exception.printStackTrace(new PrintWriter(sw, true));
	    return sw.toString() +
		"is nested in\n" + getMessage();
	} else 
	   return getMessage();
    }

    /** creates a clone of an exception. */
    public Object clone() {
		try {
		    VException vex = (VException) super.clone();
		    // args is cloned so appends on the copy leave the original alone; failedHandles and
		    // the chained exception stay shared, and a null args throws here.
		    vex.args = (Vector) args.clone();
		    return vex;
		}
		catch( CloneNotSupportedException clex ) {
		    throw new RuntimeException( clex.toString() );
		}
    }

// Static methods and data

    private static Hashtable ErrorTable = new Hashtable();
    
    /**
     * Keys are decimal strings, so 9605 is looked up as "9605".
     */
    private static StringBuffer retrieveMsg(int errnos)
    {
	
	 // The Integer made here is never used.
	 new java.lang.Integer(errnos);
	 String key = Integer.toString(errnos).trim();
	 StringBuffer s = (StringBuffer)ErrorTable.get(key);
		// An unknown number gives a one-space buffer, never null, so the caller's concatenation
		// always works.
		if(s == null) 
		    s = new StringBuffer(" ");
		    return s;
    }

    static 
    {
		// Entries for 9601 to 9622 and 9800 to 9829; a number added elsewhere needs a line here or
		// getMessage shows only the space.
		ErrorTable.put( "9601" , new StringBuffer( "EVJ_BAD_SESSION: Bad session, or session not begun, or session ended.") );
		ErrorTable.put( "9602" , new StringBuffer( "EVJ_JAVA_CTOR: Constructor failed for a java class.") );
		ErrorTable.put( "9603" , new StringBuffer( "EVJ_BAD_LOID_STRING: String not valid for conversion to Handle.") );
		ErrorTable.put( "9604" , new StringBuffer( "EVJ_THREW_ERROR: Internal error.") );
		ErrorTable.put( "9605" , new StringBuffer( "EVJ_BOMB: Internal error.") );
		ErrorTable.put( "9606" , new StringBuffer( "EVJ_OUT_OF_MEMORY: Out of Memory.") );
		ErrorTable.put( "9607" , new StringBuffer( "EVJ_BAD_UNICODE_UTF: Cannot convert UTF characters to unicode.") );
		ErrorTable.put( "9608" , new StringBuffer( "EVJ_NO_SUCH_ATTR: Attribute does not exist.") );
		ErrorTable.put( "9609" , new StringBuffer( "EVJ_BAD_ATTR_TYPE: Attribute is wrong type.") );
		ErrorTable.put( "9610" , new StringBuffer( "EVJ_NOT_IMPLEMENTED: Feature not implemented.") );
		ErrorTable.put( "9611" , new StringBuffer( "EVJ_NOT_CLASS_OBJ: Operation requires a class object.") );
		ErrorTable.put( "9612" , new StringBuffer( "EVJ_BAD_CAPABILITY: Valid NewSessionCapability required.") );
		ErrorTable.put( "9613" , new StringBuffer("EVJ_ALREADY_CAPABILITY: Only one NewSessionCapability can be created."));
		ErrorTable.put( "9614" , new StringBuffer("EVJ_NOT_HANDLE_OBJ: HandleVector contains a non-handle object."));
		ErrorTable.put( "9615" , new StringBuffer("EVJ_CANNOT_GETPUT_PATH_ATTR: Cannot get/put on an attribute object for path query only."));
		ErrorTable.put( "9616" , new StringBuffer("EVJ_CANNOT_GETPUT_EMPTY_HANDLE: Cannot get/put on an empty handle which does not correspond to any database objects."));
		ErrorTable.put( "9617" , new StringBuffer("EVJ_CANNOT_END_SESSION_INUSE: Cannot end a session which is in use."));
		ErrorTable.put( "9618" , new StringBuffer("EVJ_CANNOT_END_UNATTACHED_SESSION: Cannot end a session which is not attached by this thread."));
		ErrorTable.put( "9619" , new StringBuffer("EVJ_QUERY_PARAMETER_COUNT_INVALID: Any parameters specified in VQL query string are not set by a call to bind."));
		ErrorTable.put( "9620" , new StringBuffer("EVJ_HANDLE_OPERATION_INVALID: The operation on the handle is invalid because it contains a Smalltalk constant."));
		ErrorTable.put( "9621" , new StringBuffer("EVJ_SESSION_MISMATCH: The session of the current thread is different from the session of the persistent object."));
		ErrorTable.put( "9622" , new StringBuffer("EVJ_CURSOR_VQLQUERY_INVALID: This type of VQL Query String is not supported for cursor based queries."));
		ErrorTable.put( "9800", new StringBuffer("EVJ_METHOD_NOT_SUPPORTED: The method is not implemented in this class."));
		ErrorTable.put( "9801", new StringBuffer("EVJ_NOT_A_PERSISTENT_CLASS: The class of the object does not belong to a persistent category."));		
		ErrorTable.put( "9802", new StringBuffer("EVJ_PARAMETER_INVALID:  The specified parameter is invalid. "));
		ErrorTable.put( "9803", new StringBuffer("EVJ_SCHEMA_JAVA_DB_TYPE_MISMATCH:  The database schema differs from the Java class definition with repsect to the type of an attribute."));
		ErrorTable.put( "9804", new StringBuffer("EVJ_SCHEMA_JAVA_ATTR_MISSING: The database schema differs from the Java class definition because an attribute present in the database schema is missing from the Java class definition."));
		ErrorTable.put( "9805", new StringBuffer("EVJ_SCHEMA_DB_ATTR_MISSING: The database schema differs from the Java class definition because an attribute present in the Java class definition does not exist in the database schema."));
		ErrorTable.put( "9806", new StringBuffer("EVJ_SERIALIZATION_EXCEPTION: Serialization of an object failed."));
		ErrorTable.put( "9807", new StringBuffer("EVJ_DESERIALIZATION_EXCEPTION: Deserialization of an object failed."));
		ErrorTable.put( "9808", new StringBuffer("EVJ_ROOTNAME_ALREADY_DEFINED: A root object with the given name already exists in the database."));
		ErrorTable.put( "9809", new StringBuffer("EVJ_ROOTNAME_DOES_NOT_EXIST: A root object with the given name does not exist in the database."));
		ErrorTable.put( "9810", new StringBuffer("EVJ_NOT_A_VALID_KEY_TYPE: The type of given key for VQL query is not supported."));
		ErrorTable.put( "9811", new StringBuffer("EVJ_NOT_A_PERSISTENT_INSTANCE: The instance object has not been made persistent yet."));
		ErrorTable.put( "9812", new StringBuffer("EVJ_OBJECT_WAS_CLEARED_FROM_JAVA_CACHE: The object was cleared from the Java cache and is no longer valid."));
		ErrorTable.put( "9813", new StringBuffer("EVJ_EXCEPTIONS_ACCESSING_ARRAY: There were exceptions when accessing an array of persistent objects.  The exceptions are stored in the VException arguments."));
		ErrorTable.put( "9814", new StringBuffer("EVJ_NOT_IN_SESSION: The current thread is not in a session."));
		ErrorTable.put( "9815", new StringBuffer("EVJ_TOO_MANY_SESSIONS: The session pool has exceeded its limit on number of sessions."));
		ErrorTable.put( "9816", new StringBuffer("EVJ_NOT_A_TRANSIENT_INSTANCE: The instance object has been made persistent."));
		ErrorTable.put( "9817", new StringBuffer("EVJ_OBJECT_IS_ACTIVE: The persistent object is still active within its transaction."));
		ErrorTable.put( "9818", new StringBuffer("EVJ_SESSION_CLASSLOADER_USED_WITH_LAUNCHER: Cannot call setSessionClassLoader method while using the Launcher."));
		ErrorTable.put( "9819", new StringBuffer("EVJ_OBJECT_DOES_NOT_HAVE_OID: Cannot call setPersistentState on a transient object that does not have an oid associated with it."));
		ErrorTable.put( "9820", new StringBuffer("EVJ_OBJECT_HAS_OID: Cannot call makePersistent on a transient object that has an oid associated with it."));
		ErrorTable.put( "9821", new StringBuffer("EVJ_OBJECT_ALWAYS_PERSISTENT: Attempted to make an always persistent object transient."));
		ErrorTable.put( "9822", new StringBuffer("EVJ_INVALID_OID_SPECIFIED: The oid specified for the transient object already exists. Cannot call setPersistentState with the option NEW_STATE for this transient object."));
		ErrorTable.put( "9823", new StringBuffer("EVJ_INVALID_USERNAME: The user name is limited to 35 characters. "));
		ErrorTable.put( "9824", new StringBuffer("EVJ_INVALID_PASSWORD: The user password is limited to 35 characters. "));
		ErrorTable.put( "9825", new StringBuffer("EVJ_INTERNAL_ERROR: Number format Exception. "));
		ErrorTable.put( "9826", new StringBuffer("EVJ_INVALID_CACHED_OBJECTS_STATE: The state specified for cached objects is invalid. "));
		ErrorTable.put( "9827", new StringBuffer("EVJ_INVALID_SESSION: The session of the current thread is different from the session in which the query was executed. "));
		ErrorTable.put( "9828", new StringBuffer("EVJ_CANNOT_GET_CLASS_OBJECT_FOR_EMPTY_HANDLE: Cannot get a class object for an empty handle which does not correspond to any database object. "));
		ErrorTable.put( "9829", new StringBuffer("EVJ_NULL_RESULT_HANDLE: The Query Result Handle is NULL."));
	}
}
