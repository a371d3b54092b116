/*
 * Encodes and incrementally decodes a tagged sequence (tag 0x30). Its children come in order:
 * request header, a body chosen by header version, payload, optional 0xa0 flags block, trailer,
 * padding and optional 0xa1 end block. encode writes them into a buffer and wraps it in the outer
 * tag. decode parses them in the same order and returns the current position as soon as a child
 * reports incomplete. The headerWritten and endWritten flags mean each optional-block peek is
 * decided once.
 */
package NorriTix;

class TaggedStructEncoder extends Asn1TimeBase {
	QueryResultBase requestHeader = new QueryResultBase();
	VersionOneBlock versionOneBody = new VersionOneBlock();
	VersionThreeBlock versionThreeBody = new VersionThreeBlock();
	CryptoParameters payloadBlock = new CryptoParameters();
	FlagsBlock flagsHeader = new FlagsBlock();
	CryptoParametersBase trailerBlock = new CryptoParameters();
	PaddingBlock paddingBlock = new PaddingBlock();
	DeferredTask endBlock = new DeferredTask();

	private boolean headerWritten = false;
	private boolean endWritten = false;

	public TaggedStructEncoder() {

		super();
		tag = 0x30; // sequence

		// Both optional blocks start absent; encode writes them only after they are marked
		// present, as decode does when it sees their tag.
		flagsHeader.setPresent(false);
		endBlock.setPresent(false);
		flagsHeader.tag = 0xa0;
		endBlock.tag = 0xa1;

	}

	@Override
	public void encode(DerOutput o) throws ArchiveException {
		DerOutput bo = new DerOutput();

		/* 1 - request header */
		requestHeader.encode(bo);

		/* 2 - version body */
		if (requestHeader.version == 1) {
			versionOneBody.encode(bo);
		} else if (requestHeader.version == 3) {
			// Version 3 bodies are written under context tag 0x80. encode writes no body for any
			// version other than 1 or 3, while decode rejects such versions.
			versionThreeBody.tag = 0x80;
			versionThreeBody.encode(bo);
		}

		/* 3 - payload container */
		payloadBlock.encode(bo);

		/* 4 - optional flags block */
		if (flagsHeader.isPresent()) {
			flagsHeader.setTag(0xa0);
			flagsHeader.encode(bo);
		}

		/* 5 - trailer block */
		trailerBlock.encode(bo);

		/* 6 - padding block */
		paddingBlock.encode(bo);

		/* 7 - optional end block */
		if (endBlock.isPresent()) {
			endBlock.setTag(0xa1);
			endBlock.encode(bo);
		}

		bo.wrapWithTag(tag);
		o.write(bo.toByteArray());

	}

	@Override
	protected int decode(byte[] ib, int pos) {
		int p = pos;

		p = requestHeader.parse(ib, p);
		if (!requestHeader.complete) {
			return p;
		}

		if (requestHeader.version == 1) {
			p = versionOneBody.parse(ib, p);
			if (!versionOneBody.complete) {
				return p;
			}
		} else if (requestHeader.version == 3) {
			p = versionThreeBody.parse(ib, p);
			if (!versionThreeBody.complete) {
				return p;
			}
		} else {
			throw new ArchiveException(446, "not supported version number");
		}

		p = payloadBlock.parse(ib, p);

		if (!payloadBlock.complete) {
			return p;
		}

		/* this block may be present. so check if present */
		if (!headerWritten) {
			// The flags block is checked for only when at least one byte follows the payload.
			// Otherwise decode returns so the decision waits for more input.
			if (p < ib.length) {
				this.writeHeaderFlags(ib, p);
			} else {
				return p;
			}
		}

		if (flagsHeader.isPresent()) {
			p = flagsHeader.parse(ib, p);
		}

		p = trailerBlock.parse(ib, p);
		if (!trailerBlock.complete) {
			return p;
		}

		p = paddingBlock.parse(ib, p);
		if (!paddingBlock.complete) {
			return p;
		}

		// The end block is looked for only if bytes remain after padding. With none left, it stays
		// as last decided.
		if (p < ib.length) {
			if (!endWritten) {
				this.writeEndFlags(ib, p);
			}
			if (endBlock.isPresent()) {
				p = endBlock.parse(ib, p);
			}

		}

		return finishDecode(ib, p);
	}

	protected void writeHeaderFlags(byte[] ib, int p) {
		// The tag is peeked without moving the position, so the block's own parse still reads it.
		if (peekTag(ib, p) == 0xa0) {
			flagsHeader.setPresent(true);
		} else {
			flagsHeader.setPresent(false);
		}
		headerWritten = true;
	}

	protected void writeEndFlags(byte[] ib, int p) {
		// Only the 0xa1 tag counts as the end block.
		if (peekTag(ib, p) == 0xa1) {
			endBlock.setPresent(true);
		} else {
			endBlock.setPresent(false);
		}
		endWritten = true;
	}

}
