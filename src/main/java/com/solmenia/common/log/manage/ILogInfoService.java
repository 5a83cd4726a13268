package com.solmenia.common.log.manage;

/**
 * 系统信息日志接口
 *
 */
public interface ILogInfoService {
	
	
	/**
	 * 系统环境变量信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getLOG01() throws Exception;
	
	
	/**
	 * 服务器监控信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getLOG02() throws Exception;

}
