/*
 * Two fixed int codes: MAN is 0 and WOMAN is 1.
 */
package com.vellenia.imcvt.utils;

public class Constants {

    public static final int MAN = 0;
    public static final int WOMAN = 1;

}
