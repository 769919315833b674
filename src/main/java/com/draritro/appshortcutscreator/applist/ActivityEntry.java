/*
 * Holds one exported activity: class name, package and its app's label.
 */
package com.draritro.appshortcutscreator.applist;

public class ActivityEntry {
    public String name;
    public String packageName;
    public String label;
}
