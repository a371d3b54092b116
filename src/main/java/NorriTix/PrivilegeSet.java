/*
 * Translates privilege names into MySqlPrivilege values and stores a named set of privilege
 * levels. fromName matches the uppercased name against a fixed table, and returns Unknown_priv for
 * null or unmatched input. Each instance owns a HashMap from privilege to level. setPrivilege
 * writes to it, and getPrivilege reads it, reporting NO for any privilege never set.
 */
package NorriTix;

import java.util.HashMap;

class PrivilegeSet extends BasePrivilege 
{	
	/**
	 * Two aliases share a value: GRANT OPTION and GRANT give Grant_priv, while SHOW and SHOW
	 * DATABASES give Show_db_priv. Keys are uppercase with single spaces.
	 */
	private static final HashMap<String, MySqlPrivilege> NAME_TO_PRIVILEGE = new HashMap<String, MySqlPrivilege>();  
	static 
	{ 
		NAME_TO_PRIVILEGE.put("ALL", MySqlPrivilege.All_priv); 
		NAME_TO_PRIVILEGE.put("ALTER", MySqlPrivilege.Alter_priv); 
		NAME_TO_PRIVILEGE.put("ALTER ROUTINE", MySqlPrivilege.Alter_routine_priv); 
		NAME_TO_PRIVILEGE.put("CREATE", MySqlPrivilege.Create_priv); 
		NAME_TO_PRIVILEGE.put("CREATE ROUTINE", MySqlPrivilege.Create_routine_priv);
		NAME_TO_PRIVILEGE.put("CREATE TABLESPACE", MySqlPrivilege.Create_tablespace_priv); 
		NAME_TO_PRIVILEGE.put("CREATE TEMPORARY TABLES", MySqlPrivilege.Create_tmp_table_priv); 
		NAME_TO_PRIVILEGE.put("CREATE USER", MySqlPrivilege.Create_user_priv); 
		NAME_TO_PRIVILEGE.put("CREATE VIEW", MySqlPrivilege.Create_view_priv); 
		NAME_TO_PRIVILEGE.put("DELETE", MySqlPrivilege.Delete_priv); 
		NAME_TO_PRIVILEGE.put("DROP", MySqlPrivilege.Drop_priv); 
		NAME_TO_PRIVILEGE.put("EVENT", MySqlPrivilege.Event_priv); 
		NAME_TO_PRIVILEGE.put("EXECUTE", MySqlPrivilege.Execute_priv); 
		NAME_TO_PRIVILEGE.put("FILE", MySqlPrivilege.File_priv); 
		NAME_TO_PRIVILEGE.put("GRANT OPTION", MySqlPrivilege.Grant_priv); 
		NAME_TO_PRIVILEGE.put("GRANT", MySqlPrivilege.Grant_priv); 
		NAME_TO_PRIVILEGE.put("INDEX", MySqlPrivilege.Index_priv);
		NAME_TO_PRIVILEGE.put("INSERT", MySqlPrivilege.Insert_priv); 
		NAME_TO_PRIVILEGE.put("LOCK TABLES", MySqlPrivilege.Lock_tables_priv); 
		NAME_TO_PRIVILEGE.put("PROXY", MySqlPrivilege.Proxies_priv); 
		NAME_TO_PRIVILEGE.put("REFERENCES", MySqlPrivilege.References_priv); 
		NAME_TO_PRIVILEGE.put("RELOAD", MySqlPrivilege.Reload_priv); 
		NAME_TO_PRIVILEGE.put("REPLICATION CLIENT", MySqlPrivilege.Repl_client_priv);
		NAME_TO_PRIVILEGE.put("REPLICATION SLAVE", MySqlPrivilege.Repl_slave_priv); 
		NAME_TO_PRIVILEGE.put("SELECT", MySqlPrivilege.Select_priv); 		
		NAME_TO_PRIVILEGE.put("SHOW", MySqlPrivilege.Show_db_priv);
		NAME_TO_PRIVILEGE.put("SHOW DATABASES", MySqlPrivilege.Show_db_priv);
		NAME_TO_PRIVILEGE.put("SHOW VIEW", MySqlPrivilege.Show_view_priv); 
		NAME_TO_PRIVILEGE.put("SHUTDOWN", MySqlPrivilege.Shutdown_priv); 
		NAME_TO_PRIVILEGE.put("SUPER", MySqlPrivilege.Super_priv); 
		NAME_TO_PRIVILEGE.put("TRIGGER", MySqlPrivilege.Trigger_priv); 
		NAME_TO_PRIVILEGE.put("UPDATE", MySqlPrivilege.Update_priv); 
	}
	
