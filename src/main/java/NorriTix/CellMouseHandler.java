package NorriTix;

import java.awt.event.MouseEvent;

/**
 * Receives the mouse events a MouseAwareCellEditor gets on its table's cells.
 */
interface CellMouseHandler {
  void handleMouseEvent(MouseEvent e);
}
