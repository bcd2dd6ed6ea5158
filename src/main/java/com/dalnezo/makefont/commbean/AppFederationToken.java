/*
 * Serializable holder for a set of temporary storage credentials: an access key id and secret, a
 * security token, an expiration string, an endpoint and three bucket names. Every field is a
 * String that plain accessors set and read. Nothing here parses, checks or derives a value, so
 * Expiration stays in whatever text form the caller supplied.
 */
package com.dalnezo.makefont.commbean;

import java.io.Serializable;

public class AppFederationToken  implements Serializable {

    /**
     * A fixed id, so Java serialization of saved or passed instances keeps matching this class
     * while its fields stay compatible.
     */
    private static final long serialVersionUID = 7701061760905106453L;
    /**
     * The fields start with capitals, so most setters assign them without this.
     */
    private String AccessKeyId;
    private String AccessKeySecret;
    private String Bucket;
    private String Bucket_Safe;
    private String BackView_Bucket;
    private String EndPoint;
    private String Expiration;
    private String SecurityToken;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getBucket() {
        return Bucket;
    }

    public void setBucket(String bucket) {
        Bucket = bucket;
    }

    public String getBucket_Safe() {
        return Bucket_Safe;
    }

    public void setBucket_Safe(String bucket_Safe) {
        Bucket_Safe = bucket_Safe;
    }

    public String getBackView_Bucket() {
        return BackView_Bucket;
    }

    /**
     * The parameter here has the same name as the field, so the assignment needs this. to reach
     * the field.
     */
    public void setBackView_Bucket(String BackView_Bucket) {
        this.BackView_Bucket = BackView_Bucket;
    }

    public String getEndPoint() {
        return EndPoint;
    }

    public void setEndPoint(String endPoint) {
        EndPoint = endPoint;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    @Override
    public String toString() {
        return "OssFederationToken{" +
                "AccessKeyId='" + AccessKeyId + '\'' +
                ", AccessKeySecret='" + AccessKeySecret + '\'' +
                ", Bucket='" + Bucket + '\'' +
                ", Bucket_Safe='" + Bucket_Safe + '\'' +
                ", EndPoint='" + EndPoint + '\'' +
                ", Expiration='" + Expiration + '\'' +
                ", SecurityToken='" + SecurityToken + '\'' +
                '}';
    }
}
