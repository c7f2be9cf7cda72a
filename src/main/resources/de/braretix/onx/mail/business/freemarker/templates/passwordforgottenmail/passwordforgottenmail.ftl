${platformName}

Hello,

you can set a new password by opening this link:
<@url path=resetPasswordPath/>
<#if showInActiveText>

Your account is not active yet.
</#if>

--
${footer.platformName}
