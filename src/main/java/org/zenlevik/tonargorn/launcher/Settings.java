/*
 * Compile-time launcher constants: launcher and game names, base directory, version, and the parts
 * that build the update location.
 */
package org.zenlevik.tonargorn.launcher;

public class Settings {
    public static final String launcherName  = "Tonargorn-Launcher";
    public static final String basedir       = "tonargorn";

    public static final String scheme       = "https://";
    public static final String domain       = "launcher-site.example";
    public static final String siteDir      = "files/";
    /**
     * String concatenation joins scheme, domain, a slash, the site directory and the launcher name
     * into one location.
     */
    public static final String updateFile   = scheme + domain +'/' + siteDir + launcherName;

    public static final String executable   = "tonargorn";
    public static final String gameConfig   = "userdata";

    public static final String version      = "0.9.2";
}
