/*
 * JUnit 4 tests for CldBase, with empty setup and teardown hooks.
 */
package test.com.cld.base;

import com.belbetra.base.CldBase;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class CldBaseTest {

	@BeforeClass
	public static void init() throws Exception{
		
	}
	
	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testInit() {
		// Fails unconditionally.
		Assert.fail("Not yet implemented");
	}
	
	/**
	 * 测试getAppContext
	 */
	@Test
	public void testGetAppContext(){
		// Passes if no exception is thrown; the result is unchecked.
		CldBase.getAppContext();
	}
	
	/**
	 * 测试isInit
	 */
	@Test(expected=java.lang.ArithmeticException.class)
	public void testIsInit(){
		// Passes only if isInit throws ArithmeticException.
		CldBase.isInit();
	}
	
	/**
	 * Ignored, so the empty body never runs.
	 */
	@Ignore("暂不测试unInit")
	@Test
	public void testUnInit(){
		
	}

}
