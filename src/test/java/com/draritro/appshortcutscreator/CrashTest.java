/*
 * Robolectric tests of crash handling. They check that an exception thrown on another thread
 * reaches the installed callback together with the activity resumed most recently. Without a
 * callback, they check that a Crash dialog shows the message and its positive button restarts the
 * main screen in a cleared task. They also check that a looper guarded by LooperCrashGuard reports
 * a throwing message and then runs the messages after it.
 */
package com.draritro.appshortcutscreator;

import static com.draritro.appshortcutscreator.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.draritro.appshortcutscreator.crash.CrashCallback;
import com.draritro.appshortcutscreator.crash.CrashHandler;
import com.draritro.appshortcutscreator.crash.LooperCrashGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Before
    public void setUp() {
        TestSupport.setUpApp();
    }

    /**
     * The exception has no catcher, so it goes to the thread's default uncaught handler. join
     * returns only after that handler has run on the worker thread, and idle() follows before any
     * assertion reads its effects.
     */
    private static void crashOnThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        idle();
    }

    @Test
    public void anExceptionOnAThreadReachesTheCallbackWithTheCurrentActivity() throws Exception {
        // App setup is expected to have installed CrashHandler as the default handler before any
        // test code runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        final List<Object> crash = new ArrayList<>();
        CrashHandler.install(RuntimeEnvironment.getApplication(), new CrashCallback() {
            @Override
            public void onCrash(Throwable throwable, Activity activity) {
                crash.add(throwable.getMessage());
                crash.add(activity);
            }
        });
        ActivityController<MainDrawerActivity> main = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        // A second activity is created and torn down, and then main is paused and resumed. The
        // callback must report the activity that was resumed last, not the one created last.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        main.pause().resume();
        crashOnThread("boom");
        assertEquals("boom", crash.get(0));
        assertSame(main.get(), crash.get(1));
    }

    @Test
    public void withoutACallbackTheCrashDialogRecoversByRestarting() throws Exception {
        // A null callback selects the dialog path.
        CrashHandler.install(RuntimeEnvironment.getApplication(), null);
        MainDrawerActivity activity = TestSupport.launch(new Intent());
        // Clears the starts made during launch, so that getNextStartedActivity below returns the
        // restart intent.
        shadowOf(activity).clearNextStartedActivities();
        crashOnThread("broken");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Crash", shadowOf(dialog).getTitle().toString());
        assertEquals("broken", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainDrawerActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuardedLooperReportsAThrowingMessageAndGoesOn() throws Exception {
        final List<Throwable> reported = new ArrayList<>();
        // The guard hands exceptions to this handler, so the test collects them instead of the
        // thread dying.
        LooperCrashGuard.setDefaultHandler((thread, throwable) -> reported.add(throwable));
        HandlerThread thread = new HandlerThread("guarded");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        final CountDownLatch after = new CountDownLatch(1);
        // The guard is posted first so that it is running on the looper thread before the throwing
        // message arrives. The countDown posted after that message only runs if the looper kept
        // going.
        handler.post(new LooperCrashGuard());
        handler.post(() -> {
            throw new IllegalStateException("in message");
        });
        handler.post(after::countDown);
        // The 5-second bound makes a dead looper fail the test instead of hanging it.
        assertTrue(after.await(5, TimeUnit.SECONDS));
        thread.quit();
        assertEquals("in message", reported.get(0).getMessage());
    }
}
