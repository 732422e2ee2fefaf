/*
 * Keeps one RSA key pair in PreferenceStore as two Base64 strings and uses its private half to
 * unwrap the stored AES key. keyPair rebuilds the pair from those strings, or makes and stores a
 * new 2048-bit pair when either is missing. getRsaKey returns the public half, and getAesKey
 * decrypts the "aes_encryption_key" entry. Once the pair is replaced, a value wrapped under the
 * old pair no longer decrypts.
 */
package briroro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The SDK's RSA key pair (made once, kept in PreferenceStore) and the AES key it wraps
 * ("aes_encryption_key").
 */
public final class KeyProvider {

    /**
     * The stored AES value decrypts only if it was encrypted with this same RSA padding.
     */
    public static final String TRANSFORMATION = "RSA/NONE/PKCS1Padding";

    /** The public key that wraps the AES key; null when no key pair can be made. */
    public static Key getRsaKey(Context context) {
        // The pair is reloaded from the store on each call, so the first call on a fresh store
        // generates and saves it.
        KeyPair pair = keyPair();
        return pair != null ? pair.getPublic() : null;
    }

    /** The AES key, unwrapped with the private key; null when none is stored. */
    public static String getAesKey(Context context) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String wrapped = PreferenceStore.getInstance().get("aes_encryption_key");
        KeyPair pair = keyPair();
        // An absent or empty entry and a missing pair both give null rather than an exception.
        if (TextUtils.isEmpty(wrapped) || pair == null) {
            return null;
        }
        return RsaCipher.decrypt(TRANSFORMATION, pair.getPrivate(), wrapped);
    }

    /**
     * Synchronized so that two first-time callers cannot each generate a pair and overwrite each
     * other's stored halves.
     */
    static synchronized KeyPair keyPair() {
        PreferenceStore store = PreferenceStore.getInstance();
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            String publicKey = store.get("rsa_public_key");
            String privateKey = store.get("rsa_private_key");
            // Both halves must be stored; if only one is present, a new pair is generated and both
            // entries are overwritten.
            if (publicKey != null && privateKey != null) {
                return new KeyPair(
                        factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            store.put("rsa_public_key", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
            store.put("rsa_private_key", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
            return pair;
        } catch (GeneralSecurityException e) {
            // A stored half that does not parse as an RSA key ends here and gives null.
            DebugLog.logThrowable("##KeyProvider##", "no RSA key pair", e);
            return null;
        }
    }
}
