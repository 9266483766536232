/*
 * Renders a two-row table: the top row shows the percentage of free JVM memory and the bottom row
 * the used rest, read as TotalMemory and FreeMemory from the jboss.system:type=ServerInfo MBean.
 * The row heights are those percentages, so the table acts as a bar graph. With garbageCollector
 * set, both percentages become links back to the same page and a session flag is stored. The next
 * rendering of the tag in that session finds the flag, runs runGarbageCollector on
 * jboss.system:type=Server before reading the memory figures, and removes the flag.
 */
package com.cj.jbossmx;

import java.io.IOException;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>Title: Memory Bar Graph      <br>
 * <p> Shows free and used memory of the JBoss server as a two-cell table.
 */
public class memoryMapTag implements Tag
{
private PageContext pageContext;
private Tag parent;

 /**
  * Name of the session attribute used as that flag.
  */
 private static final String GARBAGE_COLLECTOR = "grbgcllctr2002";
 
 /**
  * Defaults for the tag attributes, restored by dropData on release.
  */
 private static final String DEFAULT_WIDTH = "50";
 private static final String DEFAULT_HEIGHT = "180";
 private static final String DEFAULT_FREECOLOR = "green";
 private static final String DEFAULT_USEDCOLOR = "red";
 private static final boolean DEFAULT_GARBAGECOLLECTOR = false;
 
 private static final String MBEAN_FOR_SERVER = "jboss.system:type=Server";
 private static final String MBEAN_FOR_SERVER_INFO = "jboss.system:type=ServerInfo";
 
 private String width = DEFAULT_WIDTH;
 private String height = DEFAULT_HEIGHT;
 
 private String freeColor = DEFAULT_FREECOLOR;
 private String usedColor = DEFAULT_USEDCOLOR;
 
 private boolean garbageCollector = DEFAULT_GARBAGECOLLECTOR;
 
 /**
  * Given by setServer or looked up on first use; release clears it so the next use looks it up
  * again.
  */
 private MBeanServer server=null;
//<------------- attributes ------------------->
 public void setWidth(String width) { this.width = width; }
 public String getWidth() { return width; }

 public void setHeight(String height) { this.height = height; }
 public String getHeight() { return height; }

 public void setFreeColor(String freeColor) { this.freeColor = freeColor; }
 public String getFreeColor() { return freeColor; }

 public void setUsedColor(String usedColor) { this.usedColor = usedColor; }
 public String getUsedColor() { return usedColor; } 
 
 public void setGarbageCollector(boolean garbageCollector) { this.garbageCollector = garbageCollector; }
 public boolean getGarbageCollector() { return garbageCollector; } 

 public void setServer(MBeanServer server) { this.server = server; }
 public MBeanServer getMbeanServer() { return server; }
  
 public int doStartTag() throws JspException { return Tag.SKIP_BODY; } 

