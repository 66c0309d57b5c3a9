package com.meiqia.core.utils;

import static org.junit.Assert.assertEquals;

import com.meiqia.core.bean.MQMessage;

import org.junit.Test;

public class gTest {

	/** Messages made at the same time compare equal, either way round. */
	@Test
	public void sameCreationTimeIsEqual() {
		MQMessage first = new MQMessage(), second = new MQMessage();
		first.setCreated_on(1000);
		second.setCreated_on(1000);
		// Checking both ways round catches a comparator that breaks ties one way only.
		assertEquals(0, new g().compare(first, second));
		assertEquals(0, new g().compare(second, first));
	}
}
