/*
 * Turns an incoming push payload, a map of string fields, into a system notification.
 * PushNotification reads the device id, date, time, channel bitmask and trigger labels, and looks
 * the device up in the local database to get a display name. From these it builds a title, a body
 * and a three-line event record. Each record is appended to a static list that persists across
 * calls, and the whole list is attached to the intent that opens MainActivity on tap. Setting the
 * CLEAN_PUSH preference empties the list on the next message. Payloads without RXID, with an
 * unparseable CHANNEL, or arriving while the device table is empty produce no notification.
 */
package com.garroria.apns.uilib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fensavia.remotesettinguilib.PushInfo;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.rxdblib.DBContactModel;
import tw.com.fensavia.rxdblib.DBHelper;

public interface StreamingNotification {
    public void StreamingNotification(Context context, Map<String, String> map);

    public class PushNotification implements StreamingNotification {
        private String TAG = "StreamingNotification";

        NotificationManager notificationManager;
        SharedPreferences prefs;
        /**
         * Static, so it accumulates events from every notification in the process; only the
         * CLEAN_PUSH path empties it.
         */
        private static ArrayList<PushInfo> pushInfoList = new ArrayList<PushInfo>();

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String channelId;
        /**
         * Opened on each call once a device id is known, and closed either on the empty-table
         * return or at the end of the method.
         */
        private static DBHelper settingDB;

        @Override
        public void StreamingNotification(final Context context,
                                          Map<String, String> map) {
            ArrayList<String> push_msg = new ArrayList<String>();
            // On Android 8 and later a notification is only shown if a channel with this id has
            // been created.
            channelId = context.getResources().getString(R.string.app_id) + "_channel_id";
            String title = "";
            // When a "message" field is present, it becomes the body as is. The composition
            // branches below are then skipped and push_msg stays empty, so no history record is
            // added.
            String body = map.get("message");
            String device = null;
            String date = null;
            String time = null;
            String channelNumber = null;
            String trigger = null;
            boolean enable = true;
            PushInfo pushInfo = new PushInfo();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously, so the flag is already false when the next payload
            // checks it.
            if(prefs.getBoolean("CLEAN_PUSH", false)) {
                pushInfoList.clear();
                prefs.edit().putBoolean("CLEAN_PUSH", false).commit();
            }
            String key = map.get("DELETE");

            // Every later step depends on the device id; payloads without it return before
            // anything is shown.
            if (map.get("RXID") == null) {
                return;
            } else {
                device = map.get("RXID");
                device = device.replace(" ", "");
                date = map.get("DATE");
                time = map.get("TIME");
                channelNumber = map.get("CHANNEL");
                trigger = map.get("TURNED");
            /* Set the channel trigger name */

                if (channelNumber != null) {
                    int channels;
                    try {
                        // Integer.decode accepts decimal, "0x" hex and leading-zero octal: "5" and
                        // "0x5" both give 5, while "010" gives 8. Any other text returns without a
                        // notification.
                        channels = Integer.decode(channelNumber.trim());
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "Invalid channel: " + channelNumber);
                        return;
                    }
                    Log.d(TAG, "Channels:" + channels + " Channel:" + channelNumber);
                    String triggerGroup = map.get("TRIGGER");
                    if (triggerGroup == null) {
                        triggerGroup = "";
                    }
                    triggerGroup = triggerGroup.replaceAll(" ", "");
                    // TRIGGER is a comma-separated list whose i-th entry labels channel i+1.
                    // Spaces are removed first, so "motion, door" splits into "motion" and "door".
                    String[] trigger_channel = triggerGroup.split(",");
                    for (int i = 0; i < trigger_channel.length; i++) {
                        Log.d(TAG, "trigger[" + i + "]:" + trigger_channel[i]);
                    }
                    int mask;
                    String msg = "";
                    boolean firstflag = true;
                    // Only the low four bits are examined. For example, channels 5 (binary 0101)
                    // with TRIGGER "motion,door,io" gives "CH_1(trigger:motion),
                    // CH_3(trigger:io)". A channel with no matching list entry gets an empty
                    // label.
                    for (int i = 0; i < 4; i++) {
                        mask = 1 << i;
                        if ((channels & mask) != 0) {
                            if (!firstflag) {
                                msg = msg.concat(", ");
                            }
                            String channelTrigger = i < trigger_channel.length ? trigger_channel[i] : "";
                            msg = msg.concat("CH_" + (i + 1) + "(trigger:" + channelTrigger + ")");
                            firstflag = false;
                        }
                    }
                    // Whenever CHANNEL is present, this summary replaces the TURNED value, so the
                    // turnOn/turnOff branches below are not reached.
                    trigger = msg;
                }
                /* End trigger channel setting */
            }

