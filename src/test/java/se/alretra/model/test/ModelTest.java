package se.alretra.model.test;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertTrue;

import org.junit.Test;

import se.alretra.microconf.system.model.ModelImp;
import se.alretra.microconf.system.util.SubParameter;

/**
 * Each test resets parameter 10 to 0 before touching sub-parameters, because JUnit builds a new
 * instance per test but the model field would otherwise carry values set by earlier steps in the
 * same test.
 */
public class ModelTest {
    ModelImp model = new ModelImp();
    
	@Test 
    public void testModelCanSetBooleanSubParameter() throws Exception {
		model.setParameter(10, 0, false);
		
		/* Byte value: 0000000000
		 *                    ^  
		 * Change to:  1 on byte index 2 with length 1.
		 * 000000100
		 * Byte value is now 4
		 */
		model.setSubParameter(new SubParameter(2, 1, 10),true);
		assertEquals(4,model.getParameter(10));
		
		/* Byte value 000000100
		 *                    ^
		 * Change to:  1 on byte index 0 with length 1.
		 * 000000101
		 * Byte value is now 5
		 */
		model.setSubParameter(new SubParameter(0, 1, 10),true);
		assertEquals(5,model.getParameter(10));
		
		/* Byte value 000000101
		 *                   ^
		 * Change to:  0 on byte index 2 with length 2.
		 * 000000001
		 * Byte value is now 1
		 */
		model.setSubParameter(new SubParameter(2, 2, 10),false);
		// Clearing two bits from index 2 zeroes bits 2 and 3, so only bit 0 survives: 101 becomes
		// 001, which is 1.
		assertEquals(1,model.getParameter(10));
		
	}
	
	@Test 
    public void testModelCanSetIntSubParameter() throws Exception {
		model.setParameter(10, 0, false);
		
		/* All zeros.
		 * 0000
		 * Change first 5 bits to: 3
		 * 00011
		 * Value is now 3
		 */
		model.setSubParameter(new SubParameter(0, 5, 10),3);
		assertEquals(3,model.getParameter(10));
		
		/* 00011
		 * Change 5 bits at index 1 to  0
		 * 00001
		 * Value is now 1 (because above)
		 */
		model.setSubParameter(new SubParameter(1, 5, 10),0);
		// Writing 0 over bits 1 to 5 clears bit 1 but keeps bit 0, so 3 (00011) becomes 1.
		assertEquals(1,model.getParameter(10));
		
		/* 00000001
		 * Change 5 bits at index 5 to 5
		 * 10100001
		 * Value is now 161
		 */
		model.setSubParameter(new SubParameter(5, 5, 10),5);
		// Value 5 placed at bit 5 adds 5 << 5 = 160 to the existing 1, giving 161 (binary
		// 10100001).
		assertEquals(161,model.getParameter(10));
		// Reading the same field back shifts it down again, so the field value 5 comes back
		// unchanged.
		assertEquals(5,model.getSubParameter(new SubParameter(5,5,10)));
	}
	
	@Test
	public void testCanThrowillegalArgumentExceprion() throws Exception {
		model.setParameter(10, 0, false);
		boolean exceptionFlag = false;
		
		try {
			// Use bits (3: 0,1,2) and value 7 (binary value 111)
			model.setSubParameter(new SubParameter(0, 3, 10), 7);
		} catch (IllegalArgumentException e) {
			exceptionFlag = true;
		}
		// No exception should be thrown.
		assertTrue(!exceptionFlag);
		
		// A 3-bit field holds 0 to 7, so 8 needs a fourth bit and must be rejected.
		try {
			// Use bits (3: 0,1,2) and value 8 (binary value 1000)
			model.setSubParameter(new SubParameter(0, 3, 10), 8);
		} catch (IllegalArgumentException e) {
			exceptionFlag = true;
		}
		// An exception should be thrown here!
		assertTrue(exceptionFlag);
		// The flag is reset here so the next check cannot pass on the exception from the previous
		// block.
		exceptionFlag = false;
		
		// Bits 15 and 16 run past the sixteen bits the test expects a parameter to hold, so even
		// the value 0 must be rejected.
		try {
			// Use bits (2: 15,16) and value 0
			model.setSubParameter(new SubParameter(15, 2, 10), 0);
		} catch (IllegalArgumentException e) {
			exceptionFlag = true;
		}
		// An exception should be thrown here!
		assertTrue(exceptionFlag);
	}
	
	@Test
	public void testCanGetSubParameter() throws Exception {
		// 43981 is 0xABCD, so each 4-bit field from bit 0 upward holds one hex digit: D=13, C=12,
		// B=11, A=10.
		model.setParameter(10, 43981,false);// ABCD (hex value) == 1010 1011 1100 1101 (bitcode value)
		assertEquals(13, model.getSubParameter(new SubParameter(0,4,10))); // D
		assertEquals(12, model.getSubParameter(new SubParameter(4,4,10))); // C
		assertEquals(11, model.getSubParameter(new SubParameter(8,4,10))); // B
		assertEquals(10, model.getSubParameter(new SubParameter(12,4,10))); // A
		
		// Change
		model.setSubParameter(new SubParameter(0,4,10), 10); // A
		model.setSubParameter(new SubParameter(4,4,10), 11); // B
		model.setSubParameter(new SubParameter(8,4,10), 12); // C
		model.setSubParameter(new SubParameter(12,4,10), 13); // D
		
		assertEquals(10, model.getSubParameter(new SubParameter(0,4,10)));
		assertEquals(11, model.getSubParameter(new SubParameter(4,4,10)));
		assertEquals(12, model.getSubParameter(new SubParameter(8,4,10)));
		assertEquals(13, model.getSubParameter(new SubParameter(12,4,10)));
	}
}
