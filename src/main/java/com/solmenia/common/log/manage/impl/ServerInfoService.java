/*
 * Collects raw runtime facts into LinkedHashMaps that keep their insertion order. Unlike the XML
 * logger, it returns the collected objects without turning them into counts or text. Thread data
 * comes from the platform ThreadMXBean, CPU data comes from a short-lived Sigar session, host
 * facts come from system properties and environment variables, and memory figures come from
 * Runtime. Each of the four methods is independent and keeps no state between calls.
 */
package com.solmenia.common.log.manage.impl;

import com.solmenia.common.log.manage.IServerInfoService;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

public class ServerInfoService implements IServerInfoService {

	public Map<String, Object> getThreadInfo() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		// 线程总数
		ThreadInfo[] totalThreadInfos = threadBean.dumpAllThreads(true, true);
		// 活动线程
		long[] activeThreadIds = threadBean.getAllThreadIds();
		// 死锁线程
		long[] lockedThreads = threadBean.findDeadlockedThreads();
		// 已启动线程总数
		long totals = threadBean.getTotalStartedThreadCount();
		// The arrays themselves are stored, not their lengths. "lockedThreads" holds null when
		// there is no deadlock.
		map.put("totalThreadInfos", totalThreadInfos);
		map.put("activeThreadIds", activeThreadIds);
		map.put("lockedThreads", lockedThreads);
		// getTotalStartedThreadCount counts every thread started since the JVM launched, including
		// threads that have since ended.
		map.put("totals", totals);
		return map;
	}

	public Map<String, Object> getCPUInfo() throws SigarException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Sigar sigar = new Sigar();
		CpuInfo[] cpuInfoList;
		CpuPerc[] percs;
		try {
			// Both lists are read within the same Sigar session, which the finally block always
			// closes.
			cpuInfoList = sigar.getCpuInfoList();
			percs = sigar.getCpuPercList();
		} finally {
			sigar.close();
		}
		// Entries are paired by index, so percs must have at least as many entries as cpuInfoList.
		// For two CPUs the resulting keys are "Kernel0" and "Kernel1", each holding a nested map.
		for (int i = 0; i < cpuInfoList.length; ++i) {
			CpuInfo info = cpuInfoList[i];
			CpuPerc cpu = percs[i];
			Map<String, Object> kernel = new LinkedHashMap<String, Object>();
			kernel.put("Mhz", info.getMhz());// CPU主频MHz
			kernel.put("Model", info.getModel());// CPU型号
			// The usage values are stored as formatted percentage strings, not as numbers.
			kernel.put("User", CpuPerc.format(cpu.getUser()));// 用户使用率
			kernel.put("Sys", CpuPerc.format(cpu.getSys()));// 系统使用率
			kernel.put("Combined", CpuPerc.format(cpu.getCombined()));// 当前CPU的总体使用率
			map.put("Kernel" + i, kernel);
		}
		return map;
	}

	public Map<String, Object> getSystemInfo() throws UnknownHostException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		OperatingSystem OS = OperatingSystem.getInstance();
		Properties props = System.getProperties(); // 获得系统属性集
		// getLocalHost resolves this machine's own host name and throws UnknownHostException when
		// that name cannot be resolved.
		InetAddress addr = InetAddress.getLocalHost();
		Map<String, String> systemEnv = System.getenv();

		map.put("SystemName", props.getProperty("os.name"));
		map.put("DataModel", OS.getDataModel());
		map.put("IP", addr.getHostAddress());// 服务器IP
		// Map.get returns null when a variable is missing, so "User" and "Computer" can be null on
		// hosts that do not define USERNAME or COMPUTERNAME.
		map.put("User", systemEnv.get("USERNAME"));
		map.put("Computer", systemEnv.get("COMPUTERNAME"));
		map.put("JDK", props.getProperty("java.version"));
		map.put("JRE", props.getProperty("java.specification.version"));
		return map;
	}

	public Map<String, Object> getJVMInfo() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Runtime r = Runtime.getRuntime();
		// All memory figures are in bytes. Total memory is what is reserved now, free memory is
		// the unused part of that, and max memory is the upper limit. Max memory is Long.MAX_VALUE
		// when there is no limit.
		map.put("JVMTotalMemory", r.totalMemory());    // JVM可以使用的总内存
		map.put("JVMFreeMemory", r.freeMemory());      // JVM可以使用的剩余内存
		map.put("JVMMaxMemory", r.maxMemory());        // JVM可以使用的最大内存
		map.put("JVMAvailableProcessors", r.availableProcessors());  // 获取JVM的可用的处理器个数
		return map;
	}
}
