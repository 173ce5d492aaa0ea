/*
 * Stand-in for the PDFTron renderer's PDFDoc (a renderer is not rebuilt here). It is plain: it opens the
 * file, tells whether the PDF carries an /Encrypt dictionary, records the password handed to
 * initStdSecurityHandler and reports the page count by counting the "/Type /Page" objects in the file's
 * text. It draws nothing.
 */
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDoc {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final String mText;
    private String mPassword;

    public PDFDoc(String filePath) throws PDFNetException {
        try {
            mText = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new PDFNetException("Cannot open " + filePath + ": " + e.getMessage());
        }
        if (!mText.startsWith("%PDF")) {
            throw new PDFNetException("Not a PDF file: " + filePath);
        }
    }

    public boolean isEncrypted() throws PDFNetException {
        return mText.contains("/Encrypt");
    }

    /** Records the password the standard security handler would open the document with. */
    public boolean initStdSecurityHandler(String password) throws PDFNetException {
        mPassword = password;
        return password != null;
    }

    /** The password given through initStdSecurityHandler, or null. */
    public String getPassword() {
        return mPassword;
    }

    public int getPageCount() throws PDFNetException {
        int count = 0;
        Matcher matcher = PAGE_OBJECT.matcher(mText);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    public void close() throws PDFNetException {
    }
}
