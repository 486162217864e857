package com.lorberio.googlebilling;

import android.app.Application;
import android.os.LocaleList;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Per-device formatting helpers for currency amounts; the currency table is loaded once from the
 * "currency.json" asset.
 */
public class InputHelper {

    public static final int NUMBER_FORMAT_CH = 1;
    public static final int NUMBER_FORMAT_EN = 2;
    public static final int NUMBER_FORMAT_DE = 3;
    public static final int NUMBER_FORMAT_ES = 4;
    public static final int NUMBER_FORMAT_IT = 5;

    /**
     * Index-aligned with DAY_MONTH_FORMATS: the same index gives a full date pattern and its
     * day-month pattern, so both arrays must keep the same order and length.
     */
    public static final String[] DATE_FORMATS = {"dd/MM/yyyy", "dd/MM/yy", "dd.MM.yyyy", "dd-MM-yyyy", "MM/dd/yyyy", "yyyy/MM/dd"};
    public static final String[] DAY_MONTH_FORMATS = {"dd/MM", "dd/MM", "dd.MM", "dd-MM", "MM/dd", "MM/dd"};

    public ArrayList currencyList = new ArrayList<>();

    private static final String NUMBER_FORMAT = "###,###,###,###,###,###,###,###,##0";

    private static final String GROUP_FORMAT = "##,##,##,##,##,##,##,##,##,##,##,##0";

    /**
     * Indexed by the result of getFormatIndex, 0 to 5. Indexes 3 and 4 use GROUP_FORMAT and the
     * rest use the three-digit pattern, so reordering changes which formats group differently.
     */
    public static final String[] NUMBER_FORMATS = new String[]{NUMBER_FORMAT, NUMBER_FORMAT, NUMBER_FORMAT, GROUP_FORMAT, GROUP_FORMAT, NUMBER_FORMAT};

    /**
     * Types 1 and 2 add the currency symbol and its fraction digits, and type 2 also adds a
     * leading minus. Types 3 and 4 append "%", and any other type is plain with 2 digits.
     * currencyData is read for numFormat whatever the type.
     */
    public static String formatCurrency(String formatStr, int type, CurrencyData currencyData) {
        String prefix = "";
        String addStr = "";
        String currencySymbol = "";
        int digits = 2;
        if (type == 1 || type == 2) {
            if (type == 2) {
                prefix = "-";
            }
            if (currencyData != null) {
                currencySymbol = currencyData.currencySymbol;
                digits = currencyData.fractionDigits;
            }
        } else if (type == 3 || type == 4) {
            addStr = "%";
        }
        String formatSymbol = prefix;
        int numFormat = getFormatIndex(currencyData.numFormat);
        String language = getLocale().getLanguage(); // 获取语言

        String text = formatNumber(formatStr, numFormat, digits);
        // Moves a minus from the number to the very front, so -5 with "$" gives "-$5.00" rather
        // than "$-5.00". It also replaces the type 2 prefix, so only one minus appears.
        if (text.startsWith("-") || text.startsWith("\u2212") /*"−"*/) {
            formatSymbol = "-";
            text = text.substring(1);
        }
        // For device languages de, fr, it and es, the euro sign trails the number with no space,
        // e.g. "5,00€". Every other case puts the symbol first.
        if (("de".equals(language) || "fr".equals(language) || "it".equals(language) || "es".equals(language)) && "€".equals(currencySymbol)) {
            return formatSymbol + text + addStr + currencySymbol;
        } else {
            return formatSymbol + currencySymbol + text + addStr;
        }
    }

    /**
     * 对用户输入的金额文本进行格式化
     * type = 0 数字格式化
     * type = 1 保存小数点小数
     * type = 2 保存小数点小数 符号前置
     *
     * @param amount 金额字符串
     */
    public static String formatAmount(String amount, CurrencyData settingData, int type) {
        String defaultAmount = "0";
        int decimalPlaces = 2;

        switch (type) {
            case 0:
                defaultAmount = "1";
                break;
            case 1:
            case 2:
                // 带货币符号
                if (settingData != null) {
                    decimalPlaces = settingData.fractionDigits;
                }
                break;
        }
        amount = formatWithPrecision(amount, defaultAmount, decimalPlaces, type, settingData);
        return amount;
    }

