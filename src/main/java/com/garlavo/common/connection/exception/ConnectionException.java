/*
 * Checked exception HttpDataService throws for I/O errors and non-OK statuses.
 */
package com.garlavo.common.connection.exception;

public class ConnectionException extends Exception {
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
