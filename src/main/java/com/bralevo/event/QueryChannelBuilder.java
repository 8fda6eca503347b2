package com.bralevo.event;

import java.util.Properties;

/**
 * A <code>QueryChannelBuilder</code> is a ChannelBuilder whose clients are
 * notified when an object is created, deleted or modified that is part of
 * the result set of the VQL query (and system events are listened on).
 *
 * <p>With a QueryChannelBuilder, clients can add or remove events after the
 * channel is created and other clients can register for the channel.
 *
 */
public class QueryChannelBuilder extends ChannelBuilder {
    String queryString;

    /**
     * Constructs a QueryChannelBuilder with the specified query.
     * The QueryChannelBuilder by default defines "instance deleted",
     * "instance modified" and "instance created" events on the query.
     *
     * @param query Query text to be attached to the channel
     */
    public QueryChannelBuilder(String query) {
        cbProperties = new Properties();

        eventDefiner = new EventDefiner("querybased");
        // By default the channel covers the whole class range: deleted, modified and created.
        eventDefiner.addEventRange(EventTypes.CLASSBASED_CHANNEL_RANGE[0],
                                   EventTypes.CLASSBASED_CHANNEL_RANGE[1]);
        queryString = query;

    }

    /**
     * Adds a query to the QueryChannelBuilder.
     *
     * @param query Query to add to the QueryChannelBuilder.
     */
    public void addQueryString(String query) {
        // Queries are joined with ';'. If the starting query was null, the result begins with the
        // text "null;".
        queryString = queryString +";"+ query;
    }

    /**
     * Retrieves the queryString associated with the QueryChannelBuilder
     * @return The query string
     */
    public String getQueryString() {
        return queryString;
    }

    /**
     * Sets the query of the QueryChannelBuilder.
     *
     * @param query  query to set.
     */
    public void setQueryString(String query) {
        queryString = query;
    }

    /**
     * Returns a Properties object containing all the required
     * properties by the EventChannel that uses this builder.
     *
     * @return The Properties
     */
    @Override
    public Properties getProperties() {
        //Add the events to the Properties.
        String eventPropString = eventDefiner.getStringValues();
        cbProperties.put(PropTags.EVENTTAG, eventPropString);
        cbProperties.put(PropTags.VQUERYTAG, queryString);

        return cbProperties;
    }
}