	public static MySqlPrivilege fromName( final String v ) 
	{
		if (null == v) {
			return MySqlPrivilege.Unknown_priv;
		}
		// Matching is exact after uppercasing: "create view" finds CREATE VIEW, while " select" or
		// "create  view" with two spaces returns Unknown_priv.
		if (NAME_TO_PRIVILEGE.containsKey(v.toUpperCase())) {
			return NAME_TO_PRIVILEGE.get(v.toUpperCase());
		} else {
			return MySqlPrivilege.Unknown_priv;
		}
	}

	public PrivilegeSet(final String name)
	{
		this(name, new HashMap<MySqlPrivilege, PrivilegeLevel>());
    }

	/**
	 * Holds 29 values: every distinct value of the name table except All_priv, each once.
	 */
	public static final MySqlPrivilege[] PRIVILEGE_LIST = {
			MySqlPrivilege.Alter_priv, MySqlPrivilege.Alter_routine_priv, MySqlPrivilege.Create_priv,
			MySqlPrivilege.Create_routine_priv, MySqlPrivilege.Create_tablespace_priv, MySqlPrivilege.Create_tmp_table_priv,
			MySqlPrivilege.Create_user_priv, MySqlPrivilege.Create_view_priv, MySqlPrivilege.Delete_priv, MySqlPrivilege.Drop_priv,
			MySqlPrivilege.Event_priv, MySqlPrivilege.Execute_priv, MySqlPrivilege.File_priv, MySqlPrivilege.Grant_priv,
			MySqlPrivilege.Index_priv, MySqlPrivilege.Insert_priv, MySqlPrivilege.Lock_tables_priv, MySqlPrivilege.Proxies_priv,
			MySqlPrivilege.References_priv, MySqlPrivilege.Reload_priv, MySqlPrivilege.Repl_client_priv, MySqlPrivilege.Repl_slave_priv,
			MySqlPrivilege.Select_priv, MySqlPrivilege.Show_db_priv, MySqlPrivilege.Show_view_priv, MySqlPrivilege.Shutdown_priv,
			MySqlPrivilege.Super_priv, MySqlPrivilege.Trigger_priv, MySqlPrivilege.Update_priv
	};		

    /**
     * The map is stored as given, not copied, so the caller's map and this set share entries.
     */
    PrivilegeSet(final String name, final HashMap<MySqlPrivilege, PrivilegeLevel> map)
    {
        super(name);
        this.privileges = map;
    }
    
    @Override
    public void setPrivilege(final MySqlPrivilege priv, final PrivilegeLevel level) 
    {
        // put replaces any earlier level for the same privilege.
        this.privileges.put(priv, level);
    }
    
    @Override
    public PrivilegeLevel getPrivilege(final MySqlPrivilege priv) 
    {
        if (this.privileges.containsKey(priv))
        {
            return this.privileges.get(priv);
        }

        // A new set therefore answers NO for everything until levels are assigned.
        return PrivilegeLevel.NO;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Object clone() 
    {
        // HashMap.clone copies the map structure only. Later setPrivilege calls on either set do
        // not affect the other, while keys and level objects are shared.
        return new PrivilegeSet(this.getName(), (HashMap<MySqlPrivilege, PrivilegeLevel>) this.privileges.clone());
    }

    private final HashMap<MySqlPrivilege, PrivilegeLevel> privileges;
}
