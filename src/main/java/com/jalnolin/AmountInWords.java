package com.jalnolin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Spells a rupee amount in words with the Indian grouping (crore, lakh, thousand, hundred), e.g.
 * "1234567.5" gives "Rupees Twelve Lakh Thirty Four Thousand Five Hundred Sixty Seven and Fifty Paise Only".
 * Text that is not a number gives "".
 */
public class AmountInWords {
    public static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    public static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String toWords(String amount) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.replace(",", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return "";
        }
        long rupees = value.longValue();
        int paise = value.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        StringBuilder sb = new StringBuilder("Rupees ");
        sb.append(rupees == 0 ? "Zero" : spell(rupees));
        if (paise > 0) {
            sb.append(" and ").append(spell(paise)).append(" Paise");
        }
        return sb.append(" Only").toString();
    }

    public static String spell(long n) {
        StringBuilder sb = new StringBuilder();
        long crore = n / 10000000;
        n %= 10000000;
        if (crore > 0) sb.append(spell(crore)).append(" Crore ");
        long lakh = n / 100000;
        n %= 100000;
        if (lakh > 0) sb.append(belowHundred((int) lakh)).append(" Lakh ");
        long thousand = n / 1000;
        n %= 1000;
        if (thousand > 0) sb.append(belowHundred((int) thousand)).append(" Thousand ");
        long hundred = n / 100;
        n %= 100;
        if (hundred > 0) sb.append(UNITS[(int) hundred]).append(" Hundred ");
        if (n > 0) sb.append(belowHundred((int) n));
        return sb.toString().trim();
    }

    public static String belowHundred(int n) {
        if (n < 20) return UNITS[n];
        return (TENS[n / 10] + " " + UNITS[n % 10]).trim();
    }
}
