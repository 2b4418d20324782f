/*
 * Checks that DataParser accepts a parameter response written as "P:", an index, "=" and a value,
 * and rejects strings missing the colon, the index or the value. It also checks that the index and
 * value come back as integers. Each test builds a fresh parser from a single string, so no state
 * is shared between cases.
 */
package se.alretra.util.test;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;

import org.junit.Test;

import se.alretra.microconf.system.communication.DataParser;

public class DataParserTest {

	@Test
	public void testCanDetermineThatParameterDataHasRightFormat() throws Exception {
		DataParser parser = new DataParser("P:23=2");
		assertTrue(parser.isSetParameterResponse());
	}
	
	@Test
	public void testChecksParameterDataPrefix() throws Exception {
		DataParser parser = new DataParser("P:23=2");
		assertTrue(parser.isSetParameterResponse());
		
		parser = new DataParser("P23=2");
		assertFalse(parser.isSetParameterResponse());
	}
	
	@Test
	public void testChecksParameterDataForIndex() throws Exception {
		DataParser parser = new DataParser("P:23=2");
		assertTrue(parser.isSetParameterResponse());
		
		// The index part is empty here, so the long value alone must not make the string valid.
		parser = new DataParser("P:=22222");
		assertFalse(parser.isSetParameterResponse());
	}
	
	@Test
	public void testChecksParameterDataForValue() throws Exception {
		DataParser parser = new DataParser("P:200=2000");
		assertTrue(parser.isSetParameterResponse());
		
		parser = new DataParser("P:22222=");
		assertFalse(parser.isSetParameterResponse());
	}
	
	@Test
	public void testCanGetIndexAndValueFromParameterData() throws Exception {
		DataParser parser = new DataParser("P:222=1111");
		assertEquals(parser.getIndex(),222);
		assertEquals(parser.getValue(),1111);
		
		// Zero for both fields must parse back as 0, the lower edge of the numbers accepted.
		parser = new DataParser("P:0=0");
		assertEquals(parser.getIndex(),0);
		assertEquals(parser.getValue(),0);
	}
}
