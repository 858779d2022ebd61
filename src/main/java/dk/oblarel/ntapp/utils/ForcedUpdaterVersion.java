/*
 * Parses a "major.minor.patch" string after removing quote characters, so a JSON-quoted
 * "\"2.4.1\"" reads as 2, 4, 1. Fewer than three parts or a non-numeric part makes Scanner throw
 * out of the constructor.
 */
package dk.oblarel.ntapp.utils;

import java.util.Scanner;

public class ForcedUpdaterVersion {
    private int mMajor;
    private int mMinor;
    private int mPatch;

    public ForcedUpdaterVersion(String versionString) {
        // Strip quotes from version string
        versionString = versionString.replace("\"", "");
        versionString = versionString.replace("\'", "");

        Scanner scanner = new Scanner(versionString);
        scanner.useDelimiter("\\.");
        mMajor = scanner.nextInt();
        mMinor = scanner.nextInt();
        mPatch = scanner.nextInt();
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getPatch() {
        return mPatch;
    }

}
