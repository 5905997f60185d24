/*
 * Checked exception for this client, carrying a message and its underlying cause.
 */
package de.evvevan.rest.my_tt.exceptions;

public class MyTtException extends Exception {
    public MyTtException(String message, Throwable cause) {
        super(message, cause);
    }
}
