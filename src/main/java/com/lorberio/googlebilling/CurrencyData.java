package com.lorberio.googlebilling;

/**
 * One entry of the "currency.json" asset: how amounts in a currency are written.
 */
public class CurrencyData {

    public String currencyCode;

    public String currencySymbol;

    /**
     * Digits after the decimal separator, e.g. 2 for USD and 0 for JPY.
     */
    public int fractionDigits;

    /**
     * One of the InputHelper.NUMBER_FORMAT_* values.
     */
    public int numFormat;
}
