/*
 * Declares four snapshot readers for threads, per-core CPU, host facts and JVM memory. Each
 * returns a name-to-value map, and the CPU and host readers can throw.
 */
package com.solmenia.common.log.manage;

import java.net.UnknownHostException;
import java.util.Map;

import org.hyperic.sigar.SigarException;

public interface IServerInfoService {
	public Map<String, Object> getThreadInfo();

	public Map<String, Object> getCPUInfo() throws SigarException;

	public Map<String, Object> getSystemInfo() throws UnknownHostException;

	public Map<String, Object> getJVMInfo();
}
