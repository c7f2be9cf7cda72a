<html><body style="color:${theme.textColor}">
<h1>${header.platformName?html}</h1>
<h2>${subject?html}</h2>
<p>Time: ${endDate?html}</p>
<#if error??><p>Error: ${error?html}</p></#if>
<hr/><p>${footer.platformName?html}</p>
</body></html>