    public static String formatWithPrecision(String amount, String defaultAmount,
                                             int decimalPlaces, int type, CurrencyData settingData) {
        // Blank or whitespace-only input falls back to defaultAmount, which formatAmount sets to
        // "1" for type 0 and "0" otherwise.
        if (TextUtils.isEmpty(amount) || (amount != null && amount.trim().length() == 0)) {
            amount = defaultAmount;
        } else {
            // A leading point gets a zero, so ".5" becomes "0.5"; a lone "." becomes the default.
            if (amount.indexOf(".") == 0) { // 首个是小数点
                if (amount.length() != 1) {
                    amount = "0" + amount;
                } else {
                    amount = defaultAmount;
                }
            }
        }
        int dianPos = amount.indexOf(".");
        if (dianPos != -1) {
            int len = amount.length();
            // Extra fraction digits are cut, not rounded: with 2 places "1.239" becomes "1.23", so
            // the half-up rounding in formatNumber never sees them. Only '.' counts as the decimal
            // point here.
            if (len - dianPos - 1 > decimalPlaces) {
                amount = amount.substring(0, dianPos + decimalPlaces + 1);
            }
        }
        amount = formatCurrency(amount, type, settingData);
        return amount;
    }

    public static InputHelper instance;

    public InputHelper(Application application) {
        List list = loadCurrencies(application);
        currencyList.clear();
        // Without the currency table every code formats as unknown (code as symbol, 2 digits).
        if (list != null) {
            currencyList.addAll(list);
        }
    }

    /**
     * Only the first Application passed builds the instance; later calls return it whatever
     * argument they pass.
     */
    public static InputHelper getInstance(Application application) {
        if (instance == null) {
            synchronized (InputHelper.class) {
                if (instance == null) {
                    instance = new InputHelper(application);
                }
            }
        }
        return instance;
    }

    /**
     * Maps NUMBER_FORMAT_* values 1 to 5 onto the same index. Any other value gives 0, which
     * formats with a '.' decimal and ',' grouping.
     */
    public static int getFormatIndex(int numberFormat) {
        int format = 0;
        switch (numberFormat) {
            case NUMBER_FORMAT_CH:
                format = 1;
                break;
            case NUMBER_FORMAT_EN:
                format = 2;
                break;
            case NUMBER_FORMAT_DE:
                format = 3;
                break;
            case NUMBER_FORMAT_ES:
                format = 4;
                break;
            case NUMBER_FORMAT_IT:
                format = 5;
                break;
        }
        return format;
    }

    public static String formatNumber(String text, int mFormatIndex, int decimalPlaces) {
        String format = "";
        for (int i = 0; i < decimalPlaces; i++) {
            format += "0";
        }
        if (!TextUtils.isEmpty(format)) {
            format = "." + format;
        }

        // Symbols start from the default locale. The separators, minus sign and zero digit are
        // then forced, so the digits are ASCII whatever the device language.
        DecimalFormat decimal = new DecimalFormat();
        DecimalFormatSymbols symbols = decimal.getDecimalFormatSymbols();

        // For 1234.5 with 2 places: indexes 1 and 4 give "1.234,50", 0 and 3 give "1,234.50", 5
        // gives "1 234,50" and 2 gives "1 234.50".
        if (mFormatIndex == 1 || mFormatIndex == 4) {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            symbols.setZeroDigit('0');
            symbols.setMinusSign('-');
        } else if (mFormatIndex == 0 || mFormatIndex == 3) {

            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            symbols.setZeroDigit('0');
            symbols.setMinusSign('-');
        } else if (mFormatIndex == 5) {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator(' ');
            symbols.setZeroDigit('0');
            symbols.setMinusSign('-');
        } else if (mFormatIndex == 2) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(' ');
            symbols.setZeroDigit('0');
            symbols.setMinusSign('-');
        }

