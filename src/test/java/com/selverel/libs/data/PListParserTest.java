package com.selverel.libs.data;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;

import com.selverel.math.Vector2D;

public class PListParserTest {

	@Test
	public void readsModelPlistAsModelDataDoes() throws Exception {
		InputStream in = new FileInputStream("src/main/assets/Models/Models.plist");
		ArrayList<Object> models = PListParser.simplifyRecursive(PListParser.parse(in));
		in.close();

		@SuppressWarnings("unchecked")
		ArrayList<Object> model1 = (ArrayList<Object>)models.get(1);
		Vector2D leftEye = new Vector2D();
		leftEye.fromString(model1.get(2).toString());
		assertEquals(235f, leftEye.x, 0);
		assertEquals(330f, leftEye.y, 0);
		assertEquals(20f, Float.parseFloat(model1.get(4).toString()), 0);
		assertEquals(600, Integer.parseInt(model1.get(14).toString()));
	}
}
