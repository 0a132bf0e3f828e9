/*
 * Declares two static native methods, implemented outside Java, that set a frame-rate limit and
 * commit a text string.
 */
package pl.calbevel.motc;

public class StartupActivity {
    public native static void setFPSLimit(Integer n);

    public native static void commitText(String text);
}
