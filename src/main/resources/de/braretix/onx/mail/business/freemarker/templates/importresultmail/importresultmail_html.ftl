<html><body style="color:${theme.textColor}">
<h1>${header.platformName?html}</h1>
<h2>${subject?html}</h2>
<table>
<tr><td>Start</td><td>${startDate?html}</td></tr>
<tr><td>End</td><td>${endDate?html}</td></tr>
<tr><td>Duration (ms)</td><td>${duration?c}</td></tr>
<tr><td>Processed</td><td>${processed}</td></tr>
<tr><td>Inserted</td><td>${inserted}</td></tr>
<tr><td>Updated</td><td>${updated}</td></tr>
<tr><td>Skipped</td><td>${skipped}</td></tr>
<tr><td>Failed</td><td>${failed}</td></tr>
<tr><td>Successful imports</td><td>${successfulImports}</td></tr>
<tr><td>Failed imports</td><td>${failedImports}</td></tr>
</table>
<#list errors?keys as message>
<h3>${message?html}</h3>
<ul><#list errors[message] as value><li>${value?html}</li></#list></ul>
</#list>
<hr/><p>${footer.platformName?html}</p>
</body></html>
