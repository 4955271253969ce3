package com.torrelix.jcompass.tracker.protocol;

import com.torrelix.jcompass.tracker.model.Message;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Text SMS format: "JSC:" type ":" id, then ";" key "=" value for each body entry, for example
 * "JSC:command:1234567;cm=positionSingle" or
 * "JSC:position:1234567;la=24.713552;lo=46.675296;al=612.3;sp=0;pr=gps;ft=1700000000000;ac=12".
 * The keys in KEYS go by their two-letter names, any other key as it is. A whole number is written
 * as digits, any other number with at most 6 decimals (about 0.1 m of latitude), so that a full
 * position stays within the 160 characters of one SMS. Text has '\' and ';' escaped with '\', and
 * text that would read as a number starts with '\'. The bytes are in the platform charset, as
 * SmsChannel reads and writes them.
 */
public class StringProtocol extends Protocol {
    private static final String MARKER = "JSC:";
    private static final String[][] KEYS = {
            {"command", "cm"},
            {"latitude", "la"},
            {"longitude", "lo"},
            {"altitude", "al"},
            {"speed", "sp"},
            {"provider", "pr"},
            {"fixtime", "ft"},
            {"accuracy", "ac"},
            {"cid", "ci"},
            {"lac", "lc"},
            {"mcc", "mc"},
            {"mnc", "mn"}
    };
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    @Override
    public String getName() {
        return "string";
    }

    @Override
    public boolean isBinary() {
        return false;
    }

    @Override
    public boolean detect(byte[] data) {
        return new String(data).startsWith(MARKER);
    }

    @Override
    public Message decode(byte[] data) {
        if (!detect(data)) {
            return null;
        }

        List<String> fields = split(new String(data).substring(MARKER.length()));
        String header = fields.get(0);
        int colon = header.lastIndexOf(':');
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        for (String field : fields.subList(1, fields.size())) {
            int equals = field.indexOf('=');
            body.put(toKey(field.substring(0, equals)), toValue(field.substring(equals + 1)));
        }

        return toMessage(header.substring(0, colon), Integer.parseInt(header.substring(colon + 1)), body);
    }

    @Override
    public byte[] encode(Message message) {
        StringBuilder text = new StringBuilder(MARKER).append(message.getType()).append(':').append(message.getId());
        JSONObject body = message.getJSON().optJSONObject("body");
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            text.append(';').append(toName(key)).append('=').append(toText(body.opt(key)));
        }

        return text.toString().getBytes();
    }

    private static String toName(String key) {
        for (String[] names : KEYS) {
            if (names[0].equals(key)) {
                return names[1];
            }
        }
        return key;
    }

    private static String toKey(String name) {
        for (String[] names : KEYS) {
            if (names[1].equals(name)) {
                return names[0];
            }
        }
        return name;
    }

    private static String toText(Object value) {
        if (value instanceof Float || value instanceof Double) {
            return BigDecimal.valueOf(((Number) value).doubleValue()).setScale(6, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } else if (value instanceof Number) {
            return value.toString();
        }

        String text = String.valueOf(value).replace("\\", "\\\\").replace(";", "\\;");
        return NUMBER.matcher(text).matches() ? "\\" + text : text;
    }

    /**
     * The message is turned into JSON next, which gives a whole number that fits an int as Integer.
     */
    private static Object toValue(String text) {
        if (NUMBER.matcher(text).matches()) {
            return text.indexOf('.') >= 0 ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
        }
        return unescape(text);
    }

    /**
     * Splits at each ';' not escaped; the fields keep their escapes.
     */
    private static List<String> split(String text) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                field.append(c).append(text.charAt(++i));
            } else if (c == ';') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    private static String unescape(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            result.append(c);
        }
        return result.toString();
    }
}
