package NorriTix;

/**
 * Digest with a 224-bit output and its own initial state.
 */
public class LongWordDigest extends LongDigestBase {
	/**
	 * Creates the digest in its initial state.
	 */
	public LongWordDigest() {
		digestLength = 224;
		reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A fresh instance is built, then its initial state is overwritten with this one's state.
		LongWordDigest digest = new LongWordDigest();
		copyStateTo(digest);
		return digest;
	}

	/**
	 * Restores the initial state.
	 */
	@Override
	public void reset() {
		super.reset();
		// Set after super.reset(), so the base reset cannot overwrite these words.
		state[0] = -8341449602262348382L;
		state[1] = 8350123849800275158L;
		state[2] = 2160240930085379202L;
		state[3] = 7466358040605728719L;
		state[4] = 1111592415079452072L;
		state[5] = 8638871050018654530L;
		state[6] = 4583966954114332360L;
		state[7] = 1230299281376055969L;
	}
}
