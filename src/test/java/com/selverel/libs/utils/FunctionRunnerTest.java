package com.selverel.libs.utils;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FunctionRunnerTest {
	public void fails() {
		throw new IllegalStateException("failed");
	}

	@Test
	public void aMissingOrFailingFunctionIsReported() {
		assertTrue(assertThrows(RuntimeException.class, () -> new FunctionRunner(this, "missing").run()).getCause() instanceof NoSuchMethodException);
		assertTrue(assertThrows(RuntimeException.class, () -> new FunctionRunner(this, "fails").run()).getCause() instanceof IllegalStateException);
	}
}
