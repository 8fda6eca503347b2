package com.bralevo.event;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.Session;
import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * <b>ObjectChannelBuilder</b> is a ChannelBuilder whose clients are
 * notified when specified objects are modified or deleted, or
 * particular events are raised on these objects.
 *
 * With a ObjectChannelBuilder, clients can add or remove events or
 * objects after the channel has been created or more clients can also
 * register for the channel subsequently.
 *
 */
public class ObjectChannelBuilder extends ChannelBuilder {
    private Vector cbObjects;

    /**
     * Constructs an ObjectChannelBuilder with no objects.
     */
    public ObjectChannelBuilder() {
        init();
    }

    /**
     * Constructs an ObjectChannelBuilder with the specified objects.
     * The ObjectChannelBuilder by default defines "modified" and "deleted"
     * events on the objects added.
     *
     * @param objects array of objects on which the channel has to be defined
     */
    public ObjectChannelBuilder(Object[] objects) {
        init();

        //Add the objects to the object list.
        for (int i = 0; i < objects.length; i++) {
            addObject(objects[i]);
        }
    }

    /**
     * Returns a Properties object containing all the required
     * properties by the EventChannel that uses this builder.
     *
     * @return The Properties
     */
    @Override
    public Properties getProperties() {
        // Each call rewrites the events and objects entries in the same cbProperties object, which
        // newChannel then clones.
        String eventPropString = eventDefiner.getStringValues();
        cbProperties.put(PropTags.EVENTTAG, eventPropString);
        cbProperties.put(PropTags.OBJECTTAG,getStringValue(cbObjects));
        return cbProperties;
    }

    /**
     * Adds an object to the ObjectChannelBuilder.
     *
     * @param object The object to add to the ObjectChannelBuilder.
     */
    public void addObject(Object object) {
        // Duplicates are ignored, so removeObject only ever has one occurrence to remove.
        if ( !cbObjects.contains(object) ) {
            cbObjects.addElement(object);
        }
    }

    /**
     * Returns an array of the Objects' being observed by the channel.
     *
     * @return The array of objects.
     */
    public Object[] getObjects() {
        int size = cbObjects.size();
        Object[]robjarr = new Object [size];
        for(int i=0; i<size;i++) {
            robjarr[i] = cbObjects.elementAt(i);
        }
        return robjarr;
    }

    /**
     * Removes the any occurrences of the object specified from
     * the ObjectChannelBuilder.
     *
     * @param object The object to remove from the ObjectChannelBuilder.
     */
    public void removeObject(Object object) {
        cbObjects.removeElement(object);
    }

    /**
     * Sets the objects to include in this <code>ObjectChannel</code>.
     *
     * @param objects The description for the objects.
     */
    public void setObjects(Object[] objects) {
        cbObjects.removeAllElements();

        //Add the objects to the object list.
        for (int i = 0; i < objects.length; i++) {
            addObject(objects[i]);
        }
    }

    private String getStringValue(Vector v) {
        String rString = "";

        for (int i=0;i<v.size();i++) {
            Object obj = v.elementAt(i);
            String loidString;
            // Handles are stored as given; any other object is converted through TransSession to
            // its handle's string form. Each entry ends with ';'.
            if (obj instanceof Handle)
                loidString = ((Handle) obj).asString();
            else loidString =
                     TransSession.objectToHandle(obj).asString();
            if ( rString.length() == 0 )
                rString += (loidString  + ";");
            else
                rString += loidString  + ";";
        }
        return rString;
    }

    /**
     * Instantiates all variables.
     */
    private void init() {
        cbObjects = new Vector();
        cbProperties = new Properties();

        eventDefiner = new EventDefiner("objectbased");
        // By default the channel covers the whole object range, from deleted through modified.
        eventDefiner.addEventRange(EventTypes.EV_OBJ_DELETED,
                                   EventTypes.EV_OBJ_MODIFIED);
    }

    /**
     * Custom serialization of this object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int number = cbObjects.size();
        out.writeInt(number);
        for (int i=0;i<number;i++) {
            Object obj = cbObjects.elementAt(i);
            // The flag records whether to rebuild an object or a bare Handle on read. Every
            // non-Jod element is cast to Handle.
            boolean isJodInstance = (obj instanceof Jod);
            Handle h;
            if (isJodInstance)
                h = TransSession.objectToHandle(obj);
            else  h = (Handle) obj;
            out.writeBoolean(isJodInstance);
            out.writeLong(h.asLong());
         }
    }

    /**
     * Custom deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        int number = in.readInt();
        cbObjects = new Vector ();
        Handle h;
        // Objects are rebuilt through the session bound to the reading thread, so deserialization
        // needs an open session on that thread.
        Session s = FundSession.sessionOfCurrentThread();
        for (int i=0;i<number;i++) {
            boolean isJodInstance = in.readBoolean();
            long loid = (long) in.readLong();
            h = s.newHandle(loid);
            if (isJodInstance) {
                Object obj =  h.handleToObject();
                cbObjects.addElement(obj);
            }
            else {
                Object obj =  h;
                cbObjects.addElement(obj);
            }
        }
    }
}
