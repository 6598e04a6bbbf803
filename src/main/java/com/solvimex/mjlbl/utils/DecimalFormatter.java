/*
 * Formats a numeric string with grouping and two decimals, e.g. "1234567.891" becomes
 * "1,234,567.89".
 */
package com.solvimex.mjlbl.utils;

import java.text.DecimalFormat;

public class DecimalFormatter {

    public static String format(String string){
            DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
            string = formatter.format(Double.parseDouble(string));
            if(string.contentEquals(".00"))
                string = "0.00";
            return string;
    }
}
