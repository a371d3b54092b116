/*
 * Enumerates three values: Unknown, And and Or.
 */
package NorriTix;

public enum LogicalOperator {

  
  Unknown,

  
  And,

  
  Or

}
