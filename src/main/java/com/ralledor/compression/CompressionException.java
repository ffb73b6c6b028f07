package com.ralledor.compression;

/**
 * Representa um Exception ocorrido durante o processo de compressão.
 */
public class CompressionException extends Exception {

    /**
     * Checked, so every caller of CompressionHandler must handle or declare it.
     */
    public CompressionException(String message) {
        super(message);
    }

    public CompressionException(String message, Throwable cause) {
        super(message, cause);
    }

}
