package NorriTix;

import java.util.ArrayList;

/**
 * An element XmlWriter has open: its prefix and local name, the namespace bindings it declares,
 * and whether content was written in it.
 */
class ElementScope {
	final String prefix;
	final String localName;
	final String namespaceUri;
	final ArrayList<NamespaceBinding> namespaces = new ArrayList<NamespaceBinding>();
	boolean hasContent;

	ElementScope(String prefix, String localName, String namespaceUri) {
		this.prefix = prefix;
		this.localName = localName;
		this.namespaceUri = namespaceUri;
	}

	/**
	 * The qualified name.
	 */
	public String getName() {
		return prefix.length() > 0 ? prefix + ":" + localName : localName;
	}

	/**
	 * Binds the prefix to the namespace here; the binding is declared when the start tag closes.
	 */
	public NamespaceBinding addNamespace(String prefix, String namespaceUri) {
		NamespaceBinding binding = new NamespaceBinding(namespaceUri, prefix);
		namespaces.add(binding);
		return binding;
	}

	/**
	 * The binding of the prefix made here, or null.
	 */
	public NamespaceBinding findNamespace(String prefix) {
		for (NamespaceBinding binding : namespaces) {
			if (binding.getPrefix().equals(prefix)) {
				return binding;
			}
		}
		return null;
	}
}
