/*
 * Keeps scheme-to-handler entries in insertion order. All three methods lock the registry, and
 * register and unregister locate their entry through find.
 */
package NorriTix;

import java.util.ArrayList;

/**
 * A list of handler entries.
 */
final class HandlerRegistry
{
    /**
     * Handler entries
     */
    public final ArrayList<RegistryEntry> entries = new ArrayList<RegistryEntry>();

    public synchronized RegistryEntry find(String scheme)
    {
        for (RegistryEntry entry : entries) {
            // Returns the first entry, in insertion order, whose name matches, or null when none
            // does.
            if (StringUtils.matches(scheme, entry.name))
                return entry;
        }
        return null;
    }

    public synchronized void register(String schemes, Handler handler)
    {
        // A matching entry keeps its original name and only has its handler replaced.
        RegistryEntry entry = find(schemes);
        if (entry != null) {
            entry.handler = handler;
        }
        else {
            entry = new RegistryEntry();
            entry.name = schemes;
            entry.handler = handler;
            entries.add(entry);
        }
    }

    public synchronized void unregister(String scheme)
    {
        RegistryEntry entry = find(scheme);
        if (entry != null)
            entries.remove(entry);
    }
}
