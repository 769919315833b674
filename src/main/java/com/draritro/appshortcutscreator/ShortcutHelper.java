/*
 * Gathers static helpers shared by the screens. It converts drawables to bitmaps, tints bitmaps
 * with one colour, and turns PNG bitmaps into Base64 text and back. It also opens the store pages,
 * a feedback mail and the community invite. Helpers handed an activity start from it, while the
 * others start from the application context with a new-task flag.
 */
package com.draritro.appshortcutscreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for icons and the intents that lead out of the app.
 */
public class ShortcutHelper {
    /**
     * Store page prefix; rateApp and openAppPage append a package name to it.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example+Developer";
    static final String FEEDBACK_ADDRESS = "feedback@example.com";

    /**
     * Maps a shape spinner position to its shape drawable; anything else gives the circle.
     */
    public static int shapeResource(int position) {
        // Position 0 also reaches the default, so the first spinner entry is the circle.
        switch (position) {
            case 1:
                return R.drawable.icn_shape_square;
            case 2:
                return R.drawable.icn_shape_rounded;
            default:
                return R.drawable.icn_shape_circle;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly, not copied, so the caller shares it
        // with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and get 1 pixel per side, since
        // createBitmap rejects sizes below 1; the drawable is then drawn to fill the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A copy of the bitmap painted in one colour wherever it is not transparent.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // With an opaque colour, SRC_IN keeps each pixel's alpha and replaces its colour: a
        // half-transparent pixel becomes the colour at half alpha, and a transparent one stays
        // transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    public static Bitmap tintedBitmapFromResource(int color, int drawableResource) {
        // Loads a drawable resource through the application context, makes a bitmap of it and
        // tints it.
        return applyColorFilter(drawableToBitmap(myApplication.appContext.getResources().getDrawable(drawableResource)), color);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so base64ToBitmap gives back the same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Base64.decode throws on text that isn't Base64, and decodeByteArray returns null when
        // the bytes aren't an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean hasLaunchableActivity(Context context, String packageName) {
        // A package with no launcher activity gets no launch intent, so the result is false for
        // it.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public static void openWebLink(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showMoreApps(Activity activity) {
        openWebLink(DEVELOPER_PAGE, activity);
    }

    public static void rateApp(Activity activity) {
        openWebLink(STORE_PAGE + activity.getPackageName(), activity);
    }

    public static void openAppPage(String packageName) {
        // Called without an activity, so it starts from the application context.
        startFromApplication(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
    }

    public static void sendFeedback() {
        // A send-to intent with a mailto URI is answered only by mail apps; the app name becomes
        // the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, myApplication.appContext.getString(R.string.app_name));
        startFromApplication(intent);
    }

    /**
     * Shows the community invite until its image has been clicked.
     */
    public static void showCommunityInvite(Activity activity) {
        // isGPlusclicked, false by default, is checked on each call; once it is true, the invite
        // no longer opens.
        if (!myApplication.prefs.getBoolean("isGPlusclicked", false)) {
            activity.startActivity(new Intent(activity, GoogleCommunityInviteActivity.class));
        }
    }

    private static void startFromApplication(Intent intent) {
        // The application context is not an activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myApplication.appContext.startActivity(intent);
    }
}
