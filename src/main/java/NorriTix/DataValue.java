package NorriTix;

/**
 * A value and the kind of value it is; copyFrom takes both from another.
 */
class DataValue {
  enum ValueType {
    Struct
  }

  protected Object value;
  protected ValueType type;

  protected DataValue() {
  }

  protected DataValue(Object value, ValueType type) {
    this.value = value;
    this.type = type;
  }

  protected void copyFrom(DataValue other) {
    value = other.value;
    type = other.type;
  }
}
