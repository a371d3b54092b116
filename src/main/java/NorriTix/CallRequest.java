/*
 * Immutable holder for one call request: the query, context, parameter list, index, value,
 * position, operation type and property table are set once in the constructor and only read back
 * through getters. The create factory builds a request with no query, context or parameters. It
 * puts the operation name into value, sets position to -1, and fixes the type to CALL_OPERATION.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;

class CallRequest {
  private final QueryNode query;
  private final RSBContext context;

  private final ParameterList parameters;
  private final int index;
  private final Object value;
  private final int position;
  private final OperationType operation;
  private final Hashtable properties;

  public CallRequest(QueryNode query,
      RSBContext context,
      ParameterList parameters,
      int index,
      Object value,
      int position,
      OperationType operation,
      Hashtable properties) {
    this.query = query;
    this.context = context;
    this.parameters = parameters;
    this.index = index;
    this.value = value;
    this.position = position;
    this.operation = operation;
    this.properties = properties;
  }

  public static CallRequest create(String operation, Hashtable properties) {
    // The operation name travels as the value; the operation field is always CALL_OPERATION for
    // requests built here.
    return new CallRequest(null, null, null, 0, operation, -1,
        OperationType.CALL_OPERATION, properties);
  }

  public RSBContext getContext() {
    return context;
  }

  public QueryNode getQuery() {
    return query;
  }

  public ParameterList getParameters() {
    return parameters;
  }

  public int getIndex() {
    return index;
  }

  public Object getValue() {
    return value;
  }

  public int getPosition() {
    return position;
  }

  public OperationType getOperation() {
    return operation;
  }

  public Hashtable getProperties() {
    return properties;
  }
}
