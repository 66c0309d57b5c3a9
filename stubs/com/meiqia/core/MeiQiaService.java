/*
 * Stand-in for the MeiQia customer-service SDK's MeiQiaService. Only its debug switch is used here:
 * com.meiqia.core.utils.e writes debug lines only while a_3 is true.
 */
package com.meiqia.core;

public class MeiQiaService {

    /** Debug logging on or off; off by default. */
    public static boolean a_3 = false;
}
