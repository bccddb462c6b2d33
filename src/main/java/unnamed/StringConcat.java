/*
 * Static helpers that join two or three strings with +, so a null argument becomes the text
 * "null".
 */
package unnamed;

public final class StringConcat {
    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concat(String str, String str2, String str3) {
        return str + str2 + str3;
    }
}
