/*
 * Builds two kinds of XML log record from a live snapshot of this machine. getLOG01 wraps the
 * static environment facts from SystemEvnInfo under table TYCPB_LOG01, and getLOG02 wraps the
 * monitoring figures from ServerMonInfo under TYCPB_LOG02. Both snapshot maps are LinkedHashMaps,
 * so each key becomes an XML element in the order it was inserted. Every record starts with a
 * fresh 32-character uppercase id. Each call opens its own Sigar instance and closes it in a
 * finally block.
 */
package com.solmenia.common.log.manage.impl;

import com.solmenia.common.log.manage.ILogInfoService;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.session.mgt.SessionManager;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Sigar;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogInfoService implements ILogInfoService {

	static Logger logger = LogManager.getLogger(LogInfoService.class.getName());
	
	@Autowired
	private SessionManager sessionManager;
	private static String _KEY ="org.apache.shiro.subject.support.DefaultSubjectContext_PRINCIPALS_SESSION_KEY";

	/**
	 * 系统环境变量信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getLOG01() throws Exception {
		StringBuffer xml = new StringBuffer();
		Map<String, Object> map = SystemEvnInfo();
		// The envelope and the TABLENAME element are fixed text, and the map entries supply only
		// the fields inside LOGFIELD.
		xml.append("<?xml version='1.0' encoding='UTF-8'?>\n<TYCPLOG>\n<LOGBEAN>\n<TABLENAME>TYCPB_LOG01</TABLENAME>\n<LOGFIELD>\n");
		for (String key : map.keySet()) {
			// Each value is written with toString() and no escaping. An empty-string value
			// produces an empty element such as <LOG01_TY07></LOG01_TY07>.
			xml = xml.append("<" + key + ">" + map.get(key).toString() + "</"
					+ key + ">\n");

		}
		xml = xml.append("</LOGFIELD>\n</LOGBEAN>\n</TYCPLOG>");
		return xml.toString();
	}

	public Map<String, Object> SystemEvnInfo() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Properties props = System.getProperties(); // 获得系统属性集
		// A UUID string has 36 characters, and removing its 4 hyphens leaves a 32-character
		// uppercase hex id.
		map.put("LOG01_TY01", UUID.randomUUID().toString().toUpperCase()
				.replace("-", ""));
		map.put("LOG01_TY02", props.getProperty("os.name")); // 操作系统名称
		map.put("LOG01_TY03", props.getProperty("os.version")); // 操作系统版本

		Runtime r = Runtime.getRuntime();
		// totalMemory() is the heap the JVM has currently reserved, in bytes, not the maximum it
		// may grow to.
		map.put("LOG01_TY04", r.totalMemory()); // JVM内存

		// Sums the total space in bytes of every filesystem root. On a Windows host with roots C:\
		// of 500 GB and D:\ of 1 TB, the sum is about 1.5 TB. A Unix host usually has the single
		// root "/".
		long disk = 0;
		File[] roots = File.listRoots();
		for (File file : roots) {
			disk += file.getTotalSpace();
		}
		map.put("LOG01_TY05", disk); // 磁盘大小
		Sigar sigar = new Sigar();
		try {
			// Only the first CPU entry's clock speed is recorded. The finally block releases Sigar
			// even when this call throws.
			CpuInfo infos[] = sigar.getCpuInfoList();
			map.put("LOG01_TY06", infos[0].getMhz()); // CPU主频
		} finally {
			sigar.close();
		}
		// These fields are written as empty strings, so their elements still appear in the XML.
		map.put("LOG01_TY07", "");
		map.put("LOG01_TY08", "");
		map.put("LOG01_TY09", "");
		map.put("LOG01_TY10", props.getProperty("java.version")); // JDK版本
		
		// The formatter is a local instance, so concurrent calls share no formatter state.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();			
		map.put("LOG01_TY23", format.format(date));

		return map;
	}
	
	/**
	 * 服务器监控信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getLOG02() throws Exception {
		StringBuffer xml = new StringBuffer();
		Map<String, Object> map = ServerMonInfo();
		xml.append("<?xml version='1.0' encoding='UTF-8'?>\n<TYCPLOG>\n<LOGBEAN>\n<TABLENAME>TYCPB_LOG02</TABLENAME>\n<LOGFIELD>\n");
		for (String key : map.keySet()) {
			xml = xml.append("<" + key + ">" + map.get(key).toString() + "</"
					+ key + ">\n");

		}
		xml = xml.append("</LOGFIELD>\n</LOGBEAN>\n</TYCPLOG>");
		return xml.toString();
	}

	public Map<String, Object> ServerMonInfo() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("LOG02_TY01", UUID.randomUUID().toString().toUpperCase()
				.replace("-", ""));
		
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		// 线程总数
		ThreadInfo[] totalThreadInfos = threadBean.dumpAllThreads(true, true);
		if (totalThreadInfos != null) {
			map.put("LOG02_TY02", totalThreadInfos.length);
			// 活动线程数
			long[] activeThreadIds = threadBean.getAllThreadIds();
			if (activeThreadIds != null) {
				map.put("LOG02_TY03", activeThreadIds.length);
				// 死锁线程
				long[] lockedThreads = threadBean.findDeadlockedThreads();
				if (lockedThreads != null) {
					// Suppose 40 thread infos were dumped, 38 ids were read and no thread is
					// deadlocked: then LOG02_TY04 is 40 − 38 = 2. The two arrays come from
					// separate calls, so the counts can differ.
					map.put("LOG02_TY04", totalThreadInfos.length
							- activeThreadIds.length - lockedThreads.length); // 非活动线程
				} else {
					map.put("LOG02_TY04", totalThreadInfos.length
							- activeThreadIds.length); // 非活动线程
				}
			} else {
				map.put("LOG02_TY03", 0); // 活动线程
				// 死锁线程
				long[] lockedThreads = threadBean.findDeadlockedThreads();
				if (lockedThreads != null) {
					map.put("LOG02_TY04", totalThreadInfos.length
							- lockedThreads.length); // 非活动线程
				} else {
					map.put("LOG02_TY04", totalThreadInfos.length); // 非活动线程
				}
			}
		} else {
			map.put("LOG02_TY02", 0);    //线程总数
			map.put("LOG02_TY03", 0);    //活动线程
			map.put("LOG02_TY04", 0);    // 非活动线程
		}
		
		Sigar sigar = new Sigar();
        CpuPerc cpuList[];
        try {
            // The CPU readings are copied out before Sigar is closed, so the loop below does not
            // need the open instance.
            cpuList = sigar.getCpuPercList();
        } finally {
            sigar.close();
        }
       	double per = 0;
            // CpuPerc.format gives text such as "12.5%". The last character is cut off and the
            // rest is parsed, so cores at "12.5%" and "3.0%" add up to 15.5.
            for(int i= 0;i<cpuList.length;i++){
              String pers = CpuPerc.format(cpuList[i].getUser()).toString();
              per += Double.parseDouble(pers.substring(0, pers.length()-1));  // 累加各核用户使用率（去掉末尾%）
           }
        // The value is a sum over cores, not an average, so four cores at 50% each give 200.0.
        map.put("LOG02_TY05", per);
		
		// The cast needs the JDK's com.sun implementation of the bean, because only that type
		// exposes the physical memory sizes. With 4 GB free of 16 GB, LOG02_TY06 is 0.25.
		com.sun.management.OperatingSystemMXBean osmxb = (com.sun.management.OperatingSystemMXBean) ManagementFactory
				.getOperatingSystemMXBean();
		//	系统剩余内存比例
		map.put("LOG02_TY06", ((double) osmxb.getFreePhysicalMemorySize()/osmxb.getTotalPhysicalMemorySize())); 
		// Free physical memory in bytes.
		map.put("LOG02_TY07", osmxb.getFreePhysicalMemorySize());
		
		// LOG02_TY08 is the share of reserved heap in use. For example, 64 MB free of 256 MB gives
		// 1.0 − 0.25 = 0.75.
		Runtime r = Runtime.getRuntime();
		//	JVM占用内存
		map.put("LOG02_TY08", 1.0-((double) r.freeMemory()/r.totalMemory())); 
		//	JVM内存
		map.put("LOG02_TY09", r.totalMemory());           
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();			
		map.put("LOG02_TY20", format.format(date));
		
		return map;
	}
}
