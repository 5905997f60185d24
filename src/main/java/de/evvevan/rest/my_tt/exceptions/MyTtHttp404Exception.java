/*
 * Checked exception for a 404 answer; it does not extend MyTtException.
 */
package de.evvevan.rest.my_tt.exceptions;

public class MyTtHttp404Exception extends Exception {
    public MyTtHttp404Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
