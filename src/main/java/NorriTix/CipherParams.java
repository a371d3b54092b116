/*
 * Holds an entry's name, times, size, affixes and flags, plus an 8-byte header that the
 * constructor fills through ModeBytes.copy.
 */
package NorriTix;

/**
 * Holds entry attributes together with an 8-byte mode header.
 */
class CipherParams {
	public String name;
	public long startTime;
	public long endTime;
	public long lastWriteTime;
	public long fileSize;
	public byte[] header;
	public String prefix = "";
	public String suffix = "";
	public boolean readOnly = false;
	public boolean hidden = false;
	
	public CipherParams() {
		header = new byte[8];
		byte[] arr = {0x36, 0x34, 0x34};
		
		loadHeader(arr);
	}
	
	void loadHeader(byte[] headerChars) {
		ModeBytes.copy(headerChars, header);
	}
	
	/**
	 * For header positions 4 to 6, any digit above '0' gets its lowest bit set; for example, '6'
	 * becomes '7' and '4' becomes '5'.
	 */
	void normalizeHeader() {
		if (header[4] - '0' > 0) {
			header[4] = (byte) ('0' + ((header[4] - '0') | 1));
		}
		
		if (header[5] - '0' > 0) {
			header[5] = (byte) ('0' + ((header[5] - '0') | 1));
		}
		
		if (header[6] - '0' > 0) {
			header[6] = (byte) ('0' + ((header[6] - '0') | 1));
		}
	}
}
