package NorriTix;

import java.util.Hashtable;

/**
 * A column of a table as a script's info describes it (RSBHelper.listColumns), made through its
 * Builder. An input of the script is a pseudo column; an other:hidden property set true hides it.
 */
public class ColumnDescriptor {
  private String columnName;
  private String tableName;
  private String baseCatalogName;
  private String baseSchemaName;
  private boolean key;
  private String dataTypeName;
  private String description;
  private boolean filterable;
  private String internalName;
  private String filterName;
  private String aggregate;
  private int columnSize = -1;
  private boolean readOnly;
  private boolean required;
  private String references;
  private String values;
  private String kind;
  private String numericPrecision;
  private String numericScale;
  private final Hashtable<String, String> otherProperties = new Hashtable<String, String>();

  public String getColumnName() {
    return columnName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getBaseCatalogName() {
    return baseCatalogName;
  }

  public String getBaseSchemaName() {
    return baseSchemaName;
  }

  public boolean isKey() {
    return key;
  }

  public String getDataTypeName() {
    return dataTypeName;
  }

  public String getDescription() {
    return description;
  }

  public boolean isFilterable() {
    return filterable;
  }

  public String getInternalName() {
    return internalName;
  }

  public String getFilterName() {
    return filterName;
  }

  public String getAggregate() {
    return aggregate;
  }

  /**
   * -1 when the info gives no size.
   */
  public int getColumnSize() {
    return columnSize;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isRequired() {
    return required;
  }

  public String getReferences() {
    return references;
  }

  public String getValues() {
    return values;
  }

  public String getNumericPrecision() {
    return numericPrecision;
  }

  public String getNumericScale() {
    return numericScale;
  }

  public boolean isPseudoColumn() {
    return "input".equalsIgnoreCase(kind);
  }

  public boolean isHidden() {
    return StringUtils.toBoolean(otherProperties.get("other:hidden"), false);
  }

  /**
   * The other:* attributes of the info, by name.
   */
  public Hashtable<String, String> getOtherProperties() {
    return otherProperties;
  }

  /**
   * Sets a descriptor's values one by one; build gives a descriptor of them.
   */
  public static class Builder {
    private final ColumnDescriptor column = new ColumnDescriptor();

    public Builder name(String value) {
      column.columnName = value;
      return this;
    }

    public Builder tableName(String value) {
      column.tableName = value;
      return this;
    }

    public Builder baseCatalogName(String value) {
      column.baseCatalogName = value;
      return this;
    }

    public Builder baseSchemaName(String value) {
      column.baseSchemaName = value;
      return this;
    }

    public Builder key(boolean value) {
      column.key = value;
      return this;
    }

    public Builder dataTypeName(String value) {
      column.dataTypeName = value;
      return this;
    }

    public Builder description(String value) {
      column.description = value;
      return this;
    }

    public Builder filterable(Boolean value) {
      column.filterable = value != null && value.booleanValue();
      return this;
    }

    public Builder internalName(String value) {
      column.internalName = value;
      return this;
    }

    public Builder filterName(String value) {
      column.filterName = value;
      return this;
    }

    public Builder aggregate(String value) {
      column.aggregate = value;
      return this;
    }

    public Builder columnSize(int value) {
      column.columnSize = value;
      return this;
    }

    public Builder readOnly(boolean value) {
      column.readOnly = value;
      return this;
    }

    public Builder required(boolean value) {
      column.required = value;
      return this;
    }

    public Builder references(String value) {
      column.references = value;
      return this;
    }

    public Builder values(String value) {
      column.values = value;
      return this;
    }

    /**
     * data for a column of the table, input for an input of its script.
     */
    public Builder kind(String value) {
      column.kind = value;
      return this;
    }

    public Builder numericPrecision(String value) {
      column.numericPrecision = value;
      return this;
    }

    public Builder numericScale(String value) {
      column.numericScale = value;
      return this;
    }

    public Builder otherProperty(String name, String value) {
      if (value != null) {
        column.otherProperties.put(name, value);
      }
      return this;
    }

    /**
     * A descriptor of the values set so far; the builder keeps them for the next.
     */
    public ColumnDescriptor build() {
      ColumnDescriptor built = new ColumnDescriptor();
      built.columnName = column.columnName;
      built.tableName = column.tableName;
      built.baseCatalogName = column.baseCatalogName;
      built.baseSchemaName = column.baseSchemaName;
      built.key = column.key;
      built.dataTypeName = column.dataTypeName;
      built.description = column.description;
      built.filterable = column.filterable;
      built.internalName = column.internalName;
      built.filterName = column.filterName;
      built.aggregate = column.aggregate;
      built.columnSize = column.columnSize;
      built.readOnly = column.readOnly;
      built.required = column.required;
      built.references = column.references;
      built.values = column.values;
      built.kind = column.kind;
      built.numericPrecision = column.numericPrecision;
      built.numericScale = column.numericScale;
      built.otherProperties.putAll(column.otherProperties);
      return built;
    }
  }
}
