/*
 * Wraps an optional Pager for an output item, seeded with the keyset cursor and limit of the
 * current statement when it is KeyMaterial, and with zeros otherwise. There is no pager only when
 * output was null at construction, and then every method is a no-op or returns a neutral default.
 * Paging parameters are applied through applyPagingParams, or through setTokenPagingParams for
 * type 2, and rows then feed the pager through add and updatePaging.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class PagerHelper {
	private Pager pager;

	
	public PagerHelper(RSBItem output, RSBContext context) throws RSBException {
		// The context's "query" object is cast to QueryRequest; a null query leaves the cursor and
		// limit at zero.
		this(output, (QueryRequest) context.getObject("query"));
	}


	public PagerHelper (RSBItem output, QueryRequest query) throws RSBException {
		if (output != null){
			int keysetCursor = 0;
			int keysetLimit = 0;
			BaseStatement stmt = query == null ? null : query.getStatement();
			if (stmt instanceof KeyMaterial) {
				KeyMaterial storedQuery = (KeyMaterial)stmt; 
				keysetCursor = storedQuery.getKeysetCursor();
				keysetLimit = storedQuery.getKeysetLimit();
			}
			pager = new Pager(output, keysetCursor, keysetLimit);
		}
	}

	public void setPagingParams(RSBItem output, RSBContext context) throws RSBException {
		applyPagingParams(output, context, false);
	}

	public void applyPagingParams(RSBItem output, RSBContext context, boolean allowOther2) throws RSBException {
		// Parameters are applied only for a positive paging type with output and context present.
		// allowOther2 goes straight to readInput, and setPagingParams passes false.
		if (pager != null && output != null && context != null && pager.getPagingType() > 0) {
			pager.setContext(context);
			pager.readInput(output, allowOther2);
			pager.writeParams(output);
		}
	}

	public void updatePaging(RSBItem output) throws RSBException {
		if (pager != null) {
			pager.updateFrom(output);
		}
	}

	public void setTokenPagingParams(RSBItem output, RSBContext context, boolean allowOtherInput, RSBItem otherInput) throws RSBException {
		if (pager != null) {
			// Only paging type 2 is accepted here, and input is read from otherInput rather than
			// output. Any other type, including 0, throws; with no pager nothing happens.
			switch(pager.getPagingType()) {
			case 2:
				pager.setContext(context);
				pager.readInput(otherInput, allowOtherInput);
				pager.writeParams(output);
				break;
			default:
				throw new RSBException("HttpAdoPager","SetPagingParams with both input and _input need only be called for TOKEN type");
			}
		}
	}

	public int getPagingType() {
		if (pager != null) {
			return pager.getPagingType();
		}
		return 0;
	}

	/**
	 * Whether rows are counted for paging: only when there is a pager.
	 */
	public boolean accepts(RSBItem row) {
		// The row argument is ignored; the answer depends only on whether a pager exists.
		return pager != null;
	}

	/**
	 * Counts the row for the next page.
	 */
	public void add(RSBItem row) throws RSBException {
		updatePaging(row);
	}

	public boolean hasMorePages(RSBItem output) {
		if (pager != null) {
			return pager.hasMorePages(output);
		}
		return false;
	}
	


}
