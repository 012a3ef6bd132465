/*
 * Keeps one MQTT broker connection inside a bindable, sticky Android service and relays incoming
 * messages to a Handler. Bound clients get the live instance through MqttBinder, then set the URL,
 * topic and Handler. The connectivity receiver registered in onCreate calls doConnect when a
 * network is up and no client is connected, and disconnects when no network is. doConnect builds a
 * fresh client, connects, installs MqttEventCallback and subscribes to mTopic, blocking on each
 * step. Incoming JSON payloads are flattened into a Bundle of string values and posted to the
 * Handler, and publish prefixes every outgoing message with the generated client id.
 */
package com.zenbero.android.mconnectv3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTService extends Service {
    private static final String//
            TAG = "MQTTService";
    public static final int //
            STATE_CHANGE = 0;
    /**
     * Broker URI handed to MqttAsyncClient; while it is null the receiver never starts a
     * connection.
     */
    private String mURL;
    /**
     * Topic that doConnect subscribes to and that the one-argument publish sends to; subscribe
     * overwrites it.
     */
    private String mTopic;
    /**
     * Replaced by each doConnect call and read by isConnected, publish, subscribe and the
     * receiver; volatile so a newly built client is visible across threads.
     */
    private volatile IMqttAsyncClient mqttClient;
    /**
     * Receives state changes and incoming message bundles; while it is null nothing is sent.
     */
    private Handler mHandler;
    /**
     * Set in onCreate; getThread reports its id.
     */
    private Thread thread;
    /**
     * MQTT client id built in setClientID, also put in front of every published payload.
     */
    private String deviceId;
    /**
     * Maps a topic to the sequence number it got from callbacks; subscribing to the same topic
     * again keeps only the newest number.
     */
    private HashMap<String, Integer> subscriptions = new HashMap<String, Integer>();
    /**
     * Wall-clock milliseconds of the last successful subscribe or publish.
     */
    private long lastAction = 0;
    /**
     * Static, so the last seen network state outlives this instance; the receiver logs whether it
     * changed.
     */
    private static boolean hasWifi;
    private static boolean hasMobile;
    private ConnectivityManager mConnMan;
    MQTTBroadcastReceiver receiver = new MQTTBroadcastReceiver();
    /**
     * Next number passed to registerSubscription; starts at 1 and advances after each successful
     * subscribe.
     */
    int callbacks = 1;

    public MQTTService() {
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public void setmTopic(String mTopic) {
        this.mTopic = mTopic;
    }

    @Override
    public void onCreate() {
        // Service.onCreate runs on the main thread, so this records the main thread.
        thread = Thread.currentThread();
        // register to network state listener
        IntentFilter f = new IntentFilter();
        // The client id must exist before the receiver can reach doConnect.
        setClientID(getApplicationContext());
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, f);
        // Assigned after registration: onReceive is delivered on this same main thread, so it
        // cannot run before onCreate returns and always finds mConnMan set.
        mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Unregistering first stops connectivity broadcasts from starting a new connection after
        // this disconnect.
        disconnect();
    }

    private void setClientID(Context context) {

        String androidId = McUtils.getDeviceId(context);
        //if a device id is available, combine it with the current system time
        if (androidId != null) {
            //remove all colons
            deviceId = androidId.replace(":", "");
            // substring needs at least 23 characters, so with a 13-digit millisecond timestamp the
            // colon-free id must have at least 10; the result is the timestamp plus the first 10
            // id characters.
            deviceId = (System.currentTimeMillis() + deviceId);
            //truncate to 23 bytes
            deviceId = deviceId.substring(0, 23);
        } else {
            //otherwise let the library generate a client id
            deviceId = MqttAsyncClient.generateClientId();
        }

    }

    public void subscribe(String subscription) {
        // Stored even when not connected, so the next doConnect subscribes to this topic instead.
        this.mTopic = subscription;
        if (mqttClient != null && mqttClient.isConnected()) {

            try {
                int qos = 0;
                IMqttToken token = mqttClient.subscribe(subscription, qos);
                // Blocks the caller for up to 5 s; on timeout waitForCompletion throws
                // MqttException, and the subscription is then neither timestamped nor registered.
                token.waitForCompletion(5000l);
                lastAction = System.currentTimeMillis();
                // callbacks++ passes the current number, then advances it: the first successful
                // subscribe registers 1, the next 2.
                registerSubscription(subscription, callbacks++);
                Log.i("subscribe", "subscribe ok topic:" + subscription);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "You need to be connected first!");
        }
    }

    /**
     * Always returns true.
     */
    private boolean registerSubscription(String subscription, int clbks) {
        subscriptions.put(subscription, clbks);
        return true;
    }

    public void publish(String message) {
        // Sends to the last topic set through subscribe or setmTopic.
        publish(this.mTopic, message);
    }

    public void publish(String topic, final String message) {
        try {
            // When the client is missing or disconnected, nothing is sent and no error is
            // reported.
            if (mqttClient != null && mqttClient.isConnected()) {
                // Payload becomes deviceId, a pipe, then the message: with id abc and message hi
                // it is abc|hi.
                final String deviceIdmessage = deviceId + "|" + message;
                // QoS 1, not retained; the call returns at once and the listener reports the
                // outcome later.
                mqttClient.publish(topic, deviceIdmessage.getBytes(), 1, false, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        System.out.println("mqtt publish success");
                        lastAction = System.currentTimeMillis();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        System.out.println("mqtt publish failed");
                    }
                });
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setState(int connected, String message) {
        if (this.mHandler != null) {
            // Sends what = STATE_CHANGE, arg1 = connected, arg2 = -1 and obj = message.
            this.mHandler.obtainMessage(STATE_CHANGE, connected, -1, message).sendToTarget();
        }
    }

    public void doConnect() {
        Log.d(TAG, "doConnect()");

        final MqttConnectOptions conOpt = new MqttConnectOptions();
        conOpt.setCleanSession(true);
        try {
            // Each call builds a new client with in-memory persistence, so in-flight QoS state
            // does not outlive the process.
            mqttClient = new MqttAsyncClient(mURL, deviceId, new MemoryPersistence());
            IMqttToken token = mqttClient.connect();
            // Added to give a leeway to the underlying library to connect.
            token.waitForCompletion(3500l);
            // Installed after connect completes and before the subscribe, so messages on the
            // subscribed topic reach MqttEventCallback.
            mqttClient.setCallback(new MqttEventCallback());
            // Subscribes at QoS 0 without adding an entry to subscriptions.
            token = mqttClient.subscribe(mTopic, 0);
            // Added to give a leeway to the underlying library to subscribe.
            token.waitForCompletion(5000l);
        } catch (MqttSecurityException e) {
            // MqttSecurityException is a subclass of MqttException, so it must be caught first; it
            // is only printed and never reaches the reason-code switch.
            e.printStackTrace();
        } catch (MqttException e) {
            // Errors are only logged. Nothing here retries; the next attempt comes from the next
            // connectivity broadcast.
            switch (e.getReasonCode()) {
                // Network-level failures land here, including a waitForCompletion timeout, which
                // carries the client-timeout code.
                case MqttException.REASON_CODE_BROKER_UNAVAILABLE:
                case MqttException.REASON_CODE_CLIENT_TIMEOUT:
                case MqttException.REASON_CODE_SERVER_CONNECT_ERROR:
                case MqttException.REASON_CODE_CONNECTION_LOST:
                    Log.v(TAG, "c" + e.getMessage());
                    e.printStackTrace();
                    break;
                case MqttException.REASON_CODE_FAILED_AUTHENTICATION:
                    Intent i = new Intent("RAISEALLARM");
                    i.putExtra("ALLARM", e);
                    Log.e(TAG, "b" + e.getMessage());
                    break;
                // Already connected falls through to the default branch.
                case MqttException.REASON_CODE_CLIENT_CONNECTED:
                default:
                    Log.e(TAG, "a" + e.getMessage());
                    break;
            }
        }
    }

    public void disconnect() {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                // The returned token is not awaited, so the disconnect finishes asynchronously.
                mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    private class MqttEventCallback implements MqttCallback {

        /**
         * Empty: a dropped connection is only acted on when a later connectivity broadcast finds
         * the client disconnected.
         */
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // Decoded with the platform default charset.
            String payload = new String(message.getPayload());
            if (TextUtils.isEmpty(payload)) return;
            Log.i("messageArrived", payload);
            // Payloads that are not JSON are dropped after logging.
            if (!isJSONValid(payload)) {
                return;
            }

            Bundle bundle = new Bundle();

            try {

                // A top-level JSON array passes isJSONValid but fails here, ending in the
                // JSONException log with no message sent.
                JSONObject json = new JSONObject(payload);
                // Flattens string values into the Bundle:
                // {"a":"1","b":{"c":"2"},"d":[{"e":"3"}],"f":5} gives a=1, c=2 and e=3, while f is
                // skipped because it is a number.
                for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                    String key = iter.next();

                    // Only one level of nesting is read; deeper objects and non-string values are
                    // skipped.
                    if (json.get(key) instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) json.get(key);
                        for (Iterator<String> iterInner = jsonObject.keys(); iterInner.hasNext(); ) {
                            String keyInner = iterInner.next();

                            if (jsonObject.get(keyInner) instanceof String) {
                                String value = jsonObject.getString(keyInner);
                                bundle.putString(keyInner, value);
                            }
                        }
                    } else if (json.get(key) instanceof String) {
                        String value = json.getString(key);
                        bundle.putString(key, value);
                    }
                    // Elements of the array that are not objects are ignored.
                    if (json.get(key) instanceof JSONArray) {
                        JSONArray jsonArray = json.getJSONArray(key);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i) instanceof JSONObject) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                for (Iterator<String> iterInner = jsonObject.keys(); iterInner.hasNext(); ) {
                                    String keyInner = iterInner.next();

                                    if (jsonObject.get(keyInner) instanceof String) {
                                        String value = jsonObject.getString(keyInner);
                                        // Keys from different nested objects share one Bundle
                                        // namespace, so a repeated key keeps the value written
                                        // last.
                                        bundle.putString(keyInner, value);
                                    }
                                }
                            }
                        }
                    }
                }

                // This message keeps what=0, the same value as STATE_CHANGE. Dropped when no
                // handler is set.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                Log.i(TAG, "JSONException " + e.getMessage());
            }
        }
    }

    /**
     * True when the text parses as a JSON object or a JSON array; the parsed value is discarded.
     */
    private boolean isJSONValid(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            // a JSON array is accepted as well
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public boolean isConnected() {
        // Returns false until doConnect has created a client.
        if (mqttClient != null)
            return mqttClient.isConnected();
        else return false;
    }

    public String getThread() {

        // Requires onCreate to have run, since thread is assigned there.
        return Long.valueOf(thread.getId()).toString();
    }

    public class MqttBinder extends Binder {
        public MQTTService getService() {
            // Hands bound callers the live service, so they call its methods directly within the
            // same process.
            return MQTTService.this;
        }
    }

    private final IBinder mBinder = new MqttBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mBinder;
    }

    /**
     * Connects when mobile or Wi-Fi is connected, the URL is set and there is no live broker
     * connection. Disconnects when neither network is connected.
     */
    class MQTTBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {

                // Lists every network; only entries whose type name is MOBILE or WIFI update the
                // static flags, and other types are ignored.
                NetworkInfo[] netInfo = mConnMan.getAllNetworkInfo();

                boolean status = false;
                boolean hasChanged = false;
                for (int i = 0; i < netInfo.length; i++) {

                    if (netInfo[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (netInfo[i].isConnected() != hasMobile) {
                            hasMobile = netInfo[i].isConnected();
                            hasChanged = true;
                        }
                        Log.d(TAG, netInfo[i].getTypeName() + " is " + netInfo[i].isConnected());
                    } else if (netInfo[i].getTypeName().equalsIgnoreCase("WIFI")) {
                        if (netInfo[i].isConnected() != hasWifi) {

                            hasWifi = netInfo[i].isConnected();
                            hasChanged = true;
                        }
                        Log.d(TAG, netInfo[i].getTypeName() + " is " + netInfo[i].isConnected());
                    }

                }
                status = hasMobile || hasWifi;

                // The third logged value is true when no connected client exists.
                Log.v(TAG, "hasConn: " + status + " hasChange: " + hasChanged + " - " + (mqttClient == null || !mqttClient.isConnected()) + "");
                // doConnect runs on the thread delivering this broadcast and can block it for up
                // to 3.5 s + 5 s = 8.5 s.
                // The system's sticky broadcast arrives as soon as onCreate registers this, before
                // a binder has set the URL.
                if (status && mURL != null && (mqttClient == null || !mqttClient.isConnected()))
                    doConnect();
                else if (!status && mqttClient != null && mqttClient.isConnected()) {
                    Log.d(TAG, "doDisconnect()");
                    try {
                        IMqttToken disconToken = mqttClient.disconnect();
                        // Waits at most 1 s; a timeout throws into the catch and is only printed.
                        disconToken.waitForCompletion(1000L);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
