package pl.calbevel.zivera;

import java.nio.charset.Charset;

public class EncodingUtil {

    /**
     * Encodes a string with the source charset and decodes the bytes with the target charset.
     *
     * @param text              the text to convert
     * @param sourceCharsetName the source charset name
     * @param targetCharsetName the target charset name
     * @return the converted string, or null if text is null
     */
    public static String convert(String text, String sourceCharsetName, String targetCharsetName) {
        // Charset.forName throws for unknown names; bytes invalid in the target charset become
        // replacement characters.
        if (text == null) return null;
        Charset sourceCharset = Charset.forName(sourceCharsetName);
        Charset targetCharset = Charset.forName(targetCharsetName);
        byte[] textBinary = text.getBytes(sourceCharset);
        return new String(textBinary, targetCharset);
    }
}
