/*
 * Holds descriptive values for one parameter, together with the header values of a MIME part and
 * optional binary content. Members are plain accessors except getData, which loads the bytes from
 * filePath on demand, and setSize, which writes the same field as setLength.
 */
package NorriTix;

import java.io.FileInputStream;

public class ParamInfo
{

	/**
	 * Numeric kind codes stored through setKind; nothing in this class reads or interprets them.
	 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;

	private String name;

	private String typeName;

	private String defaultValue;

	private String alias;

	private String comment;

	private int kind;

	private String filePath;

	/**
	 * Either set directly or loaded from filePath on first access in getData.
	 */
	private byte[] data;

	/**
	 * Shared by setLength and setSize; whichever ran last decides what getLength returns.
	 */
	private int length;

	private String catalog;

	private String remarks;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public byte[] getData()
	{

		// Reads only when nothing is cached and the path names an existing file, so bytes given to
		// setData are returned instead of the file's.
		if(data == null && !StringUtils.isNullOrEmpty(filePath)
				&& StringUtils.exists(filePath))
		{
			// Any error while reading is discarded and leaves data null; the method then returns
			// null, and the next call tries the read again.
			try
			{
				data = StringUtils.readAll(new FileInputStream(filePath));
			}
			catch(Throwable e)
			{
			}
		}
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}

	public String getRemarks()
	{
		return remarks;
	}

	public void setRemarks(String remarks)
	{
		this.remarks = remarks;
	}

	// MIME part fields (CodecUtil builds and parses multipart messages of these)
	private String fileName;

	private String contentType;

	private String contentEncoding;

	private String contentDisposition;

	private String contentId;

	private String charset;

	/**
	 * Header text kept as a single string; nothing here splits it into individual headers.
	 */
	private String headers;

	private String options;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentEncoding()
	{
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding)
	{
		this.contentEncoding = contentEncoding;
	}

	public String getContentDisposition()
	{
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition)
	{
		this.contentDisposition = contentDisposition;
	}

	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public String getCharset()
	{
		return charset;
	}

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public String getHeaders()
	{
		return headers;
	}

	public void setHeaders(String headers)
	{
		this.headers = headers;
	}

	public String getOptions()
	{
		return options;
	}

	public void setOptions(String options)
	{
		this.options = options;
	}

	/**
	 * The size of a parsed part's content, kept as its length.
	 */
	public void setSize(int size)
	{
		this.length = size;
	}
}
