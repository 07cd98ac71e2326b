/*
 * Builds a cloud with two routers and one link, then packs the compiled CloudReport.jasper from
 * test resources into a temporary zip. It registers the zip as a user report through
 * ElementDesignerLocal, runs it to a PDF through ReportLocal with the cloud's key as a parameter,
 * and checks the text on the first page.
 */
package com.dalvevan.vnd.report;

import static org.junit.Assert.assertTrue;

import com.dalvevan.Start;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.api.impl.NetworkTest;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * A user report (a zip holding CloudReport.jasper) runs to a PDF that shows the cloud from the
 * database.
 */
public class ReportTest {

    @Test
    public void aUserReportOfACloudListsItsNodesAndLinks() throws Exception {
        NetworkTest.lookUp();
        DetachedCloud cloud = NetworkTest.api.createCloud("Report net");
        DetachedNode a = NetworkTest.node(cloud, "Alpha", "Router"), b = NetworkTest.node(cloud, "Beta", "Router");
        // Each node gets an interface built with the GIG helper, and one link joins the two.
        NetworkTest.connectivity.createNapkinLink(NetworkTest.nif(a, NetworkTest.GIG), NetworkTest.nif(b, NetworkTest.GIG),
                "Ethernet", NetworkTest.HUNDRED_MEG, 1.0);

        // The zip holds a single entry whose name is later passed to createUserReport as the
        // report inside it.
        File zip = File.createTempFile("cloud", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("CloudReport.jasper"));
            // readAllBytes needs Java 9 or later. It fails with a NullPointerException if the
            // resource is missing from the test classpath.
            out.write(getClass().getResourceAsStream("/reports/CloudReport.jasper").readAllBytes());
        }
        ElementDesignerLocal designer = (ElementDesignerLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ElementDesignerBean!com.dalvevan.vnd.ElementDesignerLocal");
        Key report = designer.createUserReport("Cloud report", zip, "CloudReport.jasper", "");
        ReportLocal reports = (ReportLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ReportBean!com.dalvevan.vnd.report.ReportLocal");

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The report receives a "cloud" parameter: a Key on cloud_element with this cloud's id.
        // runPdfReport writes the PDF into the buffer and must return true.
        assertTrue(reports.runPdfReport(report, pdf,
                Collections.<String, Object>singletonMap("cloud", new Key("cloud_element", cloud.getId()))));
        // PdfTextExtractor counts pages from 1, so this reads the first page.
        String text = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
        // The page must show the cloud name after "Network", both node names in order and a link
        // count of 1.
        assertTrue(text, text.contains("Network Report net") && text.contains("Nodes: Alpha, Beta") && text.contains("Links: 1"));
    }
}
