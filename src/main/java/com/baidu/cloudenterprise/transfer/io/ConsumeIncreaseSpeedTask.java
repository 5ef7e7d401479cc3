/*
 * Background job that asks the server to consume the user's speed-up trial and reports the outcome
 * through the job's receiver. doWork calls TransferApi.consumeIncreaseSpeed with the job's
 * credentials. On success it sends result code 1 with the returned timestamp, token and ent-expire
 * values in a Bundle. Otherwise it sends code 2 with an empty Bundle.
 */
package com.baidu.cloudenterprise.transfer.io;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.transfer.io.model.ConsumeIncreaseSpeedResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * Consumes the speed-up trial; started from {@link SpeedUpConsumer#consume}.
 */
public class ConsumeIncreaseSpeedTask extends AbstractCloudJob {

    public ConsumeIncreaseSpeedTask(ApiParams apiParams) {
        super(apiParams);
    }

    /**
     * Every checked exception from the request is caught and ignored, so model stays null and
     * key-store, network, JSON or remote errors all fall through to the failure branch below
     * instead of leaving doWork.
     */
    @Override
    protected void doWork() {
        ConsumeIncreaseSpeedResponse model = null;
        try {
            model = new TransferApi(bduss, uid, stoken).consumeIncreaseSpeed();
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } catch (RemoteException e) {
            e.getMessage();
        }

        String result = "consume result:" + model;

        Bundle bundle = new Bundle();
        // A response with a nonzero errno is treated the same as no response. For example, errno 0
        // goes on to the success branch, while errno 31 sends code 2.
        if (model == null || model.errno != 0) {
            if (receiver != null) {
                receiver.send(2, Bundle.EMPTY);
            }
            return;
        }

        // With no receiver, a successful result is dropped and nothing is sent; the Bundle is only
        // filled when a receiver is present.
        if (receiver != null) {
            bundle.putLong("com.baidu.cloudenterprise.transfer.extra.CONSUME_INCREASED_SPEED_TIMESTAMP",
                    model.mTimestamp);
            bundle.putString("com.baidu.cloudenterprise.transfer.extra.CONSUME_INCREASED_SPEED_TOKEN", model.mToken);
            bundle.putInt("com.baidu.cloudenterprise.transfer.extra.CONSUME_INCREASED_SPEED_ENT_EXPIRE",
                    model.mEntExpire);

            receiver.send(1, bundle);
        }
    }
}
