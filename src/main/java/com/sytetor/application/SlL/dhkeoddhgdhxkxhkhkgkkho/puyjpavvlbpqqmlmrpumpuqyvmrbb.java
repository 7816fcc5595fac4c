/*
 * Holds five public static final int constants and no behaviour; as compile-time constants, their
 * values are inlined into any class that uses them.
 */
package com.sytetor.application.SlL.dhkeoddhgdhxkxhkhkgkkho;

public final class puyjpavvlbpqqmlmrpumpuqyvmrbb {
    public static final int BOQRMTYNYS = -1430726173;
    public static final int RFJJWOVLIW = -1899531941;
    public static final int UKPESFPGUJ = -755589240;
    public static final int WBMFYAOOSX = -292118077;
    public static final int ZEUUSCWOCM = 960066888;
}
