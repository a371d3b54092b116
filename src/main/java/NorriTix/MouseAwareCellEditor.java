/*
 * Acts as a Swing table cell editor that never shows an editor component. Each edit check passes
 * mouse events to the owning handler and always reports the cell as editable. Stopping an edit
 * only notifies the registered listeners, and cancelling does nothing.
 */
package NorriTix;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

class MouseAwareCellEditor implements TableCellEditor {
  // cell editor that forwards mouse events to its owner and shows no editor component

  private CellMouseHandler  owner;

  private EventListenerList listeners;

  public
  MouseAwareCellEditor( CellMouseHandler owner )
  {
    this.owner = owner;
    listeners = new EventListenerList();
  }

  @Override
  public Object getCellEditorValue()
  {
    return null;
  }

  @Override
  public boolean isCellEditable( EventObject anEvent )
  {
    // Events that are not mouse events are not forwarded, but they still make the cell editable.
    if ( ( anEvent instanceof MouseEvent ) )
    {
      this.owner.handleMouseEvent( (MouseEvent)anEvent );
    }
    return true;
  }

  @Override
  public boolean shouldSelectCell( EventObject anEvent )
  {
    return true;
  }

  @Override
  public boolean stopCellEditing()
  {
    // The listener list alternates classes and listeners, so the loop steps by two and reads each
    // listener at i + 1. The local array shadows the field, which is why the reference is
    // qualified.
    Object[] listeners = MouseAwareCellEditor.this.listeners.getListenerList();
    for ( int i = 0; i < listeners.length; i += 2 )
    {
      if ( ( listeners[i] == CellEditorListener.class ) )
      {
        // notify the listeners that editing stopped
        ( (CellEditorListener)listeners[i + 1] ).editingStopped( new ChangeEvent( this ) );
      }
    }
    return true;
  }

  @Override
  public void cancelCellEditing()
  {
  }

  @Override
  public void addCellEditorListener( CellEditorListener l )
  {
    this.listeners.add( CellEditorListener.class, l );
  }

  @Override
  public void removeCellEditorListener( CellEditorListener l )
  {
    this.listeners.remove( CellEditorListener.class, l );
  }

  @Override
  public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
  {
    // Returning null gives the table no component to display while a cell is being edited.
    return null;
  }
}
