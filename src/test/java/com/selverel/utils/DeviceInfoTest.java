package com.selverel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void availableMemoryIsTheFreeKilobytesOfMeminfoInBytes() {
		long kilobytes = DeviceInfo.readMemFree();
		// within 2% as the free memory may change between the two reads
		assertEquals(kilobytes * 1024.0, DeviceInfo.availableMemory(RuntimeEnvironment.getApplication()), kilobytes * 1024 * 0.02);
	}
}
