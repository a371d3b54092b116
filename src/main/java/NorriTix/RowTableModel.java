package NorriTix;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rssbus.RSBException;

/**
 * The properties of an AttributeListModel as table rows of name and value (the default), each
 * category headed by a RowEntry.Header row. A click on a header row folds or unfolds its
 * category.
 */
class RowTableModel extends AbstractTableModel implements CellMouseHandler {
  private final ArrayList<RowEntry> all = new ArrayList<RowEntry>();
  private final ArrayList<RowEntry> shown = new ArrayList<RowEntry>();

  RowTableModel(AttributeListModel properties) throws RSBException {
    String category = null;
    for (int i = 0; i < properties.items.size(); i++) {
      if (!properties.getCategory(i).equals(category)) {
        category = properties.getCategory(i);
        all.add(new RowEntry.Header(category));
      }
      all.add(new RowEntry(properties.getName(i), properties.getDefault(i)));
    }
    refresh();
  }

  private void refresh() {
    shown.clear();
    boolean folded = false;
    for (RowEntry row : all) {
      if (row instanceof RowEntry.Header) {
        folded = ((RowEntry.Header) row).folded;
        shown.add(row);
      } else if (!folded) {
        shown.add(row);
      }
    }
  }

  RowEntry getRowAt(int row) {
    return shown.get(row);
  }

  @Override
  public int getRowCount() {
    return shown.size();
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public String getColumnName(int column) {
    return column == 0 ? "Property" : "Value";
  }

  @Override
  public Object getValueAt(int row, int column) {
    return column == 0 ? shown.get(row).name : shown.get(row).value;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return true;
  }

  @Override
  public void handleMouseEvent(MouseEvent e) {
    int row = ((JTable) e.getSource()).rowAtPoint(e.getPoint());
    if (e.getID() == MouseEvent.MOUSE_PRESSED && row >= 0 && shown.get(row) instanceof RowEntry.Header) {
      RowEntry.Header header = (RowEntry.Header) shown.get(row);
      header.folded = !header.folded;
      refresh();
      fireTableDataChanged();
    }
  }
}
