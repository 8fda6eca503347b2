/*
 * Unchecked exception holding a class and its superclass together with their one-character
 * categories when the two differ. The message quotes both, and the public fields expose them.
 */
package com.bralevo.enhancer;

public class CategoryMismatchException extends RuntimeException {

    public String class_name;

    public char category;

    public String super_name;

    public char super_category;

    CategoryMismatchException(String class_name, char category,
                              String super_name, char super_category) {
        super("The category '" + category + "' of class \"" + class_name +
                "\" does not match the category '" + super_category +
                "' of its superclass \"" + super_name + "\"");
        this.class_name = class_name;
        this.category = category;
        this.super_name = super_name;
        this.super_category = super_category;
    }

}
