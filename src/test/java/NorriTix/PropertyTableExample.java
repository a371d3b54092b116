package NorriTix;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The driver's connection properties in a JTable, category header rows greyed; a click on a
 * header folds its category. Run (under Xvfb where there is no display):
 * java -cp target/classes:target/test-classes NorriTix.PropertyTableExample [picture.png]
 * With a file name, the window is also saved as a PNG picture and closed.
 */
public class PropertyTableExample {
  static JTable table() throws Exception {
    RowTableModel model = new RowTableModel(RestDriverInfo.getConnectionProperties());
    JTable table = new JTable(model);
    table.setDefaultRenderer(Object.class, new HighlightCellRenderer(model));
    table.setDefaultEditor(Object.class, new MouseAwareCellEditor(model));
    return table;
  }

  public static void main(String[] args) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        JFrame frame = new JFrame("REST connection properties");
        frame.add(new JScrollPane(table()));
        frame.setSize(600, 400);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        if (args.length > 0) {
          BufferedImage picture = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
          frame.getContentPane().paint(picture.getGraphics());
          ImageIO.write(picture, "png", new File(args[0]));
          frame.dispose();
        }
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    });
  }
}
