/*
 * Renders an upload form whose action is the deploy servlet with uri= set to the current page, so
 * the servlet redirects back here after deploying. Before the form it shows, once, any error the
 * servlet left in the session under DEPLOY_ERROR. The size and title attributes fill the file
 * input and the submit button, and release resets them to defaults.
 */
package com.cj.jbossmx;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class deployTag implements Tag,JbossMXInterface
{
 private PageContext pageContext;
 private Tag parent;

 private String size = "20";
 private String title = "Deploy";
 
 public void setSize(String size) { this.size = size; }
 public String getSize() { return size; }
 
 public void setTitle(String title) { this.title = title; }
 public String getTitle() { return title; }
 
 public int doStartTag() throws JspException { return Tag.SKIP_BODY; } 

 public int doEndTag() throws JspException 
 {
 StringBuffer stb = new StringBuffer("");
 // Null when the page takes part in no session; then no error is shown.
 HttpSession session = pageContext.getSession();
 HttpServletRequest request=( HttpServletRequest )pageContext.getRequest();
 HttpServletResponse response=( HttpServletResponse )pageContext.getResponse();
 
 // Relative to the page's directory: for page /admin/deploy.jsp this is
 // servlet/CjDeployServlet?uri=/admin/deploy.jsp; the URI is not encoded, and the servlet reads
 // the value only up to the next &.
 String url="servlet/CjDeployServlet?" + URI + "=" + request.getRequestURI();

// --------------------------- FORM --------------------------- 
 stb.append("<table border=\"0\" cellspacing=\"0\">\n");
 
 String errors=null;
 if (session !=null)
 { errors=(String)session.getAttribute(DEPLOY_ERROR);
   if ( errors != null) 
   { stb.append("<tr><td colspan=\"2\" style=\"font-face:Arial;color:red\">");
     stb.append(errors);       
     stb.append("</td></tr>\n");// without format
     // Removed after display so a reload does not show the same error again.
     session.removeAttribute(DEPLOY_ERROR);
    }
 }

 stb.append("<tr>");
 stb.append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"");
 // encodeURL may add the session ID; escaping lets the URL sit inside the double-quoted action
 // attribute.
 stb.append(JbossMXInterface.escape(response.encodeURL(url)));
 stb.append("\">\n");

 stb.append("<td><input type=\"file\" size=\"");
 stb.append(size);
 stb.append("\" name=\"fname\"> </td><td> <input type=\"submit\" value=\""); 
 stb.append(title); 
 stb.append("\" title=\"Upload and Deploy\"></td></form>\n"); 

 stb.append("</tr>");
 stb.append("</table>\n");
      
 try { pageContext.getOut().write(stb.toString()); } 
  catch(IOException ex) { throw new JspException("IO Error: " + ex.getMessage()); }
         
 return EVAL_PAGE;
 }//end of doEndTag()
 
 /**
  * Restores the defaults so a reused instance does not keep attributes of an earlier use.
  */
 public void release() { dropData(); }

 private void dropData()
 {
 size = "20";
 title = "Deploy";
 }

 public void setPageContext(PageContext pageContext) { this.pageContext = pageContext; }
 public void setParent(Tag parent) { this.parent=parent; }
 public Tag getParent() { return parent; }

}// ---------------------- End of Class ----------------------
