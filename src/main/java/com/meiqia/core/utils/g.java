package com.meiqia.core.utils;

import com.meiqia.core.bean.MQMessage;

import java.util.Comparator;

public class g implements Comparator {

    public int a(MQMessage mqm_1, MQMessage mqm_2) {
        return mqm_1.getCreated_on() < mqm_2.getCreated_on() ? -1
                : (mqm_1.getCreated_on() == mqm_2.getCreated_on() ? 0 : 1);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return a((MQMessage) o1, (MQMessage) o2);
    }
}
