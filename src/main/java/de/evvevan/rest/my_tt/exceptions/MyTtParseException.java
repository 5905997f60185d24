/*
 * A MyTtException with a null message and null cause, creatable only by subclasses or code in this
 * package.
 */
package de.evvevan.rest.my_tt.exceptions;

public class MyTtParseException extends MyTtException {
    protected MyTtParseException() {
        super(null, null);
    }
}
