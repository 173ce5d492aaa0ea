/*
 * Stand-in for the PDFTron renderer library (not rebuilt here): the exception its PDF calls throw.
 */
package com.pdftron.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
