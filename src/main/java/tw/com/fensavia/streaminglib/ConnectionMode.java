/*
 * Connection modes by ordinal; get returns Error for any out-of-range index, negative included,
 * instead of throwing.
 */
package tw.com.fensavia.streaminglib;

public enum ConnectionMode {

    Error,
    None,
    TCP,
    UDP,
    Server,
    Relay;

    private static final ConnectionMode[] values = ConnectionMode.values();

    public static ConnectionMode get(int i) {
        try {
            return values[i];
        }
        catch (ArrayIndexOutOfBoundsException ioe) {
            return Error;
        }
    }
}
