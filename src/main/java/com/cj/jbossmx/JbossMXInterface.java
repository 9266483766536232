package com.cj.jbossmx;

public interface JbossMXInterface
{

public static final String DEPLOY_ERROR="jbssmxdplrrcj";
public static final String URI="uri";
public static final String MBEAN_FOR_DEPLOY="jboss.system:service=MainDeployer";
} // end of interface
