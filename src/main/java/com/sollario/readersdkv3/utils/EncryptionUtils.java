/*
 * Derives a PDF password from a local file path and applies it to encrypted PDFTron documents. It
 * also builds image-request URLs from a map of query values and turns hex key strings, optionally
 * XOR-combined, into raw bytes for AES-CBC decryption. Decrypted bytes can then be checked against
 * PNG or JPEG signatures. The helpers chain as key string to getDecryptionKey, file to
 * fileToByteArray, both into decryptAES, then isValidImage. Most methods catch exceptions, print
 * the stack trace and return null or false instead of throwing, so callers must check results.
 */
package com.sollario.readersdkv3.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.pdftron.pdf.PDFDoc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    public static final String GET_IMAGE_BASE_URL = "https://images.example/get_image.aspx?";
    public static final String GET_ENCRYPTED_IMAGE_BASE_URL = "https://secure-images.example/get_image.aspx?";
    /**
     * Query parameter names that getImageURL looks up in the caller's map and appends under the
     * same name; IMAGE_URL_DECRYPTION_KEY is not read by getImageURL.
     */
    public class ImageURL
    {
        public static final String IMAGE_URL_EID = "eid";
        public static final String IMAGE_URL_PBID = "pbid";
        public static final String IMAGE_URL_WIDTH = "w";
        public static final String IMAGE_URL_HEIGHT = "h";
        public static final String IMAGE_URL_TODAY = "today";
        public static final String IMAGE_URL_PNUM = "pnum";
        public static final String IMAGE_URL_DECRYPTION_KEY = "decryptionKey";
    }
    public static final String IV_KEY = "00000000000000000000000000000000";
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Signatures are held as unsigned values 0 to 255 because ByteArrayInputStream.read() returns
     * that range, so 137 matches the byte 0x89 with no sign handling.
     */
    private static final int[] MAGIC_PNG = new int[]{ 137, 80, 78, 71, 13, 10, 26, 10};
    // Start of image, then the start of its first marker (JFIF, Exif, quantization table, ...).
    private static final int[] MAGIC_JPEG = new int[]{ 255, 216, 255};

    // The page GUID is the 36 characters in front of the last slash of a local path.
    public static String getPageGuidFromUri(String uri)
    {
        // For a path ending in 36 characters, a slash and a file name, endIndex is that slash and
        // substring returns those 36 characters. An "http" URI keeps startIndex at the string
        // length, past endIndex, so substring throws and null is returned. A null URI, or fewer
        // than 36 characters before the slash, also yields null.
        String pageGuid = null;
        try
        {
            int endIndex = uri.lastIndexOf("/");
            int startIndex = uri.length();
            if (!uri.startsWith("http"))
                startIndex = endIndex - 36;
            pageGuid = uri.substring(startIndex, endIndex);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return pageGuid;
    }
    /**
     * Uses the GUID from the path as the standard security handler password, and does nothing when
     * the document is not encrypted or no GUID was found.
     */
    public static void setPdfPasswordFromUri(PDFDoc doc, String uri)
    {
        try
        {
            String pageGuid = getPageGuidFromUri(uri);
            if (doc.isEncrypted() && !TextUtils.isEmpty(pageGuid))
            {
                doc.initStdSecurityHandler(pageGuid);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPdfPassword(PDFDoc doc, String password)
    {
        try
        {
            if (doc.isEncrypted() && !TextUtils.isEmpty(password))
            {
                doc.initStdSecurityHandler(password);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getImageURL() {
        return getImageURL(false);
    }

    public static String getImageURL(boolean encrypted)
    {
        return getImageURL(encrypted, null);
    }

    /**
     * The encrypted flag picks the base. Only non-empty map values are appended, always in the
     * order eid, pbid, w, h, today, pnum, whatever the map's order. Uri.Builder encodes each
     * value. A null map gives the bare base URL.
     */
    public static String getImageURL(boolean encrypted, Map<String,String> imageDetailsMap) {
        String urlString = null;
        try
        {
            Uri.Builder ub = null;
            if (!encrypted)
                ub = Uri.parse(GET_IMAGE_BASE_URL).buildUpon();
            else
                ub = Uri.parse(GET_ENCRYPTED_IMAGE_BASE_URL).buildUpon();

            if (imageDetailsMap != null)
            {
                String param = imageDetailsMap.get(ImageURL.IMAGE_URL_EID);
                if (!TextUtils.isEmpty(param))
                    ub.appendQueryParameter(ImageURL.IMAGE_URL_EID,param);

                param = imageDetailsMap.get(ImageURL.IMAGE_URL_PBID);
                if (!TextUtils.isEmpty(param))
                    ub.appendQueryParameter(ImageURL.IMAGE_URL_PBID,param);

                param = imageDetailsMap.get(ImageURL.IMAGE_URL_WIDTH);
                if (!TextUtils.isEmpty(param))
                    ub.appendQueryParameter(ImageURL.IMAGE_URL_WIDTH,param);

                param = imageDetailsMap.get(ImageURL.IMAGE_URL_HEIGHT);
                if (!TextUtils.isEmpty(param))
                    ub.appendQueryParameter(ImageURL.IMAGE_URL_HEIGHT,param);

                param = imageDetailsMap.get(ImageURL.IMAGE_URL_TODAY);
                if (!TextUtils.isEmpty(param))
                    ub.appendQueryParameter(ImageURL.IMAGE_URL_TODAY,param);

                param = imageDetailsMap.get(ImageURL.IMAGE_URL_PNUM);
                if (!TextUtils.isEmpty(param))
                    ub.appendQueryParameter(ImageURL.IMAGE_URL_PNUM,param);
            }
            Uri uri = ub.build();
            urlString = uri.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return urlString;
    }

    /**
     * Hex-decodes key alone, after dashes are stripped.
     */
    public static byte[] getDecryptionKey(String key) {
        return getDecryptionKey(key, null);
    }

    // With a second key the result is the byte-wise XOR of both hex keys.
    public static byte[] getDecryptionKey(String key1, String key2) {
        // Stripping dashes turns a GUID-style key of 32 hex digits into 16 bytes. The XOR loop
        // runs over key1's length, so a shorter key2 throws and null is returned, while extra
        // bytes in a longer key2 are ignored. For example, 0x3C ^ 0x0F gives 0x33.
        byte[] decryptionKey = null;
        try
        {
            decryptionKey = hexStringToByteArray(key1.replace("-",""));
            if (!TextUtils.isEmpty(key2))
            {
                byte[] pbidKey = hexStringToByteArray(key2.replace("-",""));

                byte[] tempDecryptionKey = new byte[decryptionKey.length];
                for (int idx = 0; idx < tempDecryptionKey.length; idx++)
                    tempDecryptionKey[idx] = (byte) (pbidKey[idx] ^ decryptionKey[idx]);
                decryptionKey = tempDecryptionKey;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            decryptionKey = null;
        }
        return decryptionKey;
    }

    /**
     * Each pair of characters becomes one byte, high nibble first: "A5" gives (10 << 4) + 5 = 165,
     * stored as -91. An odd length throws at charAt(i+1). A non-hex character gives -1 from
     * Character.digit and corrupts that byte without an error.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Masking with 0xFF maps negative bytes to 0 to 255, so -91 becomes 165 and then "A5"; output
     * is always upper case.
     */
    public static String byteArrayToHexString(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The buffer is sized from file.length() cast to int, and a null file or any open or read
     * error returns null.
     */
    public static byte[] fileToByteArray(File file)
    {
        byte[] fileContent = null;
        if (file != null)
        {
            try (FileInputStream fin = new FileInputStream(file)) {
                fileContent = new byte[(int) file.length()];
                fin.read(fileContent);
            }catch(Exception e){
                e.printStackTrace();
                fileContent = null;
            }
        }
        return fileContent;
    }
    /**
     * The key is rebuilt as an AES spec from its encoded bytes. CBC decryption needs the same IV
     * used to encrypt. A key that is not 16, 24 or 32 bytes, data that is not a multiple of the
     * 16-byte block, or an unavailable transformation makes it return null.
     */
    public static byte[] decryptAES(SecretKey secretKey, IvParameterSpec ivParameterSpec, byte[] encryptedData)
    {
        byte[] decryptData = null;
        Cipher cipher = null;
        try
        {
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
            cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            decryptData = cipher.doFinal(encryptedData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return decryptData;
    }

    /**
     * Tries the PNG signature, then JPEG. Null input makes the stream constructor throw, which is
     * caught and returns false.
     */
    public static boolean isValidImage(byte[] imageBytes) {
        boolean isValidImage = false;
        try
        {
            isValidImage = isValidImageFormat(imageBytes, MAGIC_PNG);
            if (!isValidImage)
                isValidImage = isValidImageFormat(imageBytes, MAGIC_JPEG);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isValidImage;
    }

    /**
     * Reads one byte per signature entry and returns false at the first mismatch. Past the end
     * read() returns -1, so input shorter than the signature never matches.
     */
    private static boolean isValidImageFormat(byte[] imageBytes, int[] magicBytes)
        throws IOException
    {
        boolean isValidImage = true;
        ByteArrayInputStream ins = new ByteArrayInputStream(imageBytes);
        try {
            int byteVal;
            for(int i = 0; i < magicBytes.length; ++i) {
                byteVal = ins.read();
                if(byteVal != magicBytes[i]) {
                    return false;
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            ins.close();
        }

        return isValidImage;
    }
}
