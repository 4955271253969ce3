/*
 * Takes in payloads from a channel, decodes and logs them, and later applies logged messages to
 * stored locations. onReceive decodes with the sender's protocol, saves the result as an incoming
 * MessageLog holding the message JSON, shows a notification and starts BackgroundService.
 * processPendingApproval approves or closes logs by the sender's permission, opening one
 * permission dialog at a time, then starts the service if any log awaits processing.
 * processMessage turns an approved position log into a saved TargetLocation.
 */
package com.torrelix.jcompass.tracker.manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Base64;
import android.util.Log;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.helper.TelephonyHelper;
import com.torrelix.jcompass.listeners.OnPermissionSelect;
import com.torrelix.jcompass.manager.NotificationManager;
import com.torrelix.jcompass.manager.PermissionManager;
import com.torrelix.jcompass.service.BackgroundService;
import com.torrelix.jcompass.tracker.channel.Channel;
import com.torrelix.jcompass.tracker.channel.SmsChannel;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Device;
import com.torrelix.jcompass.tracker.model.Message;
import com.torrelix.jcompass.tracker.model.Position;
import com.torrelix.jcompass.tracker.protocol.Protocol;

import java.util.List;

public class MessageManager {
    protected static MessageManager mInstance = null;

    protected MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (mInstance == null) {
            mInstance = new MessageManager();
        }

