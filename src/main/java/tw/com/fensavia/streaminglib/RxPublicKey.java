/*
 * Builds an RSA PublicKey from a modulus and a public exponent given as digit strings: either the
 * fixed hexadecimal pair held in this class or a pair the caller supplies in any radix. Both
 * methods feed the two BigIntegers into an RSAPublicKeySpec and let the RSA KeyFactory make the
 * key.
 */
package tw.com.fensavia.streaminglib;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

public class RxPublicKey {
    final static String modulus = "B1AFEF5FC276393BFC16480E4489EC1C6A448BC1E1E350C423A3ED4441B1BF9C9BEC45A42F62BE16A32097A4174677C85A4C46C5DC9E139DB8C9C1E3191DCAA2F362F5B7D0202054F4B396F388E381F0C7C763C339E9B8531E28F474D6E4BD2E45A72E8A61901C3E32204F5D942F55BED469C92F8E223EA9BF281834497C92A1";
    final static String publicExponent = "010001";

    public static PublicKey getRxPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException {
        final RSAPublicKeySpec spec;
        final PublicKey pubKey;

        // Both constants are parsed as base 16. A character that is not a hex digit would throw
        // NumberFormatException here.
        spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(publicExponent, 16));
        pubKey = KeyFactory.getInstance("RSA").generatePublic(spec);

        return pubKey;
    }

    /**
     * The hex argument is the radix passed to BigInteger, so 16 reads hex digits and 10 reads
     * decimal. A digit that is invalid for that radix throws NumberFormatException.
     */
    public static PublicKey getRxPublicKey(String modulus, String publicExponent, int hex) throws InvalidKeySpecException, NoSuchAlgorithmException {
        final RSAPublicKeySpec spec;
        final PublicKey pubKey;

        spec = new RSAPublicKeySpec(new BigInteger(modulus, hex), new BigInteger(publicExponent, hex));
        pubKey = KeyFactory.getInstance("RSA").generatePublic(spec);

        return pubKey;
    }
}