 public int doEndTag() throws JspException 
 {
// --------------------------- FORM --------------------------- 
 StringBuffer stb = new StringBuffer("");
 HttpServletRequest request=( HttpServletRequest )pageContext.getRequest();
 // Escaped because both are placed inside a double-quoted href attribute.
 String requestURI=JbossMXInterface.escape(request.getRequestURI());
 String queryString=request.getQueryString();
 if (queryString != null ) queryString=JbossMXInterface.escape(queryString);
 long freeMem=0;
 long totalMem=0;
 
if ( server==null )
  {
  ArrayList<MBeanServer> al=MBeanServerFactory.findMBeanServer(null);  
  if (al==null) throw new JspException ("No MBeanServer found.");
     server = al.get(0); //get first MBeanServer
  }

// a previous rendering with garbageCollector set asks for a run of the garbage collector
if ( pageContext.getAttribute(GARBAGE_COLLECTOR,PageContext.SESSION_SCOPE) != null )
   {
   try {
     ObjectName mb1=new ObjectName(MBEAN_FOR_SERVER);
     // Runs before the memory figures are read, so they show the state after collection.
     server.invoke(mb1,"runGarbageCollector",null,null);
       }  
       catch(Exception ex) { throw new JspException(ex.toString()); }
     // Removing the flag gives one collection per stored flag; since the flag is stored on each
     // rendering with garbageCollector on, the next rendering collects whether it comes from the
     // link or from a plain reload.
     pageContext.removeAttribute(GARBAGE_COLLECTOR,PageContext.SESSION_SCOPE);  
   }
//--------------------------------------------------------

 int percentage=0;
 
 try {
     ObjectName mb2=new ObjectName(MBEAN_FOR_SERVER_INFO);
     // The attributes arrive as Long objects and are unboxed; any failure here, including a total
     // of 0 in the division, becomes a JspException.
     totalMem=(Long)server.getAttribute(mb2,"TotalMemory");
 	 freeMem=(Long)server.getAttribute(mb2,"FreeMemory");
  // Integer division truncates: total 512000000 and free 128000000 give 100*128000000/512000000 =
  // 25.
  percentage=(int)(100L*freeMem/totalMem);
 }  
 catch(Exception ex) { throw new JspException(ex.toString()); } 
 
// --------------------------------------------------------------------------- 
 stb.append("<table border=0 cellspacing=0");
 stb.append(" width=\"");
 stb.append(width);
 stb.append("\"");
 stb.append(" height=\"");
 stb.append(height);
 stb.append("\"");
 stb.append(">\n");
// --------------------------------------------------------------------------- 
 stb.append("<tr>");
 stb.append("<td align=center valign=center bgcolor=\"");
 stb.append(freeColor);
 stb.append("\" height=\"");
 // The free row gets that percentage both as its height and as its label.
 stb.append("" + percentage + "%");
 stb.append("\">");
 if ( garbageCollector == true )
 { 
 stb.append("<a href=\"");
 stb.append(requestURI);
 // The link repeats the query string, so clicking reloads the same page with the same parameters.
 if (queryString != null ) { stb.append("?"); stb.append(queryString); }
 stb.append("\" title=\"Run GarbageCollector\">");
 stb.append("" + percentage + "%");
 stb.append("</a>");
 }
 else
 { stb.append("" + percentage + "%"); }
 stb.append("</td></tr>\n");
// --------------------------------------------------------------------------- 
 stb.append("<tr>");
 stb.append("<td align=center valign=center bgcolor=\"");
 stb.append(usedColor);
 stb.append("\" height=\"");
 // The used row is the complement, so with 25 free it shows 75 and the two heights add up to 100%.
 stb.append("" + (100-percentage) + "%");
 stb.append("\">");
 if ( garbageCollector == true )
 { 
 stb.append("<a href=\"");
 stb.append(requestURI);
 if (queryString != null ) { stb.append("?"); stb.append(queryString); }
 stb.append("\" title=\"Run GarbageCollector\">");
 stb.append("" + (100-percentage) + "%");
 stb.append("</a>");
 }
 else
 { stb.append("" + (100-percentage) + "%"); }
 stb.append("</td></tr>\n");
// --------------------------------------------------------------------------- 
  stb.append("</table>\n"); 
// 
 if ( garbageCollector == true ) 
 pageContext.setAttribute(GARBAGE_COLLECTOR,"yes",PageContext.SESSION_SCOPE);
 
 try { pageContext.getOut().write(stb.toString()); } 
  catch(IOException ex) { throw new JspException("IO Error: " + ex.getMessage()); }
         
 return EVAL_PAGE;
 }//end of doEndTag()
 
 public void release() { dropData(); }

 private void dropData()
 {
 width = DEFAULT_WIDTH;
 height = DEFAULT_HEIGHT;
 freeColor = DEFAULT_FREECOLOR;
 usedColor = DEFAULT_USEDCOLOR;
 garbageCollector = DEFAULT_GARBAGECOLLECTOR;
 server=null;
 }

 public void setPageContext(PageContext pageContext) { this.pageContext = pageContext; }
 public void setParent(Tag parent) { this.parent=parent; }
 public Tag getParent() { return parent; }

}// ---------------------- End of Class ----------------------
