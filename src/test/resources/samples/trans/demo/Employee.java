/*
 * A sample subclass of Person that adds a dept string, set by its constructor.
 */
package demo;

public class Employee extends Person {
    String dept;

    public Employee(String n, int a, String d) { super(n, a); dept = d; }
}
