package com.bralevo.util.backup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The BackupInfo class represents the current backup related information of the given database(s).
 */
class DatabaseBackupInfo {
    /**
     * This gets the backup information of all the databases specified in an array form using
     * a Bralevo transaction method.
     *
     * @param dbs holds all the database names for which the backup information is needed.
     * @return the backup information of the databases as text.
     */
    private static native String runInfo(String[] dbs);

    /**
     * This is the implementation of getting the information about each databases by parsing through a String that
     * contains all the information for the specified databases.
     *
     * @param databaseList A List object that contains all the database names for which backup information is needed.
     * @return Returns a Iterator object for all the database information that was supplied.
     * @throws RuntimeException When a parsing error occurs.
     */
    public static Iterator getInfo(List databaseList) {
        // An empty list skips the native call, and the method returns null instead of an iterator.
        if (databaseList.size() > 0) {

            // The native call returns all databases' information as one text block, which is
            // parsed line by line below.
            String result = runInfo((String[]) databaseList.toArray(new String[0]));

            ArrayList databaseBackupInfos = new ArrayList();
            boolean rollforwardOn;
            boolean archiverRunning;
            int archiveFileNumber;
            int connectionId;

            try {
                BufferedReader reader = new BufferedReader(new StringReader(result));
                // The parser expects every block to start with the header line and the text to end
                // with a "Done." line. If text runs out early, readLine returns null, and the next
                // startsWith or equals throws.
                String nextLine = reader.readLine();
                boolean done = false;
                while (!done) {
                    if (nextLine.startsWith("Backup information for database")) {
                        // using defaults
                        rollforwardOn = false;
                        archiverRunning = false;
                        archiveFileNumber = 1;
                        connectionId = 0;
                        int levels = 0;
                        String dbname = getDatabaseName(nextLine);
                        nextLine = reader.readLine();
                        // There is room for levels 0, 1 and 2 only. A level number of 3 or higher
                        // throws ArrayIndexOutOfBoundsException.
                        Date[] tmpbackupDates = new Date[3];
                        String[] tmpcomments = new String[3];
                        // Level lines must keep their four leading spaces. Any other line ends the
                        // level list and is then read as the archiving status.
                        while (nextLine.startsWith("    Level ")) {
                            Object levelInfo[] = getLevelInformation(nextLine);
                            // The level number is taken from the parsed text, so the line order
                            // does not set the slot.
                            int level = Integer.parseInt((String) levelInfo[0]);
                            tmpbackupDates[level] = (Date) levelInfo[1];
                            tmpcomments[level] = getcomment(nextLine);
                            levels = Math.max(levels, level + 1);
                            nextLine = reader.readLine();
                        }
                        Date[] backupDates = null;
                        String[] backupComments = null;
                        // Copies slots 0 to levels-1, where levels is one more than the highest
                        // level seen. For example, lines for levels 0 and 2 give levels=3, and
                        // slot 1 is null.
                        if (levels != 0) {
                            backupDates = new Date[levels];
                            backupComments = new String[levels];
                            for (int i = 0; i < levels; ++i) {
                                backupDates[i] = tmpbackupDates[i];
                                backupComments[i] = tmpcomments[i];
                            }
                        }

                        // Exactly one of three status forms is accepted. The first two are
                        // compared as whole lines, and the third by its prefix.
                        if (nextLine.equals("    Log archiving currently off.")) {
                            rollforwardOn = false;
                            archiverRunning = false;
                        } else if (nextLine.equals("    Log archiving is on, but no archiver process is running.")) {
                            rollforwardOn = true;
                            archiverRunning = false;
                            nextLine = reader.readLine();
                            // A missing file-number line is only reported. archiveFileNumber then
                            // keeps its default of 1.
                            if (nextLine.startsWith("    The next file number will be ")) {
                                archiveFileNumber = getFileNumber(nextLine);
                            } else {
                                System.out.println("Parse error : no next file number found.");
                            }
                        } else if (nextLine.startsWith("    Currently archiving")) {
                            rollforwardOn = true;
                            archiverRunning = true;
                            int[] archInfo = getArchiverInfo(nextLine);
                            archiveFileNumber = archInfo[0];
                            connectionId = archInfo[1];
                        } else {
                            // This entry is still added below, carrying default archive values,
                            // and then parsing stops.
                            System.out.println("Parsing error : missing log archive information");
                            done = true;
                        }
                        // BackupInformation
                        nextLine = reader.readLine();
                        if (nextLine.equals(""))
                            nextLine = reader.readLine();
                        if (nextLine.equals("Done.")) {
                            done = true;
                        }

                        // The entry is added even when done was set by a parse error above.
                        databaseBackupInfos.add(new BackupInformation(dbname,
                                rollforwardOn, archiverRunning, archiveFileNumber, connectionId, backupDates, backupComments));
                    } else {                // serious parsing problem
                        // Entries parsed so far are still returned, and the rest of the text is
                        // ignored.
                        System.out.println("Serious parsing problem of line " + nextLine);
                        done = true;
                    }
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return databaseBackupInfos.iterator();
        }

        return null;
    }

    /**
     * @param dbnameInfo the header line of a database's backup information
     * @return a String that contains the database name.
     * @throws RuntimeException when the database name parsing failed.
     */
    private static final String getDatabaseName(String dbnameInfo) {
        // The name runs from just after this marker up to the first colon. The header line must
        // start with the marker and contain a colon after it, or substring throws.
        String backupMarker = "Backup information for database ";
        int startQuote = backupMarker.length();
        int endQuote = dbnameInfo.indexOf(':');

        return dbnameInfo.substring(startQuote, endQuote);
    }

    /**
     * @param line A String that contains some of the information about the database(s)
     * @return An Object[] that contains various parsed information from the line
     * @throws RuntimeException when the level information parsing failed.
     */
    private static final Object[] getLevelInformation(String line) {
        // The pattern uses an English locale so that day and month names parse on any default
        // locale. On a mismatch, parse returns null, and the caller then throws
        // NullPointerException.
        MessageFormat format = new MessageFormat("Level {0} backup made on {1,date,EEE MMM dd HH:mm:ss yyyy}", Locale.ENGLISH);
        // All three parsers start at index 4, which assumes the line begins with exactly four
        // characters of indent.
        ParsePosition pos = new ParsePosition(4);                // skip the four leading spaces of the line
        Object[] result = format.parse(line, pos);
        return result;
    }

    /**
     * @param line a level line of the backup information
     * @return A String that contains comment from the line.
     */
    private static final String getcomment(String line) {
        // level 0 backup made on Tue Aug 22 16:33:40 2000. no comment given
        StringTokenizer st = new StringTokenizer(line, ".");
        // The comment is the text after the first '.'. If there is no second token, the comment is
        // empty. Any further '.' characters also split, so only the part up to the next '.' is
        // kept.
        st.nextToken();
        String comment = null;
        try {
            comment = st.nextToken();
        } catch (NoSuchElementException ex) {
            comment = "";
        }
        return comment;
    }

    /**
     * @param line the line naming the next archive file number
     * @return A int that contains the file number.
     */
    private static final int getFileNumber(String line) {
        // The number must follow '#' and end at '.'. For example, "    The next file number will
        // be #7." gives 7.
        MessageFormat format = new MessageFormat("The next file number will be #{0}.");
        ParsePosition pos = new ParsePosition(4);
        Object[] result = format.parse(line, pos);
        return Integer.parseInt((String) result[0]);
    }

    /**
     * @param line the line describing the running archiver
     * @return A array of int's that contains the arch and connection id's.
     */
    private static final int[] getArchiverInfo(String line) {
        MessageFormat format = new MessageFormat("Currently archiving logs to file #{0} via connection {1}.");
        ParsePosition pos = new ParsePosition(4);
        Object[] result = format.parse(line, pos);
        // The archive file number comes first and the connection id second. For example, "...file
        // #5 via connection 12." gives {5, 12}.
        return new int[]{Integer.parseInt((String) result[0]), Integer.parseInt((String) result[1])};
    }
}
