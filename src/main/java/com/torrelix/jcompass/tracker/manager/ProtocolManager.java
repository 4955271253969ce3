/*
 * Holds the known protocols and picks one by name, by detection from data, or from the
 * communication preference. The constructor registers each protocol in a list and in a map keyed
 * by its name. Detection walks the list in order and returns the first match, or null. The
 * singleton loads Preferences on first use and keeps them.
 */
package com.torrelix.jcompass.tracker.manager;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.tracker.protocol.JscProtocol;
import com.torrelix.jcompass.tracker.protocol.Protocol;
import com.torrelix.jcompass.tracker.protocol.StringProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProtocolManager {
    protected static ProtocolManager mInstance = null;
    private Preferences mPreferences = null;
    private Map<String, Protocol> mProtocolsMap = new HashMap<String, Protocol>(0);
    private ArrayList<Protocol> mProtocols = new ArrayList<Protocol>();

    protected ProtocolManager() {
        // List order is detection order: StringProtocol is tested before JscProtocol.
        mProtocols.add(new StringProtocol());
        mProtocols.add(new JscProtocol());
        for (Protocol p : mProtocols) {
            mProtocolsMap.put(p.getName(), p);
        }
    }

    public static synchronized ProtocolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProtocolManager();
        }

        return mInstance;
    }

    public Protocol getProtocol(String protocolName) {
        // Unknown names give null, which DeviceManager treats as no protocol before falling back
        // to detection or the default.
        if (mProtocolsMap.containsKey(protocolName)) {
            return mProtocolsMap.get(protocolName);
        }

        return null;
    }

    public Protocol getDefaultProtocol() {
        if (mPreferences == null) {
            mPreferences = Preferences.getInstance(App.getContext());
        }

        // Only the exact value "Data SMS" selects "jsc"; any other setting gives "string".
        if (mPreferences.communicationProtocol.equals("Data SMS")) {
            return getProtocol("jsc");
        } else {
            return getProtocol("string");
        }
    }

    public Protocol detectProtocol(byte[] data) {
        for (Protocol p : getAllProtocols()) {
            if (p.detect(data)) {
                return p;
            }
        }

        return null;
    }

    public Collection<Protocol> getAllProtocols() {
        // The list itself is returned, so callers see the registered order that detection uses.
        return mProtocols;
    }
}
