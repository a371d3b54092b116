package cdata.jdbc.rest;

import NorriTix.AbstractResultSet;
import NorriTix.ColumnInfo;
import NorriTix.ExecutionOptions;
import NorriTix.ValueConverter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The rows of a statement as a forward-only, read-only JDBC result set. Columns are numbered from
 * 1 and found by their label in any case; values come in the type of their column and are
 * converted to the type a getter asks for.
 */
public class RESTResultSet implements ResultSet {
   private final Statement statement;
   private final ExecutionOptions rows;
   private final ColumnInfo[] columns;
   private final int maxRows;
   private int row = 0;
   private boolean after = false;
   private boolean closed = false;
   private boolean wasNull = false;
   private int fetchSize = 0;

   /**
    * The rows as the statement gives them; maxRows above 0 stops after that many.
    */
   public RESTResultSet(Statement statement, ExecutionOptions rows, int maxRows) throws SQLException {
      this.statement = statement;
      this.rows = rows;
      this.maxRows = maxRows;
      try {
         this.columns = rows.getColumns();
      } catch (Exception ex) {
         throw RESTStatement.toSQLException(ex);
      }
   }

   private static SQLException notSupported(String what) {
      return new SQLFeatureNotSupportedException(what + " is not supported.");
   }

   private void checkOpen() throws SQLException {
      if (closed) {
         throw new SQLException("The result set is closed.");
      }
   }

   private void checkRow() throws SQLException {
      checkOpen();
      if (row == 0 || after) {
         throw new SQLException("The result set is not on a row.");
      }
   }

   /**
    * The value of the column (from 1) converted to the SQL type, or as it is for Types.OTHER.
    */
   private Object value(int column, int sqlType) throws SQLException {
      checkRow();
      if (column < 1 || column > columns.length) {
         throw new SQLException("The column index " + column + " is out of range.");
      }
      try {
         Object v = rows.getObject(column - 1);
         wasNull = v == null;
         return sqlType == Types.OTHER || v == null ? v : ValueConverter.INSTANCE.convert(v, sqlType, 0, null);
      } catch (SQLException ex) {
         throw ex;
      } catch (Exception ex) {
         throw RESTStatement.toSQLException(ex);
      }
   }

   private Number number(int column, int sqlType) throws SQLException {
      Number n = (Number)value(column, sqlType);
      return n == null ? 0 : n;
   }

   @Override
   public boolean next() throws SQLException {
      checkOpen();
      if (after || maxRows > 0 && row >= maxRows) {
         after = true;
         return false;
      }
      try {
         if (rows.next()) {
            row++;
            return true;
         }
      } catch (Exception ex) {
         throw RESTStatement.toSQLException(ex);
      }
      after = true;
      return false;
   }

   @Override
   public void close() throws SQLException {
      if (!closed) {
         closed = true;
         try {
            rows.close();
         } catch (Exception ex) {
            throw RESTStatement.toSQLException(ex);
         }
      }
   }

   @Override
   public boolean isClosed() throws SQLException {
      return closed;
   }

   @Override
   public boolean wasNull() throws SQLException {
      return wasNull;
   }

   @Override
   public int findColumn(String label) throws SQLException {
      checkOpen();
      for (int i = 0; i < columns.length; i++) {
         String l = columns[i].getAlias() == null ? columns[i].getRemarks() : columns[i].getAlias();
         if (label.equalsIgnoreCase(l)) {
            return i + 1;
         }
      }
      for (int i = 0; i < columns.length; i++) {
         if (label.equalsIgnoreCase(columns[i].getRemarks())) {
            return i + 1;
         }
      }
      throw new SQLException("The column [" + label + "] is not in the result set.");
   }

   @Override
   public ResultSetMetaData getMetaData() throws SQLException {
      checkOpen();
      return AbstractResultSet.describe(columns);
   }

   @Override
   public Object getObject(int column) throws SQLException {
      return value(column, Types.OTHER);
   }

   @Override
   public Object getObject(String label) throws SQLException {
      return getObject(findColumn(label));
   }

