/*
 * Dark FlatLaf look and feel that differs from its parent only in the name and description it
 * reports; setup installs an instance as the active look and feel and returns FlatLaf's success
 * flag, and installLafInfo registers the class under NAME.
 */
package org.zenlevik.darkai;

import com.formdev.flatlaf.FlatDarkLaf;

public class FlatDarkaiLaf extends FlatDarkLaf {

	public static final String NAME = "FlatLaf Darkai";

    public static boolean setup() {
        return setup(new FlatDarkaiLaf());
    }

    public static void installLafInfo() {
        installLafInfo(NAME, FlatDarkaiLaf.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "FlatLaf Darkai Look and Feel";
    }

    @Override
    public boolean isDark() {
        return true;
    }
}
