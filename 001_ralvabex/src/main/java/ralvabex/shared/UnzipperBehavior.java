/*
 * Extracts every file entry of the zip archive named by the input parameter into the directory
 * that holds the archive, creating subdirectories as needed. When the delete parameter is "true"
 * it then truncates and deletes the archive. Directory entries are skipped, since the parent
 * directories of each written file are created on demand. Any I/O error prints the stack trace and
 * marks the behavior as failed.
 */
package ralvabex.shared;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ralvabex.core.ReusableAtomicBehavior;

public class UnzipperBehavior extends ReusableAtomicBehavior{
	
	public void action(){
		// first of all, get input parameters
		String input = getParameterValue("input");
		
		String delete = getParameterValue("delete");
		// A missing delete parameter means the archive is kept.
		if(delete == null) delete = "false";
		
		File f = new File(input);
		String path = f.getParent();
		
		try(ZipFile zipFile = new ZipFile(f)){
			Enumeration e = zipFile.entries();
			while (e.hasMoreElements()) {
			    ZipEntry entry = (ZipEntry) e.nextElement();
			    if (entry.isDirectory()) {
			        continue;
			    }
			    // The check below compares against the target directory plus a separator, so a
			    // sibling directory whose name starts with the same prefix does not pass.
			    File out = new File(path + "/" + entry.getName());
			    // refuse entries that would be written outside the target directory
			    if (!out.getCanonicalPath().startsWith(new File(path + "/").getCanonicalPath() + File.separator)) {
			        throw new IOException("Entry outside target directory: " + entry.getName());
			    }
			    File p = out.getParentFile();
			    if(p != null && !p.exists()){
			    	p.mkdirs();
			    }
			    
			    try(InputStream zis = zipFile.getInputStream(entry);
			    OutputStream fos = new BufferedOutputStream(new FileOutputStream(out))){
			    
			    byte[] buf = new byte[1024];
			    int len;
			    // read returns -1 at the end of the entry, which ends the copy.
			    while ((len = zis.read(buf)) >= 0) {
				fos.write(buf, 0, len);
			    }
			    }
			}
			zipFile.close();

			print(input + " unzipped");
			
			// Deletion is only attempted after all entries were extracted without an exception.
			if(delete.equals("true")){
				// overwrite the archive's contents before deleting it
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(13);
				fos.write(10);
				fos.close();

				f.delete();
			}
		}catch (IOException ioe) {
		    ioe.printStackTrace();

		    success = false; return;
		}
	}
}