        // An index outside 0 to 5 throws here, before the try.
        DecimalFormat decimalFormat = new DecimalFormat(NUMBER_FORMATS[mFormatIndex] + format, symbols);
        try {
            // Rounds half up to decimalPlaces before formatting, e.g. "2.345" with 2 places gives
            // "2.35".
            return decimalFormat.format((new BigDecimal(text)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP));
        } catch (Exception e) {
            BillingManager.getInstance().logError(e);
            // Retries once after turning ',' into '.' and dropping spaces, so "12,5" parses as
            // 12.5. If that fails too, the cleaned text is returned unformatted.
            try {
                if (text.contains(",")) {
                    text = text.replace(",", ".");
                }
                if (text.contains(" ")) {
                    text = text.replace(" ", "");
                }
                return decimalFormat.format((new BigDecimal(text)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP));
            } catch (Exception eb) {
                BillingManager.getInstance().logError(eb);
            }
            return text;
        }
    }

    public static Locale getLocale() {
        // Uses the first of the user's preferred locales; LocaleList needs API level 24.
        Locale currentLocales = LocaleList.getDefault().get(0);
        return currentLocales;
    }

    public static String formatPrice(Application application, String currencyCode, Double amount) {
        if (amount == null) {
            return "";
        }
        String priceStr = formatDouble(amount);
        ArrayList list = InputHelper.getInstance(application).currencyList;
        CurrencyData currencyData = null;
        for (int i = 0; i < list.size(); i++) {
            CurrencyData item = (CurrencyData) list.get(i);
            if (item.currencyCode != null && item.currencyCode.equals(currencyCode)) {
                currencyData = item;
                break;
            }
        }
        // Unknown currency codes use the code itself as the symbol, with 2 fraction digits.
        if (currencyData == null) {
            currencyData = new CurrencyData();
            currencyData.currencyCode = currencyCode;
            currencyData.currencySymbol = currencyCode;
            currencyData.fractionDigits = 2;
        }
        // NUMBER_FORMAT_CH is 1 and is used here as the formatAmount type, so the symbol is added
        // with no forced minus.
        priceStr = InputHelper.formatAmount(priceStr, currencyData, InputHelper.NUMBER_FORMAT_CH);
        return priceStr;
    }

    public static String formatDouble(Double amount) {
        if (amount == null) {
            return "";
        }
        // The pattern shows at least one integer digit and one to four fraction digits, with no
        // grouping: 3 gives "3.0" and 12.5 gives "12.5".
        BigDecimal bdAm = new BigDecimal(amount.doubleValue());
        bdAm.setScale(4, BigDecimal.ROUND_HALF_UP);
        String pattern = "####################0.0###";
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setZeroDigit('0');
        decimalFormatSymbols.setMinusSign('-');
        DecimalFormat decimalFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        return decimalFormat.format(bdAm);
    }


    /**
     * Returns null for a blank name or when the asset can't be opened or read; the stream is
     * closed either way.
     */
    public static String readAssetText(Application application, String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return null;
        }
        String result = null;
        try (InputStream inputStream = application.getAssets().open(fileName)) {
            result = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes UTF-8 in 1024-char chunks until the end of the stream. It does not close the stream;
     * the caller does.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(
                inputStream, StandardCharsets.UTF_8);
        char[] buffer = new char[1024];
        StringBuilder stringBuilder = new StringBuilder();
        int bytesRead = inputStreamReader.read(buffer, 0, buffer.length);
        while (bytesRead != -1) {
            stringBuilder.append(buffer, 0, bytesRead);
            bytesRead = inputStreamReader.read(buffer, 0, buffer.length);
        }
        return stringBuilder.toString();
    }


    /**
     * Returns null when reading or parsing fails; Gson also yields null for null input.
     */
    public List loadCurrencies(Application application) {
        List list = null;
        try {
            String jsonStr = readAssetText(application, "currency.json");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CurrencyData>>() {
            }.getType();
            list = gson.fromJson(jsonStr, listType);
        } catch (Exception e) {
            BillingManager.getInstance().logError(e);
        }
        return list;
    }

}
