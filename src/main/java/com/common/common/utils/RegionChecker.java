/*
 * Tells whether the default locale's country code is CN, using an exact, case-sensitive match.
 */
package com.common.common.utils;

import java.util.Locale;

public class RegionChecker {
    // 默认地区为中国时返回true
    public static boolean isInChina() {
        return "CN".equals(Locale.getDefault().getCountry());
    }
}
