/*
 * Downloads the text at the "url" parameter on a worker thread and writes it to the file named by
 * "saveTo" while the behavior stays blocked. action() starts the thread and blocks. The thread
 * then sets finished (and success to false on failure), clears fetchIt and calls restart(), so the
 * next action() call sees the fetch as done.
 */
package ralvabex.shared;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import ralvabex.core.ReusableAtomicBehavior;

public class HttpDataFetcherBehavior extends ReusableAtomicBehavior {

	String uri;
	String saveTo;
	Thread fetchIt;
	boolean tried = false;
	
	@Override
	public void action() {
		
		// A fetch is still running, so just block again until the worker restarts the behavior.
		if (fetchIt != null) { block(); return; }
		// After one finished attempt, later calls do nothing.
		if (tried && this.finished) return;
		
		finished = false;
		tried = true;
		uri = getParameterValue("url");
		uri.equals("");
		saveTo = getParameterValue("saveTo");
		saveTo.equals("");
		
		FetchDocument f = new FetchDocument();
		fetchIt = new Thread(f);
		fetchIt.start();

		block();	
	}

	// Reads the whole document at the given URL; null on any failure.
	private String fetch(String uri) {
		String line;
		StringBuffer buffer = new StringBuffer();
		String lineSep = System.getProperty("line.separator");
		URL url = null;

		try {
		    url = new URL(uri);
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		    return null;
		}

		BufferedReader reader = null;
		boolean success = true;
		try
		{
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
		    while ((line = reader.readLine()) != null)
		    {
		    	buffer.append(line);
		    	// Each line ends with the platform separator, including the last one.
		    	buffer.append(lineSep);
		    }
		}
		catch (IOException ex)
		{
		    print("Failed to retrieve " + url);
		    success = false;
		}
		finally
		{
		    try
		    {
		    	if(reader != null)
		    		reader.close();
		    }
		    catch (IOException ex)
		    {
		        ex.printStackTrace();
		        return null;
		    }
		}
		
		if(success)
			return buffer.toString();

	    return null;
	}


	private class FetchDocument implements Runnable {
		
		public void run() {

			try {

				String web = fetch(uri);
				if(web == null)
				{
					success = false;
					finished = true;
					// Cleared before restart() so the next action() does not block again.
					fetchIt = null;
					restart();
					return;
				}
				
				File writeTo = new File(saveTo);
				// false means an existing file is overwritten.
				FileWriter writeToFile = new FileWriter(writeTo, false);
				BufferedWriter writer = new BufferedWriter(writeToFile);
				writer.write(web, 0, web.length());
				writer.close();

				finished = true;
				fetchIt = null;
				restart();
			}
			catch(Exception e) { 
				e.printStackTrace();
				finished = true;
				success = false;
				fetchIt = null;
				restart();
			}
		}
	}
}
