/*
 * Paints rows that the model reports as headers in light gray and never shows them as selected.
 * Other rows take the table's own background.
 */
package NorriTix;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class HighlightCellRenderer extends DefaultTableCellRenderer {

    private RowTableModel model;

    public HighlightCellRenderer(RowTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        if (model.getRowAt(row) instanceof RowEntry.Header) {
            setBackground(new Color(245, 245, 245));
            isSelected = false;
        } else {
            // The renderer reuses one component for all cells, so without this reset a header's
            // gray would carry over to the next ordinary row.
            setBackground(table.getBackground());
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    }
    
}
