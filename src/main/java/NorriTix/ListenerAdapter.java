/*
 * Overrides both ListEventBase callbacks with empty bodies, ignoring item and flag events.
 */
package NorriTix;

import java.util.List;

 class ListenerAdapter extends ListEventBase {
     @Override
     protected void onItems(boolean added, int index, List<JoinType> items) {
     }

     @Override
     protected void onFlag(boolean flag) {
     }
 }
