/*
 * Writes how long the JBoss server has been running. doEndTag reads the StartDate attribute of
 * jboss.system:type=Server from the MBeanServer given by setServer, or else the first one found,
 * and formats the elapsed seconds according to unit.
 */
package com.cj.jbossmx;

import java.io.IOException;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/** <p>Title: lifeTime Tag      <br>
 *  <p>Description: Get the lifetime of JBoss.    <br>
 */
public class lifeTimeTag implements Tag
{

private PageContext pageContext;
private Tag parent;

 private static final String MBEAN_FOR_SERVER = "jboss.system:type=Server";
 private String unit="day";
 /**
  * Once looked up, the server stays in this field until release clears it.
  */
 private MBeanServer server=null;
//<------------- attributes ------------------->
 public void setUnit(String unit) { this.unit = unit; }
 public String getUnit() { return unit; }

 public void setServer(MBeanServer server) { this.server = server; }
 public MBeanServer getMbeanServer() { return server; }
 
 public int doStartTag() throws JspException { return Tag.SKIP_BODY; } 

 public int doEndTag() throws JspException 
 {
String result="";
String operation;

if ( server==null )
  {
  ArrayList<MBeanServer> al=MBeanServerFactory.findMBeanServer(null);  
  if (al==null) throw new JspException ("No MBeanServer found.");
     server = al.get(0); //get first MBeanServer
  }

try {
    ObjectName mb1=new ObjectName(MBEAN_FOR_SERVER);

java.util.Date start_date=(java.util.Date) server.getAttribute(mb1,"StartDate");

double DATE_FACTOR = 0.001;
java.util.Date today_date=new java.util.Date();
double dif;
long   ldif;
// Milliseconds to whole seconds, truncated: a difference of 90061000 ms gives 90061.
dif =  (DATE_FACTOR)*( today_date.getTime() - start_date.getTime() );
ldif = (long) dif;

     // The match ignores case, so min and Min both select MIN.
     operation=unit.toUpperCase();
     
if ( operation.equals("MIN") )
       {
       // 90061 / 60 = 1501 minutes; HOUR and DAY divide by 3600 and 86400 the same way, giving 25
       // and 1.
       result=result + (ldif /(60L));
       }
else if ( operation.equals("HOUR") )
       {
       result=result + (ldif /(60L*60L));
       }
else if ( operation.equals("DAY") )
       {
       result=result + (ldif /(60L*60L*24L));
       }
else if ( operation.equals("FULL") )
       {
       // For 90061 s: day = 1, remainder 3661, hour = 1, min = 1, written as 1d 1:1; minutes are
       // not zero-padded.
       long day=(ldif /(60L*60L*24L));
       long r1=ldif - day*(60L*60L*24L);
       long hour=(r1 /(60L*60L));
       long min=(r1 - hour*(60L*60L)) /(60L);
       result=day + "d " + hour +":"+min;
       }
else
       {
       // Caught by the catch below and rethrown wrapped in its toString text.
       throw new JspException("lifeTime: invalid unit value " + unit);
       }

         } catch(Exception ex) { throw new JspException(ex.toString()); }

try { pageContext.getOut().write(result); } 
  catch(IOException ex) { throw new JspException("IO Error: " + ex.getMessage()); }
         
 return EVAL_PAGE;
 }//end of doEndTag()
 
 public void release() { dropData(); }

 private void dropData()
 {
 unit="day";
 server=null;
 }

 public void setPageContext(PageContext pageContext) { this.pageContext = pageContext; }
 public void setParent(Tag parent) { this.parent=parent; }
 public Tag getParent() { return parent; }

}// ---------------------- End of Class ----------------------
