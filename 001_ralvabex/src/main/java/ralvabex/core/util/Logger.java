package ralvabex.core.util;

import java.io.OutputStream;
import java.io.PrintStream;

// Print stream that copies everything written to it into the old output stream as well
public class Logger extends PrintStream {
	public PrintStream oldOut;
	public Logger(OutputStream stream) {
		super(stream);
	}
	public void write(byte[] buf, int off, int len) {
		oldOut.write(buf,off,len);
		super.write(buf, off, len);
	}
}
