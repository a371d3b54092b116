package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;
import rssbus.RSBUtils;

public class FileCopyOperation implements RSBOperation {
	String sourcePath = null;
	String mask = null;
	boolean sourceIsFile = false;
	boolean overwrite = false;
	boolean recurse = false;

	RSBContext context = null;

	ExtendedFileService fs = null;
	
	@Override
	public String info() {
		return "<rsb:info desc='Copies a file or directory to the path specified.'>" +
			"<ns prefix='file' name='http://www.rssbus.com/ns?FileOps/2.0'/>" +
			"<input name=force desc='If force is set to true, the operation will create missing directories.' values='true,false' def='true'/>" +
			"<input name=source desc='The name of the file to be copied.' required=true/>" +
			"<input name=destination desc='The name of the file after copying.' required=true/>" +
			"<input name=mask desc='The pattern that will be used to select the entries to be copied.' default='*'/>" +
			"<input name=recurse desc='Recursively copy files and directories. In this case the destination is assumed to be a directory.' values='false,true' defaul='false'/>" +
			"<output name=source desc='The full path of the source file.'/>" +
			"<output name=destination desc='The full path of the destination file.'/>" +
			"</rsb:info>";
	}
	
	@Override
	public void exec(RSBContext ctx) throws RSBException {
		context = ctx;

		sourceIsFile = false;

		String src = null;
		String dest = null;

		String s = null;

		ExtendedFileService fs = null;

		overwrite = RSBUtils.getAsBool(ctx.getInput("force"));
		recurse = RSBUtils.getAsBool(ctx.getInput("recurse"));
		
		try {
			src = FileHelper.decodeText(ctx.mapPath(ctx.getInput("source")),"utf-8");
			dest = FileHelper.decodeText(ctx.mapPath(ctx.getInput("destination")),"utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RSBException("file:copy", FileHelper.errorMessage(e));
		}
		
		mask = ctx.getInput("mask");

		fs = (FileServiceImpl) ctx.getService("file.service");

		this.fs = fs;

		if (src.equals(dest)) {
			FileHelper.fail("The source path must be different from the destination.");
		}

		// A source with wildcards gives its directory as the source path and its file name as the mask
		if (src.indexOf('*') != -1 || src.indexOf('?') != -1) 
		{
			if(mask == null || mask.equals("*")){
				sourcePath = src;

				int ind = sourcePath.lastIndexOf(File.separator);

				if (ind != -1) {
					sourcePath = sourcePath.substring(0, ind);
				}
				
				try {
					mask = fs.getFileName(src);
				} catch (IOException e) {
					throw new RSBException("file:copy", "Could not get source mask");
				}
			}else{
				FileHelper.fail("Mask cannot be repeated both as part of the source path and as an input attribute.");
			}
		} else {
			sourcePath = src;

			try {
				if (!fs.exists(sourcePath, "")) {
					throw new IOException();
				}

				if (fs.getProperty(sourcePath, "").equals("file")) {
					sourceIsFile = true;
				}
			} catch (IOException e) {
				FileHelper.fail("The source \"" + sourcePath + "\" specified in file copy does not exist.");
			}
		}

		if (sourceIsFile) {
			String d = dest;

			int ind = d.lastIndexOf(File.separator);

			if (ind != -1) {
				d = d.substring(0, ind);
			}

			try {
				if (!fs.exists(d, "")) {
					if (overwrite) {
						fs.createDir(d);
					} else {
						FileHelper.fail("The destination directory \"" + d + "\" does not exist.");
					}
				}

				copyFile(sourcePath, dest);
			} catch (IOException e) {
				FileHelper.rethrow(e, "Unable to copy file \"" + sourcePath + "\" to \"" + dest + "\". Error: " + FileHelper.errorMessage(e) + ".");
			}
		} else {
			try {
				s = fs.getProperty(dest, "");

				if (s.equals("file")) {
					if (fs.exists(dest, "")) {
						FileHelper.fail("The source specfied can be one or more files which cannot be copied to a single file.");
					}
				}

				if (!fs.exists(dest, "")) {
					if (overwrite) {
						fs.createDir(dest);
					} else {
						FileHelper.fail("The destination directory \"" + dest + "\" does not exist.");
					}
				}

				copyDirectory(sourcePath, dest);
			} catch (IOException e) {
				FileHelper.rethrow(e, "Unable to copy directory \"" + sourcePath + "\" to \"" + dest + "\". Error: " + FileHelper.errorMessage(e) + ".");
			}
		}
	}

	private void copyFile(String src, String dest) throws IOException, RSBException {
		if (fs.exists(dest, "") && fs.getProperty(dest, "").equals("file")) {
			if (!overwrite) {
				throw new IOException("Cannot overwrite existing file " + dest);
			}
		}

		fs.copyWithOptions(src, dest, "f");

		context.setOutput("source", src);
		context.setOutput("destination", dest);

		context.pushItem(src, "File \"" + src + "\" was copied to \"" + dest + "\" on " + FileHelper.getDefaultDirectory() + ".");
	}

	private void copyDirectory(String src, String dest) throws RSBException, IOException {
		String destCwd = null;
		FileEntry[] files = null;

		files = fs.listFiles(src, "*", "all");

		for (int i = 0; i < files.length; i++) {
			FileEntry file = files[i];

			destCwd = PathUtil.combine(dest, file.name);

			if (file.type.equals("dir")) {
				if (!fs.exists(destCwd, "")) {
					fs.createDir(destCwd);

					context.setOutput("source", file.path);
					context.setOutput("destination", destCwd);

					context.pushItem(file.path, "Directory \"" + file.path + "\" was copied to \"" + destCwd + "\" on " + FileHelper.getDefaultDirectory() + ".");
				}

				if (recurse) {
					copyDirectory(file.path, destCwd);
				}
			} else if (file.type.equals("file")) {
                if (mask == null || PathUtil.matchesMask(file.name, mask)) {
                	copyFile(file.path, destCwd);
                }
            }
		}
	}
}
