package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class PropertyTableTest {
  @Test
  void connectionPropertiesWithGreyHeaderRowsThatFoldOnAClick() throws Exception {
    JTable table = PropertyTableExample.table();
    RowTableModel model = (RowTableModel) table.getModel();
    assertTrue(model.getRowAt(0) instanceof RowEntry.Header);
    assertEquals("Authentication|Auth Scheme|None", model.getValueAt(0, 0) + "|" + model.getValueAt(1, 0) + "|" + model.getValueAt(1, 1));
    int rows = model.getRowCount();

    table.setRowSelectionInterval(0, 1);
    java.awt.Component header = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
    assertEquals(new Color(245, 245, 245), header.getBackground());
    java.awt.Component property = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
    assertEquals(table.getSelectionBackground(), property.getBackground());

    table.setSize(600, 4000);
    int next = 1;
    while (!(model.getRowAt(next) instanceof RowEntry.Header)) {
      next++;
    }
    String second = (String) model.getValueAt(next, 0);
    MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, table.getCellRect(0, 0, true).y + 2, 1, false);
    assertTrue(!table.editCellAt(0, 0, click) && table.getCellEditor(0, 0).getCellEditorValue() == null);
    assertEquals(second, model.getValueAt(1, 0));
    assertEquals(rows - next + 1, model.getRowCount());
    table.getCellEditor(0, 0).isCellEditable(click);
    assertEquals(rows, model.getRowCount());
    assertNull(table.getEditorComponent());
  }
}