            DBContactModel selectedDevice = null;
            if (device != null) {
                settingDB = new DBHelper(context);
                /* If localDB is empty, close the connection */
                if (settingDB.getListNumber() == 0) {
                    settingDB.close();//close the connection

                    return;
                }

                // Returns null when the id isn't stored; the branches below then show the raw id
                // instead of a saved name.
                selectedDevice = settingDB.getById(device.replaceAll(" ", ""));
            }
            // Composition needs DATE and is tried in this order: channel alarm, then the DELETE
            // key, then TURNED on or off. Each branch adds three lines: the date and time first,
            // then the device and the message. The delete branch puts the message before the
            // device.
            if (body == null) {
                if (date != null) {
                    if (channelNumber != null) {
                        body = String.format("%s %s %s", date, time, trigger);
                        if (device != null) {
                            if (selectedDevice != null) {
                                title = "\"" + selectedDevice.getName() + "\"(" + device + ")";
                                push_msg.add(date + " " + time);
                                push_msg.add("\"" + selectedDevice.getName() + "\"(" + device + ")");
                                push_msg.add(trigger);
                            } else {
                                title = "\"" + device + "\"";
                                push_msg.add(date + " " + time);
                                push_msg.add("\"" + device + "\"");
                                push_msg.add(trigger);
                            }
                        }
                    } else if (key != null) {
                        Log.d(TAG, "Delete: " + key);
                        if (key.equals("delete")) {
                            if (device != null) {
                                if (selectedDevice != null) {
                                    body = String.format("%s %s " + context.getResources().getString(R.string.msg_push_remove_from_device), date, time);
                                    title = "\"" + selectedDevice.getName() + "\"(" + device + ")";
                                    // A delete notice also turns off the stored device's push
                                    // setting and writes it back through update.
                                    selectedDevice.setPushSetting(0);
                                    settingDB.update(selectedDevice);

                                    push_msg.add(date + " " + time);
                                    push_msg.add(context.getResources().getString(R.string.msg_push_remove_from_device));
                                    push_msg.add("\"" + selectedDevice.getName() + "\"(" + device + ")");
                                } else {
                                    body = String.format("%s %s " + context.getResources().getString(R.string.msg_push_remove_from_device), date, time);
                                    title = "\"" + device + "\"";
                                    push_msg.add(date + " " + time);
                                    push_msg.add(context.getResources().getString(R.string.msg_push_remove_from_device));
                                    push_msg.add("\"" + device + "\"");
                                }
                            }
                        }
                    } else if (trigger != null) {
                        if (trigger.equals("turnOff")) {
                            if (device != null) {
                                if (selectedDevice != null) {
                                    body = String.format("%s %s " + context.getResources().getString(R.string.msg_push_turn_off_on_device), date, time);
                                    title = "\"" + selectedDevice.getName() + "\"(" + device + ")";
                                    push_msg.add(date + " " + time);
                                    push_msg.add("\"" + selectedDevice.getName() + "\"(" + device + ")");
                                    push_msg.add(context.getResources().getString(R.string.msg_push_turn_off_on_device));
                                } else {
                                    body = String.format("%s %s " + context.getResources().getString(R.string.msg_push_turn_off_on_device), date, time);
                                    title = "\"" + device + "\"";
                                    push_msg.add(date + " " + time);
                                    push_msg.add("\"" + device + "\"");
                                    push_msg.add(context.getResources().getString(R.string.msg_push_turn_off_on_device));
                                }
                            }
                        } else if (trigger.equals("turnOn")) {
                            if (device != null) {
                                if (selectedDevice != null) {
                                    body = String.format("%s %s " + context.getResources().getString(R.string.msg_push_turn_on_on_device), date, time);
                                    title = "\"" + selectedDevice.getName() + "\"(" + device + ")";
                                    push_msg.add(date + " " + time);
                                    push_msg.add("\"" + selectedDevice.getName() + "\"(" + device + ")");
                                    push_msg.add(context.getResources().getString(R.string.msg_push_turn_on_on_device));
                                } else {
                                    body = String.format("%s %s " + context.getResources().getString(R.string.msg_push_turn_on_on_device), date, time);
                                    title = "\"" + device + "\"";
                                    push_msg.add(date + " " + time);
                                    push_msg.add("\"" + device + "\"");
                                    push_msg.add(context.getResources().getString(R.string.msg_push_turn_on_on_device));
                                }
                            }
                        }
                    }
                }
            }
            // Only complete three-line records enter the history, keeping time, id and info
            // aligned.
            if (push_msg.size() >= 3) {
                pushInfo.setTime(push_msg.get(0));
                pushInfo.setId(push_msg.get(1));
                pushInfo.setInfo(push_msg.get(2));
                pushInfoList.add(pushInfo);
            }

