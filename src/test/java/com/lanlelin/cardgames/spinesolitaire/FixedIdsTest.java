package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * Engine and library code reads resources through the checked-in R classes (fixed numbers that javac inlines),
 * while app code reads them through the R that aapt2 generates: every resource both name must have one number.
 */
public class FixedIdsTest {

	@Test
	public void checkedInIdsMatchGeneratedIds() throws Exception {
		int compared = 0;
		for (Class<?> fixedR : new Class<?>[] { com.lanlelin.cardgames.engine.R.class,
				com.pelmetix.widgets.R.class, com.google.android.gms.plus.R.class }) {
			for (Class<?> fixedType : fixedR.getDeclaredClasses()) {
				Class<?> genType;
				try {
					genType = Class.forName(R.class.getName() + "$" + fixedType.getSimpleName());
				} catch (ClassNotFoundException e) {
					continue;
				}
				for (Field fixed : fixedType.getDeclaredFields()) {
					if (!Modifier.isStatic(fixed.getModifiers())) {
						continue;
					}
					Field gen;
					try {
						gen = genType.getField(fixed.getName());
					} catch (NoSuchFieldException e) {
						continue;
					}
					String name = fixedType.getSimpleName() + "." + fixed.getName();
					if (fixed.getType() == int[].class) {
						assertArrayEquals(name, (int[]) fixed.get(null), (int[]) gen.get(null));
					} else {
						assertEquals(name, fixed.getInt(null), gen.getInt(null));
					}
					compared++;
				}
			}
		}
		assertTrue("no resource of the checked-in R classes was generated", compared > 0);
	}
}
