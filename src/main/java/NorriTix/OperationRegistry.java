/*
 * Resolves an operation name to a class through one shared instance. findClass first tries the
 * name with "RSSBUS." in front, unless the name already starts with that prefix, and then tries
 * the name as given. Each try checks the configured operations first, then a built-in table of
 * core operations, then ClassLookup. The built-in table is filled once, on the first lookup.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

/**
 * Resolves operation names to their implementing classes. Names are looked up
 * with the "RSSBUS." prefix first, then as given.
 */
class OperationRegistry implements ClassResolver
{
    private static ClassResolver instance;
    private static Hashtable<String, Class> classMap;

    private OperationRegistry()
    {
    }

    public static ClassResolver getInstance()
    {
        if(instance == null)
        {
            instance = new OperationRegistry();
        }

        return instance;
    }

    @Override
    public Class findClass(String className) throws RSBException
    {
        if(classMap == null)
        {
            // instance cannot be null here, because the constructor is private and getInstance is
            // the only place that creates the object findClass runs on. The second null check
            // stops two threads from both building the table.
            synchronized(instance)
            {
                if(classMap == null)
                {
                    classMap = new Hashtable<String, Class>();

                    // Register pseudotable classes.
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLESELECT", PseudoTableSelectOperation.class);
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLEINSERT", ResultHandler.class);
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLEUPDATE", PseudoTableUpdateOperation.class);
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLEDELETE", PseudoTableDeleteOperation.class);

                    classMap.put("RSSBUS.COREOPS.EXECOPERATION", ExecOperation.class);
                    classMap.put("RSSBUS.COREOPS.INSTALLLICENSE", LicenseRequestOperation.class);
                    classMap.put("RSSBUS.COREOPS.CLEARMETADATACACHE", CacheClearOperation.class);
                    classMap.put("RSSBUS.COREOPS.LISTINDEXES", ListIndexesOperation.class);
                }
            }
        }

        Class result = null;

        // Example: "COREOPS.EXECOPERATION" is first tried as "RSSBUS.COREOPS.EXECOPERATION", which
        // the table maps to ExecOperation.
        if(!StringUtils.startsWith(className, "RSSBUS.", true))
        {
            result = lookupClass("RSSBUS." + className);
        }

        if(result == null)
        {
            result = lookupClass(className);
        }

        return result;
    }

    private static Class lookupClass(String name)
    {
        // Configured operations take precedence over the internal table.
        if(ConfigReader.operations.containsKey(name))
        {
            return ConfigReader.operations.get(name);
        }

        if(classMap.containsKey(name))
        {
            return classMap.get(name);
        }
        else
        {
            return ClassLookup.find(name);
        }
    }

    /**
     * Always returns null; this resolver only supplies classes.
     */
    @Override
    public Object lookupObject(String name) throws RSBException {
        return null;
    }
}
