/*
 * A comparator that orders MQMessage objects by getCreated_on in ascending order, so sorting with
 * it puts the earliest-created messages first.
 */
package com.meiqia.core.utils;

import com.meiqia.core.bean.MQMessage;

import java.util.Comparator;

public class g implements Comparator {

    /**
     * Compares with < and == rather than subtraction, so large values cannot overflow the int
     * result; for example, 5 against 9 returns -1.
     */
    public int a(MQMessage first, MQMessage second) {
        return first.getCreated_on() < second.getCreated_on() ? -1
                : (first.getCreated_on() == second.getCreated_on() ? 0 : 1);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so passing anything other than an MQMessage throws
        // ClassCastException at this cast.
        return a((MQMessage) o1, (MQMessage) o2);
    }
}
