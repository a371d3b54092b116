package NorriTix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import cdata.jdbc.rest.RESTConnection;
import cdata.jdbc.rest.RESTResultSet;

/**
 * Runs statements of the tests behind the licence check: the command QueryFactory makes for the
 * SQL runs the steps that follow checkLicense() (initialize, buildResult, transform). Also writes
 * the table scripts the tests read.
 */
final class BehindLicence {
  private BehindLicence() {
  }

  static ResultSet query(Connection connection, String sql, Object... parameters) throws Exception {
    AbstractRowSource command = new QueryFactory().create(connection.unwrap(RESTConnection.class).getEngine(), 1, sql);
    ParameterList list = new ParameterList();
    for (Object p : parameters) {
      list.add(p instanceof Parameter ? (Parameter) p : new Parameter("?", p, Types.OTHER));
    }
    command.setParameters(list);
    try {
      command.initialize();
      return new RESTResultSet(null, command.transform(command.buildResult()), 0);
    } catch (Exception ex) {
      throw SqlErrors.wrap(ex);
    }
  }

  /**
   * The rows of a DatabaseMetaData listing, run from the step after checkLicense().
   */
  static ResultSet list(Connection connection, MetadataListing listing) throws Exception {
    listing.setConnection(connection.unwrap(RESTConnection.class).getEngine());
    listing.initialize();
    return new RESTResultSet(null, listing.transform(listing.buildResult()), 0);
  }

  /**
   * The rows of the result, values by | and rows by ;.
   */
  static String rows(ResultSet rs) throws Exception {
    StringBuilder sb = new StringBuilder();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      sb.append(sb.length() > 0 ? ";" : "");
      for (int i = 1; i <= n; i++) {
        sb.append(i > 1 ? "|" : "").append(rs.getObject(i));
      }
    }
    return sb.toString();
  }

  /**
   * Writes name.rsd: a table whose columns are "name:type" (type string when left out) and whose
   * GET pushes one item per row of values.
   */
  static void table(File dir, String name, String columns, Object[]... rows) throws Exception {
    StringBuilder sb = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n  <api:info title=\"" + name + "\">\n");
    String[] cols = columns.split(",");
    for (String c : cols) {
      String[] p = c.split(":");
      sb.append("    <attr name=\"").append(p[0]).append("\" xs:type=\"").append(p.length > 1 ? p[1] : "string").append("\"/>\n");
    }
    sb.append("  </api:info>\n  <api:script method=\"GET\">\n");
    for (int r = 0; r < rows.length; r++) {
      for (int i = 0; i < rows[r].length; i++) {
        if (rows[r][i] != null) {
          sb.append("    <api:set attr=\"r" + r + ".").append(cols[i].split(":")[0]).append("\" value=\"").append(rows[r][i]).append("\"/>\n");
        }
      }
      sb.append("    <api:push item=\"r" + r + "\"/>\n");
    }
    sb.append("  </api:script>\n</api:script>\n");
    Files.write(new File(dir, name + ".rsd").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
  }
}
