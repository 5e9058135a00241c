/*
 * Unchecked exception that carries only a message, so encoding failures need no throws clause.
 */
package com.dataeye.serial;

/**
 * Thrown by ByteWriter when a value cannot be written in the tag/type format.
 */
public class EncodeException extends RuntimeException {
    public EncodeException(String message) {
        super(message);
    }
}
