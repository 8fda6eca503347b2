package com.bralevo.event;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.trans.TransSession;

import java.util.EventObject;

/**
 * Event handed to listeners; every accessor reads from the wrapped EventMessage, which is also
 * passed to EventObject as the source.
 */
public class BralevoEventObject extends EventObject
{
	EventMessage message;
	BralevoEventObject(EventMessage msg)
	{
	  super(msg);
		message= msg;
	}

/**
 *  Obtains the name of the channel on which the event notification is dispatched.
 */
	public String getChannelName()
	{
	  return message.getChannelName();
	}
/**
 *  getDefiner
 * 	Gets the object on which the event was defined, or its Handle if the
 * 	object cannot be obtained.
 */

  public Object getDefiner(TransSession s)
  {
    Object obj=null;
    // Any exception from resolving the object is swallowed, so callers must check whether they got
    // a Handle or the object itself.
    Handle h= s.newHandle(message.getLoidDefinedOn());
    try
    {
      obj= h.handleToObject();
    }
    catch (Exception e)
    {
      obj= h;
    }
    return obj;
  }
/**
* Gets the Handle of the object on which the event was defined.
*/
  public Handle getDefinerHandle(FundSession s)
  {
    Handle h= s.newHandle(message.getLoidDefinedOn());
    return h;
  }
/**
* Gets the LOID of the instance on which the event was defined,
* without creating a Handle.
*/

  public String getDefinerLoid()
  {
    return message.getLoidDefinedOn();
  }
  /**
   * Builds a Handle from the definer LOID only to read its numeric form.
   */
  public long getDefinerLoidAsLong(FundSession s)
  {
    Handle h= getDefinerHandle(s);
    return h.asLong();
  }

/**
 * getEventType.
 * Obtains the event type identifier for the event.
 */
 public int getEventType()
  {
    return message.getEventType();
  }
/**
 *  getRaiser
 * 	Gets the object on which the event was raised, or its Handle if the
 * 	object cannot be obtained.
 */
 public Object getRaiser(TransSession s)
 {
   Object obj=null;
   // Same fallback as getDefiner: on any failure the raw Handle is returned instead of the object.
   Handle h= s.newHandle(message.getLoidRaisedOn());
   try
   {
     obj= h.handleToObject();
   }
   catch (Exception e)
   {
     obj= h;
   }
   return obj;
 }
/**
* Gets the Handle of the object on which the event was raised.
*/
 public  Handle getRaiserHandle(FundSession s)
 {
   Handle h= s.newHandle(message.getLoidRaisedOn());
   return h;
 }
/**
* Get the LOID of the instance on which the event was raised,
* without creating a Handle.
*/

 public String  getRaiserLoid()
 {
   return message.getLoidRaisedOn();
 }
 public long getRaiserLoidAsLong(FundSession s)
 {
   Handle h= getRaiserHandle(s);
   return h.asLong();
 }
/**
 * getRaiserInfo.
 * Obtains the information supplied by the raiser of the event.
 */
 public String  getRaiserInfo()
 {
   return message.getRaiserInfo();
 }
/**
 * getSource.
 * Same as getRaiser.
 */
  public Object getSource(TransSession s)
  {
    // Not an override of EventObject.getSource(); it takes a session and returns the raiser, not
    // the message.
    return  getRaiser(s);
  }

/**
 * Obtains the timestamp for the event
 */
 public long getTimestamp( )
 {
   return message.getTimeStamp();
 }
/**
* getTransactionID
* Obtains the transaction ID of the transaction that raised the event
*/
public String  getTransactionID()
{
   return message. getTransactionID();
}
 /**
  * The transaction ID string is turned into a Handle here only to reuse its long conversion.
  */
 public long getTransactionIdAsLong(FundSession s)
 {
   Handle h= s.newHandle(message.getTransactionID());
   return h.asLong();
 }
}
