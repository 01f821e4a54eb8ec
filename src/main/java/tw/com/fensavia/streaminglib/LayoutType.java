package tw.com.fensavia.streaminglib;

/**
 * How many cells the live view shows; the Decoder scales its picture to fit one cell.
 */
public enum LayoutType {
    SINGLE,
    DUAL_PORTRAIT,
    DUAL_LANDSCAPE,
    QUAD
}
