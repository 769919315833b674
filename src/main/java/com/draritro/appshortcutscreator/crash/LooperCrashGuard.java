package com.draritro.appshortcutscreator.crash;

import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LooperCrashGuard implements Runnable {

    private static final Object GUARD_TOKEN = new Object();

    private static Thread.UncaughtExceptionHandler defaultHandler;

    private static final ThreadLocal<LooperCrashGuard> activeGuard = new ThreadLocal<LooperCrashGuard>();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // Post a LooperCrashGuard to the MainLooper
    public static void postGuard() {
        mainHandler.removeMessages(0, GUARD_TOKEN);
        mainHandler.post(new LooperCrashGuard());
    }

    public static void setDefaultHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    public static boolean isGuarding() {
        return activeGuard.get() != null;
    }

    @Override
    public void run() {
        // A guard is already running on this thread
        if (activeGuard.get() != null) {
            return;
        }

        // We have a handle on the message queue and the target of each handler message
        final Method next;
        final Field target;
        try {
            next = MessageQueue.class.getDeclaredMethod("next");
            next.setAccessible(true);

            target = Message.class.getDeclaredField("target");
            target.setAccessible(true);
        } catch (Exception e) {
            // Not able to set this loop up - just return and let the default loop run.
            return;
        }

        // Designate yourself as the master crash guard
        activeGuard.set(this);

        // Now let's trampoline through the next messages
        //  this will allow for normal handler processing stuff
        //  and will intercept Throwable-throwing messages
        MessageQueue queue = Looper.myQueue();
        Binder.clearCallingIdentity();
        while (true) {
            // Any of these invocations can throw errors
            try {
                for (Message msg = (Message) next.invoke(queue);
                     msg != null && msg.obj != GUARD_TOKEN;
                     msg = (Message) next.invoke(queue)) {
                    ((Handler) target.get(msg)).dispatchMessage(msg);

                    // Reset the calling identity after each dispatched message
                    Binder.clearCallingIdentity();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        msg.recycle();

                    }
                }
                break;
            } catch (InvocationTargetException e) {
                // Let's catch the real exception please!
                Throwable cause = e;
                Throwable temp = e.getCause();
                if (temp != null) {
                    cause = temp;
                }
                // Just hand over the exception to whatever the default handler is
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(Thread.currentThread(), cause);
                }
                // Post this guard again to resume the loop
                new Handler().post(this);
                break;
            } catch (Exception e) {
                // Just hand over the exception to whatever the default handler is
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(Thread.currentThread(), e);
                }
                // Post this guard again to resume the loop
                new Handler().post(this);
                break;
            }
        }

        // I no longer am the master crash guard
        activeGuard.set(null);
    }
}
