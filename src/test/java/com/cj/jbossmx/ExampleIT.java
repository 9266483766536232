package com.cj.jbossmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The example web app, as the Jetty plugin serves it on it.port, used over HTTP as a browser would. */
public class ExampleIT
{
 private static final String PAGE = "http://localhost:" + System.getProperty("it.port") + "/";

 @BeforeClass public static void keepSession() { CookieHandler.setDefault(new CookieManager()); }

 @Test public void deployedArchivesAreSavedAndListedInOrder() throws Exception
 {
 byte[] war = "PK\u0003\u0004 one\n-two\r\n\r\nthree".getBytes("ISO-8859-1");
 upload("first.war", war);
 String page = upload("second.jar", new byte[] { 'x' });
 Matcher listed = Pattern.compile("<li>(file:[^<]*/(first\\.war|second\\.jar))</li>").matcher(page);
 assertTrue(listed.find());
 assertArrayEquals(war, Files.readAllBytes(new File(new URL(listed.group(1)).getFile()).toPath()));
 assertTrue(listed.find());
 assertEquals("second.jar", listed.group(2));
 }

 @Test public void wrongUploadsAreRefusedWithTheirErrorShownOnce() throws Exception
 {
 String[][] refused = { { "notes.txt", "text", "you have to provide .jar, .war or .ear file" },
                        { "empty.jar", "", "Empty file" } };
 for (String[] upload : refused)
   {
   String error = "Could not deploy: java.io.IOException: " + upload[2];
   String page = upload(upload[0], upload[1].getBytes("ISO-8859-1"));
   assertTrue(page.contains(error));
   assertFalse(page.contains(upload[0] + "</li>"));
   assertFalse(get().contains(error));
   }
 }

 @Test public void lifeTimeShowsTheUptimeOfTheServerJustStarted() throws Exception
 {
 assertTrue(Pattern.compile("Up for 0d 0:\\d+</p>").matcher(get()).find());
 }

 @Test public void memoryMapSplitsTheBarIntoFreeAndUsed() throws Exception
 {
 Matcher cell = Pattern.compile("bgcolor=\"(green|red)\" height=\"(\\d+)%\">"
                              + "<a href=\"/index.jsp\" title=\"Run GarbageCollector\">\\2%</a>").matcher(get());
 assertTrue(cell.find());
 assertEquals("green", cell.group(1));
 int free = Integer.parseInt(cell.group(2));
 assertTrue(cell.find());
 assertEquals("red", cell.group(1));
 assertEquals(100, free + Integer.parseInt(cell.group(2)));
 }

 @Test public void theAddressOfThePageIsEscapedInTheBarsLinksAndTheForm() throws Exception
 {
 String page = read((HttpURLConnection) new URL(PAGE + "index.jsp;note=\"a\"?q=\"b\"").openConnection());
 assertTrue(page.contains("<a href=\"/index.jsp;note=&quot;a&quot;?q=&quot;b&quot;\" title="));
 assertTrue(page.contains("?uri=/index.jsp;note=&quot;a&quot;\">"));
 }

 private static String get() throws Exception { return read((HttpURLConnection) new URL(PAGE).openConnection()); }

 // posts the file through the deploy tag's form, and returns the page that the redirect leads back to
 private static String upload(String name, byte[] data) throws Exception
 {
 Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(get());
 assertTrue(action.find());
 HttpURLConnection http = (HttpURLConnection) new URL(new URL(PAGE + "index.jsp"), action.group(1)).openConnection();
 http.setDoOutput(true);
 http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
 try (OutputStream out = http.getOutputStream())
   {
   out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"fname\"; filename=\"" + name
             + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
   out.write(data);
   out.write("\r\n--b0undary--\r\n".getBytes("ISO-8859-1"));
   }
 return read(http);
 }

 private static String read(HttpURLConnection http) throws Exception
 {
 assertEquals(200, http.getResponseCode());
 ByteArrayOutputStream page = new ByteArrayOutputStream();
 try (InputStream in = http.getInputStream())
   {
   byte[] buffer = new byte[4096];
   for (int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
   }
 return page.toString("ISO-8859-1");
 }
}
