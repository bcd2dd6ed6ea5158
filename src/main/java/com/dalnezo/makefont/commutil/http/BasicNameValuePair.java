/*
 * Immutable name/value pair whose name must be non-null while the value may be null. Equality and
 * hashing both cover the name and the value, and a null value equals only another null value. The
 * text form is "name=value", or just the name when there is no value.
 */
package com.dalnezo.makefont.commutil.http;

import java.io.Serializable;

/**
 * 实现接口 NameValuePair
 */
public class BasicNameValuePair implements NameValuePair, Serializable, Cloneable   {

    private static final long serialVersionUID = -6437800749411518984L;

    private final String name;
    private final String value;

    public BasicNameValuePair(final String name, final String value) {
        super();
        // A null name throws IllegalArgumentException from Preconditions here, so every other
        // method can dereference name without a check.
        this.name = Preconditions.requireNonNull(name, "Name");
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        if (this.value == null) {
            return name;
        } else {
            // The builder is sized exactly: for name "ab" and value "c" the capacity is 2+1+1 = 4.
            final int len = this.name.length() + 1 + this.value.length();
            return new StringBuilder(len).append(this.name).append("=").append(this.value).toString();
        }
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof BasicNameValuePair) {
            final BasicNameValuePair that = (BasicNameValuePair) object;
            // Because the check is instanceof, an instance of a subclass can compare equal to a
            // plain BasicNameValuePair.
            return this.name.equals(that.name)
                    && HashUtil.equalObjects(this.value, that.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: for name "a" (hash 97) and a null value, 17*37+97 = 726, then 726*37+0 = 26862.
        int hash = HashUtil.HASH_SEED;
        hash = HashUtil.appendHash(hash, this.name);
        hash = HashUtil.appendHash(hash, this.value);
        return hash;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() returns a shallow copy, and sharing
            // the two String fields is harmless since strings are immutable.
            throw new Error(e);
        }
    }
}
