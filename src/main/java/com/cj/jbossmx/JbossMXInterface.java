package com.cj.jbossmx;

public interface JbossMXInterface
{

public static final String DEPLOY_ERROR="jbssmxdplrrcj";
public static final String URI="uri";
public static final String MBEAN_FOR_DEPLOY="jboss.system:service=MainDeployer";

// text as it may stand inside a double-quoted attribute of the page
public static String escape(String text)
 {
 return text.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
 }
} // end of interface
