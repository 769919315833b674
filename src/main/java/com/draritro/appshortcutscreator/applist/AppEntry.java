/*
 * Holds one installed app: process name, label and the listed activities.
 */
package com.draritro.appshortcutscreator.applist;

import java.util.ArrayList;
import java.util.List;

public class AppEntry {
    public String processName;
    public String label;
    public List<ActivityEntry> activities = new ArrayList<>();
}
