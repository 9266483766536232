<%@ taglib uri="/jbossmx" prefix="cb" %>
<html>
<head><title>JBoss</title></head>
<body>
<p>Up for <cb:lifeTime unit="full"/></p>
<cb:memoryMap garbageCollector="true"/>
<p>Deployed:</p>
<ul>
<cb:listDeployed id="module"><li><%= module.url %></li>
</cb:listDeployed></ul>
<cb:deploy/>
</body>
</html>
