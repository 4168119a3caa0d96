/*
 * Downloads a URL's text on a separate thread and writes it to a file, so the agent's scheduler is
 * not held up while it waits. action starts the thread and then blocks. The thread writes the
 * file, sets finished and success, clears fetchIt and calls restart to wake the behaviour. The
 * fields uri, saveTo and fetchIt, along with the inherited flags, are shared between the agent
 * thread and the fetch thread.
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

/**
 * fetches data from a URL and saves it to a file, performed asynchronously
 */


public class HttpDataFetcherBehavior extends ReusableAtomicBehavior
{
  String uri;
  String saveTo;
  Thread fetchIt;
  boolean tried = false;
  private class FetchDocument implements Runnable
  {
    @Override
    public void run()
    {
      try
      {
        String webPage = fetch(uri);

        if (webPage == null)
        {
          success = false;
          finished = true;
          fetchIt = null;
          restart();
          return;
        }

        File f = new File(saveTo);
        FileWriter fw = new FileWriter(f, false);
        BufferedWriter fw_bw = new BufferedWriter(fw);
        fw_bw.write(webPage, 0, webPage.length());
        fw_bw.close();

        finished = true;
        fetchIt = null;
        restart();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        finished = true;
        success = false;
        fetchIt = null;
        restart();
        return;
      }
    }

  }

  public void action()
  {
    // A fetch is still in progress, so wait again until the thread calls restart.
    if (fetchIt != null)
    {
      block();
      return;
    }
    // Once a fetch has been started and has ended, further calls return without fetching again.
    if (tried && finished)
      return;
    finished = false;
    tried = true;
    uri = getParameterValue("url");
    // Throws if the parameter is missing
    uri.equals("");
    saveTo = getParameterValue("saveTo");
    saveTo.equals("");
    FetchDocument fd = new FetchDocument();
    fetchIt = new Thread(fd);
    fetchIt.start();
    block();
  }
  
  /**
   * Reads the resource line by line and ends every line with the platform separator, so the lines
   * "a" and "b" give "a\nb\n" on Unix. Returns null if the URL is malformed, reading fails or the
   * reader cannot be closed.
   */
  private String fetch(String url)
  {
    String str, result;
    String NEWLINE = System.getProperty("line.separator");
    BufferedReader rd = null;
    URL urlObj = null;
    boolean success = true;
    try
    {
      urlObj = new URL(url);
    }
    catch (MalformedURLException e1)
    {
      e1.printStackTrace();
      return null;
    }
    StringBuffer sb = new StringBuffer();
    try
    {
      rd = new BufferedReader(new InputStreamReader(urlObj.openStream()));
      while ((str = rd.readLine()) != null)
      {
        sb.append(str).append(NEWLINE);
      }
    }
    catch (IOException e)
    {
      print("Failed to retrieve " + urlObj);
      success = false;
    }
    finally
    {
      try
      {
        if (rd != null)
          rd.close();
      } catch (IOException e)
      {
        e.printStackTrace();
        return null;
      }
    }
    if (success)
      result = sb.toString();
    else
      result = null;

    return result;
  }
  
}
