package NorriTix;

final class RandomSelector extends FailableSelector
{
	
	/** 
	 * Selects one endpoint at random from the usable endpoints of the
	 * candidate set
	 * 
	 * @param endpoints The set of endpoints to be used for select
	 * @param cursor The optional endpoint exposed from a previous select call
	 * @return The selected endpoint
	 */
	@Override
	public Candidate select(Candidate[] endpoints, Candidate cursor) throws Exception {
		// FILTER => [base class]
		endpoints = super.filterUsable(endpoints);

        // SELECT
		return endpoints[(int)Math.floor(Math.random() * endpoints.length)];
	}

}
