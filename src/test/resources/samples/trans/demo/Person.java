/*
 * A sample class with a field of every primitive type, both date types, a reference to another
 * Person and an int array. Its constructor sets only name and age. toString prints every field,
 * the dates as millisecond times or null, and the friend by name.
 */
package demo;

public class Person {
    String name; int age; long id; double score; boolean active; char grade; short s; byte b; float f;
    java.util.Date born; java.sql.Timestamp seen; Person friend; int[] marks;

    public Person(String n, int a) { name = n; age = a; }

    public String toString() {
        return name + " " + age + " " + id + " " + score + " " + active + " " + grade + " " + s + " " + b + " " + f
                + " " + (born == null ? null : born.getTime()) + " " + (seen == null ? null : seen.getTime())
                + " friend=" + (friend == null ? null : friend.name) + " marks=" + java.util.Arrays.toString(marks);
    }
}
