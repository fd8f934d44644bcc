/*
 * Resolves currency codes and symbols against the CurrencySymbols table, replacing any code that
 * is absent or maps to empty text with "USD" and any such symbol with "$".
 */
package com.garleno.util;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class CurrencyUtil {

  public final static Map<String, String> symbols = new CurrencySymbols();

  public static String defaultCurrencyCode() {
    // Currency.getInstance reads the default locale's country, so a locale without a country makes
    // it throw.
    Currency c = Currency.getInstance(Locale.getDefault());
    return validCurrencyCode(c.getCurrencyCode());
  }
  
  public static String validCurrencyCode(String currencyCode) {
    String symbol = symbols.get(currencyCode);
    if (symbol == null || symbol.length() == 0) {
      return "USD"; // make USD default
    }
    return currencyCode;
  }

  public static String currencySymbol(String currencyCode) {
    String symbol = symbols.get(currencyCode);
    if (symbol == null || symbol.length() == 0) {
      return "$";
    }
    return symbol;
  }
}
