package com.renrarex.mymotoexam.data;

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

/** 【AES 解密工具類】
 *   使用 Android AES 解密工具類. 以內建金鑰進行解密.
 *
 *   工具類別
 *   AesUtil					AES 解密工具類.
 * */
public class AesUtil {
    /** 使用 AES 金鑰解密 Base64 編碼的字串, 回傳解密內容。
     * AES 金鑰取自內建字串的前 16 位元組, IV 與金鑰相同.
     * @param v String, 待解密的 Base64 編碼字串.
     * @return String, 解密後的字串. (解密失敗時拋出例外)
     * */
    public static String decryptBase64(String v) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Base64.DEFAULT tolerates line breaks in the input; a null or malformed string throws
        // before any decryption happens.
        byte[] srcBytes = Base64.decode(v, Base64.DEFAULT);  // 將 Base64 字串轉換為 byte array
        // The key is the first 16 bytes of this literal's UTF-8 form; padKey truncates the rest,
        // so only those leading characters matter.
        byte[] goodKey = padKey("ABCDEFGHIJKLMNOPQRSTUVWXYZ==");
        // The same 16 bytes serve as both key and IV, so callers must have encrypted with that
        // same pairing or the output fails padding checks.
        byte[] decryptBytes = aesDecrypt(srcBytes,goodKey,goodKey);  // 進行 AES 解密
        // Decrypted bytes are read as UTF-8; content encrypted from another charset would come
        // back garbled without an error.
        return new String(decryptBytes, "UTF-8");  // 將解密後的 byte array 轉換為字串
    }

    /** 使用AES CBC 模式解密資料。
     * @param value 待解密的資料
     * @param aesKey 解密用金鑰
     * @param aesIv 解密用 IV key
     * @return byte[] 解密後的資料
     */
    public static byte[] aesDecrypt(byte[] value, byte[] aesKey, byte[] aesIv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // CBC with PKCS5 padding means the input length must be a multiple of 16 bytes, otherwise
        // doFinal throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
        IvParameterSpec iv = new IvParameterSpec(aesIv);
        // The IV must be exactly 16 bytes for AES, or init throws
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        // A wrong key or IV usually surfaces here as BadPaddingException rather than as wrong
        // text.
        byte[] decryptedBytes = cipher.doFinal(value);
        return decryptedBytes;
    }

    /**
     * Always yields 16 bytes, which selects AES-128; strings shorter than 16 bytes are
     * zero-filled.
     */
    private static byte[] padKey(String value) throws UnsupportedEncodingException {
        // AES 金鑰長度需要是 128 位元（16 位元組）, 不足補 0, 超過截斷
        byte[] paddedKey = new byte[16];
        byte[] originalKeyBytes = value.getBytes("UTF-8");
        // Copies at most 16 bytes; for example a 28-byte input keeps bytes 0 to 15 and drops the
        // last 12.
        System.arraycopy(originalKeyBytes, 0, paddedKey, 0, Math.min(originalKeyBytes.length, 16));
        return paddedKey;
    }
}
