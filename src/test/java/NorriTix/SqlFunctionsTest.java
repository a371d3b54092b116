package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL functions run through the driver behind the licence check, on a table of a script of the
 * tests, each found by the name its class gives itself.
 */
class SqlFunctionsTest {
  static Connection open(File dir) throws Exception {
    BehindLicence.table(dir, "items", "id:int,name,price:double,made:datetime,due:date",
        new Object[] { 1, "  Widget", 0.5, "2024-05-17 10:20:30", "2024-02-10" },
        new Object[] { 2, "gadget", 2.5, "2023-11-30 23:59:01", "2023-12-31" });
    return DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath());
  }

  static String rows(Connection c, String sql) throws Exception {
    return BehindLicence.rows(BehindLicence.query(c, sql));
  }

  static String error(Connection c, String sql) {
    return assertThrows(SQLException.class, () -> BehindLicence.query(c, sql)).getMessage();
  }

  @Test
  void stringFunctions(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      assertEquals("  WIDGET|Widget|tegdiW  |get| Wi|A|5|5;GADGET|gadget|tegdag|get|adg|A|3|3",
          rows(c, "SELECT UPPER(name), LTRIM(name), REVERSE(name), RIGHT(name, 3), SUBSTRING(name, 2, 3), CHAR(65), "
              + "POSITION('dg', name), PATINDEX('%dg%', name) FROM items ORDER BY id"));
      assertEquals("2", rows(c, "SELECT id FROM items WHERE UPPER(name) = 'GADGET' AND SUBSTRING(name, 4) = 'get'"));
      // '_' is one character, '%' alone matches at once, and a dot is no wildcard
      assertEquals("1|6|0|5;1|4|0|3", rows(c, "SELECT PATINDEX('%', name), PATINDEX('%g_t', name), PATINDEX('%d.%', name), "
          + "PATINDEX('%d%e%', name) FROM items ORDER BY id"));
    }
  }

  @Test
  void numberFunctions(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      ResultSet rs = BehindLicence.query(c, "SELECT ASIN(price), EXP(1), LOG(2.5), MOD(id, 2), MOD(7, 3), RAND(5), SUM(id) "
          + "FROM items WHERE MOD(id, 2) = 1 GROUP BY price, id");
      rs.next();
      // asin(1/2) = pi/6; ln 2.5 = 0.916290731874155
      assertEquals(Math.PI / 6, rs.getDouble(1), 1e-12);
      assertEquals(Math.E, rs.getDouble(2), 1e-12);
      assertEquals(0.916290731874155, rs.getDouble(3), 1e-12);
      assertEquals("1|1|" + new java.util.Random(5).nextDouble() + "|1", rs.getInt(4) + "|" + rs.getInt(5) + "|" + rs.getDouble(6) + "|" + rs.getLong(7));
      assertEquals(java.sql.Types.DOUBLE, rs.getMetaData().getColumnType(1));
    }
  }

  @Test
  void dateFunctions(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      // 2024-02-10 is a Saturday, the last day of its week; TO_DAYS counts 578101 for 1582-10-15
      assertEquals("2024|5|30|2|17|739291|2023-04-25|2024-02-29|2024-03-31|2024-04-01 00:00:00.0|2024-02-10 00:00:00.0|2024-01-02 00:00:00.0",
          rows(c, "SELECT YEAR(made), MONTH(made), SECOND(made), QUARTER(made), EXTRACT(DAY FROM made), TO_DAYS(due), FROM_DAYS(739000), "
              + "EOMONTH(due), EOMONTH(due, 1), FDQUARTER(made), LDWEEK(due), STRTODATE('2024/01/02', 'yyyy/MM/dd') FROM items WHERE id = 1"));
      assertEquals("2", rows(c, "SELECT id FROM items WHERE YEAR(made) = 2023 AND EOMONTH(due) = '2023-12-31' AND LDWEEK(due) = '2024-01-06'"));
      assertEquals("123456|0", rows(c, "SELECT EXTRACT(MICROSECOND FROM '2024-05-17 10:20:30.123456'), EXTRACT(MICROSECOND FROM made) FROM items WHERE id = 1"));
      ResultSet rs = BehindLicence.query(c, "SELECT CURRENT_DATE(), LAST_WEEK(), SYSDATETIME(), GETUTCDATE() FROM items WHERE id = 1");
      rs.next();
      LocalDate today = LocalDate.now();
      assertEquals(today + "|" + today.minusDays(7) + " 00:00:00.0", rs.getObject(1) + "|" + rs.getObject(2));
      assertTrue(Math.abs(rs.getTimestamp(3).getTime() - System.currentTimeMillis()) < 60000);
      assertTrue(Math.abs(rs.getTimestamp(4).getTime() - System.currentTimeMillis()) < 60000);
      rs = BehindLicence.query(c, "SELECT GETUTCDATE('2024-01-02T12:00:00+02:00')");
      rs.next();
      assertEquals(java.time.Instant.parse("2024-01-02T10:00:00Z").toEpochMilli(), rs.getTimestamp(1).getTime());
    }
  }

  @Test
  void controlFunctions(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      // ISNULL gives its value the first argument's type: '7' for a DOUBLE column is 7.0
      assertEquals("5|  Widget|0.5|2|1.5|2024-05-17 10:20:30.0|1|0;5|gadget|2.5|3|2.5|2023-12-31 00:00:00.0|1|0",
          rows(c, "SELECT ISNULL(NULL, 5), ISNULL(name, 'x'), ISNULL(price, '7'), ISNULL(id, 2) + 1, GREATEST(price, id, 1.5), "
              + "GREATEST(made, due), ISDATE(due), ISDATE('2024-13-01') FROM items ORDER BY id"));
      assertEquals("2", rows(c, "SELECT id FROM items WHERE ISNULL(NULL, id) = 2 AND GREATEST(id, 1) > 1"));
      assertEquals(java.sql.Types.DOUBLE, BehindLicence.query(c, "SELECT GREATEST(id, price) FROM items").getMetaData().getColumnType(1));
      // GREATEST's node (GreatestFunction2) gives the value the type of the highest-ranked argument
      assertEquals("1.5;2.0", rows(c, "SELECT GREATEST(id, 1.5) FROM items ORDER BY id"));
    }
  }

  @Test
  void tableValuedExecSpRunsTheProcedureWithItsArguments(@TempDir File dir) throws Exception {
    try (Connection c = StoredProcedureTest.open(dir)) {
      assertEquals("Hello Ada|3", rows(c, "SELECT * FROM ExecSp('Greet', 'Ada', 3)"));
      assertEquals("2|Hello Bo", rows(c, "SELECT N, Greeting FROM ExecSp('Greet', 'Bo')"));
      assertEquals("Hello Bo", rows(c, "SELECT Greeting AS g FROM ExecSp('Greet', 'Bo')"));
      assertEquals("Invalid parameters. The table value function {'0'} should have no more than 3 parameters.",
          error(c, "SELECT * FROM ExecSp('Greet', 'Bo', 1, 2)"));
      assertEquals("The first parameter of TabelValueFunction ExecSP should be the procedure name.", error(c, "SELECT * FROM ExecSp('')"));
    }
  }

  @Test
  void argumentErrorsAreTheFunctionsOwn(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      assertEquals("Two parameters are required.", error(c, "SELECT RIGHT('abc')"));
      assertEquals("No parameters are accepted.", error(c, "SELECT CURRENT_DATE(1)"));
      assertEquals("You must set at least two parameters.", error(c, "SELECT SUBSTRING(name) FROM items"));
      assertEquals("You can set at most three parameters.", error(c, "SELECT SUBSTRING(name, 1, 2, 3) FROM items"));
      assertEquals("You must provide a positive number for the characters to count.", error(c, "SELECT RIGHT('abc', -1)"));
      assertEquals("The parameter 'week' is not supported!", error(c, "SELECT EXTRACT(WEEK FROM made) FROM items"));
      assertEquals("Convert String to Date fail.", error(c, "SELECT STRTODATE('x', 'yyyy')"));
      assertTrue(error(c, "SELECT FROM_DAYS(1)").startsWith("The date should not be earlier than 1582-10-15"));
    }
  }
}
