// Stand-in for JBoss's Server MBean (JBoss is not on these machines): its start date and the JVM's garbage collector.
package org.jboss.system.server;

import java.util.Date;

public class Server implements ServerMBean
{
 private final Date startDate = new Date();

 public Date getStartDate() { return startDate; }
 public void runGarbageCollector() { System.gc(); }
}
