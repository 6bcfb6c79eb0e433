/*
 * Starts the app through the manifest's launch intent with no server and no stored login, and
 * follows Splash on to Welcome. It checks that Splash hands over and finishes, that Welcome
 * registers itself in Contants.welactivity, and that choosing German from Welcome stores the
 * language, changes the application configuration and reopens Welcome in German. The default
 * Locale is restored after each test because the language choice changes it.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.LanguageUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Read when the test instance is built, before the test changes the language.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Starts the manifest's launcher and follows the screen it opens. */
    private WelcomeActivity startApp() {
        // The launch intent comes from the manifest, so the assert below also checks that
        // SplashActivity is the declared launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // With no login stored, Splash must start Welcome and finish itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
    }

    @Test
    public void startWithoutStoredLoginShowsWelcome() {
        WelcomeActivity welcome = startApp();
        assertEquals(welcome, Contants.welactivity);
    }

    @Test
    public void languageChoiceChangesTheAppLanguageAndComesBackToWelcome() {
        WelcomeActivity welcome = startApp();
        welcome.findViewById(R.id.tv_welcome_language).performClick();
        Intent toLanguage = shadowOf(welcome).getNextStartedActivity();
        SetLanguageActivity setLanguage = Robolectric.buildActivity(SetLanguageActivity.class, toLanguage).setup().get();
        // Picking German finishes the old Welcome screen and starts a new one.
        setLanguage.findViewById(R.id.ll_isDE).performClick();

        assertEquals("de", LanguageUtil.getAppLanguage(Contants.context));
        // The application context's configuration must change as well as the stored choice, so
        // screens created later pick up German.
        assertEquals("de", Contants.context.getResources().getConfiguration().locale.getLanguage());
        assertTrue(welcome.isFinishing());
        Intent back = shadowOf(setLanguage).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, back).setup().get();
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
