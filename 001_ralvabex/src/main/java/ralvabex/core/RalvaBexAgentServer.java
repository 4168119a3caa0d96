/*
 * Serves as a minimal HTTP listener for the agent. start reads an optional "port" parameter,
 * defaulting to 8090, and launches one accept thread. Each connection gets a Handler thread that
 * reads the first request line and forwards a GET path to the agent together with the open socket.
 * The agent writes the reply and closes the socket. stop closes the server socket, which ends the
 * accept loop.
 */
package ralvabex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Simple HTTP server that forwards GET requests to the agent.
 */

class RalvaBexAgentServer implements Runnable, ParametrizedAsset
{

	RalvaBexAgent myAgent;
	Thread m_Server = null;
	public ServerSocket s_soc;
	int listenerPort = 8090;
	Vector startParameters;

	public RalvaBexAgentServer()
	{
	}

	public void setStartParameters(Vector params)
	{
		startParameters = params;
	}

	public void setAgent(RalvaBexAgent a)
	{
		myAgent = a;
	}

	public void setPort(int port)
	{
		listenerPort = port;
	}

	public void start()
	{
		String port = null;
		// The loop does not stop at a match, so the last "port" parameter wins.
		for (Iterator i = startParameters.iterator(); i.hasNext();)
		{
			BehaviorStartParameter p = (BehaviorStartParameter) i.next();
			if (p.name.equals("port"))
			{
				port = p.value;
			}
		}
		if (port != null)
		{
			// The value must be a decimal integer, or NumberFormatException is thrown.
			setPort(new Integer(port).intValue());
		}
		// A second call to start does not create a second listener thread.
		if (m_Server == null)
		{
			m_Server = new Thread(this);
			m_Server.start();
		}
	}

	public void stop()
	{
		if (m_Server != null && s_soc != null)
		{
			try
			{
				s_soc.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run()
	{
		try
		{
			// Allows up to 10 pending connections.
			s_soc = new ServerSocket(listenerPort, 10);
		} catch (IOException e)
		{
			e.printStackTrace();
			stop();
			return;
		}
		// After stop closes the socket, accept throws and the loop ends.
		while (!s_soc.isClosed())
		{
			boolean accepted = true;
			Socket c_soc = null;
			try
			{
				c_soc = s_soc.accept();
			} catch (IOException e)
			{
				accepted = false;
			}
			if (accepted)
			{
				new Thread(new Handler(c_soc)).start();
			}
		}
	}

	private class Handler implements Runnable
	{
		Socket c_soc;

		Handler(Socket soc)
		{
			c_soc = soc;
		}

		@Override
		public void run()
		{
			String strReq = "";
			try
			{
				InputStream is = c_soc.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				boolean ready = false;
				// Busy-polls up to 100000 times, without sleeping, for data; a connection that
				// sends nothing in that time is closed.
				for (int i = 0; i < 100000; i++)
				{
					if (isr.ready())
					{
						ready = true;
						break;
					}
				}
				if (ready)
				{
					// Reads only characters already buffered, which is enough for the first line.
					while (isr.ready())
					{
						char ch = (char) isr.read();
						if (ch == -1)
						{
							break;
						}
						strReq += ch;
					}
					StringTokenizer st = new StringTokenizer(strReq, "\n");
					String webRequest = st.nextToken();

					int p1 = -1;
					try
					{
						p1 = webRequest.indexOf("GET");
					} catch (NullPointerException npe)
					{
					}
					if (p1 == -1)
					{
						c_soc.close(); // only GET requests are forwarded
						return;
					}
					int p2 = -1;
					try
					{
						p2 = webRequest.lastIndexOf("HTTP");
					} catch (NullPointerException npe)
					{
					}

					int startIndex = p1 + 3;
					int endIndex = p2 == -1 ? webRequest.length() - 1 : p2 - 1;
					String message = webRequest.substring(startIndex, endIndex).trim().substring(1);

					// The socket stays open; the agent writes the response and closes it.
					myAgent.postServerEvent(new ServerEvent(message, c_soc));
				} else
				{
					c_soc.close();
				}
			} catch (IOException | RuntimeException e)
			{
				e.printStackTrace();
				try
				{
					c_soc.close();
				} catch (IOException e2)
				{
				}
			}
		}
	}
}
