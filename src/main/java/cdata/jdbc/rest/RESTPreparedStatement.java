package cdata.jdbc.rest;

import NorriTix.Parameter;
import NorriTix.ParameterList;
import NorriTix.ProcedureParameters;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A statement whose SQL holds parameters ?, which take the values set by their position from 1;
 * a Parameter set as a value keeps its name, so a named parameter (@name) takes it.
 */
public class RESTPreparedStatement extends RESTStatement implements PreparedStatement {
   private final String sql;
   private final List<Parameter> values = new ArrayList<Parameter>();

   public RESTPreparedStatement(RESTConnection connection, String sql) {
      super(connection);
      this.sql = sql;
   }

   private void set(int index, Object value, int sqlType) throws SQLException {
      checkOpen();
      if (index < 1) {
         throw new SQLException("The parameter index " + index + " is out of range.");
      }
      while (values.size() < index) {
         values.add(null);
      }
      values.set(index - 1, value instanceof Parameter ? (Parameter) value : new Parameter("?", value, sqlType));
   }

   private ParameterList parameters() throws SQLException {
      ParameterList list = new ParameterList();
      for (int i = 0; i < values.size(); i++) {
         if (values.get(i) == null) {
            throw new SQLException("No value is set for parameter " + (i + 1) + ".");
         }
         list.add(values.get(i));
      }
      return list;
   }

   @Override
   public ResultSet executeQuery() throws SQLException {
      if (!run(sql, parameters())) {
         throw new SQLException("The statement does not give a result set.");
      }
      return getResultSet();
   }

   @Override
   public int executeUpdate() throws SQLException {
      if (run(sql, parameters())) {
         throw new SQLException("The statement gives a result set; use executeQuery.");
      }
      return getUpdateCount();
   }

   @Override
   public boolean execute() throws SQLException {
      return run(sql, parameters());
   }

   @Override
   public void clearParameters() throws SQLException {
      checkOpen();
      values.clear();
   }

   @Override
   public ResultSetMetaData getMetaData() throws SQLException {
      ResultSet rs = getResultSet();
      return rs == null ? null : rs.getMetaData();
   }

   @Override
   public ParameterMetaData getParameterMetaData() throws SQLException {
      checkOpen();
      try {
         return new RESTParameterMetaData(ProcedureParameters.of(connection.getEngine(), sql));
      } catch (Exception ex) {
         throw toSQLException(ex);
      }
   }

   @Override
   public void addBatch() throws SQLException {
      throw notSupported("Batches");
   }

   @Override
   public void setNull(int index, int sqlType) throws SQLException {
      set(index, null, sqlType);
   }

   @Override
   public void setNull(int index, int sqlType, String typeName) throws SQLException {
      set(index, null, sqlType);
   }

   @Override
   public void setBoolean(int index, boolean x) throws SQLException {
      set(index, x, Types.BOOLEAN);
   }

   @Override
   public void setByte(int index, byte x) throws SQLException {
      set(index, (int)x, Types.TINYINT);
   }

   @Override
   public void setShort(int index, short x) throws SQLException {
      set(index, (int)x, Types.SMALLINT);
   }

   @Override
   public void setInt(int index, int x) throws SQLException {
      set(index, x, Types.INTEGER);
   }

   @Override
   public void setLong(int index, long x) throws SQLException {
      set(index, x, Types.BIGINT);
   }

   @Override
   public void setFloat(int index, float x) throws SQLException {
      set(index, (double)x, Types.REAL);
   }

   @Override
   public void setDouble(int index, double x) throws SQLException {
      set(index, x, Types.DOUBLE);
   }

   @Override
   public void setBigDecimal(int index, BigDecimal x) throws SQLException {
      set(index, x, Types.DECIMAL);
   }

   @Override
   public void setString(int index, String x) throws SQLException {
      set(index, x, Types.VARCHAR);
   }

   @Override
   public void setNString(int index, String x) throws SQLException {
      set(index, x, Types.NVARCHAR);
   }

   @Override
   public void setBytes(int index, byte[] x) throws SQLException {
      set(index, x, Types.VARBINARY);
   }

   @Override
   public void setDate(int index, Date x) throws SQLException {
      set(index, x, Types.DATE);
   }

   @Override
   public void setDate(int index, Date x, Calendar cal) throws SQLException {
      setDate(index, x);
   }

   @Override
   public void setTime(int index, Time x) throws SQLException {
      set(index, x, Types.TIME);
   }

   @Override
   public void setTime(int index, Time x, Calendar cal) throws SQLException {
      setTime(index, x);
   }

   @Override
   public void setTimestamp(int index, Timestamp x) throws SQLException {
      set(index, x, Types.TIMESTAMP);
   }

   @Override
   public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
      setTimestamp(index, x);
   }

   @Override
   public void setObject(int index, Object x) throws SQLException {
      set(index, x, x == null ? Types.NULL : Types.OTHER);
   }

   @Override
   public void setObject(int index, Object x, int targetSqlType) throws SQLException {
      set(index, x, targetSqlType);
   }

   @Override
   public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
      set(index, x, targetSqlType);
   }
   @Override
   public void setArray(int p0, java.sql.Array p1) throws SQLException {
      throw notSupported("PreparedStatement.setArray");
   }

   @Override
   public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("PreparedStatement.setAsciiStream");
   }

   @Override
   public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setAsciiStream");
   }

   @Override
   public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("PreparedStatement.setAsciiStream");
   }

   @Override
   public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("PreparedStatement.setBinaryStream");
   }

   @Override
   public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setBinaryStream");
   }

   @Override
   public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("PreparedStatement.setBinaryStream");
   }

   @Override
   public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setBlob");
   }

   @Override
   public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("PreparedStatement.setBlob");
   }

   @Override
   public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
      throw notSupported("PreparedStatement.setBlob");
   }

   @Override
   public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
      throw notSupported("PreparedStatement.setCharacterStream");
   }

   @Override
   public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setCharacterStream");
   }

   @Override
   public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("PreparedStatement.setCharacterStream");
   }

   @Override
   public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setClob");
   }

   @Override
   public void setClob(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("PreparedStatement.setClob");
   }

   @Override
   public void setClob(int p0, java.sql.Clob p1) throws SQLException {
      throw notSupported("PreparedStatement.setClob");
   }

   @Override
   public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setNCharacterStream");
   }

   @Override
   public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("PreparedStatement.setNCharacterStream");
   }

   @Override
   public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("PreparedStatement.setNClob");
   }

   @Override
   public void setNClob(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("PreparedStatement.setNClob");
   }

   @Override
   public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
      throw notSupported("PreparedStatement.setNClob");
   }

   @Override
   public void setRef(int p0, java.sql.Ref p1) throws SQLException {
      throw notSupported("PreparedStatement.setRef");
   }

   @Override
   public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
      throw notSupported("PreparedStatement.setRowId");
   }

   @Override
   public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
      throw notSupported("PreparedStatement.setSQLXML");
   }

   @Override
   public void setURL(int p0, java.net.URL p1) throws SQLException {
      throw notSupported("PreparedStatement.setURL");
   }

   @Override
   public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("PreparedStatement.setUnicodeStream");
   }

}
