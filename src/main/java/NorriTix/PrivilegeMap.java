package NorriTix;

import java.util.HashMap;

/**
 * PrivilegeMap is a container for the privilege levels of a named object.
 */
final class PrivilegeMap extends PrivilegeHolder {

    private final String owner;

    private final HashMap<MySqlPrivilege, PrivilegeLevel> privileges;

    /**
     * Privileges by their names.
     */
    private static final HashMap<String, MySqlPrivilege> privilegeByName;

    /**
     * Static block to initialize member fields.
     */
    static {

        // Keys are stored upper case and fromName upper-cases its input, so lookups ignore case:
        // "select" and "Select" both give Select_priv.
        privilegeByName = new HashMap<String, MySqlPrivilege>();

        // ALL can be looked up by name but is not listed in allPrivileges below.
        privilegeByName.put("ALL", MySqlPrivilege.All_priv);
        privilegeByName.put("ALTER", MySqlPrivilege.Alter_priv);
        privilegeByName.put("ALTER ROUTINE", MySqlPrivilege.Alter_routine_priv);
        privilegeByName.put("CREATE", MySqlPrivilege.Create_priv);
        privilegeByName.put("CREATE ROUTINE", MySqlPrivilege.Create_routine_priv);
        privilegeByName.put("CREATE TEMPORARY TABLES", MySqlPrivilege.Create_tmp_table_priv);
        privilegeByName.put("CREATE VIEW", MySqlPrivilege.Create_view_priv);
        privilegeByName.put("DELETE", MySqlPrivilege.Delete_priv);
        privilegeByName.put("DROP", MySqlPrivilege.Drop_priv);
        privilegeByName.put("EVENT", MySqlPrivilege.Event_priv);
        privilegeByName.put("EXECUTE", MySqlPrivilege.Execute_priv);
        // "GRANT OPTION" and "GRANT" share Grant_priv, as "SHOW" and "SHOW VIEW" share
        // Show_view_priv, so this map cannot be inverted to get one name per privilege.
        privilegeByName.put("GRANT OPTION", MySqlPrivilege.Grant_priv);
        privilegeByName.put("GRANT", MySqlPrivilege.Grant_priv);
        privilegeByName.put("INDEX", MySqlPrivilege.Index_priv);
        privilegeByName.put("INSERT", MySqlPrivilege.Insert_priv);
        privilegeByName.put("LOCK TABLES", MySqlPrivilege.Lock_tables_priv);
        privilegeByName.put("REFERENCES", MySqlPrivilege.References_priv);
        privilegeByName.put("SELECT", MySqlPrivilege.Select_priv);
        privilegeByName.put("SHOW", MySqlPrivilege.Show_view_priv);
        privilegeByName.put("SHOW VIEW", MySqlPrivilege.Show_view_priv);
        privilegeByName.put("TRIGGER", MySqlPrivilege.Trigger_priv);
        privilegeByName.put("UPDATE", MySqlPrivilege.Update_priv);
    }

    /**
     * Converts a canonical name into a privilege.
     * 
     * @param name of the privilege.
     * @return privilege spec.
     */
    public static MySqlPrivilege fromName(String name) {

        // we dont like nulls
        if (null == name) {
            // A null name and an unrecognised name both give Unknown_priv, so callers never
            // receive null.
            return MySqlPrivilege.Unknown_priv;
        }

        // standard lookup
        if (privilegeByName.containsKey(name.toUpperCase())) {
            return privilegeByName.get(name.toUpperCase());
        }

        // or unknown
        return MySqlPrivilege.Unknown_priv;
    }

    /**
     * All possible privileges.
     */
    // @formatter:off
    public static final MySqlPrivilege[] allPrivileges = new MySqlPrivilege[] {
        MySqlPrivilege.Alter_priv,
        MySqlPrivilege.Alter_routine_priv,
        MySqlPrivilege.Create_priv,
        MySqlPrivilege.Create_routine_priv,
        MySqlPrivilege.Create_tmp_table_priv,
        MySqlPrivilege.Create_view_priv,
        MySqlPrivilege.Delete_priv,
        MySqlPrivilege.Drop_priv,
        MySqlPrivilege.Event_priv,
        MySqlPrivilege.Execute_priv,
        MySqlPrivilege.Grant_priv,
        MySqlPrivilege.Index_priv,
        MySqlPrivilege.Insert_priv,
        MySqlPrivilege.Lock_tables_priv,
        MySqlPrivilege.References_priv,
        MySqlPrivilege.Select_priv,
        MySqlPrivilege.Show_view_priv,
        MySqlPrivilege.Trigger_priv,
        MySqlPrivilege.Update_priv
    };
    // @formatter:on

    /**
     * @param owner of the privilege maps
     * @param name of the object these privileges correspond to
     */
    public PrivilegeMap(final String owner, final String name) {

        // Starts with an empty map, so every privilege reads as NO until it is set.
        this(owner, name, new HashMap<MySqlPrivilege, PrivilegeLevel>());
    }

    /**
     * @param owner of the privilege maps
     * @param name of the object these privileges correspond to
     * @param privileges map of privileges to their levels
     */
    private PrivilegeMap(final String owner, final String name,
            final HashMap<MySqlPrivilege, PrivilegeLevel> privileges) {

        super(name);
        this.owner = owner;
        // The map is kept as given; clone is the only caller and passes in its own copy.
        this.privileges = privileges;
    }

    /**
     * Set a privilege.
     * 
     * @param priv to set.
     * @param plev to set.
     */
    @Override
    public void setPrivilege(final MySqlPrivilege priv, final PrivilegeLevel plev) {

        // only grantable privileges are stored
        if (isGrantable(priv)) {

            // Privileges that are not grantable are dropped without error, so getPrivilege keeps
            // returning NO for them. Setting a stored privilege again replaces its level.
            privileges.put(priv, plev);
        }
    }

    /**
     * Get a privilege.
     * 
     * @param priv request.
     * 
     * @return level stored or NO.
     */
    @Override
    public PrivilegeLevel getPrivilege(final MySqlPrivilege priv) {

        // An absent privilege reads as NO, never null.
        return privileges.containsKey(priv) ? privileges.get(priv) : PrivilegeLevel.NO;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {

        // HashMap.clone copies the entries into a new map, so puts on the clone leave this map
        // unchanged, while the key and level objects are shared.
        return new PrivilegeMap(owner, getObjectName(), (HashMap) privileges.clone());
    }

    /**
     * Is this privilege grantable.
     * 
     * @param priv to test.
     * @return true if we can grant it.
     */
    private static boolean isGrantable(final MySqlPrivilege priv) {

        // Fifteen privileges are accepted. Of allPrivileges, Alter_routine_priv,
        // Create_routine_priv, Create_tmp_table_priv, Event_priv and Lock_tables_priv are
        // rejected, as are Unknown_priv and null.
        if (MySqlPrivilege.Select_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Insert_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Update_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Delete_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Create_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Drop_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Grant_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.References_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Index_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Alter_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Create_view_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Show_view_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Trigger_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.Execute_priv == priv) {
            return true;
        }
        if (MySqlPrivilege.All_priv == priv) {
            return true;
        }
        return false;
    }
}
