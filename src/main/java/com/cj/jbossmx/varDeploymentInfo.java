package com.cj.jbossmx;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * <p>Title: declares the scripting variable named by the id attribute  <br>
 *  <p>Description: Returns an array of VariableInfo objects describing the   <br>
 *  scripting variables that the tag defines.  <br>
 *
 */
public class varDeploymentInfo extends TagExtraInfo
 {
 public varDeploymentInfo() { super(); }
 
 public VariableInfo[] getVariableInfo(TagData tagData)
  {
  String idName = tagData.getAttributeString("id");
  if ( idName == null) return null;
  VariableInfo vi1 = new VariableInfo(idName,"org.jboss.deployment.DeploymentInfo",true,VariableInfo.NESTED);
  return new VariableInfo[] {vi1};
  }
 } // --------------------- end of class ---------------------
