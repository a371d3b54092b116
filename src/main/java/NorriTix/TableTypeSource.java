package NorriTix;

/**
 * A provider that names its own table types and view types, which metadata listings offer in
 * place of TABLE and VIEW.
 */
public interface TableTypeSource {
    String[] getTableTypes();

    String[] getViewTypes();
}
