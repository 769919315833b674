/*
 * Turns an icon pack's appfilter definitions into bitmaps for app shortcuts. The constructor runs
 * loadAppFilter, which fills the shared state: the component-to-drawable map, the back images, the
 * optional mask and upon overlays, and the scale factor. getIconForPackage first looks up a launch
 * component in that map, then tries a name derived from the component, and otherwise draws the app
 * icon onto a pack background through composeIcon. getShapedIcon does not use the pack; it clips
 * an icon to one of this app's own shape drawables.
 */
package com.draritro.appshortcutscreator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {

    /**
     * Set true once the pack package has a launchable activity, before its resources are read;
     * getIconForPackage returns the app icon untouched while this is false.
     */
    boolean hasIconPack = false;
    /**
     * Assigned in loadAppFilter; every lookup of a drawable by name goes through it.
     */
    Resources iconPackResources;
    String packageName;
    Context context;
    /**
     * Maps a component string from an appfilter item to a drawable name. An item without a
     * component attribute is stored under a null key.
     */
    private HashMap<String, String> drawableMap = new HashMap<>();
    /**
     * Filled from the img-prefixed attributes of iconback tags; composeIcon picks one at random on
     * each call.
     */
    private List<Bitmap> backIcons = new ArrayList<>();
    private Bitmap maskBitmap = null;
    private Bitmap uponBitmap = null;
    /**
     * Fraction of the back size that an oversized app icon is scaled to; stays 1.0 unless a scale
     * tag gives a parseable factor.
     */
    private float scaleFactor = 1.0f;

    Resources appResources;

    IconPack(Context c, String p) {
        context = c;
        packageName = p;
        appResources = c.getResources();
        loadAppFilter(c);
    }

    /**
     * With no back images the app icon is returned as is, so mask, upon and scale only take effect
     * when at least one back image exists. The chosen back sets the output size.
     */
    private Bitmap composeIcon(String pkg, Bitmap appIcon) {
        if (backIcons.size() == 0)
            return appIcon;
        Random rand = new Random();
        Bitmap patternBitmap = backIcons.get(rand.nextInt(backIcons.size()));
        int width = patternBitmap.getWidth();
        int height = patternBitmap.getHeight();
        Bitmap combinedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedImage);
        canvas.drawBitmap(patternBitmap, 0, 0, null);

        Bitmap scaledIcon;
        // Only icons larger than the back in either dimension are resized, and the aspect ratio is
        // ignored. For a 192 by 192 back and a factor of 0.8, the icon becomes 153 by 153, because
        // 153.6 is truncated.
        if (appIcon.getWidth() > width || appIcon.getHeight() > height) {
            scaledIcon = Bitmap.createScaledBitmap(appIcon, (int) (width * scaleFactor), (int) (height * scaleFactor), false);
        } else
            scaledIcon = Bitmap.createBitmap(appIcon);
        // DST_OUT erases the combined image, back and icon alike, wherever the mask is opaque.
        if (maskBitmap != null) {
            Bitmap maskResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(maskResult);
            Paint mPaint = new Paint();
            mCanvas.drawBitmap(maskBitmap, 0, 0, mPaint);
            Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(scaledIcon, (width - scaledIcon.getWidth()) / 2, (height - scaledIcon.getHeight()) / 2, null);
            canvas.drawBitmap(maskResult, 0, 0, xferPaint);
            xferPaint.setXfermode(null);
        } else {
            // Without a mask, the back serves as its own mask: DST_IN keeps only the pixels under
            // its opaque area, so the icon is cut to the back's shape.
            Bitmap maskResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(maskResult);
            Paint mPaint = new Paint();
            mCanvas.drawBitmap(patternBitmap, 0, 0, mPaint);
            Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(scaledIcon, (width - scaledIcon.getWidth()) / 2, (height - scaledIcon.getHeight()) / 2, null);
            canvas.drawBitmap(maskResult, 0, 0, xferPaint);
            xferPaint.setXfermode(null);
        }

        // Drawn after clipping, so the mask never erases the upon overlay.
        if (uponBitmap != null) {
            canvas.drawBitmap(uponBitmap, 0, 0, null);
        }
        return combinedImage;
    }

    /**
     * The tinted shape's bitmap fixes the output size; the tint color is
     * myApplication.iconLayerColor.
     */
    public Bitmap getShapedIcon(Bitmap appIcon, int layerShapeResource) {
        Drawable drawableLayer = appResources.getDrawable(layerShapeResource);
        Bitmap patternBitmap = ShortcutHelper.drawableToBitmap(drawableLayer);
        patternBitmap = ShortcutHelper.applyColorFilter(patternBitmap, myApplication.iconLayerColor);

        int width = patternBitmap.getWidth();
        int height = patternBitmap.getHeight();
        Bitmap combinedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedImage);
        canvas.drawBitmap(patternBitmap, 0, 0, null);

        Bitmap scaledIcon;
        // The padding is 20 percent of the width and is taken off both dimensions. For a 200 by
        // 200 shape it is 40, so an oversized icon becomes 160 by 160 and is centred with 20
        // pixels on each side.
        int paddingFromEdge = width * 20 / 100;
        if (appIcon.getWidth() > width || appIcon.getHeight() > height)
            scaledIcon = Bitmap.createScaledBitmap(appIcon, width - paddingFromEdge, height - paddingFromEdge, false);
        else
            scaledIcon = Bitmap.createBitmap(appIcon);

        Bitmap maskResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(maskResult);
        Paint mPaint = new Paint();
        mCanvas.drawBitmap(patternBitmap, 0, 0, mPaint);
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledIcon, (width - scaledIcon.getWidth()) / 2, (height - scaledIcon.getHeight()) / 2, null);
        canvas.drawBitmap(maskResult, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
        return combinedImage;
    }

    /**
     * Returns null when the name does not resolve, or when the drawable is not a BitmapDrawable.
     */
    public Bitmap loadDrawable(String drawable) {
        int id = iconPackResources.getIdentifier(drawable, "drawable", packageName);
        if (id > 0) {
            Drawable iconDrawable = iconPackResources.getDrawable(id);
            if (iconDrawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) iconDrawable).getBitmap();
            }
        }
        return null;
    }

    /**
     * An app without a launch intent gets an empty component string. That string has no braces, so
     * the derived-name step is skipped.
     */
    public Bitmap getIconForPackage(String packageName, Bitmap appIcon) {
        if (!hasIconPack) {
            return appIcon;
        }
        Intent intent = myApplication.packageManager.getLaunchIntentForPackage(packageName);
        String cn = "";
        if (intent != null) {
            // ComponentName.toString gives ComponentInfo{package/class}, so an item only matches
            // when its component attribute is written in exactly that form.
            cn = intent.getComponent().toString();
        }
        String drawableName = drawableMap.get(cn);
        if (drawableName != null) {
            Bitmap bm = loadDrawable(drawableName);
            // A mapped name that loads nothing goes straight to composeIcon, without trying the
            // derived name.
            if (bm == null) {
                return composeIcon(packageName, appIcon);
            }
            return bm;
        } else if (cn != null) {
            // For ComponentInfo{com.example/com.example.Main}, the text between the braces becomes
            // com_example_com_example_main.
            int begin = cn.indexOf("{") + 1;
            int end = cn.indexOf("}", begin);

            if (end > begin) {

                String drawable = cn.substring(begin, end);

                drawable = drawable.toLowerCase(Locale.ROOT);
                drawable = drawable.replace(".", "_").replace("/", "_");

                // this.packageName is the pack; the parameter with the same name holds the app
                // being looked up.
                int id = iconPackResources.getIdentifier(drawable, "drawable", this.packageName);

                if (id > 0) {
                    Bitmap bm = loadDrawable(drawable);
                    if (bm != null) {
                        return bm;
                    }
                }
            }
        }
        return composeIcon(packageName, appIcon);
    }

    /**
     * Errors from a missing package or from XML parsing are swallowed, so the fields keep whatever
     * was read before the failure.
     */
    public void loadAppFilter(Context c) {

        PackageManager pm = c.getPackageManager();

        XmlPullParser parser = null;
        if (!ShortcutHelper.hasLaunchableActivity(c, packageName)) {
            return;
        } else
            hasIconPack = true;
        try {
            iconPackResources = pm.getResourcesForApplication(packageName);
            // A compiled xml resource takes precedence over assets/appfilter.xml. If neither
            // exists, the parser stays null and nothing is loaded.
            int appfilterid = iconPackResources.getIdentifier("appfilter", "xml", packageName);
            if (appfilterid > 0) {
                parser = iconPackResources.getXml(appfilterid);
            } else {
                try {
                    InputStream inputStream;
                    inputStream = iconPackResources.getAssets().open("appfilter.xml");

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    parser = factory.newPullParser();

                    parser.setInput(inputStream, "utf-8");
                } catch (IOException ignored) {
                }

            }

            if (parser != null)
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {

                    if (eventType == XmlPullParser.START_TAG) {

                        if (parser.getName().equals("iconback")) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                // Each img-prefixed attribute adds one back, so img1, img2 and
                                // img3 give up to three; names that do not load as bitmaps are
                                // skipped.
                                if (parser.getAttributeName(i).startsWith("img")) {
                                    String drawableName = parser.getAttributeValue(i);
                                    Bitmap iconback = loadDrawable(drawableName);
                                    if (iconback != null)
                                        backIcons.add(iconback);
                                }
                            }

                        } else if (parser.getName().equals("iconmask")) {
                            // Only a first attribute named img1 is read. A later iconmask tag
                            // replaces an earlier one, and an unresolvable name resets the mask to
                            // null.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1")) {
                                String drawableName = parser.getAttributeValue(0);
                                maskBitmap = loadDrawable(drawableName);
                            }
                        } else if (parser.getName().equals("iconupon")) {
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1")) {
                                String drawableName = parser.getAttributeValue(0);
                                uponBitmap = loadDrawable(drawableName);
                            }
                        } else if (parser.getName().equals("scale")) {
                            // Only the first attribute is checked, and only when it is named
                            // "factor". A factor that is not a number leaves the scale as it was.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor")) {
                                try {
                                    scaleFactor = Float.valueOf(parser.getAttributeValue(0));
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        } else if (parser.getName().equals("item")) {

                            String componentName = null;
                            String drawableName = null;

                            for (int i = 0; i < parser.getAttributeCount(); i++) {

                                if (parser.getAttributeName(i).equals("component")) {

                                    componentName = parser.getAttributeValue(i);

                                } else if (parser.getAttributeName(i).equals("drawable")) {

                                    drawableName = parser.getAttributeValue(i);
                                }
                            }

                            // The first item for a component wins; duplicates further down the
                            // file are ignored.
                            if (!drawableMap.containsKey(componentName)) {

                                drawableMap.put(componentName, drawableName);
                            }
                        }
                    }
                }

        } catch (PackageManager.NameNotFoundException | XmlPullParserException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order follows HashMap iteration, and a drawable mapped from several components appears
     * once for each component.
     */
    public String[] getDrawableNames() {
        Set set = drawableMap.entrySet();
        String keys[] = new String[drawableMap.size()];
        String values[] = new String[drawableMap.size()];
        int i =0;
        for(Iterator iterator = set.iterator(); iterator.hasNext();) {
            Map.Entry me = (Map.Entry)iterator.next();
            keys[i] = (String) me.getKey();
            values[i] = (String) me.getValue();
            i++;
        }
        //remove invalid names
        List<String> finalArrayList = new ArrayList<>();
        for(i =0; i< values.length; i++){
            // The check resolves names through the shared myApplication.iconPack rather than this
            // instance.
            if(values[i] != null && values[i].length()> 0 && myApplication.iconPack.getDrawableId(values[i]) > 0)
                finalArrayList.add(values[i]);
        }
        return finalArrayList.toArray(new String[finalArrayList.size()]);

    }

    public int getDrawableId(String drawableName) {
        return iconPackResources.getIdentifier(drawableName, "drawable", packageName);
    }

    public Drawable getDrawable(String drawableName) {
        int id = iconPackResources.getIdentifier(drawableName, "drawable", packageName);
        if (id > 0) {
            return iconPackResources.getDrawable(id);
        } else
            return null;
    }


}
