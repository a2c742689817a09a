/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding. The UTF-8 bytes of string
 * keys and IVs are copied into a 32-byte key buffer and a 16-byte IV buffer, which are kept in
 * fields and reused on every call. The string-level pair derives the key through sha256Hex,
 * handles Base64 at the edges, and adds or strips one 16-byte random block around crypt. Checked
 * exceptions escape unchecked through sneakyThrow, except in decryption, which reports them and
 * returns an empty string.
 */
package com.weldalia.authentication.internal.dataencryption.utils.crypt;

import android.util.Base64;

import androidx.annotation.VisibleForTesting;

import com.weldalia.trueidsdk.internal.AuthErrorReporter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLibImpl {
    public Cipher cipher;
    public byte[] keyBytes;
    public byte[] ivBytes;

    public CryptLibImpl() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyBytes = new byte[32];
            ivBytes = new byte[16];
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Encrypt/Decrypt routine
    public byte[] crypt(String text, String key, EncryptMode mode, String iv) {
        try {
            // Copies are capped at the buffer sizes, so a 40-byte key uses only its first 32
            // bytes. A shorter key or IV leaves the remaining bytes as an earlier call set them,
            // or zero on a new instance.
            int len = key.getBytes(StandardCharsets.UTF_8).length;
            if (key.getBytes(StandardCharsets.UTF_8).length > keyBytes.length)
                len = keyBytes.length;

            int ivLenth = iv.getBytes(StandardCharsets.UTF_8).length;
            if (iv.getBytes(StandardCharsets.UTF_8).length > ivBytes.length)
                ivLenth = ivBytes.length;

            System.arraycopy(key.getBytes(StandardCharsets.UTF_8), 0, keyBytes, 0, len);
            System.arraycopy(iv.getBytes(StandardCharsets.UTF_8), 0, ivBytes, 0, ivLenth);
            SecretKeySpec keySpec = new SecretKeySpec(
                    keyBytes, "AES");

            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            // Any mode other than ENCRYPT decrypts. Encryption returns raw cipher bytes, while
            // decryption expects Base64 text.
            if (mode.equals(EncryptMode.ENCRYPT)) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

                return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

                byte[] decodedValue = Base64.decode(text.getBytes(), Base64.DEFAULT);

                return cipher.doFinal(decodedValue);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Encrypts string and encode in Base64
    public String encryptPlainTextWithRandomIV(String text, String key) {
        String iv = randomHex();
        // The prefix is 16 ASCII characters, exactly one AES block. For "abc" the plaintext
        // becomes 19 bytes, which padding turns into 32 bytes of ciphertext.
        iv = iv + text;
        // The derived key is 32 ASCII characters, which exactly fills the key buffer for AES-256.
        byte[] encryptedTextBytes = crypt(iv, sha256Hex(key, 32), EncryptMode.ENCRYPT, randomHex());
        return Base64.encodeToString(encryptedTextBytes, Base64.DEFAULT);
    }

    public String decryptCipherTextWithRandomIV(String text, String key) {
        // Set before the try so the report below can still read a length when crypt throws.
        byte[] decryptedTextBytes = new byte[0];
        String out = null;
        try{
            decryptedTextBytes = crypt(text, sha256Hex(key, 32), EncryptMode.DECRYPT, randomHex());
            // The first block holds the random prefix, which decrypts to garbage under this IV.
            out = new String(decryptedTextBytes, 16, decryptedTextBytes.length - 16);
            return out;
        }catch (Exception e){
            // Reached on any crypt failure or on a result shorter than 16 bytes, and in either
            // case the caller gets an empty string.
            HashMap<String, String> crashParams = new HashMap<>();
            crashParams.put("Key","CryptLib");
            crashParams.put("Value","value cipherText is " + text
                    + " and value bytes length is " + decryptedTextBytes.length
                    + " and value out length is " + (out == null ? 0 : out.length())
                    + " Exception : " + e.getLocalizedMessage());
            AuthErrorReporter.record(new Exception(e.getLocalizedMessage()),crashParams);
            return "";
        }

    }

    // Generate a 256 bit key from a seed value
    public String sha256Hex(String seed, int keyLength) {
        String sha256hex = null;
            try {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(seed.getBytes(StandardCharsets.UTF_8)); // Change this to UTF-16 if
                // needed
                byte[] digest = sha256.digest();
                StringBuilder readableHash = new StringBuilder();
                for (byte b : digest) {
                    readableHash.append(String.format("%02x", b));
                }
                // A 32-byte digest gives 64 hex characters, and all of them are returned when
                // keyLength exceeds 64. With keyLength 32, the result keeps only the first 16
                // digest bytes.
                if(keyLength > readableHash.toString().length())
                    sha256hex = readableHash.toString();
                else
                    sha256hex = readableHash.toString().substring(0,keyLength);

            } catch (Exception e) {
                throw sneakyThrow(e);
            }

        return sha256hex;
    }

    public final String randomHex() {
        SecureRandom random = new SecureRandom();
        byte bytes[] = new byte[16];
        random.nextBytes(bytes);
        StringBuilder readableHash = new StringBuilder();
        for (byte b : bytes) {
            readableHash.append(String.format("%02x", b));
        }
        // The 32 hex characters are cut to 16, which encode the first 8 random bytes and exactly
        // fill the IV buffer.
        if(16 > readableHash.toString().length())
            return readableHash.toString();
        else
            return readableHash.toString().substring(0,16);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so checked exceptions pass undeclared.
        // The method never returns; its return type only lets callers write throw.
        throw (T) thrown;
    }

    @VisibleForTesting
    public enum EncryptMode {ENCRYPT, DECRYPT}

}