            // The PushSound bool resource is optional; getIdentifier returns 0 when it is absent,
            // so sound stays enabled. Whether a raw "push" resource exists decides between a
            // custom sound and the default one.
            int resourceId = context.getResources().getIdentifier("PushSound", "bool", context.getPackageName());
            if (resourceId != 0)
                enable = context.getResources().getBoolean(resourceId);
            resourceId = context.getResources().getIdentifier("push", "raw", context.getPackageName());
            boolean noticeSound = resourceId != 0;

            Log.d(TAG, "SDK >= 16 " + android.os.Build.VERSION.SDK_INT);

            NotificationManager notify_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String strTitle = context.getString(R.string.app_name);

            Intent mainIntent = new Intent(context, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a running MainActivity is brought forward and
            // receives the new intent instead of a second instance being created.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("pushInfoList", pushInfoList);
            mainIntent.putExtra("GCM",bundle);

            PendingIntent contentIntent;
            // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT replaces the
            // extras of the existing request-code-0 intent, so a tap delivers the latest list.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else{
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(strTitle + " " + title)
                    .setContentText(body);
            builder.setChannelId(channelId);
            builder.setContentIntent(contentIntent);
            // This call overrides the icon set in the builder chain above.
            builder.setSmallIcon(R.drawable.push_icon_new); /*set notification icon*/

            /* Notification is expandable. Set style.*/
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(strTitle);
            String[] events = new String[push_msg.size()];
            push_msg.toArray(events);
            // The expanded view shows a header line followed by each event line.
            inboxStyle.addLine("Detail:");
            for (int i = 0; i < events.length; i++) {
                inboxStyle.addLine(events[i]);
            }
            builder.setStyle(inboxStyle);

            // The count is the event lines plus the header: three event lines give 4, and a
            // free-text message gives 1.
            builder.setNumber(events.length + 1);

            // Sound plays only when the PUSH_SOUND preference (default true) and the resource flag
            // both allow it.
            if (prefs.getBoolean("PUSH_SOUND", true)) {
                if (enable) {
                    if (noticeSound) {
                        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + context.getResources().getIdentifier("push", "raw", context.getPackageName())));
                    } else {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                }
            }

            Notification not = builder.build();

            not.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 17 means each notification replaces the previous one; earlier events
            // survive only in the list carried by the intent.
            notify_manager.notify(17, not);
            // The device id is always set past the RXID check, so the helper opened above is
            // closed here.
            settingDB.close();
        }
    }
}
