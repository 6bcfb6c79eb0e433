package com.meltabex.bglast.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

import java.util.regex.Pattern;

/**
 * Checks of what the user types at registration, and the ring and vibration of a new message.
 */
public class VerificationUtil {

    private static final Pattern E_MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /**
     * name@domain.tld
     */
    public static boolean e_mailVerifiy(String e_mail) {
        return E_MAIL.matcher(e_mail).matches();
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean passwordVerifiy(String pwd) {
        return PASSWORD.matcher(pwd).matches();
    }

    /**
     * Plays the ring sound, the one SetActivity plays when the ring is switched on.
     */
    public static void ringMethod() {
        MediaPlayer mp = MediaPlayer.create(Contants.context, R.raw.ran);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Vibrates for half a second.
     */
    public static void stroneMethod() {
        ((Vibrator) Contants.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
    }
}
