/*
 * Mutable holder of public option flags, names and string arrays, with no behaviour of its own.
 */
package NorriTix;

final public class Options {
	 public boolean active = true;
	 public String[] values = null;
	 public boolean pending;
	 public boolean excluded;
	 public boolean verified;
	 public String[] items = new String[0];
	 public boolean cached;
	 public boolean required;
	 public boolean disabled;
	 public String[] tags;
	 public String   label;
	 public String   mode;
	 public String   source;
	 public String	 target;
	 public String   name;
	 public String[] aliases;
	 public boolean skipped;
	 public String[] paths;
	 public boolean hidden;
	 public boolean locked;
	 public boolean readonly;
	 /**
	  * The constructor sets most fields to false or null, which Java already gives them. active
	  * starts true, items starts as an empty array, and values, pending and the other fields keep
	  * their default values.
	  */
	 public Options() {
		excluded = false;
		verified = false;
		cached = false;
		required = false;
		disabled = false;
		tags = null;
		label = null;
		mode = null;
		source = null;
		target = null;
		name = null;
		aliases = null;
		skipped = false;
		paths = null;
		hidden = false;
		locked = false;
		readonly = false;
	}
}
