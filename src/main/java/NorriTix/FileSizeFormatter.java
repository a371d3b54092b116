/*
 * Formatter that turns a byte count given as a string into a readable size in 1024-based units,
 * choosing the largest unit the value reaches.
 */
package NorriTix;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class FileSizeFormatter extends BaseFormatter implements RSBFormatter {
    @Override
    public String info() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([bytes])]' desc='Returns a readable, formatted size.'>" + "  <input name='bytes' desc='The optional size in bytes.'/>" + "  <output desc='The formatted size.'/>" + "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws RSBException {
        String fileSize = "";
        try {
            double byteSize = Double.parseDouble(value);
            // Thresholds are 1024^3, 1024^2 and 1024. For example 1536 bytes gives 1536/1024 =
            // 1.5, shown as "1.5 KB", and 2^30 gives "1 GB"; the ##.## pattern keeps at most two
            // decimals and drops trailing zeros.
            if (byteSize >= 1.073741824E9d) {
                NumberFormat df = new DecimalFormat("##.##");
                fileSize = df.format(byteSize / 1.073741824E9d) + " GB";
            } else if (byteSize >= 1048576.0d) {
                NumberFormat df2 = new DecimalFormat("##.##");
                fileSize = df2.format(byteSize / 1048576.0d) + " MB";
            } else if (byteSize >= 1024.0d) {
                NumberFormat df3 = new DecimalFormat("##.##");
                fileSize = df3.format(byteSize / 1024.0d) + " KB";
            } else {
                NumberFormat df4 = new DecimalFormat("##");
                fileSize = df4.format(byteSize) + " Bytes";
            }
            return fileSize;
        } catch (Exception e) {
            throw new RSBException("GetFileSize", e.getMessage());
        }
    }
}
