/*
 * Picks one factory instance when the class loads and uses it to swap plain JDK collections, maps
 * and bit sets for Tracked wrappers bound to an owner. The static initializer reads the
 * java.version property: versions starting with "1.5" or "1.6" load a version-specific subclass by
 * name, and any other version gets this base class. Each create method returns its argument
 * unchanged if it is already a TrackableCollection, so wrappers never nest. General-type methods
 * such as createCollection, createMap or createAbstractList branch with instanceof to the narrower
 * methods. The narrowest methods wrap only when the runtime class is exactly the JDK class, so
 * subclasses come back unwrapped.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSequentialList;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class TrackedCollectionFactory {

    /**
     * Set once by the static initializer and never reassigned. Every caller of getInstance shares
     * it.
     */
    private static TrackedCollectionFactory theInstance;

    static {
        // A missing property gives null and falls to the base factory. For example, "1.6.0_45"
        // selects the jdk16 subclass, while "1.8.0_202" or "17.0.2" selects the base class.
        String vmVersion = System.getProperty("java.version");
        if(vmVersion != null) {
            if(vmVersion.startsWith("1.5")) {
                try {
                    // The class is loaded by name rather than referenced directly. It needs a
                    // public no-argument constructor, or getConstructor throws
                    // NoSuchMethodException, and it must extend this class, or the cast below
                    // throws an uncaught ClassCastException. Each checked failure is rethrown with
                    // only its message. Because this runs during class initialization, the first
                    // code that touches the factory sees an ExceptionInInitializerError.
                    Class cls = Class.forName("com.bralevo.internal.tracked.jdk15.TrackedCollectionFactory15");
                    Class[] partypes = new Class[0];
                    Constructor con = cls.getConstructor(partypes);
                    Object retobj = con.newInstance();
                    theInstance = (TrackedCollectionFactory) retobj;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (InstantiationException e)
                {
                    throw new RuntimeException(e.getMessage());
                }
            } else if(vmVersion.startsWith("1.6")) {
                try {
					// Same reflective load as the 1.5 branch, but for the jdk16 subclass. The same
					// failure rules apply.
					Class cls = Class.forName("com.bralevo.internal.tracked.jdk16.TrackedCollectionFactory16");
					Class[] partypes = new Class[0];
					Constructor con = cls.getConstructor(partypes);
					Object retobj = con.newInstance();
					theInstance = (TrackedCollectionFactory) retobj;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (InstantiationException e)
                {
                    throw new RuntimeException(e.getMessage());
                }
            } else {
                // Used for any version string that does not start with "1.5" or "1.6".
                theInstance = new TrackedCollectionFactory();
			}
        } else {
            theInstance = new TrackedCollectionFactory();
		}
    }

    /**
     * Returns the instance built at class load. Every call yields the same object.
     */
    public static TrackedCollectionFactory getInstance(){
        return theInstance;
    }

    /**
     * The checks run in order: already trackable, itself a Jod, List, then Set. A Jod that is also
     * a Collection is returned as is. Any other kind, such as a Queue, comes back unchanged. A
     * null argument fails every instanceof test and is returned as null.
     */
    public Collection createCollection(Collection c, Jod owner)
    {

        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Jod)
        {
            return c;
        }
        if (c instanceof List)
        {
            return createList((List) c, owner);
        }
        if (c instanceof Set)
        {
            return createSet((Set) c, owner);
        }

        return c;

    }

    /**
     * Unlike createCollection, this has no Jod check. It only dispatches AbstractList and
     * AbstractSet values.
     */
    public AbstractCollection createAbstractCollection(AbstractCollection c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }

        if (c instanceof AbstractList)
        {
            return createAbstractList((AbstractList) c, owner);
        }
        if (c instanceof AbstractSet)
        {
            return createAbstractSet((AbstractSet) c, owner);
        }

        return c;
    }

    public List createList(List c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Jod)
        {
            return c;
        }
        // ArrayList, LinkedList and Vector are unrelated classes, so the order of these three
        // tests does not change the result. Stack is reached through createVector.
        if (c instanceof ArrayList)
        {
            return createArrayList((ArrayList) c, owner);
        }
        if (c instanceof LinkedList)
        {
            return createLinkedList((LinkedList) c, owner);
        }
        if (c instanceof Vector)
        {
            return createVector((Vector) c, owner);
        }
        return c;
    }

    public AbstractList createAbstractList(AbstractList c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof ArrayList)
        {
            return createArrayList((ArrayList) c, owner);
        }
        if (c instanceof LinkedList)
        {
            return createLinkedList((LinkedList) c, owner);
        }
        if (c instanceof Vector)
        {
            return createVector((Vector) c, owner);
        }
        return c;
    }

    public ArrayList createArrayList(ArrayList c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        // The test is an exact class comparison, so a subclass of ArrayList passes through
        // unwrapped. A null argument reaches getClass here and throws NullPointerException. This
        // holds for every method that compares classes this way.
        if (c.getClass() == ArrayList.class)
        {
            return new TrackedArrayList(c, owner);
        }
        return c;
    }

    /**
     * LinkedList is the only AbstractSequentialList this factory wraps.
     */
    public AbstractSequentialList createAbstractSequentialList(AbstractSequentialList c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof LinkedList)
        {
            return createLinkedList((LinkedList) c, owner);
        }
        return c;
    }

    public LinkedList createLinkedList(LinkedList c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == LinkedList.class)
        {
            return new TrackedLinkedList(c, owner);
        }
        return c;
    }

    public Vector createVector(Vector c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        // Stack is tested first because a Stack is a Vector but its class is not Vector.class.
        // Without this branch it would fail the exact test below and come back unwrapped.
        if (c instanceof Stack)
        {
            return createStack((Stack) c, owner);
        }
        if (c.getClass() == Vector.class)
        {
            return new TrackedVector(c, owner);
        }
        return c;
    }

    public Stack createStack(Stack c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == Stack.class)
        {
            return new TrackedStack(c, owner);
        }
        return c;
    }

    public Set createSet(Set c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Jod)
        {
            return c;
        }
        // HashSet (including LinkedHashSet) and TreeSet are dispatched. Every other Set is
        // returned as is.
        if (c instanceof HashSet)
        {
            return createHashSet((HashSet) c, owner);
        }
        if (c instanceof TreeSet)
        {
            return createTreeSet((TreeSet) c, owner);
        }
        return c;
    }

    public AbstractSet createAbstractSet(AbstractSet c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof HashSet)
        {
            return createHashSet((HashSet) c, owner);
        }
        if (c instanceof TreeSet)
        {
            return createTreeSet((TreeSet) c, owner);
        }
        return c;
    }

    public SortedSet createSortedSet(SortedSet c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Jod)
        {
            return c;
        }
        if (c instanceof TreeSet)
        {
            return createTreeSet((TreeSet) c, owner);
        }
        return c;
    }

    public HashSet createHashSet(HashSet c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        // LinkedHashSet extends HashSet, so it is routed to its own wrapper before the exact
        // HashSet test.
        if (c instanceof LinkedHashSet)
        {
            return createLinkedHashSet((LinkedHashSet) c, owner);
        }
        if (c.getClass() == HashSet.class)
        {
            return new TrackedHashSet(c, owner);
        }
        return c;
    }

    public LinkedHashSet createLinkedHashSet(LinkedHashSet c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == LinkedHashSet.class)
        {
            return new TrackedLinkedHashSet(c, owner);
        }
        return c;
    }

    public TreeSet createTreeSet(TreeSet c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == TreeSet.class)
        {
            return new TrackedTreeSet(c, owner);
        }
        return c;
    }

    public Map createMap(Map c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Jod)
        {
            return c;
        }
        // Hashtable and HashMap do not extend one another, so this order does not change the
        // result. Properties reaches its wrapper through createHashtable, and LinkedHashMap
        // through createHashMap.
        if (c instanceof Hashtable)
        {
            return createHashtable((Hashtable) c, owner);
        }
        if (c instanceof HashMap)
        {
            return createHashMap((HashMap) c, owner);
        }
        if (c instanceof TreeMap)
        {
            return createTreeMap((TreeMap) c, owner);
        }
        if (c instanceof IdentityHashMap)
        {
            return createIdentityHashMap((IdentityHashMap) c, owner);
        }
        return c;
    }

    public AbstractMap createAbstractMap(AbstractMap c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof HashMap)
        {
            return createHashMap((HashMap) c, owner);
        }
        if (c instanceof TreeMap)
        {
            return createTreeMap((TreeMap) c, owner);
        }
        if (c instanceof IdentityHashMap)
        {
            return createIdentityHashMap((IdentityHashMap) c, owner);
        }
        return c;
    }

    public SortedMap createSortedMap(SortedMap c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Jod)
        {
            return c;
        }
        if (c instanceof TreeMap)
        {
            return createTreeMap((TreeMap) c, owner);
        }
        return c;
    }

    /**
     * Hashtable, including Properties, is the only Dictionary this factory wraps.
     */
    public Dictionary createDictionary(Dictionary c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c instanceof Hashtable)
        {
            return createHashtable((Hashtable) c, owner);
        }
        return c;
    }

    public Hashtable createHashtable(Hashtable c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        // Properties extends Hashtable and would fail the exact Hashtable test, so it is sent to
        // createProperties first.
        if (c instanceof Properties)
        {
            return createProperties((Properties) c, owner);
        }
        if (c.getClass() == Hashtable.class)
        {
            return new TrackedHashtable(c, owner);
        }
        return c;
    }

    public HashMap createHashMap(HashMap c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        // LinkedHashMap extends HashMap, so it gets its own wrapper before the exact HashMap test.
        if (c instanceof LinkedHashMap)
        {
            return createLinkedHashMap((LinkedHashMap) c, owner);
        }
        if (c.getClass() == HashMap.class)
        {
            return new TrackedHashMap(c, owner);
        }
        return c;
    }

    public LinkedHashMap createLinkedHashMap(LinkedHashMap c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == LinkedHashMap.class)
        {
            return new TrackedLinkedHashMap(c, owner);
        }
        return c;
    }

    public TreeMap createTreeMap(TreeMap c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == TreeMap.class)
        {
            return new TrackedTreeMap(c, owner);
        }
        return c;
    }

    public Properties createProperties(Properties c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == Properties.class)
        {
            return new TrackedProperties(c, owner);
        }
        return c;
    }

    public IdentityHashMap createIdentityHashMap(IdentityHashMap c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == IdentityHashMap.class)
        {
            return new TrackedIdentityHashMap(c, owner);
        }
        return c;
    }

    /**
     * BitSet is not a Collection, but it is still checked against TrackableCollection and wrapped
     * only when its class is exactly BitSet.
     */
    public BitSet createBitSet(BitSet c, Jod owner)
    {
        if (c instanceof TrackableCollection)
        {
            return c;
        }
        if (c.getClass() == BitSet.class)
        {
            return new TrackedBitSet(c, owner);
        }
        return c;
    }

}
