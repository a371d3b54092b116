/*
 * Switches for the SQL types that type detection may assign. Every type starts enabled, and
 * applyTypeList and disableAll can only turn types off. createDefault differs from the constructor
 * only by setting useDefaults.
 */
package NorriTix;

/**
 * Options for the SQL type detection.
 */
public class TypeOptions {

	public boolean
		boolType = true,
		currencyType = true,
		dateType = true,
		datetimeType = true,
		timeType = true,
		doubleType = true,
		intType = true,
		longType = true,
		useNativeTypes = false,
		strictTypes = false,
		useDefaults = false;

	public String defaultValue = "";
	public String[] typeNames = new String[0];

	public TypeOptions() {
	}

	public static TypeOptions createDefault() {
		TypeOptions opt = new TypeOptions();
		opt.useDefaults = true;
		return opt;
	}

	/**
	 * Splits a comma list and disables each recognized type, accepting aliases such as bigint or
	 * int64 for long and timestamp for datetime. Unknown names are ignored, and null or empty
	 * input changes nothing.
	 */
	public void applyTypeList(String t) {
		if (StringUtils.isNullOrEmpty(t)) {
			return;
		}
		String[] list = StringUtils.split(t, false, ",");
		for (String s : list) {
			if (StringUtils.matches("bool", s)
					|| StringUtils.matches("boolean", s)) {
				boolType = false;
			} 
			else if (StringUtils.matches("currency", s)) {
				currencyType = false;
			} 
			else if (StringUtils.matches("date", s)) {
				dateType = false;
			} 
			else if (StringUtils.matches("datetime", s)
					|| StringUtils.matches("timestamp", s)) {
				datetimeType = false;
			} 
			else if (StringUtils.matches("time", s)) {
				timeType = false;
			} 
			else if (StringUtils.matches("double", s)) {
				doubleType = false;
			} 
			else if (StringUtils.matches("int", s)
					|| StringUtils.matches("integer", s)
					|| StringUtils.matches("int32", s)) {
				intType = false;
			} 
			else if (StringUtils.matches("long", s)
					|| StringUtils.matches("bigint", s)
					|| StringUtils.matches("int64", s)) {
				longType = false;
			}
		}
	}
    /**
     * Disables all types
     */
    public void disableAll(){
        // useNativeTypes, strictTypes, useDefaults, defaultValue and typeNames are left as they
        // are.
        boolType = false;
        currencyType = false;
        dateType = false;
        datetimeType = false;
        timeType = false;
        doubleType = false;
        intType = false;
        longType = false;
    }
}
