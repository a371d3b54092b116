/*
 * Infers a type from successive sample values by narrowing a set of candidate flags. Each infer
 * call clears the flags the value rules out, so state accumulates across calls, and the reported
 * type is the first surviving flag in getTypeName's fixed order. Options choose which candidates
 * start enabled, the date formats, and the locale whose decimal and grouping separators drive the
 * number scan. Numbers are checked by a character scan plus digit-count limits and real parses at
 * the integer and long bounds; times and dates are checked by a regex and a shared date converter.
 * getDisplayWidth turns the surviving type and the longest value seen into a width.
 */
package NorriTix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import rssbus.RSBException;

public class TypeInferrer {
	/**
	 * Matches H:M:S with hours 0-23 in one or two digits, minutes and seconds 0-59, and an
	 * optional fraction of one to eight digits. For example, "7:05:09.25" matches but "24:00:00"
	 * does not.
	 */
	private static RegexMatcher TIME_PATTERN = new RegexMatcher(
			"^(2[0-3]|[01]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9])(\\.[0-9]{1,8})?$", 1);
	/**
	 * Shared by all instances; checkDateFormats locks on it around every use.
	 */
	private static DateConverter dateConverter = new DateConverter();
	private boolean booleanCandidate = false;
	private boolean currencyCandidate = false;
	private boolean timeCandidate = false;
	private boolean dateCandidate = false;
	private boolean dateTimeCandidate = false;
	private boolean doubleCandidate = false;
	private boolean integerCandidate = false;
	private boolean longCandidate = false;
	private boolean allowDecimal = false;
	private boolean decimalCandidate = false;
	/**
	 * Stays true until a non-blank value is inferred or a known type is set, and while true
	 * getTypeName reports "unknown".
	 */
	private boolean unknownType = true;
	private boolean allowPercent = false;
	private String source;
	private boolean trackMaxLength = false;
	/**
	 * Holds the longest non-blank value length, tracked only when trackMaxLength is on; it stays
	 * -1 until then.
	 */
	private int maxLength = -1;
	private boolean hasDateFormat = false;
	private char minusSign = '-';
	private char plusSign = '+';
	/**
	 * Used only when no date formats are given: a value must contain one of these after its first
	 * character to be parsed as a date.
	 */
	private char[] dateSeparators = new char[] { '/', '-', ':', ' ', '.' };
	private Locale locale = null;
	private char decimalSeparator;
	private char groupSeparator;
	private char percentSign = '%';
	private NumberFormat numberFormat;
	private String[] formats = new String[0];

	public TypeInferrer(String source) throws RSBException {
		this(source, new TypeOptions());
	}

	/**
	 * Option fields map onto flags as written: useNativeTypes enables the decimal check,
	 * useDefaults turns on length tracking, strictTypes allows percent signs, typeNames supplies
	 * the date formats, and defaultValue names the culture.
	 */
	public TypeInferrer(String source, TypeOptions options) throws RSBException {
		this.source = source;
		this.booleanCandidate = options.boolType;
		this.currencyCandidate = options.currencyType;
		this.timeCandidate = options.timeType;
		this.dateCandidate = options.dateType;
		this.dateTimeCandidate = options.datetimeType;
		this.doubleCandidate = options.doubleType;
		this.integerCandidate = options.intType;
		this.longCandidate = options.longType;
		this.allowDecimal = options.useNativeTypes;
		this.trackMaxLength = options.useDefaults;
		this.allowPercent = options.strictTypes;
		this.formats = options.typeNames;
		if (this.dateCandidate || this.dateTimeCandidate) {
			this.hasDateFormat = true;
		}
		setLocale(options.defaultValue);
	}

	public void setAllowPercent(boolean val) {
		this.allowPercent = val;
	}

