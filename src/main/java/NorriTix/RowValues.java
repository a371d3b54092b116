package NorriTix;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * The attributes of a row of a system table: each column name of the key index with the value at
 * its position in the row (a column whose value is null has none).
 */
class RowValues extends ItemSource {
    RowValues(Map keyIndex, Vector values) {
        String[] names = new String[values.size()];
        for (Object e : keyIndex.entrySet()) {
            int i = (Integer) ((Map.Entry) e).getValue();
            if (i < names.length) {
                names[i] = (String) ((Map.Entry) e).getKey();
            }
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                ArrayList<String> list = new ArrayList<String>();
                if (values.get(i) != null) {
                    list.add(values.get(i).toString());
                }
                setValues(names[i], list);
            }
        }
    }
}
