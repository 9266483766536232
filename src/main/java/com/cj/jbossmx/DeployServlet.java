/*
 * Takes a multipart file upload, stores the file in the web application's temporary directory and
 * asks the JBoss MainDeployer MBean to deploy it, then redirects the browser to the page named by
 * the uri query parameter. doPost extracts the boundary and the redirect target. deployFile parses
 * the body line by line through readLine, writes the file part under a name from getId, renames it
 * to the client's base file name and calls the deployer. Failures end up as a message in the
 * session attribute DEPLOY_ERROR, which the deploy tag shows and removes. init must run first,
 * since it sets the context and the platform separators the upload code reads.
 */
package com.cj.jbossmx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployServlet extends HttpServlet implements JbossMXInterface
{

private ServletContext context;

private final static String VERSION = "ver. 1.6";
private final static String CPR = "&nbsp;&copy;&nbsp;<a href=\"mailto:info@vendor.example\">Examplesoft</a>&nbsp;" + VERSION;
//--------------------------------------------------------------------------
static String separator = "";
static String newline = "\n";
/**
 * Held while an existing file of the same name is deleted and the upload renamed over it, so two
 * uploads in this JVM cannot interleave those two steps.
 */
private static Object saveLock=new Object();
private static Object SessionIdLock=new Object();

//--------------------------------------------------------------------------
private static int HOW_LONG=6;  // number of random digits in the temp file name
//  JJJJJXXXXXX  - J-java_time_mili_sec    X-random
//--------------------------------------------------------------------------

  public void init(ServletConfig config) throws ServletException
   {
   super.init(config);
   separator=System.getProperty("file.separator");
   newline=System.getProperty("line.separator");
   context=config.getServletContext(); 
   } // the end of init

  public void doGet(HttpServletRequest request, HttpServletResponse response)
                          throws ServletException, IOException
    {
      doPost(request,response);
    } // end of doGet()
    
  public void doPost(HttpServletRequest request, HttpServletResponse response)
                          throws ServletException, IOException
   {

String URI="http://www.vendor.example";
// The container stores this directory as a File under the standard tempdir attribute; uploads are
// written and deployed from there.
String WorkingPath = ((File)context.getAttribute("javax.servlet.context.tempdir")).getAbsolutePath();

// No session is created here; without an existing one, deploy errors are not recorded anywhere.
HttpSession session = request.getSession(false);

	 	 
// I need URI to get it back where I came from
// -------------------------------------------------------------------
// the page to return to is passed in the query string as uri=...
// -------------------------------------------------------------------

String qs=request.getQueryString();
// The query string carries the page to redirect to, so a request without one cannot complete.
if (qs == null) throw new ServletException("DeployServlet: could not get URI");
if ( qs.length() == 0 )  throw new ServletException("DeployServlet: could not get URI");
				
// the uri value ends at the next &, so it cannot contain & itself

URI=getFromQuery(qs,JbossMXInterface.URI + "=");

// we never set it
String contentLength=null; 
     ServletInputStream i =request.getInputStream();
     // May be null, in which case readLine decodes with the platform default charset.
     String  CharEnc=request.getCharacterEncoding();
     String cType=request.getContentType();
  
int at=-1;
// Turns the boundary parameter into the delimiter that starts boundary lines in the body: for
// "multipart/form-data; boundary=abc", at+9 skips "boundary=", so cType becomes "--abc"; without a
// boundary parameter cType stays as received.
if (cType!=null && (at=cType.indexOf("boundary=")) !=-1) {
   cType="--"+cType.substring(at+9);
                                          }


String error=null;
try{
// deployFile returns null on success, so only a non-null message or an exception leaves an error
// in the session.
error=deployFile(WorkingPath,cType,i,CharEnc,contentLength);
if (error!=null && session!=null) session.setAttribute(DEPLOY_ERROR,error);
    }  
    catch(Exception ex) 
         { if (session !=null) 
		 session.setAttribute(DEPLOY_ERROR,"Could not deploy: " + ex.toString());
    }

// The redirect happens on success and failure alike; encodeRedirectURL may append the session ID
// so the stored error is found again when cookies are off.
response.sendRedirect(response.encodeRedirectURL(URI));
return;


   }//------------------------end of doPost()-------------

  /**
   * Returns null on success and throws on failure; a non-null length caps how many bytes are
   * written, and doPost passes null, so the whole part is written.
   */
  private String deployFile(String tpath, String boundary, 
                            ServletInputStream in, 
                            String CharEn, 
                            String length) 
               throws ServletException,IOException
  {
  
  
  String line=null;
  String nextLine=null;
  // The body is read with one line of look-ahead: lineb holds the current line and newlineb the
  // next one, with byte counts in Len and lenLen, which readLine fills; the look-ahead is needed
  // because the line ending before the closing boundary is not part of the file.
  byte[] lineb=new byte[4096];
  byte[] newlineb=new byte[4096];
  int[] Len=new int[1];
  int[] lenLen=new int[1];
  long lines=0;
  long limit=0;
  long size=0;
  long totalTempFileLength=0L;
  String tmpFileName=getId();
  String finalFName=null;// final name
  //-----------------------
  if(length!=null) limit=Long.parseLong(length);
  // skip the part headers up to the one with the file name
  int i=0;
  // Skips part headers and other fields until a line naming a file.
  while ( (line=readLine(lineb,Len,in,CharEn)) != null )
  {

     if ( (i=line.indexOf("filename="))<0) continue; else 
 	{ 
 	// i+10 skips filename= and its opening quote, then the text is cut at the closing quote:
 	// filename="C:\dir\app.war" gives C:\dir\app.war.
 	line=line.substring(i+10); 
 	if ( (i=line.indexOf("\""))>0 ) line=line.substring(0,i); 	
 	break; 
 	}
  } // --------- end while
 // if line != null it contains the name of the uploaded file
 if (line != null) 
 {
 finalFName=getFileName(line);// just the name of the file
 line=readLine(lineb,Len,in,CharEn);// read in the next line 

 // A part may carry a Content-Type header after Content-Disposition; if so, the blank line after
 // it is consumed too, so the loop below starts at the first data line.
 if ( (i=line.indexOf("Content-Type")) >= 0 )  readLine(lineb,Len,in,CharEn);
 File nf=new File(tpath,tmpFileName);
 FileOutputStream out;
 // Opened outside the try; the finally below closes it even when the copy fails.
 out=new FileOutputStream(nf);
 try {
 // Read the following lines, until the end of file or a boundary
 while ( (line=readLine(lineb,Len,in,CharEn)) != null )
  {
  totalTempFileLength=totalTempFileLength + Len[0];
  
      // A line starting with the delimiter ends the file part; the last data line is then still
      // pending in newlineb.
      if ( (line.indexOf(boundary) == 0) && (lineb[0] == '-') )
         {
         break; // the end of the uploaded file
         }
  // Writes the look-ahead line of the previous pass before it is overwritten, which keeps the
  // output in stream order.
  if (nextLine!=null && lines<=75) {
                       if (length == null) out.write(newlineb,0,lenLen[0]);
                       else if ( (size < limit) ) out.write(newlineb,0,lenLen[0]);
              size=size + lenLen[0];
              out.flush();
       } 
  if ( (nextLine=readLine(newlineb,lenLen,in,CharEn))==null) break;
  // When the look-ahead is the boundary, the current line in lineb is the last data line and is
  // written after the loop.
  if ( (nextLine.indexOf(boundary) == 0) && (newlineb[0] == '-') ) 
         {
         break; // the end of the uploaded file
         } 
  if (length == null) out.write(lineb,0,Len[0]);
  else if ( (size < limit) ) out.write(lineb,0,Len[0]);
  size=size + Len[0];
  out.flush();
   } // end while

  // An empty file part is a single CR LF line of 2 bytes followed directly by the boundary.
  if (totalTempFileLength<=2) throw new IOException("Empty file");// a lone CR LF
  int two=1;
  // Either way two bytes, the CR LF belonging to the boundary, are cut: with newline "\n" 2*1 = 2,
  // with "\r\n" 1*2 = 2.
  if (newline.length()==1) two=2;// the line end before the closing boundary is two bytes

    // The last data line sits either in newlineb or in lineb, while the other is the boundary,
    // skipped by its leading '-', or null; it is written without its trailing CR LF.
    if ( nextLine != null) // last - previous line
        if (newlineb[0] != '-')
          if (lenLen[0] > two*newline.length()) out.write(newlineb,0,lenLen[0]-two*newline.length());
  if ( line != null)   // last line
        if (lineb[0] != '-') 
           if (Len[0] > two*newline.length()) out.write(lineb,0,Len[0]-two*newline.length());
  out.flush();
   } finally { out.close(); }
//--------------------------------------------------------------------------	  
 boolean saved=false;
 try
     {
 synchronized(saveLock)
      {
    	// File.renameTo may fail when the target exists, so the older file of that name is deleted
    	// first.
    	File origFile=new File(tpath,finalFName);
    	try { origFile.delete(); } catch(Exception ignored) {}
	  	saved=nf.renameTo(origFile); 
	  }
    } catch(Exception ignored) {}
 if (!saved) throw new IOException("could not save " + finalFName);
//--------------------------------------------------------------------------  	  
 
  if (!validFile(finalFName)) throw new IOException("you have to provide .jar, .war or .ear file");
  
  String URI="file://"+tpath;
  if (! URI.endsWith(separator) ) URI=URI + separator;//file://$CATALINA_HOME/data/test01.jar
  
  URI=URI + finalFName; 

  // findMBeanServer(null) lists the MBeanServers registered in this JVM; the first one is taken as
  // the one hosting the MainDeployer.
  ArrayList<MBeanServer> al=MBeanServerFactory.findMBeanServer(null);  
  if (al==null) throw new ServletException ("No MBeanServer found.");

	 MBeanServer server = al.get(0); //get first MBeanServer
try {
    // The signature array selects the deploy overload that takes one String.
    server.invoke(new ObjectName(MBEAN_FOR_DEPLOY),"deploy",new Object[] { URI } ,new String[] { "java.lang.String" });
    } catch (Exception e) { throw new ServletException(e.toString()); }
  	 
   return null; 
   }
 // Reached only when no body line contained filename=; doPost records this as an IOException
 // without message.
 throw new IOException();
    }//----------------------------------------------------------------

  /**
   * ServletInputStream.readLine keeps the trailing newline, stops at lineb.length bytes and yields
   * -1 at end of stream; the byte count goes to lineblen[0] and the decoded text is returned, so a
   * longer line comes back in pieces.
   */
  private String readLine(byte[] lineb,
                               int[] lineblen, 
                               ServletInputStream in, 
                               String CharEn)
           throws IOException
           {
        lineblen[0]=in.readLine(lineb,0,lineb.length); 
        if(lineblen[0]==-1) return null;
       
  String newline=null;
  
  // An unsupported charset name makes this return null, which every caller treats as end of input.
  try {
  if ( CharEn == null) newline=new String(lineb,0,lineblen[0]);
  else newline=new String(lineb,0,lineblen[0],CharEn);
      } 
       catch(Exception e) { return null;};
   
  return newline; 
   }//-----------------------------------------
   
   // unique name for the temporary upload file
   private String getId()
   {
   // The current milliseconds followed by HOW_LONG digits, each 1 to 6 since nextDouble()*6 lies
   // in [0,6): millis 1000 with draws 3,1,5,6,2,4 gives 1000315624.
   String id="";
   synchronized(SessionIdLock) {
   // system time & random digits
   long currentTime=System.currentTimeMillis();
   Random rg=new Random();

   id=String.valueOf(currentTime);// millis from 1970
   for (int i=1;i<=HOW_LONG;i++)
     {
     double dd=rg.nextDouble()*HOW_LONG;
     int ii=1+(int) dd;
     id=id + ii;
     } 
    }// end of synchronized 
 return id; 
 }//------------------------------------------------------------------- 

 private String getFileName(String fname)
          {
          // Keeps the text after the last backslash, else after the last slash: C:\dir\app.war and
          // /home/app.war both give app.war; a name ending in a separator is returned whole.
          int indx=fname.lastIndexOf("\\");// WIN...
          if (indx>=0 && indx<fname.length()-1) return fname.substring(indx+1);
          indx=fname.lastIndexOf("/");
          if (indx>=0 && indx<fname.length()-1) return fname.substring(indx+1);// ..
          return fname;
          }//--------------------------------------------------------------  	  

  private String getFromQuery(String qqs,String name)
          {
          // Returns the text after the first occurrence of name up to the next &, or all the rest:
          // uri=/admin/page.jsp&x=1 gives /admin/page.jsp; nothing is URL-decoded.
          int jj=-1;
          if (qqs==null) return "";
          if ( (jj=qqs.indexOf(name))<0) return "";
          String targetPart=qqs.substring(jj+name.length());
          if ( (jj=targetPart.indexOf("&"))<0) return targetPart;
          else return targetPart.substring(0,jj);
          }//------------------------------------------------------------ 


   private boolean validFile(String fname)
          {
          // The suffix check is case-sensitive, so APP.WAR is rejected.
          if (fname.endsWith(".jar")) return true;
          if (fname.endsWith(".war")) return true;
          if (fname.endsWith(".ear")) return true;
          return false;   	  
       	  }//------------------------------------------------------------------------------

  public String getServletInfo()
    { 
	return "A JBoss DeployServlet (c) Examplesoft " + VERSION + " mailto: info@vendor.example"; 
	}  

   } // end of class
