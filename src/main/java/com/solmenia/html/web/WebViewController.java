/*
 * Serves pages and data built from XML page definitions under the com/brasanor/ prefix. The /view,
 * /ajaxview and /jarview handlers parse a .page definition into an HtmlPage, merge its fragments
 * into a classpath HTML skeleton, and render the result as a FreeMarker template with the request
 * parameters, context path and current Shiro user. When no .page file is found, /view and
 * /ajaxview render a plain .html template from WEB-INF/classes instead. The /data and /jardata
 * handlers load the page's datasets into DataSet and return the query result as JSON. The
 * skeletons, both FreeMarker configurations and the string template loader are static and shared
 * across requests; configuration setup and template put/get run under the class lock.
 */
package com.solmenia.html.web;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.solmenia.common.log.LogInfoManage;
import com.solmenia.common.log.entity.LogEntity;
import com.solmenia.html.Application;
import com.solmenia.html.HtmlPage;
import com.solmenia.html.utils.FileUtils;
import com.solmenia.html.utils.ServerDetector;
import com.solmenia.html.utils.StringUtil;
import com.solmenia.html.utils.VerifyUtils;
import com.solmenia.html.utils.XMLUtils;
import com.solmenia.html.view.UiView;
import com.solmenia.html.view.ViewFactory;
import com.solmenia.html.view.data.DataSet;
import com.solmenia.html.view.data.PageSetOption;
import com.solmenia.jdbc.DataSourceRoute;
import com.brasanor.framework.support.IUser;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.dom4j.Document;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.server.ResponseStatusException;

@Controller
public class WebViewController {
	
