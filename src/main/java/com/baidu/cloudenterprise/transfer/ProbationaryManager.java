/*
 * Forwards each probation operation to a remote IProbationary reached by binding a service. Every
 * call builds a new ProbationaryServiceConnection that carries a Type and an optional argument,
 * then starts a bind. Messages reaching handleMessage hold that connection together with the bound
 * IProbationary; the matching method is called there and the connection is then unbound. begin
 * also requests located-download data, whose reply is saved into ConfigStore2.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.transfer.io.SpeedUpConsumer;
import com.baidu.cloudenterprise.transfer.probationary.IProbationary;
import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.probationary.state.IEffectCalculator;

public class ProbationaryManager implements Handler.Callback, IProbationary {

    final Context context;

    final Handler handler;

    /**
     * Keeps the application context rather than the caller's; the handler takes the looper of the
     * constructing thread, so that thread must have one and handleMessage runs on it.
     */
    public ProbationaryManager(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(this);
    }

    @Override
    public void allow(IEffectCalculator effectCalculator) {
        // Each call binds a fresh connection and none is reused, so two quick calls start two
        // independent binds.
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.ALLOW, effectCalculator);
        connection.bindCloudService();
    }

    @Override
    public void begin() {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.BEGIN);
        connection.bindCloudService();
        // The bind and this fetch start together and the fetch does not wait for the service;
        // resultReceiver is a field initializer, so it is already set once construction finishes.
        fetchLocatedDownloadInfo(resultReceiver);
    }

    @Override
    public void turnOff() {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.TURN_OFF);
        connection.bindCloudService();
    }

    @Override
    public void cancel() {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.CANCEL);
        connection.bindCloudService();
    }

    @Override
    public void addListener(OnProbationaryListener listener) {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.ADD_LISTENER, listener);
        connection.bindCloudService();
    }

    @Override
    public void removeListener(OnProbationaryListener listener) {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.REMOVE_LISTENER, listener);
        connection.bindCloudService();
    }

    @Override
    public void queryState(OnProbationaryListener listener) {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.QUERY_STATE, listener);
        connection.bindCloudService();
    }

    @Override
    public void queryProbationary(ResultReceiver resultReceiver) {
        ProbationaryServiceConnection connection = new ProbationaryServiceConnection(this,
                Type.QUERY_PROBATIONARY, resultReceiver);
        connection.bindCloudService();
    }

    /**
     * message.obj must be a Pair of connection and IProbationary. When the second element is null
     * no operation runs, but the connection is still unbound. Returning true tells Handler the
     * message is consumed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message message) {
        Pair<ProbationaryServiceConnection, IProbationary> pair = (Pair<ProbationaryServiceConnection, IProbationary>) message.obj;
        ProbationaryServiceConnection connection = pair.first;
        IProbationary probationary = pair.second;
        if(probationary != null) {
            switch (connection.type) {
                case ALLOW:
                    // Each extra is cast by type, so it must match the Type given when the
                    // connection was built, otherwise the cast throws ClassCastException.
                    probationary.allow((IEffectCalculator) connection.extra);
                    break;
                case BEGIN:
                    probationary.begin();
                    break;
                case CANCEL:
                    probationary.cancel();
                    break;
                case TURN_OFF:
                    probationary.turnOff();
                    break;
                case ADD_LISTENER:
                    probationary.addListener((OnProbationaryListener) connection.extra);
                    break;
                case REMOVE_LISTENER:
                    probationary.removeListener((OnProbationaryListener) connection.extra);
                    break;
                case QUERY_STATE:
                    probationary.queryState((OnProbationaryListener) connection.extra);
                    break;
                case QUERY_PROBATIONARY:
                    probationary.queryProbationary((ResultReceiver) connection.extra);
                default:
                    break;
            }
        }
        // Unbinding after every dispatch means each connection serves exactly one operation.
        connection.unbindCloudService();
        return true;
    }

    // Stores the located download timestamp, token and expiry returned by the server
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Only result code 1 with a non-null bundle is stored; any other reply leaves the
            // config untouched.
            if (resultCode == 1 && resultData != null) {
                long timestamp = resultData.getLong(
                        "com.baidu.cloudenterprise.transfer.extra.CONSUME_INCREASED_SPEED_TIMESTAMP", 0);
                String token = resultData.getString(
                        "com.baidu.cloudenterprise.transfer.extra.CONSUME_INCREASED_SPEED_TOKEN");
                int expire = resultData.getInt(
                        "com.baidu.cloudenterprise.transfer.extra.CONSUME_INCREASED_SPEED_ENT_EXPIRE", 0);
                // Each value is written only when it differs from its default, so a missing key
                // keeps the earlier stored value; for example, timestamp 0, a token and expire
                // 7200 write only the token and 7200L.
                if (timestamp != 0) {
                    ConfigStore2.getInstance().putLong("located_download_timestamp", timestamp);
                }
                if (!TextUtils.isEmpty(token)) {
                    ConfigStore2.getInstance().putString("located_download_token", token);
                }
                if (expire != 0) {
                    ConfigStore2.getInstance().putLong("located_download_ent_expire", (long) expire);
                }
                // One commit after the puts saves them together; it also runs when nothing was
                // put.
                ConfigStore2.getInstance().commit();
            }
        }
    };

    /**
     * ApiParams carries the context and receiver to SpeedUpConsumer.consume; the reply returns
     * through onReceiveResult above.
     */
    private void fetchLocatedDownloadInfo(ResultReceiver resultReceiver) {
        ApiParams apiParams = new ApiParams(context, resultReceiver);
        SpeedUpConsumer.consume(apiParams);
    }

    /**
     * One constant per forwarded IProbationary method, mapped to its call by the switch in
     * handleMessage, so a new operation needs both a constant and a case.
     */
    enum Type {
        ALLOW,
        BEGIN,
        TURN_OFF,
        CANCEL,
        ADD_LISTENER,
        REMOVE_LISTENER,
        QUERY_STATE,
        QUERY_PROBATIONARY,
    }
}
