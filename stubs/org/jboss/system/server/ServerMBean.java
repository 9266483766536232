// Stand-in for JBoss's Server MBean interface (JBoss is not on these machines).
package org.jboss.system.server;

import java.util.Date;

public interface ServerMBean
{
 Date getStartDate();
 void runGarbageCollector();
}
