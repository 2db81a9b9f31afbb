/*
 * Checked exception wrapping a parse failure as its cause, with no message of its own.
 */
package com.garlavo.common.parser.exception;

public class ParserException extends Exception {
    public ParserException(Throwable cause) {
        super(cause);
    }
}
