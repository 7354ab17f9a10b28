/*
 * Listens for push broadcasts carrying the JPush message-received action and plays a bundled sound
 * chosen by the message. onReceive passes the intent extras to processCustomMessage, which reads
 * "sound" through getParam and maps each of three known file names to a raw resource. Each player
 * it starts frees itself on completion. isFastClick keeps the previous call time in the instance,
 * and playFromRawFile plays a raw sound through an explicit data source when the ringer is normal.
 */
package com.elrolor.ysdinghuo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.elrolor.ysdinghuo.R;
import com.elrolor.yunshllibrary.utils.TextUtil;

import org.json.JSONObject;

import java.io.IOException;

public class MessageReceiver extends BroadcastReceiver{
    private static final String TAG = "MessageReceiver";

    /**
     * Epoch milliseconds of the previous isFastClick call; it starts at 0, so a first call sees a
     * huge interval and returns false.
     */
    private long lastClickTime;
    private final int MIN_CLICK_DELAY_TIME = 3000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is placed first so a null action compares false instead of throwing.
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            processCustomMessage(context, intent.getExtras());
        }
    }

    //从bundle中获取参数
    private static String getParam(Bundle bundle, String key){
        // The push service puts the message's values in its "cn.jpush.android.EXTRA" extra as JSON.
        try {
            return new JSONObject(bundle.getString("cn.jpush.android.EXTRA")).optString(key);
        } catch (Exception e) {
            // A missing or non-JSON extra lands here, and optString also yields an empty string
            // for an absent key, so callers see "" in both cases.
            return "";
        }
    }

    //处理推送下来的消息
    private void processCustomMessage(Context context, Bundle bundle){
        String param = getParam(bundle, "sound");
        if(TextUtil.isNotEmpty(param)){
            // Names not matched by any branch play nothing.
            if(param.equals("order_sound.mp3")) {
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.notification_s);
                // No reference outlives this method, so releasing in the completion callback is
                // what frees the player once playback ends.
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            } else if (param.equals("cfcp_dd.mp3")){
                final MediaPlayer mp = MediaPlayer.create(context, R.raw.cfcp_dd);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            } else if (param.equals("cfcp_xjd.mp3")) {
                final MediaPlayer mp = MediaPlayer.create(context,R.raw.cfcp_xjd);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.start();
            }
        }
    }

    public boolean isFastClick() {
        boolean flag;
        long currentClickTime = System.currentTimeMillis();
        long interval = currentClickTime -lastClickTime;
        // Example: previous call at 10000 ms and this one at 12500 gives 2500 ≤ 3000, so true; the
        // timestamp updates either way, so steady calls keep returning true.
        if(interval <= MIN_CLICK_DELAY_TIME){
            flag = true;
        }
        else {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    // 播放铃声

    private void playFromRawFile(Context c){
        AudioManager manager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate modes match no case, so nothing plays.
        switch (manager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL: {
                try {
                    final MediaPlayer mp = new MediaPlayer();
                    mp.setOnCompletionListener(MediaPlayer::release);
                    AssetFileDescriptor file = c.getResources().openRawResourceFd(R.raw.notification_s);
                    try {
                        // Offset and length pick the sound's bytes inside the packaged file; the
                        // descriptor can be closed once the data source is set.
                        mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                        file.close();

                        if (!mp.isPlaying()) {
                            mp.prepare();
                            mp.start();
                        }
                    } catch(IOException e) {
                        mp.release();
                        file.close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
