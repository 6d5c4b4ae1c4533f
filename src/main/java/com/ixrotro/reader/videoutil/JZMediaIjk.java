package com.ixrotro.reader.videoutil;

import android.media.MediaPlayer;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * Media engine of the app's video views. The name is that of the ijkplayer engine; ijkplayer is
 * not available here, so playback goes through the platform MediaPlayer ({@link JZMediaSystem}).
 * The one ijkplayer trait the screens rely on is kept: a network failure is reported with
 * what == -10000.
 */
public class JZMediaIjk extends JZMediaSystem {
    //ijkplayer的网络错误码
    public static final int MEDIA_ERROR_IJK_PLAYER = -10000;

    public JZMediaIjk(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Only I/O and timeout failures are remapped; every other error reaches the screens with
        // its own what code.
        if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            // what becomes -10000 so screens that test for the ijkplayer network error see one;
            // extra is passed through unchanged.
            return super.onError(mediaPlayer, MEDIA_ERROR_IJK_PLAYER, extra);
        }
        return super.onError(mediaPlayer, what, extra);
    }
}
