package com.torrelix.jcompass.tracker.protocol;

import com.torrelix.jcompass.tracker.model.Message;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binary format, sent as a data SMS: the bytes A7 5C (0xA7 never starts UTF-8 text) and the
 * version 01, then in DataOutputStream form the type (writeUTF), the id (writeInt) and for each
 * body entry a key byte and a value. The key byte is 1 to 12 for the keys in KEYS, in that order,
 * or 0 followed by the key (writeUTF) for any other. The value is a kind byte and the value: 'I'
 * writeInt, 'J' writeLong, 'F' writeFloat, 'D' writeDouble, 'S' writeUTF. A full position with
 * provider "network" takes 104 bytes, within the 133 bytes of one data SMS.
 */
public class JscProtocol extends Protocol {
    private static final byte[] MAGIC = {(byte) 0xA7, 0x5C, 0x01};
    private static final String[] KEYS = {"command", "latitude", "longitude", "altitude", "speed",
            "provider", "fixtime", "accuracy", "cid", "lac", "mcc", "mnc"};

    @Override
    public String getName() {
        return "jsc";
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public boolean detect(byte[] data) {
        return data.length >= MAGIC.length && data[0] == MAGIC[0] && data[1] == MAGIC[1] && data[2] == MAGIC[2];
    }

    @Override
    public Message decode(byte[] data) {
        if (!detect(data)) {
            return null;
        }

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, MAGIC.length, data.length - MAGIC.length));
            String type = in.readUTF();
            int id = in.readInt();
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            while (in.available() > 0) {
                int tag = in.readUnsignedByte();
                String key = tag == 0 ? in.readUTF() : KEYS[tag - 1];
                body.put(key, readValue(in));
            }
            return toMessage(type, id, body);
        } catch (IOException ex) {
            // Cut short or an unknown value kind
            return null;
        }
    }

    @Override
    public byte[] encode(Message message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.write(MAGIC);
            out.writeUTF(message.getType());
            out.writeInt(message.getId());
            JSONObject body = message.getJSON().optJSONObject("body");
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int tag = tagOf(key);
                out.writeByte(tag);
                if (tag == 0) {
                    out.writeUTF(key);
                }
                writeValue(out, body.opt(key));
            }
        } catch (IOException ex) {
            // A ByteArrayOutputStream does not fail
        }

        return bytes.toByteArray();
    }

    private static int tagOf(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Integer) {
            out.writeByte('I');
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte('J');
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte('F');
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte('D');
            out.writeDouble((Double) value);
        } else {
            out.writeByte('S');
            out.writeUTF(String.valueOf(value));
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        switch (in.readUnsignedByte()) {
            case 'I':
                return in.readInt();
            case 'J':
                return in.readLong();
            case 'F':
                return in.readFloat();
            case 'D':
                return in.readDouble();
            case 'S':
                return in.readUTF();
            default:
                throw new IOException("Unknown value kind");
        }
    }
}
