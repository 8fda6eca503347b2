/*
 * Parses leading dash-prefixed command-line flags against a table of Flag descriptions. Each value
 * is stored through Util.setField into the holder's field named "f_" plus the flag name, and the
 * unparsed rest of the arguments goes into its "args" field. Problems are collected in the errors
 * vector instead of being thrown, so callers must inspect it after process. The "sortattribute"
 * and "nosort" flags exclude each other, and both write f_sortattribute with an Integer.
 */
package com.bralevo.enhancer.config;

import com.bralevo.enhancer.jvmlib.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FlagsProcessor {

    /**
     * Maps each flag name, without its dash, to its Flag; a later Flag with the same name replaces
     * an earlier one.
     */
    public Hashtable flag_table;
    /**
     * Exceptions gathered across process calls; nothing in this class clears it.
     */
    public Vector errors;



    public FlagsProcessor (Flag[] flag_array) {
        this.flag_table = new Hashtable ();
        this.errors = new Vector ();

        int length = flag_array.length;
        for (int i = 0; i < length; i++) {
            Flag flag = flag_array[i];
            flag_table.put (flag.name, flag);
        }
    }



    public void process (String[] args, Object flag_holder) {
        int args_length;
        Hashtable flags_found = new Hashtable ();

        args_length = args.length;
        boolean sortAttribute=false;
        boolean noSort=false;
        int args_index;
        for (args_index = 0; args_index < args_length; args_index++) {
            String arg = args[args_index];
            // Parsing stops at the first argument without a leading dash, and everything from
            // there on becomes args, so flags placed after a file name are not parsed.
            if (!arg.startsWith ("-"))
                break;
            arg = arg.substring (1);
            Flag flag = (Flag)flag_table.get (arg);
            if (flag == null) {
                // An unknown flag is recorded and skipped; the argument after it, if any, is then
                // treated as the next flag or as the first remaining argument.
                errors.addElement (new UnknownArgumentException (arg));
            }else {

                Object value;
                if (flag.parameter) {
                    // A parameter flag consumes the next argument even if it starts with a dash;
                    // at the end of the array the index is stepped back, so the loop ends normally
                    // and the remaining-argument copy gets an empty range.
                    try {
                        args_index = args_index + 1;
                        value = args [args_index];
                    }catch (ArrayIndexOutOfBoundsException exception) {
                        errors.addElement (new MissingParameterException (flag.name));
                        args_index--;
                        continue;
                    }
                }else
                    value = Boolean.TRUE;
                // The sortattribute value must be "ascend" or "descend", with case ignored, and is
                // stored as Integer 0 or 1; any other value is reported as a missing parameter and
                // the flag is not stored.
                if(flag.name.equalsIgnoreCase("sortattribute")){

                    if(noSort==true){
                        errors.addElement(new RuntimeException("Flags sortattr and nosort cannot be defined together"));
                         continue;
                    }

                    if(value.toString().equalsIgnoreCase("ascend") )
                            value=new Integer(0);
                    else{
                        if(value.toString().equalsIgnoreCase("descend") )
                            value=new Integer(1);
                        else{
                            errors.addElement(new MissingParameterException(flag.name));
                            continue;
                        }

                    }
                    sortAttribute=true;
                }

                if(flag.name.equalsIgnoreCase("nosort")){
                    if(sortAttribute==true){
                        errors.addElement(new RuntimeException("Flags sortattr and nosort cannot be defined together"));
                        continue;
                    }
                    // This renames the Flag object held in flag_table, so later lookups of
                    // "nosort" get a Flag named "sortattribute", and the Integer 2 lands in
                    // f_sortattribute.
                    flag.name="sortattribute";
                    value=new Integer(2);
                    noSort=true;


                }


                // Records the supplied name for the mandatory check below; for example,
                // "-sortattribute ascend" sets f_sortattribute to 0.
                flags_found.put (flag.name, value);
                Util.setField (flag_holder, ("f_" + flag.name), value, false);
            }
        }

        // args_index is now the first unparsed argument; with no flags the whole array is copied.
        int remaining_length = args_length - args_index;
        String[] remaining_args = new String [remaining_length];
        System.arraycopy (args, args_index, remaining_args, 0, remaining_length);
        Util.setField (flag_holder, "args", remaining_args, false);

        Enumeration e = flag_table.keys ();
        while (e.hasMoreElements ()) {
            String key = (String)e.nextElement ();
            Flag flag = (Flag)flag_table.get (key);
            // Every non-optional flag whose current name never reached flags_found is reported
            // once.
            if (!flag.optional && flags_found.get (flag.name) == null)
                errors.addElement (new MissingArgumentException (flag.name));
        }

    }



    /**
     * Returns the current name of the Flag registered under the given key, or null if there is
     * none; after nosort has been processed this is "sortattribute".
     */
    public String getFlag (String flag) {
        Flag found = (Flag)flag_table.get (flag);
        return found == null ? null : found.name;
    }

}
