package com.torrelix.jcompass.tracker.manager;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.tracker.model.Device;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    protected static DeviceManager mInstance = null;
    private Map<String, Device> mDevicesMap = new HashMap<String, Device>(0);

    protected DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceManager();
        }

        return mInstance;
    }

    /**
     * Without a payload, protocol detection is skipped.
     */
    public Device getDevice(String contact) {
        return getDevice(contact, null);
    }

    /**
     * Protocol precedence for a new device: the one saved on its target location, then detection
     * from data, then the preference default. A received payload always makes the device anew, so
     * that an earlier message (an ordinary SMS, or another protocol) does not decide how this one
     * is read; the device is kept for the sends that follow.
     */
    public Device getDevice(String contact, byte[] data) {
        Device device = null;
        if (data == null && mDevicesMap.containsKey(contact)) {
            device = mDevicesMap.get(contact);
        } else {
            LocationFactory factory = new LocationFactory(App.getContext());
            TargetLocation tl = factory.getLocationByName(contact);
            factory.close();
            if (tl == null) {
                device = new Device(contact, null);
            } else {
                // An unknown saved protocol name yields null here and falls through to detection.
                device = new Device(contact, ProtocolManager.getInstance().getProtocol(tl.getProtocolInternalName()));
            }

            if (device.getProtocol() == null && data != null) {
                device.setProtocol(ProtocolManager.getInstance().detectProtocol(data));
            }

            if (device.getProtocol() == null) {
                device.setProtocol(ProtocolManager.getInstance().getDefaultProtocol());
            }
            mDevicesMap.put(contact, device);
        }

        return device;
    }

    public Collection<Device> getAllDevices() {
        return mDevicesMap.values();
    }
}
