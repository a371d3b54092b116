/*
 * Holds one HTTP exchange as plain get/set pairs. The URL, method, request and response bodies and
 * content type sit in string wrappers, while status code and elapsed time are primitives. Nothing
 * is validated or derived, and each getter returns what its setter last stored.
 */
package NorriTix;

public class HttpMessage implements Cloneable
{
	private StringBuilderWrapper url = new StringBuilderWrapper();
	private StringBuilderWrapper method = new StringBuilderWrapper();
	private StringBuilderWrapper requestBody = new StringBuilderWrapper();
	private StringBuilderWrapper responseBody = new StringBuilderWrapper();
	private StringBuilderWrapper contentType = new StringBuilderWrapper();
	private int statusCode;
	private long elapsedMillis;

	public String getUrl()
	{
		return url.get();
	}

	public String getMethod()
	{
		return method.get();
	}

	public String getRequestBody()
	{
		return requestBody.get();
	}

	public String getResponseBody()
	{
		return responseBody.get();
	}

	public String getContentType()
	{
		return contentType.get();
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public long getElapsedMillis()
	{
		return elapsedMillis;
	}

	public void setUrl(String url)
	{
		this.url.set(url);
	}

	public void setMethod(String method)
	{
		this.method.set(method);
	}

	public void setRequestBody(String requestBody)
	{
		this.requestBody.set(requestBody);
	}

	public void setResponseBody(String responseBody)
	{
		this.responseBody.set(responseBody);
	}

	public void setContentType(String contentType)
	{
		this.contentType.set(contentType);
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public void setElapsedMillis(long elapsedMillis)
	{
		this.elapsedMillis = elapsedMillis;
	}

	/**
	 * Object.clone copies fields one for one. The copy gets its own status code and elapsed time
	 * but shares the same five wrapper objects with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
