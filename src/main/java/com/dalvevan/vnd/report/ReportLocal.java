/*
 * Local view of three ways to render a report to PDF on a stream; each returns true on success,
 * false on logged failure.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;

import java.io.OutputStream;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface ReportLocal {
	
	public boolean runPdfReport(String templateFileName, OutputStream out, Map<String,Object> params);	
	public boolean runPdfReport(String[] resources, OutputStream out, Map<String,Object> params);	
	public boolean runPdfReport(Key report, OutputStream out, Map<String, Object> params);
}
