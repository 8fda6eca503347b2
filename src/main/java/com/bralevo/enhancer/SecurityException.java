/*
 * Package-private unchecked exception naming a class whose reflection hit
 * java.lang.SecurityException; inside this package its simple name shadows that java.lang class.
 */
package com.bralevo.enhancer;

class SecurityException extends RuntimeException {

    public String class_name;

    public SecurityException (String class_name) {
        super ("Encountered java.lang.SecurityException while attempting "
                +" to reflect on class : " + class_name);
        this.class_name = class_name;
    }

}
