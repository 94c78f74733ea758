package mivovik.openlive.ui;

import gallara.core.AgoraApplication;

import mivovik.openlive.channel.ChannelConfig;
import mivovik.openlive.channel.EventDispatcher;
import mivovik.openlive.channel.LiveEngineThread;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.agora.rtc.RtcEngine;

/**
 * The live screens' base: the application's engine thread (started on first use) with its
 * config and event dispatcher. initUIandEvent runs once the screen has its views,
 * deInitUIandEvent when it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AgoraApplication) getApplication()).startLiveThread();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        super.onDestroy();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    protected LiveEngineThread worker() {
        return ((AgoraApplication) getApplication()).getLiveThread();
    }

    protected EventDispatcher event() {
        return worker().getEventHandler();
    }

    protected ChannelConfig config() {
        return worker().getEngineConfig();
    }

    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }
}