   @Override
   public <T> T getObject(int column, Class<T> type) throws SQLException {
      int sqlType = type == String.class ? Types.VARCHAR : type == Integer.class ? Types.INTEGER : type == Long.class ? Types.BIGINT
            : type == Double.class ? Types.DOUBLE : type == BigDecimal.class ? Types.DECIMAL : type == Boolean.class ? Types.BOOLEAN
            : type == Date.class ? Types.DATE : type == Time.class ? Types.TIME : type == Timestamp.class ? Types.TIMESTAMP : Types.OTHER;
      return type.cast(value(column, sqlType));
   }

   @Override
   public <T> T getObject(String label, Class<T> type) throws SQLException {
      return getObject(findColumn(label), type);
   }

   @Override
   public String getString(int column) throws SQLException {
      return (String)value(column, Types.VARCHAR);
   }

   @Override
   public String getString(String label) throws SQLException {
      return getString(findColumn(label));
   }

   @Override
   public boolean getBoolean(int column) throws SQLException {
      Boolean b = (Boolean)value(column, Types.BOOLEAN);
      return b != null && b;
   }

   @Override
   public boolean getBoolean(String label) throws SQLException {
      return getBoolean(findColumn(label));
   }

   @Override
   public byte getByte(int column) throws SQLException {
      return number(column, Types.INTEGER).byteValue();
   }

   @Override
   public byte getByte(String label) throws SQLException {
      return getByte(findColumn(label));
   }

   @Override
   public short getShort(int column) throws SQLException {
      return number(column, Types.INTEGER).shortValue();
   }

   @Override
   public short getShort(String label) throws SQLException {
      return getShort(findColumn(label));
   }

   @Override
   public int getInt(int column) throws SQLException {
      return number(column, Types.INTEGER).intValue();
   }

   @Override
   public int getInt(String label) throws SQLException {
      return getInt(findColumn(label));
   }

   @Override
   public long getLong(int column) throws SQLException {
      return number(column, Types.BIGINT).longValue();
   }

   @Override
   public long getLong(String label) throws SQLException {
      return getLong(findColumn(label));
   }

   @Override
   public float getFloat(int column) throws SQLException {
      return number(column, Types.DOUBLE).floatValue();
   }

   @Override
   public float getFloat(String label) throws SQLException {
      return getFloat(findColumn(label));
   }

   @Override
   public double getDouble(int column) throws SQLException {
      return number(column, Types.DOUBLE).doubleValue();
   }

   @Override
   public double getDouble(String label) throws SQLException {
      return getDouble(findColumn(label));
   }

   @Override
   public BigDecimal getBigDecimal(int column) throws SQLException {
      return (BigDecimal)value(column, Types.DECIMAL);
   }

   @Override
   public BigDecimal getBigDecimal(String label) throws SQLException {
      return getBigDecimal(findColumn(label));
   }

