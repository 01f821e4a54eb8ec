/*
 * Runs an external command and returns its output as one string: error output, then a newline,
 * then standard output, or an empty string if starting or reading fails.
 */
package tw.com.fensavia.rxdblib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBExeCmd {
    public static String exec(String[] commands) {
        Process process = null;
        InputStream inputStream = null,errorStream=null;
        byte[] buf;
        ProcessBuilder pb = new ProcessBuilder(commands);
        String result;
        
        try {
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Throws IOException if the command cannot be started, which leads to the empty
            // result.
            process=pb.start();
            int c;
            errorStream=process.getErrorStream();
			inputStream=process.getInputStream();
			// stdout is drained on its own thread while stderr is read here, so the command never
			// waits on a full pipe; the error text still comes first in the result.
			final InputStream stdout = inputStream;
			final ByteArrayOutputStream outText = new ByteArrayOutputStream();
			Thread stdoutReader = new Thread() {
				public void run() {
					try {
						int b;
						while ((b = stdout.read()) != -1)
							outText.write(b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			stdoutReader.start();
			// Blocks until the command closes its error stream.
			while( (c=errorStream.read()) != -1) 
			    out.write(c);
			out.write('\n');
			// Waits for the reader thread so all of standard output is in outText before it is
			// appended; an interruption here ends in the general catch.
			stdoutReader.join();
			outText.writeTo(out);
			buf = out.toByteArray();
            // Decoded with the platform default charset; for example, a command that writes only
            // "ok" to standard output gives "\nok".
            result = new String(buf);
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }
        catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        finally {
            // Both streams are closed and the process destroyed on every path, including failures.
            try {
                if(errorStream != null)
                	errorStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
            	if(process!=null)
            		process.destroy();
            }
        }
        return result;
    }
}
