/*
 * Lists every entry of the key-value store as one row shaped like a user grant table. Each row
 * holds the user name, the stored password with a known scheme prefix removed, and a Y or N column
 * per privilege. The rows go into an RSBItemCursor together with the column filters given at
 * construction.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

final class UserGrantsBuilder extends MetadataQuery
{
    private final KeyValueStore keyValueStore;

    public UserGrantsBuilder(KeyMaterial source,
        KeyValueStore keyValueStore, ColumnFilter[] filters)
    {
        super(source, null, filters);
        this.keyValueStore = keyValueStore;
    }

    @Override
    public ExecutionOptions execute() throws Exception
    {
        List restItems = new ArrayList();
        // Each name returned by listTableNames is used as a user key; an empty store gives a
        // cursor with no rows.
        String[] keys = keyValueStore.listTableNames();
        // One builder serves every row, and each iteration sets all fourteen columns before build
        // is called.
        RSBItemBuilder builder = new RSBItemBuilder();

        for (String key : keys)
        {
            UserAccount item = keyValueStore.getEntry(key);

            // Strip the hash scheme prefix from the stored password
            String password = item.getPassword();
            // At most one prefix is removed, and they are checked in this order; a value with
            // neither prefix passes through unchanged.
            if (password.startsWith("SHA1SHA1:"))
                password = password.substring("SHA1SHA1:".length());
            else if (password.startsWith("aes256pk:"))
                password = password.substring("aes256pk:".length());

            // Each privilege column is Y when hasPrivilege reports that privilege for this user,
            // and N otherwise.
            builder.put("User", key).put(
                "authentication_string", password).put(
                "Create_user_priv",
                    item.hasPrivilege(MySqlPrivilege.Create_user_priv) ?
                        "Y" : "N").put(
                "Create_priv",
                    item.hasPrivilege(MySqlPrivilege.Create_priv) ?
                        "Y" : "N").put(
                "Drop_priv",
                    item.hasPrivilege(MySqlPrivilege.Drop_priv) ?
                        "Y" : "N").put(
                "Select_priv",
                    item.hasPrivilege(MySqlPrivilege.Select_priv) ?
                        "Y" : "N").put(
                "Insert_priv",
                    item.hasPrivilege(MySqlPrivilege.Insert_priv) ?
                        "Y" : "N").put(
                "Update_priv",
                    item.hasPrivilege(MySqlPrivilege.Update_priv) ?
                        "Y" : "N").put(
                "Delete_priv",
                    item.hasPrivilege(MySqlPrivilege.Delete_priv) ?
                        "Y" : "N").put(
                "Alter_priv",
                    item.hasPrivilege(MySqlPrivilege.Alter_priv) ?
                        "Y" : "N").put(
                "Show_db_priv",
                    item.hasPrivilege(MySqlPrivilege.Show_db_priv) ?
                        "Y" : "N").put(
                "Show_view_priv",
                    item.hasPrivilege(MySqlPrivilege.Show_view_priv) ?
                        "Y" : "N").put(
                "Execute_priv",
                    item.hasPrivilege(MySqlPrivilege.Execute_priv) ?
                        "Y" : "N").put(
                "Grant_priv",
                    item.hasPrivilege(MySqlPrivilege.Grant_priv) ?
                        "Y" : "N");

           restItems.add(builder.build());
        }

        // The constructor's filters are handed to the cursor together with all the built rows;
        // none are applied in the loop above.
        return new RSBItemCursor(filters, restItems, ValueConverter.INSTANCE);
    }
}
