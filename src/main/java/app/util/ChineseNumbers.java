/*
 * Converts an int to Chinese numerals by emitting each decimal digit with its positional unit,
 * then collapsing redundant zeros with regular expressions.
 */
package app.util;

public class ChineseNumbers {
    public final static String DIGITS[] = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    public final static String UNITS[] = new String[]{"", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};

    public static String toChineseNumber(int number) {
        final StringBuffer result = new StringBuffer();
        int unitPos = 0;
        boolean minus = false;
        int fraction = number;
        if (number < 0) {
            minus = true;
            number *= -1;
            fraction = number;
        }
        while (fraction > 0) {
            int quotient = fraction % 10;
            // Digits are taken least significant first and prepended, so 10010 first becomes
            // 一万零千零百一十零.
            result.insert(0, DIGITS[quotient] + UNITS[unitPos]);
            fraction = fraction / 10;
            ++unitPos;
        }
        if (minus) result.insert(0, "负");

        String returnStr = result.toString();

        // Continuing the trace for 10010: 一万零千零百一十零 becomes 一万零零一十零, then 一万零一十零, then 一万零一十 once
        // the trailing zero is dropped. An input of 0 yields an empty string because the loop
        // never runs.
        returnStr = returnStr.replaceAll("零[千百十]", "零");
        returnStr = returnStr.replaceAll("零+万", "万");
        returnStr = returnStr.replaceAll("零+亿", "亿");
        returnStr = returnStr.replaceAll("亿万", "亿零");
        returnStr = returnStr.replaceAll("零+", "零");
        returnStr = returnStr.replaceAll("零$", "");
        // A leading 一十 becomes 十, so 10 gives 十.
        returnStr = returnStr.replaceFirst("^一十","十");

        return returnStr;
    }

}
