<html><body style="color:${theme.textColor}">
<h1>${header.platformName?html}</h1>
<h2>${headline?html}</h2>
<#list notificationMailModels as n>
<div style="margin-bottom:12px">
<span style="background-color:${n.appBackgroundColor};color:#ffffff;padding:2px 6px">${n.appName?html}</span> ${n.timestamp?html}<br/>
<a href="${n.url?html}" style="color:${theme.linkColor}"><b>${n.title?html}</b></a><br/>
<#if n.containerName??>${n.containerName?html}<br/></#if>
<#if n.authorName??>${n.authorName?html}: </#if>${n.text?html}<br/>
<#if n.secondaryText??>${n.secondaryText?html}<br/></#if>
</div>
</#list>
<#if (additionalNotificationCount > 0)><p>+ ${additionalNotificationCount}</p></#if>
<p><a href="${notificationsUrl?html}" style="background-color:${theme.buttonColor};color:${theme.buttonTextColor};padding:8px 16px;text-decoration:none">${buttonText?html}</a></p>
<hr/><p>${footer.platformName?html}</p>
</body></html>
