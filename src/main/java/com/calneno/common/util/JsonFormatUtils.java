/*
 * Pretty-prints a JSON string by inserting newlines and two-space indentation around braces,
 * brackets and commas, while copying quoted strings unchanged. format walks the characters once,
 * keeping an indent depth; isDoubleSerialBackslash decides where a string ends and getEmpty builds
 * each indent.
 */
package com.calneno.common.util;

/**
 * <pre>
 * Json数据格式化工具类
 * </pre>
 */
public class JsonFormatUtils {

    /**
     * One indentation level; getEmpty repeats it depth times.
     */
    private final static String empty = "  ";

    public static String format(String source) {
        try {
            StringBuilder builder = new StringBuilder();
            char[] chars = source.toCharArray();

            int tabIndex = 0;
            // Whitespace already in the input is copied as is, so already indented text gains
            // extra spaces.
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '"') {
                    builder.append(chars[i]);
                    // Inside a string, commas and brackets are copied without layout; the loop
                    // stops at the first quote that is not escaped.
                    while (++i < chars.length) {
                        if (chars[i] == '"' && isDoubleSerialBackslash(chars, i - 1)) {
                            builder.append(chars[i]);
                            break;
                        } else {
                            builder.append(chars[i]);
                        }
                    }
                } else if (chars[i] == ',') {
                    builder.append(',').append('\n').append(getEmpty(tabIndex));
                } else if (chars[i] == '{' || chars[i] == '[') {
                    // Openers raise the depth before indenting the next line; closers lower it
                    // first so they line up with their opener's line. Example: {"a":1} becomes
                    // "{", newline, two spaces, "a":1, newline, "}".
                    builder.append(chars[i]).append('\n').append(getEmpty(++tabIndex));
                } else if (chars[i] == '}' || chars[i] == ']') {
                    builder.append('\n').append(getEmpty(--tabIndex)).append(chars[i]);
                } else {
                    builder.append(chars[i]);
                }
            }
            return builder.toString();
        } catch (Exception e) {
            // Any exception, such as a null source, returns the source unchanged, so null stays
            // null.
            e.printStackTrace();
        }
        return source;
    }

    private static boolean isDoubleSerialBackslash(char[] strs, int index) {
        boolean flag = false;
        int count = 0;
        // Counts the backslashes running back from index; an even count, zero included, means the
        // next quote is not escaped. Example: one backslash before a quote is odd, so the string
        // continues; two are even, so the quote closes it.
        for (int i = index; i > -1; i--) {
            if (strs[i] == '\\') {
                count++;
            } else {
                break;
            }
        }
        if (count % 2 == 0) {
            flag = true;
        }
        return flag;
    }

    private static String getEmpty(int num) {
        StringBuilder builder = new StringBuilder();
        // A negative depth, from more closers than openers, gives no indent.
        for (int i = 0; i < num; i++) {
            builder.append(empty);
        }
        return builder.toString();
    }
}
