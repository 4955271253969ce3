package com.torrelix.jcompass.tracker.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A typed message with a key/value body. The id is made with the message and travels with it in
 * every protocol. getJSON gives the form stored in the message log:
 * {"type":"command","id":123,"body":{"command":"positionSingle"}}.
 */
public class Message {
    private static final Random mRandom = new Random();
    protected String mType;
    protected int mId;
    protected Map<String, Object> mBody = new LinkedHashMap<String, Object>();

    /**
     * The id is a random positive int, small enough to be carried in a short SMS.
     */
    public Message(String type) {
        mType = type;
        mId = mRandom.nextInt(Integer.MAX_VALUE) + 1;
    }

    public String getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public Object get(String key) {
        return mBody.get(key);
    }

    public boolean hasKey(String key) {
        return mBody.containsKey(key);
    }

    /**
     * Any number type is accepted, since a value read back from JSON may be an Integer, a Long or
     * a Double.
     */
    public int getInt(String key) {
        return ((Number) get(key)).intValue();
    }

    protected void put(String key, Object value) {
        mBody.put(key, value);
    }

    /**
     * A message needs no permission unless its type says otherwise.
     */
    public String getPermission() {
        return "PERMISSION_NA";
    }

    public JSONObject getJSON() {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("type", mType);
        fields.put("id", mId);
        fields.put("body", new JSONObject(mBody));
        return new JSONObject(fields);
    }

    /**
     * Fills into with the id and body of the JSON; into keeps its own type. Numbers come back as
     * org.json parses them: a whole number as Integer (Long when too big), any other as Double.
     * Unreadable JSON leaves into as it is.
     */
    public static Message fromJson(String json, Message into) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            into.mId = jsonObject.getInt("id");
            JSONObject body = jsonObject.getJSONObject("body");
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.mBody.put(key, body.get(key));
            }
        } catch (JSONException ex) {
            // Nothing more can be read
        }
        return into;
    }
}
