package com.torrelix.jcompass.tracker.protocol;

import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Message;
import com.torrelix.jcompass.tracker.model.Position;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns messages into SMS payloads and back. isBinary says whether the payload goes out as a data
 * SMS.
 */
public abstract class Protocol {

    public abstract String getName();

    public abstract boolean isBinary();

    /**
     * True when the data is in this protocol's format.
     */
    public abstract boolean detect(byte[] data);

    /**
     * A Command or a Position; "unknown" for another type, null for data not in this format.
     */
    public abstract Message decode(byte[] data);

    public abstract byte[] encode(Message message);

    /**
     * Builds the typed message through the JSON form of the message log, so that decoded values
     * have the same types as values read back from the log.
     */
    protected Message toMessage(String type, int id, Map<String, Object> body) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("type", type);
        fields.put("id", id);
        fields.put("body", new JSONObject(body));
        String json = new JSONObject(fields).toString();

        if (type.equals("position")) {
            return Position.fromJson(json);
        } else if (type.equals("command")) {
            return Command.fromJson(json);
        }
        return new Message("unknown");
    }
}
