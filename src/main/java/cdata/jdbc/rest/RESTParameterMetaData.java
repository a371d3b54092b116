package cdata.jdbc.rest;

import NorriTix.AbstractParameterMetaData;
import NorriTix.ProcedureParameters;

import java.sql.ParameterMetaData;

/**
 * The parameters of a prepared statement: those of the procedure a CALL or EXEC names, or the
 * parameters ? of any other statement.
 */
public class RESTParameterMetaData extends AbstractParameterMetaData implements ParameterMetaData {
   public RESTParameterMetaData(ProcedureParameters parameters) {
      super(parameters);
   }
}
