/*
 * Function provider that binds no functions and releases nothing; it only decides acceptance.
 */
package NorriTix;

class SystemTableFilter implements FunctionProvider {
   @Override
   public FunctionBinding lookup(FunctionCall call) throws Exception {
      return null;
   }

   @Override
   public FunctionBinding lookupWithType(String name, int type, String value) {
      return null;
   }

   @Override
   public void release(FunctionBinding binding) throws Exception {
   }

   @Override
   public boolean accepts(TableRef table, FunctionCall function) {
      // Rejects a call whose name matches any entry of SystemFunctions.NAMES, ignoring case; every
      // other call is accepted, whatever the table.
      for(int i = 0; i < SystemFunctions.NAMES.length; ++i) {
         if(StringUtils.equalsIgnoreCase(function.getName(), SystemFunctions.NAMES[i])) return false;
      }

      return true;
   }
}
