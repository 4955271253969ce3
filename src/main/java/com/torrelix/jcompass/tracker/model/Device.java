package com.torrelix.jcompass.tracker.model;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.tracker.channel.Channel;
import com.torrelix.jcompass.tracker.channel.DataSmsChannel;
import com.torrelix.jcompass.tracker.channel.SmsChannel;
import com.torrelix.jcompass.tracker.protocol.Protocol;

/**
 * A contact's phone and the protocol its messages are encoded with.
 */
public class Device {
    private String mContact;
    private Protocol mProtocol;

    public Device(String contact, Protocol protocol) {
        mContact = contact;
        mProtocol = protocol;
    }

    public Protocol getProtocol() {
        return mProtocol;
    }

    public void setProtocol(Protocol protocol) {
        mProtocol = protocol;
    }

    /**
     * A binary protocol goes out as a data SMS, any other as a text SMS.
     */
    public void sendMessage(Message message) {
        Channel channel;
        if (mProtocol.isBinary()) {
            channel = new DataSmsChannel(App.getContext());
        } else {
            channel = new SmsChannel(App.getContext());
        }
        channel.write(mContact, mProtocol.encode(message), true);
    }

    /**
     * True once the command is handed to the channel; delivery is not awaited.
     */
    public boolean sendCommand(Command command) {
        sendMessage(command);
        return true;
    }
}
