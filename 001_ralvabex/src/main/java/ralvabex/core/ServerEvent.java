/*
 * Pairs a received message with the socket it arrived on.
 */
package ralvabex.core;

import java.net.Socket;

public class ServerEvent
{
	String message;
	Socket socket;
        
	public ServerEvent(String message,Socket socket)
	{
		this.message=message;
		this.socket=socket;
	}
}
