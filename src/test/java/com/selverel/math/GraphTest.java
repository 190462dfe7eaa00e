package com.selverel.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GraphTest {

	@Test
	public void theLastPointOfAFullGraphSmoothsToItself() {
		Graph graph = new Graph(3);
		for (int i = 1; i <= 4; i++) {
			graph.add(i, 10 * i);
		}
		assertEquals(4, graph.getSmoothedX(-1), 0);
		assertEquals(40, graph.getSmoothedY(-1), 0);
	}
}
