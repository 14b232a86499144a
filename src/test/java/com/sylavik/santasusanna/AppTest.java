package com.sylavik.santasusanna;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts each test with Play services available, runs the app's AsyncTasks only when the test
 * asks, and gives the default preferences.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /**
     * Robolectric with org.apache.http left to httpclient: android-all holds a few old classes of
     * that package that the sandbox would prefer, and DefaultHttpClient then fails with an Error.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    .build();
        }
    }

    private final PausedExecutorService fons = new PausedExecutorService();
    protected SharedPreferences prefs;

    @Before
    public void prepara() {
        ShadowGoogleApiAvailability.reset();
        ShadowPausedAsyncTask.overrideExecutor(fons);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the background work started so far and then its onPostExecute; returns how much ran. */
    protected int acabaTasques() {
        int tasques = fons.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return tasques;
    }
}
