package NorriTix;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

import rssbus.RSBException;

/**
 * Parameter metadata over ProcedureParameters: callers use 1-based indexes, which are shifted to
 * 0-based before reaching metadata.
 */
public abstract class AbstractParameterMetaData
{
	ProcedureParameters metadata = null;

	private int parameterCount;

	/**
	 * Per-parameter type overrides; 0 means none.
	 */
	private int[] parameterTypes;

	public AbstractParameterMetaData(ProcedureParameters metadata)
	{
		this.metadata = metadata;
		// The count starts at the full procedure parameter count; a null metadata throws
		// NullPointerException here.
		this.parameterCount = metadata.getCount();
		this.parameterTypes = new int[parameterCount];
	}

	/**
	 * <p>
	 * Returns the fully-qualified name of the Java class whose instances should
	 * be passed to the method PreparedStatement.setObject.
	 * </p>
	 * 
	 * @param param
	 *            int the first parameter is 1, the second is 2, ...
	 * @return String the fully-qualified name of the class that implements the
	 *         Java interface that needs to get passed to the method
	 *         PreparedStatement.setObject.
	 * @throws SQLException
	 *             if the index is out of range
	 */
	public String getParameterClassName(int param) throws SQLException
	{
		checkParameterIndex(param);
		// Uses the metadata type, not a type set through setOverriddenType.
		int mode = getParameterType(param);
		return SqlTypes.getClassName(mode);
	}

	/**
	 * <p>
	 * Retrieves the number of parameters in the PreparedStatement object for
	 * which this ParameterMetaData object contains information.
	 * <p>
	 * 
	 * @return the number of parameters
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getParameterCount() throws SQLException
	{
		return parameterCount;
	}

	/**
	 * <p>
	 * Retrieves the designated parameter's mode.
	 * </p>
	 * 
	 * @param param
	 *            int - the first parameter is 1, the second is 2, ...
	 * @return int - mode of the parameter; one of ParameterMetaData.parameterModeIn,
	 *         ParameterMetaData.parameterModeOut, or ParameterMetaData.parameterModeInOut.
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public int getParameterMode(int param) throws SQLException 
	{
		checkParameterIndex(param);
		
		try
		{
			int mode =  metadata.getMode(param - 1);
			
			// Code 4 maps to out and 2 to in/out; any other code, including unknown ones, reports
			// in.
			if(mode == 4)
				return ParameterMetaData.parameterModeOut;
			else if(mode == 2)
				return ParameterMetaData.parameterModeInOut;
			else
				return ParameterMetaData.parameterModeIn;
			
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	/**
	 * <p>
	 * Retrieves the designated parameter's name.
	 * </p>
	 * 
	 * @param param
	 *            int- the first parameter is 1, the second is 2, ...
	 * @return String - name of the parameter
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public String getParameterName(int param) throws SQLException 
	{
		checkParameterIndex(param);

		try
		{
			// Catches every exception, not only RSBException, so any failure is wrapped by
			// SqlErrors.
			return metadata.getName(param - 1);
		}
		catch(Exception e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	/**
	 * <p>
	 * Retrieves the number of the designated parameter's SQL type.
	 * <p>
	 * 
	 * @param param
	 *            int - the first parameter is 1, the second is 2, ...
	 * @return int - SQL type
	 * @exception SQLException
	 *                if a database access error occurs.
	 */
	public int getParameterType(int param) throws SQLException
	{
		checkParameterIndex(param);
		try
		{
			return metadata.getType(param - 1);
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}

	}

