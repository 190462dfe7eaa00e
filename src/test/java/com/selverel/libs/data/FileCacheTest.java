package com.selverel.libs.data;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cleaningACacheWhoseFolderIsNotThereDoesNothing() {
		File none = new File(folder.getRoot(), "none");
		FileCache cache = new FileCache(none);
		cache.cleanToSize(1);
		cache.cleanOlder(1);
		assertFalse(none.exists());
	}
}
