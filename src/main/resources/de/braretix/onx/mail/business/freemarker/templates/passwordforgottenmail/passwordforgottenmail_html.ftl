<html><body style="color:${theme.textColor}">
<h1>${platformName?html}</h1>
<p>Hello,</p>
<p>you can set a new password here:</p>
<p><a href="<@url path=resetPasswordPath/>" style="background-color:${theme.buttonColor};color:${theme.buttonTextColor};padding:8px 16px;text-decoration:none">Reset password</a></p>
<#if showInActiveText><p>Your account is not active yet.</p></#if>
<hr/><p>${footer.platformName?html}</p>
</body></html>
