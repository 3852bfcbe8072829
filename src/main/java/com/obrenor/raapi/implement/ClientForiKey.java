package com.obrenor.raapi.implement;

/**
 * Base of the certificate clients: connecting to the key store and releasing the client.
 */
public abstract class ClientForiKey {

    public abstract int connect(String pin, String str1);

    public abstract void destory();
}
