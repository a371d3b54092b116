/*
 * Implements a file-creation operation. exec resolves the "file" input to a path and checks its
 * file name through the context's file service. It then encodes the "data" input in the requested
 * charset, writes it through that service, and publishes the path and a timestamp as outputs. info
 * returns the operation's declared inputs and outputs as a markup string. The force field is
 * assigned on every exec call before it is read, so it carries nothing from one call to the next.
 */
package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBFileService;
import rssbus.RSBOperation;
import rssbus.RSBUtils;

public class CreateFileOperation implements RSBOperation {
	private boolean force = false;
	public String info() {
		return "<rsb:info desc='Creates a text file, and optionally writes to it.'>"
		+ "<ns prefix='file' name='http://www.rssbus.com/ns?FileOps/2.0'/>"
		+ "<input name=force desc='If force is set to true, the operation will create missing directories.' values='true,false' def='true'/>" 
		+ "<input name=file desc='The name of the file to be created.' required=true/>"
		+ "<input name=data desc='The data to be written in the file.' default=''/>"
		+ "<input name=mode desc='The mode of writing.' values='truncate,append' default='truncate'/>"
		+ "<input name=encoding desc='The encoding of the file.' default='UTF-8' />"
		+ "<output name=file desc='The full path of the file created.'/>" 
		+ "<output name=cdate desc='The creation date of the file.'/>" 
        + "</rsb:info>";
	}

	public void exec(RSBContext context) throws RSBException {
		String query;
		try {
			query = context.mapPath(context.getInput("file"));
			// The mapped path is decoded as UTF-8 text, and this one decoded string is used for
			// the name check, the write and all outputs.
			query = FileHelper.decodeText(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RSBException("file:create", FileHelper.errorMessage(e));
		}
		RSBFileService f = (RSBFileService)context.getService("file.service");
		String fileName;
		try {
			fileName = f.getFileName(query);
		} catch (IOException e) {
			throw new RSBException("file:create", FileHelper.errorMessage(e));
		}
		force = RSBUtils.getAsBool( context.getInput("force") );
		// A null, empty or "." name is reported through FileHelper.fail before any stream is
		// opened.
		if(fileName==null || fileName.equals("") || fileName.equals(".")) {
			FileHelper.fail("The file name specified \""+fileName+"\" is not a valid file name.");
		}
		String data = context.getInput("data");
		String mode = context.getInput("mode");
		String encoding = context.getInput("encoding").toUpperCase();
		if(mode==null) mode = "";
		// Only the exact lowercase words count: "truncate" sets trunc and "append" adds "+". Any
		// other value, including a missing one, leaves trunc false and the mode as plain "w".
		boolean trunc = false;
		if(mode.equals("truncate"))
			trunc = true;
		boolean append = mode.equals("append");
		// "w" = write, "+" = append, "f" = create missing directories
		String newMode = "w";
		if(append)
			newMode += "+";
		// Example: mode "append" with force true gives "w+f" with trunc false, while mode
		// "truncate" with force false gives "w" with trunc true.
		if(force)
			newMode += "f";
		try {
			byte[] bytes = data.getBytes(encoding);
			OutputStream out = f.openWrite(query, newMode, trunc);
			try {
				out.write(bytes);
			} finally {
				// Closing in finally releases the stream even when write throws, and an
				// IOException from either call goes to the catch below.
				out.close();
			}
		} catch (IOException e) {
			String errorMessage = FileHelper.errorMessage(e);
			FileHelper.fail("Unable to write data to \""+query+"\". Error: "+errorMessage+".");
		}
		context.setOutput("file", query);
		// cdate is the clock time after the write finishes, not a date read back from the file.
		String cdate = new Date().toString();
		context.setOutput("cdate", cdate);
		context.pushItem("File creation.", "File \""+query+"\" was created on "+  cdate +".");
	}
}
