/*
 * Encrypts and decrypts strings with AES, keeping the AES key in the preference store under
 * "aes_encryption_key" only in RSA-wrapped form. When no wrapped key is stored, encrypt makes a
 * random UUID string the key, wraps it with KeyProvider's RSA key and saves the result. Otherwise,
 * and on every decrypt, the key comes from KeyProvider.getAesKey. Decrypt never creates a key.
 */
package briroro;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class CipherHelper {
    public static CipherHelper instance = new CipherHelper();

    public static CipherHelper getInstance() {
        return instance;
    }

    /**
     * Picks the key by one of two paths, then hands it with str to AesCipher.encrypt; exceptions
     * from the cipher calls propagate to the caller.
     */
    public static String encrypt(String str, Context context) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        boolean empty = TextUtils.isEmpty(PreferenceStore.getInstance().get("aes_encryption_key"));
        // Stays null when KeyProvider returns no RSA key or wrapping yields empty text, and that
        // null still reaches AesCipher.encrypt.
        String aesKey = null;
        if (empty) {
            // No stored key yet: create one and store it wrapped with the RSA key
            String newKey = UUID.randomUUID().toString();
            Key rsaKey = KeyProvider.getRsaKey(context);
            if (rsaKey != null) {
                String wrappedKey = RsaCipher.encrypt("RSA/NONE/PKCS1Padding", rsaKey, newKey);
                if (TextUtils.isEmpty(wrappedKey)) {
                    // Storing empty text keeps the "no key" state, so the next call tries to
                    // create a fresh key again.
                    PreferenceStore.getInstance().put("aes_encryption_key", "");
                } else {
                    PreferenceStore.getInstance().put("aes_encryption_key", wrappedKey);
                    // The plain UUID is used directly for this call; only its wrapped form is
                    // persisted.
                    aesKey = newKey;
                }
            }
        } else {
            aesKey = KeyProvider.getAesKey(context);
        }
        return AesCipher.encrypt(aesKey, str);
    }

    @Nullable
    public static String decrypt(String str, Context context) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipher.decrypt(KeyProvider.getAesKey(context), str);
    }
}
