<html><body style="color:${theme.textColor}">
<h1>${header.platformName?html}</h1>
<p>${subject?html}</p>
<ul>
<#list chatMailModels as chat>
<li><a href="${chat.chatUrl?html}" style="color:${theme.linkColor}">${chat.title?html}</a>: ${chat.unreadMessageCount}</li>
</#list>
</ul>
<p><a href="${buttonUrl?html}" style="background-color:${theme.buttonColor};color:${theme.buttonTextColor};padding:8px 16px;text-decoration:none">${chatAppName?html}</a></p>
<hr/><p>${footer.platformName?html}</p>
</body></html>
