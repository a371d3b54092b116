package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class PaginationHandler extends PaginationStrategy
{
	private static String PAGE_SIZE_INPUT = "transform:pageSize";
	private String keyValue;
	private String keyAttr;
	private String urlParam;
	private int pageSize;
	private int rowCount;
	//set to true, so that we atleast execute the request once
	boolean hasMore = true;


	@Override
	public void init(RSBContext context) throws RSBException
	{
		keyAttr = StringUtils.defaultIfEmpty(context.getInput("KeyAttr"), "Id");
		urlParam = context.getInput("UrlParam");
		rowCount = 0;
		// A missing page size gives -1. afterItem then always sets hasMore to true.
		pageSize = StringUtils.toInt(context.getInput(PAGE_SIZE_INPUT), -1);
		hasMore = !StringUtils.toBoolean(context.getInput("isSingleRow"), false);
	}

	@Override
	public void afterItem(RSBItem item) throws RSBException
	{
		rowCount++;
		// rowCount is reset in init and before each next page, so it counts rows per page.
		hasMore = rowCount >= pageSize;
	}

	@Override
	public void onItem(RSBItem item) throws RSBException
	{
		// Each item overwrites the key, so the next page starts from the last item's value.
		keyValue = item.getAttr(keyAttr);
	}

	@Override
	public void prepareNextPage(RSBContext context) throws RSBException
	{
		String url = context.getInput("url");
		rowCount = 0;
		// With no key value from the last page, the URL is left unchanged.
		if(!StringUtils.isNullOrEmpty(keyValue))
		{
			String x = "&" + urlParam + "=";
			//Check if there is already a key in the url
			int i = url.indexOf(x);
			String query = "";
			if(i > 0)
			{
				 int j = url.indexOf('&', i + x.length());
				 query = (url.substring(0, i + x.length()) + keyValue + (j >= 0 ? url.substring(j) : ""));
			}
			else
			{
				query = (url + x + keyValue);
			}
			PageProvider pr = (PageProvider)context.getObject("pageprovider");
			pr.setUrl(query);
		}

	}

	@Override
	public boolean hasMorePages()
	{
		return hasMore;
	}

}
