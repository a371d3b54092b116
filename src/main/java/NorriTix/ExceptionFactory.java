/*
 * Supplies error message texts and their Japanese translations to MessageFormatter. Each public
 * constant is an English message and also the lookup key into a table of Japanese texts that the
 * constructor fills. localize swaps a key for its Japanese text only when Japanese is asked for
 * and a non-empty translation exists; otherwise the English key is returned. The static format and
 * create helpers pass the shared INSTANCE as the localizer, so callers pick a message by constant
 * and get text in the formatter's language. Placeholders such as {0} appear in both the English
 * and Japanese texts, so the same argument lists fit either.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

public class ExceptionFactory implements Localizer {

    /**
     * These English texts are the lookup keys, so a caller passing a literal string must match one
     * of them exactly to get a translation. Editing a constant's text keeps its translation,
     * because the table is keyed by the constant itself.
     */
    public static final String INTEGER_REQUIRED = "You must provide an integer. Provided [{0}].";
    public static final String ONE_PARAMETER_REQUIRED = "You must set one parameter.";
    public static final String TWO_PARAMETERS_REQUIRED = "Two parameters are required.";
    public static final String THREE_PARAMETERS_REQUIRED = "You must set three parameters.";
    public static final String FIVE_PARAMETERS_REQUIRED = "You must set five parameters.";
    public static final String SEVEN_PARAMETERS_REQUIRED = "You must set seven parameters.";
    public static final String EIGHT_PARAMETERS_REQUIRED = "Eight parameters are required.";
    public static final String POSITIVE_NUMBER_REQUIRED = "This argument requires a positive number. Provided: [{0}].";
    public static final String AT_LEAST_ONE_PARAMETER = "At least one parameter is required.";
    public static final String AT_LEAST_TWO_PARAMETERS = "You must set at least two parameters.";
    public static final String AT_MOST_THREE_PARAMETERS = "You can set at most three parameters.";
    public static final String TWO_PARAMETERS_SET = "You must set two parameters.";
    public static final String INVALID_DATETIME_VALUE = "The value is not a valid datetime. Provided [{0}].";
    public static final String INVALID_DATE_PART = "Invalid date part string [{0}].";
    public static final String YEAR_INVALID = "Year is not a valid value.";
    public static final String MONTH_INVALID = "Month is not a valid value.";
    public static final String DAY_INVALID = "Day is not a valid value.";
    public static final String INVALID_DATETIME_STRING = "Invalid date-time string.";
    public static final String INVALID_DATEPART_STRING = "Invalid date-part string.";
    public static final String PRECISION_INVALID = "Precision parameter is not valid.";
    public static final String FRACTION_INVALID = "Fraction is not valid.";
    public static final String SECONDS_INVALID = "Seconds is not a valid value.";
    public static final String MINUTES_INVALID = "Minutes is not a valid value.";
    public static final String HOUR_INVALID = "Hour is not a valid value.";
    public static final String MILLISECONDS_INVALID = "Milliseconds are not a valid value.";
    public static final String START_DATE_INVALID = "The value for start_date is not a valid date.";
    public static final String YEAR_NOT_SUPPORTED = "Year is not yet supported.";
    public static final String QUARTER_NOT_SUPPORTED = "Quarter is not yet supported.";
    public static final String MONTH_NOT_SUPPORTED = "Month is not yet supported.";
    public static final String DAY_OF_YEAR_NOT_SUPPORTED = "Dayofyear is not yet supported.";
    public static final String WEEK_NOT_SUPPORTED = "Week is not yet supported.";
    public static final String WEEKDAY_NOT_SUPPORTED = "Weekday is not yet supported.";
    public static final String MICROSECOND_NOT_SUPPORTED = "Microsecond is not yet supported.";
    public static final String NANOSECOND_NOT_SUPPORTED = "Nanosecond is not yet supported.";
    public static final String TZOFFSET_NOT_SUPPORTED = "TZoffset is not yet supported.";
    public static final String DATE_PART_NULL = "The date part cannot be null.";
    public static final String DATEFIRST_INVALID = "The datefirst parameter must be an integer from 1 to 7.";
    public static final String MONTH_TO_ADD_NOT_INTEGER = "The value for month_to_add must be an integer.";
    public static final String COUNT_NOT_POSITIVE = "The count value requires a positive number.";
    public static final String CAST_FLOAT_FAILED = "Unable to cast [{0}] to a float.";
    public static final String CAST_INTEGER_FAILED = "Unable to cast [{0}] to an integer.";
    public static final String CAST_NUMBER_FAILED = "Unable to cast [{0}] to number.";
    public static final String NO_PARAMETERS = "No parameters are accepted.";
    public static final String REPEAT_COUNT_NOT_POSITIVE = "You must provide a positive number for the repeat count.";
    public static final String CHARACTERS_COUNT_NOT_POSITIVE = "You must provide a positive number for the characters to count.";
    public static final String DECIMAL_NOT_POSITIVE = "You must provide a positive number for the decimal parameter.";
    public static final String LENGTH_NOT_POSITIVE = "You must specify a positive number for the length.";
    public static final String NUMBER_TO_CONVERT_REQUIRED = "You must provide a number to convert.";
    public static final String START_POSITION_NOT_INTEGER = "You must specify an integer for the start position.";
    public static final String LENGTH_NOT_INTEGER = "You must specify an integer for the length.";

    /**
     * Shared instance that format and create hand to MessageFormatter as the localizer.
     */
    public static ExceptionFactory INSTANCE = new ExceptionFactory();
    // Japanese translations keyed by the English message
    private Hashtable<String, String> messageOverrides = null;
    
    /**
     * Builds the English-to-Japanese table. Every public message constant above gets an entry, and
     * a key put twice keeps the later text.
     */
    protected ExceptionFactory() {
        messageOverrides = new Hashtable<String, String>();
        messageOverrides.put(ONE_PARAMETER_REQUIRED, "1つのパラメータを設定する必要があります。");
        messageOverrides.put(INTEGER_REQUIRED, "整数を設定する必要があります。[{0}]が提供されています。");
        messageOverrides.put(INVALID_DATETIME_VALUE, "値は有効な日時文字列ではありません。[{0}]が提供されています。");
        messageOverrides.put(INVALID_DATE_PART, "datepartの文字列が無効です。[{0}]。");
        messageOverrides.put(AT_LEAST_ONE_PARAMETER, "少なくとも1つのパラメータを設定する必要があります。");
        messageOverrides.put(THREE_PARAMETERS_REQUIRED, "3つのパラメータを設定する必要があります。");
        // in en : INVALID_DATETIME_VALUE = "The value is not a valid datetime. Provided [{0}].";
        messageOverrides.put(INVALID_DATETIME_VALUE, "値は有効な日時ではありません。[{0}]が提供されています。");
        messageOverrides.put(YEAR_NOT_SUPPORTED, "年はまだサポートされていません。");
        messageOverrides.put(QUARTER_NOT_SUPPORTED, "四半期はまだサポートされていません。");
        messageOverrides.put(MONTH_NOT_SUPPORTED, "月はまだサポートされていません。");
        messageOverrides.put(DAY_OF_YEAR_NOT_SUPPORTED, "年間積算日はまだサポートされていません。");
        messageOverrides.put(WEEK_NOT_SUPPORTED, "週はまだサポートされていません。");
        messageOverrides.put(WEEKDAY_NOT_SUPPORTED, "曜日はまだサポートされていません。");
        messageOverrides.put(MICROSECOND_NOT_SUPPORTED, "マイクロ秒はまだサポートされていません。");
        messageOverrides.put(NANOSECOND_NOT_SUPPORTED, "ナノ秒はまだサポートされていません。");
        messageOverrides.put(YEAR_INVALID, "年の値が無効です。");
        messageOverrides.put(MONTH_INVALID, "月の値が無効です。");
        messageOverrides.put(DAY_INVALID, "日付の値が無効です。");
        messageOverrides.put(TZOFFSET_NOT_SUPPORTED, "TZoffsetはまだサポートされていません。");
        messageOverrides.put(DATE_PART_NULL, "datepartの値をnullにすることはできません。");
        messageOverrides.put(TWO_PARAMETERS_REQUIRED, "2つのパラメータを設定する必要があります。");
        messageOverrides.put(INVALID_DATETIME_STRING, "値は有効な日時文字列ではありません！");
        messageOverrides.put(INVALID_DATEPART_STRING, "datepartの文字列が無効です！");
        messageOverrides.put(AT_LEAST_TWO_PARAMETERS, "少なくとも2つのパラメータを設定する必要があります。");
        messageOverrides.put(AT_MOST_THREE_PARAMETERS, "最大で3つのパラメータを設定することができます。");
        messageOverrides.put(DATEFIRST_INVALID, "datefirstパラメータの値は、1～7間の整数値である必要があります。");
        messageOverrides.put(PRECISION_INVALID, "有効桁数の値が無効です。");
        messageOverrides.put(FRACTION_INVALID, "小数部分の値が無効です。");
        messageOverrides.put(SECONDS_INVALID, "秒の値が無効です。");
        messageOverrides.put(MINUTES_INVALID, "分の値が無効です。");
        messageOverrides.put(HOUR_INVALID, "時間の値が無効です。");
        messageOverrides.put(EIGHT_PARAMETERS_REQUIRED, "8つのパラメータを設定する必要があります。");
        messageOverrides.put(MILLISECONDS_INVALID, "ミリ秒の値が無効です！");
        messageOverrides.put(SEVEN_PARAMETERS_REQUIRED, "7つのパラメータを設定する必要があります。");
        messageOverrides.put(MONTH_TO_ADD_NOT_INTEGER, "month_to_addは整数値である必要があります。");
        // This key is a literal rather than a constant, so it is matched only when a token has
        // exactly this text.
        messageOverrides.put("tart_date is not a valid date.", "tart_dateは有効な日付ではありません。");
        messageOverrides.put(START_DATE_INVALID, "start_dateは有効な日付ではありません。");
        messageOverrides.put(TWO_PARAMETERS_SET, "最大で2つのパラメータを設定することができます。");
        messageOverrides.put(COUNT_NOT_POSITIVE, "集計する値に正数を設定する必要があります。");
        messageOverrides.put(CAST_FLOAT_FAILED, "[{0}]を浮動小数点数にキャストできません。");
        messageOverrides.put(CAST_INTEGER_FAILED, "[{0}]を整数にキャストできません。");
        messageOverrides.put(CAST_NUMBER_FAILED, "[{0}]を数値にキャストできません。");
        messageOverrides.put(POSITIVE_NUMBER_REQUIRED, "この引数に正数を設定する必要があります。[{0}]が提供されています。");
        messageOverrides.put(REPEAT_COUNT_NOT_POSITIVE, "繰り返して集計するために正数を設定する必要があります。");
        messageOverrides.put(CHARACTERS_COUNT_NOT_POSITIVE, "集計する文字の値に正数を設定する必要があります。");
        messageOverrides.put(FIVE_PARAMETERS_REQUIRED, "5つのパラメータを設定する必要があります。");
        messageOverrides.put(DECIMAL_NOT_POSITIVE, "小数のパラメータの値に正数を設定する必要があります。");
        messageOverrides.put(LENGTH_NOT_POSITIVE, "長さの値に正数を設定する必要があります。");
        messageOverrides.put(NUMBER_TO_CONVERT_REQUIRED, "変換する数値を設定する必要があります。");
        messageOverrides.put(START_POSITION_NOT_INTEGER, "開始位置の値に整数を指定する必要があります。");
        messageOverrides.put(LENGTH_NOT_INTEGER, "長さの値に整数を指定する必要があります。");
        // LENGTH_NOT_POSITIVE was stored earlier, and this put replaces that text with this
        // wording.
        messageOverrides.put(LENGTH_NOT_POSITIVE, "長さの値に正数を指定する必要があります。");
        messageOverrides.put(NO_PARAMETERS, "引数はありません。");
        // Both puts store the same text their keys already hold, so the table is unchanged.
        messageOverrides.put(AT_LEAST_TWO_PARAMETERS, "少なくとも2つのパラメータを設定する必要があります。");
        messageOverrides.put(TWO_PARAMETERS_REQUIRED, "2つのパラメータを設定する必要があります。");
        
    }
    
    /**
     * Example: for the Japanese language, YEAR_INVALID yields "年の値が無効です。". For any other language,
     * or for a token with no entry, the token is returned unchanged.
     */
    @Override
    public String localize(String language, String token) {
        String answer = token;
        // language must be non-null, since equals is called on it.
        if (language.equals(MessageFormatter.JAPANESE)) {
            // Hashtable.get throws on a null key, so the token must be non-null whenever Japanese
            // is requested.
            String override = messageOverrides.get(token);
            // A missing or empty translation falls back to the English token rather than producing
            // blank text.
            if (!StringUtils.isNullOrEmpty(override)) {
                answer = override;
            }
        }
        return answer;
    }

    /**
     * Localizes and fills the placeholders through MessageFormatter with the shared instance, e.g.
     * format(CAST_INTEGER_FAILED, "x") for the message about casting "x" to an integer.
     */
    public static String format(String token, Object... args) {
        return MessageFormatter.format(INSTANCE, token, args);
    }

    /**
     * Builds an RSBException for the given category whose message is localized by the shared
     * instance.
     */
    public static RSBException create(String category, String bundle, Object... args) {
        return MessageFormatter.createException(INSTANCE, category, bundle, args);
    }
}
