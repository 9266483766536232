/*
 * Evaluates its body once for each module returned by the MainDeployer's listDeployed operation,
 * putting the current element in page scope under the name given by id. doStartTag fetches the
 * collection and exposes the first element, and doAfterBody moves to each next one. The buffered
 * body output of all passes is written out once, after the last.
 */
package com.cj.jbossmx;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Title: iterates over the modules deployed by the MainDeployer                <br>
 *  &lt;cb:listDeployed> body &lt;/cb:listDeployed>                                                            <br>
 */
public class listDeployedTag extends BodyTagSupport implements JbossMXInterface
{
/**
 * Set by the setPageContext override below and used for the attribute calls in this class.
 */
PageContext pageContext;

 private String id=null;
 
 private MBeanServer server=null;
 private java.util.Collection listURI;
 private java.util.Iterator it=null;
//--------------------------------------

 public void setId(String id) { this.id = id; }
 public String getId() { return id; }

 public void setServer(MBeanServer server) { this.server = server; }
 public MBeanServer getMbeanServer() { return server; }


 public int doStartTag() throws JspException 
   {
if ( server==null )
  {
  ArrayList<MBeanServer> al=MBeanServerFactory.findMBeanServer(null);  
  if (al==null) throw new JspException ("No MBeanServer found.");
     server = al.get(0); //get first MBeanServer
  }

 try {
     ObjectName mb1=new ObjectName(MBEAN_FOR_DEPLOY);
     // The operation takes no arguments, so params and signature are null; the result is cast to
     // Collection.
     listURI=(java.util.Collection)server.invoke(mb1,"listDeployed",null,null);
    }  
    catch(Exception ex1) { throw new JspException("listDeployed:" + ex1.toString()); }
    
     
 // A null or empty list skips the body, so the tag writes nothing.
 if (listURI==null) return(SKIP_BODY);
 it=listURI.iterator();
 if (!it.hasNext()) return(SKIP_BODY);

 pageContext.setAttribute(id,it.next(),PageContext.PAGE_SCOPE);
         
 return EVAL_BODY_TAG; 
 } // end of doStartTag()

  public int doAfterBody() throws JspException 
  {
 if (it.hasNext())
 {
 pageContext.setAttribute(id,it.next(),PageContext.PAGE_SCOPE);
     return EVAL_BODY_TAG;
 }  

 try
   {
   // With three modules the body runs three times into the same bodyContent, which is written here
   // once.
   bodyContent.writeOut(getPreviousOut());
   return SKIP_BODY;
   }
   catch (Exception e)
    {
    throw new JspException(e.toString());
    }
        
  } // end of doAfterBody()


 public int doEndTag() 
  {
 return EVAL_PAGE;
 }//end of doEndTag()

 public void setPageContext(PageContext pageContext) { this.pageContext = pageContext; }

 public void release() { dropData(); }

 private void dropData()
 {
 id=null;
 server=null;
 listURI=null;
 it=null;
 }

} // ----------------- end of class ------------------------
