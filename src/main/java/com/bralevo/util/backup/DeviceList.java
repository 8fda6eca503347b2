package com.bralevo.util.backup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a device and parses only the first backup entry from the listing.
 */
class DeviceList {
    /**
     * @param keys   An array of Strings that are the keys of options ( -device, ...etc. )
     * @param values An array of Strings that contains the values corresponding to those keys.
     * @return The information that should be displayed to the user.
     */
    static native String runList(String[] keys, String[] values);

    /**
     * This retrieves the information from the String that is obtained by calling the native transaction engine methods.
     * @param deviceName The device name for which the information needs to be dished out.
     * @return The DeviceInformation handle that is used to access the device information and its attributes.
     */
    public static DeviceInformation getDeviceInformation(String deviceName) {
        // Only the device option is passed to the native listing, and other options are ignored.
        String keys[] = {Options.DEVICE};
        String values[] = {deviceName};
        String deviceInfo = runList(keys, values);

        int position, level;
        List databaseList = new ArrayList();
        String databases, comment;
        int volumes;
        String blocking_comnt, blocking;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new StringReader(deviceInfo));
            String nextLine = reader.readLine();
            MessageFormat format = new MessageFormat("Listing Bralevo files on device {0}:");
            Object[] result;
            // This parse only checks the header form and throws ParseException if it does not
            // match. Its result is not used.
            result = format.parse(nextLine);
            // The second line is skipped, so the first entry must be on the third line.
            reader.readLine();
            nextLine = reader.readLine();
            // {4} takes the rest of the line, which holds both the blocking factor and the
            // comment, separated by the first '.'.
            format = new MessageFormat("    position {0}: level {1} backup of {2} volume {3} blocking {4}");
            result = format.parse(nextLine);
            position = Integer.parseInt((String) result[0]);
            level = Integer.parseInt((String) result[1]);
            databases = (String) result[2];
            volumes = Integer.parseInt((String) result[3]);
            blocking_comnt = (String) result[4];

            // Requires a '.' in the tail. Without one, indexOf returns -1 and substring throws.
            // For example, "20k. weekly" gives the blocking factor "20k" and the comment "
            // weekly".
            blocking = blocking_comnt.substring(0, blocking_comnt.indexOf('.'));
            comment = blocking_comnt.substring(blocking_comnt.indexOf('.') + 1);
            String[] str = databases.split(", ");
            for (int i = 0; i < str.length; i++) {
                databaseList.add(str[i]);
            }
            return new DeviceInformation(comment, position, level, databaseList, volumes, blocking);
        } catch (java.io.IOException ex) {
            // I/O errors on an in-memory reader are only logged, and the method then returns null.
            ex.printStackTrace();
            return null;
        } catch (ParseException ex) {
            // Any format mismatch is reported as an unusable device rather than as a parse error.
            throw new RuntimeException("The specified device is not a device on which backup is taken!! Please try to specify another device.... ");
        }
    }
}
