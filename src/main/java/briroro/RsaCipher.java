/*
 * Encrypts a UTF-8 string and returns the ciphertext as Base64 without line breaks, and decrypts
 * the reverse way. The caller supplies the transformation and key, and both sides must use the
 * same transformation. Every cryptographic failure reaches the caller as a checked exception.
 */
package briroro;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA for short texts (keys), Base64 on the outside.
 */
public final class RsaCipher {

    public static String encrypt(String transformation, Key key, String text) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With RSA the plaintext must fit one block, for example at most 245 bytes for a 2048-bit
        // key with PKCS#1 padding; longer text makes doFinal throw IllegalBlockSizeException.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String transformation, Key key, String text) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
