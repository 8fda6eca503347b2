/*
 * Wraps a query string, its target database and its owning session, hands configuration and
 * execution to AbstractQuery, and keeps track of every FundQueryResult it produces. Setters store
 * their value through the inherited underscore methods and return this, so calls chain, e.g.
 * query.setFetchSize(100).bind("p", v).execute(). Each successful execute adds a new result to
 * queryResults; close(result) removes one and closes it, while close() closes the query itself and
 * then each result still held.
 */
package com.bralevo.fund;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FundQuery extends AbstractQuery
{
  /**
   * Targets the session's own database; a null session fails with NullPointerException while the
   * arguments to this(...) are evaluated.
   */
  public FundQuery( FundSession fundSession, String queryString )
  {
    this( fundSession, fundSession.database(), queryString );
  }

  public FundQuery( FundSession fundSession, String database,
                    String queryString )
  {
    super( fundSession, database, queryString );
  }

  /**
   * Only defers to AbstractQuery's finalize; it does not close the results in queryResults.
   */
  public void finalize()
  {
    super.finalize();
  }

  //-----------------------------------------------------------------------------
  public void close()
  {
    super.close();

    // Runs after super.close(), so the query is closed before its results; results already removed
    // by close(result) are no longer in the set and are not closed again here.
    Iterator iter = queryResults.iterator();
    FundQueryResult fundQueryResult;
    while( iter.hasNext() )
    {
      fundQueryResult = (FundQueryResult)iter.next();
      fundQueryResult.internalClose();
    }
  }

  //-----------------------------------------------------------------------------
  protected void close( FundQueryResult fundQueryResult )
  {
    // remove reports whether the result was tracked, so a result from another query, or one
    // already closed through this method, throws IllegalArgumentException before internalClose
    // runs.
    if( queryResults.remove( fundQueryResult ) == false )
    {
      throw new IllegalArgumentException( "FundQuery does not know about this FundQueryResult" );
    }
    fundQueryResult.internalClose();
  }

  //---------------------------------------------------------------------------
  /**
   * getDatabase.
   * @return String
   */
  public String getDatabase()
  {
    return super._getDatabase();
  }

  //-----------------------------------------------------------------------------
  /**
   * getQueryString
   *
   * @return String
   */
  public String getQueryString()
  {
    return super._getQueryString();
  }

  //-----------------------------------------------------------------------------
  /**
   *
   * @return FundSession
   */
  public FundSession getSession()
  {
    return super._getSession();
  }

  //-----------------------------------------------------------------------------
  /**
   * setClassLockMode.
   * @param classLockMode int
   * @return FundQuery
   * @see Constants#WLOCK
   * @see Constants#IWLOCK
   * @see Constants#RLOCK
   * @see Constants#IRLOCK
   * @see Constants#RIWLOCK
   * @see Constants#RIRLOCK
   * @see Constants#NOLOCK
   */
  public FundQuery setClassLockMode( int classLockMode )
  {
    super._setClassLockMode( classLockMode );
    // Returning this lets the call be chained with the other setters and execute.
    return this;
  }

  //-----------------------------------------------------------------------------
  /**
   * getClassLockMode.
   * @return int
   */
  public int getClassLockMode()
  {
    return super._getClassLockMode();
  }

  //-----------------------------------------------------------------------------
  /**
   * setInstanceLockMode.
   * @param instanceLockMode int
   * @return FundQuery
   * @see Constants#WLOCK
   * @see Constants#IWLOCK
   * @see Constants#RLOCK
   * @see Constants#IRLOCK
   * @see Constants#RIWLOCK
   * @see Constants#RIRLOCK
   * @see Constants#NOLOCK
   */
  public FundQuery setInstanceLockMode( int instanceLockMode )
  {
    super._setInstanceLockMode( instanceLockMode );
    return this;
  }

  //-----------------------------------------------------------------------------
  /**
   * getInstanceLockMode.
   * @return int
   */
  public int getInstanceLockMode()
  {
    return super._getInstanceLockMode();
  }

  //-----------------------------------------------------------------------------
  /**
   * setFetchSize
   *
   * @param fetchSize int
   * @return FundQuery
   */
  public FundQuery setFetchSize( int fetchSize )
  {
    super._setFetchSize( fetchSize );
    return this;
  }

  //-----------------------------------------------------------------------------
  /**
   * getFetchSize.
   * @return int
   */
  public int getFetchSize()
  {
    return super._getFetchSize();
  }

  //-----------------------------------------------------------------------------
  /**
   * setQueryExecutionOptions.
   * @param queryExecutionOptions QueryExecutionOptions
   * @return FundQuery
   */
  public FundQuery setQueryExecutionOptions( QueryExecutionOptions queryExecutionOptions )
  {
    super._setQueryExecutionOptions( queryExecutionOptions );
    return this;
  }

  //-----------------------------------------------------------------------------
  /**
   * getQueryExecutionOptions.
   * @return QueryExecutionOptions
   */
  public QueryExecutionOptions getQueryExecutionOptions()
  {
    return super._getQueryExecutionOptions();
  }

  //-----------------------------------------------------------------------------
  /**
   * setCandidateCollection.
   * @param collectionVariableName String
   * @param handles Handle[]
   * @return FundQuery
   */
  public FundQuery setCandidateCollection( String collectionVariableName,
                                           Handle handles[] )
  {
    super._setCandidateCollection( collectionVariableName, handles );
    return this;
  }

  //-----------------------------------------------------------------------------
  /**
   * getCandidateCollection.
   * @param collectionVariableName String
   * @return Handle[]
   */
  public Handle[] getCandidateCollection( String collectionVariableName )
  {
    return super._getCandidateCollection( collectionVariableName );
  }

  //-----------------------------------------------------------------------------
  /**
   * bind.
   *
   * @param parameter String
   * @param value Object
   * @return FundQuery
   */
  public FundQuery bind( String parameter, Object value )
  {
    super._bind( parameter, value );
    return this;
  }

  //-----------------------------------------------------------------------------
  /**
   * execute.
   * @return FundQueryResult
   */
  public FundQueryResult execute()
  {
    // Uses the options last stored with setQueryExecutionOptions rather than taking new ones.
    return execute( super._getQueryExecutionOptions() );
  }

  //-----------------------------------------------------------------------------
  /**
   * execute.
   * @param queryExecutionOptions QueryExecutionOptions
   * @return FundQueryResult
   */
  public FundQueryResult execute( QueryExecutionOptions queryExecutionOptions )
  {
    // _execute returns a numeric result handle; 0 means no result and is reported as VException
    // EVJ_NULL_RESULT_HANDLE (9829), so no FundQueryResult is ever built around a zero handle.
    long resultHandle = super._execute( queryExecutionOptions );
    if( resultHandle == 0 )
    {
      throw new VException( Constants.EVJ_NULL_RESULT_HANDLE );
    }

    FundQueryResult fundQueryResult = new FundQueryResult( this, resultHandle );
    // Registered so that close() can later close it; each execute call adds its own separate
    // result.
    queryResults.add( fundQueryResult );
    return fundQueryResult;
  }


  //-----------------------------------------------------------------------------
  private Set queryResults = new HashSet();
}
