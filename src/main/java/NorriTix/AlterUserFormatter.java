package NorriTix;

/**
 * Writes an ALTER USER or ALTER DATABASE statement as SQL.
 */
public class AlterUserFormatter {
    private String result;

    public void format(BaseStatement stmt) {
        AlterUserStatement s = (AlterUserStatement) stmt;
        StringBuilder sb = new StringBuilder("ALTER ").append(s.objectType).append(' ');
        if (s.account != null) {
            sb.append(s.ifExists ? "IF EXISTS " : "").append(s.account);
            if (s.password != null) {
                sb.append(" IDENTIFIED BY '").append(s.password.replace("'", "''")).append("'");
            }
        } else {
            sb.append(SqlBuilder.quote(s.name, SqlType.MYSQL));
        }
        if (!StringUtils.isNullOrEmpty(s.options)) {
            sb.append(' ').append(s.options);
        }
        result = sb.toString();
    }

    public String getResult() {
        return result;
    }
}
