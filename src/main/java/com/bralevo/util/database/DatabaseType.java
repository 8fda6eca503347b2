package com.bralevo.util.database;

/**
 * This class represents all possible database types. Every database has a
 * type.
 *
 */
public class DatabaseType {
    private String type = "";

    /** Database is a personal database */
    public static final DatabaseType PERSONAL = new DatabaseType("PERSONAL");
    /** Database is a group database */
    public static final DatabaseType GROUP = new DatabaseType("GROUP");

    /**
     * The private constructor keeps PERSONAL and GROUP the only instances, so comparing with == is
     * reliable.
     */
    private DatabaseType(String type) {
        this.type = type;
    }

    public String toString() {
        return type;
    }

}// DatabaseType
