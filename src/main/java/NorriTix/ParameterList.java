package NorriTix;

import java.util.ArrayList;

/**
 * The parameter values of a statement, in the order of the statement's parameters.
 */
public class ParameterList extends ArrayList<Parameter> {
    /**
     * The parameter of the name (without or with its @), in any case, or null.
     */
    public Parameter find(String name) {
        String key = name.startsWith("@") ? name.substring(1) : name;
        for (Parameter p : this) {
            String n = p.getName() == null ? "" : p.getName();
            if ((n.startsWith("@") ? n.substring(1) : n).equalsIgnoreCase(key)) {
                return p;
            }
        }
        return null;
    }
}
