/*
 * Formats a non-negative int with commas between thousands groups, and getCurrency turns negatives
 * into 0 first.
 */
package com.velvenia.game.rps.fourth;

public final class CurrencyUtil {
    // 10자리까지만 천단위 콤마를 붙임.
    public String getCurrency(int i) {
        return conversion(i < 0 ? 0 : i);
    }

    private static String conversion(int number) {
        String s = number + "";
        StringBuilder sb = new StringBuilder();
        // Builds the digits reversed with a comma after every third one: 123456 gives "654,321,",
        // which reversed is ",123,456" and then loses its leading comma.
        for (int i = s.length() - 1, counter = 0; i >= 0; i--) {
            sb.append(s.charAt(i));
            if (++counter == 3) {
                sb.append(",");
                counter = 0;
            }
        }
        s = sb.toString();

        sb.setLength(0);
        for (int i = s.length() - 1; i >= 0; i--) {
            sb.append(s.charAt(i));
        }

        // 맨 앞자리에 콤마(,)가 붙어 있는 경우 제거해준다.
        if (',' == sb.charAt(0)) {
            return sb.substring(1);
        }
        return sb.toString();
    }
}
