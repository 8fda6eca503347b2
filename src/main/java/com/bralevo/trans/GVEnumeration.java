package com.bralevo.trans;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.GCursor;
import com.bralevo.fund.Handle;
import com.bralevo.fund.HandleEnumeration;
import com.bralevo.fund.HandleVector;
import com.bralevo.fund.Session;
import com.bralevo.fund.VException;

import java.util.NoSuchElementException;

/**
 * A generic enumeration over either an array of handles or a GCursor.
 * Objects are returned through handleToObject(), and may optionally be
 * brought up to date when the enumeration is created.
 */
/*package*/ class GVEnumeration implements VEnumeration
{
    /**
     * The table of handles in the set.
     */
    protected Handle[] handles;

    /**
     * The current position of the cursor.
     */
    protected int count;

    /**
     * The size of the handle table.
     */
    protected int size;

    /**
     * The name of the database from which to obtain results.
     */
    protected String database;

    /**
     * The associated session.
     */
    protected TransSession session;

    /**
     * This cursor, when set, supplies the values of this enumeration
     * instead of the handle table.
     */
    protected GCursor cursor;


    public GVEnumeration(
        Handle[] harray,
        boolean loadNow,
        TransSession ts,
        String databaseName)
    {
        handles = harray;
        // A null array yields an empty enumeration, but with loadNow it throws
        // NullPointerException.
        size = (handles==null)? 0 : handles.length;
        count = 0;
        cursor = null; // GCursor based enumeration are not used
        session = ts;
        database = databaseName;

        // bring the objects up to date when requested
        if (loadNow)
            for (int i=0; i< handles.length; i++)
            {
                Jod aJod = (Jod)session.handleToObject(handles[i]);
                aJod._vj_update();
            }
    }

    public GVEnumeration(
        HandleEnumeration hEnum,
        int batchSize,
        boolean loadNow,
        TransSession ts,
        String databaseName)
    {
        // Only a GCursor is accepted; any other HandleEnumeration throws ClassCastException.
        // handles stays null and size stays 0.
        cursor = (GCursor)hEnum;

        session = ts;
        database = databaseName;
        cursor.setRequestBatchSize(batchSize);
        // Used here only to load the objects early; the cursor still supplies the elements.
        Handle[] harray = cursor.asArray();
        // bring the objects up to date when requested
        if (loadNow)
            for (int i=0; i< harray.length; i++)
            {
                Jod aJod = (Jod)session.handleToObject(harray[i]);
                aJod._vj_update();
            }
    }

    /**
     * Answer true if the cursor for this enumeration has not yet
     * reached the end.
     */
    public boolean hasMoreElements()
    {
        if (cursor != null)
            return cursor.hasMoreElements();
        return count < size;
    }

    /**
     * Obtain the object associated with the current cursor position and then
     * increment the cursor.
     */
    public Object nextElement()
    {
        if (cursor != null)
            return cursor.nextElement();
        // Objects come from Handle.handleToObject(), not through the session.
        if (count < size)
            return handles[count++].handleToObject();

        throw new NoSuchElementException();
    }

    /**
     * Obtain the Handle associated with the current cursor position and then
     * increment the cursor.
     */
    public Handle nextHandle()
    {
        if (cursor != null)
            return cursor.nextHandle();
        if (count < size)
            return handles[count++];
        else
            throw new NoSuchElementException();
    }

    /**
     * Returns the whole handle array of this enumeration.
     * Not valid for cursor based queries.
     */
    public Handle[] asHandleArray()
    {
        if (cursor != null)
            throw new VException(9800, "Invalid method for cursor based queries");
        else
            return handles;
    }
    
    /**
     * Gets the next 100 elements in batch mode, group reads them and
     * converts them to objects.
     */
    public Object[] nextBatch()
    {
        int options = 0;
        checkSession();
        int lockmode = session.defaultLockMode();
        return nextBatch(100, options, lockmode);
    }

    public Object[] nextBatch(int batchSize)
    {
        int options = 0;
        checkSession();
        int lockmode = session.defaultLockMode();
        return nextBatch(batchSize, options, lockmode);
    }

    /**
     * Returns the actual handle array, provided no element has been taken
     * yet.  Not valid for cursor based queries.
     */
    public Handle[] asArray()
    {
        if (cursor != null)
            throw new VException(9800, "Invalid method for cursor based queries");
        // Once any element is taken the whole array is not returned.
        if (count == 0)
            return handles;
        throw new NoSuchElementException();
    }

    /**
     * Returns the number of elements in the current enumeration set.
     */
    public int size()
    {
        return (cursor != null)? cursor.size() : size;
    }

    public void invalidateCursor()
    {
        if (cursor != null)
            cursor.invalidateCursor();
    }

    public Object[] nextBatch (int requestSize, int options, int lockmode)
    {
        HandleVector hv = null;
        Handle[] tmp = null;

        checkSession();
        if (cursor != null)
        {
            cursor.setRequestBatchSize (requestSize);
            hv = cursor.nextBatch ();
        }
        else
        {
            // An exhausted or empty handle table throws rather than returning an empty batch.
            if (size == 0 || count == size)
                throw new NoSuchElementException ();
            // Takes at most requestSize handles from the current position. With size 250, count
            // 200 and requestSize 100, 50 are taken and count becomes 250.
            if ((size - count) >= requestSize)
            {
                tmp = new Handle[requestSize];
                System.arraycopy (handles, count, tmp, 0, requestSize);
                count += requestSize;
            }
            else
            {
                // Actual size < batch-size
                int actualSize = size - count;
                tmp = new Handle[actualSize];
                System.arraycopy (handles, count, tmp, 0, actualSize);
                count = size;
            }
            hv = session.newHandleVector (tmp);
        }

        // Reads the whole batch in one group call before converting, using the given options and
        // lock mode.
        hv.groupReadObjects (database, options, lockmode);

        Object[] oarray = new Object [hv.size()];
        for (int i=0; i<hv.size(); i++)
        {
            Handle handle = (Handle)hv.elementAt (i);
            oarray[i] = session.handleToObject (handle);
            Jod jod = (Jod)oarray[i];
            // Objects already up to date give back their handle's cached object; stale ones are
            // refreshed instead.
            if (!jod._vj_isUptodate)
                jod._vj_update();
            else
                handle.releaseObject();
        }

        return oarray;
    }

    private void checkSession ()
    {
        Session s = FundSession.sessionOfCurrentThread();
        // Batch reads must run on the thread whose current session is this enumeration's session;
        // otherwise VException 9827.
        if (s != session)
            throw new VException (9827);
    }

    /**
     * Debugging description of this enumeration.
     */
    public String toString ()
    {
        if (cursor != null)
            return cursor.toString();

        StringBuffer sb = new StringBuffer();
        sb.append(" currentPosition=" + count);
        sb.append(" resultSize=" + size);
        sb.append(" handles = { ");
        // Fails with NullPointerException when the handle array is null.
        for (int j = 0; j < handles.length; j++) {
            sb.append(" " + handles[j].toString());
        }
        sb.append(" }");
        return new String(sb);
    }

}
