/*
 * Answers HTTP-style requests with KML documents read from the agent's DB/<local name> folder,
 * picking the file by the request's leading text. A network request also swaps the styles of
 * faulty feeders, found through the agent's beliefs, to an alert style. A weather request embeds a
 * received HTML report in the KML description. Failed reads fall back to an empty KML document,
 * and every reply gets an HTTP/1.0 200 OK header with a text/xml type.
 */
package ralvabex.abb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import ralvabex.core.InterfaceEventHandler;
import ralvabex.core.SemanticStatement;

public class ExpertAgentServerEventHandler extends InterfaceEventHandler {

	public String handle(String request) {
		
		// The pattern for the faulty-feeder belief query; it is read on every request even when
		// unused.
		String faultData = getParameterValue("faultData");
		String reply = "";
		
		if (request.startsWith("Get Network")) {
			try {
				// local kml file
				File kmlFile = new File("DB/" + myAgent.getLocalName() + "/received/network.kml");
				// The buffer is sized from the file's byte length and filled by a single read, so
				// the string is cut to the char count actually returned.
				int length = (int) kmlFile.length();
				char[] data = new char[length];
				InputStreamReader input1 = new InputStreamReader(new FileInputStream(kmlFile));
				BufferedReader reader1 = new BufferedReader(input1);
				int amt1 = reader1.read(data, 0, length);
				reply = new String(data, 0, amt1);
				reader1.close();

				// mark the two styles following each faulty feeder as alerts
				Vector feeders= getBeliefs(new SemanticStatement(faultData));
				String feeder;
				if(feeders!=null){
					for(int i=0; i<feeders.size();i++){
						feeder = ((SemanticStatement)feeders.elementAt(i)).subject;
						// Only the subject's last character is kept as the feeder number, e.g. a
						// subject ending in 3 looks up "Feeder3".
						feeder = feeder.substring(feeder.length()-1, feeder.length());
						// The first khStyleNormal after the feeder's name becomes khStyleAlert; 13
						// is the length of "khStyleNormal", so exactly that word is dropped.
						int styleIndex = reply.indexOf("khStyleNormal", reply.indexOf("Feeder"+feeder));
						if (reply.indexOf("Feeder"+feeder) == -1 || styleIndex == -1) continue; // not in the network
						reply=reply.substring(0,styleIndex)+"khStyleAlert"+reply.substring(styleIndex+13);
						// Searching again from the first replacement finds the feeder's next
						// mention and swaps the style after it too; a missing mention moves on to
						// the next feeder.
						if (reply.indexOf("Feeder"+feeder, styleIndex) == -1) continue;
						styleIndex = reply.indexOf("khStyleNormal", reply.indexOf("Feeder"+feeder, styleIndex));
						if (styleIndex == -1) continue;
						reply=reply.substring(0,styleIndex)+"khStyleAlert"+reply.substring(styleIndex+13);
					}
				}
					
			} catch (IOException exc) {
				exc.printStackTrace();
				// A missing or unreadable network file gives an empty KML document, and no feeders
				// are marked.
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document></Document></kml>";
			}
			
		}else if (request.startsWith("Get Weather")) { 
			try {
				// local kml file
				File kmlFile = new File("DB/" + myAgent.getLocalName() + "/weather.kml");
				int length = (int) kmlFile.length();
				char[] data = new char[length];
				InputStreamReader input1 = new InputStreamReader(new FileInputStream(kmlFile));
				BufferedReader reader1 = new BufferedReader(input1);
				int amt1 = reader1.read(data, 0, length);
				reply = new String(data, 0, amt1);
				reader1.close();
				
				File weatherFile = new File("DB/" + myAgent.getLocalName() + "/received/weather.htm");
				length = (int) weatherFile.length();
				data = new char[length];
				InputStreamReader inp = new InputStreamReader(new FileInputStream(weatherFile));
				BufferedReader reader = new BufferedReader(inp);
				amt1 = reader.read(data, 0, length);
				String weather = new String(data, 0, amt1);
				reader.close();
				
				// Turns ä and ö into HTML entities before the report is wrapped in CDATA.
				weather = weather.replaceAll("\u00e4", "&auml;").replaceAll("\u00f6", "&ouml;");
				// The report goes right after the first opening description tag, whose 13
				// characters are kept, so the KML's own description text follows the CDATA block.
				int descriptionIndex = reply.indexOf("<description>");
				reply = reply.substring(0,descriptionIndex+13)+"<![CDATA[" + weather+"]]>"+reply.substring(descriptionIndex+13);
					
			} catch (IOException exc) {
				exc.printStackTrace();
				if (reply.equals("")) reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document></Document></kml>"; // no weather.kml; without weather.htm its description stays empty
			}
		} else if (request.startsWith("Get Faults")) {
			try {
				// local kml file
				File kmlFile = new File("DB/" + myAgent.getLocalName() + "/received/location.kml");
				int length = (int) kmlFile.length();
				char[] data = new char[length];
				InputStreamReader input1 = new InputStreamReader(new FileInputStream(kmlFile));
				BufferedReader reader1 = new BufferedReader(input1);
				int amt1 = reader1.read(data, 0, length);
				reply = new String(data, 0, amt1);
				reader1.close();					
			} catch (IOException exc) {
				// Unlike the network and weather branches, this failure is not printed.
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document></Document></kml>";
			}
		} else if (request.startsWith("Get Alerts")) {
			try {
				// local kml file
				File kmlFile = new File("DB/" + myAgent.getLocalName() + "/received/fire.kml");
				int length = (int) kmlFile.length();
				char[] data = new char[length];
				InputStreamReader input1 = new InputStreamReader(new FileInputStream(kmlFile));
				BufferedReader reader1 = new BufferedReader(input1);
				int amt1 = reader1.read(data, 0, length);
				reply = new String(data, 0, amt1);
				reader1.close();					
			} catch (IOException exc) {
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml><Document></Document></kml>";
			}
		}  
		// A request matching no prefix still gets a 200 response, with an empty body.
		return "HTTP/1.0 200 OK \r\nContent-Type: text/xml\r\n\r\n" + reply; 
	}
	
}
