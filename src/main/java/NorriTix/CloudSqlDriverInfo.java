package NorriTix;

class CloudSqlDriverInfo extends DriverDescriptorBase
{

    public static final String DRIVER_CLASS = "com.google.cloud.sql.Driver";

    public CloudSqlDriverInfo()
    {
    }

    @Override
    public String getDriverClassName()
    {
        // This must stay equal to DRIVER_CLASS.
        return "com.google.cloud.sql.Driver";
    }

    @Override
    protected DriverDescriptor createDriver()
    {
        // Each call returns a new instance.
        return new CloudSqlDriverInfo();
    }

}
