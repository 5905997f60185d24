/*
 * Checked exception that carries only a message and a cause.
 */
package de.evvevan.exceptions;

public class NoInternetException extends Exception {
    public NoInternetException(String message, Throwable cause) {
        super(message, cause);
    }
}