        return mInstance;
    }

    public void onReceive(Channel ch) {
        byte[] data = ch.read();
        Device d = DeviceManager.getInstance().getDevice(ch.getSender(), data);

        if (d.getProtocol() != null) {
            Protocol p = d.getProtocol();
            try {
                // A text channel cannot carry raw bytes, so a binary protocol's payload arrives as
                // Base64 text and is decoded first; a binary channel or a text protocol gets the
                // bytes unchanged.
                Message msg = p.decode(!ch.isBinary() && p.isBinary() ? Base64.decode(new String(data), Base64.DEFAULT) : data);
                // Null results and messages of type "unknown" are dropped without logging,
                // notifying or starting the service.
                if (msg != null && !msg.getType().equals("unknown")) {

                    // Save message
                    MessageLogFactory mlf = new MessageLogFactory(App.getContext());
                    MessageLog ml = new MessageLog(ch.getSender(), "", MessageLog.Direction.In);
                    ml.setType(msg.getType());
                    ml.setMessage(msg.getJSON().toString());
                    mlf.saveMessage(ml);
                    mlf.close();

                    // Show notification
                    NotificationManager nm = new NotificationManager();
                    nm.showNotification(msg, ch.getSender(), (ch instanceof SmsChannel));

                    // Start background processing
                    {
                        Intent serviceIntent = new Intent(App.getContext(), BackgroundService.class);
                        App.getContext().startService(serviceIntent);
                    }
                }
            } catch (Exception ex) {
                Log.e("JSC", "onReceive method error", ex);
            }
        }
    }

    /**
     * Set while a permission dialog is pending, so processPendingApproval does not open a second
     * one; only the dialog callback clears it.
     */
    private boolean permissionRequestDlgOpen = false;

    public void processPendingApproval(final Context context) {
        synchronized (this) {
            // While a dialog is open the whole pass, including the service start below, is
            // skipped; the callback's own call does that work instead.
            if (permissionRequestDlgOpen) {
                return;
            }

            final MessageLogFactory mlf = new MessageLogFactory(context);
            List<MessageLog> pendingList = mlf.getPendingApproval();
            if (pendingList != null && pendingList.size() > 0) {
                for (final MessageLog ml : pendingList) {
                    String user = ml.getContact();
                    Message msg = getMessage(ml);
                    String permType = msg.getPermission();
                    // There are three outcomes: if the sender already has permission, the log is
                    // marked approved; if permission cannot be requested, it is marked processed
                    // without approval; otherwise one dialog is opened.
                    if (PermissionManager.getInstance().hasPermission(user, permType)) {
                        ml.setApproved(true);
                        mlf.saveMessage(ml);
                    } else if (!PermissionManager.getInstance().canRequestPermission(user, permType)) {
                        ml.setProcessed(true);
                        mlf.saveMessage(ml);
                    } else {
                        permissionRequestDlgOpen = true;
                        PermissionManager.getInstance().requestPermission(context, user, permType, new OnPermissionSelect() {
                            @Override
                            public void onSelect(Permission permission) {
                                MessageLogFactory mlf = new MessageLogFactory(context);
                                if (permission.getStatus() == Permission.Status.Allowed) {
                                    ml.setApproved(true);
                                    mlf.saveMessage(ml);
                                } else if (permission.getStatus() == Permission.Status.Denied) {
                                    ml.setProcessed(true);
                                    mlf.saveMessage(ml);
                                }
                                mlf.close();

                                permissionRequestDlgOpen = false;
                                // Clearing the flag first lets this recursive call go on to the
                                // next pending message and open a new dialog if one is needed.
                                processPendingApproval(context);
                            }
                        });

                        // Only one request dialog at a time; the remaining messages
                        // are handled after the dialog callback
                        break;
                    }
                }
            }

            // This check also runs when the loop broke off for a dialog, so the service may start
            // before that dialog is answered.
            boolean bgServiceStart = mlf.getPendingProcessing().size() > 0;
            mlf.close();

            if (bgServiceStart) {
                Intent serviceIntent = new Intent(context, BackgroundService.class);
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Only position logs are handled; every other type returns false.
     */
    public boolean processMessage(MessageLog ml) {
        if (ml.getType().equals("position")) {
            return processPositionMessage(ml);
        }

        return false;
    }

    public Message getMessage(MessageLog ml) {
        Message msg = null;
        if (ml.getType().equals("position")) {
            msg = Position.fromJson(ml.getMessage());
        } else if (ml.getType().equals("command")) {
            msg = Command.fromJson(ml.getMessage());
        } else {
            // Types other than position and command are parsed as a plain Message, with a Message
            // of type "unknown" passed as the second argument.
            msg = Message.fromJson(ml.getMessage(), new Message("unknown"));
        }

        return msg;
    }

    private boolean processPositionMessage(MessageLog ml) {
        boolean processed = false;

        // Unapproved logs return false without any change.
        if (ml.getApproved()) {
            Position p = Position.fromJson(ml.getMessage());
            Location l = new Location((String) p.get("provider"));

            // Only 0,0 means no fix.
            if (p.getLatitude() != 0 || p.getLongitude() != 0) {
                // For example, latitude 0 with longitude 12.5 still counts as a fix and is copied;
                // altitude, speed and fix time come from the position as well.
                l.setLatitude(p.getLatitude());
                l.setLongitude(p.getLongitude());
                l.setAltitude(p.getAltitude());
                if (p.hasKey("accuracy")) {
                    // The accuracy value may come back from JSON as an Integer or a Float; both
                    // are widened to the float that Location takes.
                    if (p.get("accuracy") instanceof Integer) {
                        l.setAccuracy(((Integer) p.get("accuracy")).intValue());
                    } else {
                        l.setAccuracy(((Float) p.get("accuracy")).floatValue());
                    }
                }
                l.setSpeed(((float) p.getSpeed()));
                l.setTime(p.getFixTime().getTime());
                processed = true;
            }

            // Fall back to the GSM cell when no usable coordinates were received
            if (!processed && p.hasKey("lac") && p.hasKey("cid")) {
                // The cell lookup requires lac and cid, and mcc and mnc are read too. A null
                // result leaves processed false, so nothing is saved.
                Location cellTowerLoc = TelephonyHelper.GetLocationFromGSMCell(p.getInt("cid"),
                        p.getInt("lac"), p.getInt("mcc"), p.getInt("mnc"));
                if (cellTowerLoc != null) {
                    l = cellTowerLoc;
                    processed = true;
                }
            }

            if (processed) {
                LocationFactory lf = new LocationFactory(App.getContext());
                String contact = ml.getContact();
                TargetLocation tl = lf.getLocationByName(contact);
                // A sender with no saved location gets a new mobile one, carrying the name of its
                // device's protocol.
                if (tl == null) {
                    tl = new TargetLocation(contact);
                    tl.isMobile(true);
                    Device d = DeviceManager.getInstance().getDevice(contact);
                    if (d != null) {
                        tl.setProtocol(d.getProtocol().getName());
                    }
                }
                tl.copyFromLocation(l);
                String title = tl.getLocationAddress(App.getContext());
                if (title == null || title.length() == 0) {
                    title = "N/A";
                }
                tl.setSubtitleFromAddress(title);
                // The saved time is when the log was processed, not the fix time set from the
                // position.
                tl.setTime(System.currentTimeMillis());
                lf.saveLocation(tl);
            }
        }
        // True only when an approved log gave coordinates or a cell location and that location was
        // passed to saveLocation.
        return processed;
    }
}
