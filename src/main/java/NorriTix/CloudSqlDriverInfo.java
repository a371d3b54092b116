/*
 * Describes the Cloud SQL JDBC driver by its driver class name, and creates a new instance of the
 * same description when the base class asks for one.
 */
package NorriTix;

class CloudSqlDriverInfo extends DriverInfo
{

    public static final String DRIVER_CLASS = "com.google.cloud.sql.Driver";

    public CloudSqlDriverInfo()
    {
    }

    @Override
    public String getDriverName()
    {
        return "com.google.cloud.sql.Driver";
    }

    @Override
    protected DriverInfo createDriver()
    {
        return new CloudSqlDriverInfo();
    }

}
