/*
 * Holds setting names and the string values grouped under each, for switch mode, switch strategy
 * and replication, plus a default switch ID of 1.
 */
package NorriTix;

final class SwitchConstants
{
   public static final String SWITCH_MODE = "SwitchMode";
   public static final String NONE = "none";
   public static final String FAILOVER = "failover";
   public static final String LOAD_BALANCE = "loadBalance";

   public static final String SWITCH_STRATEGY = "SwitchStrategy";
   public static final String SEQUENCE = "sequence";
   public static final String RANDOM = "random";
   public static final String BEST_RESPONSE = "bestResponse";

   public static final String REPLICATION = "Replication";
   public static final String TRUE_VALUE = "true";
   public static final String FALSE_VALUE = "false";
   public static final String MASTER_SIZE = "MasterSize";

   public static final int DEFAULT_SWITCH_ID = 1;
}
