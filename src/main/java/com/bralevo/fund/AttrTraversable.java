package com.bralevo.fund;

/**
 * AttrTraversable provides methods for following an attribute path through
 * the class hierarchy to a terminating (primitive) attribute.  Any attribute path would 
 * be of the form A1.A2.A3. . .An.PA (where An is a handle to a class) or A1.A2.A3...An 
 * (where A1..An are handles to a class) or PA where PA is an attribute of a primitive
 * type)
 */

public interface AttrTraversable extends Attr {

    /**
     * Each pathTo method prefixes this attribute to the given path, so the result ends in the same
     * primitive kind as the argument.
     */
    AttrBoolean pathToBoolean(AttrBoolean path);

    AttrByte pathToByte(AttrByte path);

    AttrByteArray pathToByteArray(AttrByteArray path);

    AttrDouble pathToDouble(AttrDouble path);

    AttrFloat pathToFloat(AttrFloat path);

    AttrHandle pathToHandle(AttrHandle path);

    /**
     * Unlike its siblings, this one ends the path in an array of handles rather than a single
     * value.
     */
    AttrHandleArray pathToHandleArray(AttrHandleArray attr);

    AttrLong pathToLong(AttrLong path);

    AttrInt pathToInt(AttrInt path);

    AttrShort pathToShort(AttrShort path);

    AttrString pathToString(AttrString path);

    AttrString8Bit pathToString8Bit(AttrString8Bit path);

}
