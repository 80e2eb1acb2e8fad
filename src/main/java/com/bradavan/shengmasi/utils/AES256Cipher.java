/*
 * Static helpers that turn a string into encrypted Base64 text and back. Both directions get their
 * Cipher from one private factory that initialises it in the requested mode with the same key and
 * IV, so text produced by AES_Encode decodes with AES_Decode. Every checked crypto exception is
 * passed on to the caller.
 */
package com.bradavan.shengmasi.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5Padding with a fixed key and IV, Base64 (no line breaks) on the wire. The server decodes with the
 * same key, so AES_Decode is its counterpart.
 */
public class AES256Cipher {
    /**
     * AES-256 needs a 32-byte key and CBC a 16-byte IV; both bytes come from getBytes with the
     * platform's default charset.
     */
    private static final byte[] KEY = "b7Q2vX9kLm4Rt8Wz1Np6Hs3Jd5Fg0Ce2".getBytes();
    private static final byte[] IV = "Ya7Kc2Tq9Lw4Mz6R".getBytes();

    public static String AES_Encode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // PKCS5 padding rounds up to the next 16-byte block. For example, 5 UTF-8 bytes encrypt to
        // 16, which Base64 writes as 24 characters, and 16 bytes become 32 and 44 characters.
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String AES_Decode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // A wrong key or altered text usually fails with BadPaddingException, and input that is
        // not Base64 makes decode throw IllegalArgumentException.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        // A new Cipher is built per call, because an instance holds state between init and
        // doFinal; none is shared across calls or threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
