package NorriTix;

class SystemTableFilter implements FunctionProvider {
   @Override
   public FunctionBinding lookup(FunctionCall call) throws Exception {
      // Never supplies a binding.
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
      // Any function whose name matches a reserved name, ignoring case, is refused; all others are
      // accepted.
      for(int i = 0; i < ReservedFunctions.names.length; ++i) {
         if(StringUtil.equalsIgnoreCase(function.getName(), ReservedFunctions.names[i])) return false;
      }

      return true;
   }
}
