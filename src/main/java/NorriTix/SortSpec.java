/*
 * Holds a sort column name and direction, parsed from text such as "name DESC" or given directly.
 */
package NorriTix;

public class SortSpec {

	
	private String name;
	private boolean ascending;
	
	/**
	 * Splits on single spaces. One part means ascending; otherwise the second part picks ASC or
	 * DESC case-insensitively, anything else falls back to ascending, and extra parts are ignored.
	 * So "a  DESC" with two spaces sorts ascending, while null or empty input leaves the name null
	 * and ascending false.
	 */
	public SortSpec(String s) {
		if (!StringUtils.isNullOrEmpty(s)) {
			String[] parts = s.split(" ");
			if (parts.length == 1) {
				this.name = parts[0];
				this.ascending = true;
			} else {
				this.name = parts[0];
				String strAscending = parts[1]; 
				if (strAscending.equalsIgnoreCase("ASC")) {
					this.ascending = true;
				} else if (strAscending.equalsIgnoreCase("DESC")) {
					this.ascending = false;
				} else {
					this.ascending = true;			
				}
			}
		}
	}
	
	public SortSpec(String name, boolean ascending) {
		this.name = name;
		this.ascending = ascending;
	}

	public String getName() {
		return this.name;
	}
	
	public boolean getAscending() {
		return this.ascending;
	}
	
}
