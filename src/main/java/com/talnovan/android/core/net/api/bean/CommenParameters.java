/*
 * Plain holder for request parameters: an action, a region, a secret id, a signature, and two
 * integers named Nonce and Timestamp. Each getter and setter returns or stores its value
 * unchanged, with no validation.
 */
package com.talnovan.android.core.net.api.bean;

public class CommenParameters {

    private String Action;
    private int Nonce;
    private String Region;
    private String SecretId;
    private String Signature;
    /**
     * Stored as a 32-bit int, so only values from -2147483648 to 2147483647 fit.
     */
    private int Timestamp;

    public String getAction() {
        return Action;
    }

    public int getNonce() {
        return Nonce;
    }

    public String getRegion() {
        return Region;
    }

    public String getSecretId() {
        return SecretId;
    }

    public String getSignature() {
        return Signature;
    }

    public int getTimestamp() {
        return Timestamp;
    }

    public void setAction(String action) {
        Action = action;
    }

    public void setNonce(int nonce) {
        Nonce = nonce;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public void setSecretId(String secretId) {
        SecretId = secretId;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public void setTimestamp(int timestamp) {
        Timestamp = timestamp;
    }
}
