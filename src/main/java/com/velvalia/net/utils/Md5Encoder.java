/*
 * Hashes the bytes with MD5 and writes each of the 16 digest bytes as two lower-case hex digits,
 * masked with 0xff so negative bytes do not sign-extend, giving 32 characters.
 */
package com.velvalia.net.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a byte array as lower-case hex text.
 */
public class Md5Encoder
{
    public static String toMd5(byte[] bytes)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
