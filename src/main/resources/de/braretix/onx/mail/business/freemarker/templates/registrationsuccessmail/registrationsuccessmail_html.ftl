<html><body style="color:${theme.textColor}">
<h1>${platformName?html}</h1>
<p>Hello ${name?html},</p>
<p>your registration was successful. Please set your password:</p>
<p><a href="<@url path=resetPasswordPath/>" style="background-color:${theme.buttonColor};color:${theme.buttonTextColor};padding:8px 16px;text-decoration:none">Set password</a></p>
<hr/><p>${footer.platformName?html}</p>
</body></html>
