// Stand-in for JBoss's ServerInfo MBean interface (JBoss is not on these machines).
package org.jboss.system.server;

public interface ServerInfoMBean
{
 long getTotalMemory();
 long getFreeMemory();
}
