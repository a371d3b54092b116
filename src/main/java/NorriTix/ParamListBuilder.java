package NorriTix;

/**
 * The param_list of a procedure in mysql.proc: each parameter as its mode, name and MySQL type,
 * separated by commas (IN name varchar(2000), OUT id int).
 */
final class ParamListBuilder {
  private String procedureName;
  private ProcedureColumn[] parameters = new ProcedureColumn[0];

  public void setProcedureName(String procedureName) {
    this.procedureName = procedureName;
  }

  public void setParameters(ProcedureColumn[] parameters) {
    this.parameters = parameters;
  }

  /**
   * The list; only the parameters of the procedure named (modes IN 1, INOUT 2, OUT 4), not its
   * result columns.
   */
  public String build() {
    StringBuilder sb = new StringBuilder();
    for (ProcedureColumn p : parameters) {
      String mode = p.getColumnType() == 1 ? "IN" : p.getColumnType() == 2 ? "INOUT" : p.getColumnType() == 4 ? "OUT" : null;
      if (mode == null || (procedureName != null && p.getProcedureName() != null && !procedureName.equalsIgnoreCase(p.getProcedureName()))) {
        continue;
      }
      sb.append(sb.length() == 0 ? "" : ", ").append(mode).append(' ').append(p.getName()).append(' ')
          .append(DataTypeMapper.toMySqlType(p.getDataType(), p.getLength(), true));
    }
    return sb.toString();
  }
}
