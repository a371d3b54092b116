/*
 * Block codec whose constructor builds a key table once through CodecTables.makeKey and whose
 * processBlock transforms each inherited block with that table. The same inherited mode test picks
 * the table's argument position in the constructor and the routine in processBlock.
 */
package NorriTix;

class DecoderBlock extends AbstractCodec
{
	private int[] table = new int[120];
	private int blockSize = 16;
	private int codeLength = 10;

	DecoderBlock(byte text[], byte buff[], int length, int count, int type, int digit)
	{
		super(buff, type, type, length, count, digit);

		blockSize = type;

		if(mode != 4 && mode != 3)
		{
			codeLength = CodecTables.makeKey(text, type, new int[120], table);
		}
		else
		{
			codeLength = CodecTables.makeKey(text, type, table, new int[120]);
		}

		initialized = true;
		keyInitialized = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		if(mode != 4 && mode != 3)
		{
			CodecTables.decryptBlock(block, table, codeLength, blockSize);
		}
		else
		{
			CodecTables.encryptBlock(block, table, codeLength, blockSize);
		}
	}
}
