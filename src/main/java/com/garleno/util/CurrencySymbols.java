/*
 * Lookup table from three-letter currency codes to the text printed in front of amounts, filled
 * once in the constructor. CurrencyUtil holds the single instance and reads it through get; a code
 * missing from the table, or mapped to empty text, falls back there to "USD" and "$". Many codes
 * share the same symbol, and codes with no symbol of their own map to the code itself.
 */
package com.garleno.util;

import java.util.HashMap;

/**
 * Being a HashMap, the table stays mutable after construction, even though CurrencyUtil keeps it
 * in a final field.
 */
final class CurrencySymbols extends HashMap<String, String> {
  /**
   * Each put uses a distinct code; HashMap.put on a repeated key would silently replace the
   * earlier symbol.
   */
  CurrencySymbols() {
    // Primary currencies
    put("AUD", "$");
    put("CAD", "$");
    put("EUR", "\u20AC");
    put("GBP", "\u00A3");
    put("JPY", "\u00A5");
    // USD is also the code CurrencyUtil returns in place of any unknown one.
    put("USD", "$");
    // all symbol
    put("AED", "AED");
    // Entries whose value equals their code print the code itself before amounts.
    put("AFN", "AFN");
    put("ALL", "Lek");
    put("ANG", "\u0192");
    put("ARS", "$");
    put("AWG", "\u0192");
    put("AZN", "\u043C\u0430\u043D");
    put("BAM", "KM");
    put("BBD", "$");
    put("BGN", "\u043B\u0432");
    put("BHD", "BHD");
    put("BMD", "$");
    put("BND", "$");
    put("BOB", "BOB");
    put("BRL", "BRL");
    put("BSD", "$");
    put("BWP", "BWP");
    put("BYR", "BYR");
    put("BZD", "BZD");
    put("CHF", "CHF");
    put("CLP", "$");
    put("CNY", "\u00A5");
    put("COP", "$");
    put("CRC", "\u20A1");
    put("CYP", "CYP");
    put("CZK", "K\u010D");
    put("DKK", "kr");
    put("DOP", "DOP");
    put("EEK", "kr");
    put("EGP", "\u00A3");
    put("FJD", "$");
    put("FKP", "\u00A3");
    put("GGP", "\u00A3");
    put("GHC", "\u00A2");
    put("GIP", "\u00A3");
    put("GTQ", "GTQ");
    put("GYD", "$");
    put("HKD", "$");
    put("HNL", "HNL");
    put("HUF", "Ft");
    put("IDR", "Rp");
    put("ILS", "\u20AA");
    put("IMP", "\u00A3");
    put("INR", "\u20B9");
    put("IRR", "\uFDFC");
    put("ISK", "kr");
    put("JEP", "\u00A3");
    put("JMD", "JMD");
    put("JOD", "JOD");
    put("KES", "KES");
    put("KGS", "\u043B\u0432");
    put("KHR", "\u17DB");
    put("KPW", "\u20A9");
    put("KRW", "\u20A9");
    put("KYD", "$");
    put("KZT", "\u043B\u0432");
    put("LAK", "\u20AD");
    put("LBP", "\u00A3");
    put("LKR", "\u20A8");
    put("LRD", "$");
    put("LTL", "Lt");
    put("LVL", "Ls");
    put("MAD", "MAD");
    put("MKD", "\u0434\u0435\u043D");
    put("MNT", "\u20AE");
    put("MUR", "\u20A8");
    put("MXN", "$");
    put("MYR", "RM");
    put("MZN", "MT");
    put("NAD", "$");
    put("NGN", "\u20A6");
    put("NIO", "NIO");
    put("NOK", "kr");
    put("NPR", "\u20A8");
    put("NZD", "$");
    put("OMR", "\uFDFC");
    put("PAB", "PAB");
    put("PEN", "PEN");
    put("PGK", "K");
    put("PHP", "\u20B1");
    put("PKR", "Rs");
    put("PLN", "z\u0142");
    put("PYG", "Gs");
    put("QAR", "\uFDFC");
    put("RON", "lei");
    put("RSD", "RSD");
    put("RUB", "\u0440\u0443\u0431");
    put("SAR", "\uFDFC");
    put("SBD", "$");
    put("SCR", "\u20A8");
    put("SEK", "kr");
    put("SGD", "$");
    put("SHP", "\u00A3");
    put("SOS", "S");
    put("SRD", "$");
    put("SVC", "$");
    put("SYP", "\u00A3");
    put("THB", "\u0E3F");
    put("TRL", "\u20A4");
    put("TRY", "YTL");
    put("TTD", "TTD");
    put("TVD", "$");
    put("TWD", "TWD");
    put("TZS", "TZh");
    put("UAH", "\u20B4");
    put("UYU", "UYU");
    put("UZS", "\u043B\u0432");
    put("VEF", "Bs");
    put("VND", "\u20AB");
    put("XAF", "XAF");
    put("XCD", "$");
    put("XOF", "XOF");
    put("YER", "\uFDFC");
    put("ZAR", "R");
    put("ZWD", "ZWD");
  }

}
