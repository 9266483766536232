// Stand-in for JBoss's ServerInfo MBean (JBoss is not on these machines): the JVM's own memory figures.
package org.jboss.system.server;

public class ServerInfo implements ServerInfoMBean
{
 public long getTotalMemory() { return Runtime.getRuntime().totalMemory(); }
 public long getFreeMemory() { return Runtime.getRuntime().freeMemory(); }
}
