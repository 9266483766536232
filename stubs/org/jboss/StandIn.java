// Stand-in for JBoss's start-up (JBoss is not on these machines): registers, on the platform MBeanServer,
// the MBeans that the tags and DeployServlet call, while the example web app runs.
package org.jboss;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.jboss.deployment.MainDeployer;
import org.jboss.system.server.Server;
import org.jboss.system.server.ServerInfo;

public class StandIn implements ServletContextListener
{
 private static final Object[][] MBEANS = {
  { "jboss.system:type=Server", new Server() },
  { "jboss.system:type=ServerInfo", new ServerInfo() },
  { "jboss.system:service=MainDeployer", new MainDeployer() } };

 public void contextInitialized(ServletContextEvent event)
 {
 MBeanServer server = ManagementFactory.getPlatformMBeanServer();
 try {
   for (Object[] mbean : MBEANS) server.registerMBean(mbean[1], new ObjectName((String) mbean[0]));
     } catch (Exception ex) { throw new IllegalStateException(ex); }
 }

 public void contextDestroyed(ServletContextEvent event)
 {
 MBeanServer server = ManagementFactory.getPlatformMBeanServer();
 try {
   for (Object[] mbean : MBEANS) server.unregisterMBean(new ObjectName((String) mbean[0]));
     } catch (Exception ex) { throw new IllegalStateException(ex); }
 }
}
