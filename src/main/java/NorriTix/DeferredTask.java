/*
 * Subclass of Asn1TimeBase that starts with running false and calls reset when executed.
 */
package NorriTix;

 class DeferredTask extends Asn1TimeBase {
     public DeferredTask() {
         running = false;
     }

     @Override
     protected void execute() {
         reset();
     }
 }
