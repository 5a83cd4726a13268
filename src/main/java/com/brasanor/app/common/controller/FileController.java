/*
 * Uploads, downloads and deletes attachments, which are kept either in the database through
 * FileService or on disk with a database record. Each handler resolves upload.path, upload.type
 * and upload.subpath through getUploadParams, and an empty type falls back to db. In disk mode,
 * each file path goes through checkUploadPath, which requires it to lie inside the configured
 * upload.path root. Uploads with an executable extension are refused.
 */
package com.brasanor.app.common.controller;

import com.solmenia.html.Application;
import com.brasanor.app.common.service.FileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.JavaScriptUtils;

@Controller
public class FileController {


	@Autowired
	private FileService fileService;

	// 可在服务器上执行的文件类型，不能存放到磁盘
	private static final List<String> EXECUTABLE_TYPES = Arrays.asList(".jsp", ".jspx", ".jspf", ".php", ".asp", ".aspx",
			".cgi", ".exe", ".sh", ".bat", ".cmd");

	/*
	 * 上传文件，参数通过request传递，
	 * 可用 upload.type、upload.path、upload.subpath 指定存储方式及文件存放路径，
	 * 文件存放路径须在配置的上传根路径upload.path之内
	 */
	@RequestMapping(value = "/tt_upload")
	public void do_upload(HttpServletRequest request,
			HttpServletResponse response, ModelMap model) {
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		List<MultipartFile> files = null;
		InputStream in = null;  
		String dbinfo = ""; // 数据保存数据的返回信息
		String uploadtype = "disk"; // 保存文件的模式 db 文件保存的数据库 disk 文件存放到本地磁盘
		FileOutputStream fos = null;

		String rootpath = getUploadParams("upload.path", request);// 上传文件的根路径
		String cqtype = getUploadParams("upload.type", request);// 附件存储的方式
		String subpath = getUploadParams("upload.subpath", request);// 上传文件的子路径

		if (cqtype == null || cqtype.equals("")) {
			cqtype = "db"; // 缺省为db存储方式
		}
		try {
			// Every part named Filedata is stored in turn, and dbinfo keeps only the result of the
			// last one.
			files = multipartRequest.getFiles("Filedata");

			int len = files.size();
			for (int i = 0; i < len; i++) {
				MultipartFile file = files.get(i);
				in = file.getInputStream();
				String ofilename = file.getOriginalFilename();

				// 保存到数据库
				if (cqtype.equals("db")) {
					dbinfo = fileService.TT_UploadFileToDB(in, ofilename);
				} else if (cqtype.equals("disk")) {
					// The target directory is root plus subpath, each given a trailing slash by
					// getPath. It is checked against the configured root before being created.
					String path = checkUploadPath(getPath(rootpath)
							+ getPath(subpath));
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The extension keeps its dot and is compared in lower case, so "a.JSP" yields
					// ".jsp" and is rejected. A name without a dot has no extension.
					String type = ofilename.lastIndexOf(".") >= 0 ? ofilename.substring(ofilename
							.lastIndexOf(".")) : "";
					if (EXECUTABLE_TYPES.contains(type.toLowerCase())) {
						throw new IOException("不能上传" + type + "类型的文件");
					}
					// The long timestamp and the index are added as numbers before the string
					// concatenation: 1000 + 2 + ".pdf" gives "1002.pdf".
					String filename = System.currentTimeMillis() + i + type;// 生成文件名
					String fpath = path + filename;
					fos = new FileOutputStream(fpath);
					int count = 0;
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns -1.
					while ((count = in.read(buffer)) >= 0) {
						fos.write(buffer, 0, count);
					}
					// The record stores subpath plus the generated name, without the root.
					dbinfo = fileService.TT_WriteFileInfoToDB(ofilename,getPath(subpath)
							+ filename);

				}
				in.close();
				if (fos != null) {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the reply gets status 500, and the error text replaces dbinfo as the
			// body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setCharacterEncoding("UTF-8");
			dbinfo = "上传文件异常：" + e.getMessage();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		System.out.println(dbinfo);
		render(response, dbinfo,"");
	}

	/**
	 * A non-empty request parameter overrides the application setting of the same name. If both
	 * are missing the result is an empty string, never null.
	 */
	private String getUploadParams(String paramName,
			HttpServletRequest request) {
		String rtn = "";
		String iniProperty = Application.getApplicationSettings()
				.getProperty(paramName);
		String requestProperty = (request.getParameter(paramName) == null ? ""
				: request.getParameter(paramName));
		if (!requestProperty.equals("")) {
			rtn = requestProperty;
		} else {
			rtn = iniProperty;
		}
		rtn = (rtn == null ? "" : rtn);
		return rtn;
	}

	/**
	 * Writes text as the whole response with caching off. The content type is set before getWriter
	 * so its charset takes effect.
	 */
	public void render(HttpServletResponse response, String text,
			String contentType) {
		try {
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType(contentType);
			response.getWriter().write(text);
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "/tt_download")
	public void do_download(HttpServletRequest request,
			HttpServletResponse response, ModelMap model) throws IOException {
		ServletOutputStream os = null;
		FileInputStream fis = null;
		String fid = request.getParameter("filename");
		String downname = request.getParameter("downname");

		String rootpath = getUploadParams("upload.path", request);
		String cqtype = getUploadParams("upload.type", request);
		String subpath = getUploadParams("upload.subpath", request);

		// The display name is encoded as gb2312 bytes, which are then rewrapped as iso-8859-1
		// characters, so the header carries the gb2312 bytes unchanged.
		String code1 = "gb2312";
		String code2 = "iso-8859-1";
		response.setContentType("APPLICATION/OCTET-STREAM;charset=UTF-8");

		if (cqtype == null || cqtype.equals("")) {
			cqtype = "db";
		}
		String filenamedisplay = downname;
		try {
			if (cqtype.equals("db")) {
				response.setContentType("APPLICATION/OCTET-STREAM;charset=UTF-8");
				response.addHeader("Content-Disposition", "attachment;" + "filename=" + new String(filenamedisplay.getBytes(code1),code2));
				os = response.getOutputStream();
				fileService.TT_DownloadFileFromDB(fid, os);
				os.flush();
				os.close();
			} else if (cqtype.equals("disk")) {
				String filepath = "";
				// The stored location comes from FileService and must resolve inside upload.path
				// before the file is opened. A missing file gets a 404 carrying the display name.
				filepath = checkUploadPath(fileService.TT_GetFileInfoFromDB(fid, rootpath));
				File file = new File(filepath);
				if (file.exists()) {
					response.setContentType("APPLICATION/OCTET-STREAM;charset=UTF-8");
					response.addHeader("Content-Disposition", "attachment;" + "filename=" + new String(filenamedisplay.getBytes(code1),code2));
					os = response.getOutputStream();
					fis = new FileInputStream(filepath);
					FileCopyUtils.copy(fis, os);
					fis.close();
					os.flush();
					os.close();
				} else {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, filenamedisplay);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	@RequestMapping(value = "/tt_delete.do")
	public void TT_DeleteFile(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String fid = request.getParameter("filename");
		String downname = request.getParameter("downname");
		String indexed = request.getParameter("indexed");

		String rootpath = getUploadParams("upload.path", request);
		String cqtype = getUploadParams("upload.type", request);
		String subpath = getUploadParams("upload.subpath", request);
		String prepath = (request.getParameter("path") == null ? "" :request.getParameter("path"));

		if (cqtype == null || cqtype.equals("")) {
			cqtype = "db"; // 缺省为db存储方式
		}

		try {
			if (cqtype.equals("db")) {
				fileService.TT_DeleteFileFromDB(fid);

				StringBuffer sb = new StringBuffer();
			} else if (cqtype.equals("disk")) {
				String filepath = "";
				// The path is resolved and checked before the record is deleted, so a path outside
				// the root throws and leaves both the record and the file in place.
				filepath = checkUploadPath(fileService.TT_GetFileInfoFromDB(fid, rootpath)); // 取得文件路径
				fileService.TT_DeleteFileFromDB(fid); // 删除数据库文件
				File file = new File(filepath);
				if (file.exists()) {
					Files.delete(file.toPath()); // 删除文件
				}
			}
		} catch (Exception e) {
			// Errors are reported as a script alert. Both the id and the message are
			// JavaScript-escaped because they sit inside a quoted string.
			StringBuffer sb = new StringBuffer();
			sb.append("<script>alert('").append(JavaScriptUtils.javaScriptEscape(fid)).append("异常:");
			sb.append(JavaScriptUtils.javaScriptEscape(e.getMessage()));
			sb.append("')</script>");
			render(response, sb.toString(), "text/html;charset=UTF-8");

		}
	}

	/**
	 * 文件路径须在配置的上传根路径upload.path之内
	 */
	private String checkUploadPath(String path) throws IOException {
		// Both paths are made canonical and compared element by element. With root /data/up, the
		// path /data/up/../x fails, /data/upload2 fails, and /data/up/a/b passes.
		File root = new File(Application.getApplicationSettings().getProperty("upload.path", "")).getCanonicalFile();
		if (!new File(path).getCanonicalFile().toPath().startsWith(root.toPath())) {
			throw new IOException(path + "不在上传根路径" + root + "之内");
		}
		return path;
	}

	/**
	 * Adds a trailing slash unless the path is empty or already ends in one: "docs" becomes
	 * "docs/" and null becomes "".
	 */
	private String getPath(String path) {
		if (null == path || path.equals("")) {
			return "";
		} else if (path.endsWith("/")) {
			return path;
		} else {
			return path + "/";
		}
	}
}
