/*
 * Unit tests that drive the tag handlers lifeTimeTag, memoryMapTag and listDeployedTag against a
 * mocked MBeanServer and a mocked PageContext. Each test stubs the MBean attributes or operations
 * a tag reads, then renders the tag and checks the text it writes or the calls it makes on the
 * server. The server and page mocks are shared by all methods of one test instance, so render and
 * lifeTime work on the same mocks that the test stubbed.
 */
package com.cj.jbossmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** The rules that the tags apply to what JBoss's MBeans answer, here answered by a mocked MBeanServer. */
public class TagRulesTest
{
 private final MBeanServer server = mock(MBeanServer.class);
 private final PageContext page = mock(PageContext.class);

 @Test public void lifeTimeCountsTheUptimeInEachUnit() throws Exception
 {
 // (2 * 24 + 3) * 60 + 4 = 3064 minutes, which truncates to 51 hours and 2 days; the extra 30
 // seconds keeps the count at 3064 as long as the tag reads the clock within half a minute.
 long minutes = (2 * 24 + 3) * 60 + 4;
 Date start = new Date(System.currentTimeMillis() - minutes * 60000 - 30000);
 when(server.getAttribute(new ObjectName("jboss.system:type=Server"), "StartDate")).thenReturn(start);
 // The FULL form is shown as "2d 3:4", with no zero padding on the minutes.
 String[][] shown = { { "min", "3064" }, { "hour", "51" }, { "day", "2" }, { "FULL", "2d 3:4" } };
 for (String[] unit : shown) assertEquals(unit[1], render(lifeTime(unit[0])));
 try { render(lifeTime("week")); fail(); }
   catch (JspException ex) { assertTrue(ex.getMessage().contains("lifeTime: invalid unit value week")); }
 }

 @Test public void memoryMapShowsFreeAndUsedAndRunsTheCollectorOnTheNextRendering() throws Exception
 {
 ObjectName info = new ObjectName("jboss.system:type=ServerInfo");
 when(server.getAttribute(info, "TotalMemory")).thenReturn(200L);
 when(server.getAttribute(info, "FreeMemory")).thenReturn(50L);
 HttpServletRequest request = mock(HttpServletRequest.class);
 when(request.getRequestURI()).thenReturn("/index.jsp");
 when(page.getRequest()).thenReturn(request);
 Map<Object, Object> session = new HashMap<Object, Object>();
 // A plain map stands behind the session scope, so an attribute that one rendering sets is seen by
 // the next rendering.
 when(page.getAttribute(anyString(), eq(PageContext.SESSION_SCOPE))).thenAnswer(a -> session.get(a.getArgument(0)));
 doAnswer(a -> session.put(a.getArgument(0), a.getArgument(1))).when(page).setAttribute(anyString(), any(), eq(PageContext.SESSION_SCOPE));
 doAnswer(a -> session.remove(a.getArgument(0))).when(page).removeAttribute(anyString(), eq(PageContext.SESSION_SCOPE));
 ObjectName jboss = new ObjectName("jboss.system:type=Server");

 memoryMapTag bar = new memoryMapTag();
 bar.setServer(server);
 bar.setGarbageCollector(true);
 String shown = render(bar);
 // Free memory is 50 of 200, so 25% is shown green and the remaining 75% red.
 assertTrue(shown.contains("bgcolor=\"green\" height=\"25%\""));
 assertTrue(shown.contains("bgcolor=\"red\" height=\"75%\""));
 // Setting the flag does not run the collector within that same rendering.
 verify(server, times(0)).invoke(jboss, "runGarbageCollector", null, null);
 bar.setGarbageCollector(false);
 for (int i = 0; i < 2; i++) render(bar);
 // Over the two renderings after the flagged one, the collector is invoked exactly once in all.
 verify(server, times(1)).invoke(jboss, "runGarbageCollector", null, null);
 }

 @Test public void listDeployedSkipsItsBodyWhenNothingIsDeployedAndKeepsItsAttributesForReuse() throws Exception
 {
 ObjectName deployer = new ObjectName("jboss.system:service=MainDeployer");
 when(server.invoke(deployer, "listDeployed", null, null)).thenReturn(new ArrayList<Object>());
 listDeployedTag list = new listDeployedTag();
 list.setPageContext(page);
 list.setId("module");
 list.setServer(server);
 assertEquals(Tag.SKIP_BODY, list.doStartTag());
 list.doEndTag();
 // the container may reuse the handler for a tag with the same attributes without setting them again
 when(server.invoke(deployer, "listDeployed", null, null)).thenReturn(Arrays.asList("one.jar"));
 // The id and server from the first use still hold, so the first deployed item is exposed under
 // "module" in page scope.
 assertEquals(BodyTag.EVAL_BODY_BUFFERED, list.doStartTag());
 verify(page).setAttribute("module", "one.jar", PageContext.PAGE_SCOPE);
 }

 private lifeTimeTag lifeTime(String unit)
 {
 lifeTimeTag tag = new lifeTimeTag();
 tag.setUnit(unit);
 tag.setServer(server);
 return tag;
 }

 /**
  * Gives the page a fresh JspWriter mock, runs the tag's start and end, and fails unless exactly
  * one write call was made; it returns the text of that call.
  */
 private String render(Tag tag) throws Exception
 {
 JspWriter out = mock(JspWriter.class);
 when(page.getOut()).thenReturn(out);
 tag.setPageContext(page);
 tag.doStartTag();
 tag.doEndTag();
 ArgumentCaptor<String> written = ArgumentCaptor.forClass(String.class);
 verify(out).write(written.capture());
 return written.getValue();
 }
}
