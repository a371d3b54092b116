package NorriTix;

/**
 * The value of a condition in SQL's three-valued logic: true, false, or unknown (a comparison
 * with NULL).
 */
public enum LogicalValue {
  TRUE,
  FALSE,
  UNKNOWN
}
