package NorriTix;

/**
 * One fact of a description of the driver a handler serves (Handler.describe): its name and
 * value.
 */
public class DescribeInfo {
    private final String name;
    private final String value;

    public DescribeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
