/*
 * Checked exception HttpDataService throws on a 404, with the url as message.
 */
package com.garlavo.common.connection.exception;

public class NotFoundException extends Exception {
    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
