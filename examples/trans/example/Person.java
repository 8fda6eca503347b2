/*
 * Holds a person's name, age, birth date, friend and notes, and prints them on one line.
 */
package example;

import java.util.ArrayList;
import java.util.Date;

/** A persistent capable class (category c in config.jvi). */
public class Person {
    String name;
    int age;
    Date born;
    Person friend;
    /**
     * Starts empty, never null.
     */
    ArrayList notes = new ArrayList();

    public Person(String name, int age, Date born) {
        this.name = name;
        this.age = age;
        this.born = born;
    }

    public String toString() {
        // born must not be null here; a null friend prints as -.
        return name + " (" + age + ", born " + born.getTime() + ") friend " + (friend == null ? "-" : friend.name)
                + " notes " + notes;
    }
}
