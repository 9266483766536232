// Stand-in for JBoss's MainDeployer (JBoss is not on these machines): it records what is deployed, and runs nothing.
package org.jboss.deployment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MainDeployer implements MainDeployerMBean
{
 private final Map<String, DeploymentInfo> deployed = new LinkedHashMap<String, DeploymentInfo>();

 // a URL deployed again replaces its earlier deployment
 public synchronized void deploy(String url) throws IOException
 {
 URL u = new URL(url);
 if (!new File(u.getFile()).isFile()) throw new FileNotFoundException(url);
 deployed.put(url, new DeploymentInfo(u));
 }

 public synchronized Collection listDeployed() { return new ArrayList<DeploymentInfo>(deployed.values()); }
}
