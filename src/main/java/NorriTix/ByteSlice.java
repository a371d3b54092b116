package NorriTix;

class ByteSlice {
	byte[] data;
	int offset = 0;
}
