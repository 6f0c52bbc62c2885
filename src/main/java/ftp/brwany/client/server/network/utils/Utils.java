package ftp.brwany.client.server.network.utils;

public class Utils {

    /** True when the text holds more than white space. */
    public static boolean isValidString(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
