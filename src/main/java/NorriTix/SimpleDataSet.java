package NorriTix;

public class SimpleDataSet extends DateFormatter {
}