   @Override
   @Deprecated
   public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
      BigDecimal d = getBigDecimal(column);
      return d == null ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
   }

   @Override
   @Deprecated
   public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
      return getBigDecimal(findColumn(label), scale);
   }

   @Override
   public byte[] getBytes(int column) throws SQLException {
      Object v = value(column, Types.OTHER);
      return v == null ? null : v instanceof byte[] ? (byte[])v : ValueConverter.INSTANCE.toText(v, null).getBytes(java.nio.charset.StandardCharsets.UTF_8);
   }

   @Override
   public byte[] getBytes(String label) throws SQLException {
      return getBytes(findColumn(label));
   }

   @Override
   public Date getDate(int column) throws SQLException {
      return (Date)value(column, Types.DATE);
   }

   @Override
   public Date getDate(String label) throws SQLException {
      return getDate(findColumn(label));
   }

   @Override
   public Date getDate(int column, Calendar cal) throws SQLException {
      return getDate(column);
   }

   @Override
   public Date getDate(String label, Calendar cal) throws SQLException {
      return getDate(findColumn(label));
   }

   @Override
   public Time getTime(int column) throws SQLException {
      return (Time)value(column, Types.TIME);
   }

   @Override
   public Time getTime(String label) throws SQLException {
      return getTime(findColumn(label));
   }

   @Override
   public Time getTime(int column, Calendar cal) throws SQLException {
      return getTime(column);
   }

   @Override
   public Time getTime(String label, Calendar cal) throws SQLException {
      return getTime(findColumn(label));
   }

   @Override
   public Timestamp getTimestamp(int column) throws SQLException {
      return (Timestamp)value(column, Types.TIMESTAMP);
   }

   @Override
   public Timestamp getTimestamp(String label) throws SQLException {
      return getTimestamp(findColumn(label));
   }

   @Override
   public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
      return getTimestamp(column);
   }

   @Override
   public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
      return getTimestamp(findColumn(label));
   }

   @Override
   public Statement getStatement() throws SQLException {
      return statement;
   }

   @Override
   public SQLWarning getWarnings() throws SQLException {
      checkOpen();
      return null;
   }

   @Override
   public void clearWarnings() throws SQLException {
      checkOpen();
   }

   @Override
   public int getType() throws SQLException {
      return ResultSet.TYPE_FORWARD_ONLY;
   }

   @Override
   public int getConcurrency() throws SQLException {
      return ResultSet.CONCUR_READ_ONLY;
   }

   @Override
   public int getHoldability() throws SQLException {
      return ResultSet.CLOSE_CURSORS_AT_COMMIT;
   }

   @Override
   public int getFetchDirection() throws SQLException {
      return ResultSet.FETCH_FORWARD;
   }

   @Override
   public void setFetchDirection(int direction) throws SQLException {
      if (direction != ResultSet.FETCH_FORWARD) {
         throw notSupported("Fetching other than forward");
      }
   }

   @Override
   public int getFetchSize() throws SQLException {
      return fetchSize;
   }

   @Override
   public void setFetchSize(int rows) throws SQLException {
      if (rows < 0) {
         throw new SQLException("The fetch size must not be negative.");
      }
      fetchSize = rows;
   }

   @Override
   public int getRow() throws SQLException {
      checkOpen();
      return after ? 0 : row;
   }

   @Override
   public boolean isBeforeFirst() throws SQLException {
      checkOpen();
      return row == 0 && !after;
   }

   @Override
   public boolean isAfterLast() throws SQLException {
      checkOpen();
      return after && row > 0;
   }

   @Override
   public boolean isFirst() throws SQLException {
      checkOpen();
      return row == 1 && !after;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      if (iface.isInstance(this)) {
         return iface.cast(this);
      }
      throw new SQLException("The result set does not wrap a " + iface.getName() + ".");
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }

   @Override
   public boolean absolute(int p0) throws SQLException {
      throw notSupported("ResultSet.absolute");
   }

   @Override
   public void afterLast() throws SQLException {
      throw notSupported("ResultSet.afterLast");
   }

   @Override
   public void beforeFirst() throws SQLException {
      throw notSupported("ResultSet.beforeFirst");
   }

   @Override
   public void cancelRowUpdates() throws SQLException {
      throw notSupported("ResultSet.cancelRowUpdates");
   }

   @Override
   public void deleteRow() throws SQLException {
      throw notSupported("ResultSet.deleteRow");
   }

   @Override
   public boolean first() throws SQLException {
      throw notSupported("ResultSet.first");
   }

   @Override
   public java.sql.Array getArray(String p0) throws SQLException {
      throw notSupported("ResultSet.getArray");
   }

   @Override
   public java.sql.Array getArray(int p0) throws SQLException {
      throw notSupported("ResultSet.getArray");
   }

   @Override
   public java.io.InputStream getAsciiStream(String p0) throws SQLException {
      throw notSupported("ResultSet.getAsciiStream");
   }

   @Override
   public java.io.InputStream getAsciiStream(int p0) throws SQLException {
      throw notSupported("ResultSet.getAsciiStream");
   }

   @Override
   public java.io.InputStream getBinaryStream(String p0) throws SQLException {
      throw notSupported("ResultSet.getBinaryStream");
   }

   @Override
   public java.io.InputStream getBinaryStream(int p0) throws SQLException {
      throw notSupported("ResultSet.getBinaryStream");
   }

   @Override
   public java.sql.Blob getBlob(String p0) throws SQLException {
      throw notSupported("ResultSet.getBlob");
   }

   @Override
   public java.sql.Blob getBlob(int p0) throws SQLException {
      throw notSupported("ResultSet.getBlob");
   }

   @Override
   public java.io.Reader getCharacterStream(String p0) throws SQLException {
      throw notSupported("ResultSet.getCharacterStream");
   }

   @Override
   public java.io.Reader getCharacterStream(int p0) throws SQLException {
      throw notSupported("ResultSet.getCharacterStream");
   }

   @Override
   public java.sql.Clob getClob(String p0) throws SQLException {
      return AbstractResultSet.clob(getString(p0));
   }

   @Override
   public java.sql.Clob getClob(int p0) throws SQLException {
      return AbstractResultSet.clob(getString(p0));
   }

   @Override
   public String getCursorName() throws SQLException {
      throw notSupported("ResultSet.getCursorName");
   }

   @Override
   public java.io.Reader getNCharacterStream(String p0) throws SQLException {
      throw notSupported("ResultSet.getNCharacterStream");
   }

   @Override
   public java.io.Reader getNCharacterStream(int p0) throws SQLException {
      throw notSupported("ResultSet.getNCharacterStream");
   }

   @Override
   public java.sql.NClob getNClob(String p0) throws SQLException {
      throw notSupported("ResultSet.getNClob");
   }

   @Override
   public java.sql.NClob getNClob(int p0) throws SQLException {
      throw notSupported("ResultSet.getNClob");
   }

   @Override
   public String getNString(String p0) throws SQLException {
      throw notSupported("ResultSet.getNString");
   }

   @Override
   public String getNString(int p0) throws SQLException {
      throw notSupported("ResultSet.getNString");
   }

   @Override
   public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
      throw notSupported("ResultSet.getObject");
   }

   @Override
   public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
      throw notSupported("ResultSet.getObject");
   }

   @Override
   public java.sql.Ref getRef(String p0) throws SQLException {
      throw notSupported("ResultSet.getRef");
   }

   @Override
   public java.sql.Ref getRef(int p0) throws SQLException {
      throw notSupported("ResultSet.getRef");
   }

   @Override
   public java.sql.RowId getRowId(String p0) throws SQLException {
      throw notSupported("ResultSet.getRowId");
   }

   @Override
   public java.sql.RowId getRowId(int p0) throws SQLException {
      throw notSupported("ResultSet.getRowId");
   }

   @Override
   public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
      throw notSupported("ResultSet.getSQLXML");
   }

   @Override
   public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
      throw notSupported("ResultSet.getSQLXML");
   }

   @Override
   public java.net.URL getURL(String p0) throws SQLException {
      throw notSupported("ResultSet.getURL");
   }

   @Override
   public java.net.URL getURL(int p0) throws SQLException {
      throw notSupported("ResultSet.getURL");
   }

   @Override
   public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
      throw notSupported("ResultSet.getUnicodeStream");
   }

   @Override
   public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
      throw notSupported("ResultSet.getUnicodeStream");
   }

   @Override
   public void insertRow() throws SQLException {
      throw notSupported("ResultSet.insertRow");
   }

   @Override
   public boolean isLast() throws SQLException {
      throw notSupported("ResultSet.isLast");
   }

   @Override
   public boolean last() throws SQLException {
      throw notSupported("ResultSet.last");
   }

   @Override
   public void moveToCurrentRow() throws SQLException {
      throw notSupported("ResultSet.moveToCurrentRow");
   }

   @Override
   public void moveToInsertRow() throws SQLException {
      throw notSupported("ResultSet.moveToInsertRow");
   }

   @Override
   public boolean previous() throws SQLException {
      throw notSupported("ResultSet.previous");
   }

   @Override
   public void refreshRow() throws SQLException {
      throw notSupported("ResultSet.refreshRow");
   }

   @Override
   public boolean relative(int p0) throws SQLException {
      throw notSupported("ResultSet.relative");
   }

   @Override
   public boolean rowDeleted() throws SQLException {
      throw notSupported("ResultSet.rowDeleted");
   }

   @Override
   public boolean rowInserted() throws SQLException {
      throw notSupported("ResultSet.rowInserted");
   }

   @Override
   public boolean rowUpdated() throws SQLException {
      throw notSupported("ResultSet.rowUpdated");
   }

   @Override
   public void updateArray(String p0, java.sql.Array p1) throws SQLException {
      throw notSupported("ResultSet.updateArray");
   }

   @Override
   public void updateArray(int p0, java.sql.Array p1) throws SQLException {
      throw notSupported("ResultSet.updateArray");
   }

   @Override
   public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateAsciiStream");
   }

   @Override
   public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateAsciiStream");
   }

   @Override
   public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("ResultSet.updateAsciiStream");
   }

   @Override
   public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateAsciiStream");
   }

   @Override
   public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateAsciiStream");
   }

   @Override
   public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("ResultSet.updateAsciiStream");
   }

   @Override
   public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
      throw notSupported("ResultSet.updateBigDecimal");
   }

   @Override
   public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
      throw notSupported("ResultSet.updateBigDecimal");
   }

   @Override
   public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateBinaryStream");
   }

   @Override
   public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateBinaryStream");
   }

   @Override
   public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("ResultSet.updateBinaryStream");
   }

   @Override
   public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateBinaryStream");
   }

   @Override
   public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateBinaryStream");
   }

   @Override
   public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("ResultSet.updateBinaryStream");
   }

   @Override
   public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateBlob");
   }

   @Override
   public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("ResultSet.updateBlob");
   }

   @Override
   public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
      throw notSupported("ResultSet.updateBlob");
   }

   @Override
   public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateBlob");
   }

   @Override
   public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
      throw notSupported("ResultSet.updateBlob");
   }

   @Override
   public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
      throw notSupported("ResultSet.updateBlob");
   }

   @Override
   public void updateBoolean(String p0, boolean p1) throws SQLException {
      throw notSupported("ResultSet.updateBoolean");
   }

   @Override
   public void updateBoolean(int p0, boolean p1) throws SQLException {
      throw notSupported("ResultSet.updateBoolean");
   }

   @Override
   public void updateByte(String p0, byte p1) throws SQLException {
      throw notSupported("ResultSet.updateByte");
   }

   @Override
   public void updateByte(int p0, byte p1) throws SQLException {
      throw notSupported("ResultSet.updateByte");
   }

   @Override
   public void updateBytes(String p0, byte[] p1) throws SQLException {
      throw notSupported("ResultSet.updateBytes");
   }

   @Override
   public void updateBytes(int p0, byte[] p1) throws SQLException {
      throw notSupported("ResultSet.updateBytes");
   }

   @Override
   public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateCharacterStream");
   }

   @Override
   public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateCharacterStream");
   }

   @Override
   public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateCharacterStream");
   }

   @Override
   public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateCharacterStream");
   }

   @Override
   public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateCharacterStream");
   }

   @Override
   public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateCharacterStream");
   }

   @Override
   public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateClob");
   }

   @Override
   public void updateClob(String p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateClob");
   }

   @Override
   public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
      throw notSupported("ResultSet.updateClob");
   }

   @Override
   public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateClob");
   }

   @Override
   public void updateClob(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateClob");
   }

   @Override
   public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
      throw notSupported("ResultSet.updateClob");
   }

   @Override
   public void updateDate(String p0, java.sql.Date p1) throws SQLException {
      throw notSupported("ResultSet.updateDate");
   }

   @Override
   public void updateDate(int p0, java.sql.Date p1) throws SQLException {
      throw notSupported("ResultSet.updateDate");
   }

   @Override
   public void updateDouble(String p0, double p1) throws SQLException {
      throw notSupported("ResultSet.updateDouble");
   }

   @Override
   public void updateDouble(int p0, double p1) throws SQLException {
      throw notSupported("ResultSet.updateDouble");
   }

   @Override
   public void updateFloat(String p0, float p1) throws SQLException {
      throw notSupported("ResultSet.updateFloat");
   }

   @Override
   public void updateFloat(int p0, float p1) throws SQLException {
      throw notSupported("ResultSet.updateFloat");
   }

   @Override
   public void updateInt(String p0, int p1) throws SQLException {
      throw notSupported("ResultSet.updateInt");
   }

   @Override
   public void updateInt(int p0, int p1) throws SQLException {
      throw notSupported("ResultSet.updateInt");
   }

   @Override
   public void updateLong(String p0, long p1) throws SQLException {
      throw notSupported("ResultSet.updateLong");
   }

   @Override
   public void updateLong(int p0, long p1) throws SQLException {
      throw notSupported("ResultSet.updateLong");
   }

   @Override
   public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateNCharacterStream");
   }

   @Override
   public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateNCharacterStream");
   }

   @Override
   public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateNCharacterStream");
   }

   @Override
   public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateNCharacterStream");
   }

   @Override
   public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateNClob");
   }

   @Override
   public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateNClob");
   }

   @Override
   public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
      throw notSupported("ResultSet.updateNClob");
   }

   @Override
   public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
      throw notSupported("ResultSet.updateNClob");
   }

   @Override
   public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
      throw notSupported("ResultSet.updateNClob");
   }

   @Override
   public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
      throw notSupported("ResultSet.updateNClob");
   }

   @Override
   public void updateNString(String p0, String p1) throws SQLException {
      throw notSupported("ResultSet.updateNString");
   }

   @Override
   public void updateNString(int p0, String p1) throws SQLException {
      throw notSupported("ResultSet.updateNString");
   }

   @Override
   public void updateNull(String p0) throws SQLException {
      throw notSupported("ResultSet.updateNull");
   }

   @Override
   public void updateNull(int p0) throws SQLException {
      throw notSupported("ResultSet.updateNull");
   }

   @Override
   public void updateObject(String p0, Object p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateObject");
   }

   @Override
   public void updateObject(String p0, Object p1) throws SQLException {
      throw notSupported("ResultSet.updateObject");
   }

   @Override
   public void updateObject(int p0, Object p1, int p2) throws SQLException {
      throw notSupported("ResultSet.updateObject");
   }

   @Override
   public void updateObject(int p0, Object p1) throws SQLException {
      throw notSupported("ResultSet.updateObject");
   }

   @Override
   public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
      throw notSupported("ResultSet.updateRef");
   }

   @Override
   public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
      throw notSupported("ResultSet.updateRef");
   }

   @Override
   public void updateRow() throws SQLException {
      throw notSupported("ResultSet.updateRow");
   }

   @Override
   public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
      throw notSupported("ResultSet.updateRowId");
   }

   @Override
   public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
      throw notSupported("ResultSet.updateRowId");
   }

   @Override
   public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
      throw notSupported("ResultSet.updateSQLXML");
   }

   @Override
   public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
      throw notSupported("ResultSet.updateSQLXML");
   }

   @Override
   public void updateShort(String p0, short p1) throws SQLException {
      throw notSupported("ResultSet.updateShort");
   }

   @Override
   public void updateShort(int p0, short p1) throws SQLException {
      throw notSupported("ResultSet.updateShort");
   }

   @Override
   public void updateString(String p0, String p1) throws SQLException {
      throw notSupported("ResultSet.updateString");
   }

   @Override
   public void updateString(int p0, String p1) throws SQLException {
      throw notSupported("ResultSet.updateString");
   }

   @Override
   public void updateTime(String p0, java.sql.Time p1) throws SQLException {
      throw notSupported("ResultSet.updateTime");
   }

   @Override
   public void updateTime(int p0, java.sql.Time p1) throws SQLException {
      throw notSupported("ResultSet.updateTime");
   }

   @Override
   public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
      throw notSupported("ResultSet.updateTimestamp");
   }

   @Override
   public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
      throw notSupported("ResultSet.updateTimestamp");
   }
}