	/**
	 * An unsupported culture is an error, and the previous settings stay.
	 */
	public void setLocale(String culture) throws RSBException {
		// A blank culture means US, and "Current" means the JVM default.
		this.locale = parseLocale(culture, Locale.US);
		// The cast below relies on getNumberInstance returning a DecimalFormat for the chosen
		// locale.
		this.numberFormat = DecimalFormat.getNumberInstance(this.locale);
		this.decimalSeparator = ((DecimalFormat) this.numberFormat).getDecimalFormatSymbols().getDecimalSeparator();
		this.groupSeparator = ((DecimalFormat) this.numberFormat).getDecimalFormatSymbols().getGroupingSeparator();
	}

	/**
	 * The locale change lasts for all later calls, not just this value.
	 */
	public String inferWithLocale(String value, String culture) throws RSBException {
		setLocale(culture);
		return infer(value);
	}

	public String infer(String value) {
		// Blank values change no state, so an all-blank sample still reports "unknown".
		if (StringUtils.isBlank(value)) {
			return getTypeName();
		}
		if (this.trackMaxLength && value.length() > this.maxLength) {
			this.maxLength = value.length();
		}
		this.unknownType = false;
		boolean isSpaceOnly = false;
		boolean hasDateSeparator = false;
		boolean decimalFound = false;
		boolean isValidFloat = false;
		boolean expFound = false;
		boolean leadingChar = false;
		boolean signFound = false;
		int spaceCount = 0;
		int digitCount = 0;
		// A lone sign clears every candidate except decimal, so unless decimal was already
		// detected the result is "string".
		if (value.equals("+")) {
			this.integerCandidate = false;
			this.longCandidate = false;
			this.doubleCandidate = false;
			this.booleanCandidate = false;
			this.currencyCandidate = false;
			this.timeCandidate = false;
			this.dateCandidate = false;
			this.dateTimeCandidate = false;
			this.unknownType = false;
		} else if (value.equals("-")) {
			this.integerCandidate = false;
			this.longCandidate = false;
			this.doubleCandidate = false;
			this.booleanCandidate = false;
			this.currencyCandidate = false;
			this.timeCandidate = false;
			this.dateCandidate = false;
			this.dateTimeCandidate = false;
			this.unknownType = false;
		}
		// A time match clears every other candidate. Once timeCandidate is false it is never set
		// again here, so "12:30:00" followed by "abc" leaves time off.
		if (this.timeCandidate && matchesTime(value)) {
			this.timeCandidate = true;
			this.booleanCandidate = false;
			this.currencyCandidate = false;
			this.dateCandidate = false;
			this.dateTimeCandidate = false;
			this.doubleCandidate = false;
			this.integerCandidate = false;
			this.longCandidate = false;
			this.unknownType = false;
		} else {
			this.timeCandidate = false;
			if (this.integerCandidate || this.longCandidate || this.doubleCandidate || this.booleanCandidate
					|| this.currencyCandidate) {
				for (int j = 0; j < value.length(); j++) {
					char ch = value.charAt(j);
					if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
						if (this.booleanCandidate) {
							// A one-letter t or f keeps boolean alive, and longer words must be
							// true or false, ignoring case. Any non-letter clears boolean in the
							// branch below.
							if (ch == 't' || ch == 'T' || ch == 'f' || ch == 'F') {
								if (value.length() > 1) {
									if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
										this.booleanCandidate = false;
									}
								}
							} else {
								this.booleanCandidate = false;
							}
						}
						// Only the first E or e after a digit counts as an exponent, and it sets
						// decimalFound so that a later decimal separator ends double and currency.
						// Any other letter, or a second E, clears all number candidates and stops
						// the scan: "1e5" continues, but "e5" and "1e5e" do not.
						if (!leadingChar || (ch != 'E' && ch != 'e') || expFound) {
							this.integerCandidate = false;
							this.longCandidate = false;
							this.doubleCandidate = false;
							this.currencyCandidate = false;
							break;
						}
						expFound = true;
						decimalFound = true;
					} else {
						this.booleanCandidate = false;
						if (this.currencyCandidate || this.integerCandidate || this.longCandidate
								|| this.doubleCandidate) {
							if (ch >= '0' && ch <= '9') {
								digitCount++;
								isValidFloat = true;
								if (!leadingChar && !expFound) {
									leadingChar = true;
								} else if (expFound && !signFound) {
									signFound = true;
								}
							} else if (ch == this.decimalSeparator) {
								this.integerCandidate = false;
								this.longCandidate = false;
								if (decimalFound) {
									this.currencyCandidate = false;
									this.doubleCandidate = false;
								} else {
									decimalFound = true;
								}
							} else if (Character.getType(ch) == Character.CURRENCY_SYMBOL) {
								this.integerCandidate = false;
								this.longCandidate = false;
								this.doubleCandidate = false;
								if (isSpaceOnly) {
									this.currencyCandidate = false;
								} else {
									isSpaceOnly = true;
									spaceCount = 0;
								}
							} else if ((ch == this.minusSign || ch == this.plusSign) && expFound && !hasDateSeparator
									&& !signFound) {
								hasDateSeparator = true;
							} else {
								// Grouping separators are skipped entirely, including the position
								// limit below, so US "1,234" stays integer.
								if (ch == this.groupSeparator) {
									continue;
								}
								// A sign at index 0 is allowed; any other character, or a later
								// sign, clears integer, long and double. Currency survives only
								// spaces and, when percent is allowed, a final percent sign. After
								// a symbol, at most one space is allowed: "$ 5" stays currency but
								// "$  5" does not.
								if ((ch != this.minusSign && ch != this.plusSign) || j > 0) {
									this.integerCandidate = false;
									this.longCandidate = false;
									if (ch != this.groupSeparator) {
										this.doubleCandidate = false;
										if (ch == ' ') {
											spaceCount++;
										}
										if (isSpaceOnly && spaceCount > 1) {
											this.currencyCandidate = false;
										} else if (ch == ' '
												|| (ch == this.percentSign && this.allowPercent && j != 0
														&& j == value.length() - 1)) {
										} else {
											this.currencyCandidate = false;
										}
										if (!isSpaceOnly && spaceCount > 1 && j == value.length() - 1) {
											this.currencyCandidate = false;
										}
									}
								}
							}
							// Any scanned character past index 11 rules out integer, so a
							// 13-character value cannot be an integer.
							if (j > 11) {
								this.integerCandidate = false;
							} else if (j > 20) {
								this.longCandidate = false;
							} else if (j > 309) {
								this.doubleCandidate = false;
							}
						}
					}
				}
			}
			// An exponent mark with no digit after it, as in "1e" or "1e+", rules out all number
			// candidates.
			if ((this.integerCandidate || this.longCandidate || this.doubleCandidate || this.currencyCandidate)
					&& leadingChar && expFound && !signFound) {
				this.integerCandidate = false;
				this.longCandidate = false;
				this.doubleCandidate = false;
				this.currencyCandidate = false;
			}
			// With useNativeTypes on, a number with exponent digits such as "1e5" becomes decimal.
			// infer never clears decimalCandidate, so it stays set for later values.
			if (this.allowDecimal && expFound && leadingChar && signFound) {
				this.decimalCandidate = true;
				this.currencyCandidate = false;
				this.doubleCandidate = false;
				this.longCandidate = false;
				this.integerCandidate = false;
			}
			// A value with no digit at all, such as "$" or "%", cannot be any number type.
			if (!isValidFloat) {
				this.integerCandidate = false;
				this.doubleCandidate = false;
				this.longCandidate = false;
				this.currencyCandidate = false;
			}
			// Ten digits is the boundary: fewer stays integer, more clears it, and exactly ten is
			// parsed to test whether it fits in an int. For example, "2147483647" stays integer
			// but "2147483648" falls to long.
			if (this.integerCandidate) {
				int maxVal = 10;
				if (value.charAt(0) == this.minusSign) {
					maxVal = 10;
				}
				if (digitCount == maxVal) {
					try {
						this.numberFormat.setParseIntegerOnly(true);
						Number parsed = this.numberFormat.parse(value);
						int parsedVal = parsed.intValue();
						long parsedLongValue = parsed.longValue();
						if (parsedLongValue == parsedVal) {
							this.integerCandidate = true;
						} else {
							this.integerCandidate = false;
						}
					} catch (Exception e) {
						this.integerCandidate = false;
					}
				} else if (digitCount > maxVal) {
					this.integerCandidate = false;
				}
			}
			if (!this.integerCandidate) {
				// The long check counts the whole value, sign included. It runs Long.parseLong
				// only at exactly 19 characters, or 20 with a leading minus, and longer values
				// fall through to double.
				if (this.longCandidate) {
					int maxVal = 19;
					if (value.charAt(0) == this.minusSign) {
						maxVal = 20;
					}
					if (value.length() == maxVal) {
						try {
							Long.parseLong(value);
							this.longCandidate = true;
						} catch (Exception e) {
							this.longCandidate = false;
						}
					} else if (value.length() > maxVal) {
						this.longCandidate = false;
					}
				}
				if (!this.longCandidate) {
					// Double is parsed only when the value has 308 or more characters (309 with a
					// minus); shorter values keep whatever the scan decided.
					if (this.doubleCandidate) {
						int maxVal = 308;
						if (value.charAt(0) == this.minusSign) {
							maxVal = 309;
						}
						if (value.length() >= maxVal) {
							try {
								Double.parseDouble(value);
								this.doubleCandidate = true;
							} catch (Exception e) {
								this.doubleCandidate = false;
							}
						}
					} else if (this.booleanCandidate || this.currencyCandidate) {
						this.timeCandidate = false;
						this.dateCandidate = false;
						this.dateTimeCandidate = false;
					} else if (this.timeCandidate || this.dateCandidate || this.dateTimeCandidate) {
						checkDateFormats(value, this.formats);
					}
				}
			}
		}
		return getTypeName();
	}

	private boolean matchesTime(String _value) {
		return TIME_PATTERN.isMatch(_value);
	}

	/**
	 * Tries each given format in order and stops at the first that parses. With no formats, the
	 * value must contain a separator after its first character and is then parsed freely. Whenever
	 * nothing parses, the time, date and datetime flags are all cleared.
	 */
	private void checkDateFormats(String value, String[] formats) {
		synchronized (dateConverter) {
			if (formats.length > 0) {
				for (String dateFormat : formats) {
					try {
						Object result = null;
						DateConverter parsed = dateConverter.parse(value, dateFormat);
						// A time of day other than midnight clears only the date flag, keeping
						// time and datetime.
						if (parsed.getHour() != 0 || parsed.getMinute() != 0 || parsed.getSecond() != 0) {
							this.dateCandidate = false;
						}
						return;
					} catch (Exception e) {
					}
				}
			} else {
				try {
					boolean foundSeparator = false;
					int charIdx = 0;
					while (!foundSeparator && charIdx < this.dateSeparators.length) {
						// indexOf > 0 ignores a separator at the very start, so "1-5" counts but
						// "-5" does not.
						if (value.indexOf(this.dateSeparators[charIdx]) > 0) {
							foundSeparator = true;
						}
						charIdx++;
					}
					if (foundSeparator) {
						DateConverter parsed = dateConverter.parse(value);
						if (parsed.getHour() != 0 || parsed.getMinute() != 0 || parsed.getSecond() != 0) {
							this.dateCandidate = false;
						}
						return;
					}
				} catch (RSBException e) {
				}
			}
		}
		this.timeCandidate = false;
		this.dateCandidate = false;
		this.dateTimeCandidate = false;
	}

	/**
	 * When several flags survive, the earlier one in this order wins, so a value that leaves both
	 * integer and double reports "integer". With nothing left, the result is "string".
	 */
	public String getTypeName() {
		if (this.unknownType) {
			return "unknown";
		}
		if (this.integerCandidate) {
			return "integer";
		}
		if (this.longCandidate) {
			return "long";
		}
		if (this.doubleCandidate) {
			return "double";
		}
		if (this.currencyCandidate) {
			return "currency";
		}
		if (this.booleanCandidate) {
			return "boolean";
		}
		if (this.dateCandidate) {
			return "date";
		}
		if (this.dateTimeCandidate) {
			return "datetime";
		}
		if (this.timeCandidate) {
			return "time";
		}
		if (this.decimalCandidate) {
			return "decimal";
		}
		return "string";
	}

	/**
	 * Forces a single candidate by name, ignoring case, so "INT64" selects long. "string" clears
	 * all flags, and an unrecognised name clears them and reports "unknown" again.
	 */
	public void setType(String typeName) {
		this.unknownType = false;
		this.currencyCandidate = false;
		this.integerCandidate = false;
		this.longCandidate = false;
		this.doubleCandidate = false;
		this.timeCandidate = false;
		this.dateCandidate = false;
		this.dateTimeCandidate = false;
		this.booleanCandidate = false;
		this.decimalCandidate = false;
		typeName = typeName.toLowerCase();
		if (typeName.equals("string")) {
			return;
		}
		if (typeName.equals("int") || typeName.equals("integer") || typeName.equals("int32")) {
			this.integerCandidate = true;
		} else if (typeName.equals("long") || typeName.equals("int64") || typeName.equals("bigint")) {
			this.longCandidate = true;
		} else if (typeName.equals("bool") || typeName.equals("boolean")) {
			this.booleanCandidate = true;
		} else if (typeName.equals("double")) {
			this.doubleCandidate = true;
		} else if (typeName.equals("datetime") || typeName.equals("timestamp")) {
			this.dateTimeCandidate = true;
		} else if (typeName.equals("date")) {
			this.dateCandidate = true;
		} else if (typeName.equals("time")) {
			this.timeCandidate = true;
		} else if (typeName.equals("currency")) {
			this.currencyCandidate = true;
		} else if (typeName.equals("decimal") || typeName.equals("numeric")) {
			this.decimalCandidate = true;
		} else {
			this.unknownType = true;
		}
	}

	public boolean containsChar(char ch, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Identity rests on the source string alone, so two inferrers with the same source are equal
	 * whatever their inferred state.
	 */
	@Override
	public int hashCode() {
		return this.source == null ? 0 : this.source.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TypeInferrer)) {
			return false;
		}
		String other = ((TypeInferrer) obj).getSource();
		if (other.equals(this.source)) {
			return true;
		}
		return false;
	}

	public String getSource() {
		return this.source;
	}

	/**
	 * Boolean, date and datetime return fixed widths that the tracked length never changes. For
	 * other types, a longer tracked value widens the result. Numbers and currency widen to the
	 * exact length, while the 2000 default rounds up to the next thousand, so a 2500-character
	 * maximum gives 3000.
	 */
	public int getDisplayWidth() {
		int ret = -1;
		if (this.integerCandidate) {
			ret = 11;
		} else if (this.longCandidate) {
			ret = 20;
		} else if (this.doubleCandidate) {
			ret = 22;
		} else if (this.currencyCandidate) {
			ret = 38;
		} else if (this.booleanCandidate) {
			return 1;
		} else if (this.dateCandidate) {
			return 10;
		} else if (this.dateTimeCandidate) {
			return 16;
		} else {
			ret = 2000;
		}
		if (this.maxLength > ret) {
			if (ret == 2000) {
				ret = (this.maxLength / 1000 + 1) * 1000;
			} else {
				ret = this.maxLength;
			}
		}
		return ret;
	}

	/**
	 * Dashes become underscores, and the name is compared, ignoring case, with each available
	 * locale's toString form, so "en-gb" is compared as "en_gb". An unmatched name is an error.
	 */
	private static Locale parseLocale(String input, Locale defaultValue) throws RSBException {
		if (!StringUtils.isBlank(input)) {
			if (input.equalsIgnoreCase("Current")) {
				return Locale.getDefault();
			}
			input = input.replace("-", "_");
			Locale[] allLocales = Locale.getAvailableLocales();
			for (Locale locale : allLocales) {
				if (input.equalsIgnoreCase(locale.toString())) {
					return locale;
				}
			}
			throw new RSBException("CoreException",
					MessageFormatter.format(null, "The culture setting [{0}] is not supported.", new Object[] { input }));
		}
		return defaultValue;
	}
}
