/*
 * Reads the HTML page named by the "input" parameter, cuts out the observation block and the
 * forecast section, and writes the two pieces as one fragment to the file named by "output". The
 * file is overwritten. Image sources in the forecast that start at the site root are rewritten to
 * absolute addresses. A read or write error, or a missing marker, sets success to false, which
 * makes onEnd apply the fail statements.
 */
package ralvabex.abb.weather;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import ralvabex.core.ReusableAtomicBehavior;

public class FMIAdapterBehavior extends ReusableAtomicBehavior {
	public void action() {
		String fromName=getParameterValue("input");
		String toName=getParameterValue("output");
		
		try {
			File fromFile=new File(fromName);
			// The buffer is sized from the file's length in bytes. read returns how many chars
			// were actually read, and that count trims the String below.
			int length=(int)fromFile.length();
			char[] data=new char[length];
			InputStreamReader in=new InputStreamReader(new FileInputStream(fromFile));
			BufferedReader inReader=new BufferedReader(in);
			length=inReader.read(data,0,length);
			String fromString=new String(data,0,length);
			inReader.close();
			
			String outHTML="";
			
			int start_position=0,end_position;
			
			String obsText="<div id=\"obs-text\">";
			// If the marker is absent, indexOf gives -1 and substring throws, which the catch
			// below handles.
			start_position=fromString.indexOf(obsText);
			// The 6 extends the cut past the closing "</div>" tag itself, which is 6 characters
			// long.
			end_position=fromString.indexOf("</div>",start_position)+6;
			String myObs=fromString.substring(start_position,end_position);
			outHTML+=myObs;
			
			String forecastStart="5 vuorokauden ennuste";
			String forecastEnd="<B>Havaintoasema";
			
			start_position=fromString.indexOf(forecastStart);
			// The end index stops just before the station heading, so that heading is excluded.
			end_position=fromString.indexOf(forecastEnd,start_position);
			String myForecast=fromString.substring(start_position,end_position);
			
			// Only the upper-case "SRC" form is rewritten.
			myForecast=myForecast.replaceAll("SRC=\"/","SRC=\"http://www.fmi.fi/");
			
			outHTML+="<P><B>"+myForecast+"</P>";
			
			File toFile=new File(toName);
			// false opens the file in overwrite mode.
			FileWriter outFile=new FileWriter(toFile,false);
			BufferedWriter out=new BufferedWriter(outFile);
			out.write(outHTML,0,outHTML.length());
			out.close();
		}
		catch(IOException | StringIndexOutOfBoundsException e) { // or the page lacks a marker
			e.printStackTrace();
			success=false;
		}
	}
}
