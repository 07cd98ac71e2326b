/*
 * Runs JasperReports templates to PDF on the caller's output stream, starting from a template
 * path, a list of data resources, or a Report entity. The resource and entity forms first copy
 * files into a work directory through the data resource bean and resolve the template's full path
 * there. They then call the path form and delete the directory in a finally block once it returns.
 * The path form adds the DAO and designer beans to the parameters, so templates fetch their data
 * through them. Failures are logged and returned as false.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vnd.DataResourceLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.report.Report;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperRunManager;

import org.apache.log4j.Logger;

@Stateless
public class ReportBean implements ReportLocal {
	private static final Logger log = Logger.getLogger(ReportBean.class);
	
	@EJB PropertyDAOLocal propertyDAO;
	@EJB NavDAOLocal navDAO;
	@EJB GraphicsLocal graphicsBean;
	@EJB ElementDesignerLocal elementDesignerBean;
	@EJB DataResourceLocal dataResourceBean;
    @EJB private PluginRegistryLocal pluginRegistry;
	
	/**
	 * Run the specified report, including common parameters in the list.
	 */
	public boolean runPdfReport(String templateFile, OutputStream out, Map<String,Object> params) {		
		InputStream in = null;
		try {
			log.debug("runPdfReport("+templateFile+")");
			File file = new File(templateFile);
			file.getParentFile();
			in = new FileInputStream(file);
			// Copies the caller's map so it stays unchanged; the entries put next replace any
			// caller values with the same names. A null params map makes this throw, which the
			// catch turns into false.
			HashMap<String,Object> params2 = new HashMap<String,Object>(params);
			params2.put("propertyDAO", propertyDAO);	
			params2.put("navDAO", navDAO);	
			params2.put("graphicsBean", graphicsBean);
			params2.put("elementDesignerBean", elementDesignerBean);
			// The template's directory with a trailing separator: "/tmp/w/r.jasper" gives
			// "/tmp/w/", so a template can reach files beside it by appending a name.
			params2.put("workdir", file.getParent()+File.separator);
			log.debug("runPdfReport: "+params2.size()+" params");
			for (Map.Entry<String,Object> ent: params2.entrySet()) {
				Object value = ent.getValue();
				log.debug("    "+ent.getKey()+" = ["+(value==null ? "null" : value.getClass().getCanonicalName())+"] "+value);
			}
			JasperRunManager.runReportToPdfStream(in, out, params2, new JREmptyDataSource());
			return true;
		} catch(Exception ex) {
			log.error("Unable to run report "+templateFile, ex);
			return false;
		} finally {
			if (in!=null) {
				try { in.close(); } catch(Exception ex) { log.debug("error closing input stream.  ignored.");}
			}
		}
	}

	/**
	 * Run the specified report, in a directory composed of the files fetched from
	 * the DataResources specified.  The first resource refers to the report file
	 * to run.  The directory is deleted after execution is complete.
	 * @param reportResources resource URLs; the first refers to the report file to run.
	 */	
	public boolean runPdfReport(String[] reportResources, OutputStream out, Map<String,Object> params) {		
		if (reportResources.length==0) {
			log.error("No resources specified for runPdfReport");
			return false;
		}
		File workDir = dataResourceBean.copyFileSet(reportResources);
		if (workDir==null) {
			log.error("Unable to retrieve resources for report "+reportResources[0]);
			return false;
		}
		String repPath;
		try {
			// Element 1 of splitPath is the template's path relative to the work directory. The
			// canonical form is preferred, and the absolute path is used if canonicalising fails.
			repPath = dataResourceBean.splitPath(reportResources[0])[1];
			File repFile = new File(workDir, repPath);
			try {
				repPath = repFile.getCanonicalPath();
			} catch(Exception ex) {
				repPath = repFile.getAbsolutePath();
			}
			// The report runs to completion before the finally deletes the work directory, so the
			// template and its neighbouring files exist for the whole run.
			return runPdfReport(repPath, out, params);
		} finally {
			dataResourceBean.deleteFileSet(workDir);
		}
	}
	
	/**
	 * Streams all of in into target in 4096-byte chunks, stopping when read returns 0 or -1.
	 * Failures are only logged, so the caller is not told of them.
	 */
	private void copyFile(InputStream in, File target) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buf = new byte[4096];
			int count=0;
			while((count=in.read(buf))>0) {
				out.write(buf, 0, count);
			}
		} catch(Exception ex) {
			log.warn("copyFile from zip to '"+target+"' failed", ex);
		} finally {
			if (out!=null) 
				try { out.close(); } catch(Exception ex) {}
		}
	}
	  

	/**
	 * Run the report in the Report entity.  The report zip resource is expanded into
	 * a work directory and the report file is run from there.
	 * @param key
	 * @param params
	 * @return true if the report runs without error.
	 */
	public boolean runPdfReport(Key key, OutputStream out, Map<String, Object> params) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent!=null && ent instanceof Report) {
			Report rep = (Report)ent;
			String zipResourceURL = rep.getResourceName();
			String reportFile = rep.getReportFileName();
			// The Report's zip resource is copied on its own into a work directory and then
			// unpacked in place next to the zip.
			File workDir = dataResourceBean.copyFileSet(new String[] {zipResourceURL});
			if (workDir==null) {
				log.error("Unable to retrieve resource for report zip "+zipResourceURL);
				return false;
			}
			String zipPath;
			try {
				zipPath = dataResourceBean.splitPath(zipResourceURL)[1];
				ZipFile zipFile = null;
				try {
					zipFile = new ZipFile(new File(workDir, zipPath));
					// The trailing separator stops a sibling such as /tmp/work2 from passing the
					// prefix test against /tmp/work. Canonical paths resolve .. segments, so an
					// entry like ../x fails the test.
					String workDirPath = workDir.getCanonicalPath()+File.separator;
					Enumeration<? extends ZipEntry> ents = zipFile.entries();
					while (ents.hasMoreElements()) {
						ZipEntry zipEntry = ents.nextElement();
						File entryFile = new File(workDir, zipEntry.getName());
						// skip entries that would land outside the work directory
						if (!entryFile.getCanonicalPath().startsWith(workDirPath)) {
							log.warn("Skipping zip entry outside work directory: "+zipEntry.getName());
							continue;
						}
						if (zipEntry.isDirectory()) {
							entryFile.mkdirs();
						} else {
							InputStream in = null;
							try {
								in = zipFile.getInputStream(zipEntry);
								// Parent directories are created here because a file entry may
								// come before its directory entry, or have none.
								entryFile.getParentFile().mkdirs();
								copyFile(in, entryFile);
							} finally {
								if (in!=null)
									try { in.close(); } catch(Exception ex) {}
							}
						}
					}
				} catch(Exception ex) {
					// Any failure while opening or expanding the archive ends the run with false,
					// and the outer finally still deletes the work directory.
					log.error("Unable to expand zip file "+workDir+"/"+zipPath);
					return false;
				} finally {
					if (zipFile!=null)
						try { zipFile.close(); } catch(Exception ex) {}
				}
				File repFile = new File(workDir, reportFile);
				String repPath;
				try {
					repPath = repFile.getCanonicalPath();
				} catch(Exception ex) {
					repPath = repFile.getAbsolutePath();
				}
				return runPdfReport(repPath, out, params);
			} finally {
				dataResourceBean.deleteFileSet(workDir);
			}
		} // end found report
		// Reached when the key resolves to nothing or to an entity other than a Report.
		log.error("Invalid key for runPdfReport: "+key);
		return false;		
	}
	
}
