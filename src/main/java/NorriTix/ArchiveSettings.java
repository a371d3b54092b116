package NorriTix;

/**
 * How an archive file is written: each write forced to the disk (syncWrites), and writes gathered
 * in a buffer (buffered).
 */
class ArchiveSettings {
  boolean syncWrites;
  boolean buffered = true;
}
