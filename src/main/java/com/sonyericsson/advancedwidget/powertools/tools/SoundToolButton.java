/*
 * Cycles the ringer mode from normal to vibrate to silent and back to normal, and shows the
 * matching icon. A click runs toggle, which reads the current mode and sets the next one. Then
 * refresh runs updateImage, which reads the mode again and picks the icon.
 * RINGER_MODE_CHANGED_ACTION keeps the icon current while the tool is active. Only the normal mode
 * gets the tinted "on" icon.
 */
package com.sonyericsson.advancedwidget.powertools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;

import com.sonyericsson.advancedwidget.onoff.R;

/**
 * Steps the ringer mode from normal to vibrate to silent, and back to normal.
 */
public class SoundToolButton extends ToolButton {

    /**
     * Field initialisers run after the super constructor has returned, so mContext is already set
     * here.
     */
    private final AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

    public SoundToolButton(Bitmap released, Bitmap pressed, int touchSlop, Context context) {
        super(released, pressed, touchSlop, context);
        // The icon can only be drawn here and not from the super constructor, because
        // mAudioManager is still null until the super constructor returns.
        refresh();
    }

    @Override
    protected String[] getActions() {
        return new String[] {AudioManager.RINGER_MODE_CHANGED_ACTION};
    }

    @Override
    protected void toggle() {
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            // Every mode other than normal or vibrate, silent included, leads back to normal.
            default:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }

    @Override
    protected void updateImage() {
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                setImage(R.drawable.sound_on, true);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                setImage(R.drawable.vibrate, false);
                break;
            // Silent, or any other mode, shows the untinted "off" icon.
            default:
                setImage(R.drawable.sound_off, false);
                break;
        }
    }
}
