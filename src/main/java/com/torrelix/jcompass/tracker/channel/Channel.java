/*
 * Message transport: gives a received payload and its sender, sends payloads, and reports whether
 * payloads are binary.
 */
package com.torrelix.jcompass.tracker.channel;

public interface Channel {
    public String getSender();
    public boolean isBinary();
    public byte[] read();
    public void write(String sender, byte[] message, boolean pending);

}
