package com.bralevo.event;

/**
 * Interface which defines the methods that allow the registered client to receive
 * events for a subset of classes. This is an interface which can
 * be implemented by client listeners as an alternative to the 
 * BralevoEventListener interface that has a single method 
 * <code> public void eventOccurred(BralevoEventObject vo : This method
 * is called whenever one of the events occurred. </code> You need to use a
 * ClassEventListner if you are using a ClassChannel.
 */

public interface ClassEventListener extends BralevoEventListener {

    /**
     * Called whenever a instance of a class was added to the datastore
     * referred to by this channel.  
     *
     * @param vo A BralevoEventObject that contains the address of
     * the object that was added.  This is added in the "id"
     * property of the particular BralevoEventObject class that
     * is returned by this event.
     */
    void instanceCreated(BralevoEventObject vo);



    /**
     * Called whenever a instance of a particular class was removed
     * from the datastore referred to by this channel
     *
     * @param vo A BralevoEventObject that contains the address of
     * the object that was removed.  This is added in the "id"
     * property of the particular BralevoEventObject class that
     * is returned by this event.
     */
    void instanceDeleted(BralevoEventObject vo);



    /**
     * Called whenever a instance of a particular class was modified
     * on the datastore referred to by this channel
     *
     * @param vo A BralevoEventObject that contains the address of
     * the object that was modified.  This is added in the "id"
     * property of the particular BralevoEventObject class that
     * is returned by this event.
     */
    void instanceModified(BralevoEventObject vo);

}