	/**
	 * <p>
	 * Returns the SQL type_name for the designated parameter.
	 * </p>
	 * 
	 * @param param
	 *            the first param is 1, the second is 2, ...
	 * @return type_name - name of the parameter's SQL type
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public String getParameterTypeName(int param) throws SQLException 
	{
		checkParameterIndex(param);
		// The index is checked twice, here and inside getParameterType; both give the same error.
		final int type = getParameterType(param);
		try
		{
			return JdbcMetadataColumns.getSqlTypeName(type);
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	/**
	 * <p>
	 * Returns the length of the designated param.
	 * </p>
	 * 
	 * @param param
	 *            the first param is 1, the second is 2, ...
	 * @return int - precision
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getPrecision(int param) throws SQLException 
	{
		checkParameterIndex(param);
		try
		{
			return metadata.getPrecision(param - 1);
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	/**
	 * <p>
	 * Returns the number of digits after the decimal point for the designated
	 * param.
	 * </p>
	 * 
	 * @param param
	 *            the first param is 1, the second is 2, ...
	 * @return int - scale
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getScale(int param) throws SQLException 
	{
		checkParameterIndex(param);
		try
		{
			return metadata.getScale(param - 1);
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	/**
	 * Retrieves whether null values are allowed in the designated parameter.
	 * 
	 * @param param
	 *            int - the first parameter is 1, the second is 2, ...
	 * @return <code>parameterNullable</code> or <code>parameterNoNulls</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int isNullable(int param) throws SQLException 
	{
		checkParameterIndex(param);
		try
		{
			return metadata.isNullable(param - 1) ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls;
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	/**
	 * <p>
	 * Retrieves whether values for the designated parameter can be signed
	 * numbers. Always returns false.
	 * </p>
	 * 
	 * @param param
	 *            int the first parameter is 1, the second is 2, ...
	 * @return boolean false
	 */
	public boolean isSigned(int param) throws SQLException 
	{
		return false;
	}

	/**
	 * <p>
	 * Always returns false; this object wraps no other object.
	 * </p>
	 * 
	 * @param iface
	 *            iface a Class defining an interface
	 * @return boolean false
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return false;
	}

	/**
	 * <p>
	 * Always returns null; this object wraps no other object.
	 * </p>
	 * 
	 * @param iface
	 *            iface A Class defining an interface that the result must
	 *            implement.
	 * @return null
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return null;
	}

	// ~ Additional Methods

	public boolean isArray(int param) throws SQLException 
	{
		checkParameterIndex(param);
		try
		{
			return StringUtils.toBoolean(
					metadata.getAttribute(param - 1, "IsArray"), false);
		}
		catch(RSBException e)
		{
			throw SqlErrors.wrap(e);
		}
	}

	// internal use methods

	void setParameterCount(int parameterCount) throws SQLException 
	{

		// Accepts 0 up to the procedure's parameter count: with 5 parameters, 3 leaves indexes 1
		// to 3 valid for every accessor.
		if(parameterCount < 0 || parameterCount > metadata.getCount())
		{
			throw SqlErrors.create(ExceptionFactory.format(
					"Procedure may have at most {0} parameters.",
					new Object[] { Integer.valueOf(metadata.getCount())}));
		}
		this.parameterCount = parameterCount;
		// Replacing the array drops all earlier overrides, even when the count is unchanged.
		this.parameterTypes = new int[parameterCount];
	}

	int getOverriddenType(int param) throws SQLException
	{
		checkParameterIndex(param);
		// An unset override reads as VARCHAR, so setting type 0 clears an override.
		if(parameterTypes[param - 1] == 0)
			return Types.VARCHAR;
		else
			return parameterTypes[param - 1];
	}

	void setOverriddenType(int param, int type) throws SQLException
	{
		checkParameterIndex(param);
		
		parameterTypes[param - 1] = type;
	}


	void checkParameterIndex(int param) throws SQLException 
	{
		// Goes through getParameterCount, so a lowered count from setParameterCount, or a subclass
		// override, narrows the valid range.
		final int count = getParameterCount();
		// parameter indexes are 1-based
		if(param < 1 || param > count)
		{
			throw SqlErrors.create(ExceptionFactory.format(
					"Index [{0}] in the parameter metadata is out of range.",
					new Object[] { Integer.valueOf(param)}));
		}
	}
}
