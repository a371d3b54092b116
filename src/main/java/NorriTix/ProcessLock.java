/*
 * Reader-writer lock that works across threads in this JVM and across processes, pairing a
 * ReentrantReadWriteLock with a lock on a file. The file goes in the temp directory when the path
 * has no folder. Each acquire first takes the in-JVM lock, then retries the file lock every 100 ms
 * until the timeout. Release gives up both. Readers share one shared file lock, counted in
 * readers, while a writer holds an exclusive one. Every file-lock change happens under one static
 * monitor. Each acquire must be matched by the release of the same kind on the same thread, or the
 * in-JVM unlock fails.
 */
package NorriTix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rssbus.RSBException;

class ProcessLock {
	/**
	 * Static, so every instance in the JVM serializes its file-lock work on this one monitor.
	 */
	private static Object lockMonitor = new Object();
	
    private String path;
    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private FileLock lock = null;
    private Lock readLock = null;
    private Lock writeLock = null;
    private int readers = 0;
    private RSBException initError;

    public ProcessLock(String path) {
        // Get the temp folder if needed
        if (new File(path).getParent() == null) {
            this.path = StringUtils.combinePath(getTempDir(), path);
        } else {
            this.path = path;
        }
        
        //Open the file
        try {
            file = new RandomAccessFile(this.path, "rw");
    	    channel = file.getChannel();
        } catch (FileNotFoundException ex) {
            // An open failure is kept instead of thrown, and every later acquire rethrows it.
            initError = new ConnectorException(StringUtils.describe(ex));
        }

        ReentrantReadWriteLock l = new ReentrantReadWriteLock();
        	
        readLock = l.readLock();
        writeLock = l.writeLock();
    }

    public RSBException getInitError() {
        return initError;
    }

    public void acquireReadLock(final int timeout) throws RSBException {
        if (initError != null) {
            throw initError;
        }

        //Try to get the JVM local read lock
        readLock.lock();

        //Try to get the process global shared lock
        OverlappingFileLockException tooMuchLock = null;
        boolean interrupted = false;
    	long timeoutTime = System.currentTimeMillis() + timeout;

    	// The loop throws only when its last attempt overlapped. When channel is null, or the
    	// timeout is 0 so no attempt runs, the method returns without a file lock and without
    	// counting a reader.
    	while (System.currentTimeMillis() < timeoutTime) {
    		synchronized (lockMonitor) {
		        try {
		            tooMuchLock = null;
                   
		            if (channel != null) {
		                if (lock == null) {
		                    // A second reader reuses the shared file lock already held and only
		                    // raises the count.
		                    lock = channel.lock(0, Long.MAX_VALUE, true);
		                }
		                readers++;
		                break;
		            }
		        } catch (OverlappingFileLockException ex) {
		            // FileChannel throws this when this JVM already holds an overlapping lock on
		            // the file, for example a reader's shared lock while a writer asks, so the
		            // attempt is retried.
		            tooMuchLock = ex;
		        } catch (IOException ex) {
		            throw new ConnectorException(ex);
		        }
    		}
    		
    		if (tooMuchLock != null) {
    			try {
    				// The sleep happens outside the monitor, so other threads can release their
    				// locks meanwhile.
    				Thread.sleep(100);
    			} catch (InterruptedException ex) {
    				interrupted = true;
    				// Don't worry, the loop will iterate again
    			}
    		}
    	}
    	if (interrupted) {
    		// The interrupt flag is restored after retrying, so callers still see the
    		// interruption.
    		Thread.currentThread().interrupt();
    	}
    	
		// A timeout is raised only if the last attempt overlapped. The local read lock is
		// released before this throws.
		if (tooMuchLock != null) {
			readLock.unlock();
			throw new RSBException("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
		}
    }

    public void releaseReadLock() throws RSBException {
		synchronized (lockMonitor) {
			readLock.unlock();
	        // There is one file lock field per instance, so the last reader to release drops the
	        // shared file lock for every reader in this JVM.
	        if (lock != null && --readers == 0) {
	            try {
					lock.release();
				} catch (IOException ex) {
					throw new ConnectorException(ex);
				}
	            lock = null;
	        }
		}
    }

    public void acquireWriteLock(final int timeout) throws RSBException {
        if (initError != null) {
            throw initError;
        }
        
        //Try to get the JVM local write lock
        writeLock.lock();
        
        //Try to get the process global exclusive lock
        OverlappingFileLockException tooMuchLock = null;
        boolean interrupted = false;
        long timeoutTime = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < timeoutTime) {
            synchronized (lockMonitor) {
	            try {
	                tooMuchLock = null;
	
	                if (channel != null) {
	                    // The exclusive lock goes in the same field that readers use, so whichever
	                    // release runs next frees it.
	                    lock = channel.lock(0, Long.MAX_VALUE, false);
	                    break;
	                }
	            } catch (OverlappingFileLockException ex) {
	                tooMuchLock = ex;
	            } catch (IOException ex) {
	                throw new ConnectorException(ex);
	            }
            }
            
            if (tooMuchLock != null) {
    			try {
    				Thread.sleep(100);
    			} catch (InterruptedException ex) {
    				interrupted = true;
    				// Don't worry, the loop will iterate again
    			}
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        if (tooMuchLock != null) {
            writeLock.unlock();
            throw new RSBException("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
        }
    }

    public void releaseWriteLock() throws RSBException {
		synchronized (lockMonitor) {
			writeLock.unlock();

            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ex) {
                    throw new ConnectorException(ex);
                }
                lock = null;
            }
		}
    }

    public void touch() throws RSBException {
        // Only a valid exclusive lock permits touch, which sets the file's modification time to
        // now.
        if ((lock == null) || (!lock.isValid()) || (lock.isShared())) {
            throw new RSBException("ProcessReaderWriterLock", "This operation was invalid since there's no write lock.");
        }

        (new File(path)).setLastModified(System.currentTimeMillis());
    }

    public RandomAccessFile getFile() {
        return file;
    }

    @Override
    protected void finalize() throws Throwable {
    	// Closing the channel also releases any file lock still held on it.
    	if (channel != null) {
            channel.close();
    	}

        if (file != null) {
            file.close();
        }

        super.finalize();
    }

    private final static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }
}
