/*
 * Helpers for equals and hashCode: a null-tolerant equality test and a multiply-by-37-and-add hash
 * chain seeded with 17.
 */
package com.dalnezo.makefont.commutil.http;

public final class HashUtil {

    public static final int HASH_SEED = 17;
    public static final int HASH_OFFSET = 37;

    public static int appendHash(final int hash, final Object obj) {
        return combineHash(hash, obj != null ? obj.hashCode() : 0);
    }
    public static boolean equalObjects(Object a, Object b) {
       return a == null ? b == null : a.equals(b);
    }
    public static int combineHash(final int hash, final int hashcode) {
        // Each step multiplies the running hash by 37 and adds the next code, so order matters:
        // seed 17 with codes 1 then 2 gives (629+1)*37+2 = 23312.
        return hash * HASH_OFFSET + hashcode;
    }
}
