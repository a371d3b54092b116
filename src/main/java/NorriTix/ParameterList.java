package NorriTix;

import java.util.ArrayList;

/**
 * The values a query's parameters are bound to, in order; the query engine hands them to the
 * operations under "parameters".
 */
public class ParameterList extends ArrayList<Object> {
}
