/*
 * Runs license checking once, when the bean is constructed. initParam first loads the key store
 * alias, store password and subject from a properties resource into static fields. verify then
 * installs and verifies the license file with parameters built from those fields, so calling
 * verify before initParam would build them from the fields' initial values. On success the license
 * extras become application properties, an IP restriction and a description are applied, and a
 * timer rechecks expiry every twelve hours. Most failures print a banner and exit the JVM.
 */
package com.solmenia.html.manager;

import com.solmenia.html.Application;
import com.solmenia.html.utils.FileUtils;
import com.solmenia.html.utils.ValidateUtils;
import com.solmenia.html.utils.Viewstatic;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

/**
 * 加载类
 * 用于执行进入系统钱验证授权信息与之进行内存缓存
 *
 */
@Component
public class ManagerVerify {
	protected Log logger = LogFactory.getLog(getClass());
	private static String PUBLICALIAS = "";
	private static String STOREPWD = "";
	private static String SUBJECT = "";
	private static String LICPATH = "titan.lic"; //授权证书路径
	private static String PUBPATH = "publicKeys.store"; //秘钥路径
	
	@PostConstruct
	public void loader(){
		try {
			initParam();
			verify();
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from either step stops the bean's creation with a generic
			// RuntimeException, and the original cause is only printed.
			throw new RuntimeException("系统启动失败!");
		}
	}
	
	public void initParam(){
		Properties prop = new Properties();
		InputStream in = FileUtils.readResourceAsStream("com/solmenia/html/resource/param.properties");
		try {
			// An IOException while loading is ignored, which leaves prop empty.
			prop.load(in);
		} catch (IOException e1) {
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Keys missing from the file make these fields null, and those nulls then flow into the
		// cipher and key store parameters.
		PUBLICALIAS = prop.getProperty("PUBLIC_ALIAS");
		STOREPWD = prop.getProperty("STOREPWD");
		SUBJECT = prop.getProperty("SUBJECT");
	}
	
	public void verify(){
		LicenseManager licenseManager = ManagerHolder.getLicenseManager(initLicenseParams());
		LicenseContent licenseContent = null;
		try {
			// On an install failure, the exception message is looked up in Viewstatic.Error_Map to
			// print readable text, and in either case the process exits.
			licenseContent = licenseManager.install(FileUtils.readFile(LICPATH));
		} catch (Exception e) {
			if(Viewstatic.Error_Map.containsKey(e.getMessage())){
				Viewstatic.print(Viewstatic.Error_Map.get(e.getMessage()));
				System.exit(0);
			}else{
				Viewstatic.print(".加载LICENSE文件【titan.lic】失败！原因："+e.getMessage());
				System.exit(0);
			}
		}
		try {
			// Any exception from here through the timer setup lands in the outer catch, which
			// prints its message and exits.
			licenseContent = licenseManager.verify();
			long days = getDays(licenseContent.getNotAfter());
			//放入当前应用的属性配置
			Application.setProperty((Map)licenseContent.getExtra());
			//判断IP是否受限制
			if(Application.getLicenseProperty().containsKey("serverIp")){
				String Ips = (String)Application.getLicenseProperty().get("serverIp");
				if(!Ips.trim().equals("")){
					if(Ips.indexOf(ValidateUtils.getIpAddress())==-1){
						Viewstatic.print(ValidateUtils.getIpAddress()+"地址未经授权，应用启动失败！");
						System.exit(0);
					}
				}
			}
			//放入描述
			if(Application.getLicenseProperty().containsKey("showUiDescription")){
				// When showUiDescription is present, only the exact string "true" sets the
				// description. When the key is absent, the description is always read, and a
				// missing Description entry throws into the outer catch.
				if(Application.getLicenseProperty().get("showUiDescription").equals("true")){
					Application.setDes(Application.getLicenseProperty().get("Description").toString());
				}
			}else{
				Application.setDes(Application.getLicenseProperty().get("Description").toString());
			}
			//输出成功信息
			Viewstatic.print(licenseContent.getInfo(),"LICENSE还有"+days+"天到期");
			// new Timer() starts a non-daemon thread. It first fires after twelve hours and then
			// every twelve hours (1000*3600*12 = 43,200,000 ms), exiting once the remaining day
			// count reaches zero or less.
			Timer timer=new Timer();
			final Date endDate = licenseContent.getNotAfter();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					try {
						long days = getDays(endDate);
						if(days<=0){
							Viewstatic.print("LICENSE授权已经到期,请重新授权！");
							System.exit(0);
						}
					} catch (ParseException e) {
					}
				}
				
			}, 1000*3600*12,1000*3600*12);
		} catch (Exception e) {
			Viewstatic.print(""+e.getMessage());
			System.exit(0);
		}
	}
	
	/**
	 * 计算相差天数 
	 *
	 * @param date
	 * @return long
	 * @throws ParseException
	 */
	private long getDays(Date date) throws ParseException{
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String    nowtime = formatter.format(new Date());
		Date nowdate = new SimpleDateFormat("yyyy-MM-dd").parse(nowtime);
		 // 计算相差天数
	    long days = (date.getTime() - nowdate.getTime()) / (1000 * 60 * 60 * 24);
		return days;
	}
	
	/**
	 * 获取相关信息
	 *
	 * @return
	 * LicenseParam
	 */
	private static LicenseParam initLicenseParams() {
		// The user preferences node for this class's package is passed into the license parameters
		// as their preference store.
		Preferences preference = Preferences  
	                .userNodeForPackage(ManagerVerify.class);
		//设置对证书内容加密的秘钥
		CipherParam cipherParam = new DefaultCipherParam(STOREPWD);  
		// The public key store is located as a resource through ManagerVerify.class, and the same
		// store password is also used as the cipher password above.
		KeyStoreParam privateStoreParam = new DefaultKeyStoreParam(ManagerVerify.class,PUBPATH,PUBLICALIAS,STOREPWD,null);
		LicenseParam licenseParams = new DefaultLicenseParam(SUBJECT,preference,privateStoreParam,cipherParam);
		return licenseParams;
	}
	
	
}
