/*
 * Reads this machine's description in two ways. The log service's LOG01 and LOG02 XML documents
 * are parsed with XMLUtils and checked for table names and fields. ServerInfoService's thread,
 * CPU, system and JVM maps are checked against Runtime and system properties. Figures that vary by
 * machine are only checked to parse or to be positive.
 */
package com.solmenia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmenia.common.log.manage.ILogInfoService;
import com.solmenia.common.log.manage.impl.ServerInfoService;
import com.solmenia.common.support.XMLUtils;

import java.util.Map;

import org.dom4j.Element;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** This machine's figures, through Sigar's native library. */
public class ServerInfoTest extends WebTestSupport {
	@Autowired
	private ILogInfoService logInfoService;

	@Test
	public void log01AndLog02DescribeThisMachine() throws Exception {
		// Each document's LOGBEAN element holds a TABLENAME and a LOGFIELD element with the
		// columns.
		Element log01 = XMLUtils.getRoot(logInfoService.getLOG01()).element("LOGBEAN");
		assertEquals("TYCPB_LOG01", log01.elementText("TABLENAME"));
		assertEquals(System.getProperty("os.name"), log01.element("LOGFIELD").elementText("LOG01_TY02"));
		// Parsed only for its format: a non-integer value throws NumberFormatException and fails
		// the test.
		Long.parseLong(log01.element("LOGFIELD").elementText("LOG01_TY06"));
		Element log02 = XMLUtils.getRoot(logInfoService.getLOG02()).element("LOGBEAN");
		assertEquals("TYCPB_LOG02", log02.elementText("TABLENAME"));
		assertTrue(Integer.parseInt(log02.element("LOGFIELD").elementText("LOG02_TY02")) > 0);
		Double.parseDouble(log02.element("LOGFIELD").elementText("LOG02_TY05"));
	}

	@Test
	public void serverInfoGivesThreadCpuSystemAndJvmMaps() throws Exception {
		// Created with new rather than injected, so these maps are read without going through
		// Spring.
		ServerInfoService info = new ServerInfoService();
		assertTrue((Long) info.getThreadInfo().get("totals") > 0);
		Map<String, Object> cpu = info.getCPUInfo();
		// One entry per processor, keyed Kernel0 upward, each a map that includes Combined.
		assertEquals(Runtime.getRuntime().availableProcessors(), cpu.size());
		assertTrue(((Map<?, ?>) cpu.get("Kernel0")).containsKey("Combined"));
		assertEquals(System.getProperty("java.version"), info.getSystemInfo().get("JDK"));
		assertEquals(Runtime.getRuntime().availableProcessors(), info.getJVMInfo().get("JVMAvailableProcessors"));
	}
}
