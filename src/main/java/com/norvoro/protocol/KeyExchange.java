/*
 * Three calls for a two-byte key exchange, implemented over HTTP by CloudServiceClient.
 */
package com.norvoro.protocol;

public interface KeyExchange
{
    public byte[] getKeys();
    public byte[] calcComKey(byte[] input);
    public void sendRecipientKey(byte[] bs);
}
