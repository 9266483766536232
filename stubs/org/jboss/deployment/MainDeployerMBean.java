// Stand-in for JBoss's MainDeployer MBean interface (JBoss is not on these machines).
package org.jboss.deployment;

import java.io.IOException;
import java.util.Collection;

public interface MainDeployerMBean
{
 void deploy(String url) throws IOException;
 Collection listDeployed();
}
