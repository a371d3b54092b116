/*
 * Tests a connection by listing its tables, or its views when there are no tables, and reading the
 * columns of the first entry found. It then outputs success=true. If no table or view is found and
 * no URI is given, the test fails.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * This class implements a TestConnection operation.
 */
public class TestConnectionOperation extends BaseOperation2 implements RSBOperation
{
	@Override
	public String info()
	{
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException
	{
		init(context);

		// Split Resource Identifier option into URI and DataSource parts
		UriHelper.splitSources(context, item, uriSeparator, wildcardChar);

		String uri = item.getAttr("uri", 0);
		
		try
		{
			ItemKey[] ti = connection.getTables(connection.getCatalog(), connection.getSchema(), null);
			// Views are tried only when the table list is null or empty.
			if (ti==null || ti.length==0) ti = connection.getViews(connection.getCatalog(), connection.getSchema(), null);
			
			// When nothing is listed but a URI is set, the test passes without reading any
			// metadata.
			if (ti != null && ti.length > 0)
				connection.getColumns(ti[0].getSiteUrl(), ti[0].getLibraryName(), ti[0].getFolderPath());
			else if (StringUtils.isNullOrEmpty(uri))
				throw new RSBException("TestConnection", "URI or DataSource must be set if schemas are not available in " + connection.getProductName());
		}
		catch (Exception ex)
		{
			// Every failure in this block, including the RSBException thrown above, is wrapped in
			// a ConnectorException.
			throw new ConnectorException(ex);
		}

		context.setOutput("success", "true");
		context.pushItem();
	}
}
