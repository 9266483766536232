// Stand-in for JBoss's DeploymentInfo (JBoss is not on these machines): it holds the deployed URL and nothing more.
package org.jboss.deployment;

import java.net.URL;

public class DeploymentInfo
{
 public final URL url;

 public DeploymentInfo(URL url) { this.url = url; }
}