	/**
	 * Page skeleton read from the classpath on first use and then reused for every full-page
	 * render.
	 */
	private static String HTML_VIEW = null ; 
	private static String HTML_AJAXVIEW = null ; 
	private static String HTML_ERROR_VIEW = null ; 
	/**
	 * Configuration for plain .html templates, created by the first freemarkFileHtml call.
	 */
	private static Configuration cfg = null ; 
	public static final String PRE_PAGE_PATH = "com/brasanor/" ;
	static Logger logger = LogManager.getLogger(WebViewController.class.getName()) ; 
	
	
	/**
	 * 请求的页面路径须在PRE_PAGE_PATH之内
	 */
	public static String checkPagePath(String path) {
		// cleanPath folds ".." segments before the prefix test, so path=../x becomes
		// com/brasanor/../x, then x, and is rejected with 400. A missing parameter yields
		// com/brasanor/null, which passes.
		if (!StringUtils.cleanPath(path).startsWith(PRE_PAGE_PATH)) {
			throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "页面路径不在" + PRE_PAGE_PATH + "之内：" + path);
		}
		return path;
	}

	@RequestMapping(value = "/view", method = RequestMethod.GET)
	public void frame_view(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
				
		
		
		// Puts a null app id into DataSourceRoute before any page or dataset work runs for this
		// request.
		DataSourceRoute.putAppId(null);
		
		Date startDate = new Date() ;
		
		String path = checkPagePath(PRE_PAGE_PATH + request.getParameter("path"));
		
		String html = null;
		HtmlPage page = new HtmlPage(request);
		
		
		page.setPath(path);
		
		//注入当前页面路径
		page.getInitJs().append("var pagePath = '").append(toJsStringContent(request.getParameter("path"))).append("';\n");
		
		try {
			File file = null ; 
			
			// A read failure is swallowed and leaves file null, which selects the template
			// fallback below.
			try{
				file = FileUtils.readFile(path + ".page");
			} catch (Exception e) {
				
			}
			
			
			if(file==null){
				
				// Without a .page file the page is served as path.html from WEB-INF/classes;
				// returning here also skips the service log below.
				freemarkFileHtml(path, request, response, page.getRequestparameter()) ; 
				return ;
			}
				
			
			long lastTime = file.lastModified();
			PageSetOption pageset = DataSet.dataSet.get(path);

			html = getPageHtml(file, page);
			// DataSet.dataSet is read again after getPageHtml, so an entry present by then is
			// stamped with the file's modification time, which ajax_data compares to decide on
			// reloading.
			pageset = DataSet.dataSet.get(path);
			if (pageset != null) {
				pageset.setLastFileTime(lastTime);
			}
		
			
			try {
				htmlToFreeMarker(request, response, html , path, page.getRequestparameter()) ;
			} catch (Exception e) {
				// A template failure is rendered as the error page in place of the response,
				// without reaching the outer catch.
				html = toExceptionHtml(e);
				render(response, html, "text/html;charset=UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			html = toExceptionHtml(e);
			render(response, html, "text/html;charset=UTF-8");
		}
		
		String property = Application.getApplicationSettings().getProperty("SERVICELOG.WRITE", "false") ; 
		// Boolean.valueOf is true only for "true" in any case, so the default "false" or any other
		// text disables logging.
		if (Boolean.valueOf(property)) {
						
			// Only requests that carry a pagename parameter are logged.
			if (request.getParameter("pagename") == null) {
				return;
			} else {
				Date endDate = new Date();
				LogEntity entity = new LogEntity(startDate, endDate);
				entity.setURL(request.getRequestURL().toString() + "?" + request.getQueryString() );
				Map<String, Object> parameterMap = new HashMap<String, Object>();
				
				parameterMap.put("pagename",StringUtil.replaceStrNullOrNot(request.getParameter("pagename")));
				parameterMap.put("path",StringUtil.replaceStrNullOrNot(request.getParameter("path")));
				
				entity.setParameterMap(parameterMap);
				LogInfoManage.requestManage(entity, "view");
			}
		}
	}
	
	/**
	 * 模版从 WEB-INF/classes 下加载
	 * @param path
	 * @param request
	 * @param response
	 * @param page 
	 * @throws IOException
	 * @throws TemplateException
	 */
	public  static  void freemarkFileHtml(String path, HttpServletRequest request, HttpServletResponse response, Map page) throws IOException, TemplateException {
		
		// Setup runs under the class lock so concurrent first requests create a single
		// configuration. The template root comes from the servlet context of the first caller's
		// session.
		synchronized (WebViewController.class) {
			if (cfg == null) {
				cfg = new Configuration();
				cfg.setDefaultEncoding("UTF-8");			
				// Numbers render without grouping separators, e.g. 12345 rather than 12,345.
				cfg.setNumberFormat("#"); 
				cfg.setServletContextForTemplateLoading(request.getSession().getServletContext(), "WEB-INF/classes");		 
			}		
		}
		
		Template t = cfg.getTemplate(path+".html") ;
		response.setContentType("text/html; charset=UTF-8");
		
		Map root = new HashMap();
		if(page!=null) root.putAll(page);
		// ctx is put after the page parameters, so it overrides a request parameter named ctx.
		root.put("ctx", request.getContextPath()) ; 
		
		Writer out = response.getWriter();
		t.process(root, out);
	}
	
	
	@RequestMapping(value = "/ajaxview", method = RequestMethod.GET)
	public void frame_ajaxview(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
		
		
		DataSourceRoute.putAppId(null);
		String path = checkPagePath(PRE_PAGE_PATH + request.getParameter("path"));
		String html = null;
		HtmlPage page = new HtmlPage(request);
		page.setPath(path);
		try {
			
			File file = null ; 
			try{
				file = FileUtils.readFile(path + ".page");
			} catch (Exception e) {
				
			}
		
			
			
			
			// Files found on disk are component pages and are rendered with the ajax skeleton.
			if(file != null ) { 			
			
			
				long lastTime = file.lastModified();
				PageSetOption pageset = DataSet.dataSet.get(path);
				
				html = getAjaxPageHtml(file, page);
				pageset = DataSet.dataSet.get(path);
				if (pageset != null) {
					pageset.setLastFileTime(lastTime);
				}
			
				
				try {
					// The template is cached under path_ajax so it does not replace the full-page
					// template that /view stores under the same path.
					htmlToFreeMarker(request, response, html , path+"_ajax", page.getRequestparameter()) ;
				} catch (Exception e) {
					html = toExceptionHtml(e);
					render(response, html, "text/html;charset=UTF-8");
				}
				
			//非组件页面直接写出	
			}	else {
				
				freemarkFileHtml(path, request, response, page.getRequestparameter()) ; 
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			html = toExceptionHtml(e);
			render(response, html, "text/html;charset=UTF-8");
		}
	}
	
	
	
	
	
	
	/**
	 * Returns dataset results for the page named by the path parameter, reloading its dataset
	 * definitions when the file changed. Entries in dataMap are merged after the request
	 * parameters, so they win on equal keys.
	 */
	public Map ajax_data(HttpServletRequest request, Map  dataMap) {
		
		String path = checkPagePath(PRE_PAGE_PATH + request.getParameter("path"));
		
		DataSourceRoute.putAppId(null);
		
		File file = null ; 
		
		// The literal path config/datasets bypasses the prefix and is read from
		// config/datasets.xml.
		if (request.getParameter("path").equals("config/datasets")) {
			path = "config/datasets" ; 
			file = FileUtils.readFile(path + ".xml");
		} else {
			
			file = FileUtils.readFile(path + ".page");
		}
		
		long lastTime = file == null ? 0 : file.lastModified();
		PageSetOption pageset = DataSet.dataSet.get(path);
		/**
		 * 页面有变化时重新加载数据集，页面不存在时由DataSet返回错误信息
		 */
		if (file != null && (pageset == null || pageset.getLastFileTime() != lastTime)) {
			Document doc_view = FileUtils.getDocument(file);
			((DataSet)ViewFactory.createView("dataset")).reloadDataset(doc_view.getRootElement(), path);
			// The stored time is refreshed only when an entry existed before the reload.
			if (pageset != null) {
				pageset = DataSet.dataSet.get(path);
				pageset.setLastFileTime(lastTime);
			}
		}
		
		Map requestparameter = getRequestparameter(request);
		if (dataMap != null) {
			requestparameter.putAll(dataMap);
		}	
		Map r = ((DataSet)ViewFactory.createView("dataset")).doData(requestparameter,request);
		
		return r ; 
		
		
	}
	
	
	
	@RequestMapping( "/data")
	 public void frame_data(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
		
		DataSourceRoute.putAppId(null);
		
		Map r = ajax_data(request , null ) ; 
		
		// Dates are written as yyyy-MM-dd HH:mm:ss, and map entries with null values are kept as
		// null.
		String rData = JSONObject.toJSONStringWithDateFormat(r,"yyyy-MM-dd HH:mm:ss",SerializerFeature.WriteMapNullValue);
		
		// Only the first 2000 characters of a long result are logged; the full text is still sent.
		if (rData.length() > 2000) {
		
			logger.info("out:" + rData.substring(0, 2000));
		} else {
			logger.info("out:"+rData);
		}
		
		 render(response,rData,"application/json; charset=UTF-8");
			
	}
	
	
	public static String readPrintlicense() {
		// 获取WEB的classes地址
		String classf = ClassUtils.getDefaultClassLoader().getResource("").getPath();
		// 生成file对象
		File cf = new File(classf.replace("%20", " "));
		// 获取WEB的根地址
		InputStream fin = null ;
		String filename = cf.getParentFile().getPath() + "/config/print.license";
		try {
			fin = new FileInputStream(new File(filename.replace("%20", " ")));
			// The buffer is sized from available(), and the bytes are decoded with the platform
			// default charset. Any failure returns an empty string.
			byte[] bs = new byte[fin.available()];
			fin.read(bs);
			return new String(bs);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		} finally {
			try {
				if(fin!=null){fin.close();}
			} catch (Exception e) {}
			
		}
	}
	
	@RequestMapping( "/reportlic")
	 public void frame_reportlic(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
		 // The license text is placed between quotes in a hand-built JSON object without escaping.
		 render(response, "{\"lic\":\"" + getPrintLic() + "\"}", "text/html; charset=UTF-8");
			
	}
	
	public static String getPrintLic(){
		// An optional class named by print.license.class is instantiated reflectively and its
		// no-arg getLicense result is used when non-null. Any exception falls through to the
		// file-based lookup.
		String classstr = Application.getApplicationSettings().getProperty("print.license.class");
		try {
			
			if(classstr != null ){
				Class c = Class.forName(classstr);
				Object o = c.newInstance();
				Method method = c.getMethod("getLicense");
				Object ro = method.invoke(o);
				if(ro!=null){return (String)ro; }
			}
		} catch (Exception e2) {
		}
		String server = "default" ;
		String license = "" ;
		try{			
			Document doc = FileUtils.getDocumentFromString(readPrintlicense()) ;
			server = ServerDetector.getServerId() ; 
			
			// The license is the text of the child element named after the detected server id.
			license = doc.getRootElement().elementText(server) ;
		} catch (Exception e ) {
			
		}
		return license ; 
	}
	
	/**
	 * 从classpath资源读取页面并输出
	 * */
	@RequestMapping(value = "/jarview", method = RequestMethod.GET)
	public void frame_jarview(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
		
		
		String path = checkPagePath(PRE_PAGE_PATH + request.getParameter("path"));
		
		DataSourceRoute.putAppId(null);
				
		
		String html = null;
		HtmlPage page = new HtmlPage(request);
		page.setPath(path);
		try {
			
			InputStream file = null ; 
			try{
				file = FileUtils.readResourceAsStream(path + ".page");
			} catch (Exception e) {
				
			}
			// Unlike /view there is no template fallback, so a missing resource writes nothing.
			if(file!=null){
				try {
					html = getPageHtml(file, page);
				} finally {
					// The stream is closed here even when page building throws, because
					// getPageHtml does not close it.
					file.close();
				}
				try {
					htmlToFreeMarker(request, response, html , path, page.getRequestparameter()) ;
				} catch (Exception e) {
					html = toExceptionHtml(e);
					render(response, html, "text/html;charset=UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			html = toExceptionHtml(e);
			render(response, html, "text/html;charset=UTF-8");
		}
	}
	
	/**
	 * 从classpath资源读取数据集并返回数据
	 * */
	@RequestMapping( "/jardata")
	 public void frame_jardata(HttpServletRequest request, HttpServletResponse response, ModelMap model) {
		
		
		String path = checkPagePath(PRE_PAGE_PATH + request.getParameter("path"));
		
		//解析datapage 使用数据
		PageSetOption pageset = DataSet.dataSet.get(path);
		
		// Classpath resources are parsed only when no dataset entry is cached for the path, with
		// no modification-time check.
		if (pageset ==null) { 
			Document doc_view = null ; 
			if (request.getParameter("path").equals("config/datasets")) {
				path = "config/datasets" ; 
				doc_view = FileUtils.getDocument(FileUtils.readResourceAsStream(path + ".xml"));
			} else {
				
				doc_view = FileUtils.getDocument(FileUtils.readResourceAsStream(path + ".page"));
			}
			
			((DataSet)ViewFactory.createView("dataset")).reloadDataset(doc_view.getRootElement(), path);
		}
		
		Map requestparameter = getRequestparameter(request);
		Map r = ((DataSet)ViewFactory.createView("dataset")).doData(requestparameter,request);
		// Unlike /data, no date format is set for this serialization.
		String rData = JSONObject.toJSONString(r,SerializerFeature.WriteMapNullValue);
		if (rData.length() > 2000) {
			logger.info("out:" + rData.substring(0, 2000));
		} else {
			logger.info("out:"+rData);
		}
		render(response,rData,"application/json; charset=UTF-8");
			
	}
	
	
	
	
	
	/**
	 * 获取request页面请求参数
	 */
	private Map getRequestparameter(HttpServletRequest request) {
		// Builds the parameter map for dataset queries and templates, taking only the first value
		// of each multi-valued parameter.
		Map requestparameter = new HashMap();
		Enumeration enu = request.getParameterNames();
		while (enu.hasMoreElements()) {
			String name = (String) enu.nextElement();
			// A parameter named parameter holds JSON whose keys are expanded into the map. Keys
			// are filled in enumeration order, so a later duplicate overwrites an earlier one.
			if (name.equals("parameter")) {
				requestparameter.putAll(XMLUtils.jsonToMap(VerifyUtils.scriptVerify(request.getParameter("parameter"))));
			} else {
				requestparameter.put(name, VerifyUtils.scriptVerify(request.getParameter(name)));
			}
		}
		return requestparameter;
	}
	
	
	
	/**
	 * 将文本转为JavaScript单引号字符串内容,非字母数字字符使用\\u转义
	 */
	private static String toJsStringContent(String value) {
		// String.valueOf on a null String returns the text null, which lands in the script as the
		// string 'null'.
		if (value == null) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 特定格式的串里面的key,打包为map对应的值
	 * @param html
	 * @param map
	 * @return
	 */
	private static String toChangeValue(String html, Map map) {
		// Replaces each ${key} with the map value or with empty text. For example, "Hi ${name}!"
		// with name=Bob gives "Hi Bob!". The lazy .*? stops each match at the first closing brace.
		StringBuffer chtml = new StringBuffer();
		Pattern pattern = Pattern.compile("\\$\\{.*?\\}");
		Matcher matcher = pattern.matcher(html);
		int start = 0;
		int end = 0;
		while (matcher.find()) {
			start = matcher.start();
			// end tracks the close of the previous match, so the text between matches is copied
			// unchanged.
			chtml.append(html.substring(end, start));
			end = matcher.end();
			String match = html.substring(start, end);
			String filed = match.substring(match.indexOf("{") + 1, match.indexOf("}"));
			String value = map.get(filed) == null ? "" : map.get(filed).toString();
			chtml.append(value);
		}
		chtml.append(html.substring(end));
		return chtml.toString();
	}
	
	
	
	private String getPageHtml(File file, HtmlPage page) {
		String html = null;
		Document doc_view = FileUtils.getDocument(file);
		// doHtml fills the HtmlPage buffers from the XML root. The document is then cleared,
		// because only those buffers are needed afterwards.
		ViewFactory.createUiView().doHtml(doc_view.getRootElement(), page);
		doc_view.clearContent();
		doc_view = null;
		
		if (HTML_VIEW == null) {
			HTML_VIEW = FileUtils.readResourceAsString("com/solmenia/html/ui_model.html");
		}
		
		// The replacements run in sequence, so a later placeholder token appearing inside an
		// earlier inserted fragment is replaced as well.
		html = HTML_VIEW.replace("#HTML#", page.getHtml());
		html = html.replace("#RESORUCE#", page.getResoruce());
		html = html.replace("#STYLE#", page.getStyle());
		html = html.replace("#INITJS#", page.getInitJs());
		html = html.replace("#READYJS#", page.getReadyJs());
		html = html.replace("#JAVASCRIPT#", page.getJs());
		
		return html;	
		
	}
	
	
	
	
	/**
	 * Same as the File overload but reads an open stream, which the caller must close.
	 */
	private String getPageHtml(InputStream file, HtmlPage page) {
		String html = null;
		Document doc_view = FileUtils.getDocument(file);
		ViewFactory.createUiView().doHtml(doc_view.getRootElement(), page);
		doc_view.clearContent();
		doc_view = null;
		
		if (HTML_VIEW == null) {
			HTML_VIEW = FileUtils.readResourceAsString("com/solmenia/html/ui_model.html");
		}
		
		html = HTML_VIEW.replace("#HTML#", page.getHtml());
		html = html.replace("#RESORUCE#", page.getResoruce());
		html = html.replace("#STYLE#", page.getStyle());
		html = html.replace("#INITJS#", page.getInitJs());
		html = html.replace("#READYJS#", page.getReadyJs());
		html = html.replace("#JAVASCRIPT#", page.getJs());
		
		return html;	
		
	}
	
	
	private String getAjaxPageHtml(File file, HtmlPage page) {
		String html = null;
		Document doc_view = FileUtils.getDocument(file);
		((UiView)ViewFactory.createUiView()).doAjaxHtml(doc_view.getRootElement(), page);
		doc_view.clearContent();
		doc_view = null;
		
		if (HTML_AJAXVIEW == null) {
			HTML_AJAXVIEW = FileUtils.readResourceAsString("com/solmenia/html/ui_ajaxmodel.html");
		}
		
		html = HTML_AJAXVIEW.replace("#HTML#", page.getHtml());
		html = html.replace("#RESORUCE#", page.getResoruce());
		html = html.replace("#STYLE#", page.getStyle());
		html = html.replace("#INITJS#", page.getInitJs());
		html = html.replace("#READYJS#", page.getReadyJs());
		html = html.replace("#JAVASCRIPT#", page.getJs());
		
		return html;	
		
	}
	
	private String toExceptionHtml(Exception e){
		
		if (HTML_ERROR_VIEW == null) {
			HTML_ERROR_VIEW = FileUtils.readResourceAsString("com/solmenia/html/ui_error.html");
		}
		
		
		// The exception message is passed through scriptVerify with a default text, and a null
		// result falls back to a fixed message.
		String message = VerifyUtils.scriptVerify(e.getMessage(), "请求路径异常");
		
		return HTML_ERROR_VIEW.replace("#HTML#", message == null ? "空指针异常" : message);
	}
	/**
	 * String-template configuration, created together with pageLoader on the first
	 * htmlToFreeMarker call.
	 */
	private static Configuration pagecfg = null;
	private static StringTemplateLoader pageLoader = null;
	/**
	 * 将html作为FreeMarker模版渲染输出到response
	 *     html  :为null时使用已缓存的模版
	 * @param request
	 * @param response
	 * @param html
	 * @param path
	 * @param pageparam
	 * @throws Exception 
	 */
	public static void htmlToFreeMarker(HttpServletRequest request, HttpServletResponse response, String html, String path, Map pageparam) throws Exception {
		response.setContentType("text/html; charset=UTF-8");		
		Template template =null;
		// 模版的放入与取出共用pageLoader，须同步进行
		synchronized (WebViewController.class) {
			if (pagecfg == null) {
				pageLoader = new StringTemplateLoader();
				pagecfg = new Configuration();
				pagecfg.setTemplateLoader(pageLoader);
				pagecfg.setDefaultEncoding("UTF-8");
				pagecfg.setOutputEncoding("UTF-8");
				pagecfg.setNumberFormat("#");
				// A zero update delay together with the cache removal below makes each put source
				// take effect on the next getTemplate.
				pagecfg.setTemplateUpdateDelay(0);			
				// Classic compatibility renders missing or null values as empty text instead of
				// failing.
				pagecfg.setClassicCompatible(true);
			}
			if(html != null) {// 优先使用html数据
				// The old parsed template is evicted before new source is put under the same name,
				// so the freshly built page is always the one parsed.
				pagecfg.removeTemplateFromCache(path);
				pageLoader.putTemplate(path, html);
				template = pagecfg.getTemplate(path, "UTF-8");
			} else {
				template = pagecfg.getTemplate(path, "UTF-8");		
			}
		}
		Map root = new HashMap();
		if(pageparam!=null) root.putAll(pageparam);
		root.put("ctx", request.getContextPath()) ; 
		/**取得当前用户
	 	*
	 	*/
		Subject subject = SecurityUtils.getSubject();
		// The principal is added as user when a subject is logged in, and it must implement IUser
		// for the cast to work.
		if(subject!=null && subject.getPrincipal()!=null){
			IUser user = (IUser)subject.getPrincipal() ;
			root.put("user", user);	
		}
		
		Writer out = response.getWriter();
		template.process(root, out);
		// The writer is flushed but left open.
		out.flush();
	}
	
	
	public void render(HttpServletResponse response, String text, String contentType) {
		try {
			// The three headers tell clients and proxies not to cache; an Expires value of 0 is a
			// date in the past.
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType(contentType);
			response.getWriter().write(text);
			// The writer is closed after writing, so nothing more can be added to this response.
			// IOExceptions are only printed.
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	

		
}
