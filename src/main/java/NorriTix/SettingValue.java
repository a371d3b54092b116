package NorriTix;

/**
 * The value of a setting, read as a whole number.
 */
final class SettingValue {
    private final int intValue;

    private SettingValue(int intValue) {
        this.intValue = intValue;
    }

    /**
     * The value the text gives; null where it is empty or no whole number.
     */
    public static SettingValue parse(String text) {
        try {
            return new SettingValue(Integer.parseInt(text.trim()));
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public int getIntValue() {
        return intValue;
    }
}
