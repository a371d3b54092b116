package NorriTix;

import java.util.Objects;
import java.util.Vector;

/**
 * One step of a parsed XPath: an element (type 0; its name may end with a position such as
 * "b[2]", or be "[n]" alone) or an attribute (type 1), and the predicates in its brackets.
 */
public class XPathStep {
	public int type;
	public String name;
	public Vector<String> predicates;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof XPathStep)) {
			return false;
		}
		XPathStep step = (XPathStep) other;
		return type == step.type && Objects.equals(name, step.name) && Objects.equals(predicates, step.predicates);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, name, predicates);
	}
}
