package cdata.jdbc.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class RuntimeKeyTest {
   @Test
   void storedKeyIsReturnedButNoKeyPassesTheCheck() throws Exception {
      try {
         assertEquals("", RESTDriver.getRTK(), "no stored key and no machine key");
         RESTDriver.setRTK("ABCD-1234");
         assertEquals("ABCD-1234", RESTDriver.getRTK());
         assertFalse(RESTDriver.checkRTK("ABCD-1234"));
         assertFalse(RESTDriver.checkRTK(""));
         assertFalse(RESTDriver.checkRTK(null));
      } finally {
         RESTDriver.setRTK(null);
      }
   }
}
