package tw.com.fensavia.streaminglib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Perform hop probing by directly invoking native<b>ping</b>.
 */
public class HopProbe {

    public final static String TAG = "HopProbe";

    /**
     * Issue an ping utility to achieve "pinging with increasing TTL" behavior
     *
     * @param address
     *            The target IP Address to be probed
     * @param max_ttl
     * @return If succeeded, the hops from local to address. Otherwise -1.
     * @throws TTLExceededException
     *             , TimeoutException, ProbeException
     */
    public static int probe(String address, int max_ttl) throws ProbeException {
        // Uses a one-second ping deadline (-w 1).
        return HopProbe.probe(address, max_ttl, 1);
    }

    // Issue an ping to achieve "pinging with increasing TTL" behavior
    public static int probe(String address, int max_ttl, int timeOut) throws ProbeException {
        // Tries TTL 1 up to max_ttl and returns the first TTL that gets a reply. "Time to live
        // exceeded" moves on to the next TTL, or throws TTLExceededException at max_ttl. Any other
        // output, including the empty string from a rejected address, throws TimeoutException.
        // Returns -1 when max_ttl is below 1.
        int ttl = 1;
        while (ttl <= max_ttl) {
            String pingResult = ping(address, ttl, timeOut);

            // Reads the reply count from the summary, for example "1 packets transmitted, 1
            // received" gives 1.
            Pattern rp = Pattern.compile("(\\d+) received");
            Matcher rResult = rp.matcher(pingResult);

            try {
                if (rResult.find() && Integer.parseInt(rResult.group(1)) > 0) {
                    return ttl;
                }

                else if (pingResult.contains("Time to live exceeded")) {
                    if (ttl == max_ttl) {
                        throw new TTLExceededException("Max TTL too small");
                    } else {
                        ttl++;
                    }
                } else {
                    throw new TimeoutException("Timeout on #" + ttl + " hop");
                }
            } catch (NumberFormatException e) {
                // rarely reach here
                return -1;
            }
        }
        return -1;
    }

    // Perform direct ping via calling "ping"
    public String ping(String address) {
        return runPing("-c 1", address);
    }

    // Perform direct ping via calling "ping"
    public String ping(String address, int ttl) {
        return runPing("-c 1 -t " + ttl, address);
    }

    public static String ping(String address, int ttl, int timeOut) {
        return runPing("-c 1 -t " + ttl + " -w " + timeOut, address);
    }

    // Specify additional parameter for "ping"
    public String ping(String address, String parameter) {
        return runPing(parameter, address);
    }

    // Build the "ping" argument list with the address passed as a single argument
    private static String runPing(String options, String address) {
        // String.valueOf turns null into "null". An empty target, or one starting with a dash,
        // returns "" without running ping, so it cannot be taken as an option.
        String target = String.valueOf(address).trim();
        if (target.isEmpty() || target.startsWith("-")) {
            return "";
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add("ping");
        // Options are split on whitespace into separate arguments. exec with an array starts ping
        // directly, with no shell.
        StringTokenizer st = new StringTokenizer(String.valueOf(options));
        while (st.hasMoreTokens()) {
            cmd.add(st.nextToken());
        }
        cmd.add(target);
        return runProcess(cmd.toArray(new String[cmd.size()]));
    }

    // Execute the command and retrive the result
    private static String runProcess(String[] cmd) {
        String output = "";
        try {
            Process pingProcess = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer sb = new StringBuffer();
            int read = 0;
            // Collects standard output until end of stream. Standard error is not read.
            while ((read = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
            }
            reader.close();
            output = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * TTLExceededException and TimeoutException both extend ProbeException, so callers can catch
     * that one type.
     */
    public static class TTLExceededException extends ProbeException {
        private static final long serialVersionUID = -6081936852535349476L;

        public TTLExceededException() {
            super();
        }

        public TTLExceededException(String msg) {
            super(msg);
        }
    }

    public static class TimeoutException extends ProbeException {
        private static final long serialVersionUID = -2441414448769694939L;

        public TimeoutException() {
            super();
        }

        public TimeoutException(String msg) {
            super(msg);
        }
    }

    public static class ProbeException extends Exception {
        private static final long serialVersionUID = 5338569729886447588L;

        public ProbeException() {
            super();
        }

        public ProbeException(String msg) {
            super(msg);
        }
    }
}
