/*
 * Builds an archive at the "archive" path from the includefile# and includefolder# inputs, in the
 * format named by "type", which defaults to ZIP. exec checks the inputs, opens the output stream
 * unless the type is TARGZ, and drives one writer (GzipWriter, TarWriter, ManifestWriter or
 * ZipWriter), passing itself to that writer's constructor. Of the result callbacks, only
 * reportChunk does any work: it adds to bytesWritten, which exec reports as the length output once
 * the writer has finished. An IOException is rethrown as a ConnectorException.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBFileService;
import rssbus.RSBOperation;

/*
** Operation that creates a ZIP, TAR, JAR, GZIP or TARGZ archive
** from the given files and folders.
*/
public class CompressOperation extends ZipOptions implements OperationInfo,OperationOutput,ResultListener2,OperationLifecycle, RSBOperation {
	
	/**
	 * Sum of the chunk lengths passed to reportChunk; exec publishes it as the length output.
	 */
	private long bytesWritten = 0;
	
	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext ctx) throws RSBException {
	  
		//check for validity of the inputs
		if (!StringUtils.isNullOrEmpty(ctx.getInput("type"))) {
		  // The type is compared without regard to case, so "tar" passes. When no type is given,
		  // this check is skipped and the type later defaults to ZIP.
		  if (!StringUtils.equalsIgnoreCase(ctx.getInput("type"), "ZIP") && 
		      !StringUtils.equalsIgnoreCase(ctx.getInput("type"), "TAR") &&
		      !StringUtils.equalsIgnoreCase(ctx.getInput("type"), "JAR") &&
		      !StringUtils.equalsIgnoreCase(ctx.getInput("type"), "GZIP") &&
		      !StringUtils.equalsIgnoreCase(ctx.getInput("type"), "TARGZ")) {
		    throw new ConnectorException("type should be set to one of these values: ZIP,TAR,JAR,GZIP,TARGZ");
		  }
		}
		
		String archivePath = ctx.getInput("archive");
		if (StringUtils.isNullOrEmpty(archivePath)) {
      throw new ConnectorException("Please specify the path to save the archive.");
    } 
		
		int fileCount = ctx.getInputCount("includefile");
		int folderCount = ctx.getInputCount("includefolder");
		
		// One file or one folder is enough. The counts are the number of indexed inputs, so an
		// input that is present but empty still counts here and is skipped later.
		if (fileCount == 0 && folderCount == 0) {
	       throw new ConnectorException("You should input one includefile# or includefolder# value for compressing at least.");
		}
	        
		//get the file service
		RSBFileService service;
		try {
			service = (RSBFileService)ctx.getService("file.service");
		 	//get the type of the archive and process it
	      		String type = StringUtils.defaultIfEmpty(ctx.getInput("type"), "ZIP").toUpperCase();
	      		// TARGZ gets no stream here; instead its writer receives the archive path and gzip
	      		// mode just before finish. Every other type writes to this stream, which the
	      		// finally block closes.
	      		OutputStream output = (type.equals("TARGZ")) ? null : StringUtils.openOutput(ctx, archivePath);
	      		try {
	      		
	      		if (type.equals("GZIP")) {
	      		    // Exactly one includefile is required for GZIP, and folders are not read on
	      		    // this path.
	      		    if (fileCount != 1) {
	                      throw new ConnectorException("There is one, and only one includefile# value is allowed for GZIP.");
	        	    }
	      		
	                	GzipWriter zipper = new GzipWriter(this);
	                	zipper.setOutput(output);
	                	zipper.config("WriteToProgressEvent=true");
	                	String input = ctx.getInput("includefile", 0);
	                	if (StringUtils.isNullOrEmpty(input)) {
					throw new ConnectorException("Please specify the files to be included in the archive");
				}
				
			        zipper.setInput(StringUtils.openInputStream(ctx, input));
	                	zipper.config("CloseStreamAfterCompress=true");	
	                	zipper.setFileName(service.getFileName(input));
	                	zipper.compress();
	      		} else if (type.equals("TAR") || type.equals("TARGZ")) {
	      		        TarWriter zipper = new TarWriter(this);
	                
	                	zipper.setOutput(output);
	                	zipper.config("WriteToProgressEvent=true");
	                	zipper.config("CloseStreamAfterCompress=true");
				InputStream source = null;
				// Empty inputs are skipped, but markEntry still gets the input's own index. For
				// example, inputs at 0 and 2 with a blank at 1 give indexes 0 and 2.
				for (int i=0;i<fileCount;i++) {
		                	String input = ctx.getInput("includefile", i);
					if (!StringUtils.isNullOrEmpty(input)) {
						zipper.addEntry(service.getFileName(input), service.open(input, "r",false));
						zipper.markEntry(i, input);
					}
				}
				// Files are added first, and folder mode is turned on only for the folder pass
				// that follows.
				zipper.setFolderMode(true);	
				for (int i=0;i< folderCount;i++) {
					String folder = ctx.getInput("includefolder", i);
					if (!StringUtils.isNullOrEmpty(folder)) {
					    zipper.addFolder(folder);
					}
            			}
        			
        			if (type.equals("TARGZ")) {
        			    zipper.setOutputPath(archivePath);
        			    zipper.setGzip(true);
        			}        			
        			
				zipper.finish();
			} else if (type.equals("JAR")) {
			        ManifestWriter zipper = new ManifestWriter(this, null);
	                
	                	zipper.setOutput(output);
	                	zipper.config("WriteToProgressEvent=true");
	                	zipper.config("CloseStreamAfterCompress=true");
				InputStream source = null;
				for (int i=0;i<fileCount;i++) {
		                	String input = ctx.getInput("includefile", i);
					if (!StringUtils.isNullOrEmpty(input)) {
						zipper.addEntry(service.getFileName(input), service.open(input, "r",false));
						zipper.markEntry(i, input);
					}
				}
				zipper.setFolderMode(true);	
				for (int i=0;i< folderCount;i++) {
					String folder = ctx.getInput("includefolder", i);
					if (!StringUtils.isNullOrEmpty(folder)) {
					    zipper.addFolder(folder);
					}
            			}
            			
            			String manifestFile = ctx.getInput("manifest");
            			if (!StringUtils.isNullOrEmpty(manifestFile)) {
            			    // The manifest is added after all files and folders, with the base
            			    // folder cleared and the fixed entry name META-INF/MANIFEST.MF.
            			    zipper.setBaseFolder("");
            			    zipper.addEntry("META-INF/MANIFEST.MF", 
            			            service.open(manifestFile, "r",false));
            			}
				zipper.finish();
	      		} else {       		  
	                	ZipWriter zipper = new ZipWriter(this);
	                
	                	zipper.setOutput(output);
	                	zipper.config("WriteToProgressEvent=true");
	                	// ZIP turns folder mode off explicitly before the file pass and on again
	                	// for folders, the same order TAR and JAR use.
	                	zipper.setFolderMode(false);	
	                	zipper.config("CloseStreamAfterCompress=true");
				InputStream source = null;
				for (int i=0;i<fileCount;i++) {
		                	String input = ctx.getInput("includefile", i);
					if (!StringUtils.isNullOrEmpty(input)) {
						zipper.addEntry(service.getFileName(input), service.open(input, "r",false));
						zipper.markEntry(i, input);
					}
				}
			
				zipper.setFolderMode(true);	
				for (int i=0;i< folderCount;i++) {
					String folder = ctx.getInput("includefolder", i);
					if (!StringUtils.isNullOrEmpty(folder)) {
					    	zipper.addFolder(folder);
					}
            			}
            			
				zipper.finish();
	          	}
	          	
	          	} finally {
	          	// The output is null for TARGZ, so only a stream opened above gets closed. This
	          	// runs even when a writer throws.
	          	if (output != null) {
	        	  	output.close();
	          	}
	          	}
	          	
	          	//Set the output
          	  	ctx.setOutput("length",""+this.bytesWritten);
		        ctx.setOutput("rss:guid", archivePath);
		        ctx.setOutput("rss:link", archivePath);
		        ctx.setOutput("result", "SUCCESS");
		        // The outputs are set only after the writer finishes and the stream is closed, so
		        // a failure leaves them unset.
		        ctx.pushItem("Created archive "+archivePath, null);				
		} catch (IOException ioex) {
			throw new ConnectorException(ioex);
		}
	}

	/**
	 * The other result callbacks ignore what they receive; this operation only counts bytes.
	 */
	@Override
	public void reportColumns(int columnCount, String[] columnNames) {
	}

	@Override
	public void reportFlags(int operation, boolean[] resultsFlags) {
	}

	@Override
	public void reportCode(int code) {
	}

	@Override
	public void reportRecord(String id, int modifiedCount, int record,
			String table, boolean[] flags) {
	}

	@Override
	public void reportRow(String[] row, boolean[] flags) {
	}

	@Override
	public void reportChunk(byte[] chunk, String fileName, long bytesRead, int dataLen) {
		// Counts chunk.length for each reported chunk.
		this.bytesWritten += chunk.length;
	}
}
