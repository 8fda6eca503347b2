package com.bralevo.event;

import java.io.Serializable;
import java.util.Vector;

/**
 * Holds event types.
 *
 */
class EventDefiner implements Serializable {
    Vector systemEvents;
    Vector userEvents;
    String channelType;

    /**
     * Constructs an EventDefiner with a channel type.  The channel
     * type setting allows the EventDefiner to validate the range
     * of event types.
     */
    EventDefiner(String ChnlType) {
        systemEvents = new Vector();
        userEvents = new Vector();
        channelType = ChnlType;
    }

    /**
     * Is this event range a system event range?
     * @param lower The lower value for the event range.
     * @param upper The upper value fo the event range.
     * @return false if the event range lies outside the range for
     * system events.
     */
    boolean isSystemEvent(int lower, int upper) {
        // Only lower is tested against the reserved range, so a range such as lower = 0xc0000000,
        // upper = 5 counts as a system range.
        boolean systemEvent = false;
        // Only "classbased" and "querybased" use the class range; every other channel type is
        // checked against the object range.
        if ( channelType.equals("classbased") ||
             channelType.equals("querybased") ) {
            if ( (EventTypes.CLASSBASED_CHANNEL_RANGE[0] <= lower) &&
                 (lower <= EventTypes.CLASSBASED_CHANNEL_RANGE[1]) ) {
                systemEvent = true;
            }
        }
        else {
            if ( (EventTypes.OBJECTBASED_CHANNEL_RANGE[0] <= lower) &&
                 (lower <= EventTypes.OBJECTBASED_CHANNEL_RANGE[1]) ) {
                systemEvent = true;
            }
        }

        return systemEvent;
    }

    /**
     * Adds a range of event types to the EventDefiner.
     * @param lower The lower value for the event type range.
     * @param upper The uppoer value for the event type range.
     */
    void addEventRange(int lower, int upper) {
        Integer lowerInt = new Integer(lower);
        Integer upperInt = new Integer(upper);

        // set once the range is found to be present already
        boolean done = false;

        if ( isSystemEvent(lower, upper) ) {
            // System events are stored one value at a time, not as ranges.
            for (int i = lower; i <= upper; i++) {
                Integer nInt = new Integer(i);

                // each system event is stored as a single-value range
                if ( !systemEvents.contains(nInt) ) {
                    // Each value is added twice so that it forms a [v, v] pair, matching the pair
                    // layout of the user list. For example, 0xc0000000..0xc0000001 stores four
                    // entries.
                    systemEvents.addElement(nInt);
                    systemEvents.addElement(nInt);
                }
            }
        }
        else {
            // first check whether that vector contains the event range
            // that gets added.
            if ( userEvents.contains(lowerInt) ) {
                int i;
                int index = 0;
                done = false;

                // The user list holds (lower, upper) pairs. Every occurrence of lower is searched
                // so that an identical pair is not added twice.
                while (!done &&
                       ((i = userEvents.indexOf(lowerInt, index)) != -1)) {
                    // A match at an even index is a lower bound, so the next element is its
                    // upper; a match at an odd index is an upper bound and is passed over.
                    Integer nInt = ((i % 2) == 0) ? (Integer)userEvents.elementAt(i + 1) : null;

                    if ( upperInt.equals(nInt) ) {
                        // now, if the event range already exists, we don't
                        // need to add a range. stop the while loop and return.
                        done = true;
                        break;
                    }
                    else {
                        //saving the latest occurrence of the lowerInt
                        index = i + 1;
                    }

                }

                // add the range only if it was not found.
                if ( !done ) {
                    // then add the event range
                    userEvents.addElement(lowerInt);
                    userEvents.addElement(upperInt);
                }

            }

            else {
                // the vector does'nt contain the event range. so we add the
                // event range.
                userEvents.addElement(lowerInt);
                userEvents.addElement(upperInt);
            }

        }
    }

    /**
     * Removes a range of event types from the EventDefiner.
     * @param lower The lower value for the event type range.
     * @param upper The upper value for the event type range.
     */
    void removeEventRange(int lower, int upper) {
        Integer lowerInt = new Integer(lower);
        Integer upperInt = new Integer(upper);
        // set once the range has been removed
        boolean done = false;

        if ( isSystemEvent(lower, upper) ) {
            for (int i = lower; i <= upper; i++) {
                Integer nInt = new Integer(i);

                if ( systemEvents.contains(nInt) ) {
                    // Both copies of the [v, v] pair are removed.
                    systemEvents.removeElement(nInt);
                    systemEvents.removeElement(nInt);
                }
            }
        }
        else {
            if ( userEvents.contains(lowerInt) ) {
                int i;
                int index = 0;
                done = false;

                while (!done &&
                       ((i = userEvents.indexOf(lowerInt, index)) != -1)) {
                    Integer nInt = ((i % 2) == 0) ? (Integer)userEvents.elementAt(i + 1) : null;

                    if ( upperInt.equals(nInt) ) {
                        // removeElementAt deletes the pair that starts at index i.
                        userEvents.removeElementAt(i);
                        userEvents.removeElementAt(i);
                        // stop once the range has been removed.

                        done = true;
                    }
                    else {
                        index = i + 1;
                    }
                }
            }
        }
    }

    /**
     * Set the event range in the EventDefiner with the passed
     * with the passed values.
     * @param types An array of event types are arranged in pairs, the first
     * element in the pair is the lower range value and the second element
     * in the pair is the upper range value.
     */
    void setEventRange(int[] types) {
        // The previous ranges are cleared. Reversed pairs are then normalised, for example {5, 2}
        // is stored as 2..5.
        systemEvents.removeAllElements();
        userEvents.removeAllElements();

        // if the first value is bigger than the second value, the
        // bounds of the pair are swapped.
        for (int i = 0; i < types.length; i += 2) {
            // An odd-length array throws ArrayIndexOutOfBoundsException on its last element.
            if ( types[i] > types[i + 1] ) {
                addEventRange(types[i + 1], types[i]);
            }
            else {
                addEventRange(types[i], types[i + 1]);
            }
        }
    }

    /**
     * Returns the event range as a flag array.
     * @return A flag array containing the event types.
     */
    int[] toArray() {
        int i;
        int seSize = systemEvents.size();
        int useSize = userEvents.size();
        // The system pairs come first, then the user pairs, in the same flat (lower, upper)
        // layout.
        int[] array = new int[seSize + useSize];

        for (i = 0; i < seSize; i++) {
            array[i] = ((Integer)systemEvents.elementAt(i)).intValue();
        }

        int index = i;

        for (i = 0; i < useSize; i++) {
            array[index] = ((Integer)userEvents.elementAt(i)).intValue();
            index++;
        }

        return array;
    }

    /**
     * Get string event values
     */
    String getStringValues() {

        int seSize = systemEvents.size();
        int useSize = userEvents.size();

        String eventString = new String();

        for (int i = 0; i < seSize; i++) {

            int value = ((Integer)systemEvents.elementAt(i)).intValue();
            // Both branches append the same text. Each value, including the last, ends with ';',
            // for example "1;1;5;9;".
            if ( eventString.length() == 0 ) {
                eventString += (value + ";");
            }
            else {
                eventString = eventString + value + ';';
            }
        }

        for (int i = 0; i < useSize; i++) {

            int value = ((Integer)userEvents.elementAt(i)).intValue();
            if ( eventString.length() == 0 ) {
                eventString += (value + ";");
            }
            else {
                eventString = eventString + value + ';';
            }
        }
        System.out.println(eventString);
        return eventString;
    }
}
